package com.weltania.android.platform;

import com.ixtalor.sdk.XTTestCase;
import com.ixtalor.sdk.ui.data.db.OptionManager;
import com.ixtalor.stub.XTServer;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.core.WeltaNiaCore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class XiAn3011ChannelTest extends XTTestCase {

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

    @Test
    public void accountLoginReachesTheGame() throws Exception {
        XTServer.User user = xtLogin();
        String last = server.requests.get(server.requests.size() - 1);
        assertTrue(last, last.startsWith("/login/platform ") && last.contains("openId=br3011_" + user.subs.get(0).uid));
    }
}
