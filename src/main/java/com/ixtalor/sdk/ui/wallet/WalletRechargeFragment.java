/*
 * Lets a signed-in user pick a recharge amount and a payment app, creates a recharge order on the
 * server, and opens a web payment dialog for that order. The preset buttons and the custom input
 * field all write the chosen amount into the currencyAmount text view, and toPayment reads that
 * text back as the amount it sends, so that view is the one place the amount lives. The payment
 * dialog reports back through onPayResult, which uses the order number saved from the create-order
 * response to query the order status and refresh the shown balance. The pay button is disabled on
 * tap and enabled again on each early return and in each create-order callback.
 */
package com.ixtalor.sdk.ui.wallet;

import android.os.Bundle;
import android.text.InputFilter;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.ex.HttpException;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.NumberDigitFilter;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;
import com.ixtalor.sdk.ui.payment.WebPayFragment;
import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;

import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 钱包充值界面
 */
public class WalletRechargeFragment extends BaseFragment implements OnPayResultCallback {

    /**
     * 钱包余额
     */
    public static final String EXTRA_WALLET_BALANCE = "wallet_balance";

    /**
     * Run when the toolbar navigation icon is tapped; while it is null the tap does nothing.
     */
    private Runnable onBackCallback;

    /**
     * Run only after the status query reports status 1, and after the balance text has already
     * been updated.
     */
    private Runnable onPayResultCallback;

    private TextView tvCurrentBalance;
    private TextView tvPay200;
    private TextView tvPay300;
    private TextView tvPay500;
    private TextView tvPay1000;
    private TextView tvPay2000;
    private TextView tvPayCustomize;
    private LinearLayout xtLayoutInput;
    private EditText etAmount;
    private LinearLayout xtLayoutWxPay;
    private ImageView xtCbWx;
    private LinearLayout xtLayoutZfbPay;
    private ImageView xtCbZfb;
    private LinearLayout morePayMethod;
    private TextView currencyAmount;
    private TextView tvPay;

    /**
     * 支付方式，默认支付宝
     */
    private String paymentMethod = Constant.PAYMENT_METHOD_ALIPAY;

    /**
     * Order number from the last create-order response with code 1. onPayResult reads it to start
     * the status query, and it stays null until such a response arrives.
     */
    private String orderNumber;

