package com.ixtalor.sdk.ui.payment;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import com.ixtalor.sdk.XTTestCase;
import com.weltania.android.bean.WeltaNiaPay;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Pay through the XTSDK: the views of the XTSDK's stacked dialogs (a loading dialog may be the latest one), the
 * payment apps the device has, and the web pay page's bridge called as its page would, from the page's thread.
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

    /** The named view of the newest showing dialog that holds it, or null. */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V shown(String name) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id(name)) : null;
            if (view != null && view.isShown()) {
                return (V) view;
            }
        }
        return null;
    }

    protected <V extends View> V waitShown(String name) throws InterruptedException {
        waitFor(() -> shown(name) != null);
        return shown(name);
    }

    protected void clickShown(String name) throws InterruptedException {
        waitShown(name).performClick();
    }

    protected static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The web pay page reports its result ({"code":…}) and the player confirms it. */
    protected void payPage(String json) throws Exception {
        WebView page = waitShown("xt_pay_web_view");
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
