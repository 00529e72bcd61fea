/*
 * Shows a full-screen payment dialog that loads payment HTML passed in its arguments into a
 * WebView and reports a pay result code to a listener before closing. The page reports its outcome
 * through a JavaScript bridge that writes payResultCode, and back presses and the bridge's confirm
 * call both read that field to choose between 1 (paid) and 0. PaymentWebClient sends page-load
 * events and app-scheme URLs back to this fragment, which shows or hides a loading dialog and
 * launches external payment apps. Callers build the arguments with toBundle and should set the
 * result listener before the page can finish.
 */
package com.ixtalor.sdk.ui.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.StatusBarHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;
import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;
import com.ixtalor.sdk.ui.payment.callback.OnWebPayCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebPayFragment extends BaseDialogFragment implements OnWebPayCallbacks {
    private static final String UTF_8 = "UTF-8";
    private static final String URI_MINE_TYPE = "text/html;charset=utf-8";
    private WebView webView;
    private LoadingDialogWrapper loadingDialog;
    private OnPayResultCallback onPayResultCallbacks;

    // -1未支付 1支付成功
    private int payResultCode = -1;

    /**
     * The list is copied into an ArrayList because putParcelableArrayList accepts only that type,
     * and the key must match the one initData reads.
     */
    public static Bundle toBundle(List<OrderPayUrl> orderPayParams) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("order_pay_params", new ArrayList<>(orderPayParams));
        return bundle;
    }

    public void setOnPayResultCallbacks(OnPayResultCallback onPayResultCallbacks) {
        this.onPayResultCallbacks = onPayResultCallbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_activity_web_pay";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected void initView(View rootView) {
        // Created before the WebView starts loading, because onStart and onFinished use it and
        // skip it only when it is null.
        loadingDialog = LoadingDialogWrapper.create(getActivity());

        MaterialToolBar toolbar = findViewById(rootView, "xt_pay_toolbar");
        toolbar.setTitle("支付订单");
        toolbar.setTitleSize(16F);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow and the hardware back key share one path, so both follow the
                // same result rules.
                setOnBackCallback();
            }
        });

        webView = findViewById(rootView, "xt_pay_web_view");
        WebSettings webSettings = webView.getSettings();

        //设置是否支持Javascript
        webSettings.setJavaScriptEnabled(true);

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // The page can call android.payRes(json) and android.payResConfirm() through this bridge
        // object.
        webView.addJavascriptInterface(new JavaScriptInterface(), "android");
        //设置自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        WebView.setWebContentsDebuggingEnabled(false);

        // 使用WebViewClient拓展WebView点击事件监听
        PaymentWebClient webViewClient = new PaymentWebClient();
        // The client calls back into this fragment for page start, page finish and third-party app
        // URLs.
        webViewClient.setOnWebPayCallbacks(this);
        webView.setWebViewClient(webViewClient);

        // 监听返回事件
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so the dialog never cancels itself and
                // every back press goes through setOnBackCallback.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    setOnBackCallback();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        setDialogWindowSize();

        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        List<OrderPayUrl> orderPayParams = arguments.getParcelableArrayList("order_pay_params");
        // If the arguments are missing or lack the list, nothing is loaded and the dialog stays
        // blank.
        if (orderPayParams == null) {
            return;
        }

        for (int i = 0; i < orderPayParams.size(); i++) {
            OrderPayUrl payParams = orderPayParams.get(i);
            String result = payParams.getResult();
            // Each result is wrapped in html tags and loaded as inline HTML with the UTF-8 MIME
            // type, not fetched as a URL.
            result = "<html>" + result + "</html>";
            LogHelper.d("支付url：" + result);
            webView.loadData(result, URI_MINE_TYPE, UTF_8);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize();
    }


    public class JavaScriptInterface {

        @JavascriptInterface
        public void payRes(String json) {
            try {
                // HTML entities are decoded before parsing. For example, {&quot;code&quot;:1}
                // becomes {"code":1}, so payResultCode becomes 1.
                String res = Html.fromHtml(json).toString();
                JSONObject jsonObject = new JSONObject(res);
                // A report with no code gives 0, so any parsed report moves the state away from
                // -1.
                payResultCode = jsonObject.optInt("code", 0);
                String msg = jsonObject.optString("msg");
                LogHelper.d("支付结果回调payRes2： " + res + "   code:" + payResultCode + "   msg:" + msg);
                // 不管怎样，等用户点击 payResConfirm 再结束H5交互
            } catch (Exception e) {
                // An unparseable report still counts as a failed result, so back navigation stops
                // asking and reports 0.
                payResultCode = 0;
                LogHelper.d("支付结果回调：转码失败 ");
            }
        }

        @JavascriptInterface
        public void payResConfirm() {
            // Only 1 counts as success. A code still at -1, or any other value, is reported as 0.
            setPayResult(payResultCode == 1 ? 1 : 0);
        }

    }

    private void setOnBackCallback() {
        // No report from the page yet means the user is asked first. Confirming reports 0, and
        // cancelling leaves the dialog open.
        if (payResultCode == -1) {
            MsgAlertDialog.Builder builder = new MsgAlertDialog.Builder();
            builder.setTitle("提示");
            builder.setMessage("确认放弃支付？")
                    .setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setPayResult(0);
                        }
                    }).show(getFragmentManager());
            return;
        }
        switch (payResultCode) {
            case 1:
                setPayResult(1);
                break;
            case 0:
            default:
                setPayResult(0);
        }
    }


    /**
     * The client is static, so it reaches the fragment only through callbacks. Without callbacks,
     * every URL gets the default WebViewClient handling.
     */
    private static class PaymentWebClient extends WebViewClient {
        private OnWebPayCallbacks callbacks;

        public void setOnWebPayCallbacks(OnWebPayCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("支付重定向", url);
            if (callbacks == null) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Matching uses prefixes, and the shorter prefix in each pair already covers the
            // longer one. The branch decides only which error text is shown if no app can open the
            // URL.
            if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                return callbacks.onStartThirdPayApplication(url, "未检测到支付宝客户端，请安装后重试。");
            } else if (url.startsWith("weixin://") || url.startsWith("weixin")) {
                return callbacks.onStartThirdPayApplication(url, "未检测到微信客户端，请安装后重试。");
            } else if (url.startsWith("mailto://") || url.startsWith("tel://")) {
                return callbacks.onStartThirdPayApplication(url, "设备未安装该支付方式应用");
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (callbacks != null) {
                callbacks.onStart(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After every page load, this calls the page's JSMethod with a single space. Pages
            // without that function only raise an error inside the page.
            view.loadUrl("javascript:JSMethod(' ')");
            if (callbacks != null) {
                callbacks.onFinished(view, url);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // 如果不置空将可能出现内存泄露
            // 清除缓存
            webView.clearCache(true);
            webView.removeAllViews();
            // The view is removed, then destroyed, then set to null, so later code that checks
            // webView for null skips the destroyed instance.
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onStart(WebView view, String url, Bitmap favicon) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void onFinished(WebView view, String url) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onStartThirdPayApplication(String url, String errorMessage) {
        try {
            LogHelper.d("启动第三方支付应用");
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            LogHelper.d("启动第三方支付应用异常：" + errorMessage);
            ToastHelper.show(errorMessage);
        }
        return true;
    }

    /**
     * The listener is optional, but dismiss always runs, which then triggers onDestroyView and the
     * WebView teardown.
     */
    private void setPayResult(int resultCode) {
        if (onPayResultCallbacks != null) {
            onPayResultCallbacks.onPayResult(resultCode);
        }
        dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize();
    }

    /**
     * This is called from initData, onResume and onConfigurationChanged, so the window goes back
     * to full screen with a white background after each of these.
     */
    private void setDialogWindowSize() {
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        StatusBarHelper.translucent(window, Color.WHITE);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }


}
