/*
 * Models the entries of a server list read from data.subList and tracks which entry is selected.
 * format turns that array into instances and pairs the list with the first_user_play value.
 * formatAccountList then marks the selected entry, preferring the uid held by AccountManager, then
 * entries with isDefault 1, then the first entry, and getSelectedAccount reads that mark back.
 * Instances also serve as wheel view items through their nickname and can be parcelled, though the
 * selection flag is not part of the parcel.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.widget.wheelview.IWheelViewItemCallback;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondaryAccount implements Parcelable, IWheelViewItemCallback {

    private int id;
    private int userId;
    private int gameId;
    private String nickname;
    private String oldNickname;
    private String uid;
    private int status;
    private String createTime;
    private int isTransfer;
    private int isDefault;
    private String mac;
    private String pi;
    private int realStatus;
    private String token;
    private String updateTime;
    private String deleteTime;
    /**
     * UI state set by formatAccountList; it is neither parsed from JSON nor written to the parcel,
     * so an unparcelled copy starts as false.
     */
    private boolean isSelected;

    public SecondaryAccount() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; isSelected is not among them.
     */
    protected SecondaryAccount(Parcel in) {
        id = in.readInt();
        userId = in.readInt();
        gameId = in.readInt();
        nickname = in.readString();
        oldNickname = in.readString();
        uid = in.readString();
        status = in.readInt();
        createTime = in.readString();
        isTransfer = in.readInt();
        isDefault = in.readInt();
        mac = in.readString();
        pi = in.readString();
        realStatus = in.readInt();
        token = in.readString();
        updateTime = in.readString();
        deleteTime = in.readString();
    }

    public static final Creator<SecondaryAccount> CREATOR = new Creator<SecondaryAccount>() {
        @Override
        public SecondaryAccount createFromParcel(Parcel in) {
            return new SecondaryAccount(in);
        }

        @Override
        public SecondaryAccount[] newArray(int size) {
            return new SecondaryAccount[size];
        }
    };

    /**
     * getJSONArray throws JSONException when subList is missing or not an array, so unlike
     * RebateApplyList the list key is required here. token, updateTime and deleteTime are not read
     * by this method and stay null.
     */
    public static ResultBody<Pair<List<SecondaryAccount>, Integer>> format(String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        int code = jsonObject.optInt("code");
        String message = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            JSONArray jsonArray = dataObject != null ? dataObject.getJSONArray("subList") : new JSONArray();
            List<SecondaryAccount> accounts = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.optJSONObject(i);
                SecondaryAccount item = new SecondaryAccount();
                item.setId(data.optInt("id"));
                item.setUserId(data.optInt("user_id"));
                item.setGameId(data.optInt("game_id"));
                item.setNickname(data.optString("nickname"));
                item.setOldNickname(data.optString("old_nickname"));
                item.setUid(data.optString("uid"));
                item.setStatus(data.optInt("status"));
                item.setCreateTime(data.optString("createtime"));
                item.setIsTransfer(data.optInt("is_transfer"));
                item.setIsDefault(data.optInt("is_default"));
                item.setMac(data.optString("mac"));
                item.setPi(data.optString("pi"));
                item.setRealStatus(data.optInt("real_status"));
                accounts.add(item);
            }
            // Becomes the Pair's second element; 0 when first_user_play is absent.
            int isFirst = dataObject != null ? dataObject.optInt("first_user_play") : 0;
            return ResultBody.create(
                    Pair.create(accounts, isFirst),
                    code,
                    message,
                    time
            );
        }
        // Without a data object the ResultBody carries code, message and time but no Pair.
        return ResultBody.create(code, message, time);
    }

    /**
     * Returns the first entry whose status and isDefault are both 1, or null for a null or empty
     * list or when none matches; for example status [1, 1] with isDefault [0, 1] yields the second
     * entry.
     */
    public static SecondaryAccount getDefaultAccount(List<SecondaryAccount> data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        for (SecondaryAccount item : data) {
            if (item.getStatus() == 1 && item.getIsDefault() == 1) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns Collections.emptyList() for null or empty input, and that list cannot be added to.
     * Otherwise it sets the flag on the given objects themselves, so the caller's items change
     * too, and returns them in a new list in the same order.
     */
    public static List<SecondaryAccount> formatAccountList(List<SecondaryAccount> data) {
        if (data == null || data.isEmpty()) {
            return Collections.emptyList();
        }
        List<SecondaryAccount> result = new ArrayList<>();
        String uid = AccountManager.with().getUid();
        for (SecondaryAccount item : data) {
            // A non-empty stored uid decides selection by equality, so every entry with a matching
            // uid is marked. Without one, every entry with isDefault 1 is marked instead, which
            // can leave more than one entry selected.
            if (TextHelper.isNotEmpty(uid)) {
                item.setSelected(item.getUid().equals(uid));
            } else {
                item.setSelected(item.getIsDefault() == 1);
            }
            result.add(item);
        }
        SecondaryAccount selectedAccount = getSelectedAccount(result);
        // Fallback when nothing matched: with stored uid "A" and entries with uids "B" and "C",
        // the entry "B" ends up selected.
        if (selectedAccount == null && result.size() > 0) {
            result.get(0).setSelected(true);
        }
        return result;
    }

    /**
     * Linear scan returning the first selected entry, or null if none is selected; data must not
     * be null because the loop iterates it directly.
     */
    public static SecondaryAccount getSelectedAccount(List<SecondaryAccount> data) {
        for (SecondaryAccount account : data) {
            if (account.isSelected()) {
                return account;
            }
        }
        return null;
    }

    /**
     * Supplies the nickname as this item's wheel preview text; getNickname returns the raw field,
     * so this can be null or "".
     */
    @Override
    public String createWheelPreviewText() {
        return getNickname();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public String getOldNickname() {
        return oldNickname;
    }

    public void setOldNickname(String oldNickname) {
        this.oldNickname = oldNickname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public int getIsTransfer() {
        return isTransfer;
    }

    public void setIsTransfer(int isTransfer) {
        this.isTransfer = isTransfer;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Omits isSelected and prints the raw fields, token included.
     */
    @Override
    public String toString() {
        return "{" +
                "id=" + id +
                ", userId=" + userId +
                ", gameId=" + gameId +
                ", nickname='" + nickname + '\'' +
                ", oldNickname='" + oldNickname + '\'' +
                ", uid='" + uid + '\'' +
                ", status=" + status +
                ", createTime='" + createTime + '\'' +
                ", isTransfer=" + isTransfer +
                ", isDefault=" + isDefault +
                ", mac='" + mac + '\'' +
                ", pi='" + pi + '\'' +
                ", realStatus=" + realStatus +
                ", token='" + token + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", deleteTime='" + deleteTime + '\'' +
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
     * Mirrors the Parcel constructor's order; isSelected is left out, so selection does not
     * survive parcelling.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(userId);
        parcel.writeInt(gameId);
        parcel.writeString(nickname);
        parcel.writeString(oldNickname);
        parcel.writeString(uid);
        parcel.writeInt(status);
        parcel.writeString(createTime);
        parcel.writeInt(isTransfer);
        parcel.writeInt(isDefault);
        parcel.writeString(mac);
        parcel.writeString(pi);
        parcel.writeInt(realStatus);
        parcel.writeString(token);
        parcel.writeString(updateTime);
        parcel.writeString(deleteTime);
    }
}
