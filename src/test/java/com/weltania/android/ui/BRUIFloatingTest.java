package com.weltania.android.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.brplug.brgame.BRNative;
import com.weltania.android.R;
import com.weltania.android.WeltaNiaTestCase;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.utils.BRSQLite;
import com.weltania.android.utils.BRUtils;
import com.weltania.stub.WeltaNiaServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BRUIFloatingTest extends WeltaNiaTestCase {

    private boolean shown() {
        return BRUIFloating.getInstance().getParent() != null;
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        BRUIFloating.getInstance().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private WebView openMenu() throws Exception {
        waitFor(this::shown);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) BRUIFloating.getInstance().getLayoutParams();
        touch(MotionEvent.ACTION_DOWN, at.x, at.y);
        touch(MotionEvent.ACTION_UP, at.x, at.y);
        return waitForDialog(BRUIControl.class).findViewById(R.id.brWebView);
    }

    @Test
    public void ballShowsWhenLoggedInAndNoDialogShows() throws Exception {
        assertFalse(shown());
        login();
        waitFor(this::shown);
        activity.pause();
        waitFor(() -> !shown());
        activity.resume();
        waitFor(this::shown);
        WeltaNiaApi.getInstance().onExit();
        BRUIExit exit = waitForDialog(BRUIExit.class);
        waitFor(() -> !shown());
        click(exit, R.id.brPositive);
        waitFor(this::shown);
    }

    @Test
    public void draggingTheBallToTheHideAreaHidesIt() throws Exception {
        login();
        waitFor(this::shown);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) BRUIFloating.getInstance().getLayoutParams();
        int size = BRUtils.dp2px(48);
        int x = BRUtils.getScreenW() / 2 - size / 2;
        int y = BRUtils.getScreenH() - size - size - size / 2;
        touch(MotionEvent.ACTION_DOWN, at.x, at.y);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertFalse(shown());
        assertEquals(string(R.string.weltania_floating_removed), toast());
    }

    @Test
    public void tappingTheBallOpensTheMenuTabs() throws Exception {
        WeltaNiaServer.Account account = login();
        WeltaNiaApi.getInstance().onUpRole(role());
        waitForEvent("onUpRoleFinished success");
        WebView page = openMenu();
        assertFalse(shown());
        String tab = server.url() + "/web/%s?userId=" + account.userId + "&cpServerId=s1&cpRoleId=r9";
        assertEquals(String.format(tab, "account"), shadowOf(page).getLastLoadedUrl());

        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.getParent()).getChildAt(1);
        RadioButton gift = (RadioButton) tabs.getChildAt(1);
        assertEquals("礼包", gift.getText().toString());
        gift.setChecked(true);
        assertEquals(String.format(tab, "gift"), shadowOf(page).getLastLoadedUrl());
        waitFor(() -> {
            Drawable icon = gift.getCompoundDrawables()[1];
            return icon != null && icon.getCurrent() instanceof BitmapDrawable;
        });
        assertTrue(server.requests.toString(), server.requests.contains("/icon/gift_active.png {}"));
    }

    @Test
    public void menuPagesUseTheJsBridge() throws Exception {
        WeltaNiaServer.Account account = login();
        WebView page = openMenu();
        js(page, "copyTextJS", "WN1001");
        waitFor(() -> string(R.string.weltania_copy_success).equals(toast()));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("WN1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        js(page, "openUrlByBrowserJS", server.url() + "/web/help");
        waitFor(() -> shadowOf(activity.get()).peekNextStartedActivity() != null);
        assertEquals(server.url() + "/web/help", shadowOf(activity.get()).getNextStartedActivity().getDataString());

        BRSQLite.save(account.userId, account.userName, BRNative.e("secret"));
        js(page, "onPwdChangeJS", account.userId, "secret2");
        assertEquals(BRNative.e("secret2"), BRSQLite.lastRecent().password);

        js(page, "exitWebViewJS");
        waitFor(() -> !dialog().isShowing());
        js(page, "bindIdentifyJS");
        waitForDialog(BRUIIdentify.class);
    }

    @Test
    public void changeAccountFromTheMenuLogsOut() throws Exception {
        login();
        WebView page = openMenu();
        js(page, "changeAccountJS");
        waitForEvent("onLogoutFinished success");
        assertFalse(dialog().isShowing());
        assertFalse(WeltaNiaData.isLogged());
    }
}
