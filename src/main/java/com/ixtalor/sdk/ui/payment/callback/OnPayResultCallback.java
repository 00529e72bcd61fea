package com.ixtalor.sdk.ui.payment.callback;

/**
 * 支付查询回调
 */
public interface OnPayResultCallback {
    /**
     * 支付结果 查询结果
     *
     * @param result 支付结果
     */
    void onPayResult(int result);

}
