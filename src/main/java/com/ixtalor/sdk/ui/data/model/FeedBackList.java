/*
 * Holds one feedback entry and turns a server reply into a list of them. format reads code, msg
 * and time and builds one entry per element of data.opinionList. Entries are Parcelable so they
 * can travel in a Bundle or Intent; writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackList implements Parcelable {

    public int id;
    public String message;
    public String createtime;
    public int is_read;
    public int status;

    /**
     * Private, so entries come only from format or from CREATOR.
     */
    private FeedBackList() {

    }

    /**
     * Reads in the exact order writeToParcel writes: id, message, createtime, is_read, status;
     * reordering either side shifts every later field.
     */
    protected FeedBackList(Parcel in) {
        id = in.readInt();
        message = in.readString();
        createtime = in.readString();
        is_read = in.readInt();
        status = in.readInt();
    }

    public static final Creator<FeedBackList> CREATOR = new Creator<FeedBackList>() {
        @Override
        public FeedBackList createFromParcel(Parcel in) {
            return new FeedBackList(in);
        }

        @Override
        public FeedBackList[] newArray(int size) {
            return new FeedBackList[size];
        }
    };

    /**
     * When data is an object the result always carries a list, which is empty if opinionList is
     * missing or empty.
     */
    public static ResultBody<List<FeedBackList>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String message = object.optString("msg");
        long time = object.optLong("time");
        if (object.has("data") && object.optJSONObject("data") != null) {
            JSONObject data = object.optJSONObject("data");
            JSONArray jsonArray = data != null ? data.optJSONArray("opinionList") : new JSONArray();
            List<FeedBackList> announceList = new ArrayList<>();
            // A missing opinionList makes jsonArray null, so count is 0 and the loop is skipped.
            int count = jsonArray != null ? jsonArray.length() : 0;
            for (int i = 0; i < count; i++) {
                // getJSONObject throws JSONException for an element that is not an object, which
                // aborts the whole parse instead of skipping that entry.
                JSONObject item = jsonArray.getJSONObject(i);
                FeedBackList feedBack = new FeedBackList();
                feedBack.setId(item.optInt("id"));
                feedBack.setMessage(item.optString("message"));
                feedBack.setStatus(item.optInt("status"));
                feedBack.setCreatetime(item.optString("createtime"));
                feedBack.setIs_read(item.optInt("is_read"));
                announceList.add(feedBack);
            }
            return ResultBody.create(announceList, code, message, time);
        } else {
            // No data object means no list at all, only code, msg and time.
            return ResultBody.create(code, message, time);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "FeedBackBean{" +
                "id=" + id +
                ", message='" + message + '\'' +
                ", createtime='" + createtime + '\'' +
                ", is_read=" + is_read +
                ", status=" + status +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order here must match the Parcel constructor field for field.
        parcel.writeInt(id);
        parcel.writeString(message);
        parcel.writeString(createtime);
        parcel.writeInt(is_read);
        parcel.writeInt(status);
    }
}
