package com.ixtalor.sdk.ui.auth;

import com.ixtalor.stub.XTServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MobileLoginFragmentTest extends AuthTestCase {

    @Test
    public void smsCodeLogsInAndAsksForAPassword() throws Exception {
        // 手机号注册、尚未设置密码的玩家
        XTServer.User user = player("m13800138000", "", true);
        user.mobile = "13800138000";
        openLogin();
        type("xt_edit_phone", "13800138000");
        clickView("xt_send_code");
        waitFor(() -> xt.codes.containsKey("13800138000") && text("xt_send_code").matches("\\d+s"));
        assertFalse(view("xt_send_code").isClickable());

        type("xt_edit_verification_code", "000000"); // 验证码为六位、不以0开头
        clickView("xt_tv_login");
        waitFor(() -> failures.contains("验证码错误"));
        assertFalse(events.contains("onLoginFinished success"));

        pause();
        type("xt_edit_verification_code", xt.codes.get("13800138000"));
        clickView("xt_tv_login");
        type("xt_et_again_new_password", "newpass01");
        clickView("xt_tv_submit");
        waitForEvent("onLoginFinished success");
        assertEquals("newpass01", user.password);
        assertTrue(xt.requests.toString(), xt.requests.toString().contains("/api/setPassword "));
    }
}
