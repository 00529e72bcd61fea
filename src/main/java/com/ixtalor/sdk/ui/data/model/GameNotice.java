package com.ixtalor.sdk.ui.data.model;

public class GameNotice {

    private final String title;
    private final String href;
    private final String content;

    public GameNotice(String title, String href, String content) {
        this.title = title;
        this.href = href;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getHref() {
        return href;
    }

    public String getContent() {
        return content;
    }
}
