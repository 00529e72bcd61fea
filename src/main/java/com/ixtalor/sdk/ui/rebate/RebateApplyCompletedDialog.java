/*
 * Shows a non-cancelable, centered dialog with a transparent window background to confirm a
 * submitted rebate application. Its OK button runs an optional callback and then dismisses the
 * dialog. The window width is recomputed from the current configuration when data is initialised,
 * on resume and on every configuration change.
 */
package com.ixtalor.sdk.ui.rebate;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ViewHelper;

public class RebateApplyCompletedDialog extends BaseDialogFragment {

    /**
     * Optional; when null, tapping OK only dismisses the dialog.
     */
    private Runnable onCallback;

    public void setOnCallback(Runnable onCallback) {
        this.onCallback = onCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_rebate_apply_completed";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        final View submitView = findViewById(view, "rebate_apply_ok");
        ViewHelper.setSingleClick(submitView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismissal, so it can still use the dialog's host
                // fragment manager.
                if (onCallback != null) {
                    onCallback.run();
                }
                // Dismissing with state loss allowed avoids the exception a plain dismiss throws
                // after the host has saved its state.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        // Back presses and outside taps are ignored, so the OK button is the only way out and the
        // callback is never skipped.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied here because setDialogWindowSize returns early while getDialog() is still
        // null.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes screenWidthDp and orientation, so the width is recomputed to switch
        // between the portrait and landscape ratios.
        setDialogWindowSize(getResources().getConfiguration());
    }

    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null)
            return;
        Window window = getDialog().getWindow();
        if (window != null) {
            final int screenWidthDp = newConfig.screenWidthDp;
            // portrait or landscapeOrientation
            final boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            // The width in dp is 70% of the screen width in portrait and 40% otherwise, then
            // converted to pixels; for example, 400 dp portrait gives 280 dp, and 800 dp landscape
            // gives 320 dp.
            final int width = DisplayHelper.dp2px(getActivity(), (int) (screenWidthDp * (isPortrait ? 0.7f : 0.4f)));
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            // 设置背景
            Drawable background = new ColorDrawable(Color.TRANSPARENT);

            // Replaces the window's default background so that only the layout's own views are
            // drawn.
            window.setBackgroundDrawable(background);
            window.setGravity(Gravity.CENTER);// 居中
        }
    }
}
