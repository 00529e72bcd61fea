package com.ixtalor.sdk.core.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.ixtalor.sdk.core.image.ImageOptions;
import com.ixtalor.sdk.core.util.ResHelper;

/**
 * 持有应用的Application Context
 */
public class ApplicationWrapper {

    private static Context application;

    private static ImageOptions imageDefaultOption;

    public static void register(Activity activity) {
        application = activity.getApplicationContext();
    }

    /**
     * 未调用register前通过ActivityThread获取当前Application
     */
    public static Context context() {
        if (application == null) {
            try {
                application = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("获取Application失败", e);
            }
        }
        return application;
    }

    public static ImageOptions getImageDefaultOption() {
        if (imageDefaultOption == null) {
            imageDefaultOption = new ImageOptions(ResHelper.getDrawable(context(), "xt_icon_sdk_logo"));
        }
        return imageDefaultOption;
    }

    /**
     * 退出: 关闭页面并结束进程
     */
    public static void exit(Activity activity) {
        if (activity != null) {
            activity.finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }
}
