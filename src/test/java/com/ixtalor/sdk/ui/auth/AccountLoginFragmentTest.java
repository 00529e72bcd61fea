package com.ixtalor.sdk.ui.auth;

import android.widget.ListView;

import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.LoginRecord;
import com.ixtalor.stub.XTServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountLoginFragmentTest extends AuthTestCase {

    /** Logs in with the account form; the account has no sub-account yet, and the player switches account. */
    private void tryAccount(String username, String password) throws InterruptedException {
        type("xt_edit_account", username);
        type("xt_edit_password", password);
        clickView("xt_tv_login");
        clickView("xt_tv_switch_account");
        waitForView("xt_edit_account");
        pause();
    }

    private ListView records() throws InterruptedException {
        clickView("xt_rl_record_icon");
        waitFor(() -> popup() != null && popup().isShowing());
        return popup().getContentView().findViewById(id("list"));
    }

    @Test
    public void loginRecordsArePickedAndDeleted() throws Exception {
        xt.addUser("player01", "secret01");
        xt.addUser("player03", "secret03");
        openLogin();
        clickView("xt_account_login");
        tryAccount("player01", "secret01");
        tryAccount("player03", "secret03");

        ListView list = records();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("player03", ((LoginRecord) list.getAdapter().getItem(0)).getAccount());
        list.getAdapter().getView(0, null, list).findViewById(id("iv_close")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        waitFor(() -> AccountManager.with().findLoginRecordByType(null).size() == 1);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("player01", text("xt_edit_account"));
        type("xt_edit_password", "secret01");
        clickView("xt_tv_login");
        waitForView("xt_et_nickname");
        String login = xt.requests.get(xt.requests.size() - 2);
        assertTrue(login, login.startsWith("/api/login ") && login.contains("username=player01"));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        XTServer.User user = player("player02", "secret02", true);
        user.mobile = "13900139000";
        openLogin();
        clickView("xt_account_login");
        clickView("xt_forget_password");
        type("xt_et_account", "13900139000");
        assertEquals("验证码将发送至手机号码：139****9000，请注意查收", text("xt_tv_phone"));
        clickView("xt_tv_send");
        waitFor(() -> xt.codes.containsKey("13900139000") && text("xt_tv_send").matches("\\d+s"));
        type("xt_et_code", "000000");
        clickView("xt_tv_next");
        waitFor(() -> "验证码错误".equals(xtToast()));

        type("xt_et_code", xt.codes.get("13900139000"));
        clickView("xt_tv_next");
        type("xt_et_new_password", "newpass02");
        type("xt_et_again_new_password", "newpass03");
        clickView("xt_tv_submit");
        assertEquals("两次密码输入不一致", xtToast());
        pause();
        type("xt_et_again_new_password", "newpass02");
        clickView("xt_tv_submit");
        waitFor(() -> "重置密码成功".equals(xtToast()));
        assertEquals("newpass02", user.password);

        type("xt_edit_account", "player02");
        type("xt_edit_password", "newpass02");
        clickView("xt_tv_login");
        waitForEvent("onLoginFinished success");
    }
}
