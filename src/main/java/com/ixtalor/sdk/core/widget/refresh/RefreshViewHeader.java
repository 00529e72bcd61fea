/*
 * Header view for a pull-down refresh layout. It switches among an arrow, a spinner and title text
 * as the layout reports refresh states, and shows a last-update time. That time is persisted
 * through PreferencesHelper under a key equal to the hosting Context's class name, so headers in
 * Contexts of the same class share one stored time. onInitialized builds the key and date format
 * and loads the stored time. Until it has run, lastTime stays null, so onFinish skips the time
 * update; after that, each onFinish stamps and saves the current time.
 */
package com.ixtalor.sdk.core.widget.refresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.LoadingView;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshHeader;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshKernel;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.constant.RefreshState;
import com.ixtalor.sdk.core.widget.refresh.constant.SpinnerStyle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RefreshViewHeader extends RelativeLayout implements RefreshHeader {

    /**
     * Null until onInitialized loads a time. onFinish treats non-null as the sign that the key and
     * format are ready.
     */
    private Date lastTime;
    /**
     * Preferences key, set in onInitialized to the Context's class name.
     */
    private String KEY_LAST_UPDATE_TIME;
    private DateFormat lastUpdateFormat;
    /**
     * Constant true, so the update line is shown both in the constructor and on the None state.
     */
    private final boolean enableLastTime = true;
    private final TextView titleText;
    private final ImageView arrowView;
    private final TextView updateView;
    private final LoadingView progressView;

    public RefreshViewHeader(Context context) {
        this(context, null);
    }

    public RefreshViewHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RefreshViewHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(getContext(), ResHelper.getLayout(context, "xt_widget_refresh_header"), this);
        titleText = ResHelper.findViewById(this, "refresh_header_title");
        arrowView = ResHelper.findViewById(this, "refresh_header_arrow");
        updateView = ResHelper.findViewById(this, "refresh_header_update");
        progressView = ResHelper.findViewById(this, "refresh_header_progress");
        updateView.setVisibility(enableLastTime ? VISIBLE : GONE);
        // In the layout editor the title previews the refreshing text; at runtime it starts with
        // the pull-down prompt.
        titleText.setText(isInEditMode() ? "正在刷新…" : "下拉可以刷新");
        progressView.setSize(DisplayHelper.dp2px(context, 20));
        progressView.setColor(ResHelper.getColor(context, "xt_color_accent"));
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
    public int onFinish(RefreshLayout layout, boolean success) {
        // Shows the done text and, once initialized, records now as the last update.
        titleText.setText("刷新完成");
        if(lastTime != null) {
            setLastUpdateTime(new Date());
        }
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    /**
     * Stores, displays and, outside edit mode, persists the time as epoch milliseconds. It needs
     * lastUpdateFormat, which stays null before onInitialized.
     */
    private void setLastUpdateTime(Date time) {
        lastTime = time;
        updateView.setText(lastUpdateFormat.format(time));
        if (!isInEditMode()) {
            PreferencesHelper.getDefault().put(KEY_LAST_UPDATE_TIME, time.getTime());
        }
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int headerHeight, int extendHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case None:
                // No break, so None falls through into the PullDownToRefresh branch. It restores
                // the update line, then the idle title, arrow and hidden spinner.
                updateView.setVisibility(enableLastTime ? VISIBLE : GONE);
            case PullDownToRefresh:
                titleText.setText("下拉可以刷新");
                arrowView.setVisibility(VISIBLE);
                // Rotating back to 0 undoes the 180-degree flip from ReleaseToRefresh.
                arrowView.animate().rotation(0);
                progressView.setVisibility(GONE);
                break;
            case Refreshing:
            case RefreshReleased:
                titleText.setText("正在刷新…");
                arrowView.setVisibility(GONE);
                progressView.setVisibility(VISIBLE);
                break;
            case ReleaseToRefresh:
                // Only the title and the arrow rotation change; visibility stays as
                // PullDownToRefresh set it.
                titleText.setText("释放立即刷新");
                arrowView.animate().rotation(180);
                break;
            case Loading:
                // While the footer loads, the header shows a spinner and a waiting title. It hides
                // the update line with INVISIBLE until None restores it.
                arrowView.setVisibility(GONE);
                progressView.setVisibility(VISIBLE);
                updateView.setVisibility(INVISIBLE);
                titleText.setText("等待底部加载完成…");
                break;
            default:
                break;
        }
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
        // Only M, d, HH and mm are pattern letters; the other characters print as-is. So 7 March
        // at 14:05 renders as the prefix followed by 3-7 14:05.
        String lastUpdateTimeText = "上次更新 M-d HH:mm";
        KEY_LAST_UPDATE_TIME = getContext().getClass().getName();
        lastUpdateFormat = new SimpleDateFormat(lastUpdateTimeText, Locale.getDefault());
        // With no stored value the default is the current time, so the first run shows now.
        setLastUpdateTime(new Date(PreferencesHelper.getDefault().getLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis())));
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // The first color tints the title, spinner, update text and arrow; an empty array changes
        // nothing.
        if (colors.length > 0) {
            int primaryColor = colors[0];
            titleText.setTextColor(primaryColor);
            progressView.setColor(primaryColor);
            updateView.setTextColor(primaryColor);
            arrowView.setImageTintList(ColorStateList.valueOf(primaryColor));
        }
    }
}
