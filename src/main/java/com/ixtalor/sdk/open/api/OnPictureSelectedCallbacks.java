package com.ixtalor.sdk.open.api;

import java.io.File;

/**
 * @ClassName: OnPictureSelectedCallbacks
 * @PackageName: com.ixtalor.sdk.open.api
 */
public interface OnPictureSelectedCallbacks {

    /**
     * 图片选择
     *
     * @param file 文件数据
     */
    void onResult(File file);
}
