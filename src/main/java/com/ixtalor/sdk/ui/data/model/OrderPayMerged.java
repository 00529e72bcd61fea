/*
 * Holds one payment entry (code, amount, extension id) and turns a map of such entries into a JSON
 * array string. Entries come from the static create overloads or the setters, and toConverter
 * reads each map value through the getters and ignores the keys, so the array order follows the
 * map's iteration order.
 */
package com.ixtalor.sdk.ui.data.model;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按类型合并的订单
 */
public class OrderPayMerged {

    // 支付方式编码
    private String payCode;
    // 支付金额
    private String payAmount;
    // 支付拓展id
    private String payExtendId;

    public OrderPayMerged() {
    }

    public OrderPayMerged(String payCode, String payAmount, String payExtendId) {
        this.payCode = payCode;
        this.payAmount = payAmount;
        this.payExtendId = payExtendId;
    }

    /**
     * Defaults the extension id to an empty string rather than null, so the serialized object
     * still carries a pay_extend_id key.
     */
    public static OrderPayMerged create(String payCode, String payAmount) {
        return create(payCode, payAmount, "");
    }

    public static OrderPayMerged create(String payCode, String payAmount, String payExtendId) {
        return new OrderPayMerged(payCode, payAmount, payExtendId);
    }

    /**
     * A null map yields an empty string, while an empty map yields "[]"; for example one entry
     * built with create("A", "10") becomes
     * [{"pay_code":"A","pay_amount":"10","pay_extend_id":""}].
     */
    public static String toConverter(Map<String, OrderPayMerged> params) {
        if (params == null) {
            return "";
        }
        JSONArray array = new JSONArray();
        for (Map.Entry<String, OrderPayMerged> map : params.entrySet()) {
            OrderPayMerged merged = map.getValue();
            try {
                JSONObject object = new JSONObject();
                object.put("pay_code", merged.getPayCode());
                object.put("pay_amount", merged.getPayAmount());
                object.put("pay_extend_id", merged.getPayExtendId());
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayExtendId() {
        return payExtendId;
    }

    public void setPayExtendId(String payExtendId) {
        this.payExtendId = payExtendId;
    }
}
