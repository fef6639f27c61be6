/*
 * Base fragment that wraps each subclass layout in a shared page layout, binds its views, offers
 * an optional toolbar and shows dialogs and toasts for BaseView. onCreateView inflates the page,
 * inserts the subclass content after the page's first child, binds ButterKnife and calls setUp
 * before returning, so setUp runs before onViewCreated. Lazy loading calls lazyFetchData once the
 * view exists and the fragment is visible to the user, whichever of the two happens last.
 * Navigation calls are forwarded to the hosting BaseAct, which the activity must therefore be.
 */
package com.common.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.common.R;
import com.common.widget.ErrorMessageDialog;
import com.common.widget.LoadingDialog;

public abstract class BaseFmt extends Fragment implements BaseView
{
    protected Unbinder unbinder;

    protected View contentView;


    /**
     * Set only here and never read by the code shown.
     */
    private boolean hasFetchData;
    /**
     * Set in onViewCreated; before that, visibility changes cannot trigger lazyFetchData.
     */
    private boolean isViewPrepared;
    private boolean needUpdate;


    protected LinearLayout pageView;

    protected ViewStub vStub;

    //左边的图片
    protected ImageView leftView;
    //中间标题
    protected TextView titleView;
    //右边标题
    protected TextView rightView;

    protected abstract int contentLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        pageView = (LinearLayout) inflater.inflate(R.layout.common_base_fmt_layout, container, false);
        vStub = pageView.findViewById(R.id.toolbar);
        contentView = getContentView(inflater, pageView);
        // Index 1 places the content right after the page layout's first child, and MATCH_PARENT
        // lets it fill the remaining space.
        pageView.addView(contentView, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Binding happens after the content is added so ButterKnife can find views from the
        // content layout under pageView.
        unbinder = ButterKnife.bind(this, this.pageView);
        setUp(contentView);
        return this.pageView;
    }

    protected View getContentView(LayoutInflater inflater, ViewGroup parentView)
    {
        return inflater.inflate(contentLayoutId(), parentView, false);
    }

    protected abstract void setUp(View contentView);

    public void addFragmentToTop(BaseFmt mFragment) {
        ((BaseAct) getActivity()).addFragmentToTop(mFragment);
    }

    public void replaceFmt(BaseFmt mFragment) {
        ((BaseAct) getActivity()).replaceFmt(mFragment);
    }

    public void replaceFmtWithBackStack(BaseFmt fragment) {
        ((BaseAct) getActivity()).replaceFmtWithBackStack(fragment);
    }

    /**
     * Returns this fragment itself, unlike BaseAct.getCurrentFmt, which looks up the container.
     */
    public BaseFmt getCurrentFmt() {
        return this;
    }


    ///设置ToolBar
    protected void setToolBar(String leftStr,String title,String rightStr)
    {
        // A ViewStub can be inflated only once, so setToolBar may be called at most once per
        // created view.
        vStub.inflate();
        leftView = pageView.findViewById(R.id.leftView);
        titleView = pageView.findViewById(R.id.titleView);
        rightView = pageView.findViewById(R.id.rightView);
        // Only whether leftStr is empty matters; its text is never shown on leftView.
        if (!TextUtils.isEmpty(leftStr))
        {
            leftView.setVisibility(View.VISIBLE);
        }
        else
        {
            leftView.setVisibility(View.GONE);
        }


        // A non-empty title sets the text but leaves the visibility as the layout defines it.
        if (!TextUtils.isEmpty(title))
        {
            titleView.setText(title);
        }
        else
        {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(rightStr))
        {
            rightView.setText(rightStr);
        }
        else
        {
            rightView.setVisibility(View.GONE);
        }
    }
    /**
     * Requires setToolBar to have run first, since leftView is null until then.
     */
    protected void setLeftOnClick()
    {
        leftView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void showLoadingDialog()
    {
        LoadingDialog.Builder.getBuilder().setMessage("").show(getActivity());
    }

    @Override
    public void dismiDialog()
    {
        // Dismisses through the same getBuilder() accessor that showLoadingDialog used to show it.
        LoadingDialog.Builder.getBuilder().dismiss();
    }

    @Override
    public void showErrorDialog(String errorMsg)
    {
        ErrorMessageDialog.Builder.newBuilder().setMessage(errorMsg).show(getActivity());

    }

    @Override
    public void onDestroy()
    {
        if (unbinder != null)
            unbinder.unbind();
        super.onDestroy();

    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// 懒加载
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only a change to visible can trigger loading; becoming hidden does nothing.
        if (isVisibleToUser) {
            lazyFetchDataIfPrepared();
        }

    }

    private void lazyFetchDataIfPrepared() {
        // Example: in a pager, the hint may turn true before the view exists, so loading waits for
        // onViewCreated; if the view already exists, it starts here. It runs again each time the
        // fragment becomes visible.
        if (getUserVisibleHint() && isViewPrepared) {
            lazyFetchData();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewPrepared = true;
        lazyFetchDataIfPrepared();
    }

    protected void lazyFetchData() {
    }


    /**
     * Stores a flag for callers to read back through getUpdateStatus; nothing in this class acts
     * on it.
     */
    public void setUpdate(boolean updateValue) {
        this.needUpdate = updateValue;
    }

    public boolean getUpdateStatus() {
        return this.needUpdate;
    }


    public void showErrorMessage(String msg) {
        // Null or empty messages are ignored.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
