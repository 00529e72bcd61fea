/*
 * Stand-in for the XTSDK's server (the 3011 platform's sign-in, account and billing service), which can't be had
 * here: a LoopbackServer answering the XTSDK's paths (/api/<name>) with
 * the envelope it reads ({code: 1 on success, msg, data, time}), computed from the request and its own state.
 * The XTSDK reaches it through its `xtsdk.host` setting (System property), see url(); the XiAn3011 channel its
 * /cp/loginNotify through the channel's LoginNotify setting. As a billing stand-in it never marks an order paid by
 * itself: a payment made outside the wallet stays unpaid until the test, as the payment provider, calls markPaid.
 */
package com.ixtalor.stub;

import com.weltania.stub.LoopbackServer;
import com.weltania.stub.WeltaNiaServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Random;
import java.util.UUID;

public class XTServer extends LoopbackServer {

    /** 已登记的游戏 game_id -> access_key */
    private final Map<String, String> games = new HashMap<>();
    /** 最新的 SDK 版本 */
    public String sdkVersion = "2.1.7";
    /** 注册的帐号 */
    public final List<User> users = new ArrayList<>();
    /** 发出的短信验证码 手机号 -> 验证码 */
    public final Map<String, String> codes = new HashMap<>();
    private int nextId = 1000;
    // 登录方式与小号选择：找回密码的凭证 手机号 -> token
    private final Map<String, String> resetTokens = new HashMap<>();
    // 交易、福利、消息与客服
    /** 每页条数 */
    public static final int PAGE_SIZE = 10;
    /** 3011APP上架的交易商品 */
    public final List<JSONObject> trades = new ArrayList<>();
    /** 福利名称 */
    public final List<String> welfares = new ArrayList<>();
    /** 公告、系统活动 */
    public final List<Article> notices = new ArrayList<>(), activities = new ArrayList<>();
    /** 常见问题 分类 -> 问题 */
    public final Map<Article, List<Article>> questions = new LinkedHashMap<>();
    /** 意见反馈 */
    public final List<Opinion> opinions = new ArrayList<>();
    /** 客服QQ、微信 */
    public String customerQQ = "800030111", customerWx = "xt3011kefu";
    // 实名、防沉迷、角色、PI上报、公告与悬浮菜单
    /** SDK配置：是否要求实名(idcard_status)、是否允许游客、是否开启PI上报 */
    public int idcardStatus = 1, visitors;
    public boolean report;
    /** 游戏公告 {title, href, content}，没有公告时为 null */
    public JSONObject notice;
    /** 上报的角色 小号uid/区服/角色 -> 参数；收到的PI上报 "pi 在线状态" */
    public final Map<String, Map<String, String>> roles = new HashMap<>();
    public final List<String> reports = new ArrayList<>();
    /** 上传的文件 地址 -> 内容 */
    public final Map<String, byte[]> files = new HashMap<>();

    /** 平台帐号 */
    public class User {
        public final int id = ++nextId;
        public String username, password, mobile = "", nickname = "", realname = "", idcard = "", portrait = "";
        public String token = "";
        public final List<Sub> subs = new ArrayList<>();
        /** 是否看过小号提示 */
        public int firstUserPlay;
        // 账户中心: 安全密码, 已验证原手机号, 设置安全密码的校验令牌
        public String paycode = "", safetyToken = "";
        public boolean oldMobileChecked;

        JSONObject info() throws Exception {
            return new JSONObject().put("id", id).put("username", username).put("email", "").put("mobile", mobile)
                    .put("score", 0).put("token", token).put("nickname", nickname).put("idcard", idcard)
                    .put("realname", realname).put("portrait", portrait).put("promote_id", 0)
                    .put("expires_in", 7200).put("has_password", paycode.isEmpty() ? 0 : 1);
        }
    }

    /** 游戏小号 */
    public class Sub {
        public final int id = ++nextId;
        public final User user;
        public String uid = "u" + id, nickname, token = "";
        public int isDefault;

        Sub(User user, String nickname) {
            this.user = user;
            this.nickname = nickname;
        }

        JSONObject json() throws Exception {
            return new JSONObject().put("id", id).put("user_id", user.id).put("game_id", 3011)
                    .put("nickname", nickname).put("old_nickname", "").put("uid", uid).put("status", 1)
                    .put("createtime", "2026-01-01 00:00:00").put("is_transfer", 0).put("is_default", isDefault)
                    .put("mac", "").put("pi", user.idcard.isEmpty() ? "" : "pi" + user.id)
                    .put("real_status", user.idcard.isEmpty() ? 0 : 1);
        }
    }

    // 游戏: 优惠、礼包、活动
    public final List<Coupon> coupons = new ArrayList<>();
    public final List<Gift> gifts = new ArrayList<>();
    public final List<GameActivity> gameActivities = new ArrayList<>();

    /** 游戏优惠券 */
    public class Coupon {
        public final int id = ++nextId;
        public String name = "满减券" + id, amount = "10.00", threshold = "100.00";
        /** 领取了的帐号 id */
        public final List<Integer> receivers = new ArrayList<>();

        JSONObject json(User user) throws Exception {
            return new JSONObject().put("id", id).put("name", name).put("amount", amount).put("threshold", threshold)
                    .put("status", 1).put("game_ids", "3011").put("range", "本游戏").put("endtime", "2026-12-31")
                    .put("is_receive", receivers.contains(user.id) ? 1 : 0);
        }
    }

    /** 游戏礼包 */
    public class Gift {
        public final int id = ++nextId;
        public String name = "礼包" + id, content = "元宝x100", instructions = "进入游戏后在设置中兑换";
        public String endtime = "2099-12-31 00:00:00";
        /** 剩余数量 */
        public int num = 100;
        /** 发出的激活码 帐号 id -> 激活码 */
        public final Map<Integer, String> codes = new HashMap<>();

        JSONObject json(User user) throws Exception {
            String key = codes.getOrDefault(user.id, "");
            return new JSONObject().put("id", id).put("name", name).put("gamename", "3011").put("content", content)
                    .put("Instructions", instructions).put("starttime", "2026-01-01 00:00:00").put("endtime", endtime)
                    .put("icon", "").put("gift_status", key.isEmpty() ? 0 : 1).put("key", key).put("num", num)
                    .put("game_id", 3011);
        }
    }

