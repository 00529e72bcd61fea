/*
 * Launches a system picker for a WebView file-chooser request and hands the chosen item back to
 * that request's callback, through one shared instance. startPictureForUris must run first: it
 * stores the callback, then opens either a generic document picker or a media-store picker,
 * depending on the accept string. The host activity must pass its own onActivityResult through to
 * this class. That method matches the request code, wraps the picked item in a one-element Uri
 * array and sends it to the stored callbacks. A result other than RESULT_OK sends an empty array
 * instead and clears the set.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import com.ixtalor.sdk.core.util.ToastHelper;

import java.io.File;
import java.util.concurrent.CopyOnWriteArraySet;

public class WebMediaCompatTools {

    private final static int TAKE_PHOTO_REQUEST_CODE = 4369;
    @SuppressWarnings("FieldCanBeLocal")
    public final static int PICTURE_SELECTOR_REQUEST_CODE = 8738;
    private final static int CROP_RESULT_REQUEST_CODE = 13107;
    // 浏览器选择图片等多媒体文件的回调
    private final static int PICK_FILE_REQUEST_CODE = 17476;
    private static final String TAG = "MediaCompatTools";
    private static WebMediaCompatTools webMediaCompatTools;
    /**
     * Holds one callback after each startPictureForUris call, because that method clears the set
     * before adding.
     */
    private CopyOnWriteArraySet<ValueCallback<Uri[]>> valueCallbacks = new CopyOnWriteArraySet<>();
    private CopyOnWriteArraySet<ValueCallback<Uri>> valueCallback = new CopyOnWriteArraySet<>();
    private File result;
    private WebMediaCompatTools.OnMediaResultCallback callback;

    /**
     * The instance is created on first use under the class lock, so every caller shares it and its
     * callback set.
     */
    public static WebMediaCompatTools getInstance() {
        synchronized (WebMediaCompatTools.class) {
            if (webMediaCompatTools == null) {
                webMediaCompatTools = new WebMediaCompatTools();
            }
            return webMediaCompatTools;
        }
    }

    /**
     * acceptTypes must not be null, since getType calls isEmpty on it. A previous pending callback
     * is discarded without being answered.
     */
    public void startPictureForUris(Activity activity, final ValueCallback<Uri[]> filePathCallback, String acceptTypes) {
        valueCallbacks.clear();
        valueCallbacks.add(filePathCallback);
        String type = getType(acceptTypes);
        // An empty type means the request names no single media kind, so the document picker with
        // any MIME type is used instead.
        if (type.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse("file://"));
            activity.startActivityForResult(intent, PICK_FILE_REQUEST_CODE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, type);
            activity.startActivityForResult(intent, PICTURE_SELECTOR_REQUEST_CODE);
        }
    }

    // 获取多媒体类型
    private String getType(String acceptType) {

        if (acceptType.isEmpty()) {
            return "";
        }

        String type = "";

        if (acceptType.contains("video")) {
            type += "video/*";
        }

        if (acceptType.contains("image")) {
            if (!type.equals("")) {
                return "";
            }
            type += "image/*";
        }

        return type;
    }


    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // Every non-OK result takes the else branch, whatever the request code, so callbacks get
        // an empty array.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICTURE_SELECTOR_REQUEST_CODE:
                    if (data != null) {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA};
                        ContentResolver mContentResolver = activity.getContentResolver();
                        Uri uri = data.getData();
                        try (Cursor cursor = mContentResolver.query(uri,
                                filePathColumn, null, null, null)) {
                            if (cursor != null && cursor.moveToFirst()) {
                                // Reads the file-path column of the first matching row;
                                // returnPic(String) then turns that path into a file Uri.
                                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                String picturePath = cursor.getString(columnIndex);
                                // A row without a path is reported with a toast and answered with
                                // an empty array.
                                if (picturePath != null) {
                                    returnPic(picturePath);
                                } else {
                                    ToastHelper.show("获取失败");
                                    returnEmpty();
                                }
                            } else {
                                returnEmpty();
                            }
                        }
                    }
                    break;
                case TAKE_PHOTO_REQUEST_CODE:
                    if (result != null) {
                        returnPic(result);
                    } else {
                        ToastHelper.show("获取失败");
                    }
                    break;
                case CROP_RESULT_REQUEST_CODE:
                    if (null != callback) {
                        if (null != data && null != result) {
                            callback.onMediaResult(result);
                        } else {
                            ToastHelper.show("获取失败");
                        }
                    }
                    break;
                case PICK_FILE_REQUEST_CODE:
                    Uri uri = data.getData();
                    // A null Uri delivers nothing, and the callback stays registered.
                    if (uri != null) {
                        returnPic(uri);
                    }
                    break;
                default:
                    break;
            }
        } else {
            returnEmpty();
        }
    }

    /**
     * Each returnPic overload wraps one item in a one-element array and, unlike returnEmpty, keeps
     * the callbacks in the set.
     */
    private void returnPic(Uri file) {
        Uri[] uris = new Uri[]{file};
        for (ValueCallback<Uri[]> filePathCallback : valueCallbacks) {
            filePathCallback.onReceiveValue(uris);
        }
    }

    private void returnPic(File file) {
        Uri[] uris = new Uri[]{Uri.fromFile(file)};
        for (ValueCallback<Uri[]> filePathCallback : valueCallbacks) {
            filePathCallback.onReceiveValue(uris);
        }
    }

    private void returnPic(String file) {
        Uri[] uris = new Uri[]{Uri.fromFile(new File(file))};
        for (ValueCallback<Uri[]> filePathCallback : valueCallbacks) {
            filePathCallback.onReceiveValue(uris);
        }

    }

    private void returnEmpty() {
        // An empty array, rather than null, tells the callback that nothing was chosen.
        Uri[] uris = new Uri[]{};
        for (ValueCallback<Uri[]> filePathCallback : valueCallbacks) {
            filePathCallback.onReceiveValue(uris);
        }
        valueCallbacks.clear();
    }

    /**
     * Receives the file for the crop request code, and only when both the result intent and the
     * stored file are present.
     */
    public interface OnMediaResultCallback {
        void onMediaResult(File file);
    }


}