    /**
     * The balance string is stored as given, and initData puts it into the balance view without
     * formatting.
     */
    public static Bundle toBundle(String money) {
        Bundle args = new Bundle();
        args.putString(EXTRA_WALLET_BALANCE, money);
        return args;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_wallet_recharge";
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    public void setOnPayResultCallback(Runnable onPayResultCallback) {
        this.onPayResultCallback = onPayResultCallback;
    }

    /**
     * Binds the views, labels the presets with the currency symbol, sets the default selection and
     * wires every listener.
     */
    @Override
    protected void initView(View root) {
        MaterialToolBar materialToolBar = findViewById(root, "wallet_recharge_toolbar");
        materialToolBar.setTitleSize(16);
        materialToolBar.setTitleCentered(false);
        materialToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        this.tvCurrentBalance = findViewById(root, "xt_tv_current_balance");
        this.tvPay200 = findViewById(root, "xt_text_pay_200");
        tvPay200.setText(String.format("%s200", BigDecimalHelper.getCurrencySymbol()));
        this.tvPay300 = findViewById(root, "xt_text_pay_300");
        tvPay300.setText(String.format("%s300", BigDecimalHelper.getCurrencySymbol()));
        this.tvPay500 = findViewById(root, "xt_text_pay_500");
        tvPay500.setText(String.format("%s500", BigDecimalHelper.getCurrencySymbol()));
        this.tvPay1000 = findViewById(root, "xt_text_pay_1000");
        tvPay1000.setText(String.format("%s1000", BigDecimalHelper.getCurrencySymbol()));
        this.tvPay2000 = findViewById(root, "xt_text_pay_2000");
        tvPay2000.setText(String.format("%s2000", BigDecimalHelper.getCurrencySymbol()));
        this.tvPayCustomize = findViewById(root, "xt_text_pay_customize");

        TextView xtCustomAmountSymbol = findViewById(root, "xt_custom_amount_symbol");
        xtCustomAmountSymbol.setText(BigDecimalHelper.getCurrencySymbol());
        this.xtLayoutInput = findViewById(root, "xt_layout_input");
        this.etAmount = findViewById(root, "xt_et_amount");
        etAmount.setFilters(new InputFilter[]{new NumberDigitFilter(0)});
        this.xtLayoutWxPay = findViewById(root, "xt_layout_wx_pay");
        this.xtCbWx = findViewById(root, "xt_cb_wx");
        this.xtLayoutZfbPay = findViewById(root, "xt_layout_zfb_pay");
        this.xtCbZfb = findViewById(root, "xt_cb_zfb");
        this.morePayMethod = findViewById(root, "wallet_recharge_more_pay_method");
        TextView xtCurrencySymbol = findViewById(root, "xt_currency_symbol");
        xtCurrencySymbol.setText(BigDecimalHelper.getCurrencySymbol());
        this.currencyAmount = findViewById(root, "xt_tv_amount");
        this.tvPay = findViewById(root, "xt_tv_pay");

        // The default highlight and amount text must agree with the initial paymentMethod (Alipay)
        // and with each other; otherwise the screen would show one choice while toPayment sends
        // another.
        tvPay1000.setSelected(true);
        currencyAmount.setText("1000.00");
        xtCbWx.setSelected(false);
        xtCbZfb.setSelected(true);

        // Each preset clears the custom field before setting its amount. Clearing fires the
        // after-text-changed listener, which writes a formatted zero into currencyAmount, so this
        // order lets the preset value overwrite it rather than the reverse.
        tvPay200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay200);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                currencyAmount.setText("200.00");
            }
        });
        tvPay300.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay300);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                currencyAmount.setText("300.00");
            }
        });
        tvPay500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay500);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                currencyAmount.setText("500.00");
            }
        });
        tvPay1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay1000);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                currencyAmount.setText("1000.00");
            }
        });
        tvPay2000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay2000);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                currencyAmount.setText("2000.00");
            }
        });
        // Shows the input and derives the amount from the text already typed: "50" gives "50.00",
        // and an empty field gives "0.00", which toPayment rejects.
        tvPayCustomize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPayCustomize);
                xtLayoutInput.setVisibility(View.VISIBLE);
                String amount = etAmount.getText().toString().trim();
                if (TextHelper.isEmpty(amount)) {
                    currencyAmount.setText("0.00");
                } else {
                    // ".00" is appended to the raw field text, not computed through
                    // BigDecimalHelper as the text listener does.
                    currencyAmount.setText(amount + ".00");
                }
            }
        });
        // The check images and paymentMethod are changed together so the highlighted method is the
        // one sent as paycode.
        xtLayoutZfbPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xtCbZfb.setSelected(true);
                xtCbWx.setSelected(false);
                paymentMethod = Constant.PAYMENT_METHOD_ALIPAY;
            }
        });
        xtLayoutWxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xtCbWx.setSelected(true);
                xtCbZfb.setSelected(false);
                paymentMethod = Constant.PAYMENT_METHOD_WECHAT;
            }
        });
        // Shows the WeChat row and hides this trigger; nothing here shows the trigger again.
        morePayMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xtLayoutWxPay.setVisibility(View.VISIBLE);
                morePayMethod.setVisibility(View.GONE);
            }
        });
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before toPayment so repeated taps cannot create duplicate orders; every
                // exit path of toPayment and its callbacks enables it again.
                tvPay.setClickable(false);
                toPayment();
            }
        });
        // Fires on every edit, including the setText("") calls from the presets. Empty text is
        // treated as "0", and the value is shown with two decimals, rounded down.
        ViewHelper.setOnAfterTextChangedListener(etAmount, new Callback.Callable<String>() {
            @Override
            public void call(String s) {
                Number amount;
                if (s == null || s.isEmpty()) {
                    amount = BigDecimalHelper.format("0");
                } else {
                    amount = BigDecimalHelper.format(s);
                }
                currencyAmount.setText(BigDecimalHelper.formatAmount(amount, 2, false, RoundingMode.DOWN));
            }
        });
    }

    @Override
    protected void initData() {
        // Falls back to Bundle.EMPTY when no arguments were set, so getString returns null instead
        // of failing, and the balance view receives null.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        String money = bundle.getString(EXTRA_WALLET_BALANCE);
        tvCurrentBalance.setText(money);
    }

    /**
     * Clears all six amount options before selecting one, so exactly one stays highlighted.
     */
    private void setTextSelect(TextView tvSelect) {
        tvPay200.setSelected(false);
        tvPay300.setSelected(false);
        tvPay500.setSelected(false);
        tvPay1000.setSelected(false);
        tvPay2000.setSelected(false);
        tvPayCustomize.setSelected(false);
        tvSelect.setSelected(true);
    }

    /**
     * 创建充值订单，并跳转到对应支付方式
     */
    private void toPayment() {
        // The checks run in order: login, nonzero amount, then the client app for the chosen
        // method. Each failure shows a toast and enables the button again before returning.
        if (!AccountManager.with().isAuthToken()) {
            ToastHelper.show("请先登录");
            this.tvPay.setClickable(true);
            return;
        }

        String amount = currencyAmount.getText().toString();
        // Compares the displayed string, so only the exact text "0.00" counts as no amount.
        if (amount.equals("0.00")) {
            ToastHelper.show("请选择充值金额");
            this.tvPay.setClickable(true);
            return;
        }

        // Only the client app for the selected method is checked.
        if (paymentMethod.equals(Constant.PAYMENT_METHOD_WECHAT) && !Constant.isWeChatInstalled()) {
            ToastHelper.show("未检测到微信客户端，请安装后重试。");
            this.tvPay.setClickable(true);
            return;
        }

        if (paymentMethod.equals(Constant.PAYMENT_METHOD_ALIPAY) && !Constant.isAliPayInstalled()) {
            ToastHelper.show("未检测到支付宝客户端，请安装后重试。");
            this.tvPay.setClickable(true);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("paycode", paymentMethod);
        // The amount is sent exactly as displayed, for example "1000.00" after the default
        // selection.
        params.put("amount", amount);

        // prepare turns the raw JSON into a ResultBody. When a "data" object is present,
        // data.paycode and data.from form the OrderPayUrl and data.ordernumber goes with it in the
        // Pair. Without "data", only code and msg are kept.
        ClientRequest.with().post(HostConstants.rechargeParking, params, new Callback.PrepareCallback<String, ResultBody<Pair<OrderPayUrl, String>>>() {
            @Override
            public ResultBody<Pair<OrderPayUrl, String>> prepare(String rawResult) throws Throwable {
                JSONObject jsonObject = new JSONObject(rawResult);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    String payCode = data.optString("paycode");
                    String payUrl = data.optString("from");
                    String orderNumber = data.optString("ordernumber");
                    Pair<OrderPayUrl, String> pair = Pair.create(OrderPayUrl.create(payCode, payUrl), orderNumber);
                    return ResultBody.create(pair, code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<Pair<OrderPayUrl, String>> result) {
                tvPay.setClickable(true);
                // Code 1 means the order was created. The order number is saved before the dialog
                // opens so onPayResult can use it.
                if (result.getCode() == 1) {
                    orderNumber = result.getData().second;
                    OrderPayUrl orderPayUrl = result.getData().first;
                    String tag = WebPayFragment.class.getSimpleName();
                    WebPayFragment fragment = new WebPayFragment();
                    Bundle args = WebPayFragment.toBundle(Collections.singletonList(orderPayUrl));
                    // Registers this fragment as the result listener so the dialog's outcome
                    // reaches onPayResult.
                    fragment.setOnPayResultCallbacks(WalletRechargeFragment.this);
                    fragment.showDialog(getChildFragmentManager(), tag, args);
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                tvPay.setClickable(true);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
                tvPay.setClickable(true);
            }
        });
    }

    @Override
    public void onPayResult(int code) {
        // A code of 1 counts as paid. The status query also needs the order number saved when the
        // order was created; otherwise the payment is reported as failed.
        boolean isSuccess = code == 1;
        LogHelper.d("钱包充值支付结果：" + (isSuccess ? "支付完成" : "支付失败"));
        if (isSuccess && !TextHelper.isEmpty(orderNumber)) {
            getOrderPaymentResult(orderNumber);
        } else {
            ToastHelper.show("支付失败");
        }
    }

    /**
     * 获取订单查询结果
     *
     * @param orderNo 订单号
     */
    private void getOrderPaymentResult(String orderNo) {
        // The query identifies the order by the current login token and the order number from the
        // create-order step.
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("ordernumber", orderNo);

        ClientRequest.with().post(HostConstants.getRechargeOrderStatus, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
            @Override
            public ResultBody<Pair<Integer, String>> prepare(String rawResult) throws Throwable {
                // Reads data.status and data.money into a Pair. Without a "data" object, the
                // ResultBody carries only code and msg.
                JSONObject jsonObject = new JSONObject(rawResult);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");

                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    int status = data != null ? data.optInt("status") : 0;
                    String money = data != null ? data.optString("money") : "";
                    Pair<Integer, String> pair = Pair.create(status, money);
                    return ResultBody.create(pair, code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                if (result.getCode() == 1) {
                    // Status 1 means paid. The returned money text replaces the shown balance, and
                    // the host's callback runs before the toast.
                    if (result.getData().first == 1) { // 支付成功
                        tvCurrentBalance.setText(result.getData().second);
                        if (onPayResultCallback != null) {
                            onPayResultCallback.run();
                        }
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
                // Messages from HttpException are shown directly; any other error, and a
                // cancellation, show a generic failure toast.
                if (ex instanceof HttpException) {
                    String msg = ((HttpException) ex).getMessage();
                    ToastHelper.show(msg);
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
