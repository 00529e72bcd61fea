package com.ixtalor.sdk.ui.wallet;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.ixtalor.sdk.ui.MenuScreenTestCase;
import com.ixtalor.stub.XTServer;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletFragmentTest extends MenuScreenTestCase {

    /** 充值 tapped before the balance came asks for it again; once it is there, the top-up opens. */
    @Test
    public void topUpTappedBeforeTheBalanceCameWaitsForIt() throws Exception {
        xtLogin();
        synchronized (xt) {
            // 服务器答复之前
            openFromAccountCentre("xt_ll_wallet_over");
            tap("xt_tv_pay");
        }
        waitForText("xt_tv_over", "0.00");
        tapAgain("xt_tv_pay");
        await("xt_text_pay_customize");
    }

    /** Balance, welfare coins, records by page and type, the welfare description, and a top-up paid on the web. */
    @Test
    public void showsTheWalletAndTopsItUp() throws Exception {
        XTServer.User user = xtLogin();
        XTServer.Wallet wallet = xt.wallet(user);
        for (int i = 0; i < 12; i++) {
            wallet.record(i < 4 ? "consume" : "recharge", i < 4 ? "购买道具" : "充值", new BigDecimal(i < 4 ? -10 : 20));
        }
        wallet.welfare = new BigDecimal(5);
        openFromAccountCentre("xt_ll_wallet_over");
        waitForText("xt_tv_over", "120.00");
        assertEquals("5.00", text("xt_tv_welfare_coin"));
        waitFor(() -> count("xt_wallet_list") == 10);
        pull("xt_wallet_spring", "xt_wallet_list", -400);
        waitFor(() -> count("xt_wallet_list") == 12);

        tap("xt_tv_condition");
        // 筛选弹窗: 全部 / 充值 / 消费
        waitFor(() -> popup() != null);
        popup().performItemClick(popup(), 2, 2);
        waitFor(() -> count("xt_wallet_list") == 4);
        assertEquals("消费", text("xt_tv_condition"));

        tap("xt_tv_welfare_coin");
        await("welfare_description_toolbar");
        back("welfare_description_toolbar");

        install("com.eg.android.AlipayGphone");
        tap("xt_tv_pay");
        tap("xt_text_pay_customize");
        enter("xt_et_amount", "1500");
        // 明细行也有 xt_tv_amount: 在充值页内找
        assertEquals("1500.00", ((TextView) await("wallet_container").findViewById(id("xt_tv_amount"))).getText().toString());
        // 微信在"更多"里, 未装则不下单
        tap("wallet_recharge_more_pay_method");
        tap("xt_layout_wx_pay");
        await("wallet_container").findViewById(id("xt_tv_pay")).performClick();
        waitForToast("未检测到微信客户端，请安装后重试。");
        tap("xt_layout_zfb_pay");
        await("wallet_container").findViewById(id("xt_tv_pay")).performClick();
        WebView page = await("xt_pay_web_view");
        String form = shadowOf(page).getLastLoadDataWithBaseURL() == null ? shadowOf(page).getLastLoadData().data
                : shadowOf(page).getLastLoadDataWithBaseURL().data;
        Matcher order = Pattern.compile("/pay/(\\w+)").matcher(form);
        order.find();
        xt.markPaid(order.group(1));
        Object bridge = shadowOf(page).getJavascriptInterface("android");
        bridge.getClass().getMethod("payRes", String.class).invoke(bridge, "{\"code\":1,\"msg\":\"支付成功\"}");
        bridge.getClass().getMethod("payResConfirm").invoke(bridge);
        waitForToast("充值成功");
        waitForText("xt_tv_over", "1620.00");
        assertTrue(xt.requests.toString().contains("paycode=alipay") && !xt.requests.toString().contains("paycode=wxpay"));
    }

    /** Top-up needs a real name: without one the alert's button opens the real-name form. */
    @Test
    public void asksForARealNameBeforeTopUp() throws Exception {
        xtLoginWithoutRealName();
        openFromAccountCentre("xt_ll_wallet_over");
        tap("xt_tv_pay");
        waitForText("msg_alert_content", "您还未进行实名认证，请先认证!");
        tap("msg_alert_confirm");
        await("realname_auth_submit");
    }

    /** Top-up needs an adult: a minor is refused. */
    @Test
    public void refusesTopUpToAMinor() throws Exception {
        XTServer.User user = player("player02", "secret02", true);
        user.idcard = "110101201501011234";
        xtLogin(user, "onLoginFinished success");
        openFromAccountCentre("xt_ll_wallet_over");
        tap("xt_tv_pay");
        waitForText("msg_alert_content", "您未满18周岁，根据有关法规您不可进行充值!");
        tap("msg_alert_confirm");
    }

    private ListView popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window == null || !window.isShowing() ? null : window.getContentView().findViewById(id("list"));
    }
}
