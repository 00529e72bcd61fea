/*
 * Runs the first step of setting or changing a security code: the user enters a phone number, asks
 * for an SMS code, then submits that code for checking. Both actions check for a login token and
 * validate the phone number before posting to the server, showing a shared loading dialog while
 * the request runs. A successful send starts a 60-second countdown that locks the send button, and
 * a successful check passes the typed code and a server-issued token to the registered callback.
 * The timer callback writes to tvGetCode, so the views from initView must exist before any tick.
 */
package com.ixtalor.sdk.ui.account;

import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.CustomCountDownTimer;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.SoftKeyboardHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置、修改安全码1
 * ----获取验证码、校验手机号
 */
public class SettingSecurityCode1Fragment extends BaseFragment {

    // 短信验证码倒计时器
    private final CustomCountDownTimer countDownTimer = new CustomCountDownTimer(60 * 1000L, 1 * 1000L);

    /**
     * Shown before each request and dismissed in every callback branch, so a failed or cancelled
     * request never leaves it on screen.
     */
    private LoadingDialogWrapper loadingDialog;
    private EditText etAccount;
    private EditText etCode;
    private TextView tvGetCode;

    /**
     * Receives (typed SMS code, safety token from the server). Without it, a successful check
     * still shows the failure toast.
     */
    private Callback.Callable<Pair<String, String>> onCompletedCallback;

