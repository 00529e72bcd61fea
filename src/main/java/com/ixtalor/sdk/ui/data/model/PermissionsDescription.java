/*
 * Immutable holder for a permission entry's int check value, title and description, built through
 * create or the constructor and read only through getters.
 */
package com.ixtalor.sdk.ui.data.model;

/**
 * 权限描述
 */
public class PermissionsDescription {

    /**
     * The fields are final and set once, so a changed value needs a new instance from create.
     */
    private final int check;
    private final String title;
    private final String description;

    public static PermissionsDescription create(int check, String title, String description) {
        return new PermissionsDescription(check, title, description);
    }

    public PermissionsDescription(int check, String title, String description) {
        this.check = check;
        this.title = title;
        this.description = description;
    }

    public int getCheck() {
        return check;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
