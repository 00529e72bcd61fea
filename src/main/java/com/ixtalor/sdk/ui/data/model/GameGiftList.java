package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameGiftList implements Parcelable {

    private int id;
    private String name;
    private String gameName;
    private String instructions;
    private String content;
    private String startTime;
    private String endTime;
    private String icon;
    private int giftStatus;
    private String key;
    private int num;

    private GameGiftList() {
    }

    protected GameGiftList(Parcel in) {
        id = in.readInt();
        name = in.readString();
        gameName = in.readString();
        instructions = in.readString();
        content = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        icon = in.readString();
        giftStatus = in.readInt();
        key = in.readString();
        num = in.readInt();
    }

    public static final Creator<GameGiftList> CREATOR = new Creator<GameGiftList>() {
        @Override
        public GameGiftList createFromParcel(Parcel in) {
            return new GameGiftList(in);
        }

        @Override
        public GameGiftList[] newArray(int size) {
            return new GameGiftList[size];
        }
    };

    public static ResultBody<Pair<Integer, List<GameGiftList>>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String message = object.optString("msg");
        long time = object.optLong("time");
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(code, message, time);
        }
        JSONArray jsonArray = data.optJSONArray("list");
        List<GameGiftList> list = new ArrayList<>();
        for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            GameGiftList gift = new GameGiftList();
            gift.id = item.optInt("id");
            gift.name = item.optString("name");
            gift.gameName = item.optString("gamename");
            gift.instructions = item.optString("Instructions");
            gift.content = item.optString("content");
            gift.startTime = item.optString("starttime");
            gift.endTime = item.optString("endtime");
            gift.icon = item.optString("icon");
            gift.giftStatus = item.optInt("gift_status");
            gift.key = item.optString("key");
            gift.num = item.optInt("num");
            list.add(gift);
        }
        return ResultBody.create(Pair.create(data.optInt("total"), list), code, message, time);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGameName() {
        return gameName;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getContent() {
        return content;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getIcon() {
        return icon;
    }

    public int getGiftStatus() {
        return giftStatus;
    }

    public void setGiftStatus(int giftStatus) {
        this.giftStatus = giftStatus;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getNum() {
        return num;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(gameName);
        parcel.writeString(instructions);
        parcel.writeString(content);
        parcel.writeString(startTime);
        parcel.writeString(endTime);
        parcel.writeString(icon);
        parcel.writeInt(giftStatus);
        parcel.writeString(key);
        parcel.writeInt(num);
    }
}
