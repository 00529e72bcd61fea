package com.ixtalor.sdk.ui.auth;

import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QuickLoginFragmentTest extends AuthTestCase {

    @Test
    public void generatedNameRegistersAndLogsIn() throws Exception {
        xt.addUser("taken01", "secret01");
        openLogin();
        clickView("xt_quick_register");
        waitFor(() -> view("xt_edit_account") != null && text("xt_edit_account").matches("xt\\d{6}"));
        String username = text("xt_edit_account");

        clickView("xt_tv_register");
        assertEquals("请设置密码", xtToast());
        type("xt_edit_password", "123456");
        clickView("xt_tv_register");
        assertEquals("密码需为6-15位字母与数字组合，且以字母开头", xtToast());
        type("xt_edit_account", "12abcdef");
        type("xt_edit_password", "secret01");
        clickView("xt_tv_register");
        assertEquals("用户名为字母开头的6-15位数字、字母组合", xtToast());
        type("xt_edit_account", "taken01");
        clickView("xt_tv_register");
        waitFor(() -> "用户名已存在".equals(xtToast()));

        type("xt_edit_account", username);
        clickView("xt_tv_register");
        // 注册后登录，新帐号还没有小号：进入创建小号
        waitForView("xt_et_nickname");
        assertEquals("secret01", xt.users.get(xt.users.size() - 1).password);
        String login = xt.requests.get(xt.requests.size() - 2);
        assertTrue(login, login.startsWith("/api/login ") && login.contains("username=" + username));
        assertEquals(xt.users.get(xt.users.size() - 1).token, AccountManager.with().getToken());
    }
}
