/*
 * Stand-in for the WeltaNia SDK's server (its login, sign-in and billing service), which can't be had here:
 * a plain HTTP server on loopback (the JDK's), any free port, answering the paths of BRConstant.Api with the
 * envelope the SDK reads ({code: 1 on success, msg, data}), computed from the request and its own state.
 * The SDK reaches it through its UserPhone / UserApi / PayPhone / SDKWebHost settings (see url()).
 */
package com.weltania.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeltaNiaServer {

    /** 已登记的应用 appId -> appKey */
    private final Map<String, String> apps = new HashMap<>();
    /** 收到的请求(路径和参数)，按顺序 */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private int latestVersion;
    private int minVersion;
    private String authBox = "com.brgame.store";
    /** 账号 userName -> 账号 */
    public final Map<String, Account> accounts = new HashMap<>();
    private HttpServer server;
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
                    .put("showTrumpets", true)
                    .put("notices", notices)
                    .put("showCover", cover != null).put("cover", cover);
        }

        JSONObject trumpet(String token) {
            for (JSONObject trumpet : trumpets) {
                if (trumpet.optString("trumpetToken").equals(token)) {
                    return trumpet;
                }
            }
            return null;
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
    /** Notices [{id, url}] and cover {cover, url, event} that logins carry. */
    public final org.json.JSONArray notices = new org.json.JSONArray();
    public JSONObject cover;
    /** Codes sent: phone -> code */
    public final Map<String, String> codes = new HashMap<>();

    public void addNotice(String id) throws Exception {
        notices.put(new JSONObject().put("id", id).put("url", url() + "/web/notice/" + id));
    }

    public void setCover(boolean event) throws Exception {
        cover = new JSONObject().put("cover", url() + "/cover.png").put("url", url() + "/web/cover").put("event", event);
    }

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

    public WeltaNiaServer start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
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

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            requests.add(path + " " + params);
            if (path.equals("/cover.png")) {
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, 1);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(image, "png", png);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.size());
                try (OutputStream output = exchange.getResponseBody()) {
                    png.writeTo(output);
                }
                return;
            }
            if (path.startsWith("/web/")) {
                reply(exchange, 200, "text/html", "<html><body>" + path + "</body></html>");
                return;
            }
            JSONObject answer;
            synchronized (this) {
                answer = answer(path, params);
            }
            reply(exchange, answer == null ? 404 : 200, "application/json",
                    answer == null ? "{}" : answer.toString());
        } catch (Exception ex) {
            try {
                reply(exchange, 500, "text/plain", String.valueOf(ex));
            } catch (Exception ignored) {
            }
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws Exception {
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
            case "/login/user":
                Account user = accounts.get(p.get("userName"));
                return user == null || !user.password.equals(p.get("userTemp"))
                        ? fail("账号或密码错误") : ok("登录成功", user.login());
            case "/login/auth":
                Account box = accounts.get(p.get("userId"));
                return box == null || box.userToken == null || !box.userToken.equals(p.get("userToken"))
                        ? fail("授权已失效") : ok("登录成功", box.login());
            case "/reg/get_phone":
            case "/info/phone_bind/get_code":
                if (path.startsWith("/info") && session(p) == null) {
                    return fail("请先登录");
                }
                codes.put(p.get("phone"), String.valueOf(100000 + new java.util.Random().nextInt(900000)));
                return ok("验证码已发送", new JSONObject());
            case "/reg/auth_phone":
                if (!p.get("phoneCode").equals(codes.get(p.get("phone")))) {
                    return fail("验证码错误");
                }
                codes.remove(p.get("phone"));
                return register(p.get("phone"), p.get("userTemp"));
            case "/reg/user_name":
                return register(p.get("userName"), p.get("userTemp"));
            default:
                return answerUser(path, p, session(p));
        }
    }

    private JSONObject register(String userName, String password) throws Exception {
        if (accounts.containsKey(userName)) {
            return fail("账号已存在");
        }
        Account account = addAccount(userName, password);
        account.addTrumpet("小号1");
        return ok("注册成功", account.login());
    }

    /** Paths of a logged-in account (userToken). */
    private JSONObject answerUser(String path, Map<String, String> p, Account account) throws Exception {
        if (account == null) {
            return path.startsWith("/info/") || path.startsWith("/trumpet/") ? fail("请先登录") : null;
        }
        JSONObject trumpet = account.trumpet(p.get("mTrumpetToken"));
        switch (path) {
            case "/info/identify_set":
                String id = p.get("identify");
                if (id.length() != 18 || p.get("realName").isEmpty()) {
                    return fail("身份信息有误");
                }
                account.idCard = id;
                boolean adult = java.time.LocalDate.parse(id.substring(6, 14), java.time.format.DateTimeFormatter
                        .BASIC_ISO_DATE).plusYears(18).isBefore(java.time.LocalDate.now());
                return ok("实名认证成功", new JSONObject().put("isAdult", adult ? "1" : "0"));
            case "/info/phone_bind/auth_code":
                if (!p.get("phoneCode").equals(codes.get(p.get("phone")))) {
                    return fail("验证码错误");
                }
                codes.remove(p.get("phone"));
                account.phone = p.get("phone");
                return ok("绑定成功", new JSONObject());
            case "/trumpet/list":
                return ok("", new JSONObject().put("trumpetList", new org.json.JSONArray(account.trumpets)));
            case "/trumpet/add":
                return ok("添加成功", account.addTrumpet(p.get("remark")));
            case "/trumpet/set_remark":
            case "/trumpet/check":
                if (trumpet == null) {
                    return fail("小号不存在");
                } else if (path.endsWith("set_remark")) {
                    trumpet.put("remark", p.get("remark"));
                    return ok("修改成功", new JSONObject());
                }
                return ok("", new JSONObject(trumpet.toString())
                        .put("token", "gt" + UUID.randomUUID().toString().replace("-", "")));
            default:
                return null;
        }
    }

    private static JSONObject ok(String msg, JSONObject data) throws Exception {
        return new JSONObject().put("code", 1).put("msg", msg).put("data", data);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("code", 0).put("msg", msg);
    }

    private static Map<String, String> parse(String form) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                // the first value counts (as a servlet's getParameter): the SDK appends its common params last
                params.putIfAbsent(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] read(InputStream input) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int len; (len = input.read(buffer)) != -1; ) {
            output.write(buffer, 0, len);
        }
        return output.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
