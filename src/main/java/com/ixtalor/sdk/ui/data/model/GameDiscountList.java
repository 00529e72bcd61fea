/*
 * Holds one discount or coupon entry for a game and parses a server reply into a list of them.
 * format returns a Pair whose first value is the is_app_show flag from data and whose second is
 * one entry per element of data.list, wrapped with code and msg but no time. Time fields and
 * amounts are kept as the strings the server sent; only the endTime and timeLimit getters turn
 * empty text into "".
 */
package com.ixtalor.sdk.ui.data.model;

import android.util.Pair;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amount, threshold and all time fields are stored as text; nothing here parses or compares them.
 */
public class GameDiscountList {

    private int id;
    private String name;
    private String amount;
    private String threshold;
    private String beginTime;
    private String closeTime;
    private int status;
    private int stock;
    private int total;
    private String gameIds;
    private int periodType;
    private String period;
    private String timeLimit;
    private int isReceive;
    private String range;
    private String endTime;

    /**
     * Throws JSONException only if json is not a JSON object; per-field reads use opt*, so a
     * missing key gives 0 or "".
     */
    public static ResultBody<Pair<Boolean, List<GameDiscountList>>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String message = object.optString("msg");
        // If data is missing or not an object, no Pair is built and the result holds only code and
        // msg.
        if (object.has("data") && object.optJSONObject("data") != null) {
            JSONObject dataObject = object.optJSONObject("data");
            // optBoolean gives false when the key is missing, and also accepts the strings "true"
            // and "false".
            boolean isShowOpenAppButton = dataObject != null && dataObject.optBoolean("is_app_show");
            List<GameDiscountList> discountList = new ArrayList<>();
            // A missing list makes optJSONArray return null, so the loop runs zero times and an
            // empty list is still paired with the flag.
            JSONArray jsonArray = dataObject != null ? dataObject.optJSONArray("list") : new JSONArray();
            // The bound is computed again on each pass; with a 3-element list it stops after i =
            // 2.
            for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
                // Each list element is expected to be a JSON object; optJSONObject gives null for
                // any other kind.
                JSONObject data = jsonArray.optJSONObject(i);
                GameDiscountList discountItem = new GameDiscountList();
                discountItem.setId(data.optInt("id"));
                discountItem.setName(data.optString("name"));
                discountItem.setAmount(data.optString("amount"));
                discountItem.setThreshold(data.optString("threshold"));
                // begintime, closetime and endtime keep the server's text as is, with no date
                // parsing.
                discountItem.setBeginTime(data.optString("begintime"));
                discountItem.setCloseTime(data.optString("closetime"));
                discountItem.setStatus(data.optInt("status"));
                discountItem.setStock(data.optInt("stock"));
                discountItem.setTotal(data.optInt("total"));
                discountItem.setGameIds(data.optString("game_ids"));
                discountItem.setPeriodType(data.optInt("period_type"));
                discountItem.setPeriod(data.optString("period"));
                discountItem.setTimeLimit(data.optString("time_limit"));
                discountItem.setIsReceive(data.optInt("is_receive"));
                discountItem.setRange(data.optString("range"));
                discountItem.setEndTime(data.optString("endtime"));
                discountList.add(discountItem);
            }
            // first holds the app-button flag, second the list, which may be empty.
            return ResultBody.create(Pair.create(isShowOpenAppButton, discountList), code, message);
        } else {
            return ResultBody.create(code, message);
        }


    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getGameIds() {
        return gameIds;
    }

    public void setGameIds(String gameIds) {
        this.gameIds = gameIds;
    }

    public int getPeriodType() {
        return periodType;
    }

    public void setPeriodType(int periodType) {
        this.periodType = periodType;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getTimeLimit() {
        // Returns "" when the stored text fails TextHelper.isNotEmpty, so callers never get null
        // from it.
        return TextHelper.isNotEmpty(timeLimit) ? timeLimit : "";
    }

    public void setTimeLimit(String timeLimit) {
        this.timeLimit = timeLimit;
    }

    public int getIsReceive() {
        return isReceive;
    }

    public void setIsReceive(int isReceive) {
        this.isReceive = isReceive;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getEndTime() {
        // Same rule as getTimeLimit: empty or unset text comes back as "".
        return TextHelper.isNotEmpty(endTime) ? endTime : "";
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // Prints raw fields, so unset timeLimit or endTime show as null here even though their
        // getters return "".
        return "{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", amount='" + amount + '\'' +
                ", threshold='" + threshold + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", closeTime='" + closeTime + '\'' +
                ", status=" + status +
                ", stock=" + stock +
                ", total=" + total +
                ", gameIds='" + gameIds + '\'' +
                ", periodType=" + periodType +
                ", period='" + period + '\'' +
                ", timeLimit='" + timeLimit + '\'' +
                ", isReceive=" + isReceive +
                ", range='" + range + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }
}
