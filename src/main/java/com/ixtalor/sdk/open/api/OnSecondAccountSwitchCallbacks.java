/*
 * Listener for account switch results, which CoreDispatcher passes through unchanged.
 */
package com.ixtalor.sdk.open.api;

import com.ixtalor.sdk.open.data.AuthResult;

/**
 * @ClassName: OnSecondAccountSwitchCallbacks
 * @PackageName: com.ixtalor.sdk.open.api
 */
public interface OnSecondAccountSwitchCallbacks extends OnBaseCallbacks {

    void onResult(AuthResult authResult);
}
