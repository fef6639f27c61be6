/*
 * Binds each QuestionListInfo to a list row, showing its question name and reporting row taps to a
 * listener.
 */
package vmos.com.feedback.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import vmos.com.feedback.R;
import vmos.com.feedback.network.model.QuestionListInfo;

public class MainAdapter extends BaseQuickAdapter<QuestionListInfo, BaseViewHolder> {
    private onItemClick onClick;

    /**
     * The row layout must contain tv_name and ll_item, which convert looks up by id.
     */
    public MainAdapter(int layoutResId, List<QuestionListInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, QuestionListInfo item) {
        helper.setText(R.id.tv_name,item.getQuestionName());
        LinearLayout ll_item = helper.getView(R.id.ll_item);
        // The listener field is read at tap time, so setItemClick can be called after rows are
        // bound, and taps are ignored while it is null.
        ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClick!=null){
                    onClick.onItemClick(item);
                }
            }
        });

    }
    public void setItemClick(onItemClick onClick){
        this.onClick = onClick;
    }
    public interface onItemClick{
        void onItemClick(QuestionListInfo item);
    }
}
