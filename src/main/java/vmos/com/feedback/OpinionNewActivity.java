/*
 * Lets the user submit feedback: choose a type from a list fetched from the server, write a
 * description, optionally add a contact and one image. The type list is loaded into listInfos
 * through PAppActive, and the same PAppActive instance later posts the opinion. Typing and type
 * selection both call setButtonShow to restyle the commit button. An image picked in the gallery
 * is downscaled in onActivityResult and kept in selectdBitmap until it is cleared or sent. On a
 * successful post the form is hidden and a success panel is shown.
 */
package vmos.com.feedback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.common.utils.log.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import vmos.com.feedback.adapter.OpinionAdapter;
import vmos.com.feedback.network.CallBack;
import vmos.com.feedback.network.model.DictNameInfo;
import vmos.com.feedback.network.model.DictNameModel;
import vmos.com.feedback.network.presenter.PAppActive;

/**
 * 类的用途 提交意见反馈 <br/>
 */
public class OpinionNewActivity extends BaseActivity implements OpinionAdapter.onItemClick, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Upper bound on description length, enforced by the text watcher and shown in the counter.
	 */
	private final int MAX_NUM = 200;
	@BindView(R.id.recyclerview)
	RecyclerView mRecycleView;
	@BindView(R.id.ed_phone)
	EditText edPhone;
	@BindView(R.id.ed_context)
	EditText edContext;
	@BindView(R.id.tv_num)
	TextView tvnNum;
	@BindView(R.id.swiperereshlayout_app)
	SwipeRefreshLayout mSwipeRefreshLayout;
	@BindView(R.id.commit)
	Button commit;
	@BindView(R.id.ll_success)
	LinearLayout llSuccess;
	@BindView(R.id.scrollView)
	ScrollView scrollView;
	@BindView(R.id.iv_clear)
	ImageView ivClear;
	@BindView(R.id.im_tupian)
	ImageView imTupian;
	private List<DictNameInfo> listInfos = new ArrayList<>();
	private OpinionAdapter opinionAdapter;
    /**
     * Null means no image is attached; post then sends an empty string in place of image data.
     */
    private Bitmap selectdBitmap;
    private int REQUEST_GET_IMAGE = 1;
    /**
     * Target longest side in pixels when the picked image is downscaled by powers of two.
     */
    private int MAX_SIZE = 769;

	/**
	 * Set in initData; post relies on it, and initView always runs initData first.
	 */
	PAppActive pAppActive = null;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_opinion_new);
		ButterKnife.bind(this);
	}

	@Override
	protected void initView() {
		initEdcontext();
		// Feedback types are shown in a two-column grid.
		mRecycleView.setLayoutManager(new GridLayoutManager(OpinionNewActivity.this, 2, RecyclerView.VERTICAL, false));
		if (opinionAdapter == null) {
			opinionAdapter = new OpinionAdapter(R.layout.item_opinion_new_view, listInfos);
			opinionAdapter.setItemClick(this);
		}
		mRecycleView.setAdapter(opinionAdapter);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.color4A4A4A, R.color.bg_color);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setRefreshing(true);
		initData();
	}

	public void initData() {
		pAppActive = new PAppActive();
		pAppActive.getTypeList(new CallBack<DictNameModel>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(DictNameModel result) {
				// Both outcomes stop the spinner, so it never stays on after the request ends.
				if (mSwipeRefreshLayout != null) {

					mSwipeRefreshLayout.setRefreshing(false);
				}
				// Clearing first keeps a reload from doubling the type list.
				if (listInfos != null && listInfos.size() > 0) {
					listInfos.clear();
				}
				if (result.getDictNames() != null && result.getDictNames().size() > 0) {
					listInfos.addAll(result.getDictNames());
					opinionAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailue(DictNameModel result) {
				if (mSwipeRefreshLayout != null) {

					mSwipeRefreshLayout.setRefreshing(false);
				}
			}
		});

	}

	@Override
	public void onItemClick(int position) {
		if (opinionAdapter == null) {
			return;
		}
		// Selection changes whether a type is chosen, so the commit button's look is updated
		// immediately.
		opinionAdapter.setCheck(position);
		setButtonShow();

	}

	@OnClick({R.id.ll_back, R.id.commit, R.id.iv_clear, R.id.im_tupian, R.id.bt_ok})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			// Both buttons simply close the screen.
			case R.id.ll_back:
			case R.id.bt_ok:

				finish();
				break;
			case R.id.commit:
				post();
				break;
			case R.id.iv_clear:
                // Dropping the bitmap means the next post sends no image, and the add icon is
                // shown again.
                ivClear.setVisibility(View.GONE);
                selectdBitmap = null;
                imTupian.setImageResource(R.mipmap.icon_add);
				break;
			case R.id.im_tupian:
				// Any image type may be chosen through a system chooser; the result comes back in
				// onActivityResult.
				Intent intent=new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent,"Browser Image..."), REQUEST_GET_IMAGE);
				break;
		}
	}

	private void post() {
		String feedbackType = opinionAdapter.getCheckStr();
		// An empty string from getCheckStr means no type is selected yet.
		if (TextUtils.isEmpty(feedbackType) || feedbackType.length() <= 0) {
			ToastUtils.showLong("请选择问题反馈类型！");
			return;
		}
		String base64 = "";
		if (selectdBitmap != null) {
			// The image is sent as Base64 text of a full-quality JPEG.
			base64 = EncodeUtils.base64Encode2String(ImageUtils.bitmap2Bytes(selectdBitmap, Bitmap.CompressFormat.JPEG, 100));
		}
		// Descriptions shorter than five characters are rejected, e.g. "abcd" shows a toast and
		// nothing is sent.
		if (edContext.getText().toString().length() < 5) {
			ToastUtils.showLong("请输入五个字以上的描述！");
			return;
		}
		// The contact field is optional; when filled it must pass either the email or the exact
		// mobile-number check.
		if (edPhone.getText().toString().length() > 0) {
			boolean aEmail = RegexUtils.isEmail(edPhone.getText().toString());
			boolean phone = RegexUtils.isMobileExact(edPhone.getText().toString());
			if (!aEmail && !phone) {
				ToastUtils.showLong("请输入正确的手机号码或者邮箱！");
				return;
			}
		}
		LogUtils.e("test" + edPhone.getText().toString() + edContext.getText().toString()
				+ feedbackType);

        pAppActive.postOpinion(edPhone.getText().toString(), edContext.getText().toString(),
                feedbackType, base64, new CallBack<Integer>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Integer result) {
                        // Hiding the form and the button and showing the success panel replaces
                        // the screen's content; a failed post leaves the form unchanged.
                        scrollView.setVisibility(View.GONE);
					commit.setVisibility(View.GONE);
					llSuccess.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailue(Integer result) {

				}
			});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void initEdcontext() {

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i("onTextChanged", s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
				Log.i("beforeTextChanged", s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i("afterTextChanged", s.toString());
				// Text past MAX_NUM is cut off, e.g. pasting 250 characters keeps the first 200
				// and the counter reads 200/200.
				if (s.length() > MAX_NUM) {
					s.delete(MAX_NUM, s.length());
				}
				tvnNum.setText(String.valueOf(s.length()) + "/" + MAX_NUM);
				setButtonShow();


			}
		};
		edContext.addTextChangedListener(textWatcher);
	}

	/**
	 * This only changes the button's look; post repeats the same two checks before sending.
	 */
	public void setButtonShow() {
		String feedbackType = opinionAdapter.getCheckStr();
		if (TextUtils.isEmpty(feedbackType) || feedbackType.length() <= 0) {
			commit.setBackgroundResource(R.color.colorCCCCCC);
			commit.setTextColor(getResources().getColor(R.color.color7FFFFFFF));
			return;
		}
		if (edContext.getText().toString().length() < 5) {
			commit.setBackgroundResource(R.color.colorCCCCCC);
			commit.setTextColor(getResources().getColor(R.color.color7FFFFFFF));
			return;
		}
		commit.setBackgroundResource(R.color.colorPrimary);
		commit.setTextColor(getResources().getColor(R.color.colorFFFFFF));
	}
	//使用系统自带相册App获取图片，且压缩图片到指定尺寸

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or one that returns no data leaves the current image as it is.
		if (resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the width and height, without allocating pixel memory.
			options.inJustDecodeBounds = true;
			InputStream inputStream = null;
			try {
				//获取图片输入流，从中获取图片尺寸
				inputStream = getContentResolver().openInputStream(uri);
				BitmapFactory.decodeStream(inputStream, null, options);
				// The first pass used up the stream, so the image is opened again for the real
				// decode.
				inputStream.close();
				int rawWidth = options.outWidth;
				int rawHeight = options.outHeight;
				int maxSize = Math.max(rawWidth, rawHeight);
				int inSampleSize = 1;
				// Example: a 3000x2000 image gives halves of 1500 and 1000; at sample 1, 1500 is
				// above 769, so it doubles to 2, where 750 and 500 both fit, and the image decodes
				// at about 1500x1000.
				if (maxSize > MAX_SIZE) {
					int halfWidth = rawWidth / 2;
					int halfHeight = rawHeight / 2;
					while (halfWidth / inSampleSize > MAX_SIZE || halfHeight / inSampleSize > MAX_SIZE) {
						inSampleSize *= 2;
					}
				}
				options.inSampleSize = inSampleSize;
				options.inJustDecodeBounds = false;
				inputStream = getContentResolver().openInputStream(uri);
				selectdBitmap = BitmapFactory.decodeStream(inputStream, null, options);
				inputStream.close();
                ivClear.setVisibility(View.VISIBLE);
                imTupian.setImageBitmap(selectdBitmap);
			} catch (IOException ioe) {
				Log.i("onActivityResult", ioe.getMessage());
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pulling to refresh here only stops the spinner; the type list is not fetched again.
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}


}
