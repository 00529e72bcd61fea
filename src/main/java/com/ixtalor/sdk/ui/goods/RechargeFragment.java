package com.ixtalor.sdk.ui.goods;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.GamePropOrder;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseCoupon;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseVoucher;
import com.ixtalor.sdk.ui.data.model.OrderPayMerged;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;
import com.ixtalor.sdk.ui.data.model.PayMethodOptions;
import com.ixtalor.sdk.ui.goods.adapter.OrderPayCouponAdapter;
import com.ixtalor.sdk.ui.goods.adapter.OrderPayVoucherAdapter;
import com.ixtalor.sdk.ui.payment.PayCompletedAlertDialog;
import com.ixtalor.sdk.ui.payment.PayMethodSelectorDialog;
import com.ixtalor.sdk.ui.payment.ScanQRCodePayDialog;
import com.ixtalor.sdk.ui.payment.SecurityPayCodeDialog;
import com.ixtalor.sdk.ui.payment.WebPayFragment;
import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏内购充值：创建订单，选择优惠(APP优惠、优惠券、代金券)与抵扣(福利币、钱包余额)，剩余金额第三方支付
 */
public class RechargeFragment extends BaseDialogFragment {
    private static final String EXTRA_ORDER_BODY = "order_body";
    private static final String PAY_APP_DISCOUNT = "app_discount";
    private static final String PAY_COUPON = "coupon";
    private static final String PAY_VOUCHER = "voucher";
    private static final String PAY_WELFARE = "welfare";
    private static final String PAY_WALLET = "wallet";

    private final OrderPayCouponAdapter couponAdapter = new OrderPayCouponAdapter();
    private final OrderPayVoucherAdapter voucherAdapter = new OrderPayVoucherAdapter();
    private final List<GameRechargeUseCoupon> couponList = new ArrayList<>();
    private final List<GameRechargeUseVoucher> voucherList = new ArrayList<>();
    private final Map<String, OrderPayMerged> payMerged = new LinkedHashMap<>();
    private OnRechargeResultCallbacks onRechargeResultCallbacks;
    private LoadingDialogWrapper loadingDialog;
    private GamePropOrder order;
    private BigDecimal thirdPayAmount = BigDecimal.ZERO;

    private ImageView gameIconView;
    private TextView propsNameView;
    private TextView propsView;
    private TextView orderAmountView;
    private CheckBox discountView;
    private View couponLayout;
    private TextView couponNumView;
    private View voucherLayout;
    private TextView voucherNumView;
    private CheckBox welfareView;
    private CheckBox walletView;
    private TextView payAmountView;

