/*
 * Shows a fixed, non-cancelable dialog after order creation fails, offering two actions whose
 * handling is left to listeners set from outside. The confirm button runs the cancel listener and
 * then dismisses itself, while the continue button only runs the to-auth listener and leaves the
 * dialog open. The window width is recomputed from the current configuration at setup, on resume
 * and on each configuration change.
 */
package com.ixtalor.sdk.ui.goods;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;

public class OrderCreateFailureDialog extends BaseDialogFragment {

    /**
     * Optional callbacks; when unset the buttons fall back to their built-in behaviour (dismiss or
     * nothing).
     */
    private View.OnClickListener onToAuthListener;
    private View.OnClickListener onCancelAuthListener;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_order_create_failure";
    }

    @Override
    protected void initView(View contentView) {
        findViewById(contentView, "xt_tv_sure").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismissal, so it still sees the dialog as shown.
                if (onCancelAuthListener != null)
                    onCancelAuthListener.onClick(v);
                dismissAllowingStateLoss();
            }
        });

        findViewById(contentView, "xt_tv_continue_auth").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismissal here; the listener must close the dialog itself if it should go
                // away.
                if (onToAuthListener != null)
                    onToAuthListener.onClick(v);
            }
        });
    }

    @Override
    protected void initData() {
        // Back presses and outside taps cannot close the dialog, so one of the two buttons has to
        // be used.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());
    }

    public void setOnToAuthListener(View.OnClickListener onToAuthListener) {
        this.onToAuthListener = onToAuthListener;
    }

    public void setOnCancelAuthListener(View.OnClickListener onCancelAuthListener) {
        this.onCancelAuthListener = onCancelAuthListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on resume because the window size set during setup may not yet hold once the
        // dialog is shown.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    private void setDialogWindowSize(Configuration configuration) {
        // Nothing to size before the dialog exists.
        if (getDialog() == null) return;
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT; //竖屏
            // Portrait takes 70% of the screen width, landscape 40%; e.g. 360dp portrait gives
            // 252dp and 800dp landscape gives 320dp, truncated to int before conversion to pixels.
            Number widthValue = configuration.screenWidthDp * (isPortrait ? 0.7f : 0.4f);
            window.setLayout(DisplayHelper.dp2px(getActivity(), widthValue.intValue()), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }
}
