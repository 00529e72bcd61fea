package com.weltania.android.platform;

import com.ixtalor.sdk.ui.data.db.OptionManager;
import com.ixtalor.stub.XTServer;
import com.weltania.android.WeltaNiaTestCase;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.core.WeltaNiaCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class XiAn3011ChannelTest extends WeltaNiaTestCase {

    private XTServer xt;

    @Override
    protected String channel() {
        return XiAn3011Channel.class.getName();
    }

    @Before
    public void startXT() throws Exception {
        xt = new XTServer().start();
        xt.addGame("3011", "xt-access-key");
        System.setProperty("xtsdk.host", xt.url());
    }

    @After
    public void stopXT() {
        System.clearProperty("xtsdk.host");
        xt.stop();
    }

    @Test
    public void initRegistersTheXTSDK() throws Exception {
        assertEquals(XiAn3011Channel.class, WeltaNiaCore.getChannel().getClass());
        WeltaNiaApi.getInstance().onInit();
        waitForEvent("onInitFinished success");
        waitFor(() -> !xt.requests.isEmpty());
        assertTrue(xt.requests.get(0), xt.requests.get(0).startsWith("/api/getSdkUpdate "));
        assertEquals("3011", OptionManager.with().getGameId());
        assertEquals("xt-access-key", OptionManager.with().getAccessKey());
    }
}
