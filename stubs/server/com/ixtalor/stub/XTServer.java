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

    // 钱包
    /** 钱包 帐号 -> 余额、福利币与明细 */
    private final Map<User, Wallet> wallets = new HashMap<>();
    /** 钱包充值单 订单号 -> [帐号, 金额, 是否到账] */
    private final Map<String, Object[]> walletRecharges = new HashMap<>();

    public class Wallet {
        public BigDecimal money = BigDecimal.ZERO, welfare = BigDecimal.ZERO;
        /** 明细 {title, money, createtime, code}，新的在前 */
        final List<JSONObject> records = new ArrayList<>();

        public synchronized void record(String code, String title, BigDecimal amount) throws Exception {
            money = money.add(amount);
            records.add(0, new JSONObject().put("code", code).put("title", title).put("money", amount.toPlainString())
                    .put("createtime", "2026-01-01 00:00:" + String.format("%02d", records.size() % 60)));
        }
    }

    public synchronized Wallet wallet(User user) {
        return wallets.computeIfAbsent(user, u -> new Wallet());
    }

    /** 第三方支付到账（由测试调用）：钱包充值单记为已付，余额增加 */
    public synchronized void markRechargePaid(String orderNumber) throws Exception {
        Object[] order = walletRecharges.get(orderNumber);
        order[2] = true;
        wallet((User) order[0]).record("recharge", "钱包充值", (BigDecimal) order[1]);
    }

    /** 第 page 页（每页 10 条） */
    private static JSONArray page(List<JSONObject> list, String page) {
        JSONArray array = new JSONArray();
        int from = (Integer.parseInt(page) - 1) * 10;
        for (int i = from; i >= 0 && i < Math.min(from + 10, list.size()); i++) {
            array.put(list.get(i));
        }
        return array;
    }

    // 礼包
    /** 领到的礼包 帐号 -> [{id, name, gamename, key, starttime, endtime, ...}] */
    private final Map<User, List<JSONObject>> gifts = new HashMap<>();

    /** 玩家领到一个礼包，endtime 之后过期 */
    public synchronized void addGift(User user, String name, String key, String endtime) throws Exception {
        gifts.computeIfAbsent(user, u -> new ArrayList<>()).add(new JSONObject().put("id", ++nextId).put("name", name)
                .put("icon", "").put("gamename", "测试游戏").put("key", key).put("starttime", "2026-01-01 00:00:00")
                .put("endtime", endtime).put("game_id", 3011).put("Instructions", "进入游戏兑换").put("content", name));
    }

    /** 可使用(type 2)或已过期(type 1)的礼包 */
    private List<JSONObject> gifts(User user, String type) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject gift : gifts.getOrDefault(user, new ArrayList<>())) {
            if (gift.getString("endtime").compareTo(now()) > 0 == "2".equals(type)) {
                list.add(gift);
            }
        }
        return list;
    }

    // 订单与返利
    /** 消费订单 {ordernumber, uid, game_name, orderamount, payamount, status 0 待支付 1 成功 2 失败 4 关闭, createtime, goods} */
    private final List<JSONObject> spendOrders = new ArrayList<>();
    /** 返利活动 id -> 标题 */
    private final Map<Integer, String> rebateActivities = new HashMap<>();
    /** 返利申请 帐号 -> [{id, uid, bt_id, title, status 0 待审核 1 待发放 2 驳回 3 已发放, ...}]，新的在前 */
    public final Map<User, List<JSONObject>> rebateApplies = new HashMap<>();
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /** 小号在游戏内下的一笔订单（游戏支付的结果） */
    public synchronized String addSpendOrder(Sub sub, String goods, String amount, int status, String createtime)
            throws Exception {
        String number = "XF" + (++nextId);
        spendOrders.add(0, new JSONObject().put("ordernumber", number).put("uid", sub.uid).put("nickname", sub.nickname)
                .put("game_name", "测试游戏").put("orderamount", amount).put("payamount", amount).put("status", status)
                .put("createtime", createtime).put("goods", goods));
        return number;
    }

    public synchronized int addRebateActivity(String title) {
        rebateActivities.put(++nextId, title);
        return nextId;
    }

    /** 玩家的一条返利申请，status 之后由运营审核 */
    public synchronized JSONObject addRebateApply(Sub sub, int activity, String money, int status, String adminRemarks)
            throws Exception {
        JSONObject apply = new JSONObject().put("id", ++nextId).put("uid", sub.uid).put("user_id", sub.user.id)
                .put("nickname", sub.nickname).put("game_id", 3011).put("game_name", "测试游戏").put("icon", "")
                .put("bt_id", activity).put("title", rebateActivities.get(activity)).put("recharge_money", money)
                .put("game_server", "1区").put("role_id", "r1").put("role_name", "勇者").put("apply_prop", "")
                .put("remarks", "").put("status", status).put("admin_remarks", adminRemarks)
                .put("starttime", "1767196800").put("createtime", now()).put("updatetime", status == 0 ? "" : now());
        rebateApplies.computeIfAbsent(sub.user, u -> new ArrayList<>()).add(0, apply);
        return apply;
    }

    private static String now() {
        return new java.text.SimpleDateFormat(TIME).format(new java.util.Date());
    }

    private JSONObject spendOrder(User user, String number) throws Exception {
        for (JSONObject order : spendOrders) {
            if (order.getString("ordernumber").equals(number) && sub(user, order.getString("uid")) != null) {
                return order;
            }
        }
        return null;
    }

    // 卡券
    /** 卡券 帐号 -> [{voucher, used, name, amount, start_fee, range, game_name, use_balance, balance, endtime}] */
    private final Map<User, List<JSONObject>> tickets = new HashMap<>();

    /** 玩家领到的优惠券或代金券（used: 已用掉），endtime 之后过期 */
    public synchronized void addTicket(User user, boolean voucher, String name, String amount, boolean used,
                                       String endtime) throws Exception {
        tickets.computeIfAbsent(user, u -> new ArrayList<>()).add(new JSONObject().put("voucher", voucher)
                .put("used", used).put("name", name).put("amount", amount).put("start_fee", "100").put("range", "全部游戏")
                .put("game_name", "").put("use_balance", amount).put("balance", amount).put("endtime", endtime));
    }

    /** 未使用(1)、已使用(2)或已过期(3)的优惠券或代金券 */
    private List<JSONObject> tickets(User user, boolean voucher, int type) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject ticket : tickets.getOrDefault(user, new ArrayList<>())) {
            int state = ticket.getBoolean("used") ? 2 : ticket.getString("endtime").compareTo(now()) > 0 ? 1 : 3;
            if (ticket.getBoolean("voucher") == voucher && state == type) {
                list.add(ticket);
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
            // 钱包
            case "getWalletUserInfo": {
                Wallet wallet = wallet(user);
                return ok("成功", new JSONObject().put("userali", "").put("useraliname", "").put("realname", user.realname)
                        .put("idcard", user.idcard).put("paypassword", "").put("mobile", user.mobile)
                        .put("money", wallet.money.setScale(2).toPlainString())
                        .put("welfare", wallet.welfare.setScale(2).toPlainString())
                        .put("usablemoney", wallet.money.setScale(2).toPlainString()));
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
            case "rechargeParking": {
                BigDecimal amount = new BigDecimal(p.get("amount"));
                if (amount.signum() <= 0) {
                    return fail("充值金额错误");
                }
                String number = "CZ" + (++nextId);
                walletRecharges.put(number, new Object[]{user, amount, false});
                return ok("成功", new JSONObject().put("paycode", p.get("paycode")).put("ordernumber", number)
                        .put("from", "<form action=\"" + url() + "/pay/" + number + "\" method=\"post\"></form>"));
            }
            case "getRechargeOrderStatus": {
                Object[] order = walletRecharges.get(p.getOrDefault("ordernumber", ""));
                if (order == null || order[0] != user) {
                    return fail("订单不存在");
                }
                return ok("成功", new JSONObject().put("status", (Boolean) order[2] ? 1 : 0)
                        .put("money", wallet(user).money.setScale(2).toPlainString()));
            }
            // 礼包
            case "getMyGiftTotal":
                return ok("成功", new JSONObject().put("not_total", gifts(user, "2").size())
                        .put("use_total", gifts(user, "1").size()));
            case "getMyGiftList":
                return ok("成功", new JSONObject().put("list", page(gifts(user, p.get("type")), p.get("page"))));
            // 订单与返利
            case "getSpendOrder": {
                List<JSONObject> orders = new ArrayList<>();
                for (JSONObject order : spendOrders) {
                    if (order.getString("uid").equals(p.get("user_play")) && sub(user, p.get("user_play")) != null) {
                        orders.add(new JSONObject(order.toString()).put("order_goods",
                                new JSONArray().put(new JSONObject().put("name", order.getString("goods")))));
                    }
                }
                return ok("成功", new JSONObject().put("list", page(orders, p.get("page"))));
            }
            case "getSpendOrderDetail": {
                JSONObject order = spendOrder(user, p.getOrDefault("ordernumber", ""));
                if (order == null) {
                    return fail("订单不存在");
                }
                JSONArray logs = new JSONArray();
                if (order.getInt("status") == 1) {
                    logs.put(new JSONObject().put("paycodename", "支付宝").put("amount", order.getString("payamount"))
                            .put("paynumber", "P" + order.getString("ordernumber")).put("status", 1)
                            .put("createtime", order.getString("createtime")));
                }
                return ok("成功", new JSONObject().put("orderInfo", new JSONObject(order.toString()).put("order_goods",
                        new JSONArray().put(new JSONObject().put("name", order.getString("goods")).put("details", "")))
                        .put("order_pay_logs", logs)));
            }
            case "operateOrder": {
                JSONObject order = spendOrder(user, p.getOrDefault("ordernumber", ""));
                if (order == null || order.getInt("status") != 0 || !"spend".equals(p.get("order_type"))) {
                    return new JSONObject().put("code", 0).put("msg", "订单不可取消")
                            .put("data", new JSONObject().put("status", 0));
                }
                order.put("status", 4);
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
                if (sub == null || !rebateActivities.containsKey(Integer.valueOf(activity))) {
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
                for (JSONObject order : spendOrders) {
                    if (order.getString("uid").equals(sub.uid) && order.getInt("status") == 1 && new java.text
                            .SimpleDateFormat(TIME).parse(order.getString("createtime")).getTime() >= since) {
                        money = money.add(new BigDecimal(order.getString("payamount")));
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
