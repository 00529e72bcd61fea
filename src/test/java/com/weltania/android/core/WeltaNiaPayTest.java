package com.weltania.android.core;

import android.webkit.WebView;

import com.weltania.android.R;
import com.weltania.android.WeltaNiaTestCase;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.platform.WeltaNiaPlatform;
import com.weltania.android.ui.BRUIConfirm;
import com.weltania.android.ui.BRUIWebView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeltaNiaPayTest extends WeltaNiaTestCase {

    private WebView openPage(WeltaNiaPay pay) throws Exception {
        WeltaNiaApi.getInstance().onPay(pay);
        return waitForDialog(BRUIWebView.class).findViewById(R.id.brWebView);
    }

    @Test
    public void orderOpensThePaymentPageWhichReportsThePayment() throws Exception {
        login();
        WeltaNiaApi.getInstance().onUpRole(role());
        waitForEvent("onUpRoleFinished success");
        WeltaNiaPay pay = pay("600");
        WebView page = openPage(pay);

        Map<String, String> order = server.orders.get(pay.getOrderNum());
        assertEquals("[钻石, d60, 600, cp-7, boRan]", List.of(order.get("product"), order.get("productId"),
                order.get("orderMoneyFen"), order.get("extInfo"), order.get("payWayCode")).toString());
        assertEquals(server.url() + "/web/pay?orderNum=" + pay.getOrderNum(), shadowOf(page).getLastLoadedUrl());
        assertEquals("30", pay.getRoleLevel());
        assertEquals("一区", pay.getServerName());

        js(page, "gamePayFinishJS", pay.getOrderNum(), 1);
        waitForEvent("onPayFinished success");
        assertFalse(dialog().isShowing());
    }

    @Test
    public void pageCancelErrorAndClosingAreReported() throws Exception {
        login();
        events.clear();
        for (int state : new int[]{2, 0}) {
            WeltaNiaPay pay = pay("600");
            js(openPage(pay), "gamePayFinishJS", pay.getOrderNum(), state);
            waitFor(() -> !dialog().isShowing());
        }
        openPage(pay("600"));
        click(dialog(), R.id.brClose);
        waitFor(() -> events.size() == 3);
        assertEquals("[onPayFinished cancel, onPayFinished error, onPayFinished cancel]", events.toString());
    }

    @Test
    public void pageReloadsAndGoesBack() throws Exception {
        login();
        WebView page = openPage(pay("600"));
        String url = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).pushEntryToHistory(url);
        page.loadUrl(server.url() + "/web/bank");
        shadowOf(page).pushEntryToHistory(server.url() + "/web/bank");
        js(page, "goBackWebViewJS");
        js(page, "reloadWebViewJS");
        waitFor(() -> url.equals(shadowOf(page).getLastLoadedUrl()));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
    }

    @Test
    public void payIsRefusedWhenNotLoggedIn() throws Exception {
        WeltaNiaApi.getInstance().onPay(pay("600"));
        assertEquals(string(R.string.weltania_not_login), toast());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void orderFailureOffersRetryAndCancel() throws Exception {
        login();
        WeltaNiaPay pay = pay("0");
        WeltaNiaApi.getInstance().onPay(pay);
        BRUIConfirm error = waitForDialog(BRUIConfirm.class);
        assertEquals("订单金额错误", text(error, R.id.brMessage));
        click(error, R.id.brPositive);
        click(waitForDialog(BRUIConfirm.class), R.id.brNegative);
        waitForEvent("onPayFinished cancel");
        assertEquals(2, server.requests.stream().filter(r -> r.startsWith("/game/init ")).count());
    }

    @Test
    public void channelOrderGoesToTheChannelsPayment() throws Exception {
        List<WeltaNiaPay> paid = new ArrayList<>();
        WeltaNiaCore.setChannel(new WeltaNiaPlatform("br3011", "br3011_sdk") {
            @Override
            public void onPayment(WeltaNiaPay pay) {
                paid.add(pay);
            }
        });
        login();
        WeltaNiaApi.getInstance().onPay(pay("600"));
        waitFor(() -> paid.size() == 1);
        assertEquals("br3011_sdk", server.orders.get(paid.get(0).getOrderNum()).get("payWayCode"));
    }
}
