/*
 * Displays the detail page of one game activity. initData reads the GameActivityList that toBundle
 * stored in the arguments, sets up the rebate button from that record, and then posts the activity
 * id to fetch a page address. On success, the address is loaded into a WebView that initView
 * configured earlier. initData relies on the views and the loading dialog created in initView. The
 * host supplies the back and rebate actions through setters, and both are read only at click time.
 * The page can call openImage through a JavaScript bridge to open an image preview.
 */
package com.ixtalor.sdk.ui.game;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.GameActivityList;
import com.ixtalor.sdk.ui.preview.ImagePreviewDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameActivityDetailFragment extends BaseFragment {

    /**
     * The key is shared by toBundle, which writes the model, and initData, which reads it back.
     */
    private static final String EXTRA_GAME_ACTIVITY = "game_activity";

    private LoadingDialogWrapper loadingDialog;
    private TextView rebateApply;
    private WebView webView;

    /**
     * These callbacks may stay null. Each click handler checks for null and does nothing when no
     * callback is set.
     */
    private Callback.Callable<GameActivityList> onRebateApplyCallback;
    private Runnable onBackCallback;

    /**
     * The host sets the returned Bundle as the fragment's arguments. initData then reads the model
     * back under the same key.
     */
    public static Bundle toBundle(GameActivityList model) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(
                EXTRA_GAME_ACTIVITY,
                model
        );

        return bundle;
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    public void setOnRebateApplyCallback(Callback.Callable<GameActivityList> onRebateApplyCallback) {
        this.onRebateApplyCallback = onRebateApplyCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_activity_detail";
    }

    @Override
    protected void initView(View root) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());

        MaterialToolBar mToolBar = (MaterialToolBar) findViewById(
                root,
                "game_activity_detail_toolbar"
        );
        mToolBar.setTitle("活动详情");
        mToolBar.setTitleSize(16);
        mToolBar.setTitleCentered(false);
        // Back navigation is left to the host. Without onBackCallback, the toolbar's navigation
        // click does nothing.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        rebateApply = (TextView) findViewById(
                root,
                "rebate_apply"
        );

        webView = (WebView) findViewById(
                root,
                "game_activity_detail_web_view"
        );
        // JavaScript must be enabled for the page to run scripts that reach the "android" bridge
        // registered at the end of initView.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Together with overview mode, the wide viewport lays the page out to fit the screen
        // width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);//自适应大小
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // Compatibility mode lets a secure page load some insecure subresources, as the platform
        // decides.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setHorizontalScrollBarEnabled(false);  //水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        webView.setScrollbarFadingEnabled(true); //滚动时显示
        // Page scripts can call window.android.openImage(url) through this bridge.
        webView.addJavascriptInterface(new JsApiCallback(), "android");
    }

    @Override
    protected void initData() {
        // Falling back to Bundle.EMPTY avoids a null check on the arguments. With no model, the
        // method returns early, so the button keeps its layout state and no request is sent.
        GameActivityList gameActivity = ((getArguments() != null) ? getArguments() : Bundle.EMPTY).getParcelable(EXTRA_GAME_ACTIVITY);
        if (gameActivity == null) {
            return;
        }

        // A pidType of 1 means automatic rebate: the button is shown unselected with the automatic
        // label, and clicks are ignored. For example, pidType 1 with btTypeId 2 shows a visible
        // but inert button, while btTypeId 1 hides the button altogether.
        boolean autoRebate = (gameActivity.getPidType() == 1);
        boolean isShowRebateButton = (gameActivity.getBtTypeId() == 2 || gameActivity.getBtTypeId() == 3);
        rebateApply.setVisibility(isShowRebateButton ? View.VISIBLE : View.GONE);
        rebateApply.setSelected(!autoRebate);
        rebateApply.setText(autoRebate ? "自动返利" : "申请返利");
        ViewHelper.setSingleClick(rebateApply, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRebateApplyCallback != null && !autoRebate) {
                    onRebateApplyCallback.call(gameActivity);
                }
            }
        });

        getGameActivityDetail(String.valueOf(gameActivity.getId()));
    }

    private void getGameActivityDetail(String activityId) {
        Map<String, String> params = new HashMap<>();
        params.put("activity_id", activityId);

        // The dialog is shown before the post and dismissed in each of onSuccess, onError and
        // onCancelled.
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.getActivityContent, params, new Callback.PrepareCallback<String, ResultBody<String>>() {

            @Override
            public ResultBody<String> prepare(String rawResult) throws Throwable {
                JSONObject json = new JSONObject(rawResult);
                int code = json.optInt("code");
                String msg = json.optString("msg");
                if (json.has("data") && json.optJSONObject("data") != null) {
                    String href = json.optJSONObject("data").optString("href");
                    return ResultBody.create(href, code, msg);
                }

                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialog.dismiss();
                // The page loads only when code is 1 and href is non-empty. Otherwise the server's
                // msg is shown instead.
                if (result.getCode() == 1 && TextHelper.isNotEmpty(result.getData())) {
                    webView.loadUrl(result.getData());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures show a generic toast, and the exception message goes to the log.
                loadingDialog.dismiss();
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
            }

        });
    }

    public class JsApiCallback {

        @JavascriptInterface
        public void openImage(String img) {
            // The preview shows only the single tapped image, opened at index 0.
            List<String> images = Collections.singletonList(img);
            ImagePreviewDialog.show(getChildFragmentManager(), images, 0);
        }

    }

}
