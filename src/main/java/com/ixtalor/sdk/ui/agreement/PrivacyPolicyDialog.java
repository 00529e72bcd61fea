/*
 * Shows a dialog that cannot be cancelled and that loads a fixed agreement page in a WebView,
 * closing only through the confirm button. initView binds the views and turns on JavaScript and
 * mixed-content compatibility. initData then sizes the window, starts the load and sets the
 * WebView clients, which show the loading dialog when a page starts and dismiss it on page finish
 * or any progress update. The window size is recomputed from the configuration in initData,
 * onResume and onConfigurationChanged, so the dialog follows rotation. setOnConfirmListener must
 * be called before the user taps confirm, because the tap forwards and dismisses only when a
 * listener is present.
 */
package com.ixtalor.sdk.ui.agreement;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;

/**
 * 描述：必须同意的协议WebView展现
 */
public class PrivacyPolicyDialog extends BaseDialogFragment {
    /**
     * Page loaded into the WebView by initData.
     */
    public static final String AGREEMENT = "http://privacy.example/index/agreement";

    private TextView confirmView;
    private WebView webView;
    private LinearLayout rootContainer;
    private View.OnClickListener listener;
    private FrameLayout webContainer;
    private LoadingDialogWrapper loadingDialog;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_privacy_policy";
    }

    @Override
    protected void initView(View rootView) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());

        confirmView = findViewById(rootView, "xt_privacy_policy_confirm");
        confirmView.setSelected(true);
        webView = findViewById(rootView, "xt_privacy_policy");
        webContainer = findViewById(rootView, "xt_privacy_policy_container");
        rootContainer = findViewById(rootView, "xt_root_container");

        WebSettings webSettings = webView.getSettings();
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    protected void initData() {
        // Back press and outside touches cannot close the dialog, so the confirm button is the
        // only way it dismisses itself.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());

        webView.loadUrl(AGREEMENT);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Runs on every progress update, so the loading dialog shown in onPageStarted can
                // close at the first progress callback, before the page has finished.
                loadingDialog.dismiss();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any certificate error the load is cancelled rather than continued, so the
                // agreement page stays unloaded.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing and the dialog stays open, since it is
                // also not cancelable.
                if (listener != null) {
                    listener.onClick(v);
                    // dismissAllowingStateLoss lets the dialog close even after the host activity
                    // has saved its state.
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on resume so the window matches the current configuration when the dialog
        // returns to the foreground.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * Sizes the root container to a fraction of the screen in dp, converts that to pixels, and
     * after layout copies the container's measured size onto the dialog window. It returns early
     * when the activity window or the web container is null.
     */
    private void setDialogWindowSize(Configuration configuration) {
        // 检查窗口与容器是否可用
        if (getActivity().getWindow() == null || webContainer == null) return;

        // 获取屏幕宽高, 计算得出弹窗宽高
        boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Width is 75% of the screen width in portrait and 50% in landscape, and height is always
        // 75%. intValue truncates: a 360x640 dp portrait screen gives 270x480 dp, and a 411 dp
        // width gives 308.25, which becomes 308.
        int width = BigDecimalHelper.multiplyOperation(
                configuration.screenWidthDp, isPortrait ? 0.75f : 0.5f
        ).intValue();
        int height = BigDecimalHelper.multiplyOperation(
                configuration.screenHeightDp, 0.75f
        ).intValue();

        // 设置根容器尺寸
        rootContainer.getLayoutParams().width = DisplayHelper.dp2px(getActivity(), width);
        rootContainer.getLayoutParams().height = DisplayHelper.dp2px(getActivity(), height);
        setGravity(Gravity.CENTER);

        // 布局完成后按根容器尺寸设置弹窗宽高
        rootContainer.post(new Runnable() {
            @Override
            public void run() {
                setDialogWidthAndHeight(rootContainer.getWidth(), rootContainer.getHeight());
            }
        });
    }
}
