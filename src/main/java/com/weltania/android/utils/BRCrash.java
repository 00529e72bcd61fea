/*
 * Installs itself, once setPath is called, as the process-wide default handler for uncaught
 * exceptions, keeping whichever default handler existed when the singleton was built. On a crash
 * it shows a toast and writes a log file under the workspace's brcrash folder holding the time,
 * SDK, package and Build details plus the stack trace. It then clears activities and kills the
 * process. The previous handler is used only when handleException reports that nothing was
 * handled. isCrashHandled makes later crashes return early once a log has been saved.
 */
package com.weltania.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.weltania.android.R;
import com.weltania.android.core.BRLifecycle;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志
 */
public class BRCrash implements Thread.UncaughtExceptionHandler {

    //单例
    private static BRCrash instance = new BRCrash();

    /**
     * Returns the one eagerly created instance, so the earlier handler is captured while the class
     * initialises, before setPath can replace it.
     */
    public static BRCrash getInstance() {
        return instance;
    }

    private Thread.UncaughtExceptionHandler deftHandler;//Thread类中就有一静态的未捕获异常处理器;
    /**
     * Set only after a log is written successfully, so a failed attempt leaves later crashes free
     * to retry.
     */
    private boolean isCrashHandled = false;//防多线程时重复处理
    private String api;

    private BRCrash() {
        //将系统默认的异常处理器，赋给deftHandler以保存起来
        deftHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Nothing is intercepted until this runs; calling it again simply re-registers the same
     * instance.
     */
    public void setPath(String api) {
        //设置自定义的异常处理器为默认的异常处理器;
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.api = api;
    }

    //使用日期作为文件名称
    private String getName() {
        // Minute precision, so two crashes in the same minute share a name and getFile replaces
        // the older file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.getDefault());
        return sdf.format(new Date()) + ".log";
    }

    /**
     * 创建新的崩溃日志文件
     */
    public File getFile() throws IOException {
        File file = new File(BRUtils.getWorkspace(), "brcrash");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                throw new IOException(file.getAbsolutePath());
            }
        }

        //创建文件
        File crashFile = new File(file, getName());
        // An existing file is deleted and then created again empty; if either step fails, an
        // IOException carrying the path is thrown.
        if ((crashFile.exists() && !crashFile.delete())|| (!crashFile.exists()
                && !crashFile.createNewFile())) {
            throw new IOException(crashFile.getAbsolutePath());
        }
        return crashFile;
    }

    /**
     * 实现uncaughtException接口方法
     *
     * @param thread 抛出未捕获异常的线程
     * @param ex     未捕获的异常
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (isCrashHandled){
          return;
        }
        ex.printStackTrace();
        // The else branch runs when the crash was handled or no earlier handler exists, and it
        // ends the process.
        if (!handleException(ex) && BRUtils.isNotEmpty(deftHandler)) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            deftHandler.uncaughtException(thread, ex);
        } else {
            BRLifecycle.getInstance().clearActivities();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告
     *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        // Only a null throwable returns false; every other path returns true, even when saving the
        // log fails.
        if (BRUtils.isEmpty(ex)) {
            return false;
        }

        BRUtils.shortToast(WeltaNiaCore.getContext().getString(R.string.weltania_game_crashed));

        PrintWriter write = null;
        try {
            File file = getFile();
            write = new PrintWriter(file);
            writeDeviceInfo(write, ex);
            uploadCrashFile(file);
            isCrashHandled = true;
        } catch (Throwable e) {
            BRLogger.e(e, "Failed to save crash info");
        } finally {
            BRUtils.closeQuality(write);
        }
        return true;
    }

    private void uploadCrashFile(File file) {
      // TODO: 日志文件上传
    }

    private void writeDeviceInfo(PrintWriter write, Throwable ex) throws Throwable {
        Context ctx = WeltaNiaCore.getContext();

        PackageManager pm = ctx.getPackageManager();
        // A NameNotFoundException from here propagates to handleException, where it is logged and
        // no file content follows.
        PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
        String sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date());
        write.print("DATETIME : ");
        write.println(sdf);

        write.print("SDK_VERSION_CODE : ");
        write.println(1);
        write.print("SDK_VERSION_NAME : ");
        write.println("1.0.0");
        write.print("SDK_CHANNEL : ");
        write.println(WeltaNiaData.getSdkPlatform());

        write.print("PACKAGE : ");
        write.println(pi.packageName);
        write.print("GAME_NAME : ");
        write.println(BRUtils.getAppName());
        write.print("VERSION_CODE : ");
        write.println(pi.versionCode);
        write.print("VERSION_NAME : ");
        write.println(pi.versionName);

        //利用反射获取设备相关信息
        try {
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                write.print(field.getName() + " : ");
                // A null receiver works because Build's fields are read as statics.
                Object value = field.get(null);
                if (value instanceof Object[]) {
                    write.println(Arrays.toString((Object[]) value));
                } else {
                    write.println(value.toString());
                }
            }
        } catch (Throwable e) {
            BRLogger.e(e, "Device information acquisition error");
        }
        ex.printStackTrace(write);
    }


}
