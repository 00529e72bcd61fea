/*
 * Runs one in-game purchase: when the dialog shows, it records the payment in WeltaNiaData and
 * posts the order to the game init endpoint. A successful reply is parsed into BROrderResult, and
 * its amount and order number are copied back into the shared WeltaNiaPay by reflection before
 * role details are merged in. Channel orders go to the channel's own payment, while other orders
 * open a web page whose JavaScript bridge reports the result to the channel. A failed request
 * offers cancel, which ends the payment, or retry, which restarts it through WeltaNiaApi.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BROrderResult;
import com.weltania.android.data.BRResponse;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.lang.reflect.Field;
import java.util.List;

public class BRUIPayment extends BRUILoading {
    /**
     * The purchase being made; the reference is final, but its order number, price and role fields
     * are overwritten by reflection as the order is created and completed.
     */
    private final WeltaNiaPay pay;
    /**
     * Created only when the order is not a channel payment; the bridge callbacks dismiss it once
     * the page reports a result.
     */
    private BRUIWebView payWebView;

    public BRUIPayment(WeltaNiaPay pay) {
        super(R.string.weltania_order_create);
        setCanceledOnTouchOutside(false);
        this.pay = pay;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Stored before the request starts, so WeltaNiaData already holds this payment while the
        // order is in flight.
        WeltaNiaData.getInstance().setSdkPay(pay);
        onCreateOrder();
    }

    private void onCreateOrder() {
        String url = WeltaNiaData.getPayPhone("/game/init");
        // The price is sent as orderMoneyFen, and payWayCode comes from WeltaNiaData rather than
        // from the payment itself.
        BRHashMap body = new BRHashMap()
                .put("extInfo", pay.getExtInfo())
                .put("product", pay.getProductName())
                .put("productId", pay.getProductId())
                .put("orderMoneyFen", pay.getProductPrice())
                .put("serverId", pay.getServerId())
                .put("roleId", pay.getRoleId())
                .put("roleName", pay.getRoleName())
                .put("payWayCode", WeltaNiaData.getPaymentCode());
        BRUtils.httpPost(url, body, new BRHttpListener(this) {
            @Override
            protected void onFailure(Throwable e, String fmtMessage) {
                super.onFailure(e, fmtMessage);
                onCreateFailure(e, fmtMessage);
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                // checkSuccess runs first, so a reply it rejects throws before any values are
                // copied into pay.
                BRResponse result = checkSuccess(response);
                BROrderResult order = new BROrderResult();
                BRJson.toBean(result.getData(), order);
                // The server's amount and order number replace the client's values: a reply with
                // orderMoneyFen 600 leaves pay.productPrice at 600 before any payment screen
                // opens.
                setReflectParam(order, "orderMoneyFen", pay, "productPrice");
                setReflectParam(order, "orderNum", pay, "orderNum");
                onCreateSuccess(order);
            }
        });
    }

    /**
     * Copies one private field value between objects of different classes by name; any failure,
     * such as a missing field or a type mismatch, is only logged and leaves the target field
     * unchanged.
     */
    private void setReflectParam(Object from, String fField, Object to, String tField) {
        try {
            Field fromField = from.getClass().getDeclaredField(fField);
            fromField.setAccessible(true);
            Field toField = to.getClass().getDeclaredField(tField);
            toField.setAccessible(true);
            toField.set(to, fromField.get(from));
        } catch (Throwable t) {
            BRLogger.e(t, "Order assignment failed");
        }
    }

    private void onCreateSuccess(BROrderResult order) {
        mergeRoleInfoToPay(WeltaNiaData.getSdkRole(), pay);
        if (order.isChannelPayment()) {
            WeltaNiaCore.getChannel().onPayment(pay);
        } else {
            payWebView = new BRUIWebView(getString(R.string.weltania_payment_title)) {
                @Override
                protected void setWindowAttrs(WindowManager.LayoutParams params) {
                    super.setWindowAttrs(params);
                    // Landscape screens follow the floating button's edge: when width exceeds
                    // height and the button sits on the left, the panel anchors bottom-left, and
                    // every other case anchors bottom-right.
                    if (BRUtils.getScreenW() > BRUtils.getScreenH() && BRUIFloating.getInstance().isEdgeAsLeft()) {
                        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    } else {
                        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    }
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    super.onCancel(dialog);
                    // Cancelling reuses the bridge callback with state 2, so a user cancel reaches
                    // the channel by the same path as a cancel reported by the page.
                    gamePayFinishJS(pay.getOrderNum(), 2);
                }

                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    // Back presses are consumed on key down, so the back key never closes the
                    // payment page.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    return super.onKeyDown(keyCode, event);
                }

                // Called from the page's JavaScript on the WebView bridge thread: it stores the
                // returned order number in pay, then moves to the main thread to close the page
                // and report 1 as success, 2 as cancel and any other value as error.
                @JavascriptInterface
                public void gamePayFinishJS(final String orderNum, final int payState) {
                    BRLogger.d("%s %d", orderNum, payState);
                    try {
                        // A failed assignment is only logged, so the report below still goes out
                        // with the previous order number.
                        Field toField = pay.getClass().getDeclaredField("orderNum");
                        toField.setAccessible(true);
                        toField.set(pay, orderNum);
                    } catch (Throwable t) {
                        BRLogger.w(t, "订单赋值错误!");
                    }
                    BRUtils.mainThread(new BRUtils.Worker() {
                        @Override
                        protected void onRunning() throws Throwable {
                            payWebView.dismiss();
                            if (payState == 1) {
                                WeltaNiaCore.getChannel().doPayment(WeltaNiaState.success(""), pay);
                            } else if (payState == 2) {
                                WeltaNiaCore.getChannel().doPayment(WeltaNiaState.cancel(""), pay);
                            } else {
                                WeltaNiaCore.getChannel().doPayment(WeltaNiaState.error(""), pay);
                            }
                        }
                    });
                }

                // Lets the page make the dialog non-cancelable, which stops the cancel path above
                // from firing.
                @JavascriptInterface
                public void hideCloseButtonJS() {
                    BRLogger.d("");
                    BRUtils.mainThread(new BRUtils.Worker() {
                        @Override
                        protected void onRunning() throws Throwable {
                            setCancelable(false);
                        }
                    });
                }
            };
            payWebView.setCanceledOnTouchOutside(false);
            payWebView.loadUrl(order.getPaymentUrl()).onShow();
        }
    }

    /**
     * Fills pay from role for each field of pay except roleId, roleName and serverId, which keep
     * the values sent with the order. roleEvent is always set to other. Enum fields take the
     * role's value outright; other fields are replaced only when their text is "0" or "无", so a
     * numeric field holding 0 takes the role's value while one holding 5 stays. Fields the role
     * lacks are skipped, and any other error stops the merge with a log entry.
     */
    private void mergeRoleInfoToPay(WeltaNiaRole role, WeltaNiaPay pay) {
        if (BRUtils.isNotEmpty(role) && BRUtils.isNotEmpty(pay)) {
            try {
                List<Field> payFields = BRJson.getAllFields(pay.getClass());
                for (Field payField : payFields) {
                    String payFieldName = payField.getName();
                    if (!TextUtils.equals(payFieldName, "roleId") && !TextUtils.equals(payFieldName, "roleName") && !TextUtils.equals(payFieldName, "serverId")) {
                        payField.setAccessible(true);
                        if (TextUtils.equals(payFieldName, "roleEvent")) {
                            payField.set(pay, WeltaNiaRole.Event.other);
                            continue;
                        }
                        Field roleField;
                        try {
                            roleField = role.getClass().getDeclaredField(payFieldName);
                        } catch (Throwable t) {
                            BRLogger.d("Get failed：%s", t.getMessage());
                            continue;
                        }
                        roleField.setAccessible(true);
                        if (payField.get(pay).getClass().isEnum()) {
                            payField.set(pay, roleField.get(role));
                        } else {
                            String fieldVal = String.valueOf(payField.get(pay));
                            if (TextUtils.equals(fieldVal, "0") || TextUtils.equals(fieldVal, "无")) {
                                payField.set(pay, roleField.get(role));
                            }
                        }
                    }
                }
                BRLogger.d("%s", BRJson.toJson(pay));
            } catch (Throwable t) {
                BRLogger.e(t, "Merge failed");
            }
        }
    }

    /**
     * Retry starts the whole flow again through WeltaNiaApi.onPay, while cancel ends it through
     * WeltaNiaCore.onPayEnd with a cancel state.
     */
    private void onCreateFailure(Throwable e, String fmtMessage) {
        BRUIConfirm.error(fmtMessage)
                .onNegative(R.string.weltania_cancel_text,
                        data -> WeltaNiaCore.getInstance().onPayEnd(WeltaNiaState.cancel(""), pay))
                .onPositive(R.string.weltania_retry_text,
                        data -> WeltaNiaApi.getInstance().onPay(pay))
                .onShow();
    }
}
