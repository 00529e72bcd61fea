package com.ixtalor.sdk.ui.payment.callback;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 网页支付回调
 */
public interface OnWebPayCallbacks {

    /**
     * 拦截WebView页面开始加载状态回调
     */
    void onStart(WebView view, String url, Bitmap favicon);

    /**
     * 拦截WebView页面加载完成状态回调
     */
    void onFinished(WebView view, String url);

    /**
     * 启动第三方应用
     *
     * @param url    拦截到的URL地址
     * @param scheme 拦截到的scheme
     * @return 是否拦截第三方应用启动
     */
    boolean onStartThirdPayApplication(String url, String scheme);

}
