/*
 * Asks the user to confirm switching to one secondary account, which is passed in the arguments
 * through toBundle. The dialog cannot be cancelled; it closes only through its cancel button, its
 * confirm button, or at once when the arguments lack an account. Confirm hands the stored account
 * to the host's callback. setDialogWindowSize re-sizes the window in initData, onResume and on
 * configuration change to a fraction of the screen width.
 */
package com.ixtalor.sdk.ui.account;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

/**
 * 切换小号的弹框
 */
public class SecondaryAccountSwitcherDialog extends BaseDialogFragment {

    /**
     * Must match the key that toBundle writes and initData reads.
     */
    private static final String EXTRA_SECONDARY_ACCOUNT = "secondary_account";

    public static Bundle toBundle(SecondaryAccount account) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SECONDARY_ACCOUNT, account);
        return bundle;
    }

    private TextView secondaryAccountView;
    /**
     * Filled only after initData finds a valid account in the arguments; confirm passes this field
     * on.
     */
    private SecondaryAccount account;
    private Callback.Callable<SecondaryAccount> onSwitcherAccountCallback;

    public void setOnSwitcherAccountCallback(Callback.Callable<SecondaryAccount> onSwitcherAccountCallback) {
        this.onSwitcherAccountCallback = onSwitcherAccountCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_secondary_account_switcher";
    }

    @Override
    protected void initView(View view) {
        // Back presses and outside touches do nothing, so only the two buttons below close the
        // dialog.
        setCancelable(false);

        secondaryAccountView = findViewById(view, "secondary_account_switcher");

        ViewHelper.setSingleClick(findViewById(view, "secondary_account_switcher_cancel"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ViewHelper.setSingleClick(findViewById(view, "secondary_account_switcher_confirm"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onSwitcherAccountCallback != null) {
                    onSwitcherAccountCallback.call(account);
                }
                // Dismisses even when no callback is set; the state-loss variant lets it close
                // after the host state has been saved.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        // 设置窗口适配宽度
        setDialogWindowSize(getResources().getConfiguration());

        // A missing bundle is treated like a missing account and leads to the toast-and-dismiss
        // branch.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        SecondaryAccount account = bundle.getParcelable(EXTRA_SECONDARY_ACCOUNT);
        if (account == null) {
            ToastHelper.show("请选择要切换的小号");
            dismissAllowingStateLoss();
            return;
        }
        secondaryAccountView.setText(account.getNickname());

        this.account = account;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 设置窗口自适应尺寸
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 设置窗口自适应尺寸
        setDialogWindowSize(newConfig);
    }

    /**
     * 设置dialog的尺寸大小
     */
    private void setDialogWindowSize(Configuration newConfig) {
        // Called from initData, onResume and onConfigurationChanged; before the dialog or its
        // window exists it does nothing.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
                // The window takes 70% of the screen width in portrait and 40% otherwise.
                float processValue = isPortrait ? 0.7f : 0.4f;

                // Example: in landscape with screenWidthDp 800 this gives 320, truncated to int
                // and converted from dp to px below.
                Number windowWidth = newConfig.screenWidthDp * processValue;
                // A new LayoutParams replaces every window attribute, so only the gravity, width
                // and height set here take effect.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.gravity = Gravity.CENTER;
                params.width = DisplayHelper.dp2px(getActivity(), windowWidth.intValue());
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                // A transparent background leaves the layout's own drawing as the only visible
                // frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }
}
