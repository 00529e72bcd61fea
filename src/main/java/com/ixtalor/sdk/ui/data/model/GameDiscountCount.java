/*
 * Holds counts for a game's discount items (gifts, activities, trades and coupons, with totals and
 * already-claimed totals) read from the data object of a server reply. format is the only place
 * values are filled; the rest are plain getters and setters.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏折扣各项数量统计
 */
public class GameDiscountCount {

    //礼包总数
    private int giftTotal;
    private int giftAlreadyTotal;
    private int activityTotal;
    private int tradingTotal;
    //代金券总数
    private int couponTotal;
    //代金券已领取总数
    private int couponAlreadyTotal;

    /**
     * Throws JSONException only if json is not a JSON object; each count uses optInt, so a missing
     * key leaves that count at 0.
     */
    public static ResultBody<GameDiscountCount> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String message = object.optString("msg");
        // If data is missing or not an object, the result holds only code and msg and no counts.
        if (object.has("data") && object.optJSONObject("data") != null) {
            JSONObject dataObject = object.optJSONObject("data");
            GameDiscountCount discountCount = new GameDiscountCount();
            discountCount.setGiftTotal(dataObject != null ? dataObject.optInt("gift_total") : 0);
            discountCount.setGiftAlreadyTotal(dataObject != null ? dataObject.optInt("gift_already_total") : 0);
            discountCount.setActivityTotal(dataObject != null ? dataObject.optInt("ctivity_total") : 0);
            discountCount.setTradingTotal(dataObject != null ? dataObject.optInt("trading_total") : 0);
            discountCount.setCouponTotal(dataObject != null ? dataObject.optInt("coupon_total") : 0);
            discountCount.setCouponAlreadyTotal(dataObject != null ? dataObject.optInt("coupon_already_total") : 0);
            // Unlike the account and feedback parsers, this passes no server time into the result.
            return ResultBody.create(discountCount, code, message);
        } else {
            return ResultBody.create(code, message);
        }
    }

    public int getGiftTotal() {
        return giftTotal;
    }

    public void setGiftTotal(int giftTotal) {
        this.giftTotal = giftTotal;
    }

    public int getGiftAlreadyTotal() {
        return giftAlreadyTotal;
    }

    public void setGiftAlreadyTotal(int giftAlreadyTotal) {
        this.giftAlreadyTotal = giftAlreadyTotal;
    }

    public int getActivityTotal() {
        return activityTotal;
    }

    public void setActivityTotal(int activityTotal) {
        this.activityTotal = activityTotal;
    }

    public int getTradingTotal() {
        return tradingTotal;
    }

    public void setTradingTotal(int tradingTotal) {
        this.tradingTotal = tradingTotal;
    }

    public int getCouponTotal() {
        return couponTotal;
    }

    public void setCouponTotal(int couponTotal) {
        this.couponTotal = couponTotal;
    }

    public int getCouponAlreadyTotal() {
        return couponAlreadyTotal;
    }

    public void setCouponAlreadyTotal(int couponAlreadyTotal) {
        this.couponAlreadyTotal = couponAlreadyTotal;
    }
}
