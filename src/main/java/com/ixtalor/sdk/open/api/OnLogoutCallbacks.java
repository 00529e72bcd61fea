/*
 * Logout listener that receives the code given to CoreDispatcher.notifyOnLogoutCallbacks.
 */
package com.ixtalor.sdk.open.api;

/**
 * @PackageName: com.ixtalor.sdk.open.api
 */
public interface OnLogoutCallbacks extends OnBaseCallbacks {

    void onCallback(int code);
}
