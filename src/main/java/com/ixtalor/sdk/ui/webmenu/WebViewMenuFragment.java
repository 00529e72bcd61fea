package com.ixtalor.sdk.ui.webmenu;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.ui.webmenu.utils.PayTools;
import com.ixtalor.sdk.ui.webmenu.utils.PictureTools;
import com.ixtalor.sdk.ui.webmenu.utils.SecondaryAccountLoginTools;
import com.ixtalor.sdk.ui.webmenu.utils.WebMediaCompatTools;
import com.ixtalor.sdk.ui.webmenu.utils.WebViewUtils;

/**
 * H5菜单弹窗, 页面通过 window.xtsdk 调用SDK功能
 */
public class WebViewMenuFragment extends BaseDialogFragment {

    private final String url;
    private WebView webView;

    public WebViewMenuFragment(String url) {
        this.url = url;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_webview_menu";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Menu";
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void initView(View root) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        webView = findViewById(root, "xt_webview_menu");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                WebMediaCompatTools.getInstance().startPictureForUris(getActivity(), callback,
                        TextUtils.join(",", params.getAcceptTypes()));
                return true;
            }
        });
        webView.addJavascriptInterface(new MenuJsBridge(), "xtsdk");
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindowSize(newConfig);
    }

    private void refreshWindowSize(Configuration newConfig) {
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        int width = DisplayHelper.dp2px(getActivity(), isPortrait ? 300 : 350);
        setDialogWidthAndHeight(width, WindowManager.LayoutParams.MATCH_PARENT);
        setGravity(Gravity.START);
    }

    /**
     * H5调用的方法, 在主线程执行
     */
    private class MenuJsBridge {

        @JavascriptInterface
        public void pay(final String payCode, final String amount) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    PayTools.getInstance().pay(payCode, amount, WebViewMenuFragment.this, webView);
                }
            });
        }

        @JavascriptInterface
        public void changeAvatar() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    PictureTools.getInstance().showPicture(webView, getActivity());
                }
            });
        }

        @JavascriptInterface
        public void switchAccount(final String uid) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    SecondaryAccountLoginTools.getInstance().switchSecondaryAccount(uid, getActivity());
                }
            });
        }

        @JavascriptInterface
        public void copy() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    WebViewUtils.setSetting(getActivity(), webView);
                }
            });
        }

        @JavascriptInterface
        public void closeMenu() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                }
            });
        }
    }
}
