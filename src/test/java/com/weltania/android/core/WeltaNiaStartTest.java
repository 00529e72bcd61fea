package com.weltania.android.core;

import com.weltania.android.R;
import com.weltania.android.WeltaNiaTestCase;
import com.weltania.android.platform.WeltaNiaPlatform;
import com.weltania.android.ui.BRUIConfirm;
import com.weltania.android.ui.BRUIProtocol;
import com.weltania.android.utils.BRShared;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class WeltaNiaStartTest extends WeltaNiaTestCase {

    @Test
    public void startUpReadsTheGameConfigAndLoadsTheChannel() {
        assertNotNull(WeltaNiaCore.getContext());
        assertEquals(APP_ID, WeltaNiaData.getAppId());
        assertEquals(APP_KEY, WeltaNiaData.getAppKey());
        assertEquals(WeltaNiaPlatform.class, WeltaNiaCore.getChannel().getClass());
        assertEquals(server.url() + "/init", WeltaNiaData.getUserPhone("/init"));
    }

    @Test
    public void agreedProtocolIsRemembered() throws Exception {
        WeltaNiaApi.getInstance().showProtocol();
        BRUIProtocol protocol = waitForDialog(BRUIProtocol.class);
        click(protocol, R.id.brPositive);
        waitForEvent("onProtocolEnd success");
        assertTrue(BRShared.getInstance().isAgreeProtocol());

        events.clear();
        WeltaNiaApi.getInstance().showProtocol();
        waitForEvent("onProtocolEnd success");
        assertFalse(dialog().isShowing());
    }

    @Test
    public void deniedProtocolIsCancelled() throws Exception {
        WeltaNiaApi.getInstance().showProtocol();
        click(waitForDialog(BRUIProtocol.class), R.id.brNegative);
        waitForEvent("onProtocolEnd cancel");
        assertFalse(BRShared.getInstance().isAgreeProtocol());
    }

    @Test
    public void initPostsToTheServerAndStoresItsResult() throws Exception {
        WeltaNiaApi.getInstance().onInit();
        waitForEvent("onInitFinished success");
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith("/init "));
        assertTrue(server.requests.get(0).contains("oaid=unknown"));
        assertEquals(server.url() + "/web/find_pwd", WeltaNiaData.getInitResult().getFindPwd());
    }

    @Test
    public void initWithoutAppIdShowsTheError() throws Exception {
        WeltaNiaData.getInstance().setAppId("");
        WeltaNiaApi.getInstance().onInit();
        BRUIConfirm error = waitForDialog(BRUIConfirm.class);
        assertEquals(error.getContext().getString(R.string.weltania_params_empty), text(error, R.id.brMessage));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void initFailureOffersRetry() throws Exception {
        WeltaNiaData.getInstance().setAppKey("wrong-key");
        WeltaNiaApi.getInstance().onInit();
        BRUIConfirm error = waitForDialog(BRUIConfirm.class);
        assertEquals("应用密钥错误", text(error, R.id.brMessage));
        assertTrue(events.isEmpty());

        WeltaNiaData.getInstance().setAppKey(APP_KEY);
        click(error, R.id.brPositive);
        waitForEvent("onInitFinished success");
        assertEquals(2, server.requests.size());
    }

    @Test
    public void oaidIsAskedOnceThenCached() throws Exception {
        List<String> answers = new ArrayList<>();
        WeltaNiaApi.getInstance().getOAID(answers::add);
        WeltaNiaData.getInstance().setDeviceOAID("cached");
        WeltaNiaApi.getInstance().getOAID(answers::add);
        waitFor(() -> answers.size() == 2);
        assertEquals("[unknown, cached]", answers.toString());
    }
}
