package com.ixtalor.sdk.core.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ixtalor.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;

/**
 * 滚轮选择器: 上下滑动选择, 停止后居中项即选中项
 */
public class WheelView extends View {

    interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ITEMS = 7;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private ArrayWheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private String label = "";
    private float textSize, lineSpacingMultiplier = 1.6f, lastY;
    private int textColor = 0xff333333, textColorHint = 0xff999999, dividerColor = 0xffd8d8d8;
    private int gravity = Gravity.CENTER;
    // offset: 滚动距离(像素), 第 i 项居中时为 i * itemHeight; state: 0 静止, 1 惯性滑动, 2 回弹对齐
    private int offset, state;
    private boolean cyclic;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        setTextSize(16);
    }

    void setTextSize(float sp) {
        int current = getCurrentItem();
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        setCurrentItem(current);
        requestLayout();
    }

    void setLineSpacingMultiplier(float multiplier) {
        int current = getCurrentItem();
        lineSpacingMultiplier = multiplier;
        setCurrentItem(current);
        requestLayout();
    }

    void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    void setTextColorHint(int color) {
        textColorHint = color;
        invalidate();
    }

    void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        setCurrentItem(0);
    }

    ArrayWheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        state = 0;
        offset = index * itemHeight();
        invalidate();
    }

    int getCurrentItem() {
        int count = count();
        if (count == 0) {
            return 0;
        }
        int index = Math.round((float) offset / itemHeight());
        return cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        return Math.max(1, (int) (textSize * lineSpacingMultiplier));
    }

    private void moveTo(int y) {
        offset = cyclic ? y : Math.max(0, Math.min(y, (count() - 1) * itemHeight()));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = itemHeight();
        float center = getHeight() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, center - height / 2f, getWidth(), center - height / 2f, paint);
        canvas.drawLine(0, center + height / 2f, getWidth(), center + height / 2f, paint);
        int count = count();
        if (count == 0) {
            return;
        }
        int first = (int) Math.floor((float) offset / height);
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = first - VISIBLE_ITEMS / 2 - 1; i <= first + VISIBLE_ITEMS / 2 + 1; i++) {
            int index = cyclic ? (i % count + count) % count : i;
            if (index < 0 || index >= count) {
                continue;
            }
            Object item = adapter.getItem(index);
            String text = (item instanceof IWheelViewItemCallback
                    ? ((IWheelViewItemCallback) item).createWheelPreviewText() : String.valueOf(item)) + label;
            float y = center + i * height - offset;
            float width = paint.measureText(text);
            float x = horizontal == Gravity.LEFT ? getPaddingLeft()
                    : horizontal == Gravity.RIGHT ? getWidth() - getPaddingRight() - width : (getWidth() - width) / 2;
            paint.setColor(Math.abs(y - center) < height / 2f ? textColor : textColorHint);
            canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                state = 0;
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(offset + (int) (lastY - event.getY()));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    int max = cyclic ? Integer.MAX_VALUE / 2 : (count() - 1) * itemHeight();
                    scroller.fling(0, offset, 0, -velocity, 0, 0, cyclic ? -max : 0, max);
                }
                state = 1;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrY());
        } else if (state == 1) {
            state = 2;
            int height = itemHeight();
            scroller.startScroll(0, offset, 0, Math.round((float) offset / height) * height - offset, 200);
            invalidate();
        } else if (state == 2) {
            state = 0;
            if (listener != null) {
                listener.onItemSelected(getCurrentItem());
            }
        }
    }
}