    /** 游戏活动，其页面 /activity/{id} 含 images 张图片 */
    public class GameActivity {
        public final int id = ++nextId;
        public String title = "活动" + id;
        /** 返利类型: bt_type_id 2、3 可申请返利，pid_type 1 为自动返利 */
        public int btTypeId, pidType, images = 2;

        JSONObject json() throws Exception {
            return new JSONObject().put("id", id).put("game_id", 3011).put("game_name", "3011").put("title", title)
                    .put("bt_type_id", btTypeId).put("pid_type", pidType);
        }
    }

    /** 公告、活动、问题分类或问题，content 为其页面地址 */
    public class Article {
        public final int id = ++nextId;
        public final String title, content, createtime = now();
        /** 读过的帐号 */
        public final Set<User> readers = new HashSet<>();

        Article(String title, String content) {
            this.title = title;
            this.content = content;
        }

        JSONObject json(User user) throws Exception {
            return new JSONObject().put("id", id).put("title", title).put("typename", title).put("icon", "")
                    .put("description", title).put("createtime", createtime).put("content", content)
                    .put("is_read", readers.contains(user) ? 1 : 0);
        }
    }

    /** 意见反馈，客服回复后待读 */
    public class Opinion {
        public final int id = ++nextId;
        public final User user;
        public final String message, createtime = now();
        public String reply = "", replytime = "";
        public boolean read = true;

        Opinion(User user, String message) {
            this.user = user;
            this.message = message;
        }
    }

    public synchronized Article addArticle(List<Article> list, String title, String content) {
        Article article = new Article(title, content);
        list.add(article);
        return article;
    }

    /** 常见问题分类 */
    public synchronized Article addQuestionType(String typename) {
        Article type = new Article(typename, "");
        questions.put(type, new ArrayList<>());
        return type;
    }

    /** 上架一件交易商品 {game_name, game_server, features, pay_amount, price, icon}，编上 id 与交易单号 */
    public synchronized JSONObject addTrade(JSONObject trade) throws Exception {
        trades.add(trade.put("id", ++nextId).put("ordernumber", "T" + nextId));
        return trade;
    }

    /** 帐号提交一条意见反馈 */
    public synchronized Opinion addOpinion(User user, String message) {
        Opinion opinion = new Opinion(user, message);
        opinions.add(opinion);
        return opinion;
    }

    /** 客服回复一条意见反馈 */
    public synchronized void reply(Opinion opinion, String reply) {
        opinion.reply = reply;
        opinion.replytime = now();
        opinion.read = false;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** 第 page 页(自 1 起)：list 与总数、已读数 */
    private static JSONObject page(List<JSONObject> all, String page, int readTotal) throws Exception {
        return new JSONObject().put("list", page(all, page)).put("total", all.size()).put("readTotal", readTotal);
    }

    private JSONObject articles(List<Article> articles, User user, String page) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        int read = 0;
        for (Article article : articles) {
            all.add(article.json(user));
            read += article.readers.contains(user) ? 1 : 0;
        }
        return ok("成功", page(all, page, read));
    }

    private JSONObject read(List<Article> articles, User user, String id) throws Exception {
        for (Article article : articles) {
            if (String.valueOf(article.id).equals(id)) {
                article.readers.add(user);
                return ok("成功", article.json(user));
            }
        }
        return fail("内容不存在");
    }

    public synchronized void addGame(String gameId, String accessKey) {
        games.put(gameId, accessKey);
    }

    public synchronized User addUser(String username, String password) {
        User user = new User();
        user.username = username;
        user.password = password;
        users.add(user);
        return user;
    }

    public synchronized Sub addSub(User user, String nickname) {
        Sub sub = new Sub(user, nickname);
        user.subs.add(sub);
        return sub;
    }

