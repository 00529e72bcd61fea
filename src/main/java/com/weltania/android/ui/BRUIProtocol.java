/*
 * Shows a consent dialog for the privacy policy and user agreement, reporting the choice through
 * the channel's onProtocolEnd. If consent was stored earlier, the dialog is skipped and consent is
 * reported at once. The message text turns each policy title into a themed link that opens its URL
 * in the browser. Declining reports false and then exits the app.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRConstant;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;

import java.util.Arrays;

/**
 * 协议确认界面
 */
public class BRUIProtocol extends BRUIConfirm {

    /**
     * The most recently shown instance; showing a new one first dismisses this one if it is still
     * visible, so a second consent dialog replaces the first.
     */
    private static BRUIProtocol protocol;

    public BRUIProtocol() {
        super(R.string.weltania_protocol_title, null);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * The layout id passed in is ignored; the protocol layout is always used, and the agree and
     * deny buttons are wired here.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.weltania_protocol);
        onPositive(R.string.weltania_protocol_agree, data -> WeltaNiaCore.getChannel().onProtocolEnd(true))
                .onNegative(R.string.weltania_protocol_deny, data -> {
                    WeltaNiaCore.getChannel().onProtocolEnd(false);
                    BRUtils.exitApp();
                });
    }

    /**
     * The message argument is ignored in favour of the fixed consent text. Titles from
     * BRConstant.protocols are paired by index with the URLs from buildProtocolUrls, up to the
     * shorter of the two; each title must occur in the text, since indexOf returns -1 otherwise
     * and setSpan rejects a negative start.
     */
    @Override
    protected void setMessage(String message) {
        String protocol = "在此特别提醒您在注册成为用户之前，请认真阅读本《隐私政策》与《用户协议》，确保您充分理解本协议中各条款。请您审慎阅读并选择接受或不接受本协议。您的注册、登录、使用等行为将视为对本协议的接受，并同意接受本协议《各项条款的约束》。";
        String[] protocols = BRConstant.protocols;
        String[] protocolUrls = buildProtocolUrls();
        BRLogger.d("%s", Arrays.toString(protocolUrls));
        SpannableString string = new SpannableString(protocol);
        int minCount = Math.min(protocols.length, protocolUrls.length);
        int theme = getContext().getResources().getColor(R.color.weltania_theme);
        if (minCount > 0) {
            for (int i = 0; i < minCount; i++) {
                int start = protocol.indexOf(protocols[i]);
                int end = start + protocols[i].length();
                string.setSpan(new ProtocolSpan(protocolUrls[i]), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(new ForegroundColorSpan(theme), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(new BackgroundColorSpan(0x00000000), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        TextView message1 = (TextView) findViewById(R.id.brMessage);
        message1.setMovementMethod(LinkMovementMethod.getInstance());
        message1.setText(string);
    }

    /**
     * Index 0 is the privacy policy and index 1 the user agreement. A configured value is kept
     * only if it is an http or https URL; otherwise an SDK web page is built from the contract
     * type and app id, so an empty PriPolicy with AppId 100 becomes
     * getSdkWeb("contract?type=2&appId=100").
     */
    protected String[] buildProtocolUrls() {
        String[] protocolUrls = new String[]{
                WeltaNiaData.getSdkConfig("PriPolicy", ""),
                WeltaNiaData.getSdkConfig("UserAgree", ""),
        };
        String appId = WeltaNiaData.getSdkConfig("AppId", "");
        if (BRUtils.isEmpty(protocolUrls[0]) || !URLUtil.isNetworkUrl(protocolUrls[0])) {
            protocolUrls[0] = String.format("contract?type=2&appId=%s", appId);
            protocolUrls[0] = WeltaNiaData.getSdkWeb(protocolUrls[0]);
        }
        if (BRUtils.isEmpty(protocolUrls[1]) || !URLUtil.isNetworkUrl(protocolUrls[1])) {
            protocolUrls[1] = String.format("contract?type=1&appId=%s", appId);
            protocolUrls[1] = WeltaNiaData.getSdkWeb(protocolUrls[1]);
        }
        return protocolUrls;
    }

    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams params) {
        // Fixed 250 dp width; the height comes from getMaxSize.
        params.width = BRUtils.dp2px(250.0F);
        params.height = getMaxSize();
    }

    @Override
    public void onShow() {
        if (BRUtils.isNotEmpty(protocol) && protocol.isShowing()) {
            protocol.dismiss();
        }
        protocol = this;
        if (BRShared.getInstance().isAgreeProtocol()) {
            WeltaNiaCore.getChannel().onProtocolEnd(true);
        } else {
            super.onShow();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) { }

    private class ProtocolSpan extends ClickableSpan {

        private final String url;

        private ProtocolSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            BRUtils.openBrowser(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the link in the theme colour without the default underline.
            ds.setColor(getContext().getResources().getColor(R.color.weltania_theme));
            ds.setUnderlineText(false);
        }
    }
}
