package com.ixtalor.sdk.ui.account;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixtalor.sdk.XTTestCase;
import com.ixtalor.sdk.ui.menu.MenuFragment;
import com.ixtalor.stub.XTServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The account centre, the menu's first tab, and the screens it opens. */
public class AccountFragmentTest extends XTTestCase {

    private MenuFragment menu;

    /** The account shows, and each screen opens in its container and comes back to the account. */
    @Test
    public void showsAccountAndOpensEachScreen() throws Exception {
        xtLogin();
        openAccount();
        assertEquals("账号：player01", text("xt_tv_username"));
        assertEquals("小号：小号一", text("xt_tv_sub_account"));
        assertEquals("未绑定", text("tv_bind_flag"));
        assertEquals("未设置", text("tv_set_level2_password_flag"));
        assertEquals("已认证", text("tv_verified_flag"));
        String[][] screens = {{"xt_rl_binding_phone", "bind_mobile_toolbar"},
                {"xt_rl_update_password", "modify_password_toolbar"},
                {"xt_rl_set_level2_password", "setting_security_code_toolbar"},
                {"xt_rl_verified", "realname_auth_toolbar"}};
        for (String[] screen : screens) {
            tap(screen[0]);
            back(screen[1]);
            waitFor(() -> in("account_container").getVisibility() == View.GONE);
        }
    }

    /** Bind: the code the server sends fills in, the number is bound; changing it asks for a security code. */
    @Test
    public void bindsMobile() throws Exception {
        XTServer.User user = xtLogin();
        openAccount();
        tap("xt_rl_binding_phone");
        fill("xt_et_account", "13800138000");
        tap("xt_tv_send");
        waitFor(() -> text("xt_et_code").equals(xt.codes.get("13800138000")));
        tap("xt_tv_next");
        waitFor(() -> "已绑定手机号:138******00".equals(text("xt_tv_bind_mobile")));
        assertEquals("13800138000", user.mobile);
        tap("xt_tv_update_bind_phone");
        waitFor(() -> "请先设置安全密码".equals(ShadowToast.getTextOfLatestToast()));
        back("bind_mobile_toolbar");
        waitFor(() -> "已绑定".equals(text("tv_bind_flag")));
    }

    /** Change: the old number is verified by its code first (another number is refused), then the new one is bound. */
    @Test
    public void changesMobile() throws Exception {
        XTServer.User user = player("player01", "secret01", true);
        user.mobile = "13800138000";
        user.paycode = "123456";
        xtLogin(user, "onLoginFinished success");
        openAccount();
        tap("xt_rl_binding_phone");
        tap("xt_tv_update_bind_phone");
        fill("xt_et_phone", "13900139000");
        tap("xt_tv_send");
        waitFor(() -> "手机号与绑定的手机号不一致".equals(ShadowToast.getTextOfLatestToast()));
        fill("xt_et_phone", "13800138000");
        tap("xt_tv_send");
        waitFor(() -> text("xt_et_code").equals(xt.codes.get("13800138000")));
        tap("xt_tv_submit");
        waitFor(() -> step() instanceof BindMobile4Fragment && step().isVisible());
        fill("xt_et_phone", "13900139000");
        tap("xt_tv_send");
        waitFor(() -> xt.codes.containsKey("13900139000"));
        // 倒计时中不能再发
        TextView send = step().getView().findViewById(id("xt_tv_send"));
        waitFor(() -> !send.isEnabled() && send.getText().toString().matches("\\d{1,2}s"));
        fill("xt_et_code", xt.codes.get("13900139000"));
        tap("xt_tv_submit");
        waitFor(() -> in("account_container").getVisibility() == View.GONE);
        assertEquals("13900139000", user.mobile);
    }

