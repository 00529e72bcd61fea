package com.ixtalor.sdk.ui.customer;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.ui.MenuTabTestCase;
import com.ixtalor.stub.XTServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerServiceFragmentTest extends MenuTabTestCase {

    @Test
    public void questionsOfATypeByPageAndTheirDetail() throws Exception {
        xtLogin();
        XTServer.Article type = xt.addQuestionType("充值问题");
        xt.addQuestionType("账号问题");
        for (int i = 1; i <= XTServer.PAGE_SIZE + 2; i++) {
            xt.addArticle(xt.questions.get(type), "充值问题" + i, xt.url() + "/question" + i + ".html");
        }
        View service = show(new CustomerServiceFragment()).getView();
        ListView types = rows(service, "xt_question_list_view", 2);
        assertEquals("账号问题", text(types.getChildAt(1), "xt_question_item_name"));
        clickRow(types, 0);
        waitFor(() -> find(service, "xt_question_info_list_view") != null
                && ((ListView) find(service, "xt_question_info_list_view")).getCount() == XTServer.PAGE_SIZE);
        ListView questions = find(service, "xt_question_info_list_view");
        pullUp(questions);
        waitFor(() -> questions.getCount() == XTServer.PAGE_SIZE + 2);
        pullUp(questions);
        waitFor(() -> "没有更多啦~".equals(xtToast()));
        clickRow(questions, XTServer.PAGE_SIZE + 1);
        waitFor(() -> find(service, "xt_question_info_title") != null
                && "充值问题12".equals(text(service, "xt_question_info_title")));
        assertEquals(xt.url() + "/question12.html",
                shadowOf((WebView) find(service, "xt_question_info_tv_content")).getLastLoadedUrl());
        back(service, "question_detail_toolbar");
        assertFalse(find(service, "xt_question_container").isShown());
        back(service, "question_list_toolbar");
        assertFalse(find(service, "customer_service_container").isShown());
    }

    @Test
    public void customerServiceCopiesItsQQAndFeedbackIsSubmitted() throws Exception {
        XTServer.User user = xtLogin();
        View service = show(new CustomerServiceFragment()).getView();
        find(service, "xt_ll_customer").performClick();
        waitFor(() -> dialog() != null && view("xt_customer_item_qq") != null
                && xt.customerQQ.contentEquals(((TextView) view("xt_customer_item_qq")).getText()));
        assertEquals(xt.customerWx, String.valueOf(((TextView) view("xt_customer_item_wx")).getText()));
        clickView("xt_ll_customer_item");
        waitFor(() -> "复制成功".equals(xtToast()));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(xt.customerQQ, String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
        dialog().cancel();

        find(service, "xt_ll_feedback").performClick();
        type("xt_et_feedback", "   ");
        clickView("xt_tv_feedback_submit");
        waitFor(() -> "请输入想反馈的问题".equals(xtToast()));
        type("xt_et_feedback", "充值 没有到账");
        clickView("xt_tv_feedback_submit");
        waitFor(() -> "反馈成功".equals(xtToast()));
        assertFalse(dialog().isShowing());
        assertEquals(1, xt.opinions.size());
        assertTrue(xt.opinions.get(0).user == user && xt.opinions.get(0).message.equals("充值没有到账"));
    }
}
