package com.ixtalor.sdk.ui.data.api;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.db.OptionManager;

import java.util.Arrays;
import java.util.List;

public class Constant {

    /**
     * SDK需要的权限：设备信息、存储
     */
    public static final List<String> PERMISSION = Arrays.asList(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);

    public static final String PAYMENT_METHOD_ALIPAY = "alipay";

    public static final String PAYMENT_METHOD_WECHAT = "wxpay";

    /**
     * 3011APP页面地址，%s 为页面名称（authorization、gamedetails、homepage、commoditydetails）
     */
    public static String getAppAuthUrl() {
        return "xt3011://gameapp/%s?game_id=" + OptionManager.with().getGameId()
                + "&package=" + ApplicationWrapper.context().getPackageName();
    }

    public static void start3011APP(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastHelper.show("请先下载安装3011APP");
        }
    }

    public static boolean isWeChatInstalled() {
        return isInstalled("com.tencent.mm");
    }

    public static boolean isAliPayInstalled() {
        return isInstalled("com.eg.android.AlipayGphone");
    }

    private static boolean isInstalled(String packageName) {
        try {
            ApplicationWrapper.context().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
