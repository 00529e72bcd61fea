package com.ixtalor.sdk.core.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 左右滑动切换页面的容器, 页面由 PagerAdapter 按 offscreenPageLimit 创建和回收
 */
public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public interface OnAdapterChangeListener {
        void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
        }
    }

    private final List<OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private final List<OnAdapterChangeListener> adapterChangeListeners = new ArrayList<>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private PagerAdapter adapter;
    private Object[] items = new Object[0];
    private int currentItem;
    private int offscreenPageLimit = 1;
    private float downX, downY, lastX;
    private boolean dragging;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setAdapter(PagerAdapter adapter) {
        PagerAdapter oldAdapter = this.adapter;
        if (oldAdapter != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    oldAdapter.destroyItem(this, i, items[i]);
                    items[i] = null;
                }
            }
            oldAdapter.finishUpdate(this);
        }
        this.adapter = adapter;
        items = new Object[adapter.getCount()];
        currentItem = 0;
        populate();
        scrollTo(0, 0);
        requestLayout();
        for (OnAdapterChangeListener listener : adapterChangeListeners) {
            listener.onAdapterChanged(this, oldAdapter, adapter);
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    public void addOnAdapterChangeListener(OnAdapterChangeListener listener) {
        adapterChangeListeners.add(listener);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || items.length == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, items.length - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        int x = item * getPageWidth();
        if (smoothScroll) {
            scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 300);
            postInvalidateOnAnimation();
        } else {
            scroller.abortAnimation();
            scrollTo(x, 0);
        }
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            boolean keep = Math.abs(i - currentItem) <= offscreenPageLimit;
            if (keep && items[i] == null) {
                items[i] = adapter.instantiateItem(this, i);
            } else if (!keep && items[i] != null) {
                adapter.destroyItem(this, i, items[i]);
                items[i] = null;
            }
        }
        adapter.finishUpdate(this);
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && adapter.isViewFromObject(child, items[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getPageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            int left = getPaddingLeft() + Math.max(position, 0) * width;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (scroller.isFinished() && !dragging) {
            scrollTo(currentItem * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    private boolean checkDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            downY = ev.getY();
            dragging = false;
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && items.length > 1) {
            float dx = Math.abs(ev.getX() - downX);
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                dragging = true;
                lastX = ev.getX();
                scroller.abortAnimation();
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return checkDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        if (!checkDrag(ev)) {
            return true;
        }
        int width = getPageWidth();
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int x = getScrollX() + (int) (lastX - ev.getX());
            scrollTo(Math.max(0, Math.min(x, (items.length - 1) * width)), 0);
            lastX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = velocityTracker.getXVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            dragging = false;
            float page = width == 0 ? currentItem : (float) getScrollX() / width;
            int target = velocity < -minFlingVelocity ? (int) Math.ceil(page)
                    : velocity > minFlingVelocity ? (int) Math.floor(page) : Math.round(page);
            setCurrentItem(target, true);
        }
        return true;
    }
}
