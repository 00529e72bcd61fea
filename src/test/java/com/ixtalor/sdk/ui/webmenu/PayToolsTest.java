package com.ixtalor.sdk.ui.webmenu;

import android.webkit.WebView;

import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.payment.PayTestCase;
import com.ixtalor.stub.XTServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayToolsTest extends PayTestCase {

    @Test
    public void menuTopUpPaysOnTheWebPageAndSendsTheNewBalanceToTheMenu() throws Exception {
        XTServer.Wallet wallet = xt.wallet(xtLogin());
        wallet.money = new BigDecimal("5.00");
        XTSDKApi.with().showMenu(true);
        WebView menu = waitForView("xt_webview_menu");
        Object bridge = shadowOf(menu).getJavascriptInterface("xtsdk");
        Method pay = bridge.getClass().getMethod("pay", String.class, String.class);
        pay.setAccessible(true);
        pay.invoke(bridge, "alipay", "100.00");

        WebView page = waitForView("xt_pay_web_view");
        XTServer.Order order = xt.orders.values().iterator().next();
        assertTrue(shadowOf(page).getLastLoadData().data.contains("action=\"" + xt.url() + "/pay/" + order.number));
        xt.markPaid(order.number);
        payPage("{\"code\":1}");
        waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("window.receiveMessage && window.receiveMessage(\"pay_success\",\"105.00\")",
                shadowOf(menu).getLastEvaluatedJavascript());
    }
}
