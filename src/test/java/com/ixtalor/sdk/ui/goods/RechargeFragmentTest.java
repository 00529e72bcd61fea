package com.ixtalor.sdk.ui.goods;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.ui.payment.PayTestCase;
import com.ixtalor.stub.XTServer;
import com.weltania.android.core.WeltaNiaApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RechargeFragmentTest extends PayTestCase {

    /** What is left to pay, without the currency symbol. */
    private String left() {
        return String.valueOf(((TextView) view("xt_tv_amount")).getText()).replace(BigDecimalHelper.getCurrencySymbol(), "");
    }

    /** The game pays; the recharge page shows the order the XTSDK server created, nothing deducted yet. */
    private XTServer.Order openRecharge(String fen, String price) throws Exception {
        WeltaNiaApi.getInstance().onPay(pay(fen));
        waitFor(() -> view("xt_tv_amount") != null && price.equals(left()));
        return xt.orders.values().stream().filter(order -> order.status == 0).findFirst().get();
    }

    @Test
    public void discountsCouponsAndTheWalletLowerThePriceAndTheRestIsPaidOnTheWebPage() throws Exception {
        XTServer.User user = xtLogin();
        user.paycode = "123456";
        XTServer.Wallet wallet = xt.wallet(user);
        wallet.money = new BigDecimal("1.00");
        wallet.welfare = new BigDecimal("1.00");
        wallet.coupons.add(xt.new Ticket("满5减1", "1.00", "5.00"));
        wallet.coupons.add(xt.new Ticket("满100减20", "20.00", "100.00"));
        wallet.vouchers.add(xt.new Ticket("代金券", "3.00", "0"));
        xt.appDiscount = new BigDecimal("0.48");
        install("com.eg.android.AlipayGphone");
        XTServer.Order order = openRecharge("648", "6.48");

        ListView coupons = view("xt_list_view_coupon");
        assertEquals(1, coupons.getCount());
        clickView("xt_tv_discount");
        assertEquals("6.00", left());
        coupons.performItemClick(null, 0, 0);
        assertEquals("5.00", left());
        ((ListView) view("xt_list_view_voucher")).performItemClick(null, 0, 0);
        assertEquals("3.00", left());
        clickView("xt_tv_overage");
        clickView("xt_tv_over_pay");
        assertEquals("1.00", left());

        clickView("xt_tv_pay");
        EditText code = waitForView("xt_custom_pwd_input");
        code.setText("111111");
        clickView("xt_tv_submit");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(500);
        code.setText("123456");
        clickView("xt_tv_submit");
        clickView("pay_method_confirm");
        WebView page = waitForView("xt_pay_web_view");
        assertTrue(shadowOf(page).getLastLoadData().data.contains("action=\"" + xt.url() + "/pay/" + order.number));

        xt.markPaid(order.number);
        payPage("{\"code\":1}");
        assertEquals("支付成功", ((TextView) waitForView("pay_completed_title")).getText().toString());
        clickView("pay_completed_button");
        waitForEvent("onPayFinished success");
        assertEquals("[0.00, 0.00, 0.00, false]", List.of(wallet.money, wallet.welfare,
                wallet.vouchers.get(0).amount, wallet.coupons.get(0).used).toString());
    }

    @Test
    public void withoutThePaymentAppTheCodeIsScannedUntilPaidOrItsTimeIsOver() throws Exception {
        xtLogin();
        XTServer.Order order = openRecharge("600", "6.00");
        clickView("xt_tv_pay");
        clickView("pay_method_more");
        ((ListView) view("pay_method_list")).performItemClick(null, 1, 0);
        clickView("pay_method_confirm");
        assertEquals("未检测到微信客户端，请扫码完成支付", ((TextView) waitForView("scan_qr_code_tips")).getText().toString());
        waitFor(() -> checks() > 0);
        xt.markPaid(order.number);
        clickView("pay_completed_button");
        waitForEvent("onPayFinished success");

        openRecharge("600", "6.00");
        clickView("xt_tv_pay");
        clickView("pay_method_confirm");
        waitForView("scan_qr_code");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals("支付失败", ((TextView) waitForView("pay_completed_title")).getText().toString());
        clickView("pay_completed_button");
        waitForEvent("onPayFinished error");
    }

    /** The game closes while the code is on screen and a check of the order is on its way: no checks follow. */
    @Test
    public void theChecksStopWhenTheCodesScreenCloses() throws Exception {
        xtLogin();
        openRecharge("600", "6.00");
        clickView("xt_tv_pay");
        clickView("pay_method_more");
        ((ListView) view("pay_method_list")).performItemClick(null, 1, 0);
        clickView("pay_method_confirm");
        waitForView("scan_qr_code");
        synchronized (xt) {
            // 服务器答复之前
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            waitFor(() -> checks() == 1);
            activity.pause().stop().destroy();
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertEquals(1, checks());
    }

    private long checks() {
        return xt.requests.stream().filter(r -> r.startsWith("/api/queryOrderPayResult ")).count();
    }
}
