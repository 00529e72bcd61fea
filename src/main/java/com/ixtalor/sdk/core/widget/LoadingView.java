package com.ixtalor.sdk.core.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 菊花样式的加载动画, 显示在窗口上时自动转动
 */
public class LoadingView extends View {

    private static final int LINE_COUNT = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private int size, step;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        size = (int) (32 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setSize(int size) {
        this.size = size;
        requestLayout();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void start() {
        if (animator == null) {
            animator = ValueAnimator.ofInt(0, LINE_COUNT - 1).setDuration(600);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                step = (Integer) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = paint.getColor();
        float width = size / 12f;
        paint.setStrokeWidth(width);
        canvas.rotate(step * 360f / LINE_COUNT, size / 2f, size / 2f);
        canvas.translate(size / 2f, size / 2f);
        for (int i = 0; i < LINE_COUNT; i++) {
            canvas.rotate(360f / LINE_COUNT);
            paint.setAlpha(255 * (i + 1) / LINE_COUNT);
            canvas.drawLine(0, width / 2 - size / 2f, 0, width / 2 - size / 2f + size / 6f, paint);
        }
        paint.setColor(color);
    }
}
