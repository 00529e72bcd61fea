package com.ixtalor.sdk.open.api;

/**
 * @PackageName: com.ixtalor.sdk.open.api
 * @Description: 初始化的全局回调
 */
public interface OnInitCallbacks {

    /**
     * 初始化成功
     */
    void onInitSuccess();

    /**
     * 初始化失败
     *
     * @param msg 错误消息
     */
    void onInitFailure(String msg);

}
