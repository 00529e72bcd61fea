package com.ixtalor.sdk.core.window;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 悬浮窗: 挂在 Activity 内容区上, 可拖动, 松手后按 sidePattern 贴边(1 左, 2 右, 3 就近), 空闲时半透明
 */
public class FloatWindow extends FrameLayout implements IFloatWindowProvider {

    private static final long IDLE_DELAY = 3000;
    private final Builder builder;
    private final int touchSlop;
    private final Runnable idleAction = new Runnable() {
        @Override
        public void run() {
            setAlpha(builder.idleAlpha);
        }
    };
    private float downX, downY, startX, startY;
    private boolean dragging;

    private FloatWindow(Builder builder) {
        super(builder.context);
        this.builder = builder;
        touchSlop = ViewConfiguration.get(builder.context).getScaledTouchSlop();
        addView(builder.contentView);
    }

    @Override
    public IFloatWindowProvider create() {
        ViewGroup parent = ((Activity) getContext()).findViewById(android.R.id.content);
        setVisibility(GONE);
        parent.addView(this, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, builder.gravity));
        return this;
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
        activate();
    }

    @Override
    public boolean isShowing() {
        return isAttachedToWindow() && getVisibility() == VISIBLE;
    }

    private void activate() {
        setAlpha(builder.activeAlpha);
        removeCallbacks(idleAction);
        postDelayed(idleAction, IDLE_DELAY);
    }

    private boolean handleTouch(MotionEvent ev) {
        View parent = (View) getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                activate();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                dragging |= Math.hypot(dx, dy) > touchSlop;
                if (dragging) {
                    setX(Math.max(0, Math.min(startX + dx, parent.getWidth() - getWidth())));
                    setY(Math.max(0, Math.min(startY + dy, parent.getHeight() - getHeight())));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float right = parent.getWidth() - getWidth();
                int side = builder.sidePattern;
                if (dragging && side >= 1 && side <= 3) {
                    animate().x(side == 1 || side == 3 && getX() < right / 2 ? 0 : right).setDuration(200);
                }
                activate();
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return true;
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        private int sidePattern;
        private int gravity = Gravity.START | Gravity.TOP;
        private float activeAlpha = 1f, idleAlpha = 1f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setSidePattern(int sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setAlpha(float activeAlpha, float idleAlpha) {
            this.activeAlpha = activeAlpha;
            this.idleAlpha = idleAlpha;
            return this;
        }

        public IFloatWindowProvider build() {
            return new FloatWindow(this);
        }
    }
}