    public void setOnCompletedCallback(Callback.Callable<Pair<String, String>> onCompletedCallback) {
        this.onCompletedCallback = onCompletedCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_setting_security_code_1";
    }

    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());

        // Views are looked up by name strings, so these ids must exist in the layout named by
        // getLayoutResName.
        etAccount = findViewById(view, "xt_et_account");
        etCode = findViewById(view, "xt_et_code");

        tvGetCode = findViewById(view, "xt_tv_send");
        ViewHelper.setSingleClick(tvGetCode, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendCode(v);
            }
        });

        ViewHelper.setSingleClick(findViewById(view, "xt_tv_next"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkVerifyCode(v);
            }
        });
    }

    @Override
    protected void initData() {
        countDownTimer.setCallback(new CustomCountDownTimer.Callback() {

            @Override
            public void onTick(long secondsUntilFinished) {
                // Each tick disables the send button so no second code can be requested
                // mid-countdown; with 42 seconds left the label reads "42s".
                tvGetCode.setEnabled(false);
                tvGetCode.setBackgroundResource(getDrawableId("xt_btn_down_bg_e1"));
                tvGetCode.setText(String.format("%ss", secondsUntilFinished));
            }

            @Override
            public void onFinish() {
                // Re-enabling here is the only way the send button becomes clickable again after a
                // successful send.
                tvGetCode.setEnabled(true);
                tvGetCode.setText("重新获取");
                tvGetCode.setBackgroundResource(getDrawableId("xt_btn_down_bg"));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stopping the timer first keeps later ticks or finish calls from writing to tvGetCode
        // after the view is torn down.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    /**
     * 发送验证码
     */
    private void sendCode(View v) {
        // 隐藏虚拟键盘
        SoftKeyboardHelper.hideSoftInput(v);

        // The token is required here even though this request sends only mobile, type and
        // username.
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请登录");
            return;
        }

        // 输入的手机号码
        String phoneNo = TextHelper.getEditText(etAccount).replaceAll(" +", "");
        // The number has runs of spaces removed before the checks, so "123 4567" is checked and
        // sent as "1234567".
        if (TextHelper.isEmpty(phoneNo)) {
            ToastHelper.show("请输入手机号");
            return;
        }

        // 校验手机号格式
        if (!TextHelper.isMobile(phoneNo)) {
            ToastHelper.show("手机号格式不正确");
            return;
        }

        loadingDialog.show();

        // 请求参数
        Map<String, String> parameters = new HashMap<>();
        parameters.put("mobile", phoneNo);
        parameters.put("type", "modPaycode");
        parameters.put("username", AccountManager.with().getUsername());

        // prepare turns the raw response string into a ResultBody before onSuccess sees it; parse
        // exceptions are thrown out of prepare.
        ClientRequest.with().post(HostConstants.manySendCode, parameters, new Callback.PrepareCallback<String, ResultBody<Integer>>() {

            @Override
            public ResultBody<Integer> prepare(String rawResult) throws Throwable {
                LogHelper.e("设置安全密码，获取验证码：" + rawResult);
                JSONObject jsonObject = new JSONObject(rawResult);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");

                // When a "data" object is present, its "status" becomes the result data,
                // defaulting to 0 if the key is missing.
                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    int status = data != null ? data.optInt("status") : 0;
                    return ResultBody.create(status, code, msg);
                }

                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<Integer> result) {
                loadingDialog.dismiss();
                // Both values must be 1: {"code":1,"data":{"status":1}} starts the countdown,
                // while {"code":1,"data":{"status":0}} only shows the server message.
                if (result.getCode() == 1 && result.getData() == 1) {
                    ToastHelper.show("发送验证成功");
                    countDownTimer.start();
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancellations get the same toast and both dismiss the dialog.
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 校验手机验证码
     */
    private void checkVerifyCode(View v) {
        // 隐藏虚拟键盘
        SoftKeyboardHelper.hideSoftInput(v);

        // Unlike sendCode, this token is also sent to the server as the "token" parameter.
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        // 输入的手机号码
        String phoneNo = TextHelper.getEditText(etAccount).replaceAll(" +", "");
        if (TextHelper.isEmpty(phoneNo)) {
            ToastHelper.show("请输入手机号码");
            return;
        }

        // 校验手机号格式
        if (!TextHelper.isMobile(phoneNo)) {
            ToastHelper.show("请输入正确的手机号码");
            return;
        }

        // 输入的验证码
        final String verifyCode = TextHelper.getEditText(etCode).replaceAll(" +", "");
        // The code is stripped of spaces like the phone number; the same value is later passed to
        // the callback.
        if (TextHelper.isEmpty(verifyCode)) {
            ToastHelper.show("请输入短信验证码");
            return;
        }

        // Reached only after all four input checks pass, so the dialog never shows for rejected
        // input.
        loadingDialog.show();

        // 请求参数
        Map<String, String> parameters = new HashMap<>();
        parameters.put("token", token);
        parameters.put("mobile", phoneNo);
        parameters.put("sms_code", verifyCode);

        ClientRequest.with().post(HostConstants.modPaycode, parameters, new Callback.PrepareCallback<String, ResultBody<String>>() {

            @Override
            public ResultBody<String> prepare(String rawResult) throws Throwable {
                JSONObject jsonObject = new JSONObject(rawResult);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // 响应中包含校验令牌，仅记录状态码与消息
                LogHelper.e("设置安全码，验证手机号：" + code + " " + msg);

                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // A missing "token" key gives an empty string, which onSuccess treats as a
                    // failed check.
                    String safetyToken = data != null ? data.optString("token") : "";
                    return ResultBody.create(safetyToken, code, msg);
                }

                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialog.dismiss();
                // Code 1 alone is not enough: the safety token must be non-empty and a callback
                // must be set, or "验证失败" is shown and nothing proceeds.
                if (result.getCode() == 1) {
                    if (TextHelper.isEmpty(result.getData()) || onCompletedCallback == null) {
                        ToastHelper.show("验证失败");
                        return;
                    }

                    // The countdown stops before handing off, so the send button no longer updates
                    // once the step is complete.
                    countDownTimer.cancel();
                    // The first element is the SMS code the user typed and the second is the token
                    // parsed in prepare.
                    onCompletedCallback.call(Pair.create(verifyCode, result.getData()));
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // As with sending, any failure leaves the inputs unchanged so the user can submit
                // again.
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }
}
