package com.ixtalor.sdk.ui.data.model;

import android.util.Pair;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameTradeList {

    private int id;
    private String orderNumber;
    private String gameName;
    private String gameServer;
    private String features;
    private String payAmount;
    private String price;
    private String icon;

    public static ResultBody<Pair<Integer, List<GameTradeList>>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String message = object.optString("msg");
        long time = object.optLong("time");
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(code, message, time);
        }
        JSONArray jsonArray = data.optJSONArray("list");
        List<GameTradeList> list = new ArrayList<>();
        for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            GameTradeList trade = new GameTradeList();
            trade.id = item.optInt("id");
            trade.orderNumber = item.optString("ordernumber");
            trade.gameName = item.optString("game_name");
            trade.gameServer = item.optString("game_server");
            trade.features = item.optString("features");
            trade.payAmount = item.optString("pay_amount");
            trade.price = item.optString("price");
            trade.icon = item.optString("icon");
            list.add(trade);
        }
        return ResultBody.create(Pair.create(data.optInt("total"), list), code, message, time);
    }

    public int getId() {
        return id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameServer() {
        return gameServer;
    }

    public String getFeatures() {
        return features;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getPrice() {
        return price;
    }

    public String getIcon() {
        return icon;
    }
}
