/*
 * Two-outcome listener for an authorization request: granted or denied.
 */
package com.ixtalor.sdk.open.api;

public interface OnAuthorizeCallbacks {
    void onGranted();

    void onDenied();
}
