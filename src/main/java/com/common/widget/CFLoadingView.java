/*
 * Custom view that draws a ring of dots evenly spaced on a circle of inside_radius around the
 * view's centre. One dot bounces outward toward outside_radius while the rest stay still. Each
 * draw call places every dot with getDotPath, paints it with drawCircle, advances the time counter
 * and schedules another redraw 200 ms later, so the animation keeps itself running. The moving dot
 * changes every two frames. Its radial offset is |sin(time)| scaled by gap, the difference between
 * the two radii read from the styled attributes.
 */
package com.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;

import com.common.R;

/**
 * 描述 ：圆点加载动画
 */

public class CFLoadingView extends View {
    /**
     * 时间标记,控制状态切换
     */
    private int time = 0;
    private Interpolator interpolator;

    /**
     * 以下属性由自定义属性指定(属性即为view的成员变量)
     */

    /**
     * 内圆半径
     */
    private int inside_radius;
    /**
     * 外圆半径
     */
    private int outside_radius;
    /**
     * 圆形跳动范围
     */
    private int gap;
    /**
     * dot选中时颜色
     */
    private int dot_select_color;
    /**
     * dot未选中时颜色
     */
    private int dot_default_color;
    /**
     * dot半径
     */
    private float dot_radius;
    /**
     * 点个数(可分为运动的点和静止的点)
     */
    private int dot_numble;

    /**
     * 圆心位置
     */
    private float[] circle_center = new float[2];

    public CFLoadingView(Context context) {
        this(context, null);
    }

    public CFLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor reads the attributes here; those not given take the defaults below.
     */
    public CFLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.cfloading, defStyleAttr, 0);
        // The fallback sizes are raw pixel counts, not dp: 40, 60 and 15 px.
        this.inside_radius = ta.getDimensionPixelSize(R.styleable.cfloading_cfloading_inside_radius, 40);
        this.outside_radius = ta.getDimensionPixelSize(R.styleable.cfloading_cfloading_outside_radius, 60);
        // Derived once from the two radii; with the defaults the dot bounces over 60 - 40 = 20 px.
        this.gap = outside_radius - inside_radius;
        // By default the selected dot is half-transparent white (alpha 127) and the others are
        // opaque white.
        this.dot_select_color = ta.getColor(R.styleable.cfloading_cfloading_dot_select_color, Color.argb(127, 255, 255, 255));
        this.dot_default_color = ta.getColor(R.styleable.cfloading_cfloading_dot_default_color, Color.argb(255, 255, 255, 255));
        this.dot_radius = ta.getDimensionPixelSize(R.styleable.cfloading_cfloading_dot_radius, 15);
        // draw divides by dot_numble and takes the remainder of it, so the value has to be at
        // least 1.
        this.dot_numble = ta.getInt(R.styleable.cfloading_cfloading_dot_numble, 6);
        // Every value is read into a field before the TypedArray is recycled.
        ta.recycle();

        interpolator = new AccelerateDecelerateInterpolator();

    }

    /**
     * 每两次绘制切换一个跳动点,其余点静止在内圆上,每200毫秒重绘一次
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The +1 before halving moves odd sizes up by half a pixel: a width of 101 gives a centre
        // x of 51.
        circle_center[0] = (canvas.getWidth() + 1) / 2f;
        circle_center[1] = (canvas.getHeight() + 1) / 2f;

        // Index of the bouncing dot. time / 2 changes every second frame, so with 6 dots, times
        // 0–1 select dot 0 and times 2–3 select dot 1, and time 12 wraps back to dot 0.
        int cc = time / 2 % dot_numble;
        //画点
        for (int i = 0; i < dot_numble; i++) {
            //画跳动点
            if (i == cc) {
                // The step is -360° / dot_numble: 6 dots step -60°, 7 dots about -51.4°.
                float[] dotlocal = getDotPath(-360.0 / dot_numble * i * Math.PI / 180, circle_center, time, true);
                drawCircle(canvas, dotlocal, dot_radius, dot_select_color);
                continue;
            }
            //画静止点
            float[] dotlocal = getDotPath(-360.0 / dot_numble * i * Math.PI / 180, circle_center, time, false);
            drawCircle(canvas, dotlocal, dot_radius, dot_default_color);
        }

        time++;
        // Requesting another invalidate from inside draw keeps the animation looping every 200 ms
        // while the view is drawn.
        postInvalidateDelayed(200);

    }

    /**
     * 通过内圈半径、跳动范围和圆心计算dot位置
     * circle_center 圆心
     * degree        圆心角(弧度)
     * input         时间标记
     * ( r * sin(degree) ,  r * cos(degree) )
     */
    private float[] getDotPath(double degree, float[] circle_center, int input, boolean isCurrentPoint) {
        float[] point = {0, 0};
        float x;
        float y;
        if (isCurrentPoint) {
            // x uses sin and y uses cos, so angle 0 points straight down and the negative angles
            // place the dots clockwise from the bottom. With the defaults at time 1, the distance
            // is 40 + |sin 1| * 20 ≈ 56.8 px.
            x = (float) (Math.sin(degree) * (inside_radius + getValue(input) * gap) + 0.5);
            y = (float) (Math.cos(degree) * (inside_radius + getValue(input) * gap) + 0.5);
        } else {
            // Still dots sit exactly on the inner circle; the +0.5 and the (int) cast below round
            // positive offsets to whole pixels, while the cast truncates toward zero.
            x = (float) (Math.sin(degree) * inside_radius + 0.5);
            y = (float) (Math.cos(degree) * inside_radius + 0.5);
        }

        // Only the offset is cut to whole pixels; the centre keeps its .5 fraction when the view
        // size is even.
        point[0] = (int) x + circle_center[0];
        point[1] = (int) y + circle_center[1];

        return point;

    }

    /**
     * 画圆圈
     */
    private void drawCircle(Canvas canvas, float[] circle_center, float radius, int color) {
        // A new Paint is made for each dot on each frame.
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        canvas.drawCircle(circle_center[0], circle_center[1], radius, paint);
    }

    /**
     * The frame counter is taken as radians, giving a factor between 0 and 1: frames 0, 1, 2 and 3
     * give about 0, 0.84, 0.91 and 0.14.
     */
    private double getValue(float input) {
        return Math.abs(Math.sin(input));
    }


}
