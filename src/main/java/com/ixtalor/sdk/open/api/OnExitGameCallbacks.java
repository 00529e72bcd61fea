/*
 * Listener for game exit, called by CoreDispatcher.notifyOnExitGameCallbacks with no arguments.
 */
package com.ixtalor.sdk.open.api;

public interface OnExitGameCallbacks extends OnBaseCallbacks {

    void onCallback();
}
