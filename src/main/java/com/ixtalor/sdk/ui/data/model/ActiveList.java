package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveList implements Parcelable {

    private int id;
    private String title;
    private String description;
    private String createtime;
    private int is_read;

    private ActiveList() {
    }

    protected ActiveList(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        createtime = in.readString();
        is_read = in.readInt();
    }

    public static final Creator<ActiveList> CREATOR = new Creator<ActiveList>() {
        @Override
        public ActiveList createFromParcel(Parcel in) {
            return new ActiveList(in);
        }

        @Override
        public ActiveList[] newArray(int size) {
            return new ActiveList[size];
        }
    };

    public static ResultBody<List<ActiveList>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String message = object.optString("msg");
        long time = object.optLong("time");
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(code, message, time);
        }
        JSONArray jsonArray = data.optJSONArray("list");
        List<ActiveList> list = new ArrayList<>();
        for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            ActiveList bean = new ActiveList();
            bean.id = item.optInt("id");
            bean.title = item.optString("title");
            bean.description = item.optString("description");
            bean.createtime = item.optString("createtime");
            bean.is_read = item.optInt("is_read");
            list.add(bean);
        }
        return ResultBody.create(list, code, message, time);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(createtime);
        parcel.writeInt(is_read);
    }
}
