package com.ixtalor.sdk.ui.data.model;

public class OrderDetailItemText {

    private final String title;
    private final String description;
    private final boolean isShowCopy;

    public OrderDetailItemText(String title, String description, boolean isShowCopy) {
        this.title = title;
        this.description = description;
        this.isShowCopy = isShowCopy;
    }

    /**
     * 创建自身对象
     *
     * @param title       标题
     * @param description 描述
     * @return {@link OrderDetailItemText}
     */
    public static OrderDetailItemText create(String title, String description) {
        return create(title, description, false);
    }

    /**
     * 创建自身对象
     *
     * @param title       标题
     * @param description 描述
     * @param isShowCopy  是否显示复制
     * @return {@link OrderDetailItemText}
     */
    public static OrderDetailItemText create(String title, String description, boolean isShowCopy) {
        return new OrderDetailItemText(title, description, isShowCopy);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isShowCopy() {
        return isShowCopy;
    }
}
