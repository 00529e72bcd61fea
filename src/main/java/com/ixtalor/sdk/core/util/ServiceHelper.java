/*
 * Starts, stops, binds and checks Android services by class or by class name, all through the
 * application context from ApplicationWrapper. Start and stop first call isServiceRunning, which
 * scans ActivityManager's running-service list for an exact class-name match. A start is therefore
 * skipped when the service is listed, and a stop only happens when it is. The String overloads
 * load the class with Class.forName and delegate, and most methods log and swallow exceptions
 * instead of throwing.
 */
package com.ixtalor.sdk.core.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;

import com.ixtalor.sdk.core.permissions.PermissionHelper;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 服务助手
 */
public final class ServiceHelper {

    /**
     * An unknown class name ends here as a logged exception, and nothing is started.
     */
    public static void startService(String className) {
        try {
            startService(Class.forName(className));
        } catch (Exception e) {
            LogHelper.d("启动" + className + "服务异常：" + e.getMessage());
        }
    }

    public static void startService(Class<?> tClass) {
        try {
            if (!isServiceRunning(tClass)) {
                Context context = ApplicationWrapper.context();
                Intent intent = new Intent(ApplicationWrapper.context(), tClass);
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                // A foreground start is chosen only on API 26+ when the FOREGROUND_SERVICE
                // permission is held; otherwise a plain startService is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        PermissionHelper.hasPermissions(context, Manifest.permission.FOREGROUND_SERVICE)) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } else {
                LogHelper.d(tClass.getSimpleName() + "正在运行中...");
            }
        } catch (Exception e) {
            LogHelper.d("启动" + tClass.getSimpleName() + "服务失异常：" + e.getMessage());
        }
    }

    /**
     * Returns false both when the class cannot be loaded and when the stop itself fails.
     */
    public static boolean stopService(String className) {
        try {
            return stopService(Class.forName(className));
        } catch (Exception e) {
            LogHelper.d("暂停" + className + "服务异常：" + e.getMessage());
        }
        return false;
    }

    /**
     * Returns the platform's stopService result when the service is listed as running, and false
     * when it is not listed or an exception occurs.
     */
    public static boolean stopService(Class<?> tClass) {
        try {
            if (isServiceRunning(tClass)) {
                Intent intent = new Intent(ApplicationWrapper.context(), tClass);
                return ApplicationWrapper.context().stopService(intent);
            } else {
                LogHelper.d("暂停" + tClass.getSimpleName() + "服务失败!");
                return false;
            }
        } catch (Exception e) {
            LogHelper.d("暂停" + tClass.getSimpleName() + "服务异常：" + e.getMessage());
        }
        return false;
    }

    public static void bindService(String className, ServiceConnection service, int flags) {
        try {
            bindService(Class.forName(className), service, flags);
        } catch (Exception e) {
            LogHelper.d("绑定" + className + "服务异常：" + e.getMessage());
        }
    }

    /**
     * The boolean from Context.bindService is dropped, so callers learn of success only through
     * the ServiceConnection callbacks.
     */
    public static void bindService(Class<?> tClass, ServiceConnection service, int flags) {
        try {
            Intent intent = new Intent(ApplicationWrapper.context(), tClass);
            ApplicationWrapper.context().bindService(intent, service, flags);
        } catch (Exception e) {
            LogHelper.d("绑定" + tClass.getSimpleName() + "服务异常：" + e.getMessage());
        }
    }

    /**
     * Unbinding a connection that was never bound makes the platform throw; here that is only
     * logged.
     */
    public static void unbindService(ServiceConnection service) {
        try {
            ApplicationWrapper.context().unbindService(service);
        } catch (Exception e) {
            LogHelper.d("解绑" + service + "对应的服务异常：" + e.getMessage());
        }
    }

    public static boolean isServiceRunning(Class<?> tClass) {
        return isServiceRunning(tClass.getName());
    }

    /**
     * Compares against the fully qualified name, for example "a.b.MyService"; any exception along
     * the way yields false.
     */
    public static boolean isServiceRunning(String className) {
        try {
            ActivityManager manager = (ActivityManager) ApplicationWrapper.context().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
            if (serviceList == null || serviceList.size() == 0) {
                return false;
            } else {
                for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
                    if (className.equals(serviceInfo.service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Unlike isServiceRunning, exceptions are not caught here, and an empty or missing list
     * returns null rather than an empty set.
     */
    public static Set<String> getAllRunningServices() {
        ActivityManager manager = (ActivityManager) ApplicationWrapper.context().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
        Set<String> resultList = new HashSet<>();
        if (serviceList == null || serviceList.size() == 0) {
            return null;
        }

        for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
            resultList.add(serviceInfo.service.getClassName());
        }
        return resultList;
    }
}
