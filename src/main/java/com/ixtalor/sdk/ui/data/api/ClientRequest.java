package com.ixtalor.sdk.ui.data.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.ex.HttpException;
import com.ixtalor.sdk.core.provider.FileProvider;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.common.UpdateDialog;
import com.ixtalor.sdk.ui.data.db.OptionManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求：表单提交，prepare 在子线程中解析，结果和错误在主线程回调
 */
public class ClientRequest {

    private static volatile ClientRequest request;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ClientRequest with() {
        if (request == null) {
            synchronized (ClientRequest.class) {
                if (request == null) {
                    request = new ClientRequest();
                }
            }
        }
        return request;
    }

    public <T> void post(String url, Callback.CommonCallback<T> callback) {
        post(url, new HashMap<String, String>(), callback);
    }

    public <T> void post(String url, Map<String, String> params, Callback.CommonCallback<T> callback) {
        execute(url, params, null, callback);
    }

    /**
     * 上传文件（multipart，文件字段 file），返回的 data 为文件地址数组
     */
    public <T> void upload(Map<String, String> params, File file, Callback.CommonCallback<T> callback) {
        execute(HostConstants.uploadImage, params, file, callback);
    }

    private <T> void execute(final String url, final Map<String, String> params, final File file,
                             final Callback.CommonCallback<T> callback) {
        client.dispatcher().executorService().execute(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                try {
                    Map<String, String> body = withCommonParams(params);
                    LogHelper.d("请求：" + url);
                    RequestBody requestBody;
                    if (file == null) {
                        FormBody.Builder form = new FormBody.Builder();
                        for (Map.Entry<String, String> entry : body.entrySet()) {
                            form.add(entry.getKey(), entry.getValue());
                        }
                        requestBody = form.build();
                    } else {
                        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        for (Map.Entry<String, String> entry : body.entrySet()) {
                            multipart.addFormDataPart(entry.getKey(), entry.getValue());
                        }
                        multipart.addFormDataPart("file", file.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), file));
                        requestBody = multipart.build();
                    }
                    String raw;
                    try (Response response = client.newCall(new Request.Builder().url(url).post(requestBody).build()).execute()) {
                        raw = response.body() != null ? response.body().string() : "";
                        LogHelper.d("响应：" + url + " " + response.code() + " " + raw);
                        if (!response.isSuccessful()) {
                            throw new HttpException(response.code(), serverMessage(raw, response));
                        }
                    }
                    final T result = callback instanceof Callback.PrepareCallback
                            ? ((Callback.PrepareCallback<String, T>) callback).prepare(raw) : (T) raw;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onSuccess(result);
                            } catch (Throwable ex) {
                                LogHelper.e("请求回调异常：" + url, ex);
                                callback.onError(ex, true);
                            }
                        }
                    });
                } catch (final Throwable ex) {
                    LogHelper.e("请求失败：" + url, ex);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ex, false);
                        }
                    });
                }
            }
        });
    }

    /**
     * 公共参数：游戏ID、渠道ID、渠道账号、AccessKey；请求中已有的参数优先
     */
    private static Map<String, String> withCommonParams(Map<String, String> params) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("game_id", OptionManager.with().getGameId());
        body.put("promote_id", OptionManager.with().getPromoteId());
        body.put("promote_account", OptionManager.with().getPromoteAccount());
        body.put("access_key", OptionManager.with().getAccessKey());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.put(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
            }
        }
        return body;
    }

    private static String serverMessage(String raw, Response response) {
        try {
            String msg = new JSONObject(raw).optString("msg");
            if (TextHelper.isNotEmpty(msg)) {
                return msg;
            }
        } catch (Exception ignored) {
        }
        return "HTTP " + response.code() + " " + response.message();
    }

    /**
     * 检查SDK是否有新版本，有则弹出更新对话框
     */
    public void getUpdateResult(final Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("version", XTSDKApi.with().getVersion());
        post(HostConstants.getSdkUpdate, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawData) throws Throwable {
                JSONObject jsonObject = new JSONObject(rawData);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                JSONObject data = jsonObject.optJSONObject("data");
                if (code == 1 && data != null && data.optInt("is_update") == 1) {
                    return ResultBody.create(data.optString("url"), code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (TextHelper.isNotEmpty(result.getData()) && activity != null && !activity.isFinishing()) {
                    new UpdateDialog().showDialog(activity.getFragmentManager(), "UpdateDialog",
                            UpdateDialog.toBundle(result.getData()));
                } else {
                    LogHelper.d("当前已是最新版本");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("检查更新失败：" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("检查更新失败：" + cex.getMessage());
            }
        });
    }

    /**
     * 下载安装包，下载完成后打开安装界面
     */
    public void downloadApk(final Activity activity, String url, final OnDownloadListener listener) {
        changed(listener, false, "下载中...");
        final File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "xtsdk_update.apk");
        client.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.e("下载失败：" + e.getMessage());
                changed(listener, true, "下载失败，点击重试");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = body.contentLength(), current = 0;
                    int progress = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = in.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                            current += length;
                            if (total > 0 && current * 100 / total != progress) {
                                progress = (int) (current * 100 / total);
                                changed(listener, false, "下载中 " + progress + "%");
                            }
                        }
                    }
                    changed(listener, true, "立即安装");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            install(activity, apk);
                        }
                    });
                } catch (IOException e) {
                    LogHelper.e("下载失败：" + e.getMessage());
                    changed(listener, true, "下载失败，点击重试");
                }
            }
        });
    }

    private void changed(final OnDownloadListener listener, final boolean state, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadChanged(new DownloadState(state, text));
            }
        });
    }

    private static void install(Activity activity, File apk) {
        try {
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk)
                    : Uri.fromFile(apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e("安装失败：" + e.getMessage());
        }
    }

    public interface OnDownloadListener {
        void onDownloadChanged(DownloadState state);
    }

    public static class DownloadState {
        /**
         * 按钮是否可点击
         */
        public final boolean state;
        public final String text;

        public DownloadState(boolean state, String text) {
            this.state = state;
            this.text = text;
        }
    }
}