    /** 持有该 token 的帐号 */
    public synchronized User user(String token) {
        for (User user : users) {
            if (!user.token.isEmpty() && user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    private User byName(String username) {
        for (User user : users) {
            if (user.username.equals(username) || user.mobile.equals(username)) {
                return user;
            }
        }
        return null;
    }

    private Sub sub(User user, String uid) {
        for (Sub sub : user.subs) {
            if (sub.uid.equals(uid) || String.valueOf(sub.id).equals(uid)) {
                return sub;
            }
        }
        return null;
    }

    private JSONObject signIn(User user) throws Exception {
        user.token = UUID.randomUUID().toString();
        return ok("登录成功", new JSONObject().put("userInfo", user.info()).put("is_password", 0).put("visitors", 0));
    }

    /** 第 page 页（每页 PAGE_SIZE 条） */
    private static JSONArray page(List<JSONObject> list, String page) {
        JSONArray array = new JSONArray();
        int from = (Integer.parseInt(page) - 1) * PAGE_SIZE;
        for (int i = from; i >= 0 && i < Math.min(from + PAGE_SIZE, list.size()); i++) {
            array.put(list.get(i));
        }
        return array;
    }

    // 礼包
    /** 玩家领到一个礼包，endtime 之后过期 */
    public synchronized Gift addGift(User user, String name, String key, String endtime) {
        Gift gift = new Gift();
        gift.name = name;
        gift.endtime = endtime;
        gift.codes.put(user.id, key);
        gifts.add(gift);
        return gift;
    }

    /** 领到的可使用(type 2)或已过期(type 1)的礼包 */
    private List<JSONObject> gifts(User user, String type) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (Gift gift : gifts) {
            if (gift.codes.containsKey(user.id) && gift.endtime.compareTo(now()) > 0 == "2".equals(type)) {
                list.add(gift.json(user));
            }
        }
        return list;
    }

    // 订单与返利
    /** 返利申请 帐号 -> [{id, uid, bt_id, title, status 0 待审核 1 待发放 2 驳回 3 已发放, ...}]，新的在前 */
    public final Map<User, List<JSONObject>> rebateApplies = new HashMap<>();

    /** 小号在游戏内下过的一笔订单，status 0 待支付 1 成功 4 关闭 */
    public synchronized String addSpendOrder(Sub sub, String goods, String amount, int status, String createtime) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", sub.uid);
        params.put("props_name", goods);
        Order order = new Order(sub.user, new BigDecimal(amount), params);
        order.status = status;
        order.createtime = createtime;
        return order.number;
    }

    /** 可申请返利的游戏活动 */
    public synchronized int addRebateActivity(String title) {
        GameActivity activity = new GameActivity();
        activity.title = title;
        activity.btTypeId = 2;
        gameActivities.add(activity);
        return activity.id;
    }

    private GameActivity gameActivity(String id) {
        for (GameActivity activity : gameActivities) {
            if (String.valueOf(activity.id).equals(id)) {
                return activity;
            }
        }
        return null;
    }

    /** 玩家的一条返利申请，status 之后由运营审核 */
    public synchronized JSONObject addRebateApply(Sub sub, int activity, String money, int status, String adminRemarks)
            throws Exception {
        JSONObject apply = new JSONObject().put("id", ++nextId).put("uid", sub.uid).put("user_id", sub.user.id)
                .put("nickname", sub.nickname).put("game_id", 3011).put("game_name", "测试游戏").put("icon", "")
                .put("bt_id", activity).put("title", gameActivity(String.valueOf(activity)).title).put("recharge_money", money)
                .put("game_server", "1区").put("role_id", "r1").put("role_name", "勇者").put("apply_prop", "")
                .put("remarks", "").put("status", status).put("admin_remarks", adminRemarks)
                .put("starttime", "1767196800").put("createtime", now()).put("updatetime", status == 0 ? "" : now());
        rebateApplies.computeIfAbsent(sub.user, u -> new ArrayList<>()).add(0, apply);
        return apply;
    }

    /** 帐号的游戏内购订单 */
    private Order spendOrder(User user, String number) {
        Order order = orders.get(number);
        return order != null && order.user == user && order.params != null ? order : null;
    }

    // 卡券
    /** 玩家领到的优惠券或代金券（used: 已用掉），endtime 之后过期 */
    public synchronized void addTicket(User user, boolean voucher, String name, String amount, boolean used,
                                       String endtime) {
        Ticket ticket = new Ticket(name, amount, "100");
        ticket.used = used;
        ticket.endtime = endtime;
        (voucher ? wallet(user).vouchers : wallet(user).coupons).add(ticket);
    }

    /** 未使用(1)、已使用(2)或已过期(3)的优惠券或代金券 */
    private List<JSONObject> tickets(User user, boolean voucher, int type) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (Ticket ticket : voucher ? wallet(user).vouchers : wallet(user).coupons) {
            int state = ticket.used ? 2 : ticket.endtime.compareTo(now()) > 0 ? 1 : 3;
            if (state == type) {
                list.add(new JSONObject().put("name", ticket.name).put("amount", yuan(ticket.amount))
                        .put("start_fee", yuan(ticket.threshold)).put("range", "全部游戏").put("game_name", "")
                        .put("use_balance", yuan(ticket.amount)).put("balance", yuan(ticket.amount))
                        .put("endtime", ticket.endtime));
            }
        }
        return list;
    }

