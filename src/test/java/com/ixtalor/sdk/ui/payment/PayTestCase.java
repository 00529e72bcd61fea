package com.ixtalor.sdk.ui.payment;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.ixtalor.sdk.XTTestCase;
import com.weltania.android.bean.WeltaNiaPay;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Pay through the XTSDK: the payment apps the device has, and the web pay page's bridge called as its page would,
 * from the page's thread.
 */
public abstract class PayTestCase extends XTTestCase {

    protected static WeltaNiaPay pay(String fen) {
        WeltaNiaPay pay = new WeltaNiaPay();
        pay.setServerId("s1");
        pay.setRoleId("r9");
        pay.setProductName("钻石");
        pay.setProductDesc("648钻石");
        pay.setProductId("d648");
        pay.setProductPrice(fen);
        return pay;
    }

    protected static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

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
