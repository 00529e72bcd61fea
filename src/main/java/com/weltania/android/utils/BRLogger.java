package com.weltania.android.utils;

import android.util.Log;

import com.weltania.android.core.WeltaNiaData;

/**
 * 描述：日志，调试模式下输出调试信息
 */
public class BRLogger {

    private static final String TAG = "WeltaNia";

    public static void d(String format, Object... args) {
        if (WeltaNiaData.isDebug()) {
            Log.d(TAG, tag() + format(format, args));
        }
    }

    public static void w(Throwable throwable) {
        w(throwable, "");
    }

    public static void w(Throwable throwable, String format, Object... args) {
        Log.w(TAG, tag() + format(format, args), throwable);
    }

    public static void e(Throwable throwable) {
        e(throwable, "");
    }

    public static void e(Throwable throwable, String format, Object... args) {
        Log.e(TAG, tag() + format(format, args), throwable);
    }

    private static String format(String format, Object... args) {
        try {
            return args.length == 0 ? String.valueOf(format) : String.format(format, args);
        } catch (Throwable ex) {
            return format;
        }
    }

    private static String tag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        return "[" + caller.getFileName() + ":" + caller.getLineNumber() + "] ";
    }
}
