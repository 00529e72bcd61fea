package com.ixtalor.sdk.core.channel;

import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.ui.data.db.OptionManager;

/**
 * 读取SDK初始化时保存的渠道信息(推广员即渠道)
 */
public class ChannelReader {

    private static volatile ChannelReader instance;

    public static ChannelReader with() {
        if (instance == null) {
            synchronized (ChannelReader.class) {
                if (instance == null) {
                    instance = new ChannelReader();
                }
            }
        }
        return instance;
    }

    public Channel getChannel() {
        Option option = OptionManager.with().getOption();
        if (option == null) {
            option = new Option();
        }
        return new Channel(valueOf(option.getPromoteId()), valueOf(option.getPromoteAccount()),
                valueOf(option.getGameId()), valueOf(option.getGameName()));
    }

    private static String valueOf(String value) {
        return value != null ? value : "";
    }
}
