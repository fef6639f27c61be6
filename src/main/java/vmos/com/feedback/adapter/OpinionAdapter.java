/*
 * Shows the feedback types as single-choice rows. convert writes each type's name and colours the
 * row as selected when its layout position equals checkPosition. A tap only reports the row's
 * position to the registered listener; the selection changes only when setCheck is called.
 * getCheckStr turns the selection back into that type's dictValue, or into an empty string when
 * nothing valid is selected.
 */
package vmos.com.feedback.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import vmos.com.feedback.R;
import vmos.com.feedback.network.model.DictNameInfo;

/**
 * 类的用途 反馈类型表格, 单选 <br/>
 */
public class OpinionAdapter extends BaseQuickAdapter<DictNameInfo, BaseViewHolder> {
    private onItemClick onClick;
    /**
     * -1 stands for no selection, so every row starts unhighlighted and getCheckStr returns an
     * empty string.
     */
    private int checkPosition = -1;

    public OpinionAdapter(int layoutResId, List<DictNameInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DictNameInfo item) {
        helper.setText(R.id.tv_name, item.getDictName());
        TextView tvName = helper.getView(R.id.tv_name);
        // Background and text colour both follow this flag, because recycled holders must be reset
        // whether or not their row is selected.
        boolean checked = helper.getLayoutPosition() == checkPosition;
        tvName.setBackgroundResource(checked ? R.color.colorPrimary : R.color.bg_color);
        tvName.setTextColor(tvName.getResources().getColor(checked ? R.color.colorFFFFFF : R.color.color4A4A4A));
        tvName.setOnClickListener(view -> {
            if (onClick != null) {
                // The adapter position is read when the tap happens rather than when the row is
                // bound, so it stays correct after items move. With no listener set, a tap does
                // nothing.
                onClick.onItemClick(helper.getAdapterPosition());
            }
        });
    }

    public void setCheck(int position) {
        checkPosition = position;
        // A full refresh is used so that both the newly selected row and the one selected before
        // are redrawn.
        notifyDataSetChanged();
    }

    public String getCheckStr() {
        // Covers -1 and stale positions alike. For example, with three types, checkPosition 3 or
        // -1 returns an empty string, while 2 returns the third type's dictValue.
        if (checkPosition < 0 || checkPosition >= mData.size()) {
            return "";
        }
        return mData.get(checkPosition).getDictValue();
    }

    public void setItemClick(onItemClick onClick) {
        this.onClick = onClick;
    }

    public interface onItemClick {
        void onItemClick(int position);
    }
}
