package com.ixtalor.sdk.ui.picture;

import android.app.Activity;
import android.content.Intent;

import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;

/**
 * 图片选择器
 */
public interface IPictureSelectorProvider {

    /**
     * 处理Activity结果回调
     *
     * @param activity    宿主Activity
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        结果数据
     */
    void setOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * 显示图片选择对话框
     *
     * @param activity  宿主Activity
     * @param callback  选择图片回调接口
     */
    void show(Activity activity, OnPictureSelectedCallbacks callback);

}
