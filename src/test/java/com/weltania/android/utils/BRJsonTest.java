package com.weltania.android.utils;

import com.weltania.android.data.BRLoginResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The loose reads the SDK's settings and server answers rest on. */
@RunWith(RobolectricTestRunner.class)
public class BRJsonTest {

    @Test
    public void loginResultFillsNestedBeansListsAndLooseTypes() throws Exception {
        JSONObject json = new JSONObject("{\"identify\": \"2\", \"bindPhone\": 1, \"user\": {\"userId\": 7,"
                + " \"trumpet\": {\"trumpetToken\": \"mt1\"}}, \"floatItems\": [{\"name\": \"账号\"}]}");
        BRLoginResult result = BRJson.toBean(json, new BRLoginResult());
        assertTrue(result.mustBindIdentify());
        assertTrue(result.shouldBindPhone());
        assertEquals("7", result.getUser().getUserId());
        assertEquals("mt1", result.getUser().getTrumpet().getTrumpetToken());
        assertEquals("账号", result.getFloatItems().get(0).getName());
    }

    @Test
    public void settingsAreReadAsTheTypeOfTheirDefault() throws Exception {
        BRHashMap config = new BRHashMap();
        BRJson.toBRMap("{\"AppId\": 10001, \"ddd\": \"true\", \"sysFontScale\": 1.5}", config);
        assertEquals("10001", config.get("AppId", ""));
        assertEquals(true, config.get("ddd", false));
        assertEquals(1.5f, config.get("sysFontScale", 1f), 0f);
        assertEquals("x", config.get("missing", "x"));
    }

    @Test
    public void urlsJoinBaseAndPathUnlessThePathIsWhole() {
        assertEquals("http://h:1/init", BRUtils.fmtUrl("http://h:1/", "/init"));
        assertEquals("http://h:1/web/contract?type=1", BRUtils.fmtUrl("http://h:1/web", "contract?type=1"));
        assertEquals("https://x/y", BRUtils.fmtUrl("http://h:1/", "https://x/y"));
    }
}
