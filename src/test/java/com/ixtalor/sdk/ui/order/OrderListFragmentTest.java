package com.ixtalor.sdk.ui.order;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.sdk.ui.MenuScreenTestCase;
import com.ixtalor.stub.XTServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class OrderListFragmentTest extends MenuScreenTestCase {

    /** Recharge orders: the hint bar closes for the day, the list, a paid order's detail, an unpaid one cancelled. */
    @Test
    public void showsAndCancelsRechargeOrders() throws Exception {
        XTServer.Sub sub = xtLogin().subs.get(0);
        String paid = xt.addSpendOrder(sub, "元宝礼包", "30.00", 1, "2026-03-01 10:00:00");
        xt.orders.get(paid).payList =
                new JSONArray("[{pay_code: welfare, pay_amount: 10}, {pay_code: alipay, pay_amount: 20}]");
        String unpaid = xt.addSpendOrder(sub, "月卡", "6.00", 0, "2026-03-02 10:00:00");
        openFromAccountCentre("xt_ll_order_over");
        waitFor(() -> count("xt_recharge_list_view") == 2);
        tap("xt_iv_close_cop_hint");

        tapRow("xt_recharge_list_view", "元宝礼包");
        waitForText("xt_tv_order_info_states", "交易成功");
        ViewGroup payLogs = find("xt_ll_pay_type");
        assertEquals(2, payLogs.getChildCount());
        assertEquals("福利币：", text("xt_order_info_pay_type"));
        TextView alipay = payLogs.getChildAt(1).findViewById(id("xt_order_info_pay_type"));
        assertEquals("支付宝：", alipay.getText().toString());
        assertNull(find("xt_tv_order_info_cancel"));
        back("order_detail_toolbar");

        tapRow("xt_recharge_list_view", "月卡");
        waitForText("xt_tv_order_info_states", "待支付");
        assertEquals(unpaid, text("xt_tv_order_number"));
        tap("xt_tv_order_info_cancel");
        tap("xt_alert_dialog_tv_confirm_submit");
        waitForToast("订单取消成功");

        // 重新打开: 提示条当天不再显示, 订单已关闭
        tap("order_list_toolbar");
        tap("xt_ll_order_over");
        assertEquals(row("xt_recharge_list_view", "月卡"), row("xt_recharge_list_view", "交易关闭"));
        assertNull(find("xt_rl_cop_hint"));
    }

    /** Rebate orders by status, a granted one's detail with its completion time, a rejected one re-applied. */
    @Test
    public void showsRebateOrdersByStatus() throws Exception {
        XTServer.Sub sub = xtLogin().subs.get(0);
        int activity = xt.addRebateActivity("首充返利");
        xt.addRebateApply(sub, activity, "30.00", 2, "充值金额不符");
        xt.addRebateApply(sub, activity, "60.00", 3, "");
        xt.addRebateApply(sub, activity, "10.00", 0, "");
        openFromAccountCentre("xt_ll_order_over");
        tapText("order_list_tab", "返利订单");
        waitFor(() -> count("rebate_order_list") == 3);
        tapText("rebate_order_tab", "待审核");
        waitFor(() -> count("rebate_order_list") == 1 && rowOf("rebate_order_list", "10.00") != null);

        tapText("rebate_order_tab", "已发放");
        tapRow("rebate_order_list", "60.00");
        await("rebate_order_detail_remarks_time");
        assertNull(find("rebate_order_detail_remarks_container"));
        assertNull(find("rebate_order_resubmit"));
        back("order_detail_toolbar");

        tapText("rebate_order_tab", "已驳回");
        tapRow("rebate_order_list", "30.00");
        assertEquals("充值金额不符", text("rebate_order_detail_remarks_text"));
        tap("rebate_order_resubmit");
        assertEquals("勇者", text("rebate_apply_game_role_name_edit"));
    }
}
