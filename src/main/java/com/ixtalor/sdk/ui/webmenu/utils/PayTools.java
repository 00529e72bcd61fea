/*
 * Creates a payment order for a pay code and amount, shows its payment page in a WebPayFragment
 * dialog, and, once the dialog reports success, checks the order status with a second request
 * before telling the web page. Control runs from pay through prepare, which parses the order
 * reply, to onSuccess, which stores the order number and opens the dialog. From there it goes to
 * onPayResult, then paySuccess, then getOrderPaymentResult, whose onSuccess posts "pay_success"
 * with the returned money string into the WebView. The only shared state is orderNumber on the
 * process-wide singleton: it is written when an order is created and read when the dialog reports
 * back.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Pair;
import android.webkit.WebView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.ex.HttpException;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;
import com.ixtalor.sdk.ui.payment.WebPayFragment;
import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;
import com.ixtalor.sdk.ui.webmenu.js.SendMessageToH5;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayTools {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PayTools payTools;
    /**
     * Holds the number of the most recent order that came back with code 1. Each new successful
     * order overwrites it, and the pay-result callback reads this field rather than a local copy.
     */
    private String orderNumber;

    /**
     * Checks and creates inside a block synchronized on the class, so concurrent first calls still
     * produce a single instance.
     */
    public static PayTools getInstance() {
        synchronized (PayTools.class) {
            if (payTools == null) {
                payTools = new PayTools();
            }
            return payTools;
        }
    }

    /**
     * The fragment supplies the child fragment manager that hosts the payment dialog. The WebView
     * is the page that is told about a confirmed payment.
     */
    public void pay(final String payCode, final String amount, final Fragment fragment, final WebView web_h5_mine) {
        final Map<String, String> hashMap = new HashMap<>();
        // The token is read at call time, so the order belongs to whichever account is current
        // when pay is called.
        hashMap.put("token", AccountManager.with().getToken());
        hashMap.put("paycode", payCode);
        hashMap.put("amount", amount);

        ClientRequest.with().post(HostConstants.rechargeParking,
                hashMap, new Callback.PrepareCallback<String, ResultBody<Pair<OrderPayUrl, String>>>() {


                    @Override
                    public ResultBody<Pair<OrderPayUrl, String>> prepare(String jsonData) throws Throwable {
                        JSONObject jsonObject = new JSONObject(jsonData);

                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");

                        Pair<OrderPayUrl, String> create;
                        ResultBody<Pair<OrderPayUrl, String>> format;
                        // Data is attached only when "data" is a JSON object. Any other shape
                        // gives a ResultBody that carries just the code and message.
                        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            String paycode = data.optString("paycode");
                            String from = data.optString("from");
                            String ordernumber = data.optString("ordernumber");
                            // The first element is the payment target built from the returned
                            // "paycode" and "from". The second is the order number that is later
                            // used for the status check.
                            create = Pair.create(OrderPayUrl.create(paycode, from), ordernumber);
                            format = ResultBody.create(create, code, msg);
                        } else {
                            format = ResultBody.create(code, msg);
                        }
                        return format;
                    }

                    @Override
                    public void onSuccess(final ResultBody<Pair<OrderPayUrl, String>> result) {
                        // Only code 1 opens the dialog. Any other code shows the server's message
                        // as a toast.
                        if (result.getCode() == 1) {
                            orderNumber = result.getData().second;
                            OrderPayUrl orderPayUrl = result.getData().first;
                            String tag = WebPayFragment.class.getSimpleName();
                            WebPayFragment webPayFragment = new WebPayFragment();
                            // The dialog receives a one-element list holding this order's payment
                            // target.
                            Bundle bundle = WebPayFragment.toBundle(Collections.singletonList(orderPayUrl));
                            webPayFragment.setOnPayResultCallbacks(new OnPayResultCallback() {
                                @Override
                                public void onPayResult(int status) {
                                    // Only status 1 counts as paid. For example, status 0 or 2
                                    // goes to the failure toast.
                                    boolean isSuccess = status == 1;
                                    {
                                        LogHelper.d("钱包充值支付结果：" + (isSuccess ? "支付完成" : "支付失败"));
                                        // The order number must also be non-empty; without one,
                                        // the status request is skipped and a failure toast is
                                        // shown.
                                        if (isSuccess && !TextHelper.isEmpty(orderNumber)) {
                                            paySuccess(orderNumber, web_h5_mine);
                                        } else {
                                            ToastHelper.show("支付失败");
                                        }
                                    }
                                }
                            });
                            // The dialog is tagged with the WebPayFragment simple class name.
                            webPayFragment.showDialog(fragment.getChildFragmentManager(), tag, bundle);
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Request errors and cancellation both end in the same network-error toast
                        // and a log entry.
                        ToastHelper.show("网络异常");
                        LogHelper.e(ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("网络异常");
                        LogHelper.e(cex.getMessage());
                    }
                });
    }

    /**
     * Forwards to the status check for the given order.
     */
    private void paySuccess(String orderNumber, WebView web_h5_mine) {
        getOrderPaymentResult(orderNumber, web_h5_mine);
    }

    /**
     * Posts the token and order number to the order-status endpoint. The web page is notified only
     * if the server confirms the order.
     */
    private void getOrderPaymentResult(String orderNo, final WebView web_h5_mine) {
        final Map<String, String> hashMap = new HashMap<>();
        hashMap.put("token", AccountManager.with().getToken());
        hashMap.put("ordernumber", orderNo);
        ClientRequest.with().post(HostConstants.getRechargeOrderStatus, hashMap,
                new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {

                    @Override
                    public ResultBody<Pair<Integer, String>> prepare(String jsonData) throws Throwable {

                        JSONObject jsonObject = new JSONObject(jsonData);

                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");

                        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // Data has already been checked for null, so the first branch is
                            // always taken here. A missing "status" still reads as 0 and a missing
                            // "money" reads as "".
                            int status = data != null ? data.optInt("status") : 0;
                            String money = data != null ? data.optString("money") : "";
                            Pair<Integer, String> create = Pair.create(status, money);

                            return ResultBody.create(create, code, msg);
                        } else {
                            return ResultBody.create(code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                        if (result.getCode() == 1) {
                            // Server code 1 together with order status 1 sends the money string to
                            // the page as "pay_success" and shows a success toast. Status 0, for
                            // example from a missing field, shows the recharge-failure toast.
                            if (result.getData().first == 1) {
                                SendMessageToH5.sendMessage(web_h5_mine, "pay_success", result.getData().second);
                                ToastHelper.show("充值成功");
                            } else {
                                ToastHelper.show("充值失败");
                            }
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // An HttpException has its own message shown. Any other error, and
                        // cancellation, shows the generic recharge-failure toast.
                        if (ex instanceof HttpException) {
                            String errMsg = ((HttpException) ex).getMessage();
                            ToastHelper.show(errMsg);
                        } else {
                            ToastHelper.show("充值失败");
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("充值失败");
                    }
                });
    }

}
