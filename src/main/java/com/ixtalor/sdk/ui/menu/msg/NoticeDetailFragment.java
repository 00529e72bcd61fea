/*
 * Shows one notice in full: initData reads the notice placed in the arguments by toBundle, posts
 * the login token and the notice id to the message-detail endpoint, and fills the title, time and
 * WebView from the parsed reply. initData writes into the views bound in initView, so it depends
 * on initView having run first. The WebView only loads the content field when it is an http or
 * https address. Back navigation is handed to whatever Runnable the host set through
 * setOnBackCallback.
 */
package com.ixtalor.sdk.ui.menu.msg;

import android.net.Uri;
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
import com.ixtalor.sdk.ui.data.model.NoticeDetail;
import com.ixtalor.sdk.ui.data.model.NoticeList;

import java.util.HashMap;
import java.util.Map;

public class NoticeDetailFragment extends BaseFragment {

    /**
     * Key shared by toBundle, which writes the notice, and initData, which reads it back.
     */
    private static final String EXTRA_NOTICE_DETAIL = "notice_detail";

    /**
     * Run when the toolbar navigation icon is clicked; while it is null the click does nothing.
     */
    private Runnable onBackCallback;

    private TextView title;
    private WebView content;
    private TextView time;

    /**
     * Builds the arguments for this fragment; the host must set this Bundle as the fragment's
     * arguments so that initData can find the notice.
     */
    public static Bundle toBundle(NoticeList result) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_NOTICE_DETAIL, result);
        return bundle;
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_notice_detail";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = (MaterialToolBar) findViewById(view, "notice_detail_toolbar");
        toolBar.setTitleSize(16F);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null)
                    onBackCallback.run();
            }
        });

        title = (TextView) findViewById(view, "xt_notice_det_tv_title");
        content = (WebView) findViewById(view, "xt_notice_det_tv_content");
        time = (TextView) findViewById(view, "xt_notice_det_tv_time");

        WebSettings settings = content.getSettings();
        // Wide viewport together with overview mode scales the page to the view width, and
        // LOAD_NO_CACHE sends each load to the network.
        settings.setJavaScriptEnabled(true);                        //启用js脚本
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);                          //开启应用程序缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);           //不使用缓存
        settings.setSupportZoom(false);                             //不支持缩放
        settings.setBuiltInZoomControls(false);                     //不使用缩放控件
        settings.setDisplayZoomControls(false);                     //隐藏缩放按钮
        // Compatibility mode lets an https page load some http subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        content.setHorizontalScrollBarEnabled(false);
        content.setVerticalScrollBarEnabled(false);
        content.setScrollbarFadingEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        content.setWebViewClient(new WebViewClient());
        content.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void initData() {
        // Without arguments the notice is read from Bundle.EMPTY rather than from a null Bundle.
        final Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        NoticeList notice = bundle.getParcelable(EXTRA_NOTICE_DETAIL);
        final String token = AccountManager.with().getToken();
        // With no token no request is sent; a login prompt toast is shown and the views keep their
        // layout defaults.
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("article_id", String.valueOf(notice.getId()));

        ClientRequest.with().post(HostConstants.getMessageDet, params, new Callback.PrepareCallback<String, ResultBody<NoticeDetail>>() {
            @Override
            public ResultBody<NoticeDetail> prepare(String rawResult) throws Throwable {
                return NoticeDetail.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<NoticeDetail> result) {

                // Code 1 marks success; any other code shows the server's message and leaves the
                // views unchanged.
                if (result.getCode() == 1) {
                    final NoticeDetail data = result.getData();
                    title.setText(data.getTitle());
                    time.setText(data.getCreateTime());
                    if (TextHelper.isNotEmpty(data.getContent()) && isWebUrl(data.getContent())) {
                        content.loadUrl(data.getContent());
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellation both end in the same network-error toast plus a log
                // line.
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
            }
        });
    }

    private static boolean isWebUrl(String url) {
        final String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