    /** A wrong old password is refused with the server's message; a changed one logs the player out. */
    @Test
    public void modifiesPassword() throws Exception {
        XTServer.User user = xtLogin();
        openAccount();
        tap("xt_rl_update_password");
        fill("xt_old_pwd", "wrong01");
        fill("xt_new_pwd", "newpass1");
        fill("xt_re_new_pwd", "newpass1");
        tap("xt_commit_change");
        waitFor(() -> "修改密码失败:原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        fill("xt_old_pwd", "secret01");
        tap("xt_commit_change");
        waitForEvent("onLogoutFinished success");
        assertEquals("newpass1", user.password);
        waitFor(() -> user.token.isEmpty());
    }

    /** Set: the bound number's code, then the password twice (they must match); then change it the same way. */
    @Test
    public void setsAndChangesSecurityCode() throws Exception {
        XTServer.User user = player("player01", "secret01", true);
        user.mobile = "13800138000";
        xtLogin(user, "onLoginFinished success");
        openAccount();
        for (String code : new String[]{"123456", "654321"}) {
            tap("xt_rl_set_level2_password");
            assertEquals(user.paycode.isEmpty() ? "设置安全密码" : "修改安全密码", title("setting_security_code_toolbar"));
            fill("xt_et_account", "13800138000");
            tap("xt_tv_send");
            waitFor(() -> xt.codes.containsKey("13800138000") && !in("xt_tv_send").isEnabled());
            // 未填验证码就下一步：倒计时照走，到时可再发
            tap("xt_tv_next");
            waitFor(() -> "请输入短信验证码".equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            assertEquals("重新获取", text("xt_tv_send"));
            fill("xt_et_code", xt.codes.get("13800138000"));
            tap("xt_tv_next");
            fill("xt_et_level2_pwd", code);
            fill("xt_et_level2_repwd", "111111");
            tap("xt_tv_set_level2_pwd_confirm");
            waitFor(() -> "两次输入的密码不一直".equals(ShadowToast.getTextOfLatestToast()));
            fill("xt_et_level2_repwd", code);
            tap("xt_tv_set_level2_pwd_confirm");
            waitFor(() -> in("account_container").getVisibility() == View.GONE);
            assertEquals(code, user.paycode);
            assertEquals("已设置", text("tv_set_level2_password_flag"));
        }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    /** The nickname is held to 8 characters, saved on the server and shown. */
    @Test
    public void modifiesNickname() throws Exception {
        XTServer.User user = xtLogin();
        openAccount();
        tap("xt_tv_nick_name");
        type("xt_et_nickname", "一二三四五六七八九十");
        assertEquals("一二三四五六七八", String.valueOf(((EditText) view("xt_et_nickname")).getText()));
        assertEquals("8/8", String.valueOf(((TextView) view("xt_tv_count")).getText()));
        type("xt_et_nickname", "新昵称");
        clickView("xt_tv_submit");
        waitFor(() -> "新昵称".equals(text("xt_tv_nick_name")));
        assertEquals("新昵称", user.nickname);
    }

    /**
     * A player whose game does not require real names logs in without one (the channel refuses the game's login);
     * the form's real name shows masked, and completes the game's login.
     */
    @Test
    public void submitsRealName() throws Exception {
        XTServer.User user = xtLoginWithoutRealName();
        openAccount();
        assertEquals("未认证", text("tv_verified_flag"));
        tap("xt_rl_verified");
        fill("realname_auth_edit_name", "李四");
        fill("realname_auth_edit_idcard", "110101199001011234");
        tap("realname_auth_submit");
        waitFor(() -> ((ViewSwitcher) in("realname_auth_switcher")).getDisplayedChild() == 1);
        assertEquals("李*", text("realname_auth_name"));
        assertEquals("11010***********34", text("realname_auth_card"));
        assertEquals("110101199001011234", user.idcard);
        waitForEvent("onLoginFinished success");
    }

    /** A real-named player with one default sub-account, as xtLogin's. */
    /** Shows the menu as a caller would; its first tab is the account centre. */
    private void openAccount() throws InterruptedException {
        menu = new MenuFragment().showDialog(game().getFragmentManager(), "xian_tu_menu_content");
        waitFor(() -> account() != null && account().isVisible() && text("xt_tv_username").startsWith("账号"));
    }

    private AccountFragment account() {
        return (AccountFragment) menu.getChildFragmentManager().findFragmentById(id("menu_container"));
    }

    /** The screen open in the account centre. */
    private Fragment screen() {
        return account().getChildFragmentManager().findFragmentById(id("account_container"));
    }

    /** The step shown by the bind mobile screen. */
    private Fragment step() {
        return screen().getChildFragmentManager().findFragmentById(id("bind_mobile_container"));
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V in(String name) {
        return (V) menu.getDialog().findViewById(id(name));
    }

    private String text(String name) {
        TextView view = in(name);
        return view == null ? "" : String.valueOf(view.getText());
    }

    /** Taps the view, half a second after the last tap at least (the XTSDK's buttons ignore quicker ones). */
    private void tap(String name) throws InterruptedException {
        waitFor(() -> in(name) != null && in(name).isShown());
        Thread.sleep(500);
        in(name).performClick();
    }

    private void fill(String name, String text) throws InterruptedException {
        waitFor(() -> in(name) != null && in(name).isShown());
        ((EditText) in(name)).setText(text);
    }

    /** Taps the toolbar's back button. */
    private void back(String toolbar) throws InterruptedException {
        waitFor(() -> in(toolbar) != null && in(toolbar).isShown());
        ViewGroup bar = in(toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    private String title(String toolbar) throws InterruptedException {
        waitFor(() -> in(toolbar) != null && in(toolbar).isShown());
        ViewGroup bar = in(toolbar);
        for (int i = bar.getChildCount() - 1; i >= 0; i--) { // the title is its last text, after the back word
            if (bar.getChildAt(i) instanceof TextView) {
                return String.valueOf(((TextView) bar.getChildAt(i)).getText());
            }
        }
        return null;
    }
}
