/*
 * Parses a wallet JSON response into a ResultBody holding nine string fields read from data.
 * Unlike the login result, it reads no time field and does not check code before building the
 * record. getMoney is the only getter that replaces an empty value with "".
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletDetail {

    private String userAli;
    private String money;
    private String userAliName;
    private String realName;
    private String idCard;
    private String payPassword;
    private String mobile;
    private String welfare;
    private String usableMoney;

    /**
     * Throws JSONException when jsonStr is not a JSON object. Otherwise it returns a body built
     * from code and msg, with a model attached when data is an object.
     */
    public static ResultBody<WalletDetail> format(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        int code = json.optInt("code");
        String msg = json.optString("msg");
        // The code is not checked here, so a response with an error code still yields a model
        // whenever data is an object.
        if (json.has("data") && json.optJSONObject("data") != null) {
            JSONObject data = json.optJSONObject("data");
            WalletDetail model = new WalletDetail();
            // The JSON keys are lower case with no separators (userali, useraliname, usablemoney).
            // Because optString is used, a missing key becomes "" instead of throwing.
            model.setUserAli(data != null ? data.optString("userali") : "");
            model.setMoney(data != null ? data.optString("money") : "");
            model.setUserAliName(data != null ? data.optString("useraliname") : "");
            model.setRealName(data != null ? data.optString("realname") : "");
            model.setIdCard(data != null ? data.optString("idcard") : "");
            model.setPayPassword(data != null ? data.optString("paypassword") : "");
            model.setMobile(data != null ? data.optString("mobile") : "");
            model.setWelfare(data != null ? data.optString("welfare") : "");
            model.setUsableMoney(data != null ? data.optString("usablemoney") : "");

            return ResultBody.create(model, code, msg);
        }

        // Reached when data is missing or is not an object. The body then carries only code and
        // msg.
        return ResultBody.create(code, msg);
    }

    public String getUserAli() {
        return userAli;
    }

    public void setUserAli(String userAli) {
        this.userAli = userAli;
    }

    /**
     * Returns "" in place of a value that TextHelper.isNotEmpty rejects. The other getters return
     * the stored value unchanged.
     */
    public String getMoney() {
        return TextHelper.isNotEmpty(money) ? money : "";
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getUserAliName() {
        return userAliName;
    }

    public void setUserAliName(String userAliName) {
        this.userAliName = userAliName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWelfare() {
        return welfare;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }

    public String getUsableMoney() {
        return usableMoney;
    }

    public void setUsableMoney(String usableMoney) {
        this.usableMoney = usableMoney;
    }
}
