package com.ixtalor.sdk.ui.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.TextHelper;

/**
 * 游戏公告弹窗: 标题、公告摘要及公告链接页面
 */
public class GameNoticeDialog extends BaseDialogFragment {

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_game_notice";
    }

    @Override
    protected void initView(View root) {
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        String message = arguments.getString("message", "");

        TextView tvTitle = findViewById(root, "xt_alert_dialog_tv_title");
        tvTitle.setText(arguments.getString("title", "公告"));
        TextView tvText = findViewById(root, "xt_tv_text");
        tvText.setText(TextHelper.fromHtml(message));
        tvText.setVisibility(TextHelper.isEmpty(message) ? View.GONE : View.VISIBLE);

        WebView webView = findViewById(root, "xt_notice_det_tv_content");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(arguments.getString("link", ""));

        findViewById(root, "xt_alert_dialog_tv_confirm_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogWidthAndHeight(DisplayHelper.dp2px(getActivity(), 320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
