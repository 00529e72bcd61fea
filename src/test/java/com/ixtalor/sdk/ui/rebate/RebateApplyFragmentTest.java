package com.ixtalor.sdk.ui.rebate;

import android.widget.TextView;

import com.ixtalor.sdk.core.widget.wheelview.OptionWheelView;
import com.ixtalor.sdk.ui.MenuScreenTestCase;
import com.ixtalor.stub.XTServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RebateApplyFragmentTest extends MenuScreenTestCase {

    /**
     * A rejected rebate re-applied: another sub-account and a start time picked, the amount looked up for the
     * activity, submitted, the completed dialog, and the order lists reload with the new apply.
     */
    @Test
    public void reappliesForARebate() throws Exception {
        XTServer.User user = xtLogin();
        XTServer.Sub second = xt.addSub(user, "小号二");
        int activity = xt.addRebateActivity("首充返利");
        xt.addRebateApply(user.subs.get(0), activity, "30.00", 2, "充值金额不符");
        xt.addSpendOrder(second, "元宝礼包", "100.00", 1, "2026-02-01 10:00:00");
        xt.addSpendOrder(second, "月卡", "50.00", 1, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        xt.addSpendOrder(second, "周卡", "20.00", 0, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        openFromAccountCentre("xt_ll_order_over");
        tapText("order_list_tab", "返利订单");
        tapRow("rebate_order_list", "30.00");
        tap("rebate_order_resubmit");

        tap("rebate_apply_game_account_selector");
        ((OptionWheelView) await("game_account_wheel")).getFirstWheelView().setCurrentItem(1);
        tap("game_account_wheel_confirm");
        waitFor(() -> amount().endsWith("150.00"));
        assertEquals("小号二", text("rebate_apply_game_account_selector"));
        // 起始时间选今天: 只计今天付了的
        tap("rebate_apply_recharge_start_time");
        tap("time_wheel_confirm");
        waitFor(() -> amount().endsWith("50.00") && !amount().endsWith("150.00"));

        tap("rebate_apply_submit");
        tap("rebate_apply_ok");
        waitFor(() -> count("rebate_order_list") == 2);
        JSONObject apply = xt.rebateApplies.get(user).get(0);
        assertEquals(second.uid, apply.getString("uid"));
        assertEquals(activity, apply.getInt("bt_id"));
        assertEquals("50.0", apply.getString("recharge_money"));
        assertEquals(0, apply.getInt("status"));
    }

    private String amount() {
        return String.valueOf(((TextView) find("rebate_apply_recharge_amount_edit")).getText());
    }
}
