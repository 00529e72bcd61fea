/*
 * Carries the outcome of an authorization or real-name check: a result code plus the account's
 * uid, nickname, token, ID-card number and real name. It can be passed between Android components
 * as a Parcelable. The static buildRealNameAuthResult overloads fill it from their arguments and
 * from AccountManager state. getIdCard and getRealName fall back to AccountManager when their own
 * field is empty, so what a caller reads can differ from what was stored or parceled.
 */
package com.ixtalor.sdk.open.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

/**
 * 用于描述授权时返回的结果
 */
public class AuthResult implements Parcelable {
    /**
     * Stays 0 when the no-arg constructor is used; that constructor also leaves every string field
     * null.
     */
    private int code = 0;
    private String uid;
    private String nickname;
    private String token;
    private String idCard;
    private String realName;

    public AuthResult() {
    }

    /**
     * Gives a result that holds only a code, with every string set to "" rather than null, so
     * toString prints '' and the uid, nickname and token getters return "".
     */
    public AuthResult(int code) {
        this.code = code;
        this.uid = "";
        this.nickname = "";
        this.token = "";
        this.idCard = "";
        this.realName = "";
    }

    /**
     * Reads in exactly the order writeToParcel writes (int, then uid, nickname, token, idCard,
     * realName), so the two methods must change together or values land in the wrong fields.
     */
    protected AuthResult(Parcel in) {
        code = in.readInt();
        uid = in.readString();
        nickname = in.readString();
        token = in.readString();
        idCard = in.readString();
        realName = in.readString();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIdCard() {
        // Returns the stored value when TextHelper reports it non-empty, otherwise the ID card
        // AccountManager currently holds, so a result built with an empty idCard still reports the
        // current account's value.
        return TextHelper.isNotEmpty(idCard) ? idCard : AccountManager.with().getIdCard();
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        // Same fallback as getIdCard: the stored real name if non-empty, otherwise
        // AccountManager's.
        return TextHelper.isNotEmpty(realName) ? realName : AccountManager.with().getRealName();
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    @Override
    public String toString() {
        // Reads the fields directly rather than the getters, so no AccountManager fallback shows
        // here, and an empty idCard prints as ''.
        return "AuthResult{" + "code=" + code + ", uid='" + uid + '\'' + ", nickname='" + nickname + '\'' + ", " +
                "token='" + token + '\'' + ", idCard='" + idCard + '\'' + ", realName='" + realName + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(token);
        dest.writeString(idCard);
        dest.writeString(realName);
    }

    public static final Creator<AuthResult> CREATOR = new Creator<AuthResult>() {
        @Override
        public AuthResult createFromParcel(Parcel in) {
            return new AuthResult(in);
        }

        @Override
        public AuthResult[] newArray(int size) {
            return new AuthResult[size];
        }
    };

    /**
     * Passes "" for both names, so getIdCard and getRealName on the result fall back to
     * AccountManager.
     */
    public static AuthResult buildRealNameAuthResult(int code) {
        return buildRealNameAuthResult(code, "", "");
    }

    public static AuthResult buildRealNameAuthResult(String realName, String idCard) {
        return buildRealNameAuthResult(ResultCode.REAL_NAME_AUTH_SUCCESS, realName, idCard);
    }

    /**
     * 构造实名认证返回值
     *
     * @param realName 真实姓名
     * @param idCard   身份证号码
     * @return AuthResult
     */
    public static AuthResult buildRealNameAuthResult(int code, String realName, String idCard) {
        // Nickname always comes from AccountManager, while uid and token come only from the
        // secondary account. When there is none, they keep the null the no-arg constructor leaves.
        AuthResult authResult = new AuthResult();
        authResult.setCode(code);
        authResult.setIdCard(idCard);
        authResult.setRealName(realName);
        authResult.setNickname(AccountManager.with().getNickname());
        SecondaryAccountLoginResult result = AccountManager.with().getSecondaryAccount();
        if (result != null) {
            authResult.setUid(result.getUid());
            authResult.setToken(result.getUserPlayToken());
        }
        return authResult;
    }

    /**
     * Chosen over the int overload by the String first argument. The code is derived from the
     * inputs: AUTH_SUCCESS only when both idCard and realName are non-empty. For example, realName
     * "x" with idCard "" gives AUTH_FAILURE. Unlike the int overload, the token comes from
     * AccountManager.getUserPlayToken, not from the secondary account.
     */
    public static AuthResult buildRealNameAuthResult(String uid, String realName, String idCard) {
        int code = ResultCode.AUTH_FAILURE;
        boolean idCardNotEmpty = !TextHelper.isEmpty(idCard);
        boolean realNameNotEmpty = !TextHelper.isEmpty(realName);
        boolean isRealNameCompleted = (idCardNotEmpty && realNameNotEmpty);
        if (isRealNameCompleted) {
            code = ResultCode.AUTH_SUCCESS;
        }
        AuthResult authResult = new AuthResult();
        authResult.setCode(code);
        authResult.setUid(uid);
        authResult.setIdCard(idCard);
        authResult.setRealName(realName);
        authResult.setNickname(AccountManager.with().getNickname());
        authResult.setToken(AccountManager.with().getUserPlayToken());
        return authResult;
    }

    /**
     * 根据小号登录结果构建实名认证结果
     */
    public static AuthResult buildRealNameAuthResult(SecondaryAccountLoginResult data) {
        // Fills every field from data with no AccountManager lookup and always reports
        // REAL_NAME_AUTH_SUCCESS; a null data throws NullPointerException on the first getter.
        AuthResult result = new AuthResult();
        result.setCode(ResultCode.REAL_NAME_AUTH_SUCCESS);
        result.setUid(data.getUid());
        result.setNickname(data.getNickname());
        result.setToken(data.getUserPlayToken());
        result.setIdCard(data.getIdCard());
        result.setRealName(data.getRealName());
        return result;
    }
}
