package com.ixtalor.sdk.ui.account;

import com.ixtalor.sdk.core.util.BitmapCodeHelper;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.MenuScreenTestCase;
import com.ixtalor.stub.XTServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SecondaryAccountListTest extends MenuScreenTestCase {

    /** The sub-account manager lists, adds, renames, sets the default, deletes with its picture code and switches. */
    @Test
    public void managesAndSwitchesSubAccounts() throws Exception {
        XTServer.User user = xtLogin();
        xt.addSub(user, "备用号");
        openFromAccountCentre("xt_rl_trumpet_manage");
        row("secondary_account_list_view", "小号一");

        tap("secondary_account_list_add");
        enter("xt_et_small", "小号二");
        tap("xt_tv_determine");
        row("secondary_account_list_view", "小号二").findViewById(id("xt_iv_update")).performClick();
        enter("xt_et_small", "改名");
        tap("xt_tv_determine");
        waitForToast("小号昵称格式不符");
        enter("xt_et_small", "小号三");
        tapAgain("xt_tv_determine");
        row("secondary_account_list_view", "小号三").findViewById(id("xt_iv_default")).performClick();
        XTServer.Sub third = user.subs.get(2);
        waitFor(() -> third.isDefault == 1 && user.subs.get(0).isDefault == 0);
        assertEquals("小号三", third.nickname);

        row("secondary_account_list_view", "备用号").findViewById(id("xt_iv_delete")).performClick();
        tap("msg_alert_confirm");
        enter("xt_edit_code", "????");
        tap("xt_tv_confirm_submit");
        waitForToast("验证码错误");
        enter("xt_edit_code", BitmapCodeHelper.with().getVerifyCode());
        tapAgain("xt_tv_confirm_submit");
        waitForToast("删除成功");
        assertEquals(2, user.subs.size());

        row("secondary_account_list_view", "小号三").findViewById(id("xt_root_layout")).performClick();
        tap("secondary_account_list_switcher");
        tap("secondary_account_switcher_confirm");
        waitForEvent("onLogoutFinished success");
        waitFor(() -> events.lastIndexOf("onLoginFinished success") > events.indexOf("onLogoutFinished success"));
        assertEquals(third.uid, AccountManager.with().getUid());
    }
}
