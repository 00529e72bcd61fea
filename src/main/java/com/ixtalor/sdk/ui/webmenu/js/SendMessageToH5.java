package com.ixtalor.sdk.ui.webmenu.js;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * 通知H5页面: 调用页面的 window.receiveMessage(type, data)
 */
public class SendMessageToH5 {

    public static void sendMessage(WebView webView, String type, String data) {
        final String script = "window.receiveMessage && window.receiveMessage("
                + JSONObject.quote(type) + "," + JSONObject.quote(data) + ")";
        webView.evaluateJavascript(script, null);
    }
}
