/*
 * Holds one user account as a row of the "account" table and builds it from two sources: a server
 * JSON reply or the extras of an Intent returned by app authorization. format reads code, msg and
 * time, fills an Account from data.userInfo plus two flags from data itself, saves it through
 * AccountManager when code is 1, and wraps it in a ResultBody. formatAppAuth reads flat extras
 * with defaults and wraps the result without saving it or passing a time. The has/is helpers
 * derive their answers from getters that turn empty text into "".
 */
package com.ixtalor.sdk.ui.data.model;

import android.content.Intent;
import android.os.Bundle;

import com.ixtalor.sdk.core.db.annotation.Column;
import com.ixtalor.sdk.core.db.annotation.Table;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The id column is the key with autoGen false, so the stored row key is the id the server sent; an
 * account parsed with no userInfo gets id 0.
 */
@Table(name = "account")
public class Account {
    /**
     * 用户ID
     */
    @Column(name = "id", isId = true, autoGen = false)
    private int id;

    /**
     * 用户登录名
     */
    @Column(name = "username")
    private String username;

    /**
     * 用户邮箱
     */
    @Column(name = "email")
    private String email;

    /**
     * 用户手机号
     */
    @Column(name = "mobile")
    private String mobile;

    /**
     * 用户积分
     */
    @Column(name = "score")
    private int score;

    /**
     * 接口验证令牌
     */
    @Column(name = "token")
    private String token;

    /**
     * 昵称
     */
    @Column(name = "nickname")
    private String nickname;

    /**
     * 实名认证信息-身份证号
     */
    @Column(name = "id_card")
    private String idCard;

    /**
     * 实名认证信息-姓名
     */
    @Column(name = "real_name")
    private String realName;

    /**
     * 头像图片
     */
    @Column(name = "portrait")
    private String portrait;

    /**
     * 推广人ID
     */
    @Column(name = "promote_id")
    private int promoteId;


    /**
     * token 有效期
     */
    @Column(name = "expires_in")
    private int expiresIn;

    /**
     * 是否已经存在二级密码 0:否 1:是
     */
    @Column(name = "has_password")
    private int hasPassword;

    /**
     * Filled from the data object one level above userInfo, and only by format; formatAppAuth
     * leaves it 0.
     */
    @Column(name = "is_password")
    private int isPassword;

    /**
     * Also read from data rather than userInfo, so a reply whose userInfo lacks it still sets it.
     */
    @Column(name = "visitors")
    private int visitors;

    /**
     * Neither parser sets this, so it stays null until setPi is called; getPi then returns "".
     */
    @Column(name = "pi")
    private String pi;

    /***
     * 是否上报 1 true 0 false
     */
    @Column(name = "is_report")
    private int isReport = 1;

    /**
     * Not set by either parser, so it keeps its default of 0 unless setIdCardStatus is called;
     * isReport likewise keeps its initial 1.
     */
    @Column(name = "id_card_status")
    private int idCardStatus;

    /**
     * Throws JSONException only when json is not a JSON object; every other field uses opt* reads,
     * so a missing key gives 0 or "" instead of failing.
     */
    public static ResultBody<Account> format(String json) throws JSONException {
        final JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String message = object.optString("msg");
        long time = object.optLong("time");
        // data must be a JSON object; if it is absent or of another type, the reply is wrapped
        // with code, msg and time but no account.
        if (object.has("data") && object.optJSONObject("data") != null) {
            final Account account = new Account();
            JSONObject dataObject = object.optJSONObject("data") != null ?
                    object.optJSONObject("data") : new JSONObject();
            JSONObject userInfo = null;
            // A missing userInfo becomes an empty object, so every userInfo field falls back to 0
            // or "" and the account still reaches the save step.
            if (dataObject != null && dataObject.optJSONObject("userInfo") != null) {
                userInfo = dataObject.optJSONObject("userInfo");
            } else {
                userInfo = new JSONObject();
            }
            account.setId(userInfo != null ? userInfo.optInt("id") : 0);
            account.setUsername(userInfo != null ? userInfo.optString("username") : "");
            account.setEmail(userInfo != null ? userInfo.optString("email") : "");
            account.setMobile(userInfo != null ? userInfo.optString("mobile") : "");
            account.setScore(userInfo != null ? userInfo.optInt("score") : 0);
            account.setToken(userInfo != null ? userInfo.optString("token") : "");
            account.setNickname(userInfo != null ? userInfo.optString("nickname") : "");
            account.setIdCard(userInfo != null ? userInfo.optString("idcard") : "");
            account.setRealName(userInfo != null ? userInfo.optString("realname") : "");
            account.setPortrait(userInfo != null ? userInfo.optString("portrait") : "");
            account.setPromoteId(userInfo != null ? userInfo.optInt("promote_id") : 0);
            account.setExpiresIn(userInfo != null ? userInfo.optInt("expires_in") : 0);
            account.setHasPassword(userInfo != null ? userInfo.optInt("has_password") : 0);
            // is_password and visitors are read from data, not from userInfo.
            account.setIsPassword(dataObject != null ? dataObject.optInt("is_password") : 0);
            account.setVisitors(dataObject != null ? dataObject.optInt("visitors") : 0);
            //请求成功时将账号写入数据库
            if (code == 1) {
                // Only code 1 writes to the database; for any other code the parsed account is
                // still returned but the stored account is left as it was.
                AccountManager.with().modifyAccount(account);
            }
            return ResultBody.create(account, code, message, time);
        } else {
            return ResultBody.create(code, message, time);
        }
    }


