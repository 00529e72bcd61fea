/*
 * Shows a modal message dialog with a title, a message and up to two buttons, set up through a
 * fluent Builder. The Builder setters write the texts and button flags into a Bundle and keep the
 * click listeners in fields. show() copies the listeners onto a new dialog and passes the Bundle
 * to showDialog as its arguments. initView binds the layout views, then initData reads the Bundle
 * back, falling back to defaults for missing keys, and wires each button to run its listener and
 * then dismiss. The window width is recomputed from the configuration on first bind, on resume and
 * on every configuration change.
 */
package com.ixtalor.sdk.ui.common;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Space;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;

public class MsgAlertDialog extends BaseDialogFragment {

    /**
     * Collects settings before any dialog fragment exists, and every setter returns the same
     * Builder so calls can chain. A key that is never set stays absent from the Bundle, so
     * initData shows both buttons and uses its fixed default labels.
     */
    public static class Builder {
        private static final String EXTRA_MSG_ALERT_TITLE = "msg_alert_title";
        private static final String EXTRA_MSG_ALERT_CONTENT = "msg_alert_content";

        private static final String EXTRA_MSG_ALERT_CANCEL_ENABLE = "msg_alert_cancel_enable";
        private static final String EXTRA_MSG_ALERT_CANCEL = "msg_alert_cancel";
        private static final String EXTRA_MSG_ALERT_CONFIRM_ENABLE = "msg_alert_confirm_enable";
        private static final String EXTRA_MSG_ALERT_CONFIRM = "msg_alert_confirm";

        /**
         * Handed to showDialog as the dialog's arguments. Only strings and booleans go in here;
         * the listeners stay in the fields below.
         */
        private final Bundle bundle = new Bundle();
        private View.OnClickListener onCancelListener;
        private View.OnClickListener onConfirmListener;

        public Builder setTitle(String title) {
            bundle.putString(EXTRA_MSG_ALERT_TITLE, title);
            return this;
        }

        public Builder setMessage(String message) {
            bundle.putString(EXTRA_MSG_ALERT_CONTENT, message);
            return this;
        }

        public Builder setCancelButtonEnable(boolean enable) {
            bundle.putBoolean(EXTRA_MSG_ALERT_CANCEL_ENABLE, enable);
            return this;
        }

        /**
         * Both one-argument overloads route to the three-argument form, so each overwrites the
         * other's value. Calling setOnCancelListener(listener) stores a null text, and getString
         * then falls back to the default cancel label.
         */
        public Builder setOnCancelListener(String text) {
            return this.setOnCancelListener(text, null);
        }

        public Builder setOnCancelListener(View.OnClickListener clickListener) {
            return this.setOnCancelListener(null, clickListener);
        }

        public Builder setOnCancelListener(String text, View.OnClickListener clickListener) {
            bundle.putString(EXTRA_MSG_ALERT_CANCEL, text);
            this.onCancelListener = clickListener;
            return this;
        }

        public Builder setConfirmButtonEnable(boolean enable) {
            bundle.putBoolean(EXTRA_MSG_ALERT_CONFIRM_ENABLE, enable);
            return this;
        }

        /**
         * Works like the cancel overloads: passing only a listener stores a null text, which
         * initData replaces with the default confirm label.
         */
        public Builder setOnConfirmListener(String text) {
            return this.setOnConfirmListener(text, null);
        }

        public Builder setOnConfirmListener(View.OnClickListener clickListener) {
            return this.setOnConfirmListener(null, clickListener);
        }

        public Builder setOnConfirmListener(String text, View.OnClickListener clickListener) {
            bundle.putString(EXTRA_MSG_ALERT_CONFIRM, text);
            this.onConfirmListener = clickListener;
            return this;
        }

        /**
         * Builds a new dialog on each call and returns whatever showDialog returns. The tag is the
         * class's simple name, so every dialog shown through a Builder uses the same tag.
         */
        public MsgAlertDialog show(FragmentManager fragmentManager) {
            MsgAlertDialog msgAlertDialog = new MsgAlertDialog();
            msgAlertDialog.setOnCancelListener(onCancelListener);
            msgAlertDialog.setOnConfirmListener(onConfirmListener);

            String dialogTag = MsgAlertDialog.class.getSimpleName();
            return msgAlertDialog.showDialog(fragmentManager, dialogTag, bundle);
        }
    }

    private TextView titleView;
    private TextView msgView;
    private Space buttonSpace;
    private TextView cancelView;
    private TextView confirmView;

    /**
     * Assigned by Builder.show before the dialog is shown. These are held only in memory, not in
     * the arguments, and either may be null, in which case its button only dismisses.
     */
    private View.OnClickListener onCancelListener;
    private View.OnClickListener onConfirmListener;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_msg_alert";
    }

    @Override
    protected void initView(View rootView) {
        // Back presses and outside taps do not close the dialog, so only the two buttons dismiss
        // it.
        this.setCancelable(false);

        titleView = findViewById(rootView, "msg_alert_title");
        msgView = findViewById(rootView, "msg_alert_content");
        buttonSpace = findViewById(rootView, "msg_alert_space");
        cancelView = findViewById(rootView, "msg_alert_cancel");
        confirmView = findViewById(rootView, "msg_alert_confirm");
    }

    @Override
    protected void initData() {
        this.setDialogWindowSize(getResources().getConfiguration());

        // Covers a dialog created without arguments. Bundle.EMPTY makes every lookup below return
        // its default.
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        titleView.setText(arguments.getString(Builder.EXTRA_MSG_ALERT_TITLE, "确定"));
        msgView.setText(arguments.getString(Builder.EXTRA_MSG_ALERT_CONTENT));

        // Both buttons default to visible. The spacer shows only when both are enabled, so
        // disabling cancel leaves confirm alone with no gap beside it.
        boolean isCancelEnable = arguments.getBoolean(Builder.EXTRA_MSG_ALERT_CANCEL_ENABLE, true);
        boolean isConfirmEnable = arguments.getBoolean(Builder.EXTRA_MSG_ALERT_CONFIRM_ENABLE, true);
        buttonSpace.setVisibility(isCancelEnable && isConfirmEnable ? View.VISIBLE : View.GONE);
        cancelView.setVisibility(isCancelEnable ? View.VISIBLE : View.GONE);
        cancelView.setText(arguments.getString(Builder.EXTRA_MSG_ALERT_CANCEL, "取消"));
        confirmView.setVisibility(isConfirmEnable ? View.VISIBLE : View.GONE);
        confirmView.setText(arguments.getString(Builder.EXTRA_MSG_ALERT_CONFIRM, "确定"));

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing. The field
                // is read at tap time, so a listener replaced after show() still takes effect.
                if (onCancelListener != null) {
                    onCancelListener.onClick(v);
                }

                MsgAlertDialog.this.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(v);
                }

                MsgAlertDialog.this.dismiss();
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
     * Sizes the window to a share of the screen width in dp: 70% in portrait and 40% for any other
     * orientation. For example, screenWidthDp 411 in portrait gives 287.7, intValue truncates that
     * to 287, and the result of dp2px becomes the window width, while the height wraps the
     * content. The method returns early while there is no dialog or window yet, such as before the
     * dialog is created.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            Float percent = isPortrait ? 0.7f : 0.4f;
            Number size = (float) newConfig.screenWidthDp * percent;
            int width = DisplayHelper.dp2px(getActivity(), size.intValue());
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Called by Builder.show. It can also be called later, because the click handlers read this
     * field only when a button is tapped.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        this.onCancelListener = listener;
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.onConfirmListener = listener;
    }
}
