/*
 * Stand-in for the XTSDK's server (the 3011 platform's sign-in, account and billing service), which can't be had
 * here: a LoopbackServer answering the XTSDK's paths (/api/<name>) with
 * the envelope it reads ({code: 1 on success, msg, data, time}), computed from the request and its own state.
 * The XTSDK reaches it through its `xtsdk.host` setting (System property), see url().
 */
package com.ixtalor.stub;

import com.weltania.stub.LoopbackServer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class XTServer extends LoopbackServer {

    /** 已登记的游戏 game_id -> access_key */
    private final Map<String, String> games = new HashMap<>();
    /** 最新的 SDK 版本 */
    public String sdkVersion = "2.1.7";

    public synchronized void addGame(String gameId, String accessKey) {
        games.put(gameId, accessKey);
    }

    @Override
    protected Object answer(String path, Map<String, String> p) throws Exception {
        String name = path.replaceFirst("^/api/", "");
        String accessKey = games.get(p.get("game_id"));
        if (accessKey == null || !accessKey.equals(p.get("access_key"))) {
            return fail("游戏参数错误");
        }
        switch (name) {
            case "getSdkUpdate":
                boolean newer = compare(sdkVersion, p.getOrDefault("version", "")) > 0;
                return ok("成功", new JSONObject().put("is_update", newer ? 1 : 0)
                        .put("url", newer ? url() + "/download/xtsdk-" + sdkVersion + ".apk" : ""));
            default:
                return null;
        }
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length && !y[i].isEmpty() ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
