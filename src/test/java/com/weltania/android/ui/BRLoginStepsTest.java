package com.weltania.android.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.WeltaNiaTestCase;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.widget.pager.ViewPager;
import com.weltania.stub.WeltaNiaServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BRLoginStepsTest extends WeltaNiaTestCase {

    private WeltaNiaUser user;

    @Override
    public void onLoginFinished(WeltaNiaState state, WeltaNiaUser user) {
        this.user = user;
        super.onLoginFinished(state, user);
    }

    private WeltaNiaServer.Account submitLogin(int trumpets) throws Exception {
        WeltaNiaServer.Account account = server.addAccount("player1", "secret1");
        for (int i = 1; i <= trumpets; i++) {
            account.addTrumpet("小号" + i);
        }
        submit(showLogin(), R.id.brSubmit, "player1", "secret1");
        return account;
    }

    @Test
    public void optionalIdentifyCanBeClosed() throws Exception {
        server.identify = 1;
        submitLogin(1);
        BRUIIdentify identify = waitForDialog(BRUIIdentify.class);
        click(identify, R.id.brClose);
        waitForDialog(BRUILogin.class);
        assertNull(WeltaNiaData.getLoginResult());
    }

    @Test
    public void mandatoryIdentifyMustBeSubmitted() throws Exception {
        server.identify = 2;
        WeltaNiaServer.Account account = submitLogin(1);
        BRUIIdentify identify = waitForDialog(BRUIIdentify.class);
        assertFalse(shadowOf(identify).isCancelable());
        assertEquals(View.GONE, identify.findViewById(R.id.brClose).getVisibility());
        ((EditText) identify.findViewById(R.id.brFullName)).setText("张三");
        ((EditText) identify.findViewById(R.id.brIDCode)).setText("110101199001011234");
        click(identify, R.id.brSubmit);
        enterTrumpet(0);
        waitForEvent("onLoginFinished success");
        assertEquals("110101199001011234", account.idCard);
    }

    @Test
    public void bindPhoneAfterLogin() throws Exception {
        server.bindPhone = true;
        WeltaNiaServer.Account account = submitLogin(1);
        BRUIBindPhone bind = waitForDialog(BRUIBindPhone.class);
        ((EditText) bind.findViewById(R.id.brAccount)).setText("13900000000");
        click(bind, R.id.brRequest);
        waitFor(() -> "验证码已发送".equals(toast()));
        ((EditText) bind.findViewById(R.id.brSafety)).setText(server.codes.get("13900000000"));
        click(bind, R.id.brSubmit);
        waitFor(() -> "绑定成功".equals(toast()));
        enterTrumpet(0);
        waitForEvent("onLoginFinished success");
        assertEquals("13900000000", account.phone);
    }

    @Test
    public void subAccountsAreAddedRenamedAndEntered() throws Exception {
        WeltaNiaServer.Account account = submitLogin(0);
        BRUITrumpets trumpets = waitForDialog(BRUITrumpets.class);
        String empty = trumpets.getContext().getString(R.string.weltania_trumpets_empty);
        waitFor(() -> empty.equals(text(trumpets, R.id.brLoading)));
        click(trumpets, R.id.brSubjoin);
        ((EditText) trumpets.findViewById(R.id.brTrumpet)).setText("新号");
        click(trumpets, R.id.brSubmit);
        ListView list = trumpets.findViewById(R.id.brTrumpets);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());

        View row = list.getChildAt(0);
        row.findViewById(R.id.brTptWrite).performClick();
        ((EditText) row.findViewById(R.id.brTptInput)).setText("改名");
        row.findViewById(R.id.brTptSubmit).performClick();
        waitFor(() -> "改名".equals(account.trumpets.get(0).optString("remark")));
        waitFor(() -> "改名".equals(String.valueOf(((TextView) row.findViewById(R.id.brTptName)).getText())));

        enterTrumpet(0);
        waitForEvent("onLoginFinished success");
        assertEquals(account.trumpets.get(0).getString("userId"), user.getUserId());
        assertTrue(WeltaNiaData.isLogged());
    }

    @Test
    public void firstSubAccountIsEnteredWhenItsCountdownEnds() throws Exception {
        WeltaNiaServer.Account account = submitLogin(2);
        long start = SystemClock.uptimeMillis();
        waitForEvent("onLoginFinished success");
        assertTrue(SystemClock.uptimeMillis() - start >= 15000);
        assertEquals(account.trumpets.get(0).getString("userId"), user.getUserId());
    }

    @Test
    public void bulletinPagesThroughItsNoticesThenTheCoverOpensItsAddress() throws Exception {
        server.addNotice("n1");
        server.addNotice("n2");
        server.setCover(true);
        server.addAccount("player1", "secret1").addTrumpet("小号1");
        logIn("player1", "secret1");
        BRUIBulletin bulletin = waitForDialog(BRUIBulletin.class);
        ViewPager pager = bulletin.findViewById(R.id.brViewPage);
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(server.url() + "/web/notice/n" + (i + 1), shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl());
        }
        float w = pager.getWidth();
        long t = SystemClock.uptimeMillis();
        pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 10, 0));
        pager.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, w * 0.1f, 10, 0));
        pager.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, w * 0.1f, 10, 0));
        assertEquals(1, pager.getCurrentItem());

        click(bulletin, R.id.brClose);
        BRUICover cover = waitForDialog(BRUICover.class);
        ImageView image = cover.findViewById(R.id.brCover);
        assertEquals(24, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        click(cover, R.id.brCover);
        Intent browser = shadowOf(activity.get()).getNextStartedActivity();
        assertEquals(server.url() + "/web/cover", browser.getDataString());
        assertFalse(cover.isShowing());
    }
}
