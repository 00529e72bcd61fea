package com.ixtalor.sdk.core.widget.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ixtalor.sdk.core.widget.refresh.api.RefreshFooter;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshHeader;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.constant.RefreshState;
import com.ixtalor.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;

/**
 * 下拉刷新、上拉加载容器：头部、内容、尾部随手指一起平移
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    // true: 头部/尾部固定在内容下方, 只移动内容
    protected boolean overlap;
    private RefreshHeader refreshHeader;
    private RefreshFooter refreshFooter;
    private OnRefreshLoadMoreListener listener;
    private View headerView, footerView, contentView;
    private RefreshState state = RefreshState.None;
    private boolean enableOverScrollDrag, footerFollowWhenNoMoreData, noMoreData, dragging, pullDown, initialized;
    private int spinner, dragStart;
    private float downY;
    private final int touchSlop;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshHeader(RefreshHeader header) {
        refreshHeader = header;
        setHeaderView(header.getView());
    }

    public void setRefreshFooter(RefreshFooter footer) {
        refreshFooter = footer;
        setFooterView(footer.getView());
    }

    protected void setHeaderView(View view) {
        removeView(headerView);
        addView(headerView = view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected void setFooterView(View view) {
        removeView(footerView);
        addView(footerView = view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setEnableOverScrollDrag(boolean enabled) {
        enableOverScrollDrag = enabled;
    }

    public void setEnableFooterFollowWhenNoMoreData(boolean enabled) {
        footerFollowWhenNoMoreData = enabled;
    }

    public void finishRefresh(int delayed) {
        postDelayed(() -> {
            if (state == RefreshState.Refreshing) {
                finishState(true, true);
            }
            setNoMoreData(false);
        }, delayed);
    }

    public void finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        postDelayed(() -> {
            if (state == RefreshState.Loading) {
                finishState(false, success);
            }
            setNoMoreData(noMoreData);
        }, delayed);
    }

    private void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (refreshFooter != null) {
            refreshFooter.setNoMoreData(noMoreData);
        }
    }

    private void finishState(boolean refresh, boolean success) {
        int delayed = onFinish(refresh, success);
        setState(refresh ? RefreshState.RefreshFinish : RefreshState.LoadFinish);
        postDelayed(() -> {
            int rest = !refresh && noMoreData && footerFollowWhenNoMoreData ? spinner : 0;
            if (rest == 0 && !refresh && success && contentView instanceof AbsListView) {
                // 加载成功: 列表上移尾部高度, 露出新加载的数据
                ((AbsListView) contentView).scrollListBy(-spinner);
                moveSpinner(0);
            }
            animateTo(rest, true);
        }, delayed);
    }

    protected int onFinish(boolean refresh, boolean success) {
        if (refresh) {
            return refreshHeader == null ? 0 : refreshHeader.onFinish(this, success);
        }
        return refreshFooter == null ? 0 : refreshFooter.onFinish(this, success);
    }

    protected void onStateChanged(RefreshState oldState, RefreshState newState) {
        if (refreshHeader != null) {
            refreshHeader.onStateChanged(this, oldState, newState);
            if (newState == RefreshState.Refreshing) {
                refreshHeader.onStartAnimator(this, headerView.getHeight(), getHeight() / 2);
            }
        }
        if (refreshFooter != null) {
            refreshFooter.onStateChanged(this, oldState, newState);
            if (newState == RefreshState.Loading) {
                refreshFooter.onStartAnimator(this, footerView.getHeight(), getHeight() / 2);
            }
        }
    }

    protected void onRefresh() {
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    protected void onLoadMore() {
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    private void setState(RefreshState newState) {
        if (state != newState) {
            RefreshState oldState = state;
            state = newState;
            onStateChanged(oldState, newState);
        }
    }

    private void moveSpinner(int value) {
        spinner = value;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!overlap || child == contentView) {
                child.setTranslationY(value);
            }
        }
    }

    private void animateTo(int value, boolean reset) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(spinner, value).setDuration(250);
        animator.addUpdateListener(a -> moveSpinner((Integer) a.getAnimatedValue()));
        if (reset) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setState(RefreshState.None);
                }
            });
        }
        animator.start();
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.RefreshReleased);
            setState(RefreshState.Refreshing);
            animateTo(headerView.getHeight(), false);
            onRefresh();
        } else if (state == RefreshState.ReleaseToLoad) {
            setState(RefreshState.LoadReleased);
            setState(RefreshState.Loading);
            animateTo(-footerView.getHeight(), false);
            onLoadMore();
        } else {
            animateTo(0, true);
        }
    }

    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == VISIBLE && canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging
                && state == RefreshState.None && contentView != null) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && headerView != null && !canScroll(contentView, -1)
                    || dy < -touchSlop && footerView != null && !canScroll(contentView, 1)
                    && (!noMoreData || enableOverScrollDrag)) {
                dragging = true;
                pullDown = dy > 0;
                downY = ev.getY();
                dragStart = spinner;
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
        if (!checkDrag(ev)) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int max = getHeight() / 2;
            int offset = dragStart + (int) ((ev.getY() - downY) / 2);
            offset = pullDown ? Math.max(0, Math.min(offset, max)) : Math.max(-max, Math.min(offset, 0));
            moveSpinner(offset);
            if (offset > 0) {
                setState(offset >= headerView.getHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            } else if (offset < 0) {
                setState(!noMoreData && -offset >= footerView.getHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            release();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView || child == footerView) {
                child.measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                contentView = child;
                child.measure(childWidth, MeasureSpec.makeMeasureSpec(
                        height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int height = child.getMeasuredHeight();
            int y = top;
            if (child == headerView) {
                y = overlap ? top : top - height;
            } else if (child == footerView) {
                y = overlap ? bottom - height : bottom;
            }
            child.layout(left, y, left + child.getMeasuredWidth(), y + height);
        }
        if (!initialized) {
            initialized = true;
            if (refreshHeader != null) {
                refreshHeader.onInitialized(null, headerView.getMeasuredHeight(), getHeight() / 2);
            }
            if (refreshFooter != null) {
                refreshFooter.onInitialized(null, footerView.getMeasuredHeight(), getHeight() / 2);
            }
        }
    }
}
