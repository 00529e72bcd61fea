/*
 * Listener that receives an integer code for a recharge result.
 */
package com.ixtalor.sdk.open.api;

/**
 * @PackageName: com.ixtalor.sdk.open.api
 */
public interface OnRechargeResultCallbacks {

    void onResult(int code);
}
