/*
 * Launches either a camera capture or a gallery pick, then passes the chosen image through the
 * system crop activity into a new JPEG file, and hands that file to OnMediaResultCallback. The
 * host activity must forward its results to onActivityResult, where the three request codes tell
 * apart the capture, pick and crop stages. The outFile field is shared across these stages.
 * takePicture sets it as the camera target, clipPhoto replaces it with the crop target, and the
 * crop branch reads it. The callback must be set before the crop result arrives, or the file is
 * dropped.
 */
package com.ixtalor.sdk.ui.picture;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixtalor.sdk.core.provider.FileProvider;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 选择照片与拍照工具类
 */
public class MediaCompatTools {
    /**
     * Request codes for the three stages. They only need to differ from each other and from any
     * other codes the host uses in startActivityForResult.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 10001;

    private static final int PICTURE_SELECTOR_REQUEST_CODE = 10002;

    private static final int CROP_RESULT_REQUEST_CODE = 10003;

    /**
     * Holds the camera output file until the capture result arrives, then the crop output file
     * until the crop result arrives.
     */
    private File outFile;

    private OnMediaResultCallback callback;

    /**
     * Starts the camera app with a new empty file as its output target. Each failure path ends in
     * the same toast, so callers receive no error value.
     */
    public void takePicture(Activity activity) {
        // 检查相机硬件
        if (!checkCameraFeature(activity)) {
            ToastHelper.show("启动相机失败");
            return;
        }
        try {
            final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // 创建一个文件保存图片
            outFile = createImageFile(activity);
            if (outFile != null) {
                Uri outUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String authority = activity.getApplicationInfo().packageName + ".fileprovider";
                    outUri = FileProvider.getUriForFile(activity, authority, outFile);
                } else {
                    outUri = Uri.fromFile(outFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
                // Lets the camera app write the picture into the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
            } else {
                LogHelper.d("拍照输出地址为空！");
                ToastHelper.show("启动相机失败");
            }
        } catch (Exception e) {
            LogHelper.d(e.getMessage() != null ? e.getMessage() : "启动相机异常！");
            ToastHelper.show("启动相机失败");
        }
    }

    private boolean checkCameraFeature(Context context) {
        return context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Picks one image from the external MediaStore images collection. No permission check is made
     * here.
     */
    public void startPicture(Activity activity) {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, PICTURE_SELECTOR_REQUEST_CODE);
    }

    public void setOnMediaResultCallback(OnMediaResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Results other than RESULT_OK, such as a cancel, are ignored. Nothing is reported in that
     * case.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_REQUEST_CODE:
                    // The camera wrote into the file set by takePicture, and that file becomes the
                    // crop input.
                    clipPhoto(activity, outFile);
                    break;
                case PICTURE_SELECTOR_REQUEST_CODE:
                    if (data != null) {
                        final String value;
                        final String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        final ContentResolver contentResolver = activity.getContentResolver();
                        // Resolves the picked content URI to a file path through the DATA column.
                        // The cursor is closed by try-with-resources. An empty cursor ends
                        // silently, without a toast.
                        try (Cursor cursor = contentResolver.query(data.getData(), filePathColumn, null, null, null)) {
                            if (cursor != null && cursor.moveToFirst()) {
                                final int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                                value = cursor.getString(columnIndex);
                                if (value != null) {
                                    clipPhoto(activity, new File(value));
                                } else {
                                    ToastHelper.show("获取失败");
                                }
                            }
                        }
                    }
                    break;
                case CROP_RESULT_REQUEST_CODE:
                    // With no callback set, the cropped file is neither reported nor toasted.
                    if (callback != null) {
                        // The crop asks for return-data false, so the image itself lands in
                        // outFile. The data intent is only checked for presence.
                        if (data != null && outFile != null) {
                            callback.onMediaResult(outFile);
                        } else {
                            ToastHelper.show("获取失败");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 裁剪照片
     *
     * @param activity 宿主Activity
     * @param inputFile 输入文件
     */
    private void clipPhoto(Activity activity, File inputFile) {
        // Sends the input image to a crop activity and asks for a square 480 by 480 JPEG. The
        // result comes back under CROP_RESULT_REQUEST_CODE.
        final Intent intent = new Intent("com.android.camera.action.CROP");
        //指定要裁剪的资源类型
        try {
            Uri inputUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = activity.getApplicationInfo().packageName + ".fileprovider";
                inputUri = FileProvider.getUriForFile(activity, authority, inputFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                inputUri = Uri.fromFile(inputFile);
            }
            intent.setDataAndType(inputUri, "image/*");
            // These extras follow the crop activity's own convention. They request a 1:1 box
            // scaled to 480 by 480 pixels.
            intent.putExtra("crop", "true"); //设置跳转的裁剪界面可以裁剪
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 1);//裁剪框的比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 480);//裁剪画布的宽
            intent.putExtra("outputY", 480);//裁剪画布的高
            intent.putExtra("circleCrop", true); //圆形展示 裁剪框是一正方形
            intent.putExtra("return-data", false); //是否返回数据
            intent.putExtra("noFaceDetection", false); //人脸识别
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 输出格式
            // Points outFile at a new file so the crop output does not go into the input file. The
            // CROP branch of onActivityResult reads this new value.
            outFile = createImageFile(activity);
            Uri outUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = activity.getApplicationInfo().packageName + ".fileprovider";
                outUri = FileProvider.getUriForFile(activity, authority, outFile);
                // From Android N on, the output URI is also placed in ClipData so that the read
                // and write grant flags cover it as well as the data URI.
                intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri));
            } else {
                outUri = Uri.fromFile(outFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);//传入目标文件
            activity.startActivityForResult(intent, CROP_RESULT_REQUEST_CODE);
        } catch (Exception e) {
            // Any failure, from building a URI to finding no crop activity, ends here with a
            // toast.
            ToastHelper.show("裁剪失败!");
        }
    }

    /**
     * Creates an empty JPEG under the public Pictures directory, in a folder named after the app
     * label. It returns null when the file cannot be created.
     */
    public File createImageFile(Activity activity) {
        try {
            final String folderName = activity.getResources().getString(activity.getApplicationInfo().labelRes);
            final File rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            final File folder = new File(rootPath.getAbsolutePath(), folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The name is precise only to the second, for example IMG_<date>_140509.jpg. A second
            // call within the same second gets the same path, and the exists check then reuses
            // that file.
            final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            final String imageFileName = String.format("IMG_%s.jpg", timeStamp);
            final File storageDir = new File(folder.getAbsolutePath() + File.separator + imageFileName);
            if (!storageDir.exists()) {
                storageDir.createNewFile();
            }
            return storageDir;
        } catch (IOException e) {
            LogHelper.d("创建图片地址异常：" + (e.getMessage() != null ? e.getMessage() : ""));
        }
        return null;
    }

    /**
     * Receives the cropped image file after a successful crop.
     */
    public interface OnMediaResultCallback {
        void onMediaResult(File outfile);
    }
}
