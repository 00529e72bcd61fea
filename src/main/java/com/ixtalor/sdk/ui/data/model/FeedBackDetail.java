package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackDetail {

    private String message;
    private String replyMessage;
    private String createTime;
    private String replyCreateTime;

    public static ResultBody<FeedBackDetail> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        long time = object.optLong("time");
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(code, msg, time);
        }
        FeedBackDetail detail = new FeedBackDetail();
        detail.message = data.optString("message");
        detail.replyMessage = data.optString("replymessage");
        detail.createTime = data.optString("createtime");
        detail.replyCreateTime = data.optString("replycreatetime");
        return ResultBody.create(detail, code, msg, time);
    }

    public String getMessage() {
        return message;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReplyCreateTime() {
        return replyCreateTime;
    }
}
