/*
 * Immutable holder for a response envelope with a code, a message, a timestamp and a typed
 * payload. The create overloads all funnel into the four-argument form, and format fills it from a
 * JSON string.
 */
package com.ixtalor.sdk.ui.data.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {
 * 'code' : '',
 * 'msg' : '',
 * 'data' : '',
 * 'time' : '',
 * }
 */
public class ResultBody<T> {

    public static final int UNKNOWN = -1;

    public static final int CACHE_ACCOUNT_FAILURE = -2;

    public static final int TOKEN_EXCEED = 1001;

    public final static int NOT_OPEN_SERVICE = 2;

    public final static int SUCCESS = 1;

    private final int code;

    private final String msg;

    private final long time;

    private final T data;

    public ResultBody(T data, int code, String msg, long time) {
        this.code = code;
        this.msg = msg;
        this.time = time;
        this.data = data;
    }

    /**
     * The overloads without a time pass 0L, and the overloads without data pass null.
     */
    public static <T> ResultBody<T> create(int code, String msg) {
        return create(code, msg, 0L);
    }

    public static <T> ResultBody<T> create(int code, String msg, long time) {
        return create(null, code, msg, time);
    }

    public static <T> ResultBody<T> create(T data, int code, String msg) {
        return create(data, code, msg, 0L);
    }

    public static <T> ResultBody<T> create(T data, int code, String msg, long time) {
        return new ResultBody<>(data, code, msg, time);
    }


    /**
     * Fields that are missing do not throw: code and time become 0 and msg becomes "". data falls
     * back to null rather than "", so callers can tell that it is absent. A JSONException is
     * thrown only when the whole text is not a JSON object. A nested object under data is kept as
     * its JSON text.
     */
    public static ResultBody<String> format(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        String data = jsonObject.optString("data", null);
        long time = jsonObject.optLong("time");
        return create(data, code, msg, time);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public long getTime() {
        return time;
    }

    public T getData() {
        return data;
    }


    @Override
    public String toString() {
        return "ResultBody{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", time=" + time +
                ", data=" + data +
                '}';
    }
}
