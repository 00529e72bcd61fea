package com.ixtalor.sdk.ui.common;

import android.app.Activity;
import android.app.Dialog;

import com.ixtalor.sdk.core.util.ResHelper;

/**
 * 请求时的加载框, 未显示时dismiss无效果
 */
public class LoadingDialogWrapper {

    private final Activity activity;
    private final Dialog dialog;

    private LoadingDialogWrapper(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, ResHelper.getStyle(activity, "XTSDK.ThemeOverlay.Transparent.AlertDialog"));
        dialog.setContentView(ResHelper.getLayout(activity, "xt_dialog_loading"));
        dialog.setCancelable(false);
    }

    public static LoadingDialogWrapper create(Activity activity) {
        return new LoadingDialogWrapper(activity);
    }

    public void show() {
        if (!dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}
