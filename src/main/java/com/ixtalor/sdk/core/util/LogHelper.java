/*
 * Debug-only logging wrapper around android.util.Log. Every method returns at once unless
 * XTSDKApi.isDebug() is true, and the methods that take content also skip null or empty messages.
 * Each call builds its tag from the caller's stack frame: the fixed SDK prefix, then the calling
 * class's simple name, method and line.
 */
package com.ixtalor.sdk.core.util;

import android.text.TextUtils;
import android.util.Log;

import com.ixtalor.sdk.open.XTSDKApi;

import java.util.Locale;

/**
 * Custom Logcat tool
 */
public class LogHelper {
    /**
     * Logcat-TAG
     */
    public static final String TAG = "XTSDK-v2.1.7";

    /**
     * Blocks instantiation, leaving only the static methods.
     */
    private LogHelper() {
        /* NO-OP */
    }

    /**
     * 生成带调用者类名、方法名和行号的TAG
     */
    public static String generateTag() {
        // Frame 0 is this method, frame 1 the LogHelper method that called it, and frame 2 that
        // method's caller. So this must be called directly from a logging method here; called from
        // anywhere else, it would name the wrong frame.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String tag = "%s.%s(Line:%d)";
        String callerClazzName = caller.getClassName();
        // Keeps only the simple class name, so "com.example.Foo" becomes "Foo"; a nested class
        // keeps its "Outer$Inner" form.
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        // Yields for example "MainActivity.onCreate(Line:42)".
        tag = String.format(Locale.getDefault(), tag, callerClazzName, caller.getMethodName(), caller.getLineNumber());
        // TAG is a non-empty constant, so the prefix and a colon are always put in front.
        tag = TextUtils.isEmpty(TAG) ? tag : TAG + ":" + tag;
        return tag;
    }

    public static void d(String content) {
        if (!XTSDKApi.isDebug())  //SDK DEBUG FALSE
            return;
        if (TextUtils.isEmpty(content))
            return;
        Log.d(generateTag(), TextHelper.isNotEmpty(content) ? content : "");
    }

    public static void d(String content, Throwable tr) {
        if (!XTSDKApi.isDebug())  //SDK DEBUG FALSE
            return;
        // Content is required even when a Throwable is given, so an empty message also drops the
        // stack trace.
        if (TextUtils.isEmpty(content))
            return;
        Log.d(generateTag(), TextHelper.isNotEmpty(content) ? content : "", tr);
    }

    public static void e(String content) {
        if (!XTSDKApi.isDebug())  //SDK DEBUG FALSE
            return;
        if (TextUtils.isEmpty(content))
            return;
        Log.e(generateTag(), TextHelper.isNotEmpty(content) ? content : "");
    }

    public static void e(String content, Throwable tr) {
        if (!XTSDKApi.isDebug())  //SDK DEBUG FALSE
            return;
        if (TextUtils.isEmpty(content))
            return;
        Log.e(generateTag(), TextHelper.isNotEmpty(content) ? content : "", tr);
    }

    public static void i(String content) {
        if (!XTSDKApi.isDebug())  //SDK DEBUG FALSE
            return;
        if (TextUtils.isEmpty(content))
            return;
        // Writes through Log.d, so these messages show up at debug priority.
        Log.d(generateTag(), TextHelper.isNotEmpty(content) ? content : "");
    }

    public static void i(String content, Throwable tr) {
        if (!XTSDKApi.isDebug())  //SDK DEBUG FALSE
            return;
        if (TextUtils.isEmpty(content))
            return;
        Log.d(generateTag(), TextHelper.isNotEmpty(content) ? content : "", tr);
    }

    public static void v(String content) {
        if (!XTSDKApi.isDebug())  //SDK DEBUG FALSE
            return;
        if (TextUtils.isEmpty(content))
            return;
        Log.v(generateTag(), TextHelper.isNotEmpty(content) ? content : "");
    }

    public static void v(String content, Throwable tr) {
        if (!XTSDKApi.isDebug())  //SDK DEBUG FALSE
            return;
        if (TextUtils.isEmpty(content))
            return;
        Log.v(generateTag(), TextHelper.isNotEmpty(content) ? content : "", tr);
    }

    public static void w(String content) {
        if (!XTSDKApi.isDebug())  //SDK DEBUG FALSE
            return;
        if (TextUtils.isEmpty(content))
            return;
        Log.w(generateTag(), TextHelper.isNotEmpty(content) ? content : "");
    }

    public static void w(String content, Throwable tr) {
        if (!XTSDKApi.isDebug())  //SDK DEBUG FALSE
            return;
        if (TextUtils.isEmpty(content))
            return;
        Log.w(generateTag(), TextHelper.isNotEmpty(content) ? content : "", tr);
    }

    /**
     * This overload has no content check and logs the Throwable under the generated tag alone.
     */
    public static void w(Throwable tr) {
        if (!XTSDKApi.isDebug())  //SDK DEBUG FALSE
            return;
        Log.w(generateTag(), tr);
    }

    public static void wtf(String content) {
        if (!XTSDKApi.isDebug())  //SDK DEBUG FALSE
            return;
        if (TextUtils.isEmpty(content))
            return;
        Log.wtf(generateTag(), TextHelper.isNotEmpty(content) ? content : "");
    }

    public static void wtf(String content, Throwable tr) {
        if (!XTSDKApi.isDebug())  //SDK DEBUG FALSE
            return;
        if (TextUtils.isEmpty(content))
            return;
        Log.wtf(generateTag(), TextHelper.isNotEmpty(content) ? content : "", tr);
    }

    /**
     * Like w(Throwable), this logs the Throwable with no message text.
     */
    public static void wtf(Throwable tr) {
        if (!XTSDKApi.isDebug())  //SDK DEBUG FALSE
            return;
        Log.wtf(generateTag(), tr);
    }
}
