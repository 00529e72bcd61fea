package com.ixtalor.sdk.ui.menu;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.ixtalor.sdk.ui.MenuTabTestCase;
import com.ixtalor.sdk.ui.account.AccountFragment;
import com.ixtalor.sdk.ui.customer.CustomerServiceFragment;
import com.ixtalor.sdk.ui.game.GameDiscountFragment;
import com.ixtalor.sdk.ui.menu.msg.MsgCenterFragment;
import com.ixtalor.sdk.ui.welfare.WelfareFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuFragmentTest extends MenuTabTestCase {

    /** The menu as a caller shows it: its tabs switch their screens, and the badges follow the server's red dots. */
    @Test
    public void tabsSwitchScreensAndBadgesFollowRedBall() throws Exception {
        xtLogin();
        xt.addArticle(xt.notices, "停服维护公告", xt.url() + "/notice.html");
        xt.coupons.add(xt.new Coupon());
        MenuFragment menu = new MenuFragment().showDialog(game().getFragmentManager(), "xian_tu_menu_content");
        ListView tabs = waitForView("menu_list_view");
        waitFor(() -> tabs.getChildCount() == 5 && badge(tabs, 1) == View.VISIBLE && badge(tabs, 3) == View.VISIBLE);
        Class<?>[] screens = {AccountFragment.class, GameDiscountFragment.class, WelfareFragment.class,
                MsgCenterFragment.class, CustomerServiceFragment.class};
        for (int i = screens.length - 1; i >= 0; i--) {
            tabs.performItemClick(tabs.getChildAt(i), i, i);
            Class<?> screen = screens[i];
            waitFor(() -> screen.isInstance(screen(menu)) && screen(menu).isVisible());
            assertTrue(tabs.getChildAt(i).findViewById(id("menu_tab_title")).isSelected());
        }

        // the coupon received, the notice read: their badges go
        clickRow(tabs, 1);
        rows(menu.getView(), "xt_discount_list_view", 1).getChildAt(0).findViewById(id("xt_tv_status")).performClick();
        waitFor(() -> badge(tabs, 1) == View.GONE);
        assertEquals(View.VISIBLE, badge(tabs, 3));
        clickRow(tabs, 3);
        clickRow(rows(menu.getView(), "xt_notice_list", 1), 0);
        waitFor(() -> find(menu.getView(), "notice_detail_toolbar") != null);
        back(menu.getView(), "notice_detail_toolbar");
        waitFor(() -> badge(tabs, 3) == View.GONE);
    }

    private static int badge(ListView tabs, int position) {
        return tabs.getChildAt(position).findViewById(id("menu_tab_badge")).getVisibility();
    }

    static Fragment screen(MenuFragment menu) {
        return menu.getChildFragmentManager().findFragmentById(id("menu_container"));
    }
}
