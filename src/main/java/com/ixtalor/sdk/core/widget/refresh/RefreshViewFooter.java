/*
 * Footer view for a pull-up-to-load refresh layout. It inflates its layout by resource name, spins
 * a loading view while loading, and rewrites the tip text as the layout reports state changes. The
 * checkNoMoreData flag is shared state. Once it is set through setNoMoreData, onStateChanged and
 * onFinish stop rewriting the tip, so the no-more-data message stays; the spinner is hidden and
 * two divider lines are shown. setText stores the message and updates the visible tip only when it
 * is attached.
 */
package com.ixtalor.sdk.core.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.LoadingView;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshFooter;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshKernel;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.constant.RefreshState;
import com.ixtalor.sdk.core.widget.refresh.constant.SpinnerStyle;

public class RefreshViewFooter extends RelativeLayout implements RefreshFooter {

    /**
     * Mirrors the last value that setNoMoreData accepted; it gates the tip updates in onFinish and
     * onStateChanged.
     */
    private boolean checkNoMoreData = false;
    /**
     * Message used on the next switch into no-more-data mode; setText replaces it.
     */
    private String textNothing = "没有更多数据了";
    private final TextView loadingTips;
    private final LoadingView loadingView;
    private final View loadingStartLine;
    private final View loadingEndLine;

    public RefreshViewFooter(Context context) {
        this(context, null);
    }

    public RefreshViewFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshViewFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RefreshViewFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(getContext(), ResHelper.getLayout(context, "xt_widget_refresh_footer"), this);
        loadingTips = ResHelper.findViewById(this, "refresh_footer_tip");
        loadingView = ResHelper.findViewById(this, "refresh_footer_loading");
        loadingStartLine = ResHelper.findViewById(this, "refresh_footer_start_line");
        loadingEndLine = ResHelper.findViewById(this, "refresh_footer_end_line");
        // Starts in the loading appearance, with divider lines hidden and the spinner visible,
        // which matches checkNoMoreData being false.
        loadingStartLine.setVisibility(GONE);
        loadingEndLine.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        // Spinner size and the top and bottom padding are both 20 dp, converted to pixels for the
        // device density.
        loadingView.setSize(DisplayHelper.dp2px(context, 20));
        loadingView.setColor(ResHelper.getColor(context, "xt_color_accent"));
        int paddingTopBottom = DisplayHelper.dp2px(context, 20);
        setPaddingRelative(0, paddingTopBottom, 0, paddingTopBottom);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        loadingView.start();
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // Stops the spinner and, unless no-more-data mode is on, shows the completion text so it
        // does not overwrite the no-more-data message.
        loadingView.stop();
        if (!checkNoMoreData) {
            loadingTips.setText("加载完成");
        }
        return 0;
    }

    public RefreshViewFooter setText(String text) {
        textNothing = text;

        // The tip is rewritten only when it is attached to a window; otherwise the text is only
        // stored and shows the next time setNoMoreData(true) changes the mode. Returns this for
        // chaining.
        if (loadingTips != null && loadingTips.isAttachedToWindow()) {
            loadingTips.setText(text);
        }

        invalidate();
        return this;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Acts only on a real change and returns true then. A repeat with the same value returns
        // false and leaves the views untouched, so setNoMoreData(true) twice returns true, then
        // false.
        if (checkNoMoreData != noMoreData) {
            checkNoMoreData = noMoreData;
            if (noMoreData) {
                loadingTips.setText(textNothing);
                // INVISIBLE rather than GONE keeps the spinner's space in the layout while the
                // lines show.
                loadingView.setVisibility(INVISIBLE);
                loadingStartLine.setVisibility(VISIBLE);
                loadingEndLine.setVisibility(VISIBLE);
            } else {
                loadingTips.setText("上拉加载更多");
                loadingView.setVisibility(VISIBLE);
                loadingStartLine.setVisibility(GONE);
                loadingEndLine.setVisibility(GONE);

            }
            return true;
        }
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // In no-more-data mode every state is ignored. Outside it, states not listed fall to
        // default and keep the current tip.
        if (!checkNoMoreData) {
            switch (newState) {
                case PullUpToLoad:
                    loadingTips.setText("上拉加载更多");
                    break;
                case Loading:
                case LoadReleased:
                    loadingTips.setText("正在加载…");
                    break;
                case ReleaseToLoad:
                    loadingTips.setText("释放立即加载");
                    break;
                // While the header is refreshing, the footer tells the user to wait for it to
                // finish.
                case Refreshing:
                    loadingTips.setText("等待头部刷新完成…");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int headerHeight, int extendHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void setPrimaryColors(int... colors) {
        // Only the first color is used, for the tip text; an empty array changes nothing.
        if (colors.length > 0) {
            int primaryColor = colors[0];
            loadingTips.setTextColor(primaryColor);
        }
    }
}
