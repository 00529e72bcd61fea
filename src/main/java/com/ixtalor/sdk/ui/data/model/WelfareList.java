package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelfareList {

    private String image;
    private String title;

    public static ResultBody<List<WelfareList>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String message = object.optString("msg");
        long time = object.optLong("time");
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(code, message, time);
        }
        JSONArray jsonArray = data.optJSONArray("list");
        List<WelfareList> list = new ArrayList<>();
        for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            WelfareList welfare = new WelfareList();
            welfare.image = item.optString("image");
            welfare.title = item.optString("title");
            list.add(welfare);
        }
        return ResultBody.create(list, code, message, time);
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
