/*
 * Copies the text currently selected in a WebView page into the clipboard by injecting JavaScript.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

public class WebViewUtils {

    /**
     * Takes any object and acts only when it is a WebView; anything else is ignored without error.
     */
    public static <T> void setSetting(final Activity activity, T webView){
        if (webView instanceof WebView){
            WebView mWebView = (WebView) webView;
            setCopy(activity, mWebView);
        }
    }

    // 通过 JS 复制网页中当前选中的文本
    private static void setCopy(Activity activity, WebView webView) {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The script puts the selection into a hidden input, selects it, and runs
        // execCommand('copy'). It then restores the saved range, so the visible selection is not
        // lost when the input is selected.
        webView.loadUrl("javascript:(function() { " +
                "var selection = window.getSelection(); " +
                "var range = selection.getRangeAt(0); " +
                "var newNode = document.createElement('input'); " +
                "newNode.style.display = 'none'; " +
                "newNode.value = selection.toString(); " +
                "document.body.appendChild(newNode); " +
                "newNode.focus(); " +
                "newNode.select(); " +
                "document.execCommand('copy'); " +
                "selection.removeAllRanges(); " +
                "selection.addRange(range); " +
                "})()");
    }

}
