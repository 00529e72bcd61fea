/*
 * Shows a dialog that cannot be cancelled, holding a QR code for a WeChat or Alipay payment URL,
 * and reports the order's outcome through an optional Result callback. show packs the pay type,
 * the order number and the URL list into the fragment arguments. initData reads them back, renders
 * the first usable URL as a 200x200 bitmap, then posts a poll message and a timeout message on one
 * shared handler, whose runnables call getOrderPayResult(true) and getOrderPayTimeout. Both
 * queries post the token and order number, parse the reply with formatResult and dismiss the
 * dialog after reporting a Result. The close button runs the same query once, with a loading
 * indicator.
 */
package com.ixtalor.sdk.ui.payment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.thread.DefaultPoolExecutor;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.zxing.QRCodeHelper;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQRCodePayDialog extends BaseDialogFragment {

    /**
     * Argument keys: show writes these values and initData reads them back.
     */
    private static final String EXTRA_PAY_TYPE = "pay_type";
    private static final String EXTRA_ORDER_NO = "order_no";
    private static final String EXTRA_PAY_URL = "pay_url";

    /**
     * Shared by the polling and timeout steps. Queued poll messages are removed before each query,
     * and both message kinds are removed in onDestroyView.
     */
    private final ScanQRCodePayHandler orderPayResultHandler = new ScanQRCodePayHandler();

    /**
     * The 3000 ms delay applies to the first poll and to each re-post after a poll that is unpaid,
     * fails or is cancelled.
     */
    public static final int ACTION_TASK_WHAT = 1000;
    public static final int ACTION_TASK_DELAY_MILLIS = 3 * 1000;

    /**
     * The timeout fires 3 * 60 * 1000 = 180000 ms after initData schedules it.
     */
    public static final int ACTION_TIMEOUT_WHAT = 1001;
    public static final int ACTION_TIMEOUT_DELAY_MILLIS = 3 * 60 * 1000;

    /**
     * Returns null and shows nothing when activity is null or the URL list is null or empty.
     * Otherwise it copies the list into an ArrayList, because putParcelableArrayList requires that
     * type, and returns showDialog's result cast to this class, tagged with the simple class name.
     */
    @SuppressWarnings("all")
    public static ScanQRCodePayDialog show(Activity activity,
                                           boolean isWeChatPay,
                                           String orderNo,
                                           List<OrderPayUrl> payUrlList) {
        if (activity == null || payUrlList == null || payUrlList.isEmpty()) {
            return null;
        }

        Bundle params = new Bundle();
        params.putBoolean(EXTRA_PAY_TYPE, isWeChatPay);
        params.putString(EXTRA_ORDER_NO, orderNo);
        params.putParcelableArrayList(EXTRA_PAY_URL, new ArrayList<>(payUrlList));

        String tag = ScanQRCodePayDialog.class.getSimpleName();
        ScanQRCodePayDialog orderPayDialog = new ScanQRCodePayDialog();

        return (ScanQRCodePayDialog) orderPayDialog.showDialog(activity.getFragmentManager(), tag, params);
    }

    /**
     * Every report checks this listener for null first. A FAILURE raised inside initData reaches
     * it only if it was set before initData runs.
     */
    private Callback.Callable<Result> onPayResultCallback;

    public void setOnPayResultCallback(Callback.Callable<Result> onPayResultCallback) {
        this.onPayResultCallback = onPayResultCallback;
    }

    private LoadingDialogWrapper loadingDialog;
    private ImageView payMethodLogoView;
    private TextView payMethodTitleView;
    private ImageView qrCodeView;
    private TextView payMethodTipView;
    /**
     * Sent as "ordernumber" in both queries. It is an empty string when the argument is absent.
     */
    private String orderNo;

    /**
     * COMPLETED when the server returns code 1 with status 1. FAILURE for an unusable URL, a null
     * bitmap, or a close-button check that did not complete. EXCEED when the timeout check did not
     * complete.
     */
    public enum Result {
        COMPLETED, FAILURE, EXCEED
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_scan_qr_code_pay";
    }

    /**
     * Views are looked up by resource name. The close button does not dismiss directly: it runs a
     * one-shot check (isExecuteTask false), and every outcome of that check reports a Result and
     * then dismisses.
     */
    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        payMethodLogoView = findViewById(view, "scan_qr_code_pay_method_logo");
        payMethodTitleView = findViewById(view, "scan_qr_code_pay_method_title");
        qrCodeView = findViewById(view, "scan_qr_code");
        payMethodTipView = findViewById(view, "scan_qr_code_tips");
        View closeView = findViewById(view, "scan_qr_code_close");
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderPayResult(false);
            }
        });
    }

    /**
     * If the bundle is missing, Bundle.EMPTY gives an empty order number, false (Alipay) and a
     * null list. When no URL is usable or the bitmap is null, it reports FAILURE and returns
     * before scheduling any poll or timeout.
     */
    @Override
    protected void initData() {
        // Back presses and outside touches do not dismiss the dialog, so it closes through the
        // dismiss calls in the query callbacks.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());

        Bundle dataBundle = getArguments() != null ? getArguments() : Bundle.EMPTY;

         orderNo = dataBundle.getString(EXTRA_ORDER_NO, "");

        boolean isWeChatPay =
                dataBundle.getBoolean(EXTRA_PAY_TYPE);
        List<OrderPayUrl> payUrlList =
                dataBundle.getParcelableArrayList(EXTRA_PAY_URL);
        // Picks the first entry whose result is non-empty. A null here means the list was null or
        // empty, or no entry had a result.
        OrderPayUrl payUrl = getOrderPayUrl(payUrlList);
        if (payUrl == null) {
            LogHelper.e("二维码支付时获取到的对应支付地址为空!");
            if (onPayResultCallback != null) {
                onPayResultCallback.call(Result.FAILURE);
            }
            return;
        }

        // The title, logo drawable and tip text all follow isWeChatPay. Drawables are looked up by
        // resource name.
        payMethodTitleView.setText(isWeChatPay ? "微信支付" : "支付宝支付");
        payMethodLogoView.setImageDrawable(getDrawable(isWeChatPay ? "xt_icon_wechat" : "xt_icon_alipay"));
        payMethodTipView.setText(String.format("未检测到%s，请扫码完成支付",isWeChatPay?"微信客户端":"支付宝客户端"));
        // Final copy so the anonymous Callable can capture it.
        final String payUrl2 = payUrl.getResult();
        // The QR bitmap is produced through the default pool executor, and the value execute
        // returns is used directly as the image.
        Bitmap resultBitmap = DefaultPoolExecutor.getDefault()
                .execute(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() {
                        return QRCodeHelper.createQRCodeBitmap(payUrl2, 200, 200, "1");
                    }
                });

        if (resultBitmap == null) {
            LogHelper.e("扫码支付二维码生成失败!");
            if (onPayResultCallback != null) {
                onPayResultCallback.call(Result.FAILURE);
            }
            return;
        }
        qrCodeView.setImageBitmap(resultBitmap);

        // Only the first poll is queued here. Later polls are re-posted by getOrderPayResult's
        // callbacks while the order is not yet paid.
        orderPayResultHandler
                .sendEmptyMessageDelayed(ACTION_TASK_WHAT, ACTION_TASK_DELAY_MILLIS);// 三秒查询一次

        orderPayResultHandler.setOnTaskCallback(new Runnable() {
            @Override
            public void run() {
                getOrderPayResult(true);
            }
        });

        // One-shot deadline; getOrderPayTimeout also clears any queued poll when it runs.
        orderPayResultHandler
                .sendEmptyMessageDelayed(ACTION_TIMEOUT_WHAT,ACTION_TIMEOUT_DELAY_MILLIS);// 超过3分钟关闭

        orderPayResultHandler.setTimeoutCallback(new Runnable() {
            @Override
            public void run() {
                getOrderPayTimeout();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * Returns early when no dialog exists yet. For example, portrait with screenWidthDp 400 gives
     * 400 * 0.7 = 280 dp, while landscape with 800 gives 800 * 0.4 = 320 dp, both converted by
     * dp2px. It is called from initData, onResume and onConfigurationChanged, so the width follows
     * rotation.
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortraitScreen = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            float percent = isPortraitScreen ? 0.7f : 0.4f;
            int width = DisplayHelper.dp2px(getActivity(), (int) (configuration.screenWidthDp * percent));
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent window background lets the layout's own background show without the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }


    /**
     * Drops both pending messages and clears the poll runnable before the view goes away.
     */
    @Override
    public void onDestroyView() {
        orderPayResultHandler.removeMessages(ACTION_TASK_WHAT);
        orderPayResultHandler.removeMessages(ACTION_TIMEOUT_WHAT);
        orderPayResultHandler.setOnTaskCallback(null);
        super.onDestroyView();
    }

    /**
     * Skips entries with empty results. Given an entry with an empty result followed by one with a
     * URL, the second is returned. Returns null when nothing qualifies.
     */
    private OrderPayUrl getOrderPayUrl(List<OrderPayUrl> payUrlList) {
        if (payUrlList == null || payUrlList.isEmpty()) {
            return null;
        }
        for (OrderPayUrl orderPayUrl : payUrlList) {
            if (TextHelper.isNotEmpty(orderPayUrl.getResult())) {
                return orderPayUrl;
            }
        }
        return null;
    }


    /**
     * With isExecuteTask true (a scheduled poll), no loader is shown, and an unpaid, failed or
     * cancelled outcome re-posts the poll after 3000 ms. With false (the close button), the loader
     * is shown and then dismissed, and anything other than a completed payment reports FAILURE and
     * dismisses. The first step removes any queued poll so it cannot fire while this query runs.
     */
    private void getOrderPayResult(final boolean isExecuteTask) {
        if (!isExecuteTask) {
            loadingDialog.show();
        }
        orderPayResultHandler.removeMessages(ACTION_TASK_WHAT);
        Map<String, String> map = new HashMap<>();
        map.put("token", AccountManager.with().getToken());
        map.put("ordernumber", orderNo);
        ClientRequest.with().post(HostConstants.queryOrderPayResult, map,
                new Callback.PrepareCallback<String, ResultBody<Integer>>() {

                    @Override
                    public ResultBody<Integer> prepare(String rawResult) throws Throwable {
                        LogHelper.d("查询订单支付结果：" + rawResult);
                        return formatResult(rawResult);
                    }

                    @Override
                    public void onSuccess(ResultBody<Integer> result) {
                        if (!isExecuteTask) {
                            loadingDialog.dismiss();
                        }
                        // Payment counts as done only when the top-level code is 1 and the parsed
                        // status is 1.
                        if (result.getCode() == 1 && result.getData() == 1) {
                            if (onPayResultCallback != null) {
                                onPayResultCallback.call(Result.COMPLETED);
                            }
                            // dismissAllowingStateLoss avoids the exception a plain dismiss raises
                            // when the activity has already saved its state, which can happen
                            // because this response arrives asynchronously.
                            dismissAllowingStateLoss();
                        } else {
                            if (isExecuteTask) {
                                orderPayResultHandler
                                        .sendEmptyMessageDelayed(ACTION_TASK_WHAT, ACTION_TASK_DELAY_MILLIS);
                            } else {
                                if (onPayResultCallback != null) {
                                    onPayResultCallback.call(Result.FAILURE);
                                }
                                dismissAllowingStateLoss();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogHelper.e(ex.getMessage());
                        if (!isExecuteTask) {
                            loadingDialog.dismiss();
                        }

                        // Scheduled polls treat a network error like an unpaid reply and retry.
                        // Only the close-button check gives up and reports FAILURE.
                        if (isExecuteTask) {
                            orderPayResultHandler
                                    .sendEmptyMessageDelayed(ACTION_TASK_WHAT, ACTION_TASK_DELAY_MILLIS);
                        } else {
                            if (onPayResultCallback != null) {
                                onPayResultCallback.call(Result.FAILURE);
                            }
                            dismissAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        LogHelper.e(cex.getMessage());
                        if (!isExecuteTask) {
                            loadingDialog.dismiss();
                        }
                        // Cancellation is handled the same way as an error: a scheduled poll
                        // retries and a manual check reports FAILURE.
                        if (isExecuteTask) {
                            orderPayResultHandler
                                    .sendEmptyMessageDelayed(ACTION_TASK_WHAT, ACTION_TASK_DELAY_MILLIS);
                        } else {
                            if (onPayResultCallback != null) {
                                onPayResultCallback.call(Result.FAILURE);
                            }
                            dismissAllowingStateLoss();
                        }
                    }

                });
    }

    /**
     * Final check at the deadline: it stops polling, queries once more and reports COMPLETED only
     * if the order is paid by then. Any other outcome, including errors and cancellation, reports
     * EXCEED. Every path dismisses, and no loader is shown.
     */
    private void getOrderPayTimeout() {
        orderPayResultHandler.removeMessages(ACTION_TASK_WHAT);
        Map<String, String> map = new HashMap<>();
        map.put("token", AccountManager.with().getToken());
        map.put("ordernumber", orderNo);
        ClientRequest.with().post(HostConstants.queryOrderPayResult, map,
                new Callback.PrepareCallback<String, ResultBody<Integer>>() {

                    @Override
                    public ResultBody<Integer> prepare(String rawResult) throws Throwable {
                        LogHelper.d("查询订单支付结果：" + rawResult);
                        return formatResult(rawResult);
                    }

                    @Override
                    public void onSuccess(ResultBody<Integer> result) {
                        if (result.getCode() == 1 && result.getData() == 1) {
                            if (onPayResultCallback != null) {
                                onPayResultCallback.call(Result.COMPLETED);
                            }
                            dismissAllowingStateLoss();
                        } else {
                            if (onPayResultCallback != null) {
                                onPayResultCallback.call(Result.EXCEED);
                            }
                            dismissAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (onPayResultCallback != null) {
                            onPayResultCallback.call(Result.EXCEED);
                        }
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (onPayResultCallback != null) {
                            onPayResultCallback.call(Result.EXCEED);
                        }
                        dismissAllowingStateLoss();
                    }

                });
    }

    /**
     * Expects a JSON body with code, msg and an optional data object carrying status. For example,
     * {"code":1,"msg":"ok","data":{"status":1}} gives payResult 1 and code 1, which callers treat
     * as paid. Malformed JSON throws JSONException from the JSONObject constructor. When data is
     * absent, the two-argument create is used.
     */
    private ResultBody<Integer> formatResult(String rawResult) throws JSONException {
        JSONObject jObj = new JSONObject(rawResult);
        int code = jObj.optInt("code");
        String msg = jObj.optString("msg");
        if (jObj.has("data")) {
            JSONObject dataObj;
            // When data is present but is not an object, such as a string or JSON null, an empty
            // object takes its place, so parsing continues.
            if (jObj.optJSONObject("data") != null) {
                dataObj = jObj.optJSONObject("data");
            } else {
                dataObj = new JSONObject();
            }
            Integer payResult = 0;
            // A missing status leaves payResult at 0, which callers read as not paid, because they
            // compare against 1.
            if (dataObj != null && dataObj.has("status")) {
                payResult = dataObj.optInt("status");
            }
            return ResultBody.create(payResult, code, msg);
        } else {
            return ResultBody.create(code, msg);
        }
    }
}
