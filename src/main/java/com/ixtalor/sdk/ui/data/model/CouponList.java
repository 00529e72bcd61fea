package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponList {

    private String amount;
    private String startFee;
    private String name;
    private String range;
    private String endTime;

    public static ResultBody<List<CouponList>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String message = object.optString("msg");
        long time = object.optLong("time");
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(code, message, time);
        }
        JSONArray jsonArray = data.optJSONArray("list");
        List<CouponList> list = new ArrayList<>();
        for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            CouponList coupon = new CouponList();
            coupon.amount = item.optString("amount");
            coupon.startFee = item.optString("start_fee");
            coupon.name = item.optString("name");
            coupon.range = item.optString("range");
            coupon.endTime = item.optString("endtime");
            list.add(coupon);
        }
        return ResultBody.create(list, code, message, time);
    }

    public String getAmount() {
        return amount;
    }

    public String getStartFee() {
        return startFee;
    }

    public String getName() {
        return name;
    }

    public String getRange() {
        return range;
    }

    public String getEndTime() {
        return endTime;
    }
}
