package com.ixtalor.sdk.ui.auth;

import android.os.Looper;
import android.widget.ListView;

import com.ixtalor.sdk.ui.auth.adapter.SecondaryAccountAdapter;
import com.ixtalor.stub.XTServer;
import com.weltania.android.core.WeltaNiaApi;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SecondaryAccountListDialogTest extends AuthTestCase {

    private void logIn() throws InterruptedException {
        openLogin();
        clickView("xt_account_login");
        type("xt_edit_account", "player06");
        type("xt_edit_password", "secret06");
        clickView("xt_tv_login");
    }

    /** The adapter of the showing sub-account list, or null. */
    private SecondaryAccountAdapter list() {
        ListView list = view("xt_list_view");
        return list == null ? null : (SecondaryAccountAdapter) list.getAdapter();
    }

    private String lastSubLogin() {
        for (int i = xt.requests.size() - 1; i >= 0; i--) {
            if (xt.requests.get(i).startsWith("/api/userPlayLogin ")) {
                return xt.requests.get(i);
            }
        }
        return "";
    }

    @Test
    public void theListSetsTheDefaultAndEntersTheChosenOne() throws Exception {
        XTServer.User user = player("player06", "secret06", false);
        XTServer.Sub first = xt.addSub(user, "小号一"), second = xt.addSub(user, "小号二");
        logIn();
        waitForView("xt_list_view");
        SecondaryAccountAdapter list = list();
        assertEquals(first.uid, list.getSelectedAccount().getUid());
        // 首次进入时弹出小号说明，关闭后不再弹出
        waitFor(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(id("xt_iv_close")).performClick();
        waitFor(() -> user.firstUserPlay == 1);

        ListView listView = view("xt_list_view");
        list.getView(1, null, listView).findViewById(id("xt_iv_default")).performClick();
        waitFor(() -> list.getItem(1).getIsDefault() == 1);
        assertEquals(1, second.isDefault);
        list.getView(1, null, listView).findViewById(id("xt_iv_default")).performClick();
        waitFor(() -> list.getItem(1).getIsDefault() == 0);
        assertEquals(0, second.isDefault);
        list.getView(1, null, listView).findViewById(id("xt_root_layout")).performClick();
        clickView("xt_tv_submit");
        waitForEvent("onLoginFinished success");
        assertTrue(lastSubLogin(), lastSubLogin().contains("uid=" + second.uid));

        // 再次登录：列表选中上次进入的小号
        events.clear();
        WeltaNiaApi.getInstance().onLogin(false);
        waitFor(() -> list() != null && list() != list);
        assertEquals(second.uid, list().getSelectedAccount().getUid());
    }

    /** 进入游戏 tapped before the first-play note came: the game is entered and no note follows the list. */
    @Test
    public void enteredBeforeTheFirstPlayNoteCame() throws Exception {
        xt.addSub(player("player06", "secret06", false), "小号一");
        logIn();
        clickView("xt_tv_submit");
        waitForEvent("onLoginFinished success");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(popup());
    }

    @Test
    public void aSubAccountIsCreatedWhenThereIsNone() throws Exception {
        XTServer.User user = player("player06", "secret06", false);
        user.firstUserPlay = 1;
        logIn();
        type("xt_et_nickname", "小号");
        clickView("xt_tv_submit");
        assertEquals("请输入3-12位的名字", xtToast());
        type("xt_et_nickname", "我的小号");
        clickView("xt_tv_submit");
        waitFor(() -> list() != null && list().getCount() == 1);
        assertEquals("我的小号", user.subs.get(0).nickname);
        assertEquals(user.subs.get(0).uid, list().getSelectedAccount().getUid());
        clickView("xt_tv_submit");
        waitForEvent("onLoginFinished success");
        assertTrue(lastSubLogin(), lastSubLogin().contains("uid=" + user.subs.get(0).uid));
    }
}
