/*
 * Callback type, also an OnBaseCallbacks, that receives one integer code through onCallback.
 */
package com.ixtalor.sdk.open.api;

/**
 * @ClassName: OnAntiAddictionCallbacks
 * @PackageName: com.ixtalor.sdk.open.api
 */
public interface OnAntiAddictionCallbacks extends OnBaseCallbacks {

    void onCallback(int code);
}
