package com.ixtalor.sdk.core.channel;

/**
 * 渠道信息
 */
public class Channel {
    private final String channelId;
    private final String channelName;
    private final String gameId;
    private final String gameName;

    public Channel(String channelId, String channelName, String gameId, String gameName) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.gameId = gameId;
        this.gameName = gameName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }
}