    @Override
    protected Object answer(String path, Map<String, String> p) throws Exception {
        if (path.equals("/cp/loginNotify")) {
            // 游戏服务端校验：小号 uid 与其登录 token
            for (User user : users) {
                Sub sub = sub(user, p.getOrDefault("user_id", ""));
                if (sub != null && !sub.token.isEmpty() && sub.token.equals(p.get("token"))) {
                    return new JSONObject().put("status", 1).put("user_id", sub.uid);
                }
            }
            return new JSONObject().put("status", 0).put("msg", "token错误");
        }
        // 游戏活动页面及其图片
        if (path.matches("/activity/\\d+")) {
            StringBuilder page = new StringBuilder("<html><body>");
            for (GameActivity activity : gameActivities) {
                if (path.equals("/activity/" + activity.id)) {
                    for (int i = 1; i <= activity.images; i++) {
                        page.append("<img src=\"").append(url()).append(path).append("/").append(i)
                                .append(".png\" onclick=\"android.openImage(this.src)\">");
                    }
                }
            }
            return page.append("</body></html>").toString();
        } else if (path.matches("/activity/\\d+/\\d+\\.png")) {
            return WeltaNiaServer.icon(path);
        }
        // 悬浮菜单与公告页(H5)、上传的文件
        if (path.startsWith("/html/")) {
            User user = user(p.get("token"));
            return "<html><body>" + (user == null ? path : user.username) + "</body></html>";
        }
        if (files.containsKey(url() + path)) {
            return files.get(url() + path);
        }
        // 充值与支付：第三方支付页
        if (path.startsWith("/pay/") && orders.containsKey(path.substring(5))) {
            return payPage(orders.get(path.substring(5)));
        }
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
            // 游戏: 活动
            case "getActivityList": {
                List<JSONObject> list = new ArrayList<>();
                for (GameActivity activity : gameActivities) {
                    list.add(activity.json());
                }
                return ok("成功", new JSONObject().put("list", page(list, p.get("page"))));
            }
            case "getActivityContent":
                return gameActivity(p.get("activity_id")) == null ? fail("活动不存在")
                        : ok("成功", new JSONObject().put("href", url() + "/activity/" + p.get("activity_id")));
            case "login": {
                User user = byName(p.getOrDefault("username", ""));
                if (user == null || !user.password.equals(p.get("password"))) {
                    return fail("账号或密码错误");
                }
                return signIn(user);
            }
            // 登录方式与小号选择：验证码、手机登录、找回密码、快速注册
            case "phoneLogin": {
                String mobile = p.getOrDefault("mobile", "");
                if (!p.getOrDefault("sms_code", "").equals(codes.get(mobile))) {
                    return fail("验证码错误");
                }
                codes.remove(mobile);
                User user = byName(mobile);
                if (user == null) {
                    user = addUser("m" + mobile, "");
                    user.mobile = mobile;
                }
                JSONObject result = signIn(user);
                result.getJSONObject("data").put("is_password", user.password.isEmpty() ? 1 : 0);
                return result;
            }
            case "forgetCode": {
                String mobile = p.getOrDefault("mobile", "");
                if (!p.getOrDefault("sms_code", "").equals(codes.get(mobile))) {
                    return fail("验证码错误");
                }
                resetTokens.put(mobile, UUID.randomUUID().toString());
                return ok("验证成功", new JSONObject().put("token", resetTokens.get(mobile)));
            }
            case "forgetPasswordNew": {
                String mobile = p.getOrDefault("mobile", "");
                User user = byName(mobile);
                if (user == null || !p.getOrDefault("token", "").equals(resetTokens.remove(mobile))) {
                    return fail("验证已失效，请重新获取验证码");
                }
                codes.remove(mobile);
                user.password = p.getOrDefault("password", "");
                return ok("修改成功", "");
            }
            case "getGenerateUsername": {
                String username;
                do {
                    username = "xt" + (100000 + new Random().nextInt(900000));
                } while (byName(username) != null);
                return ok("成功", username);
            }
            case "register": {
                if (byName(p.getOrDefault("username", "")) != null) {
                    return fail("用户名已存在");
                }
                User user = addUser(p.get("username"), p.getOrDefault("password", ""));
                return ok("注册成功", new JSONObject().put("userInfo", user.info()));
            }
            // 福利
            case "getWelfare": {
                JSONArray list = new JSONArray();
                for (String title : welfares) {
                    list.put(new JSONObject().put("title", title).put("image", ""));
                }
                return ok("成功", new JSONObject().put("list", list));
            }
            // 游戏公告
            case "getGameNotice":
                return notice == null ? fail("暂无公告") : ok("成功", notice);
            // 账户中心
            case "manySendCode": {
                String mobile = p.getOrDefault("mobile", "");
                User owner = byName(mobile);
                String type = p.getOrDefault("type", "");
                if (type.equals("forgetcode") && owner == null) {
                    return fail("该手机号未注册");
                }
                if ((type.equals("bindMobile") || type.equals("changeMobile")) && owner != null) {
                    return fail("该手机号已被绑定");
                }
                if ((type.equals("changeMobileFirst") || type.equals("modPaycode"))
                        && (owner == null || !owner.username.equals(p.get("username")))) {
                    return fail("手机号与绑定的手机号不一致");
                }
                String code = String.format("%06d", new Random().nextInt(1000000));
                codes.put(mobile, code);
                return ok("发送成功", new JSONObject().put("status", 1).put("msg", "发送成功").put("verify", code));
            }
        }
        // 以下需要登录
        User user = user(p.get("token"));
        if (user == null) {
            return new JSONObject().put("code", 1001).put("msg", "登录已过期，请重新登录");
        }
        switch (name) {
            case "checkToken":
                return ok("成功", new JSONObject().put("userInfo", user.info()));
            case "logout":
                user.token = "";
                return ok("退出成功", "");
            case "getSubList": {
                JSONArray list = new JSONArray();
                for (Sub sub : user.subs) {
                    list.put(sub.json());
                }
                return ok("成功", new JSONObject().put("subList", list).put("first_user_play", user.firstUserPlay));
            }
            case "userPlayRegister":
                addSub(user, p.get("nickname"));
                return ok("创建成功", "");
            case "userPlayLogin": {
                Sub sub = sub(user, p.getOrDefault("uid", ""));
                if (sub == null) {
                    return fail("小号不存在");
                }
                sub.token = UUID.randomUUID().toString();
                return ok("登录成功", new JSONObject().put("visitors", 0).put("first_time", 0)
                        .put("Info", sub.json().put("user_play_token", sub.token).put("idcard", user.idcard)
                                .put("realname", user.realname)));
            }
            // 游戏: 优惠、礼包
            case "getGameCount": {
                int giftsReceived = 0, couponsReceived = 0;
                for (Gift gift : gifts) {
                    giftsReceived += gift.codes.containsKey(user.id) ? 1 : 0;
                }
                for (Coupon coupon : coupons) {
                    couponsReceived += coupon.receivers.contains(user.id) ? 1 : 0;
                }
                return ok("成功", new JSONObject().put("gift_total", gifts.size()).put("gift_already_total", giftsReceived)
                        .put("coupon_total", coupons.size()).put("coupon_already_total", couponsReceived)
                        .put("trading_total", trades.size()));
            }
            case "preferential": {
                List<JSONObject> list = new ArrayList<>();
                for (Coupon coupon : coupons) {
                    list.add(coupon.json(user));
                }
                return ok("成功", new JSONObject().put("is_app_show", true).put("list", page(list, p.get("page"))));
            }
            case "getCoupon":
                for (Coupon coupon : coupons) {
                    if (String.valueOf(coupon.id).equals(p.get("coupon_id"))) {
                        if (coupon.receivers.contains(user.id)) {
                            return fail("您已领取过该优惠券");
                        }
                        coupon.receivers.add(user.id);
                        wallet(user).coupons.add(new Ticket(coupon.name, coupon.amount, coupon.threshold));
                        return ok("领取成功", "");
                    }
                }
                return fail("优惠券不存在");
            case "getGiftList": {
                List<JSONObject> list = new ArrayList<>();
                for (Gift gift : gifts) {
                    list.add(gift.json(user));
                }
                return ok("成功", new JSONObject().put("total", gifts.size()).put("list", page(list, p.get("page"))));
            }
            case "getGiftCode":
                for (Gift gift : gifts) {
                    if (String.valueOf(gift.id).equals(p.get("gift_id"))) {
                        if (gift.num <= 0) {
                            return fail("礼包已领完");
                        }
                        if (!gift.codes.containsKey(user.id)) {
                            gift.num--;
                            gift.codes.put(user.id, "XT" + UUID.randomUUID().toString().substring(0, 8).toUpperCase());
                        }
                        return ok("领取成功", new JSONObject().put("key", gift.codes.get(user.id)));
                    }
                }
                return fail("礼包不存在");
            case "getSdkConfig": {
                boolean real = !user.idcard.isEmpty();
                return ok("成功", new JSONObject().put("idcard_status", idcardStatus).put("idcard", user.idcard)
                        .put("realname", user.realname).put("pi", real ? "pi" + user.id : "")
                        .put("real_status", real ? 1 : 0).put("is_report", report ? 1 : 0).put("visitor_time_out", 0)
                        .put("visitors", visitors).put("type", 0));
            }
            // 登录方式与小号选择：设置密码、默认小号、小号提示
            case "setPassword":
                user.password = p.getOrDefault("password", "");
                return ok("设置成功", "");
            // 小号管理
            case "userPlayCrt":
            case "userPlayTransfer":
            case "userPlayDel": {
                Sub sub = sub(user, p.getOrDefault("id", ""));
                if (sub == null) {
                    return fail("小号不存在");
                }
                if (name.equals("userPlayCrt")) {
                    sub.nickname = p.get("nickname");
                    return ok("修改成功", "");
                } else if (name.equals("userPlayDel")) {
                    user.subs.remove(sub);
                    return ok("删除成功", "");
                }
                for (Sub other : user.subs) {
                    other.isDefault = 0;
                }
                sub.isDefault = "0".equals(p.get("is_all")) ? 1 : 0;
                return ok("设置成功", "");
            }
            case "loginLayer":
                user.firstUserPlay = 1;
                return ok("成功", "");
            // 交易、消息与客服
            case "getTransactionBannerDetil":
                return ok("成功", page(trades, p.get("page"), 0));
            case "getMessageList":
                return articles(notices, user, p.get("page"));
            case "getMessageDet":
                return read(notices, user, p.get("article_id"));
            case "getSysActivity":
                return articles(activities, user, p.get("page"));
            case "getSysActivityDet":
                return read(activities, user, p.get("article_id"));
            case "getFeedBack": {
                List<JSONObject> all = new ArrayList<>();
                int read = 0;
                for (Opinion opinion : opinions) {
                    if (opinion.user == user) {
                        all.add(0, new JSONObject().put("id", opinion.id).put("message", opinion.message)
                                .put("status", opinion.reply.isEmpty() ? 0 : 1).put("createtime", opinion.createtime)
                                .put("is_read", opinion.read ? 1 : 0));
                        read += opinion.read ? 1 : 0;
                    }
                }
                JSONObject data = page(all, p.get("page"), read);
                return ok("成功", data.put("opinionList", data.remove("list")));
            }
            case "getFeedBackDet":
                for (Opinion opinion : opinions) {
                    if (opinion.user == user && String.valueOf(opinion.id).equals(p.get("opinion_id"))) {
                        opinion.read = true;
                        return ok("成功", new JSONObject().put("message", opinion.message)
                                .put("replymessage", opinion.reply).put("createtime", opinion.createtime)
                                .put("replycreatetime", opinion.replytime));
                    }
                }
                return fail("反馈不存在");
            case "subOpinion":
                if (p.getOrDefault("message", "").trim().isEmpty()) {
                    return fail("请输入反馈内容");
                }
                addOpinion(user, p.get("message"));
                return ok("提交成功", "");
            case "getQuestionType": {
                JSONArray list = new JSONArray();
                for (Article type : questions.keySet()) {
                    list.put(type.json(user));
                }
                return ok("成功", new JSONObject().put("list", list));
            }
            case "getQuestion":
                for (Map.Entry<Article, List<Article>> type : questions.entrySet()) {
                    if (String.valueOf(type.getKey().id).equals(p.get("type_id"))) {
                        JSONObject data = articles(type.getValue(), user, p.get("page"));
                        return data.getJSONObject("data").getJSONArray("list").length() > 0 ? data : fail("没有更多了");
                    }
                }
                return fail("分类不存在");
            case "getQuestionContent":
                for (List<Article> list : questions.values()) {
                    JSONObject data = read(list, user, p.get("question_id"));
                    if (data.getInt("code") == 1) {
                        return data;
                    }
                }
                return fail("问题不存在");
            case "getCustomerService":
                return ok("成功", new JSONObject().put("qq", customerQQ).put("wx", customerWx));
            // 实名、防沉迷、角色、PI上报与头像
            case "getUserPi": {
                String idcard = p.getOrDefault("idcard", "");
                for (User other : users) {
                    if (other != user && other.idcard.equalsIgnoreCase(idcard)) {
                        return fail("该身份证已被其他账号实名认证");
                    }
                }
                user.idcard = idcard;
                user.realname = p.getOrDefault("realname", "");
                return ok("认证成功", new JSONObject().put("real_status", 1).put("pi", "pi" + user.id));
            }
            case "getUserIndulgeNew":
                // 未成年人的游戏时长已用完
                return ok("成功", new JSONObject().put("code", minor(user.idcard) ? 1 : 0));
            case "upRole": {
                Sub sub = sub(user, p.getOrDefault("uid", ""));
                if (sub == null) {
                    return fail("小号不存在");
                }
                roles.put(sub.uid + "/" + p.get("serverid") + "/" + p.get("roleid"), p);
                return ok("上报成功", "");
            }
            case "real_report":
                reports.add(p.get("pi") + " " + p.get("bt"));
                return ok("成功", new JSONObject().put("data_code", report ? 1 : 0));
            case "uploadImage": {
                String url = url() + "/upload/" + (files.size() + 1) + ".jpg";
                files.put(url, p.getOrDefault("file", "").getBytes(StandardCharsets.ISO_8859_1));
                return ok("上传成功", new JSONArray().put(url));
            }
            case "uploadPortrait":
                user.portrait = p.getOrDefault("portrait", "");
                return ok("修改成功", "");
            // 账户中心
            case "getRedBall": {
                // 未读的公告、活动与客服回复；未领的优惠券
                int tidings = 0, gamedraw = 0;
                for (List<Article> articles : Arrays.asList(notices, activities)) {
                    for (Article article : articles) {
                        tidings += article.readers.contains(user) ? 0 : 1;
                    }
                }
                for (Opinion opinion : opinions) {
                    tidings += opinion.user == user && !opinion.read ? 1 : 0;
                }
                for (Coupon coupon : coupons) {
                    gamedraw += coupon.receivers.contains(user.id) ? 0 : 1;
                }
                return ok("成功", new JSONObject().put("tidings", tidings).put("gamedraw", gamedraw));
            }
            case "bindPhone":
            case "changeMobileFirst":
            case "changeMobile":
            case "modPaycode": {
                String mobile = p.getOrDefault("mobile", "");
                boolean bindsNew = name.equals("bindPhone") || name.equals("changeMobile");
                if (bindsNew ? byName(mobile) != null : !mobile.equals(user.mobile)) {
                    return fail(bindsNew ? "该手机号已被绑定" : "手机号与绑定的手机号不一致");
                }
                if (name.equals("changeMobile") && !user.oldMobileChecked) {
                    return fail("请先验证原手机号");
                }
                if (!mobile.isEmpty() && p.getOrDefault("sms_code", "").equals(codes.get(mobile))) {
                    codes.remove(mobile);
                } else {
                    return fail("验证码错误");
                }
                user.oldMobileChecked = name.equals("changeMobileFirst");
                if (name.equals("modPaycode")) {
                    user.safetyToken = UUID.randomUUID().toString();
                    return ok("验证成功", new JSONObject().put("token", user.safetyToken));
                }
                if (!name.equals("changeMobileFirst")) {
                    user.mobile = mobile;
                }
                return ok("验证成功", new JSONObject().put("status", 1));
            }
            case "changePassword":
                if (!user.password.equals(p.get("old_password"))) {
                    return fail("原密码错误");
                }
                user.password = p.get("new_password");
                return ok("修改成功", "");
            case "modPayPasswordNew":
                if (user.safetyToken.isEmpty() || !user.safetyToken.equals(p.get("tokens"))) {
                    return fail("验证已失效，请重新获取验证码");
                }
                user.safetyToken = "";
                user.paycode = p.getOrDefault("pay_password", "");
                return ok("设置成功", new JSONObject().put("userInfo", user.info()));
            case "changeNickName":
                user.nickname = p.getOrDefault("nickname", "");
                return ok("修改成功", new JSONObject().put("userInfo", user.info()));
            case "userVerified":
                user.realname = p.getOrDefault("realname", "");
                user.idcard = p.getOrDefault("idcard", "");
                return ok("认证成功", new JSONObject().put("realname", user.realname).put("idcard", user.idcard));
            // 钱包
            case "getWalletUserInfo": {
                Wallet wallet = wallet(user);
                return ok("成功", new JSONObject().put("userali", "").put("useraliname", "").put("realname", user.realname)
                        .put("idcard", user.idcard).put("paypassword", "").put("mobile", user.mobile)
                        .put("money", yuan(wallet.money)).put("welfare", yuan(wallet.welfare))
                        .put("usablemoney", yuan(wallet.money)));
            }
            case "getParkingList": {
                List<JSONObject> records = new ArrayList<>();
                for (JSONObject record : wallet(user).records) {
                    if ("all".equals(p.get("code")) || record.getString("code").equals(p.get("code"))) {
                        records.add(record);
                    }
                }
                return ok("成功", new JSONObject().put("list", page(records, p.get("page"))));
            }
            // 礼包
            case "getMyGiftTotal":
                return ok("成功", new JSONObject().put("not_total", gifts(user, "2").size())
                        .put("use_total", gifts(user, "1").size()));
            case "getMyGiftList":
                return ok("成功", new JSONObject().put("list", page(gifts(user, p.get("type")), p.get("page"))));
            // 订单与返利
            case "getSpendOrder": {
                List<JSONObject> list = new ArrayList<>();
                for (Order order : orders.values()) {
                    if (spendOrder(user, order.number) != null && order.params.get("uid").equals(p.get("user_play"))) {
                        list.add(0, order.json());
                    }
                }
                return ok("成功", new JSONObject().put("list", page(list, p.get("page"))));
            }
            case "getSpendOrderDetail": {
                Order order = spendOrder(user, p.getOrDefault("ordernumber", ""));
                if (order == null) {
                    return fail("订单不存在");
                }
                JSONArray logs = new JSONArray();
                for (int i = 0; order.status == 1 && i < order.payList.length(); i++) {
                    JSONObject item = order.payList.getJSONObject(i);
                    logs.put(new JSONObject().put("paycodename", PAY_NAMES.get(item.getString("pay_code")))
                            .put("amount", yuan(money(item.getString("pay_amount"))))
                            .put("paynumber", "P" + order.number).put("status", 1).put("createtime", order.createtime));
                }
                return ok("成功", new JSONObject().put("orderInfo", order.json().put("order_pay_logs", logs)));
            }
            case "operateOrder": {
                Order order = spendOrder(user, p.getOrDefault("ordernumber", ""));
                if (order == null || order.status != 0 || !"spend".equals(p.get("order_type"))) {
                    return new JSONObject().put("code", 0).put("msg", "订单不可取消")
                            .put("data", new JSONObject().put("status", 0));
                }
                order.status = 4;
                return ok("取消成功", new JSONObject().put("status", 1));
            }
            case "getRebateApplyList": {
                List<JSONObject> applies = new ArrayList<>();
                for (JSONObject apply : rebateApplies.getOrDefault(user, new ArrayList<>())) {
                    int status = Integer.parseInt(p.get("status"));
                    if (status == 0 || apply.getInt("status") == (status == 4 ? 0 : status)) {
                        applies.add(apply);
                    }
                }
                return ok("成功", new JSONObject().put("list", page(applies, p.get("page"))));
            }
            case "getGameAccountRechargeAmount":
            case "rebateApply": {
                Sub sub = sub(user, p.getOrDefault("uid", ""));
                String activity = p.get(name.equals("rebateApply") ? "bt_id" : "id");
                if (sub == null || gameActivity(activity) == null) {
                    return fail(sub == null ? "小号不存在" : "返利活动不存在");
                }
                if (name.equals("rebateApply")) {
                    addRebateApply(sub, Integer.parseInt(activity), p.get("recharge_money"), 0, "")
                            .put("game_server", p.get("game_server")).put("role_id", p.get("role_id"))
                            .put("role_name", p.get("role_name")).put("apply_prop", p.get("apply_prop"))
                            .put("remarks", p.get("remarks")).put("starttime", p.get("starttime"));
                    return ok("提交成功", "");
                }
                BigDecimal money = BigDecimal.ZERO;
                long since = Long.parseLong(p.get("starttime")) * 1000;
                for (Order order : orders.values()) {
                    if (spendOrder(user, order.number) != null && order.params.get("uid").equals(sub.uid)
                            && order.status == 1 && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .parse(order.createtime).getTime() >= since) {
                        money = money.add(order.money);
                    }
                }
                return ok("成功", new JSONObject().put("money", money.toPlainString()));
            }
            // 卡券
            case "getMyCouponNumber":
            case "getMyVoucherNumber": {
                boolean voucher = name.equals("getMyVoucherNumber");
                return ok("成功", new JSONObject().put("not_total", tickets(user, voucher, 1).size())
                        .put("use_total", tickets(user, voucher, 2).size())
                        .put("expire_total", tickets(user, voucher, 3).size()));
            }
            case "getMyCoupon":
            case "getMyVoucher":
                return ok("成功", new JSONObject().put("list", page(tickets(user, name.equals("getMyVoucher"),
                        Integer.parseInt(p.get("type"))), p.get("page"))));
            // 充值与支付
            case "createGameOrder":
                return createGameOrder(user, p);
            case "checkPayPassword": {
                if (user.paycode.isEmpty() || !user.paycode.equals(p.get("pay_password"))) {
                    return fail("支付密码错误");
                }
                String payToken = UUID.randomUUID().toString();
                payTokens.put(payToken, user);
                return ok("成功", new JSONObject().put("pay_token", payToken));
            }
            case "payGameOrder":
                return payGameOrder(user, p);
            case "rechargeParking": {
                BigDecimal amount = money(p.get("amount"));
                if (amount.signum() <= 0 || !isThirdPay(p.getOrDefault("paycode", ""))) {
                    return fail("充值金额错误");
                }
                Order order = new Order(user, amount, null);
                return ok("成功", thirdPay(order, p.get("paycode")).put("ordernumber", order.number));
            }
            case "queryOrderPayResult":
            case "getRechargeOrderStatus": {
                Order order = orders.get(p.getOrDefault("ordernumber", ""));
                if (order == null || order.user != user) {
                    return fail("订单不存在");
                }
                return ok("成功", new JSONObject().put("status", order.status).put("money", yuan(wallet(user).money)));
            }
            default:
                return null;
        }
    }

    /** 身份证号的出生日期不满18周岁 */
    private static boolean minor(String idcard) {
        return idcard.length() == 18 && LocalDate.parse(idcard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE)
                .plusYears(18).isAfter(LocalDate.now());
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

    // 充值与支付
    /** 帐号的钱包；APP专享优惠的金额；订单 订单号 -> 订单；校验支付密码后发出的 pay_token -> 帐号 */
    public final Map<User, Wallet> wallets = new HashMap<>();
    public BigDecimal appDiscount = BigDecimal.ZERO;
    public final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, User> payTokens = new HashMap<>();

    /** 钱包：余额、福利币、明细、优惠券与代金券 */
    public class Wallet {
        public BigDecimal money = BigDecimal.ZERO, welfare = BigDecimal.ZERO;
        /** 明细 {title, money, createtime, code}，新的在前 */
        final List<JSONObject> records = new ArrayList<>();
        public final List<Ticket> coupons = new ArrayList<>(), vouchers = new ArrayList<>();

        public synchronized void record(String code, String title, BigDecimal amount) throws Exception {
            money = money.add(amount);
            records.add(0, new JSONObject().put("code", code).put("title", title).put("money", amount.toPlainString())
                    .put("createtime", "2026-01-01 00:00:" + String.format("%02d", records.size() % 60)));
        }
    }

    /** 优惠券(满 threshold 可用，减 amount，用一次) 或代金券(amount 为余额，可分次抵扣) */
    public class Ticket {
        public final int id = ++nextId;
        public final String name;
        public BigDecimal amount, threshold;
        public boolean used;
        public String endtime = "2099-12-31 00:00:00";

        public Ticket(String name, String amount, String threshold) {
            this.name = name;
            this.amount = new BigDecimal(amount);
            this.threshold = new BigDecimal(threshold);
        }
    }

    /** 游戏内购订单(params 为下单参数)或钱包充值订单(params 为 null)；status 0 待支付 1 已支付 4 已关闭 */
    public class Order {
        public final String number = "XT" + (++nextId);
        public final User user;
        public final BigDecimal money;
        public final Map<String, String> params;
        /** 合并支付的各项 [{pay_code, pay_amount, pay_extend_id}] */
        public JSONArray payList = new JSONArray();
        public int status;
        public String createtime = now();

        Order(User user, BigDecimal money, Map<String, String> params) {
            this.user = user;
            this.money = money;
            this.params = params;
            orders.put(number, this);
        }

        /** 订单列表与详情的一行 */
        JSONObject json() throws Exception {
            return new JSONObject().put("ordernumber", number).put("uid", params.get("uid")).put("game_name", "测试游戏")
                    .put("orderamount", yuan(money)).put("payamount", yuan(money)).put("status", status)
                    .put("createtime", createtime).put("order_goods", new JSONArray()
                            .put(new JSONObject().put("name", params.get("props_name")).put("details", "")));
        }
    }

    public synchronized Wallet wallet(User user) {
        return wallets.computeIfAbsent(user, u -> new Wallet());
    }

    /** 支付渠道的通知：第三方支付完成 */
    public synchronized void markPaid(String number) throws Exception {
        settle(orders.get(number));
    }

    /** 订单已付：扣除合并支付的钱包余额、福利币与卡券，或充值到余额 */
    private void settle(Order order) throws Exception {
        Wallet wallet = wallet(order.user);
        if (order.params == null) {
            wallet.record("recharge", "钱包充值", order.money);
        }
        for (int i = 0; i < order.payList.length(); i++) {
            JSONObject item = order.payList.getJSONObject(i);
            BigDecimal amount = new BigDecimal(item.getString("pay_amount"));
            Ticket ticket = ticket(wallet, item);
            switch (item.getString("pay_code")) {
                case "wallet":
                    wallet.money = wallet.money.subtract(amount);
                    break;
                case "welfare":
                    wallet.welfare = wallet.welfare.subtract(amount);
                    break;
                case "coupon":
                    ticket.used = true;
                    break;
                case "voucher":
                    ticket.amount = ticket.amount.subtract(amount);
                    break;
            }
        }
        order.status = 1;
    }

    private Ticket ticket(Wallet wallet, JSONObject item) {
        for (Ticket ticket : item.optString("pay_code").equals("coupon") ? wallet.coupons : wallet.vouchers) {
            if (String.valueOf(ticket.id).equals(item.optString("pay_extend_id")) && !ticket.used) {
                return ticket;
            }
        }
        return null;
    }

    private JSONObject createGameOrder(User user, Map<String, String> p) throws Exception {
        BigDecimal money = money(p.get("money"));
        boolean player = false;
        for (Sub sub : user.subs) {
            player |= sub.uid.equals(p.get("uid")) && !sub.token.isEmpty() && sub.token.equals(p.get("user_play_token"));
        }
        if (!player || money.signum() <= 0 || p.getOrDefault("cp_order", "").isEmpty()) {
            return fail("订单参数错误");
        }
        Order order = new Order(user, money, p);
        Wallet wallet = wallet(user);
        JSONArray coupons = new JSONArray(), vouchers = new JSONArray(), payList = new JSONArray();
        for (Ticket ticket : wallet.coupons) {
            if (!ticket.used && ticket.threshold.compareTo(money) <= 0) {
                coupons.put(new JSONObject().put("id", ticket.id).put("name", ticket.name).put("amount", yuan(ticket.amount)));
            }
        }
        for (Ticket ticket : wallet.vouchers) {
            if (ticket.amount.signum() > 0) {
                vouchers.put(new JSONObject().put("id", ticket.id).put("surplus_balance", yuan(ticket.amount)));
            }
        }
        for (String pay : new String[]{"alipay", "wxpay"}) {
            payList.put(new JSONObject().put("pay_code", pay).put("pay_code_name", PAY_NAMES.get(pay))
                    .put("pay_status", true).put("icon", ""));
        }
        return ok("成功", new JSONObject().put("game_icon", "").put("ordernumber", order.number).put("money", yuan(money))
                .put("welfare", yuan(wallet.welfare)).put("balance", yuan(wallet.money))
                .put("app_discount", new JSONObject().put("pay_extend_id", 1).put("value", yuan(appDiscount)))
                .put("payList", payList).put("payListExtend", new JSONArray())
                .put("coupon_list", coupons).put("voucher_list", vouchers));
    }

    /** 合并支付：各项不超过可用的额度，合计为订单金额；没有第三方支付的部分时即已支付 */
    private JSONObject payGameOrder(User user, Map<String, String> p) throws Exception {
        Order order = orders.get(p.getOrDefault("ordernumber", ""));
        if (order == null || order.user != user || order.params == null || order.status == 1) {
            return fail("订单不存在");
        }
        Wallet wallet = wallet(user);
        JSONArray payList = new JSONArray(p.getOrDefault("pay_list", "[]"));
        BigDecimal total = BigDecimal.ZERO;
        String thirdPay = "";
        for (int i = 0; i < payList.length(); i++) {
            JSONObject item = payList.getJSONObject(i);
            String code = item.getString("pay_code");
            BigDecimal amount = money(item.getString("pay_amount"));
            Ticket ticket = ticket(wallet, item);
            BigDecimal usable = code.equals("wallet") ? (payTokens.get(p.get("pay_token")) == user ? wallet.money : null)
                    : code.equals("welfare") ? wallet.welfare
                    : code.equals("app_discount") ? appDiscount
                    : code.equals("coupon") && ticket != null && ticket.threshold.compareTo(order.money) <= 0 ? ticket.amount
                    : code.equals("voucher") && ticket != null ? ticket.amount
                    : isThirdPay(code) && thirdPay.isEmpty() ? amount : null;
            if (usable == null || amount.signum() <= 0 || amount.compareTo(usable) > 0) {
                return fail("支付方式错误");
            }
            thirdPay = isThirdPay(code) ? code : thirdPay;
            total = total.add(amount);
        }
        if (total.compareTo(order.money) != 0) {
            return fail("支付金额错误");
        }
        order.payList = payList;
        if (thirdPay.isEmpty()) {
            settle(order);
            return ok("支付成功", new JSONObject().put("status", 1));
        }
        return ok("成功", thirdPay(order, thirdPay).put("status", 0));
    }

    /** 第三方支付：自动提交到支付页的表单(from)，扫码支付的地址(code_url) */
    private JSONObject thirdPay(Order order, String payCode) throws Exception {
        String page = url() + "/pay/" + order.number;
        return new JSONObject().put("paycode", payCode).put("code_url", page)
                .put("from", "<form action=\"" + page + "\" method=\"post\"></form><script>document.forms[0].submit()</script>");
    }

    /** 支付页：告知SDK页面的支付结果 */
    private static String payPage(Order order) {
        return "<html><body>订单" + order.number + (order.status == 1 ? "支付成功" : "待支付")
                + "<script>android.payRes('{\"code\":" + order.status + "}')</script>"
                + "<button onclick=\"android.payResConfirm()\">完成</button></body></html>";
    }

    /** 支付方式 pay_code -> 名称 */
    private static final Map<String, String> PAY_NAMES = new HashMap<>();

    static {
        String[] names = {"alipay", "支付宝", "wxpay", "微信", "wallet", "钱包余额", "welfare", "福利币",
                "app_discount", "APP专享优惠", "coupon", "优惠券", "voucher", "代金券"};
        for (int i = 0; i < names.length; i += 2) {
            PAY_NAMES.put(names[i], names[i + 1]);
        }
    }

    private static boolean isThirdPay(String payCode) {
        return payCode.equals("alipay") || payCode.equals("wxpay");
    }

    private static String yuan(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal money(String amount) {
        try {
            return new BigDecimal(amount);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
}
