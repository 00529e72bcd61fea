package com.ixtalor.sdk.ui.menu.msg;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.ui.MenuTabTestCase;
import com.ixtalor.stub.XTServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MsgCenterFragmentTest extends MenuTabTestCase {

    private final int[] badgeRefreshes = {0};

    private View showMsgCenter() throws InterruptedException {
        return show(new MsgCenterFragment().setOnMenuRefreshCallback(() -> badgeRefreshes[0]++)).getView();
    }

    @Test
    public void noticesActivitiesAndRepliesAreReadThroughTheirDots() throws Exception {
        XTServer.User user = xtLogin();
        xt.addArticle(xt.notices, "停服维护公告", xt.url() + "/notice.html");
        xt.addArticle(xt.activities, "国庆充值活动", xt.url() + "/activity.html");
        xt.reply(xt.addOpinion(user, "充值没有到账"), "已为您补发");
        View msg = showMsgCenter();
        readFirst(msg, "notice", "停服维护公告", xt.url() + "/notice.html");
        readFirst(msg, "active", "国庆充值活动", xt.url() + "/activity.html");
        readFirst(msg, "feedback", "已为您补发", "充值没有到账");
        assertEquals(3, badgeRefreshes[0]);
    }

    /**
     * Opens the tab's only message, marked unread in the list and on the tab: its detail shows `detail` (the title,
     * or the reply) and `content` (the page it loads, or the feedback); back, both marks are gone.
     */
    private void readFirst(View msg, String tab, String detail, String content) throws InterruptedException {
        View tips = find(msg, "msg_center_tab_" + tab + "_tips");
        waitFor(tips::isShown);
        find(msg, "msg_center_tab_" + tab).performClick();
        ListView list = rows(msg, "xt_" + tab + "_list", 1);
        TextView status = find(list.getChildAt(0), "xt_" + tab + "_tv_status");
        assertTrue(tab.equals("feedback") ? "已回复".contentEquals(status.getText()) : status.isShown());
        clickRow(list, 0);
        String title = tab.equals("feedback") ? "xt_feedback_det_tv_replymessage" : "xt_" + tab + "_det_tv_title";
        waitFor(() -> find(msg, title) != null && detail.equals(text(msg, title)));
        if (tab.equals("feedback")) {
            assertEquals(content, text(msg, "xt_feedback_det_tv_message"));
        } else {
            assertEquals(content, shadowOf((WebView) find(msg, "xt_" + tab + "_det_tv_content")).getLastLoadedUrl());
            waitFor(() -> !find(list.getChildAt(0), "xt_" + tab + "_tv_status").isShown());
        }
        back(msg, tab + "_detail_toolbar");
        assertFalse(find(msg, "msg_center_container").isShown());
        waitFor(() -> !tips.isShown());
    }

    @Test
    public void aFeedbackWithoutReplySaysSo() throws Exception {
        XTServer.User user = xtLogin();
        xt.addOpinion(user, "无法登录");
        View msg = showMsgCenter();
        find(msg, "msg_center_tab_feedback").performClick();
        ListView list = rows(msg, "xt_feedback_list", 1);
        assertEquals("未回复", text(list.getChildAt(0), "xt_feedback_tv_status"));
        clickRow(list, 0);
        waitFor(() -> "该问题暂无回复！".equals(xtToast()));
        assertFalse(find(msg, "msg_center_container").isShown());
    }
}
