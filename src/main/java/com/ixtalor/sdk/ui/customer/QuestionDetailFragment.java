/*
 * Shows one question's detail. It reads the tapped QuestionList from the arguments, posts its id
 * with the login token, and on code 1 fills the title and time and loads the content into a
 * WebView. The content field is passed to loadUrl, so the server is expected to return an address
 * rather than markup. The toolbar's navigation button runs whatever back callback the parent set,
 * and the parent uses it to close this page.
 */
package com.ixtalor.sdk.ui.customer;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.QuestionDetail;
import com.ixtalor.sdk.ui.data.model.QuestionList;

import java.util.HashMap;
import java.util.Map;

/**
 * 问题详情页面
 */
public class QuestionDetailFragment extends BaseFragment {
    /**
     * Key shared by toBundle and initData, so they must stay in step.
     */
    private static final String EXTRA_QUESTION_DETAIL = "question_detail";

    /**
     * Supplied by the parent page. If it is never set, the toolbar's back button does nothing.
     */
    private Runnable onBackCallback;
    private TextView tvTitle, tvTime;
    private WebView tvContent;

    public static Bundle toBundle(QuestionList detail){
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_QUESTION_DETAIL, detail);
        return bundle;
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_question_detail";
    }

    @Override
    protected void initView(View v) {
        MaterialToolBar mToolBar = findViewById(v, "question_detail_toolbar");
        mToolBar.setTitleSize(16);
        mToolBar.setTitle("问题详情");
        mToolBar.setTitleCentered(false);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onBackCallback) {
                    onBackCallback.run();
                }
            }
        });
        tvTitle = findViewById(v, "xt_question_info_title");
        tvTime = findViewById(v, "xt_question_info_time");
        tvContent = findViewById(v, "xt_question_info_tv_content");
        WebSettings webSettings = tvContent.getSettings();
        // JavaScript is on, and the wide viewport with overview mode scales the page to fit the
        // view's width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network rather than reuse cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        tvContent.setHorizontalScrollBarEnabled(false);
        tvContent.setVerticalScrollBarEnabled(false);
        tvContent.setScrollbarFadingEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        tvContent.setWebViewClient(new WebViewClient());
        tvContent.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void initData() {
        // Precondition: arguments must come from toBundle, because detail is used below without a
        // null check.
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        QuestionList detail = arguments.getParcelable(EXTRA_QUESTION_DETAIL);
        Map<String, String> stringMap = new HashMap<>();
        // Unlike the other pages, there is no login check here, so the token is sent as stored,
        // even if it is empty.
        stringMap.put("token", AccountManager.with().getToken());
        stringMap.put("question_id", String.valueOf(detail.getId()));
        ClientRequest.with()
                .post(HostConstants.getQuestionContent,
                        stringMap,
                        new Callback.PrepareCallback<String, ResultBody<QuestionDetail>>() {
                            @Override
                            public ResultBody<QuestionDetail> prepare(String data) throws Throwable {
                                return QuestionDetail.format(data);
                            }

                            @Override
                            public void onSuccess(ResultBody<QuestionDetail> result) {
                                if (result.getCode() == 1) {
                                    QuestionDetail data = result.getData();
                                    tvTitle.setText(data.getTitle());
                                    tvTime.setText(data.getCreateTime());
                                    // Empty content leaves the WebView blank, while the title and
                                    // time are still shown.
                                    if (TextHelper.isNotEmpty(data.getContent())) {
                                        tvContent.loadUrl(data.getContent());
                                    }
                                } else {
                                    // A non-success code shows the server's message and leaves the
                                    // fields unfilled.
                                    ToastHelper.show(result.getMsg());
                                }
                            }
                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // Errors and cancellations show the same generic network message
                                // and leave the page empty.
                                ToastHelper.show("网络异常");
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                ToastHelper.show("网络异常");
                            }
        });
    }
}
