/*
 * Stand-in for the WeltaNia SDK's server (its login, sign-in and billing service), which can't be had here:
 * a LoopbackServer answering the paths of BRConstant.Api with the
 * envelope the SDK reads ({code: 1 on success, msg, data}), computed from the request and its own state.
 * The SDK reaches it through its UserPhone / UserApi / PayPhone / SDKWebHost / NetCheckHttp(s) settings (see config()).
 */
package com.weltania.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class WeltaNiaServer extends LoopbackServer {

    /** 已登记的应用 appId -> appKey */
    private final Map<String, String> apps = new HashMap<>();
    private int latestVersion;
    private int minVersion;
    private String authBox = "com.brgame.store";
    /** 账号 userName -> 账号 */
    public final Map<String, Account> accounts = new HashMap<>();
    /** 上报的角色 serverId/roleId -> 请求参数 */
    public final Map<String, Map<String, String>> roles = new HashMap<>();
    /** 创建的订单 orderNum -> 请求参数；计费替身从不自行把订单记为已支付 */
    public final Map<String, Map<String, String>> orders = new HashMap<>();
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
                    .put("floatItems", floatItems())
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

        /** The floating menu's tabs: icons and pages on this server. */
        JSONArray floatItems() throws Exception {
            JSONArray items = new JSONArray();
            for (String[] tab : new String[][]{{"账号", "account"}, {"礼包", "gift"}}) {
                items.put(new JSONObject().put("name", tab[0]).put("normal", url() + "/icon/" + tab[1] + ".png")
                        .put("active", url() + "/icon/" + tab[1] + "_active.png")
                        .put("url", url() + "/web/" + tab[1] + "?userId=" + userId));
            }
            return items;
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
    public final JSONArray notices = new JSONArray();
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

    /** The trumpet of the request's userToken and trumpetToken, or null. */
    private JSONObject loggedTrumpet(Map<String, String> p) {
        Account account = session(p);
        return account == null ? null : account.trumpet(p.get("trumpetToken"));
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
            put("NetCheckHttp", url() + "/");
            put("NetCheckHttps", url() + "/");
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
        } else if (path.startsWith("/icon/") || path.equals("/cover.png")) {
            return icon(path);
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
            case "/game_role":
                if (loggedTrumpet(p) == null) {
                    return fail("请先登录");
                }
                roles.put(p.get("serverId") + "/" + p.get("roleId"), p);
                return ok("角色上报成功", new JSONObject());
            case "/game/init":
                if (loggedTrumpet(p) == null) {
                    return fail("请先登录");
                } else if (Integer.parseInt(p.get("orderMoneyFen")) <= 0) {
                    return fail("订单金额错误");
                }
                String orderNum = "WN" + (++nextId);
                orders.put(orderNum, p);
                return ok("下单成功", new JSONObject().put("orderNum", orderNum)
                        .put("orderMoneyFen", p.get("orderMoneyFen"))
                        .put("channelPayment", !"boRan".equals(p.get("payWayCode")))
                        .put("paymentUrl", url() + "/web/pay?orderNum=" + orderNum));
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
            case "/game/sdk/identify": {
                // 渠道的实名信息：按渠道用户 openId 记下身份证，成年与否由出生日期算出
                Account player = platform(p.get("openId"));
                player.idCard = p.getOrDefault("idCard", "");
                boolean adult = player.idCard.length() == 18 && adult(player.idCard);
                return ok("实名成功", new JSONObject().put("isAdult", adult ? "1" : "0"));
            }
            case "/login/platform": {
                // 渠道登录：渠道用户 openId 对应的平台账号，直接带上其小号
                Account player = platform(p.get("openId"));
                if (player.trumpets.isEmpty()) {
                    player.addTrumpet("小号1");
                }
                JSONObject login = player.login();
                login.getJSONObject("user").put("trumpet", new JSONObject(player.trumpets.get(0).toString())
                        .put("token", "gt" + UUID.randomUUID().toString().replace("-", "")));
                return ok("登录成功", login);
            }
            default:
                return answerUser(path, p, session(p));
        }
    }

    /** The account of a channel's user (openId), made at its first call. */
    private Account platform(String openId) {
        Account account = accounts.get(openId);
        return account != null ? account : addAccount(openId, UUID.randomUUID().toString().substring(0, 8));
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
                return ok("实名认证成功", new JSONObject().put("isAdult", adult(id) ? "1" : "0"));
            case "/info/phone_bind/auth_code":
                if (!p.get("phoneCode").equals(codes.get(p.get("phone")))) {
                    return fail("验证码错误");
                }
                codes.remove(p.get("phone"));
                account.phone = p.get("phone");
                return ok("绑定成功", new JSONObject());
            case "/trumpet/list":
                return ok("", new JSONObject().put("trumpetList", new JSONArray(account.trumpets)));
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

    /** Whether the 18-digit ID card's birth date is 18 years ago or more. */
    private static boolean adult(String id) {
        return java.time.LocalDate.parse(id.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
                .plusYears(18).isBefore(java.time.LocalDate.now());
    }

    /** A 24x24 PNG in a colour of its own per path. */
    public static byte[] icon(String path) throws Exception {
        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(path.hashCode()));
        graphics.fillRect(0, 0, 24, 24);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(image, "png", output);
        return output.toByteArray();
    }
}
