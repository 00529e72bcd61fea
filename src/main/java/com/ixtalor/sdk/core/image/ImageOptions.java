package com.ixtalor.sdk.core.image;

/**
 * 图片加载参数: 加载中及加载失败时显示的图片
 */
public class ImageOptions {

    final int placeholderId;

    public ImageOptions(int placeholderId) {
        this.placeholderId = placeholderId;
    }
}
