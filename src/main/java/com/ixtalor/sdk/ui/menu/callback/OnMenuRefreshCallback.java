/*
 * Single-method listener for asking a menu to refresh its badges.
 */
package com.ixtalor.sdk.ui.menu.callback;

public interface OnMenuRefreshCallback {

    /**
     * 刷新角标回调
     */
    void onMenuRefreshBadge();
}
