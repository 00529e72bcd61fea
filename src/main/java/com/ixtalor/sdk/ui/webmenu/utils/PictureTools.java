/*
 * Lets the user pick an image through the SDK picture selector, compresses it, uploads the file,
 * and then saves the returned URL as the account's portrait before telling the web page. The path
 * is showPicture, then onResult, then compression, then uploadFileToService, whose prepare
 * extracts the first URL. From there it moves to uploadAvatarToService, which sends
 * "update_image_success" with that URL to the WebView. If compression yields no file, the original
 * is uploaded instead.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.app.Activity;
import android.webkit.WebView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.compress.LuBan;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.webmenu.js.SendMessageToH5;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureTools {

    private static PictureTools pictureTools;

    /**
     * Synchronized on the class so that only one instance is ever created.
     */
    public static PictureTools getInstance() {
        synchronized (PictureTools.class) {
            if (pictureTools == null) {
                pictureTools = new PictureTools();
            }
            return pictureTools;
        }
    }

    /**
     * Uploads the file with only the token as a form parameter. On code 1 it chains straight into
     * the portrait update.
     */
    private void uploadFileToService(File partFile, final WebView web_mine_setting) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());

        ClientRequest.with().upload(params, partFile, new Callback.PrepareCallback<String, ResultBody<String>>() {

            @Override
            public ResultBody<String> prepare(String jsonData) throws Throwable {
                JSONObject jsonObject = new JSONObject(jsonData);

                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                ResultBody<String> format;
                // The "data" key counts even when it is null or not an array. In that case the
                // loop below runs zero times.
                if (jsonObject.has("data")) {
                    List<String> urls = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // A null array is treated as having length 0, so the loop never dereferences
                    // it.
                    for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
                        urls.add(jsonArray.optString(i));
                    }
                    // Only the first URL is kept. An empty or absent array yields "", and with
                    // code 1 that empty string is still passed on as the portrait.
                    String uri = !urls.isEmpty() ? urls.get(0) : "";
                    format = ResultBody.create(uri, code, msg);
                } else {
                    format = ResultBody.create(code, msg);
                }
                return format;
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (result.getCode() == 1) {
                    // The uploaded URL becomes the "portrait" value of the next request.
                    uploadAvatarToService(result.getData(), web_mine_setting);
                } else {
                    ToastHelper.show("修改头像失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("修改头像失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("修改头像失败");
            }
        });
    }

    /**
     * Posts the URL and the token to the portrait endpoint. On success it hands the same URL to
     * the page.
     */
    private void uploadAvatarToService(final String uri, final WebView web_mine_setting) {
        HashMap<String, String> map = new HashMap<>();
        map.put("portrait", uri);
        map.put("token", AccountManager.with().getToken());

        ClientRequest.with().post(HostConstants.uploadPortrait, map,
                new Callback.PrepareCallback<String, ResultBody<?>>() {
                    @Override
                    public ResultBody<?> prepare(String jsonData) throws Throwable {
                        // Only the code and message of this reply are used, so ResultBody's
                        // generic format is enough.
                        return ResultBody.format(jsonData);
                    }

                    @Override
                    public void onSuccess(ResultBody<?> result) {
                        if (result.getCode() == 1) {
                            // The URL sent to the page is the one captured from the upload step,
                            // not a value taken from this reply.
                            SendMessageToH5.sendMessage(web_mine_setting, "update_image_success", uri);
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastHelper.show("修改头像失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("修改头像失败");
                    }
                });
    }

    /**
     * The Activity supplies the context that LuBan compresses with. The WebView receives the final
     * update message.
     */
    public void showPicture(final WebView webView, final Activity activity) {
        XTSDKApi.with().showPicture(new OnPictureSelectedCallbacks() {
            @Override
            public void onResult(File result) {
                // A null file or an empty path fails at once with a toast and a log entry, and
                // nothing is uploaded.
                if (result != null && !TextHelper.isEmpty(result.getAbsolutePath())) {
                    try {
                        // A null result from LuBan means compression failed. Any exception thrown
                        // here is caught below and shown as a failure toast.
                        File file = LuBan.with(activity).get(result.getAbsolutePath());
                        if (file == null) {
                            LogHelper.e("压缩图片失败，上传原图作为头像!");
                            uploadFileToService(result.getAbsoluteFile(), webView);
                        } else {
                            LogHelper.e("压缩图片成功，上传压缩后的图片作为头像!");
                            uploadFileToService(file.getAbsoluteFile(), webView);
                        }
                    } catch (Exception e) {
                        ToastHelper.show("修改头像失败!");
                        LogHelper.e("修改头像异常：" + e.getMessage());
                    }
                } else {
                    LogHelper.e("修改头像异常：拍照或选择的图片对应的File为空!");
                    ToastHelper.show("修改头像失败!");
                }
            }
        });
    }
}
