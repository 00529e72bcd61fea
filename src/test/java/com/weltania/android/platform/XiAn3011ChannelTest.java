package com.weltania.android.platform;

import android.app.Activity;

import com.ixtalor.sdk.XTTestCase;
import com.ixtalor.sdk.ui.addiction.AntiAddictionTest;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.db.OptionManager;
import com.ixtalor.stub.XTServer;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.core.WeltaNiaCore;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class XiAn3011ChannelTest extends XTTestCase {

    /** The sub-account the game got at its last login. */
    private WeltaNiaUser gameUser;

    @Override
    public void onLoginFinished(WeltaNiaState state, WeltaNiaUser user) {
        gameUser = user;
        super.onLoginFinished(state, user);
    }

    @Test
    public void initRegistersTheXTSDK() throws Exception {
        assertEquals(XiAn3011Channel.class, WeltaNiaCore.getChannel().getClass());
        WeltaNiaApi.getInstance().onInit();
        waitForEvent("onInitFinished success");
        waitFor(() -> !xt.requests.isEmpty());
        assertTrue(xt.requests.get(0), xt.requests.get(0).startsWith("/api/getSdkUpdate "));
        assertEquals("3011", OptionManager.with().getGameId());
        assertEquals("xt-access-key", OptionManager.with().getAccessKey());
    }

    @Test
    public void accountLoginReachesTheGame() throws Exception {
        XTServer.User user = xtLogin();
        String last = server.requests.get(server.requests.size() - 1);
        assertTrue(last, last.startsWith("/login/platform ") && last.contains("openId=br3011_" + user.subs.get(0).uid));
        assertFalse(String.valueOf(gameUser), gameUser.getToken() == null || gameUser.getToken().isEmpty());
    }

    /** A player without real name, with one default sub-account, logs in through the account form. */
    private XTServer.User logInWithoutRealName() throws Exception {
        XTServer.User user = xt.addUser("player02", "secret02");
        xt.addSub(user, "小号二").isDefault = 1;
        openLogin();
        clickView("xt_account_login");
        type("xt_edit_account", "player02");
        type("xt_edit_password", "secret02");
        clickView("xt_tv_login");
        return user;
    }

    private long loginFailures() {
        return events.stream().filter("onLoginFinished error"::equals).count();
    }

    @Test
    public void realNameFormCompletesTheLogin() throws Exception {
        XTServer.User user = logInWithoutRealName();
        Activity alert = AntiAddictionTest.alert(this::waitFor);
        assertEquals("实名认证", AntiAddictionTest.text(alert, "anti_addiction_alert_title"));
        alert.findViewById(id("anti_addiction_alert_confirm")).performClick();
        type("xt_tv_name", "李四");
        type("xt_tv_card", "110101199003071234");
        clickView("xt_tv_confirm_submit");
        waitForEvent("onLoginFinished success");
        assertEquals("110101199003071234", user.idcard);
        assertTrue(alert.isFinishing());
        assertTrue(server.requests.toString(), server.requests.stream()
                .anyMatch(r -> r.startsWith("/game/sdk/identify ") && r.contains("realName=李四")
                        && r.contains("openId=br3011_" + user.subs.get(0).uid)));
        assertTrue(xt.requests.stream().anyMatch(r -> r.startsWith("/api/getUserIndulgeNew ")));
        assertTrue(xt.requests.stream().anyMatch(r -> r.startsWith("/cp/loginNotify ")));
    }

    @Test
    public void guestRefusedOrNotRealNamedLoginsFail() throws Exception {
        xt.visitors = 1;
        xt.addUser("player03", "secret03").idcard = "110101199003071234";
        logInWithoutRealName();
        // 游客
        AntiAddictionTest.alert(this::waitFor).findViewById(id("anti_addiction_alert_cancel")).performClick();
        waitFor(() -> loginFailures() == 1);

        // 身份证已被其他账号实名：认证失败，以游客进入
        WeltaNiaApi.getInstance().onLogin(true);
        AntiAddictionTest.alert(this::waitFor).findViewById(id("anti_addiction_alert_confirm")).performClick();
        type("xt_tv_name", "李四");
        type("xt_tv_card", "110101199003071234");
        clickView("xt_tv_confirm_submit");
        Activity failure = AntiAddictionTest.alert(this::waitFor);
        assertEquals("该身份证已被其他账号实名认证", AntiAddictionTest.text(failure, "anti_addiction_alert_content"));
        failure.findViewById(id("anti_addiction_alert_confirm")).performClick();
        waitFor(() -> loginFailures() == 2);

        // SDK配置不要求实名：未实名玩家登录失败
        xt.idcardStatus = 0;
        WeltaNiaApi.getInstance().onLogin(true);
        waitFor(() -> loginFailures() == 3);
        assertFalse(events.contains("onLoginFinished success"));
    }

    private String roleMessage;

    @Override
    public void onUpRoleFinished(WeltaNiaState state, WeltaNiaRole role) {
        super.onUpRoleFinished(state, role);
        roleMessage = state.getMsg();
    }

    @Test
    public void roleReachesTheXTSDK() throws Exception {
        XTServer.User user = xtLogin();
        WeltaNiaApi.getInstance().onUpRole(role());
        waitForEvent("onUpRoleFinished success");
        Map<String, String> posted = xt.roles.get(user.subs.get(0).uid + "/s1/r9");
        String[] fields = {"servername=一区", "rolename=勇者", "rolelevel=30", "roleviplevel=2", "rolegold=100",
                "rolediamond=0", "roleprofession=法师", "reincarnationlevel=1", "combat=5000"};
        for (String field : fields) {
            assertEquals(field, field.split("=")[1], posted.get(field.split("=")[0]));
        }

        // 小号已在别处删除
        user.subs.clear();
        WeltaNiaApi.getInstance().onUpRole(role());
        waitForEvent("onUpRoleFinished error");
        assertEquals("小号不存在", roleMessage);
    }

    @Test
    public void logoutAndExitGoThroughTheXTSDK() throws Exception {
        XTServer.User user = xtLogin();
        WeltaNiaApi.getInstance().onLogout();
        waitForEvent("onLogoutFinished success");
        waitFor(() -> user.token.isEmpty());
        assertFalse(AccountManager.with().isAuthToken());

        WeltaNiaApi.getInstance().onExit();
        clickView("msg_alert_confirm");
        waitForEvent("onExitFinished success");
    }
}
