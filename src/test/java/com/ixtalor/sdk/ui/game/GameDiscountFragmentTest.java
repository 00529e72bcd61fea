package com.ixtalor.sdk.ui.game;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.MenuTabTestCase;
import com.ixtalor.sdk.ui.menu.MenuFragment;
import com.ixtalor.stub.XTServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu's game tab (GameDiscountFragment) on a logged-in game's Activity, as the XTSDK's menu shows it. */
public class GameDiscountFragmentTest extends MenuTabTestCase {

    private Dialog menu;

    /** Shows the XTSDK's menu on the game's Activity and switches to its game tab (游戏). */
    private void openGameTab() throws InterruptedException {
        MenuFragment fragment = new MenuFragment().showDialog(game().getFragmentManager());
        waitFor(() -> fragment.getDialog() != null && fragment.getDialog().isShowing());
        menu = fragment.getDialog();
        ListView tabs = find("menu_list_view");
        waitFor(() -> tabs.getChildCount() == 5);
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        waitFor(() -> find("game_discount_view_pager") != null);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V find(String name) {
        return (V) menu.findViewById(id(name));
    }

    /** The list's row at the position, scrolled into view. */
    private View row(ListView list, int position) throws InterruptedException {
        list.setSelection(position);
        waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void gameTabShowsItsFourTabsWithCountsAndDots() throws Exception {
        XTServer.User user = xtLogin();
        xt.coupons.add(xt.new Coupon());
        xt.coupons.add(xt.new Coupon());
        xt.coupons.get(0).receivers.add(user.id);
        for (int i = 0; i < 3; i++) {
            xt.gifts.add(xt.new Gift());
        }
        openGameTab();
        View root = find("game_discount_view_pager").getRootView();
        waitFor(() -> text(root, "game_gift_tab_count").equals("(3)"));
        assertEquals(View.VISIBLE, find("game_discount_tab_point").getVisibility());
        assertEquals("", text(root, "game_trade_tab_count"));
        ViewPager pager = find("game_discount_view_pager");
        String[] tabs = {"game_discount_tab", "game_gift_tab", "game_active_tab", "game_trade_tab"};
        for (int i = tabs.length - 1; i >= 0; i--) {
            find(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(16, ((TextView) find(tabs[i] + "_text")).getTextSize() / root.getResources().getDisplayMetrics().density, 0.1);
        }
    }

    @Test
    public void discountsPageAndReceiveACoupon() throws Exception {
        XTServer.User user = xtLogin();
        for (int i = 0; i < 12; i++) {
            xt.coupons.add(xt.new Coupon());
            xt.coupons.get(i).receivers.add(user.id);
        }
        XTServer.Coupon coupon = xt.coupons.get(11);
        coupon.receivers.clear();
        openGameTab();
        ListView list = find("xt_discount_list_view");
        waitFor(() -> list.getCount() == 10);
        pullUp(list);
        waitFor(() -> list.getCount() == 12);
        assertEquals(View.VISIBLE, find("game_discount_tab_point").getVisibility());
        assertEquals(coupon.name, text(row(list, 11), "xt_tv_discount_name"));
        assertEquals("立即领取", text(row(list, 11), "xt_tv_status"));
        int badges = requests("getRedBall");
        row(list, 11).findViewById(id("xt_tv_status")).performClick();
        waitFor(() -> "领取优惠券成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已领取", text(row(list, 11), "xt_tv_status"));
        assertTrue(coupon.receivers.contains(user.id));
        waitFor(() -> find("game_discount_tab_point").getVisibility() == View.GONE && requests("getRedBall") > badges);

        // a coupon received before: the server refuses it again
        row(list, 0).findViewById(id("xt_tv_status")).performClick();
        waitFor(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));

        // the 3011 app (a host program) shows the coupons beyond the game's
        find("xt_tv_open_app").performClick();
        waitFor(() -> dialog().isShowing() && dialog().findViewById(id("msg_alert_content")) != null);
        assertEquals("前往APP查看更多优惠", text(dialog().getWindow().getDecorView(), "msg_alert_content"));
        dialog().findViewById(id("msg_alert_confirm")).performClick();
        assertEquals("xt3011://gameapp/gamedetails?game_id=3011&package=" + game().getPackageName(),
                String.valueOf(shadowOf(game()).getNextStartedActivity().getData()));
    }

    @Test
    public void giftsReceiveInTheListAndTheDetailAndCopyTheirCodes() throws Exception {
        XTServer.User user = xtLogin();
        for (int i = 0; i < 3; i++) {
            xt.gifts.add(xt.new Gift());
        }
        xt.gifts.get(1).num = 0;
        openGameTab();
        find("game_gift_tab").performClick();
        ListView list = find("xt_gift_list_view");
        waitFor(() -> list.getCount() == 3);
        row(list, 0).findViewById(id("xt_gift_receive")).performClick();
        String first = assertCodeShownAndCopied(xt.gifts.get(0), user);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(id("xt_gift_copy")).getVisibility());
        TextHelper.clearClipboard();
        row(list, 0).findViewById(id("xt_gift_copy")).performClick();
        assertEquals(first, String.valueOf(TextHelper.getClipboardText()));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(id("xt_gift_receive")).getVisibility());

        // all handed out: the server's refusal
        row(list, 1).findViewById(id("xt_gift_receive")).performClick();
        waitFor(() -> "礼包已领完".equals(ShadowToast.getTextOfLatestToast()));

        // the detail receives it too, and the list shows it received
        list.performItemClick(row(list, 2), 2, 2);
        View detail = find("game_discount_container");
        waitFor(() -> detail.isShown() && detail.findViewById(id("xt_gift_name")) != null);
        assertEquals(xt.gifts.get(2).name, text(detail, "xt_gift_name"));
        assertEquals(xt.gifts.get(2).instructions, text(detail, "xt_gift_instructions"));
        detail.findViewById(id("xt_gift_receive")).performClick();
        String code = assertCodeShownAndCopied(xt.gifts.get(2), user);
        TextHelper.clearClipboard();
        detail.findViewById(id("xt_gift_copy")).performClick();
        assertEquals(code, String.valueOf(TextHelper.getClipboardText()));
        back(detail, "game_gift_detail_toolbar");
        assertEquals(View.GONE, detail.getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(id("xt_gift_copy")).getVisibility());
    }

