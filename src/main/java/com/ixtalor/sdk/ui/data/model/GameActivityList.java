package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivityList implements Parcelable {

    private int id;
    private int gameId;
    private String gameName;
    private String title;
    private int pidType;
    private int btTypeId;

    private GameActivityList() {
    }

    protected GameActivityList(Parcel in) {
        id = in.readInt();
        gameId = in.readInt();
        gameName = in.readString();
        title = in.readString();
        pidType = in.readInt();
        btTypeId = in.readInt();
    }

    public static final Creator<GameActivityList> CREATOR = new Creator<GameActivityList>() {
        @Override
        public GameActivityList createFromParcel(Parcel in) {
            return new GameActivityList(in);
        }

        @Override
        public GameActivityList[] newArray(int size) {
            return new GameActivityList[size];
        }
    };

    public static ResultBody<List<GameActivityList>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String message = object.optString("msg");
        long time = object.optLong("time");
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(code, message, time);
        }
        JSONArray jsonArray = data.optJSONArray("list");
        List<GameActivityList> list = new ArrayList<>();
        for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            GameActivityList activity = new GameActivityList();
            activity.id = item.optInt("id");
            activity.gameId = item.optInt("game_id");
            activity.gameName = item.optString("game_name");
            activity.title = item.optString("title");
            activity.pidType = item.optInt("pid_type");
            activity.btTypeId = item.optInt("bt_type_id");
            list.add(activity);
        }
        return ResultBody.create(list, code, message, time);
    }

    public int getId() {
        return id;
    }

    public int getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getTitle() {
        return title;
    }

    public int getPidType() {
        return pidType;
    }

    public int getBtTypeId() {
        return btTypeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeInt(gameId);
        parcel.writeString(gameName);
        parcel.writeString(title);
        parcel.writeInt(pidType);
        parcel.writeInt(btTypeId);
    }
}
