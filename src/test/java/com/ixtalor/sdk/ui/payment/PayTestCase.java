package com.ixtalor.sdk.ui.payment;

import android.webkit.WebView;

import com.ixtalor.sdk.XTTestCase;

import static org.robolectric.Shadows.shadowOf;

/**
 * Pay through the XTSDK: the web pay page's bridge called as its page would, from the page's thread.
 */
public abstract class PayTestCase extends XTTestCase {

    /** The web pay page reports its result ({"code":…}) and the player confirms it. */
    protected void payPage(String json) throws Exception {
        WebView page = waitForView("xt_pay_web_view");
        WebPayFragment.JavaScriptInterface bridge =
                (WebPayFragment.JavaScriptInterface) shadowOf(page).getJavascriptInterface("android");
        Thread thread = new Thread(() -> {
            bridge.payRes(json);
            bridge.payResConfirm();
        });
        thread.start();
        thread.join();
    }
}
