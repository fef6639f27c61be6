/*
 * Vertical composite view that inflates a circular progress bar, a percentage label and a message
 * line. setProgress clamps the value to 0–100 and updates both texts. It also stores in p the
 * pixel offset of that progress across the bar's inner width. onLayout then re-centres the
 * percentage label horizontally on that offset. The offset uses the bar's width at the moment
 * setProgress runs.
 */
package com.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.R;

/**
 * 描述 ：开机进度条
 */
public class BootProgressBar extends LinearLayout {

    int paddingLeft;
    TextView tipsView;
    TextView textView;
    CircularProgressBar circularBar;
    /**
     * Pixel offset of the current progress along the bar's inner width; setProgress writes it and
     * onLayout reads it.
     */
    int p = 0;

    public BootProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.comon_view_bootprogressbar, this, true);
        paddingLeft = attrs.getAttributeIntValue(android.R.attr.paddingLeft, 0);
        attrs.getAttributeIntValue(android.R.attr.paddingTop, 0);
        attrs.getAttributeIntValue(android.R.attr.paddingRight, 0);
        attrs.getAttributeIntValue(android.R.attr.paddingBottom, 0);

        tipsView = findViewById(R.id.tv_tips);

        circularBar = this.findViewById(R.id.progress_circular);
        circularBar.setProgress(0);

        textView = this.findViewById(R.id.tv_text);

    }

    /**
     * 设置进度条和显示字符串
     * @param progress
     * @param msg
     */
    public void setProgress(int progress, String msg) {
        // Out-of-range input is clamped, so -5 shows 0% and 130 shows 100%.
        if (progress <= 0) {
            progress = 0;
        }
        if (progress >= 100) {
            progress = 100;
        }
        // Inner width excludes the bar's horizontal padding: a width of 220 with padding 10 on
        // each side gives 200, so progress 25 gives p = 200 * 25 / 100 = 50.
        int w = circularBar.getWidth() - circularBar.getPaddingLeft() - circularBar.getPaddingRight();
        circularBar.setProgress(progress);
        p = w * progress / 100;
        tipsView.setText(progress + "%");
        textView.setText(msg);
    }


    /**
     * 得到进度条进度
     * @return 返回进度条进度
     */
    public int getProgress() {
        // circularBar comes from the inflated layout in the constructor; if it is null this
        // returns 0.
        if (circularBar != null) {
            return circularBar.getProgress();
        } else {
            return 0;
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Centres the label on the progress point: with p 50, bar left 30 and label width 40, left
        // = 50 + 30 - 20 = 60.
        int left = p + circularBar.getLeft() - tipsView.getWidth() / 2;
        // Only the horizontal position changes; the top and bottom from the normal layout pass are
        // kept.
        tipsView.layout(left, tipsView.getTop(), left + tipsView.getWidth(), tipsView.getBottom());
    }
}
