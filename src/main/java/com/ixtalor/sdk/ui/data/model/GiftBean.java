package com.ixtalor.sdk.ui.data.model;

public class GiftBean {

    private int id;
    private String name;
    private String game_icon;
    private String game_name;
    private String key;
    private String starttime;
    private String endtime;
    private int game_id;
    private String instructions;
    private String content;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGame_icon() {
        return game_icon;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
