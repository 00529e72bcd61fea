package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包明细
 */
public class WalletRecordList {

    private String title;
    private String money;
    private String createTime;

    public static ResultBody<List<WalletRecordList>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String message = object.optString("msg");
        long time = object.optLong("time");
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(code, message, time);
        }
        JSONArray jsonArray = data.optJSONArray("list");
        List<WalletRecordList> list = new ArrayList<>();
        for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            WalletRecordList record = new WalletRecordList();
            record.title = item.optString("title");
            record.money = item.optString("money");
            record.createTime = item.optString("createtime");
            list.add(record);
        }
        return ResultBody.create(list, code, message, time);
    }

    public String getTitle() {
        return title;
    }

    /**
     * 金额，收入为正、支出为负
     */
    public String getMoney() {
        return money;
    }

    public String getCreateTime() {
        return createTime;
    }
}
