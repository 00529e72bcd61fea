package com.weltania.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltania.android.core.BRLifecycle;

/** SDK网页控件 */
public class BRWebView extends WebView {

    /** 正在返回上一页 */
    private boolean goBacking;

    public BRWebView() {
        this(BRLifecycle.getTopActivity(), null);
    }

    public BRWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //返回时遇到重定向，继续返回，避免又被跳转回来
                if (goBacking && canGoBack()) {
                    goBack();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                goBacking = false;
            }
        });
    }

    public void setGoBacking(boolean goBacking) {
        this.goBacking = goBacking;
    }

    public void onDestroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        stopLoading();
        destroy();
    }
}