    /**
     * data must not be null, since getExtras is called on it directly; this path never saves,
     * never sets hasPassword, isPassword or visitors, and passes no server time.
     */
    public static ResultBody<Account> formatAppAuth(Intent data) {
        // With no extras the empty Bundle makes every read below fall back to its default.
        Bundle bundle = data.getExtras() != null ? data.getExtras() : Bundle.EMPTY;
        final Account account = new Account();
        account.setId(bundle.getInt("id", 0));
        account.setUsername(bundle.getString("username", ""));
        account.setEmail(bundle.getString("email", ""));
        account.setMobile(bundle.getString("mobile", ""));
        account.setScore(bundle.getInt("score", 0));
        account.setToken(bundle.getString("token", ""));
        account.setNickname(bundle.getString("nickname", ""));
        account.setIdCard(bundle.getString("idcard", ""));
        account.setRealName(bundle.getString("realname", ""));
        account.setPortrait(bundle.getString("portrait", ""));
        account.setPromoteId(bundle.getInt("promote_id", 0));
        account.setExpiresIn(bundle.getInt("expires_in", 0));
        // A missing code extra gives 0, so it is never mistaken for code 1.
        int code = bundle.getInt("code", 0);
        String message = bundle.getString("msg", "");
        return ResultBody.create(account, code, message);
    }

    /**
     * 用户是否绑定了手机号
     *
     * @return true 或 false
     */
    public boolean hasMobile() {
        // getMobile never hands back null, so this depends only on TextHelper's check of the
        // stored text.
        return TextHelper.isNotEmpty(getMobile());
    }

    /**
     * 用户是否设置了二级密码
     *
     * @return true 或 false
     */
    public boolean hasSecurityCode() {
        // Only exactly 1 counts; any other value, including 2 or -1, gives false.
        return getHasPassword() == 1;
    }

    /**
     * 用户是否实名认证
     *
     * @return true 或 false
     */
    public boolean isRealNameAuth() {
        // Both the id card number and the real name must be non-empty; either one missing gives
        // false.
        return TextHelper.isNotEmpty(getIdCard())
                && TextHelper.isNotEmpty(getRealName());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        // Returns the stored number when TextHelper.isNotEmpty accepts it, otherwise "", so
        // callers never see null here.
        return TextHelper.isNotEmpty(mobile) ? mobile : "";
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getToken() {
        // Same empty-to-"" rule as getMobile, so a missing token reads as "".
        return TextHelper.isNotEmpty(token) ? token : "";
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIdCard() {
        // Normalised like getMobile, which isRealNameAuth relies on.
        return TextHelper.isNotEmpty(idCard) ? idCard : "";
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return TextHelper.isNotEmpty(realName) ? realName : "";
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getPromoteId() {
        return promoteId;
    }

    public void setPromoteId(int promoteId) {
        this.promoteId = promoteId;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public int getHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(int hasPassword) {
        this.hasPassword = hasPassword;
    }

    public int getIsPassword() {
        return isPassword;
    }

    public void setIsPassword(int isPassword) {
        this.isPassword = isPassword;
    }

    public int getVisitors() {
        return visitors;
    }

    public void setVisitors(int visitors) {
        this.visitors = visitors;
    }

    public String getPi() {
        return TextHelper.isNotEmpty(pi) ? pi : "";
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public int getIsReport() {
        return isReport;
    }

    public void setIsReport(int isReport) {
        this.isReport = isReport;
    }

    public int getIdCardStatus() {
        return idCardStatus;
    }

    public void setIdCardStatus(int idCardStatus) {
        this.idCardStatus = idCardStatus;
    }

    @Override
    public String toString() {
        // Prints the raw fields, not the getters, so unset strings show as null rather than "".
        return "{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", score=" + score +
                ", token='" + token + '\'' +
                ", nickname='" + nickname + '\'' +
                ", idCard='" + idCard + '\'' +
                ", realName='" + realName + '\'' +
                ", portrait='" + portrait + '\'' +
                ", promoteId=" + promoteId +
                ", expiresIn=" + expiresIn +
                ", hasPassword=" + hasPassword +
                ", isPassword=" + isPassword +
                ", visitors=" + visitors +
                ", pi='" + pi + '\'' +
                ", isReport=" + isReport +
                ", idCardStatus=" + idCardStatus +
                '}';
    }
}
