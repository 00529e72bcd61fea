/*
 * Shows a non-cancelable alert about an expired login and logs the user out through XTSDKApi when
 * the dialog's data is initialized, so logout does not wait for the user to tap the button. If
 * showing the fragment throws, the same message appears as a toast and logout still runs. The
 * dialog window is sized on init, on resume and on configuration change, to a share of the screen
 * width that depends on orientation.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.open.XTSDKApi;

public class TokenExceedAlertDialog extends BaseDialogFragment {
    public static void show(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            TokenExceedAlertDialog dialogFragment = new TokenExceedAlertDialog();
            if (dialogFragment.isVisible()) {
                dialogFragment.dismissAllowingStateLoss();
            }
            dialogFragment.showDialog(activity.getFragmentManager());
        } catch (Exception e) {
            ToastHelper.show("登录过期，请重新登录！");
            XTSDKApi.with().logout();
        }
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_token_exceed_alert";
    }

    @Override
    protected void initView(View view) {
        // The back key and outside touches cannot dismiss it, so the confirm button is the only
        // way to close it.
        setCancelable(false);
        findViewById(view, "token_exceed_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TokenExceedAlertDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
        LogHelper.e("登录过期，请重新登录！");
        XTSDKApi.with().logout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog or its window can still be null when initData runs, which makes
        // setDialogWindowSize return early; sizing again here covers that case.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * 重新设置Dialog窗口的大小
     *
     * @param configuration 当前设备配置
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // 获取当前的屏幕配置
        final boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        // For example, a portrait screenWidthDp of 400 gives 400 * 0.7 = 280 dp, and a landscape
        // width of 800 gives 320 dp, converted to pixels below.
        Float ratio = isPortrait ? 0.7f : 0.4f;
        int dialogWidth = (int) (configuration.screenWidthDp * ratio);
        // 更新 Dialog 宽高
        window.setLayout(DisplayHelper.dp2px(getActivity(), dialogWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
    }
}
