package com.ixtalor.sdk.ui.gift;

import android.content.ClipboardManager;
import android.content.Context;

import com.ixtalor.sdk.ui.MenuScreenTestCase;
import com.ixtalor.stub.XTServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GiftCenterFragmentTest extends MenuScreenTestCase {

    /** The gift centre counts and lists the usable and the expired gifts, and copies a code. */
    @Test
    public void listsGiftsAndCopiesACode() throws Exception {
        XTServer.User user = xtLogin();
        for (int i = 1; i <= 3; i++) {
            xt.addGift(user, "新手礼包" + i, "KEY-" + i, "2099-01-01 00:00:00");
        }
        xt.addGift(user, "旧礼包1", "OLD-1", "2020-01-01 00:00:00");
        xt.addGift(user, "旧礼包2", "OLD-2", "2020-01-01 00:00:00");
        openFromAccountCentre("xt_ll_gift_over");
        waitForText("gift_center_used_count", "(3)");
        assertEquals("(2)", text("gift_center_expired_count"));
        waitFor(() -> count("xt_my_gift_list") == 3);

        row("xt_my_gift_list", "新手礼包2").findViewById(id("xt_tv_copy")).performClick();
        waitForToast("复制成功");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("KEY-2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap("gift_center_expired");
        waitFor(() -> count("xt_my_gift_list") == 2);
        row("xt_my_gift_list", "旧礼包2");
    }
}
