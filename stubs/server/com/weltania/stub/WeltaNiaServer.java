/*
 * Stand-in for the WeltaNia SDK's server (its login, sign-in and billing service), which can't be had here:
 * a LoopbackServer answering the paths of BRConstant.Api with the
 * envelope the SDK reads ({code: 1 on success, msg, data}), computed from the request and its own state.
 * The SDK reaches it through its UserPhone / UserApi / PayPhone / SDKWebHost settings (see url()).
 */
package com.weltania.stub;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeltaNiaServer extends LoopbackServer {

    /** 已登记的应用 appId -> appKey */
    private final Map<String, String> apps = new HashMap<>();
    private int latestVersion;
    private int minVersion;
    private String authBox = "com.brgame.store";
    /** 账号 userName -> 账号 */
    public final Map<String, Account> accounts = new HashMap<>();
    private int nextId = 1000;

    /** A player's account; its sub-accounts ("trumpets") are what the game logs in with. */
    public class Account {
        public final String userId = String.valueOf(++nextId);
        public final String userName;
        public String password;
        public String userToken;
        public String phone = "";
        public String idCard = "";
        public final List<JSONObject> trumpets = new CopyOnWriteArrayList<>();

        Account(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        /** The login result the SDK reads (BRLoginResult); a new userToken each time. */
        public JSONObject login() throws Exception {
            userToken = "ut" + UUID.randomUUID().toString().replace("-", "");
            return new JSONObject()
                    .put("user", new JSONObject().put("userId", userId).put("userToken", userToken)
                            .put("account", userName).put("gameToken", Base64.getEncoder()
                                    .encodeToString(password.getBytes(StandardCharsets.UTF_8))))
                    .put("identify", idCard.isEmpty() ? identify : 0)
                    .put("bindPhone", phone.isEmpty() && bindPhone)
                    .put("showTrumpets", true);
        }

        public JSONObject addTrumpet(String remark) throws Exception {
            JSONObject trumpet = new JSONObject().put("userId", "t" + (++nextId)).put("remark", remark)
                    .put("trumpetToken", "mt" + UUID.randomUUID().toString().replace("-", ""));
            trumpets.add(trumpet);
            return trumpet;
        }
    }

    /** Identify asked of new logins: 0 none, 1 optional, 2 mandatory. */
    public int identify;
    /** Whether a login without a phone is asked to bind one. */
    public boolean bindPhone;

    public synchronized Account addAccount(String userName, String password) {
        Account account = new Account(userName, password);
        accounts.put(userName, account);
        return account;
    }

    /** The account of the request's userToken, or null. */
    private Account session(Map<String, String> p) {
        for (Account account : accounts.values()) {
            if (account.userToken != null && account.userToken.equals(p.get("userToken"))) {
                return account;
            }
        }
        return null;
    }

    /** The SDK's settings that point it at this server. */
    public String config() {
        return new JSONObject(new HashMap<String, Object>() {{
            put("UserPhone", url());
            put("UserApi", url());
            put("PayPhone", url());
            put("SDKWebHost", url() + "/web/");
        }}).toString();
    }

    public synchronized void addApp(String appId, String appKey) {
        apps.put(appId, appKey);
    }

    /** The game build the server offers: older than latest has an update; older than min must update. */
    public synchronized void setGameVersion(int latest, int min) {
        latestVersion = latest;
        minVersion = min;
    }

    @Override
    protected Object answer(String path, Map<String, String> p) throws Exception {
        if (path.startsWith("/web/")) {
            return "<html><body>" + path + "</body></html>";
        }
        String appKey = apps.get(p.get("appId"));
        if (appKey == null) {
            return fail("应用不存在");
        } else if (!appKey.equals(p.get("appKey"))) {
            return fail("应用密钥错误");
        }
        switch (path) {
            case "/init":
                int version = Integer.parseInt(p.getOrDefault("gVerCode", "0"));
                return ok("初始化成功", new JSONObject()
                        .put("hasUpdate", version < latestVersion)
                        .put("forceUpdate", version < minVersion)
                        .put("updateApk", url() + "/web/game.apk")
                        .put("mainLogin", false)
                        .put("sdkTitle", "游戏库")
                        .put("authBox", authBox)
                        .put("xyUrl", url() + "/web/xy")
                        .put("ysUrl", url() + "/web/ys")
                        .put("fcmUrl", url() + "/web/fcm")
                        .put("findPwd", url() + "/web/find_pwd"));
            default:
                return null;
        }
    }
}
