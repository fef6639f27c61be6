/*
 * Custom view that draws a full light-grey ring and, over it, a blue arc sized by progress.
 * setProgress stores the value and invalidates the view, so onDraw repaints with it.
 */
package com.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: a grey ring with the progress (0..100) drawn over it as an arc.
 */
public class CircularProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is in raw pixels, not dp.
        paint.setStrokeWidth(8);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke from each padded edge, because the stroke is
        // centred on the oval's outline and would otherwise be clipped.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x2B, 0x7B, 0xE5));
        // The arc starts at -90, the top, and sweeps clockwise: progress 25 gives 360*25/100 = 90
        // degrees, a quarter ring. Values outside 0..100 are not clamped.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
