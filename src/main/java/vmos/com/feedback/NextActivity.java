/*
 * Shows one group of help questions passed in by the previous screen and lets the user open one of
 * them. The group's title and a JSON array of questions arrive as Intent extras; initData parses
 * them into listInfos, which the adapter holds, and refreshes the list. A pull-to-refresh parses
 * the same extras again. Tapping a question sends a click count to the server when a network is
 * available, then opens DetailsActivity with the group title and the question's name and
 * description.
 */
package vmos.com.feedback;

import android.content.Intent;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.common.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import vmos.com.feedback.adapter.MainAdapter;
import vmos.com.feedback.network.CallBack;
import vmos.com.feedback.network.model.QuestionListInfo;
import vmos.com.feedback.network.presenter.PAppActive;
import vmos.com.feedback.utils.RequestCode;

/**
 * 类的用途 问题反馈明细 <br/>
 */
public class NextActivity extends BaseActivity implements MainAdapter.onItemClick, SwipeRefreshLayout.OnRefreshListener {
	@BindView(R.id.ll_back)
	LinearLayout llBack;
	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.tv_question)
	TextView tvQuestion;
	@BindView(R.id.recyclerview)
	RecyclerView mRecycleView;
	@BindView(R.id.swiperereshlayout_app)
	SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * The adapter is built on this same list object, so it must be cleared and refilled in place,
	 * never replaced.
	 */
	private List<QuestionListInfo> listInfos = new ArrayList<>();
	private MainAdapter mainAdapter;

	private String mainTitle;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_next);
		ButterKnife.bind(this);
	}

	@Override
	protected void initView() {

		mRecycleView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter is only built once, so a repeated initView reuses it along with its click
		// listener.
		if (mainAdapter == null) {
			mainAdapter = new MainAdapter(R.layout.item_main_view, listInfos);
			mainAdapter.setItemClick(this);
		}
		mRecycleView.setAdapter(mainAdapter);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.color4A4A4A, R.color.bg_color);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// The spinner is switched on here and off at the end of initData, which runs
		// synchronously, so it only shows briefly.
		mSwipeRefreshLayout.setRefreshing(true);
		initData();
	}
	/**
	 * 从Intent中读取标题和问题列表并刷新
	 */
	public void initData() {
		mainTitle = getIntent().getStringExtra("title");
		String nextListInfo = getIntent().getStringExtra("nextListInfo");

		tvTitle.setText(mainTitle);
		// The null check below covers a missing or unparsable "nextListInfo" extra; in that case
		// the list is simply left empty.
		List<QuestionListInfo> questionListInfos = JSON.parseArray(nextListInfo, QuestionListInfo.class);
		// Clearing first keeps a refresh from doubling the entries when the same extras are parsed
		// again.
		if (listInfos != null && listInfos.size() > 0) {
			listInfos.clear();
		}
		if (questionListInfos != null) {
			listInfos.addAll(questionListInfos);
		}
		mainAdapter.notifyDataSetChanged();
		if (mSwipeRefreshLayout != null) {

			mSwipeRefreshLayout.setRefreshing(false);
		}
	}
	/**
	 * 点击问题 统计数据
	 */
	public void clickQuestion(String questionId) {
		// Offline clicks are dropped rather than queued; the count is sent in the background and
		// its result is only logged.
		boolean isNet = NetworkUtil.isNetworkAvailable(this);
		if (!isNet) {
			return;
		}
		PAppActive pAppActive = new PAppActive();
		pAppActive.clickQuestion(questionId, new CallBack<Integer>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Integer result) {
				Log.e("result", "埋点成功");
			}

			@Override
			public void onFailue(Integer result) {
				Log.e("result", "埋点失败");
			}
		});
	}

	@OnClick(R.id.ll_back)
	void OnFeedBack() {

		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onItemClick(QuestionListInfo item) {
		// A null item has no question id or text to pass on, so the tap is ignored.
		if (mainAdapter == null || item == null) {
			return;
		}
		clickQuestion(item.getQuestionId());
		String secondTitle = item.getQuestionName();
		String description = item.getQuestionDescription();
		// The group title is passed through so the detail screen can show it together with the
		// question's own name.
		startActivityForResult(new Intent(NextActivity.this, DetailsActivity.class).putExtra("title", mainTitle)
				.putExtra("secondTitle",secondTitle).putExtra("description",description),RequestCode.TO_REFRESH);
	}

	@Override
	public void onRefresh() {
		// Refreshing re-reads the unchanged Intent extras, so the list only goes back to its
		// original contents.
		initData();
	}
}
