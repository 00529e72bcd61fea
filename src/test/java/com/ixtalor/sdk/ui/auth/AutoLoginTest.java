package com.ixtalor.sdk.ui.auth;

import android.app.DialogFragment;
import android.os.Looper;

import com.ixtalor.sdk.XTTestCase;
import com.ixtalor.stub.XTServer;
import com.weltania.android.core.WeltaNiaApi;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AutoLoginTest extends XTTestCase {

    private long logins() {
        return events.stream().filter("onLoginFinished success"::equals).count();
    }

    private String lastPlatformLogin() {
        return server.requests.stream().filter(r -> r.startsWith("/login/platform ")).reduce((a, b) -> b).orElse("");
    }

    /** The game starts again, and logs in: the XTSDK's saved account outlives the process. */
    private void restartAndLogIn() throws Exception {
        resetXTSDK();
        WeltaNiaApi.getInstance().onInit();
        waitFor(() -> events.stream().filter("onInitFinished success"::equals).count() == 2);
        events.remove("onInitFinished success");
        WeltaNiaApi.getInstance().onLogin(true);
    }

    @Test
    public void savedTokenLogsInAgain() throws Exception {
        XTServer.User user = xtLogin();
        String token = user.token;
        restartAndLogIn();
        waitFor(() -> logins() == 2);
        assertTrue(xt.requests.stream()
                .anyMatch(r -> r.startsWith("/api/checkToken ") && r.contains("token=" + token)));
        assertTrue(lastPlatformLogin().contains("openId=br3011_" + user.subs.get(0).uid));

        // 保存的token已失效：改为手动登录
        user.token = "";
        restartAndLogIn();
        waitForView("xt_account_login");
        assertEquals(2, logins());
    }

    @Test
    public void autoLoginDialogSwitchesAccount() throws Exception {
        xtLogin();
        XTServer.User other = xt.addUser("player09", "secret09");
        other.realname = "王五";
        other.idcard = "110101198805051234";
        xt.addSub(other, "小号九").isDefault = 1;
        restartAndLogIn();
        // 自动登录弹窗一出现，玩家就点切换账号
        DialogFragment[] auto = {null};
        for (int i = 0; i < 1000 && (auto[0] == null || auto[0].getDialog() == null); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            auto[0] = (DialogFragment) game().getFragmentManager().findFragmentByTag("AutoLoginDialog");
        }
        auto[0].getDialog().findViewById(id("xt_btn_switch_account")).performClick();
        clickView("xt_account_login");
        type("xt_edit_account", "player09");
        type("xt_edit_password", "secret09");
        clickView("xt_tv_login");
        waitFor(() -> logins() == 2);
        assertTrue(lastPlatformLogin(), lastPlatformLogin().contains("openId=br3011_" + other.subs.get(0).uid));
        waitFor(() -> true);
        assertEquals(2, logins());
    }
}
