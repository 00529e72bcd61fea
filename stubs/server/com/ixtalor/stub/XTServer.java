/*
 * Stand-in for the XTSDK's server (the 3011 platform's sign-in, account and billing service), which can't be had
 * here: a LoopbackServer answering the XTSDK's paths (/api/<name>) with
 * the envelope it reads ({code: 1 on success, msg, data, time}), computed from the request and its own state.
 * The XTSDK reaches it through its `xtsdk.host` setting (System property), see url().
 */
package com.ixtalor.stub;

import com.weltania.stub.LoopbackServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

    /** 平台帐号 */
    public class User {
        public final int id = ++nextId;
        public String username, password, mobile = "", nickname = "", realname = "", idcard = "", portrait = "";
        public String token = "";
        public final List<Sub> subs = new ArrayList<>();
        /** 是否看过小号提示 */
        public int firstUserPlay;

        JSONObject info() throws Exception {
            return new JSONObject().put("id", id).put("username", username).put("email", "").put("mobile", mobile)
                    .put("score", 0).put("token", token).put("nickname", nickname).put("idcard", idcard)
                    .put("realname", realname).put("portrait", portrait).put("promote_id", 0)
                    .put("expires_in", 7200).put("has_password", password.isEmpty() ? 0 : 1);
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
            case "login": {
                User user = byName(p.getOrDefault("username", ""));
                if (user == null || !user.password.equals(p.get("password"))) {
                    return fail("账号或密码错误");
                }
                return signIn(user);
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
            case "getSdkConfig": {
                boolean real = !user.idcard.isEmpty();
                return ok("成功", new JSONObject().put("idcard_status", 1).put("idcard", user.idcard)
                        .put("realname", user.realname).put("pi", real ? "pi" + user.id : "")
                        .put("real_status", real ? 1 : 0).put("is_report", 0).put("visitor_time_out", 0)
                        .put("visitors", 0).put("type", 0));
            }
            // 充值与支付
            case "createGameOrder":
                return createGameOrder(user, p);
            case "checkPayPassword": {
                if (wallet(user).payPassword.isEmpty() || !wallet(user).payPassword.equals(p.get("pay_password"))) {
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
                return ok("成功", new JSONObject().put("status", order.status).put("money", yuan(wallet(user).balance)));
            }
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

    // 充值与支付
    /** 帐号的钱包；APP专享优惠的金额；订单 订单号 -> 订单；校验支付密码后发出的 pay_token -> 帐号 */
    public final Map<User, Wallet> wallets = new HashMap<>();
    public BigDecimal appDiscount = BigDecimal.ZERO;
    public final Map<String, Order> orders = new HashMap<>();
    private final Map<String, User> payTokens = new HashMap<>();

    /** 钱包：余额、福利币、安全支付密码、优惠券与代金券 */
    public class Wallet {
        public BigDecimal balance = BigDecimal.ZERO, welfare = BigDecimal.ZERO;
        public String payPassword = "";
        public final List<Ticket> coupons = new ArrayList<>(), vouchers = new ArrayList<>();
    }

    /** 优惠券(满 threshold 可用，减 amount，用一次) 或代金券(amount 为余额，可分次抵扣) */
    public class Ticket {
        public final int id = ++nextId;
        public final String name;
        public BigDecimal amount, threshold;
        public boolean used;

        public Ticket(String name, String amount, String threshold) {
            this.name = name;
            this.amount = new BigDecimal(amount);
            this.threshold = new BigDecimal(threshold);
        }
    }

    /** 游戏内购订单(params 为下单参数)或钱包充值订单(params 为 null)；status 1 为已支付 */
    public class Order {
        public final String number = "XT" + (++nextId);
        public final User user;
        public final BigDecimal money;
        public final Map<String, String> params;
        /** 合并支付的各项 [{pay_code, pay_amount, pay_extend_id}] */
        public JSONArray payList = new JSONArray();
        public int status;

        Order(User user, BigDecimal money, Map<String, String> params) {
            this.user = user;
            this.money = money;
            this.params = params;
            orders.put(number, this);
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
            wallet.balance = wallet.balance.add(order.money);
        }
        for (int i = 0; i < order.payList.length(); i++) {
            JSONObject item = order.payList.getJSONObject(i);
            BigDecimal amount = new BigDecimal(item.getString("pay_amount"));
            Ticket ticket = ticket(wallet, item);
            switch (item.getString("pay_code")) {
                case "wallet":
                    wallet.balance = wallet.balance.subtract(amount);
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
        for (String[] pay : new String[][]{{"alipay", "支付宝"}, {"wxpay", "微信"}}) {
            payList.put(new JSONObject().put("pay_code", pay[0]).put("pay_code_name", pay[1]).put("pay_status", true)
                    .put("icon", ""));
        }
        return ok("成功", new JSONObject().put("game_icon", "").put("ordernumber", order.number).put("money", yuan(money))
                .put("welfare", yuan(wallet.welfare)).put("balance", yuan(wallet.balance))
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
            BigDecimal usable = code.equals("wallet") ? (payTokens.get(p.get("pay_token")) == user ? wallet.balance : null)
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
