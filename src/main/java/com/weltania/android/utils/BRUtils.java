package com.weltania.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.weltania.android.core.BRLifecycle;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.event.BRHttpListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 描述：工具集合
 */
public final class BRUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static OkHttpClient okHttp;

    private BRUtils() {
    }

    public abstract static class Worker implements Runnable {

        protected abstract void onRunning() throws Throwable;

        protected void onFailure(Throwable t) {
            BRLogger.w(t);
        }

        @Override
        public void run() {
            try {
                onRunning();
            } catch (Throwable t) {
                onFailure(t);
            }
        }
    }

    public static void mainThread(Worker worker) {
        handler.post(worker);
    }

    public static void mainThread(Worker worker, long delay) {
        handler.postDelayed(worker, delay);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        } else if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        } else if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        } else if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        } else if (o.getClass().isArray()) {
            return Array.getLength(o) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }

    public static String fmtNull(String s) {
        return s == null ? "" : s;
    }

    public static String fmtError(Throwable t) {
        if (t instanceof UnknownHostException || t instanceof ConnectException) {
            return "网络连接失败，请检查网络";
        } else if (t instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        return isEmpty(t.getMessage()) ? t.getClass().getSimpleName() : t.getMessage();
    }

    public static int fmtInt(Object value) {
        try {
            return (int) Double.parseDouble(String.valueOf(value));
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * 拼接服务地址与接口路径，路径已是完整地址时原样返回
     */
    public static String fmtUrl(String base, String path) {
        if (isEmpty(path)) {
            return fmtNull(base);
        }
        if (path.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            return path;
        }
        return fmtNull(base).replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }

    public static String randStr(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    public static String getLongMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    public static int setAlpha(float alpha, int color) {
        return ((int) (alpha * 255) << 24) | (color & 0x00FFFFFF);
    }

    private static Context context() {
        return WeltaNiaCore.getContext();
    }

    public static int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context().getResources().getDisplayMetrics());
    }

    public static int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context().getResources().getDisplayMetrics());
    }

    public static int getScreenW() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait() {
        return context().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void setKeepScreen(boolean keep) {
        Activity activity = BRLifecycle.getTopActivity();
        if (keep) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void setOnClick(View view, View.OnClickListener listener) {
        if (isNotEmpty(view)) {
            view.setOnClickListener(listener);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard() {
        InputMethodManager manager = (InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void shortToast(String message) {
        BRToast.bottomShort(message);
    }

    public static void longToast(String message) {
        BRToast.bottomLong(message);
    }

    public static void setClipboard(String text) {
        ClipboardManager manager = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(getAppName(), text));
    }

    public static void openBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            BRLifecycle.getTopActivity().startActivity(intent);
        } catch (Throwable t) {
            BRLogger.w(t, "%s", url);
        }
    }

    public static void exitApp() {
        BRLifecycle.getInstance().clearActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static Application reflectionApp() {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            return (Application) clazz.getMethod("currentApplication").invoke(null);
        } catch (Throwable t) {
            BRLogger.w(t);
            return null;
        }
    }

    public static Activity reflectActivity() {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Object thread = clazz.getMethod("currentActivityThread").invoke(null);
            Field field = clazz.getDeclaredField("mActivities");
            field.setAccessible(true);
            for (Object record : ((Map<?, ?>) field.get(thread)).values()) {
                Field paused = record.getClass().getDeclaredField("paused");
                paused.setAccessible(true);
                if (!paused.getBoolean(record)) {
                    Field activity = record.getClass().getDeclaredField("activity");
                    activity.setAccessible(true);
                    return (Activity) activity.get(record);
                }
            }
        } catch (Throwable t) {
            BRLogger.w(t);
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        String name = Application.getProcessName();
        return isEmpty(name) || TextUtils.equals(name, context.getPackageName());
    }

    public static String getAppName() {
        return String.valueOf(context().getApplicationInfo().loadLabel(context().getPackageManager()));
    }

    public static File getWorkspace() {
        return context().getDir("weltania", Context.MODE_PRIVATE);
    }

    public static void closeQuality(Closeable closeable) {
        try {
            if (isNotEmpty(closeable)) {
                closeable.close();
            }
        } catch (Throwable t) {
            BRLogger.w(t);
        }
    }

    public static String readAssetsString(String name) {
        InputStream input = null;
        try {
            input = context().getAssets().open(name);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int len; (len = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, len);
            }
            return output.toString("UTF-8");
        } catch (Throwable t) {
            BRLogger.d("No assets file: %s", name);
            return null;
        } finally {
            closeQuality(input);
        }
    }

    public static void copyAssetsFile(Context context, File dest) throws Exception {
        InputStream input = context.getAssets().open(dest.getName());
        FileOutputStream output = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[4096];
            for (int len; (len = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, len);
            }
        } finally {
            closeQuality(input);
            closeQuality(output);
        }
    }

    /**
     * 读取 APK 签名块中 Walle 写入的渠道 {"channel": "..."}
     */
    public static String getApkChannel(Context context, int blockId) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // 中央目录结束记录(无注释)
            ByteBuffer eocd = read(apk, apk.length() - 22, 22);
            if (eocd.getInt(0) != 0x06054b50) {
                return null;
            }
            long cdOffset = eocd.getInt(16) & 0xFFFFFFFFL;
            ByteBuffer footer = read(apk, cdOffset - 24, 24);
            long blockSize = footer.getLong(0);
            ByteBuffer block = read(apk, cdOffset - blockSize - 8, (int) blockSize - 16);
            block.position(8);
            while (block.remaining() >= 12) {
                long size = block.getLong();
                int id = block.getInt();
                if (id == blockId) {
                    byte[] value = new byte[(int) size - 4];
                    block.get(value);
                    return new JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel");
                }
                block.position(block.position() + (int) size - 4);
            }
        } catch (Throwable t) {
            BRLogger.w(t, "No apk channel");
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws Exception {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static synchronized OkHttpClient getOkHttp() {
        if (isEmpty(okHttp)) {
            okHttp = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .followRedirects(false)
                    .addInterceptor(BRIntercept.body())
                    .addInterceptor(BRIntercept.header(1, true))
                    .addInterceptor(BRIntercept.logger())
                    .build();
        }
        return okHttp;
    }

    public static synchronized void setOkHttp(OkHttpClient client) {
        okHttp = client;
    }

    public static Call httpPost(String url, BRHashMap params, BRHttpListener listener) {
        FormBody.Builder body = new FormBody.Builder();
        if (isNotEmpty(params)) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        return httpCall(new Request.Builder().url(url).post(body.build()).build(), listener);
    }

    public static Call httpGet(String url, BRHashMap params, BRHttpListener listener) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (isNotEmpty(params)) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        return httpCall(new Request.Builder().url(builder.build()).get().build(), listener);
    }

    private static Call httpCall(Request request, BRHttpListener listener) {
        Call call = getOkHttp().newCall(request);
        if (listener.isNetworkActive(null)) {
            call.enqueue(listener);
        } else {
            call.cancel();
            listener.onFailure(call, new ConnectException(fmtError(new ConnectException())));
        }
        return call;
    }

    public static String getNetWorkMode() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (isEmpty(info) || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static String getBrandMode() {
        return Build.BRAND + " " + Build.MODEL;
    }

    public static String getDeviceId() {
        return isNotEmpty(WeltaNiaData.getInstallId()) ? WeltaNiaData.getInstallId() : getAndroidId();
    }

    public static String getMacAddress() {
        return WeltaNiaData.getMacAddress();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        if (isNotEmpty(WeltaNiaData.getAndroidId())) {
            return WeltaNiaData.getAndroidId();
        }
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAndroidImei() {
        return WeltaNiaData.getAndroidIMEI();
    }

    public static boolean isSimulator() {
        return Build.FINGERPRINT.contains("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }

    public static int getVersionCode() {
        try {
            return getPackageInfo().versionCode;
        } catch (Throwable t) {
            return 0;
        }
    }

    public static String getVersionName() {
        try {
            return getPackageInfo().versionName;
        } catch (Throwable t) {
            return "";
        }
    }

    private static PackageInfo getPackageInfo() throws Exception {
        return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
    }
}
