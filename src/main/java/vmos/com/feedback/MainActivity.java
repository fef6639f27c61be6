/*
 * Home screen listing question categories. initView wires the list, adapter, feedback button and
 * refresh control, then starts the first load; initData is also the swipe-to-refresh handler. Each
 * successful load replaces the contents of the list the adapter was built on, and a tap opens
 * NextActivity with the category's title and its sub-list as a fastjson string.
 */
package vmos.com.feedback;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import vmos.com.feedback.adapter.MainAdapter;
import vmos.com.feedback.network.CallBack;
import vmos.com.feedback.network.model.QuestionListInfo;
import vmos.com.feedback.network.model.QuestionListModel;
import vmos.com.feedback.network.presenter.PAppActive;

/**
 * 类的用途 启动页: 常见问题分类列表, 点击进入分类, 按钮进入意见反馈 <br/>
 */
public class MainActivity extends BaseActivity implements MainAdapter.onItemClick {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The adapter holds this same list object, so it is changed in place and never reassigned,
     * with notifyDataSetChanged after each change.
     */
    private final List<QuestionListInfo> listInfos = new ArrayList<>();
    private MainAdapter mainAdapter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mainAdapter = new MainAdapter(R.layout.item_main_view, listInfos);
        mainAdapter.setItemClick(this);
        recyclerView.setAdapter(mainAdapter);
        findViewById(R.id.bt_feedback).setOnClickListener(view ->
                startActivity(new Intent(this, OpinionNewActivity.class)));
        mSwipeRefreshLayout = findViewById(R.id.swiperereshlayout_app);
        mSwipeRefreshLayout.setOnRefreshListener(this::initData);
        // Shows the spinner for the first load by hand, because setRefreshing does not call the
        // refresh listener itself.
        mSwipeRefreshLayout.setRefreshing(true);
        initData();
    }

    public void initData() {
        // Each call starts a new request, so overlapping refreshes may both finish, and the last
        // one to finish decides the list.
        new PAppActive().getQuestionList(new CallBack<QuestionListModel>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(QuestionListModel result) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Cleared before the null check, so a success without a question list empties the
                // screen.
                listInfos.clear();
                if (result != null && result.getQuestionList() != null) {
                    listInfos.addAll(result.getQuestionList());
                }
                mainAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailue(QuestionListModel result) {
                // On failure the old list stays as it was, and only the spinner stops.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(QuestionListInfo item) {
        // A null sub-list travels as the JSON text null, which NextActivity receives unchanged.
        startActivity(new Intent(this, NextActivity.class).putExtra("title", item.getQuestionName())
                .putExtra("nextListInfo", JSON.toJSONString(item.getNextListInfo())));
    }
}
