/*
 * Turns the JSON reply for an in-game purchase order into a GamePropOrder wrapped in a ResultBody,
 * and exposes the parsed fields through getters and setters. The static format method first reads
 * the envelope fields code, msg and time. When a data object is present, it fills the order's text
 * fields, its AppDiscount and two lists of payment options, building each list entry from the same
 * four keys. Without a data object, the ResultBody is created from the envelope values alone.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏内购订单
 */
public class GamePropOrder {

    /**
     * Built from the data object's app_discount entry; format sets it on every order it builds
     * from data.
     */
    private AppDiscount appDiscount;
    private String gameIcon;
    private String orderNumber;
    private String money;
    private String welfare;
    private String balance;
    /**
     * Parsed from payList; each entry keeps pay_code, pay_code_name, pay_status and icon.
     */
    private List<PayMethodOptions.PayList> payList;
    /**
     * Parsed from payListExtend the same way as payList; it is an empty list, not null, when that
     * key is absent.
     */
    private List<PayMethodOptions.PayList> payListExtend;

    public GamePropOrder() {
    }

    /**
     * Throws JSONException when result is not a JSON object, or when data lacks balance or an
     * app_discount object. Missing envelope fields fall back to 0 or an empty string through the
     * opt getters.
     */
    public static ResultBody<GamePropOrder> format(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        // A data value that is null or not an object, such as a string, skips order parsing and
        // takes the envelope-only return at the end.
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            JSONObject data = jsonObject.optJSONObject("data");
            GamePropOrder order = new GamePropOrder();
            order.setGameIcon(data.optString("game_icon"));
            order.setOrderNumber(data.optString("ordernumber"));
            order.setMoney(data.optString("money"));
            order.setWelfare(data.optString("welfare"));
            // Unlike the fields above, balance uses getString, so a missing key raises
            // JSONException instead of becoming an empty string.
            order.setBalance(data.getString("balance"));
            JSONObject app = data.getJSONObject("app_discount");
            // An absent pay_extend_id reads as 0 and an absent value reads as an empty string.
            int pay_extend_id = app.optInt("pay_extend_id");
            String discountValue = app.optString("value");
            order.setAppDiscount(new AppDiscount(pay_extend_id, discountValue));
            List<PayMethodOptions.PayList> payLists = new ArrayList<>();
            JSONArray pays = data.optJSONArray("payList");
            for (int i = 0; i < pays.length(); i++) {
                JSONObject pay = pays.getJSONObject(i);
                PayMethodOptions.PayList payList = new PayMethodOptions.PayList();
                payList.setPayCode(pay.optString("pay_code"));
                payList.setPayCodeName(pay.optString("pay_code_name"));
                payList.setPayStatus(pay.optBoolean("pay_status"));
                payList.setIcon(pay.optString("icon"));
                payLists.add(payList);
            }
            order.setPayList(payLists);

            List<PayMethodOptions.PayList> payListExtend = new ArrayList<>();
            JSONArray payListExtendArray = data.optJSONArray("payListExtend");
            // The null check in the loop condition leaves the list empty when payListExtend is
            // missing or not an array.
            for (int i = 0; payListExtendArray != null && i < payListExtendArray.length(); i++) {
                JSONObject pay = payListExtendArray.getJSONObject(i);
                PayMethodOptions.PayList payList = new PayMethodOptions.PayList();
                payList.setPayCode(pay.optString("pay_code"));
                payList.setPayCodeName(pay.optString("pay_code_name"));
                payList.setPayStatus(pay.optBoolean("pay_status"));
                payList.setIcon(pay.optString("icon"));
                payListExtend.add(payList);
            }
            order.setPayListExtend(payListExtend);
            // Example:
            // {"code":0,"msg":"ok","time":5,"data":{"balance":"10","app_discount":{},"payList":[]}}
            // yields an order with empty strings for icon, number, money and welfare, a discount
            // of id 0 with an empty value, and both lists empty.
            return ResultBody.create(order, code, msg, time);
        }
        return ResultBody.create(code, msg, time);
    }

    public AppDiscount getAppDiscount() {
        return appDiscount;
    }

    public void setAppDiscount(AppDiscount appDiscount) {
        this.appDiscount = appDiscount;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public List<PayMethodOptions.PayList> getPayList() {
        return payList;
    }

    public void setPayList(List<PayMethodOptions.PayList> payList) {
        this.payList = payList;
    }

    public List<PayMethodOptions.PayList> getPayListExtend() {
        return payListExtend;
    }

    public void setPayListExtend(List<PayMethodOptions.PayList> payListExtend) {
        this.payListExtend = payListExtend;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getWelfare() {
        return welfare;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * Pairs the payment-extension id with its discount value as read from app_discount; format
     * creates one for each order it parses from data.
     */
    public static class AppDiscount {
        private int payExtendId;
        private String value;

        public AppDiscount(int payExtendId, String value) {
            this.payExtendId = payExtendId;
            this.value = value;
        }

        public int getPayExtendId() {
            return payExtendId;
        }

        public void setPayExtendId(int payExtendId) {
            this.payExtendId = payExtendId;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "{" +
                    "payExtendId=" + payExtendId +
                    ", value='" + value + '\'' +
                    '}';
        }
    }

    /**
     * Renders the discount through its own toString and the two lists through the List default
     * string form.
     */
    @Override
    public String toString() {
        return "{" +
                "appDiscount=" + appDiscount.toString() +
                ", gameIcon='" + gameIcon + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", money='" + money + '\'' +
                ", welfare='" + welfare + '\'' +
                ", balance='" + balance + '\'' +
                ", payList=" + payList +
                ", payListExtend=" + payListExtend +
                '}';
    }
}
