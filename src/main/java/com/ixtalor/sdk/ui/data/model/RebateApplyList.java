/*
 * Holds one rebate application record and turns an API response string into a list of them. format
 * reads the top-level code, msg and time, then maps each object in data.list onto a new instance
 * through its setters, and wraps the list in a ResultBody. Instances can be passed between Android
 * components as Parcelables, where the Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. Several getters replace empty text with "", and two boolean helpers
 * combine status with a text field.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RebateApplyList implements Parcelable{

    private int id;
    private String uid;
    private String userId;
    private int gameId;
    private String gameServer;
    private String roleId;
    private String roleName;
    /**
     * Kept as received text because format fills it with optString, so this class does no numeric
     * parsing or validation of the amount.
     */
    private String rechargeMoney;
    private String rechargeTime;
    private String applyProp;
    private String remarks;
    /**
     * A value of 0 makes both isShow helpers return false; any other value leaves the result to
     * the text field each helper checks.
     */
    private int status;
    /**
     * Filled from the JSON key "createtime"; updateTime, endTime, startTime and both order numbers
     * also come from keys without underscores, so check format before renaming a key.
     */
    private String createTime;
    private int btId;
    private String finishTime;
    private String updateTime;
    private String adminRemarks;
    private int typeId;
    private String endTime;
    private String startTime;
    private String btOrderNumber;
    private String btSpendOrderNumber;
    private String gameName;
    private String icon;
    private int cpId;
    private String title;
    private String nickname;

    /**
     * Used by format before the setters run; until then every String field is null and every int
     * is 0.
     */
    public RebateApplyList() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, mixing readInt and readString;
     * adding, removing or reordering a field on one side only shifts every later value onto the
     * wrong field.
     */
    protected RebateApplyList(Parcel in) {
        id = in.readInt();
        uid = in.readString();
        userId = in.readString();
        gameId = in.readInt();
        gameServer = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        rechargeMoney = in.readString();
        rechargeTime = in.readString();
        applyProp = in.readString();
        remarks = in.readString();
        status = in.readInt();
        createTime = in.readString();
        btId = in.readInt();
        finishTime = in.readString();
        updateTime = in.readString();
        adminRemarks = in.readString();
        typeId = in.readInt();
        endTime = in.readString();
        startTime = in.readString();
        btOrderNumber = in.readString();
        btSpendOrderNumber = in.readString();
        gameName = in.readString();
        icon = in.readString();
        cpId = in.readInt();
        title = in.readString();
        nickname = in.readString();
    }

    /**
     * Required by the Parcelable contract; Android calls it to rebuild single instances through
     * the Parcel constructor and to allocate typed arrays.
     */
    public static final Creator<RebateApplyList> CREATOR = new Creator<RebateApplyList>() {
        @Override
        public RebateApplyList createFromParcel(Parcel in) {
            return new RebateApplyList(in);
        }

        @Override
        public RebateApplyList[] newArray(int size) {
            return new RebateApplyList[size];
        }
    };

    /**
     * Parses content with JSONObject, so malformed JSON throws JSONException; a missing code, msg
     * or time falls back to 0, "" or 0 through the opt calls. When data is absent or not an
     * object, the two-argument ResultBody.create is used, so neither a list nor the time is passed
     * on.
     */
    public static ResultBody<List<RebateApplyList>> format(String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        int code = jsonObject.optInt("code");
        String message = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        // has plus optJSONObject means data must exist and be a JSON object; a data array or
        // string takes the branch without a list.
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            List<RebateApplyList> result = new ArrayList<>();
            // A missing or non-array "list" makes optJSONArray return null; the loop bound then
            // becomes 0, so the caller gets an empty list rather than an exception.
            JSONArray jsonArray = dataObject != null ? dataObject.optJSONArray("list") : new JSONArray();
            for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
                // getJSONObject throws JSONException if an element is not an object, which aborts
                // the whole parse instead of skipping that element.
                JSONObject data = jsonArray.getJSONObject(i);
                RebateApplyList item = new RebateApplyList();
                // Absent keys read as 0 through optInt and "" through optString, so a missing
                // value cannot be told apart from a real zero or empty text.
                item.setId(data.optInt("id"));
                item.setUid(data.optString("uid"));
                item.setUserId(data.optString("user_id"));
                item.setGameId(data.optInt("game_id"));
                item.setGameServer(data.optString("game_server"));
                item.setRoleId(data.optString("role_id"));
                item.setRoleName(data.optString("role_name"));
                item.setRechargeMoney(data.optString("recharge_money"));
                item.setRechargeTime(data.optString("recharge_time"));
                item.setApplyProp(data.optString("apply_prop"));
                item.setRemarks(data.optString("remarks"));
                item.setStatus(data.optInt("status"));
                item.setCreateTime(data.optString("createtime"));
                item.setBtId(data.optInt("bt_id"));
                item.setFinishTime(data.optString("finish_time"));
                item.setUpdateTime(data.optString("updatetime"));
                item.setAdminRemarks(data.optString("admin_remarks"));
                item.setTypeId(data.optInt("type_id"));
                item.setEndTime(data.optString("endtime"));
                item.setStartTime(data.optString("starttime"));
                item.setBtOrderNumber(data.optString("btordernumber"));
                item.setBtSpendOrderNumber(data.optString("btspendordernumber"));
                item.setGameName(data.optString("game_name"));
                item.setIcon(data.optString("icon"));
                item.setCpId(data.optInt("cp_id"));
                item.setTitle(data.optString("title"));
                item.setNickname(data.optString("nickname"));
                result.add(item);
            }
            return ResultBody.create(result, code, message, time);
        }
        return ResultBody.create(code, message);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns "" whenever TextHelper.isNotEmpty rejects the stored value; getters without this
     * check, such as getUserId, return the raw field, which is null on an instance built with the
     * no-argument constructor and not yet filled.
     */
    public String getUid() {
        return TextHelper.isNotEmpty(uid) ? uid : "";
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameServer() {
        return TextHelper.isNotEmpty(gameServer) ? gameServer : "";
    }

    public void setGameServer(String gameServer) {
        this.gameServer = gameServer;
    }

    public String getRoleId() {
        return TextHelper.isNotEmpty(roleId) ? roleId : "";
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return TextHelper.isNotEmpty(roleName) ? roleName : "";
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRechargeMoney() {
        return rechargeMoney;
    }

    public void setRechargeMoney(String rechargeMoney) {
        this.rechargeMoney = rechargeMoney;
    }

    public String getRechargeTime() {
        return rechargeTime;
    }

    public void setRechargeTime(String rechargeTime) {
        this.rechargeTime = rechargeTime;
    }

    public String getApplyProp() {
        return TextHelper.isNotEmpty(applyProp) ? applyProp : "";
    }

    public void setApplyProp(String applyProp) {
        this.applyProp = applyProp;
    }

    public String getRemarks() {
        return TextHelper.isNotEmpty(remarks) ? remarks : "";
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getBtId() {
        return btId;
    }

    public void setBtId(int btId) {
        this.btId = btId;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getAdminRemarks() {
        return adminRemarks;
    }

    public void setAdminRemarks(String adminRemarks) {
        this.adminRemarks = adminRemarks;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getBtOrderNumber() {
        return btOrderNumber;
    }

    public void setBtOrderNumber(String btOrderNumber) {
        this.btOrderNumber = btOrderNumber;
    }

    public String getBtSpendOrderNumber() {
        return btSpendOrderNumber;
    }

    public void setBtSpendOrderNumber(String btSpendOrderNumber) {
        this.btSpendOrderNumber = btSpendOrderNumber;
    }

    /**
     * Besides the empty check, a stored literal "null" in any letter case also yields "", so that
     * text is never shown as a game name.
     */
    public String getGameName() {
        return TextHelper.isNotEmpty(gameName) && !gameName.equalsIgnoreCase("null") ? gameName : "";
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCpId() {
        return cpId;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    /**
     * Same rule as getGameName: empty text or "null" in any letter case gives "".
     */
    public String getTitle() {
        return TextHelper.isNotEmpty(title) && !title.equalsIgnoreCase("null") ? title : "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNickname() {
        return TextHelper.isNotEmpty(nickname) ? nickname : "";
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * True only when status is non-zero and adminRemarks passes TextHelper.isNotEmpty; for example
     * status 0 with remarks "ok" gives false, while status 2 with the same remarks gives true.
     */
    public boolean isShowAdminRemarks() {
        return status != 0 && TextHelper.isNotEmpty(adminRemarks);
    }

    /**
     * Same status rule as isShowAdminRemarks but tested against updateTime, so this can be true
     * even when adminRemarks itself is empty.
     */
    public boolean isShowRemarksTime() {
        return status != 0 && TextHelper.isNotEmpty(updateTime);
    }

    /**
     * Prints the raw fields, so null values appear as stored, unlike the getters that substitute
     * "".
     */
    @Override
    public String toString() {
        return "{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", userId='" + userId + '\'' +
                ", gameId=" + gameId +
                ", gameServer='" + gameServer + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", rechargeMoney='" + rechargeMoney + '\'' +
                ", rechargeTime='" + rechargeTime + '\'' +
                ", applyProp='" + applyProp + '\'' +
                ", remarks='" + remarks + '\'' +
                ", status=" + status +
                ", createTime='" + createTime + '\'' +
                ", btId=" + btId +
                ", finishTime='" + finishTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", adminRemarks='" + adminRemarks + '\'' +
                ", typeId=" + typeId +
                ", endTime='" + endTime + '\'' +
                ", startTime='" + startTime + '\'' +
                ", btOrderNumber='" + btOrderNumber + '\'' +
                ", btSpendOrderNumber='" + btSpendOrderNumber + '\'' +
                ", gameName='" + gameName + '\'' +
                ", icon='" + icon + '\'' +
                ", cpId=" + cpId +
                ", title='" + title + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the same int/string order the Parcel constructor reads them; the flags
     * argument i is not consulted.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(uid);
        parcel.writeString(userId);
        parcel.writeInt(gameId);
        parcel.writeString(gameServer);
        parcel.writeString(roleId);
        parcel.writeString(roleName);
        parcel.writeString(rechargeMoney);
        parcel.writeString(rechargeTime);
        parcel.writeString(applyProp);
        parcel.writeString(remarks);
        parcel.writeInt(status);
        parcel.writeString(createTime);
        parcel.writeInt(btId);
        parcel.writeString(finishTime);
        parcel.writeString(updateTime);
        parcel.writeString(adminRemarks);
        parcel.writeInt(typeId);
        parcel.writeString(endTime);
        parcel.writeString(startTime);
        parcel.writeString(btOrderNumber);
        parcel.writeString(btSpendOrderNumber);
        parcel.writeString(gameName);
        parcel.writeString(icon);
        parcel.writeInt(cpId);
        parcel.writeString(title);
        parcel.writeString(nickname);
    }

}
