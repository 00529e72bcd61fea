/*
 * Parses a JSON login response into a ResultBody that can hold one account record, and maps that
 * record's fields to columns of the secondary_account table. format reads code, msg and time from
 * the top level and then branches on code. Code 1 fills the identity fields from data.Info and
 * takes visitors and first_time from data itself. Code 2 fills only firstTime, and any other
 * outcome returns a body with no record. The uid and token getters return "" in place of a value
 * that TextHelper.isNotEmpty rejects.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.core.db.annotation.Column;
import com.ixtalor.sdk.core.db.annotation.Table;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "secondary_account")
public class SecondaryAccountLoginResult {

    @Column(name = "id")
    private int id;
    @Column(name = "game_id")
    private int gameId;
    @Column(name = "nickname")
    private String nickname;
    /**
     * uid is the identifying column with autoGen = false, so its key value is the one format
     * copies from Info.uid.
     */
    @Column(isId = true, autoGen = false, name = "uid")
    private String uid;
    @Column(name = "user_play_token")
    private String userPlayToken;
    @Column(name = "id_card")
    private String idCard;
    @Column(name = "real_name")
    private String realName;
    @Column(name = "pi")
    private String pi;
    @Column(name = "real_status")
    private int realStatus;
    /**
     * visitors and firstTime are read from data, one level above Info, so they are filled in both
     * the code 1 and the code 2 branch.
     */
    @Column(name = "visitors")
    private int visitors;
    @Column(name = "first_time")
    private int firstTime;

    /**
     * Throws JSONException when response is not a JSON object. Every field read after that uses
     * opt* calls, so a missing key gives 0 or "" and does not throw.
     */
    public static ResultBody<SecondaryAccountLoginResult> format(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        int code = json.optInt("code");
        String msg = json.optString("msg");
        long time = json.optLong("time");
        // A record is built only when data is present as an object. For example, code 1 with data
        // {"Info":{"uid":"u1"},"visitors":1} gives uid "u1" and visitors 1, with the other Info
        // fields at 0 or "".
        if (code == 1 && json.has("data") && json.optJSONObject("data") != null) {
            JSONObject data = json.optJSONObject("data");
            // The key is "Info" with a capital I, while the keys nested inside it are lower case.
            JSONObject info = data.optJSONObject("Info");
            SecondaryAccountLoginResult result = new SecondaryAccountLoginResult();
            result.setId(info.optInt("id"));
            result.setGameId(info.optInt("game_id"));
            result.setNickname(info.optString("nickname"));
            result.setUid(info.optString("uid"));
            result.setUserPlayToken(info.optString("user_play_token"));
            // JSON keys and column names differ here: idcard maps to id_card and realname maps to
            // real_name.
            result.setIdCard(info.optString("idcard"));
            result.setRealName(info.optString("realname"));
            result.setPi(info.optString("pi"));
            result.setRealStatus(info.optInt("real_status"));
            result.setVisitors(data.optInt("visitors"));
            result.setFirstTime(data.optInt("first_time"));
            return ResultBody.create(result, code, msg, time);
        } else if (code == 2 && json.has("data") && json.optJSONObject("data") != null) {
            JSONObject data = json.optJSONObject("data");
            SecondaryAccountLoginResult result = new SecondaryAccountLoginResult();
            result.setFirstTime(data != null ? data.optInt("first_time") : 0);
            return ResultBody.create(result, code, msg, time);
        }

        // Any code other than 1 or 2, or a data value that is missing or not an object, gives a
        // body that carries only code, msg and time.
        return ResultBody.create(code, msg, time);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Callers always get a non-null string. A value rejected by TextHelper.isNotEmpty comes back
     * as "".
     */
    public String getUid() {
        return TextHelper.isNotEmpty(uid) ? uid : "";
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Same fallback as getUid: the token is returned as "" when TextHelper.isNotEmpty rejects it.
     */
    public String getUserPlayToken() {
        return TextHelper.isNotEmpty(userPlayToken) ? userPlayToken : "";
    }

    public void setUserPlayToken(String userPlayToken) {
        this.userPlayToken = userPlayToken;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public int getRealStatus() {
        return realStatus;
    }

    public void setRealStatus(int realStatus) {
        this.realStatus = realStatus;
    }

    public int getVisitors() {
        return visitors;
    }

    public void setVisitors(int visitors) {
        this.visitors = visitors;
    }

    public int getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(int firstTime) {
        this.firstTime = firstTime;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an unset uid or token appears as null here even though the
        // getters return "".
        return "{" +
                "uid='" + uid + '\'' +
                ", id=" + id +
                ", gameId=" + gameId +
                ", nickname='" + nickname + '\'' +
                ", userPlayToken='" + userPlayToken + '\'' +
                ", idCard='" + idCard + '\'' +
                ", realName='" + realName + '\'' +
                ", pi='" + pi + '\'' +
                ", realStatus=" + realStatus +
                ", visitors=" + visitors +
                ", firstTime=" + firstTime +
                '}';
    }
}
