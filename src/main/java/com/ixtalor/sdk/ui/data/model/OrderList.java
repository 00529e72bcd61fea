package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderList {

    private String orderNumber;
    private String createTime;
    private String orderGoodsName;
    private int status;
    private String orderAmount;

    public static ResultBody<List<OrderList>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String message = object.optString("msg");
        long time = object.optLong("time");
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(code, message, time);
        }
        JSONArray jsonArray = data.optJSONArray("list");
        List<OrderList> list = new ArrayList<>();
        for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            OrderList order = new OrderList();
            order.orderNumber = item.optString("ordernumber");
            order.createTime = item.optString("createtime");
            JSONArray goods = item.optJSONArray("order_goods");
            JSONObject firstGoods = goods != null ? goods.optJSONObject(0) : null;
            order.orderGoodsName = firstGoods != null ? firstGoods.optString("name") : "";
            order.status = item.optInt("status");
            order.orderAmount = item.optString("orderamount");
            list.add(order);
        }
        return ResultBody.create(list, code, message, time);
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOrderGoodsName() {
        return orderGoodsName;
    }

    public int getStatus() {
        return status;
    }

    public String getOrderAmount() {
        return orderAmount;
    }
}
