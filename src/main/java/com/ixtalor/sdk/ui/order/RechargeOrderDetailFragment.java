/*
 * Shows one spend order's detail screen: the order number passed in through toBundle is read in
 * initData, posted with the saved login token to the order-detail endpoint, and the JSON reply is
 * parsed into an OrderInfoBean whose fields fill the views bound in initView. The order status
 * picks the icon, label, amount colour and whether the operation bar with the cancel action is
 * visible. Tapping cancel opens a confirm dialog, and confirming posts the same order number to
 * the order-operation endpoint. A reply with data.status 1 runs the back callback, which the
 * toolbar's navigation button also runs.
 */
package com.ixtalor.sdk.ui.order;

import android.app.AlertDialog;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.OrderInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeOrderDetailFragment extends BaseFragment {
    /**
     * Key shared by toBundle and initData; both must use it for the order number to reach the
     * detail and cancel requests.
     */
    private static final String EXTRA_ORDER_NUMBER = "order_number";

    /**
     * Builds the arguments the host sets on this fragment; initData reads the value back under the
     * same key, so a null orderNumber comes back as null.
     */
    public static Bundle toBundle(String orderNumber) {
        Bundle args = new Bundle();
        args.putString(EXTRA_ORDER_NUMBER, orderNumber);
        return args;
    }

    /**
     * Bar holding the cancel and continue-payment actions; shown for status 0 and 2, hidden for 1
     * and 4, and left as the layout sets it for any other status.
     */
    private LinearLayout llOperating;
    private TextView tvCancel;
    private TextView tvMakeUp;
    private TextView order_info_states;
    private TextView order_name;
    private TextView order_amount;
    private TextView order_number;
    private TextView order_time;
    /**
     * Container that receives one inflated row per pay log whose status is 1.
     */
    private LinearLayout pay_type;
    /**
     * Built fresh from each successful detail reply; null until the first one arrives.
     */
    private OrderInfoBean orderBean;
    /**
     * Written by initData from the arguments and reused by orderCancel, so a cancel sends the
     * number the detail was loaded for.
     */
    private String ordernumber;
    /**
     * Set by the host; run on the toolbar's navigation tap and after a successful cancel. When it
     * is null, both do nothing.
     */
    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_recharge_order_detail";
    }

    @Override
    protected void initView(View rootView) {
        // Views are looked up by resource name strings, so each name here must match an id in the
        // layout named by getLayoutResName.
        MaterialToolBar toolBar = findViewById(rootView, "order_detail_toolbar");
        toolBar.setTitleSize(16);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        llOperating = findViewById(rootView, "xt_ll_order_info_operating");
        tvCancel = findViewById(rootView, "xt_tv_order_info_cancel");
        tvMakeUp = findViewById(rootView, "xt_tv_order_info_make_up");
        order_info_states = findViewById(rootView, "xt_tv_order_info_states");
        order_name = findViewById(rootView, "xt_tv_order_name");
        order_amount = findViewById(rootView, "xt_tv_order_amount");
        order_number = findViewById(rootView, "xt_tv_order_number");
        order_time = findViewById(rootView, "xt_tv_order_time");
        pay_type = findViewById(rootView, "xt_ll_pay_type");
        // The cancel text only opens the confirm dialog; the request itself is sent from
        // onConfirmListener.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddSubAccountDialog();
            }
        });
    }

    @Override
    protected void initData() {
        // Missing arguments fall back to Bundle.EMPTY, so ordernumber becomes null instead of the
        // lookup throwing.
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        ordernumber = args.getString(EXTRA_ORDER_NUMBER);
        String token = AccountManager.with().getToken();
        // Without a stored token no request is made and only the login toast appears, so the views
        // keep their layout defaults.
        if (TextHelper.isNotEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("ordernumber", ordernumber);
            // The reply is handled in this callback, which writes to the view fields bound in
            // initView, so those must be set before it runs.
            ClientRequest.with().post(HostConstants.getSpendOrderDetail, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogHelper.d("订单详情数据：" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        // Only code 1 counts as success; any other code, including 0 when the key
                        // is absent, shows the no-detail toast.
                        if (code == 1) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            JSONObject orderObject = dataObject.optJSONObject("orderInfo");
                            orderBean = new OrderInfoBean();
                            orderBean.setOrdernumber(orderObject.optString("ordernumber"));
                            orderBean.setGame_name(orderObject.optString("game_name"));
                            orderBean.setOrderamount(orderObject.optString("orderamount"));
                            // optInt yields 0 when status is missing or not numeric, which routes
                            // such orders to the case 0 styling below.
                            orderBean.setStatus(orderObject.optInt("status"));
                            orderBean.setCreatetime(orderObject.optString("createtime"));
                            orderBean.setPayamount(orderObject.optString("payamount"));
                            orderBean.setNickname(orderObject.optString("nickname"));
                            JSONArray order_goods = orderObject.optJSONArray("order_goods");
                            // The goods list is attached only for a non-empty array; the display
                            // code below checks for null and size before reading it.
                            if (order_goods != null && order_goods.length() > 0) {
                                List<OrderInfoBean.OrderGoodsBean> goodsBean = new ArrayList<>();
                                for (int i = 0; i < order_goods.length(); i++) {
                                    OrderInfoBean.OrderGoodsBean orderGoodsBean = new OrderInfoBean.OrderGoodsBean();
                                    orderGoodsBean.setName(order_goods.optJSONObject(i).optString("name"));
                                    orderGoodsBean.setDetails(order_goods.optJSONObject(i).optString("details"));
                                    goodsBean.add(orderGoodsBean);
                                }
                                orderBean.setOrder_goods(goodsBean);
                            }


                            JSONArray order_pay_logs = orderObject.optJSONArray("order_pay_logs");
                            // Same pattern for payment logs; each entry keeps its own status,
                            // which decides below whether it gets a row.
                            if (order_pay_logs != null && order_pay_logs.length() > 0) {
                                List<OrderInfoBean.OrderPayLogsBean> logsBean = new ArrayList<>();
                                for (int i = 0; i < order_pay_logs.length(); i++) {
                                    OrderInfoBean.OrderPayLogsBean order_pay_logsBean = new OrderInfoBean.OrderPayLogsBean();
                                    order_pay_logsBean.setPaycodename(order_pay_logs.optJSONObject(i).optString("paycodename"));
                                    order_pay_logsBean.setAmount(order_pay_logs.optJSONObject(i).optString("amount"));
                                    order_pay_logsBean.setPaynumber(order_pay_logs.optJSONObject(i).optString("paynumber"));
                                    order_pay_logsBean.setStatus(order_pay_logs.optJSONObject(i).optInt("status"));
                                    order_pay_logsBean.setCreatetime(order_pay_logs.optJSONObject(i).optString("createtime"));
                                    logsBean.add(order_pay_logsBean);
                                }
                                orderBean.setOrder_pay_logs(logsBean);
                            }

                            // 0 and 2 show the bar and use the accent colour for the amount, 1 and
                            // 4 hide it and use the grey colour; any other value matches no case
                            // and leaves these views unchanged.
                            switch (orderBean.getStatus()) {
                                case 0:
                                    Drawable drawable_wait = getDrawable("xt_order_wait");
                                    // setCompoundDrawables needs explicit bounds, since a
                                    // drawable's default bounds are empty and it would draw
                                    // nothing; here it is sized to its minimum width and height.
                                    drawable_wait.setBounds(0, 0, drawable_wait.getMinimumWidth(), drawable_wait.getMinimumHeight());
                                    order_info_states.setCompoundDrawables(drawable_wait, null, null, null);
                                    order_info_states.setText("待支付");
                                    // The continue-payment label carries the pay amount, e.g.
                                    // payamount 6.00 gives ￥6.00 followed by the label text.
                                    tvMakeUp.setText("￥" + orderBean.getPayamount() + " 继续支付");
                                    llOperating.setVisibility(View.VISIBLE);
                                    order_amount.setTextColor(ResHelper.getColor(getActivity(), "xt_color_accent"));
                                    break;
                                case 1:
                                    Drawable drawable_success = getDrawable("xt_order_success");
                                    drawable_success.setBounds(0, 0, drawable_success.getMinimumWidth(), drawable_success.getMinimumHeight());
                                    order_info_states.setCompoundDrawables(drawable_success, null, null, null);
                                    order_info_states.setText("交易成功");
                                    tvMakeUp.setText("￥" + orderBean.getPayamount() + " 继续支付");
                                    llOperating.setVisibility(View.GONE);
                                    order_amount.setTextColor(ResHelper.getColor(getActivity(), "xt_color_zi_hui"));
                                    break;
                                case 2:
                                    Drawable drawable_fail = getDrawable("xt_order_fail");
                                    drawable_fail.setBounds(0, 0, drawable_fail.getMinimumWidth(), drawable_fail.getMinimumHeight());
                                    order_info_states.setCompoundDrawables(drawable_fail, null, null, null);
                                    order_info_states.setText("交易失败");
                                    tvMakeUp.setText("￥" + orderBean.getPayamount() + " 继续支付");
                                    llOperating.setVisibility(View.VISIBLE);
                                    order_amount.setTextColor(ResHelper.getColor(getActivity(), "xt_color_accent"));
                                    break;
                                case 4:
                                    Drawable drawable_cancel = getDrawable("xt_order_cancel");
                                    drawable_cancel.setBounds(0, 0, drawable_cancel.getMinimumWidth(), drawable_cancel.getMinimumHeight());
                                    order_info_states.setCompoundDrawables(drawable_cancel, null, null, null);
                                    order_info_states.setText("交易关闭");
                                    tvMakeUp.setText("￥" + orderBean.getPayamount() + " 继续支付");
                                    llOperating.setVisibility(View.GONE);
                                    order_amount.setTextColor(ResHelper.getColor(getActivity(), "xt_color_zi_hui"));
                                    break;
                            }
                            // Only the first goods entry's name is shown, even when the order has
                            // several.
                            if (orderBean.getOrder_goods() != null && orderBean.getOrder_goods().size() > 0) {
                                order_name.setText("购买游戏内" + orderBean.getOrder_goods().get(0).getName() + "商品");
                            }
                            // The amount is shown as a debit, e.g. orderamount 30 becomes -30.
                            order_amount.setText("-" + orderBean.getOrderamount());
                            order_number.setText(orderBean.getOrdernumber());
                            order_time.setText(orderBean.getCreatetime());
                            if (orderBean.getOrder_pay_logs() != null && orderBean.getOrder_pay_logs().size() > 0) {
                                for (int i = 0; i < orderBean.getOrder_pay_logs().size(); i++) {
                                    OrderInfoBean.OrderPayLogsBean logsBean = orderBean.getOrder_pay_logs().get(i);
                                    // Only logs with status 1 get a row; each row shows the pay
                                    // method name with a colon and the amount with a yuan sign.
                                    if (logsBean.getStatus() == 1) {
                                        // Inflated without a parent, so the row's root layout
                                        // attributes are dropped and addView supplies the
                                        // container's default layout params.
                                        View inflate = LayoutInflater.from(getActivity()).inflate(ResHelper.getLayout(getActivity(), "xt_order_info_pay_type"), null);
                                        TextView payType = ResHelper.findViewById(inflate, "xt_order_info_pay_type");
                                        TextView payAmount = ResHelper.findViewById(inflate, "xt_order_info_pay_amount");
                                        payType.setText(logsBean.getPaycodename() + "：");
                                        payAmount.setText("￥" + logsBean.getAmount());
                                        pay_type.addView(inflate);
                                    }
                                }
                            }
                        } else {
                            ToastHelper.show("暂无订单详情");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogHelper.e("订单详情数据解析异常");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failures and cancellations are only logged; the user sees no
                    // message.
                    LogHelper.e(ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    LogHelper.e(cex.getMessage());
                }
            });

        } else {
            ToastHelper.show("请先登录");
        }
    }

    /**
     * Sends the cancel request for the order loaded in initData, tagged with order_type spend,
     * behind the same token check as initData.
     */
    private void orderCancel() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isNotEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("ordernumber", ordernumber);
            params.put("order_type", "spend");
            ClientRequest.with().post(HostConstants.operateOrder, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogHelper.d("取消订单：" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        // Success is judged by data.status rather than code; a missing data object
                        // counts as status 0, so the server msg is toasted instead.
                        int status = dataObject != null ? dataObject.optInt("status") : 0;
                        if (status == 1) {
                            ToastHelper.show("订单取消成功");
                            // After a successful cancel the back callback leaves the screen, the
                            // same path as the navigation button.
                            if (onBackCallback != null) {
                                onBackCallback.run();
                            }
                        } else {
                            ToastHelper.show(msg);
                        }
                    } catch (JSONException e) {
                        // Only the constructor can throw here; on a malformed reply the user sees
                        // no toast.
                        LogHelper.e(":取消订单数据解析异常");
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogHelper.e(ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    LogHelper.e(cex.getMessage());
                }
            });
        } else {
            ToastHelper.show("请先登录");
        }
    }

    /**
     * Holds the most recently created confirm dialog; each cancel tap replaces it, and both click
     * listeners dismiss this instance.
     */
    private AlertDialog alertDialog;
    private TextView dialogSubmit, dialogCancle;

    /**
     * Inflates the confirm layout, builds and shows the dialog, then sets its size and gravity on
     * the window attributes after show().
     */
    private void showAddSubAccountDialog() {
        View view = View.inflate(getActivity(), ResHelper.getLayout(getActivity(), "xt_dialog_order_cancel_confirm"), null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view);
        alertDialog = builder.create();
        alertDialog.show();
        Window dialogWindow = alertDialog.getWindow();
        WindowManager windowManager = dialogWindow.getWindowManager();
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize(outSize);
        int width = outSize.x;
        int height = outSize.y;
        // Size the dialog relative to the shorter screen side
        if (width >= height) {
            // Landscape case: on 1920x1080 the width is 1080 x 0.7 x 1.1, about 831, and the
            // height 1080 x 0.6 = 648.
            dialogWindow.getAttributes().width = (int) (outSize.y * 0.7f * 1.1);
            dialogWindow.getAttributes().height = (int) (outSize.y * 0.6f);
        } else {
            // Portrait case: on 1080x1920 the width is 1080 x 0.7 = 756 and the height 648, so
            // both orientations size from the same side.
            dialogWindow.getAttributes().width = (int) (outSize.x * 0.7f);
            dialogWindow.getAttributes().height = (int) (outSize.x * 0.6f);
        }
        dialogWindow.setGravity(Gravity.CENTER);
        dialogSubmit = ResHelper.findViewById(view, "xt_alert_dialog_tv_confirm_submit");
        dialogCancle = ResHelper.findViewById(view, "xt_alert_dialog_tv_confirm_cancel");
        // The listeners are fields created with the fragment, so every dialog instance shares them
        // and they act on whichever dialog alertDialog holds.
        dialogSubmit.setOnClickListener(onConfirmListener);
        dialogCancle.setOnClickListener(onCancleListener);
    }

    /**
     * Closes the dialog without sending anything; the order stays as it is.
     */
    private View.OnClickListener onCancleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    };

    private View.OnClickListener onConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the request is sent, so it closes at once and the
            // result is reported later by toast.
            if (alertDialog != null) {
                alertDialog.dismiss();
                orderCancel();
            }
        }
    };
}
