/*
 * Shows the detail of one activity article. The caller builds the fragment arguments with toBundle
 * from a list item. initView wires the toolbar back action to an optional callback and configures
 * a WebView for the body. initData posts the login token and the article id, then fills the title
 * and time and loads the returned content into the WebView. If there is no token, only a login
 * prompt is shown and no request is sent.
 */
package com.ixtalor.sdk.ui.menu.msg;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.ActiveDetail;
import com.ixtalor.sdk.ui.data.model.ActiveList;

import java.util.HashMap;

public class ActiveDetailFragment extends BaseFragment {

    /**
     * The same key is used to write the item in toBundle and to read it back in initData.
     */
    private static final String EXTRA_ACTIVE_DETAIL = "active_detail";

    private WebView content;
    private TextView title;
    private TextView time;
    /**
     * Optional; when null, the toolbar's navigation click does nothing.
     */
    private Runnable onBackCallback;

    public static Bundle toBundle(ActiveList result) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_ACTIVE_DETAIL, result);
        return bundle;
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_active_detail";
    }

    @Override
    protected void initView(View root) {
        MaterialToolBar toolBar = findViewById(root, "active_detail_toolbar");
        toolBar.setTitleSize(16F);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        title = findViewById(root, "xt_active_det_tv_title");
        content = findViewById(root, "xt_active_det_tv_content");
        time = findViewById(root, "xt_active_det_tv_time");
        WebSettings webSettings = content.getSettings();
        // 解决页面自适应
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport plus overview mode zooms the page out to fit the WebView's width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 启用 Web 应用缓存
        webSettings.setAppCacheEnabled(true);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 用于控制 WebView 是否支持通过手势收缩和缩放页面
        webSettings.setSupportZoom(false);
        // 用于控制 WebView 是否使用其内置的缩放机制
        webSettings.setBuiltInZoomControls(false);
        // 用于控制 WebView 使用缩放机制时是否应该显示这些控件
        webSettings.setDisplayZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        content.setHorizontalScrollBarEnabled(false);
        content.setVerticalScrollBarEnabled(false);
        content.setScrollbarFadingEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        content.setWebViewClient(new WebViewClient());
        content.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void initData() {
        // Falls back to an empty bundle so getParcelable can still be called when the fragment has
        // no arguments; the lookup then yields null.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        ActiveList activeList = bundle.getParcelable(EXTRA_ACTIVE_DETAIL);
        String token = AccountManager.with().getToken();
        // Without a token nothing is requested, and the views keep their layout defaults.
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        HashMap<String, String> body = new HashMap<>();
        body.put("token", token);
        // The article id sent to the server comes from the list item passed in through toBundle.
        body.put("article_id", String.valueOf(activeList.getId()));
        ClientRequest.with().post(HostConstants.getSysActivityDet, body, new Callback.PrepareCallback<String, ResultBody<ActiveDetail>>() {

            @Override
            public ResultBody<ActiveDetail> prepare(String origin) throws Throwable {
                // Runs on the raw response string before onSuccess, turning it into a typed result
                // body.
                return ActiveDetail.format(origin);
            }

            @Override
            public void onSuccess(ResultBody<ActiveDetail> result) {
                // A code of 1 is treated as success; any other code shows the server's message and
                // leaves the views untouched.
                if (result.getCode() == 1) {
                    ActiveDetail activeDetail = result.getData();
                    title.setText(activeDetail.getTitle());
                    time.setText(activeDetail.getCreateTime());
                    // The content field is passed to loadUrl, so it is treated as a URL rather
                    // than as inline HTML.
                    content.loadUrl(activeDetail.getContent());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation is handled the same way as a network error: the same toast, plus a
                // log line.
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
            }
        });
    }
}
