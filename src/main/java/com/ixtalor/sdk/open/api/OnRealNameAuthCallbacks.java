/*
 * Listener for real-name results; CoreDispatcher never hands it null and sends a result built from
 * -1 instead.
 */
package com.ixtalor.sdk.open.api;

import com.ixtalor.sdk.open.data.AuthResult;

/**
 * @ClassName: OnRealNameAuthCallbacks
 * @PackageName: com.ixtalor.sdk.open.api
 */
public interface OnRealNameAuthCallbacks extends OnBaseCallbacks {

    void onCallback(AuthResult result);
}
