package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherList {

    private String gameName;
    private String useBalance;
    private String balance;
    private String endTime;

    public static ResultBody<List<VoucherList>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String message = object.optString("msg");
        long time = object.optLong("time");
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(code, message, time);
        }
        JSONArray jsonArray = data.optJSONArray("list");
        List<VoucherList> list = new ArrayList<>();
        for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            VoucherList voucher = new VoucherList();
            voucher.gameName = item.optString("game_name");
            voucher.useBalance = item.optString("use_balance");
            voucher.balance = item.optString("balance");
            voucher.endTime = item.optString("endtime");
            list.add(voucher);
        }
        return ResultBody.create(list, code, message, time);
    }

    public String getGameName() {
        return gameName;
    }

    public String getUseBalance() {
        return useBalance;
    }

    public String getBalance() {
        return balance;
    }

    public String getEndTime() {
        return endTime;
    }
}