    @Test
    public void activitiesPageDetailImagePreviewAndRebateButtons() throws Exception {
        xtLogin();
        for (int i = 0; i < 12; i++) {
            xt.gameActivities.add(xt.new GameActivity());
        }
        XTServer.GameActivity activity = xt.gameActivities.get(0);
        activity.btTypeId = 2;
        xt.gameActivities.get(1).btTypeId = 3;
        xt.gameActivities.get(1).pidType = 1;
        openGameTab();
        find("game_active_tab").performClick();
        ListView list = find("xt_movable_list_view");
        waitFor(() -> list.getCount() == 10);
        pullUp(list);
        waitFor(() -> list.getCount() == 12);
        assertEquals("自动返利", text(row(list, 1), "xt_rebate_apply_text"));
        assertEquals(View.GONE, row(list, 2).findViewById(id("xt_rebate_apply")).getVisibility());
        assertEquals("申请返利", text(row(list, 0), "xt_rebate_apply_text"));
        View container = find("game_discount_container");
        row(list, 0).findViewById(id("xt_rebate_apply")).performClick();
        waitFor(() -> container.isShown() && find("rebate_apply_toolbar") != null);
        back(menu.getWindow().getDecorView(), "rebate_apply_toolbar");
        waitFor(() -> !container.isShown());

        // the detail: its page, its images in the preview, its rebate button
        list.performItemClick(row(list, 0), 0, 0);
        waitFor(() -> container.isShown() && find("game_activity_detail_web_view") != null);
        WebView page = find("game_activity_detail_web_view");
        String href = xt.url() + "/activity/" + activity.id;
        waitFor(() -> href.equals(shadowOf(page).getLastLoadedUrl()));
        Object bridge = shadowOf(page).getJavascriptInterface("android");
        bridge.getClass().getMethod("openImage", String.class).invoke(bridge, href + "/2.png");
        waitForView("image_preview");
        Dialog preview = dialog();
        assertEquals("1/1", text(preview.getWindow().getDecorView(), "image_preview_toolbar"));
        ImageView image = preview.findViewById(id("image_preview"));
        waitFor(() -> image.getDrawable() != null && xt.requests.contains("/activity/" + activity.id + "/2.png {}"));
        long time = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> !preview.isShowing());
        assertEquals("申请返利", text(container, "rebate_apply"));
        container.findViewById(id("rebate_apply")).performClick();
        waitFor(() -> find("rebate_apply_toolbar") != null && find("rebate_apply_toolbar").isShown());
    }

    /** The receive dialog shows the code the server handed the player, and its button copies it and closes. */
    private String assertCodeShownAndCopied(XTServer.Gift gift, XTServer.User user) throws InterruptedException {
        waitForView("game_gift_receive_code");
        String code = gift.codes.get(user.id);
        Dialog received = dialog();
        assertEquals(code, text(received.getWindow().getDecorView(), "game_gift_receive_code"));
        received.findViewById(id("game_gift_receive")).performClick();
        waitFor(() -> !received.isShowing());
        assertEquals(code, String.valueOf(TextHelper.getClipboardText()));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        return code;
    }

    private int requests(String name) {
        int count = 0;
        for (String request : xt.requests) {
            count += request.startsWith("/api/" + name + " ") ? 1 : 0;
        }
        return count;
    }
}
