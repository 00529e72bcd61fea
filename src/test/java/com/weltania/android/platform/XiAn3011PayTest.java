package com.weltania.android.platform;

import android.app.DialogFragment;

import com.ixtalor.sdk.ui.payment.PayTestCase;
import com.ixtalor.stub.XTServer;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.core.WeltaNiaApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class XiAn3011PayTest extends PayTestCase {

    @Test
    public void gamePayOpensTheXTSDKRechargeWithTheOrderAndHearsItsEnd() throws Exception {
        xtLogin();
        WeltaNiaPay pay = pay("648");
        WeltaNiaApi.getInstance().onPay(pay);
        waitFor(() -> view("xt_tv_props_name") != null && !xt.orders.isEmpty());
        assertEquals("br3011_sdk", server.orders.get(pay.getOrderNum()).get("payWayCode"));
        XTServer.Order order = xt.orders.values().iterator().next();
        assertEquals(List.of("钻石", "钻石礼包", "6.48", pay.getOrderNum(), "s1", "r9"), List.of(order.params.get("props_name"),
                order.params.get("props_desc"), order.params.get("money"), order.params.get("cp_order"),
                order.params.get("server_id"), order.params.get("role_id")));

        ((DialogFragment) game().getFragmentManager().findFragmentByTag("RechargeFragment")).getDialog().onBackPressed();
        waitForEvent("onPayFinished error");
    }

    @Test
    public void payIsRefusedWhenNotLoggedInToTheXTSDK() throws Exception {
        WeltaNiaApi.getInstance().onInit();
        waitForEvent("onInitFinished success");
        login();
        WeltaNiaApi.getInstance().onPay(pay("648"));
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(xt.requests.stream().noneMatch(request -> request.startsWith("/api/createGameOrder ")));
    }
}
