package com.ixtalor.sdk.ui.menu;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.ixtalor.sdk.XTTestCase;
import com.ixtalor.sdk.ui.account.AccountFragment;
import com.ixtalor.sdk.ui.customer.CustomerServiceFragment;
import com.ixtalor.sdk.ui.game.GameDiscountFragment;
import com.ixtalor.sdk.ui.menu.msg.MsgCenterFragment;
import com.ixtalor.sdk.ui.welfare.WelfareFragment;
import com.ixtalor.stub.XTServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuFragmentTest extends XTTestCase {

    /** The menu as a caller shows it: its tabs switch their screens, and the badges follow the server's red dots. */
    @Test
    public void tabsSwitchScreensAndBadgesFollowRedBall() throws Exception {
        XTServer.User user = xtLogin();
        user.tidings = 2;
        MenuFragment menu = new MenuFragment().showDialog(game().getFragmentManager(), "xian_tu_menu_content");
        waitForView("menu_list_view");
        ListView tabs = view("menu_list_view");
        waitFor(() -> tabs.getChildCount() == 5 && badge(tabs, 3) == View.VISIBLE);
        assertEquals(View.GONE, badge(tabs, 1));
        Class<?>[] screens = {AccountFragment.class, GameDiscountFragment.class, WelfareFragment.class,
                MsgCenterFragment.class, CustomerServiceFragment.class};
        for (int i = screens.length - 1; i >= 0; i--) {
            tabs.performItemClick(tabs.getChildAt(i), i, i);
            Class<?> screen = screens[i];
            waitFor(() -> screen.isInstance(screen(menu)) && screen(menu).isVisible());
            assertTrue(tabs.getChildAt(i).findViewById(id("menu_tab_title")).isSelected());
        }
    }

    private static int badge(ListView tabs, int position) {
        return tabs.getChildAt(position).findViewById(id("menu_tab_badge")).getVisibility();
    }

    static Fragment screen(MenuFragment menu) {
        return menu.getChildFragmentManager().findFragmentById(id("menu_container"));
    }
}
