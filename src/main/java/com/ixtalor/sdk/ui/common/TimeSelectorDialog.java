/*
 * Shows a bottom-sheet date picker built on TimeWheelView and reports the chosen value as a
 * string. getDefault creates and shows the dialog with an optional title. The confirm button
 * passes timeWheelView.getTime() to the callback registered through setOnCompletedCallbacks.
 * initData configures the wheel and keeps the header showing either the fixed title or, when none
 * was given, the current selection as it changes. The width follows orientation and is reapplied
 * on resume and on configuration change.
 */
package com.ixtalor.sdk.ui.common;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.widget.wheelview.TimeWheelView;
import com.ixtalor.sdk.core.widget.wheelview.listener.OnTimeSelectedChangedListener;

public class TimeSelectorDialog extends BaseDialogFragment {

    public static final String EXTRA_TITLE = "title";

    /**
     * Returns whatever showDialog returns, and the tag is the class's simple name. A null or empty
     * title makes the header show the selected time instead.
     */
    public static TimeSelectorDialog getDefault(FragmentManager fragmentManager, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);

        TimeSelectorDialog timeSelector = new TimeSelectorDialog();
        return timeSelector.showDialog(fragmentManager, TimeSelectorDialog.class.getSimpleName(), bundle);
    }

    private TimeWheelView timeWheelView;
    private TextView timeWheelTitle;

    /**
     * Receives the selected time string on confirm. While it is null, confirm does nothing and the
     * dialog stays open.
     */
    private Callback.Callable<String> onCompletedCallbacks;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_time_selector";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.BottomSheetDialog";
    }

    public void setOnCompletedCallbacks(Callback.Callable<String> callbacks) {
        this.onCompletedCallbacks = callbacks;
    }

    @Override
    protected void initView(View rootView) {
        timeWheelView = findViewById(rootView, "time_wheel_view");
        timeWheelTitle = findViewById(rootView, "time_wheel_title");

        // Cancel only dismisses and never calls the completion callback.
        findViewById(rootView, "time_wheel_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeSelectorDialog.this.dismiss();
            }
        });
        findViewById(rootView, "time_wheel_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismissAllowingStateLoss, and both happen only when a
                // callback is set.
                if (onCompletedCallbacks != null) {
                    onCompletedCallbacks.call(timeWheelView.getTime());
                    TimeSelectorDialog.this.dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    protected void initData() {
        setGravity(Gravity.BOTTOM);
        setDialogWindowSize(this.getResources().getConfiguration());

        // Missing arguments or a missing title give an empty string, which selects the live-time
        // header below.
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final String title = arguments.getString(EXTRA_TITLE, "");

        int textColorHint = Color.parseColor("#999999");
        int textColorPrimary = Color.parseColor("#333333");
        int dividerColor = Color.parseColor("#FFD8D8D8");

        // The start year, month and day and the text styling are all chained before create().
        // setLabels and the first getTime read for the header come after that call.
        timeWheelView.setDateShowType(true, true, true)
                .setStartYear(2013)
                .setStartMonth(1)
                .setStartDay(1)
                .setTextSize(16)
                .setTextColor(textColorPrimary)
                .setTextColorHint(textColorHint)
                .setTextGravity(Gravity.CENTER)
                .setDividerColor(dividerColor)
                .setLineSpacingMultiplier(2.f)
                .setCycle(true)
                .create();
        timeWheelView.setLabels();
        if (TextHelper.isNotEmpty(title)) {
            timeWheelTitle.setText(title);
        } else {
            timeWheelTitle.setText(timeWheelView.getTime());
        }
        // The listener captures title once. A titled dialog therefore ignores selection changes,
        // while an untitled one copies each new selection into the header.
        timeWheelView.setOnTimeSelectedChangedListener(new OnTimeSelectedChangedListener() {
            @Override
            public void onTimeSelectedChanged(String time) {
                if (TextHelper.isEmpty(title)) {
                    timeWheelTitle.setText(time);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setDialogWindowSize(newConfig);
    }

    /**
     * The width is the full DisplayHelper.getScreenWidth value in portrait and half of it
     * otherwise, multiplied through BigDecimalHelper and truncated; for example, 1080 in landscape
     * gives 540. The activity's window is only checked for null, and the size is applied through
     * setDialogWidthAndHeight with a wrap-content height.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        Window window = getActivity().getWindow();
        if (window == null) {
            return;
        }

        // Gravity is reapplied on every resize, not only once in initData.
        setGravity(Gravity.BOTTOM);
        double scale = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0.5;
        int width = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), scale).intValue();
        setDialogWidthAndHeight(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
