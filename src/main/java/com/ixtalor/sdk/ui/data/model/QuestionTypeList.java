package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionTypeList implements Parcelable {

    private int id;
    private String typename;
    private String icon;

    private QuestionTypeList() {
    }

    protected QuestionTypeList(Parcel in) {
        id = in.readInt();
        typename = in.readString();
        icon = in.readString();
    }

    public static final Creator<QuestionTypeList> CREATOR = new Creator<QuestionTypeList>() {
        @Override
        public QuestionTypeList createFromParcel(Parcel in) {
            return new QuestionTypeList(in);
        }

        @Override
        public QuestionTypeList[] newArray(int size) {
            return new QuestionTypeList[size];
        }
    };

    public static ResultBody<List<QuestionTypeList>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String message = object.optString("msg");
        long time = object.optLong("time");
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(code, message, time);
        }
        JSONArray jsonArray = data.optJSONArray("list");
        List<QuestionTypeList> list = new ArrayList<>();
        for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            QuestionTypeList bean = new QuestionTypeList();
            bean.id = item.optInt("id");
            bean.typename = item.optString("typename");
            bean.icon = item.optString("icon");
            list.add(bean);
        }
        return ResultBody.create(list, code, message, time);
    }

    public int getId() {
        return id;
    }

    public String getTypename() {
        return typename;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(typename);
        parcel.writeString(icon);
    }
}
