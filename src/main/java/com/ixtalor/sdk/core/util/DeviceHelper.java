package com.ixtalor.sdk.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

public class DeviceHelper {

    /**
     * 设备信息: 品牌 型号 系统版本
     */
    public static String getDeviceInfo() {
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogHelper.e("获取Mac地址异常：" + e.getMessage());
        }
        return "02:00:00:00:00:00";
    }

    /**
     * 设备唯一标识(32位), 由ANDROID_ID生成
     */
    public static String getDeviceId() {
        String androidId = Settings.Secure.getString(ApplicationWrapper.context().getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = androidId != null ? androidId : Build.FINGERPRINT;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return source.length() > 32 ? source.substring(0, 32) : source;
        }
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void startCurrentApplicationSettingActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
