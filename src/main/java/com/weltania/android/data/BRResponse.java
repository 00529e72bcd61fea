/*
 * Wraps a server reply as a JSONObject, where a "code" of 1 means success, with accessors for
 * "msg" and "data".
 */
package com.weltania.android.data;

import com.weltania.android.utils.BRLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class BRResponse extends JSONObject {
    private static final int success = 1;

    public BRResponse(String json) throws JSONException {
        super(json);
    }

    /**
     * A missing or non-integer "code" is logged and treated as failure instead of throwing.
     */
    public boolean isSuccess() {
        try {
            return getInt("code") == success;
        } catch (JSONException e) {
            BRLogger.e(e);
        }
        return false;
    }

    /**
     * A missing "msg" is logged and returned as "".
     */
    public String getMsg() {
        try {
            return getString("msg");
        } catch (JSONException e) {
            BRLogger.e(e);
        }
        return "";
    }

    /**
     * Unlike the other accessors, a missing or non-object "data" throws to the caller.
     */
    public JSONObject getData() throws JSONException {
        return getJSONObject("data");
    }
}
