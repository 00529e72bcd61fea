/*
 * Shows a centered alert that reports whether a payment succeeded or failed, driven by a single
 * boolean passed through the fragment arguments. show() packs the flag into a Bundle, initView
 * binds the title, icon and button, and initData reads the flag back to choose the text, drawable
 * and button color and to wire the button. The button passes the same flag to the optional
 * callback and then closes the dialog. The window width is recomputed from the current
 * configuration during data setup, on resume and on configuration changes.
 */
package com.ixtalor.sdk.ui.payment;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ViewHelper;

public class PayCompletedAlertDialog extends BaseDialogFragment {
    /**
     * Argument key written by show() and read in initData; if the key is missing, initData falls
     * back to false.
     */
    private static final String EXTRA_COMPLETED_TYPE = "pay_completed_type";

    private TextView titleView;
    private TextView completedView;
    private ImageView statusView;

    /**
     * Optional; when it is null, the button only closes the dialog.
     */
    private Callback.Callable<Boolean> onCompletedCallback;

    public static PayCompletedAlertDialog show(FragmentManager manager,
                                               boolean completedType) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_COMPLETED_TYPE, completedType);
        PayCompletedAlertDialog dialog = new PayCompletedAlertDialog();
        return dialog.showDialog(manager, PayCompletedAlertDialog.class.getSimpleName()
                , args);
    }

    public void setOnCompletedCallback(Callback.Callable<Boolean> onCompletedCallback) {
        this.onCompletedCallback = onCompletedCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_pay_completed_alert";
    }

    @Override
    protected void initView(View view) {
        titleView = findViewById(view, "pay_completed_title");
        statusView = findViewById(view, "pay_completed_status");
        completedView = findViewById(view, "pay_completed_button");
    }

    @Override
    protected void initData() {
        // Back presses and outside touches no longer dismiss the dialog, so the button is the only
        // way for the user to close it.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());
        // A missing argument bundle is read as the failure state, because getBoolean then returns
        // its false default.
        final Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final boolean completedType = args.getBoolean(EXTRA_COMPLETED_TYPE, false);
        titleView.setText(completedType ? "支付成功" : "支付失败");
        statusView.setImageResource(getDrawableId(completedType ? "xt_svg_success" : "xt_svg_failure"));
        completedView.setTextColor(Color.parseColor(completedType ? "#49BE51" : "#FF5100"));
        completedView.setSelected(completedType);
        // completedType is final, so the listener captures the same value that was shown to the
        // user; the callback runs before the dialog is dismissed.
        ViewHelper.setSingleClick(completedView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCompletedCallback != null) {
                    onCompletedCallback.call(completedType);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * The width is a fraction of screenWidthDp, converted to pixels: portrait 360dp × 0.7 = 252dp,
     * landscape 640dp × 0.4 = 256dp. intValue truncates, so 411 × 0.7 = 287.7 becomes 287. The
     * method returns early if the dialog does not exist yet.
     */
    private void setDialogWindowSize(Configuration config) {
        if (getDialog() == null) {
            return;
        }
        final Window window = getDialog().getWindow();
        if (window != null) {
            boolean portraitOrientation = config.orientation == Configuration.ORIENTATION_PORTRAIT;
            Number dialogWidth = config.screenWidthDp * (portraitOrientation ? 0.7f : 0.4f);
            window.setLayout(
                    DisplayHelper.dp2px(getActivity(), dialogWidth.intValue()), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }
}