    public static Bundle toBundle(OrderBody body) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_ORDER_BODY, body);
        return args;
    }

    public void setOnRechargeResultCallbacks(OnRechargeResultCallbacks callbacks) {
        this.onRechargeResultCallbacks = callbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_activity_order_pay";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolbar = findViewById(view, "game_order_pay_toolbar");
        toolbar.setTitle("订单支付");
        toolbar.setTitleSize(16F);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(0);
            }
        });
        gameIconView = findViewById(view, "xt_iv_game_icon");
        propsNameView = findViewById(view, "xt_tv_props_name");
        propsView = findViewById(view, "xt_tv_props");
        orderAmountView = findViewById(view, "xt_tv_pay_amount");
        couponLayout = findViewById(view, "xt_layout_coupon_pay");
        couponNumView = findViewById(view, "xt_tv_coupon_num");
        voucherLayout = findViewById(view, "xt_layout_voucher_pay");
        voucherNumView = findViewById(view, "xt_tv_voucher_num");
        payAmountView = findViewById(view, "xt_tv_amount");
        CompoundButton.OnCheckedChangeListener refreshListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshPayAmount();
            }
        };
        discountView = findViewById(view, "xt_tv_discount");
        discountView.setOnCheckedChangeListener(refreshListener);
        welfareView = findViewById(view, "xt_tv_overage");
        welfareView.setOnCheckedChangeListener(refreshListener);
        walletView = findViewById(view, "xt_tv_over_pay");
        walletView.setOnCheckedChangeListener(refreshListener);

        ListView couponListView = findViewById(view, "xt_list_view_coupon");
        couponListView.setAdapter(couponAdapter);
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                couponAdapter.setCouponSelectStatus(position, new Runnable() {
                    @Override
                    public void run() {
                        // 优惠券与代金券不可同时使用
                        voucherAdapter.resetSelectStatus();
                        refreshPayAmount();
                    }
                });
            }
        });
        ListView voucherListView = findViewById(view, "xt_list_view_voucher");
        voucherListView.setAdapter(voucherAdapter);
        voucherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                voucherAdapter.setVoucherSelectStatus(position, new Runnable() {
                    @Override
                    public void run() {
                        if (couponAdapter.getSelected() != null) {
                            couponAdapter.getSelected().setSelected(false);
                            couponAdapter.notifyDataSetChanged();
                        }
                        refreshPayAmount();
                    }
                });
            }
        });
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_pay"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPayment();
            }
        });
    }

    @Override
    protected void initData() {
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        OrderBody body = args.getParcelable(EXTRA_ORDER_BODY);
        if (body == null) {
            finish(0);
            return;
        }
        propsNameView.setText(body.getProductName());
        propsView.setText(body.getProductDesc());
        createOrder(body);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        finish(0);
    }

    /**
     * 创建游戏订单，返回订单金额、可用的钱包余额、福利币、APP优惠、优惠券、代金券与支付方式
     */
    private void createOrder(OrderBody body) {
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("uid", AccountManager.with().getUid());
        params.put("user_play_token", AccountManager.with().getUserPlayToken());
        params.put("props_name", body.getProductName());
        params.put("props_desc", body.getProductDesc());
        params.put("money", String.valueOf(body.getProductPrice()));
        params.put("cp_order", body.getCpNumber());
        params.put("server_id", body.getGameServerId());
        params.put("server_name", body.getGameServerName());
        params.put("role_id", body.getRoleId());
        params.put("role_name", body.getRoleName());
        ClientRequest.with().post(HostConstants.createGameOrder, params,
                new Callback.PrepareCallback<String, ResultBody<GamePropOrder>>() {
                    @Override
                    public ResultBody<GamePropOrder> prepare(String rawResult) throws Throwable {
                        JSONObject data = new JSONObject(rawResult).optJSONObject("data");
                        JSONArray coupons = data != null ? data.optJSONArray("coupon_list") : null;
                        for (int i = 0; coupons != null && i < coupons.length(); i++) {
                            JSONObject item = coupons.getJSONObject(i);
                            GameRechargeUseCoupon coupon = new GameRechargeUseCoupon();
                            coupon.setId(item.optInt("id"));
                            coupon.setName(item.optString("name"));
                            coupon.setAmount(item.optString("amount"));
                            couponList.add(coupon);
                        }
                        JSONArray vouchers = data != null ? data.optJSONArray("voucher_list") : null;
                        for (int i = 0; vouchers != null && i < vouchers.length(); i++) {
                            JSONObject item = vouchers.getJSONObject(i);
                            GameRechargeUseVoucher voucher = new GameRechargeUseVoucher();
                            voucher.setId(item.optInt("id"));
                            voucher.setSurplusBalance(item.optString("surplus_balance"));
                            voucherList.add(voucher);
                        }
                        return GamePropOrder.format(rawResult);
                    }

                    @Override
                    public void onSuccess(ResultBody<GamePropOrder> result) {
                        loadingDialog.dismiss();
                        if (result.getCode() == 1) {
                            setOrder(result.getData());
                        } else {
                            onFailure(result.getCode(), result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogHelper.e("创建订单失败：" + ex.getMessage());
                        loadingDialog.dismiss();
                        onFailure(ResultBody.UNKNOWN, "网络异常");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        onError(cex, false);
                    }
                });
    }

    private void onFailure(int code, String msg) {
        if (code == ResultBody.TOKEN_EXCEED) {
            TokenExceedAlertDialog.show(getActivity());
        } else {
            ToastHelper.show(msg);
        }
        finish(0);
    }

    private void setOrder(GamePropOrder data) {
        order = data;
        ImageManagerImpl.with().bind(gameIconView, data.getGameIcon());
        orderAmountView.setText(money(decimal(data.getMoney())));
        discountView.setVisibility(decimal(data.getAppDiscount().getValue()).signum() > 0 ? View.VISIBLE : View.GONE);
        welfareView.setVisibility(decimal(data.getWelfare()).signum() > 0 ? View.VISIBLE : View.GONE);
        walletView.setVisibility(decimal(data.getBalance()).signum() > 0 ? View.VISIBLE : View.GONE);
        couponLayout.setVisibility(couponList.isEmpty() ? View.GONE : View.VISIBLE);
        couponNumView.setText(String.format("%s张可用", couponList.size()));
        couponAdapter.setData(couponList);
        voucherLayout.setVisibility(voucherList.isEmpty() ? View.GONE : View.VISIBLE);
        voucherNumView.setText(String.format("%s张可用", voucherList.size()));
        voucherAdapter.setData(voucherList);
        refreshPayAmount();
    }

    /**
     * 依次扣除APP优惠、优惠券或代金券、福利币、钱包余额，剩余金额由第三方支付
     */
    private void refreshPayAmount() {
        if (order == null) {
            return;
        }
        payMerged.clear();
        BigDecimal remaining = decimal(order.getMoney());
        GamePropOrder.AppDiscount appDiscount = order.getAppDiscount();
        remaining = deduct(remaining, PAY_APP_DISCOUNT, discountView.isChecked(), appDiscount.getValue(),
                String.valueOf(appDiscount.getPayExtendId()));
        GameRechargeUseCoupon coupon = couponAdapter.getSelected();
        if (coupon != null) {
            remaining = deduct(remaining, PAY_COUPON, true, coupon.getAmount(), String.valueOf(coupon.getId()));
        }
        GameRechargeUseVoucher voucher = voucherAdapter.getSelected();
        if (voucher != null) {
            remaining = deduct(remaining, PAY_VOUCHER, true, voucher.getSurplusBalance(), String.valueOf(voucher.getId()));
        }
        remaining = deduct(remaining, PAY_WELFARE, welfareView.isChecked(), order.getWelfare(), "");
        remaining = deduct(remaining, PAY_WALLET, walletView.isChecked(), order.getBalance(), "");
        discountView.setText(String.format("APP专享优惠 %s", deduction(PAY_APP_DISCOUNT)));
        welfareView.setText(String.format("福利币（可用%s）%s", order.getWelfare(), deduction(PAY_WELFARE)));
        walletView.setText(String.format("钱包余额（可用%s）%s", order.getBalance(), deduction(PAY_WALLET)));
        thirdPayAmount = remaining;
        payAmountView.setText(money(remaining));
    }

    private BigDecimal deduct(BigDecimal remaining, String payCode, boolean checked, String available, String payExtendId) {
        BigDecimal amount = decimal(available).min(remaining);
        if (!checked || amount.signum() <= 0) {
            return remaining;
        }
        payMerged.put(payCode, OrderPayMerged.create(payCode, amount.toPlainString(), payExtendId));
        return remaining.subtract(amount);
    }

    private String deduction(String payCode) {
        OrderPayMerged merged = payMerged.get(payCode);
        return merged != null ? "-" + money(decimal(merged.getPayAmount())) : "";
    }

    private static BigDecimal decimal(String amount) {
        try {
            return new BigDecimal(amount.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal amount) {
        return BigDecimalHelper.getCurrencySymbol() + amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 使用钱包余额时先校验安全密码
     */
    private void toPayment() {
        if (order == null) {
            return;
        }
        if (payMerged.containsKey(PAY_WALLET)) {
            SecurityPayCodeDialog dialog = new SecurityPayCodeDialog();
            dialog.setOnCallback(new Callback.Callable<String>() {
                @Override
                public void call(String payToken) {
                    selectPayMethod(payToken);
                }
            });
            dialog.showDialog(getChildFragmentManager());
        } else {
            selectPayMethod("");
        }
    }

    private void selectPayMethod(final String payToken) {
        if (thirdPayAmount.signum() <= 0) {
            payOrder(payToken, "");
            return;
        }
        PayMethodSelectorDialog dialog = new PayMethodSelectorDialog();
        dialog.setOnCallback(new Callback.Callable<PayMethodOptions.PayList>() {
            @Override
            public void call(PayMethodOptions.PayList payMethod) {
                payOrder(payToken, payMethod.getPayCode());
            }
        });
        dialog.showDialog(getChildFragmentManager(), PayMethodSelectorDialog.class.getSimpleName(),
                PayMethodSelectorDialog.toBundle(new PayMethodOptions(order.getPayList(), order.getPayListExtend())));
    }

    /**
     * 提交合并支付；全部抵扣时直接完成，否则拉起第三方支付(已安装客户端走网页支付，未安装扫码支付)
     */
    private void payOrder(String payToken, final String payCode) {
        Map<String, OrderPayMerged> merged = new LinkedHashMap<>(payMerged);
        if (!payCode.isEmpty()) {
            merged.put(payCode, OrderPayMerged.create(payCode, thirdPayAmount.toPlainString()));
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("user_play_token", AccountManager.with().getUserPlayToken());
        params.put("ordernumber", order.getOrderNumber());
        params.put("pay_token", payToken);
        params.put("pay_list", OrderPayMerged.toConverter(merged));
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.payGameOrder, params,
                new Callback.PrepareCallback<String, ResultBody<JSONObject>>() {
                    @Override
                    public ResultBody<JSONObject> prepare(String rawResult) throws Throwable {
                        JSONObject json = new JSONObject(rawResult);
                        return ResultBody.create(json.optJSONObject("data"), json.optInt("code"), json.optString("msg"));
                    }

                    @Override
                    public void onSuccess(ResultBody<JSONObject> result) {
                        loadingDialog.dismiss();
                        JSONObject data = result.getData() != null ? result.getData() : new JSONObject();
                        if (result.getCode() != 1) {
                            if (result.getCode() == ResultBody.TOKEN_EXCEED) {
                                onFailure(result.getCode(), result.getMsg());
                            } else {
                                ToastHelper.show(result.getMsg());
                            }
                        } else if (data.optInt("status") == 1) {
                            showPayCompleted(true);
                        } else {
                            startThirdPay(data.optString("paycode", payCode), data);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogHelper.e("订单支付失败：" + ex.getMessage());
                        loadingDialog.dismiss();
                        ToastHelper.show("网络异常");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        onError(cex, false);
                    }
                });
    }

    private void startThirdPay(String payCode, JSONObject data) {
        boolean isWeChatPay = Constant.PAYMENT_METHOD_WECHAT.equals(payCode);
        boolean installed = isWeChatPay ? Constant.isWeChatInstalled() : Constant.isAliPayInstalled();
        if (installed) {
            WebPayFragment fragment = new WebPayFragment();
            fragment.setOnPayResultCallbacks(new OnPayResultCallback() {
                @Override
                public void onPayResult(final int result) {
                    // 网页支付的结果来自页面的线程
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 1) {
                                queryOrderPayResult();
                            } else {
                                showPayCompleted(false);
                            }
                        }
                    });
                }
            });
            fragment.showDialog(getChildFragmentManager(), WebPayFragment.class.getSimpleName(),
                    WebPayFragment.toBundle(Collections.singletonList(OrderPayUrl.create(payCode, data.optString("from")))));
        } else {
            ScanQRCodePayDialog dialog = ScanQRCodePayDialog.show(getActivity(), isWeChatPay, order.getOrderNumber(),
                    Collections.singletonList(OrderPayUrl.create(payCode, data.optString("code_url"))));
            if (dialog != null) {
                dialog.setOnPayResultCallback(new Callback.Callable<ScanQRCodePayDialog.Result>() {
                    @Override
                    public void call(ScanQRCodePayDialog.Result result) {
                        showPayCompleted(result == ScanQRCodePayDialog.Result.COMPLETED);
                    }
                });
            }
        }
    }

    private void queryOrderPayResult() {
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("ordernumber", order.getOrderNumber());
        ClientRequest.with().post(HostConstants.queryOrderPayResult, params,
                new Callback.PrepareCallback<String, ResultBody<Integer>>() {
                    @Override
                    public ResultBody<Integer> prepare(String rawResult) throws Throwable {
                        JSONObject json = new JSONObject(rawResult);
                        JSONObject data = json.optJSONObject("data");
                        return ResultBody.create(data != null ? data.optInt("status") : 0, json.optInt("code"), json.optString("msg"));
                    }

                    @Override
                    public void onSuccess(ResultBody<Integer> result) {
                        loadingDialog.dismiss();
                        showPayCompleted(result.getCode() == 1 && result.getData() == 1);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogHelper.e("查询订单支付结果失败：" + ex.getMessage());
                        loadingDialog.dismiss();
                        showPayCompleted(false);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        onError(cex, false);
                    }
                });
    }

    private void showPayCompleted(boolean success) {
        PayCompletedAlertDialog.show(getChildFragmentManager(), success)
                .setOnCompletedCallback(new Callback.Callable<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        finish(result ? 1 : 0);
                    }
                });
    }

    private void finish(int code) {
        if (onRechargeResultCallbacks != null) {
            onRechargeResultCallbacks.onResult(code);
            onRechargeResultCallbacks = null;
        }
        dismissAllowingStateLoss();
    }
}
