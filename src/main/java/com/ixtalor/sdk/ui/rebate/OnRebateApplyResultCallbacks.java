/*
 * Callback invoked when a rebate application has been completed.
 */
package com.ixtalor.sdk.ui.rebate;

public interface OnRebateApplyResultCallbacks {

    void onRebateApplyResult();
}
