package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDetail {

    private String title;
    private String createTime;
    private String content;

    public static ResultBody<ActiveDetail> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        long time = object.optLong("time");
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(code, msg, time);
        }
        ActiveDetail detail = new ActiveDetail();
        detail.title = data.optString("title");
        detail.createTime = data.optString("createtime");
        detail.content = data.optString("content");
        return ResultBody.create(detail, code, msg, time);
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }
}
