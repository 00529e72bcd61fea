/*
 * Listener for a player-characters request; only a failure carries a message.
 */
package com.ixtalor.sdk.open.api;

/**
 * @ClassName: OnUserPlayerCharactersCallbacks
 * @PackageName: com.ixtalor.sdk.open.api
 */
public interface OnUserPlayerCharactersCallbacks {

    void onFailure(String msg);

    void onSuccess();
}
