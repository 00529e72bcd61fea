/*
 * Drives the last step of changing the account's mobile number: the user enters a new number, asks
 * for an SMS code for it, then submits the number and code to the server. initView wires the send
 * and submit buttons, initData ties the countdown timer to the send button's look and state, and
 * onDestroyView cancels that timer. Both requests first check for a stored login token and
 * validate the entered number before posting through ClientRequest. Their callbacks parse the JSON
 * reply and show a toast, and on success either start the countdown or store the new number and
 * run the completion callback.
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
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改手机号 === 第4步：修改手机号
 */
public class BindMobile4Fragment extends BaseFragment {

    // 加载中弹窗
    private LoadingDialogWrapper loadingDialog;
    // 手机号输入框
    private EditText etPhone;
    // 验证码输入框
    private EditText etCode;
    // 获取验证码按钮
    private TextView tvSendCode;
    // 倒计时
    private final CustomCountDownTimer countDownTimer =
            new CustomCountDownTimer(60 * 1000, 1000);
    // 修改手机号完成回调
    private Runnable onCompletedCallback;

    /**
     * Optional; it is run only after the server confirms the change, so a caller that never sets
     * it gets just the success toast.
     */
    public void setOnCompletedCallback(Runnable onCompletedCallback) {
        this.onCompletedCallback = onCompletedCallback;
    }

    @Override
    protected String getLayoutResName() {
        // The layout is looked up by resource name, so every id passed to findViewById below must
        // exist in that layout.
        return "xt_fragment_bind_mobile_4";
    }

    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());

        etPhone = findViewById(view, "xt_et_phone");

        etCode = findViewById(view, "xt_et_code");

        tvSendCode = findViewById(view, "xt_tv_send");
        ViewHelper.setSingleClick(tvSendCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is passed on so sendCode can hide the soft keyboard from it.
                sendCode(v);
            }
        });

        View tvSubmit = findViewById(view, "xt_tv_submit");
        ViewHelper.setSingleClick(tvSubmit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });
    }

    @Override
    protected void initData() {
        // The callback is set here, after initView has bound tvSendCode, which it writes to; the
        // timer itself starts only after a successful send and counts 60 seconds in 1-second steps
        // (constructor arguments are in milliseconds).
        countDownTimer.setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onTick(long secondsUntilFinished) {
                // Each tick keeps the button disabled so no second code can be requested
                // mid-countdown, and shows the seconds left, e.g. 42 becomes "42s".
                tvSendCode.setEnabled(false);
                tvSendCode.setBackgroundResource(getDrawableId("xt_btn_down_bg_e1"));
                tvSendCode.setText(String.format("%ss", secondsUntilFinished));
            }

            @Override
            public void onFinish() {
                // When the countdown ends the button is usable again, relabelled "重新获取" (get
                // again), with its normal background restored.
                tvSendCode.setEnabled(true);
                tvSendCode.setText("重新获取");
                tvSendCode.setBackgroundResource(getDrawableId("xt_btn_down_bg"));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling before the views are torn down stops later tick or finish callbacks from
        // writing to a detached tvSendCode.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    /**
     * 发验证码
     *
     * @param view 验证码按钮
     */
    private void sendCode(View view) {
        // 隐藏软键盘
        SoftKeyboardHelper.hideSoftInput(view);
        // 获取登录凭证
        String token = AccountManager.with().getToken();
        // This request sends only mobile and type; the token check stops logged-out users before
        // any network call.
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请登录");
            return;
        }
        // 获取手机号
        final String mobile = TextHelper.getEditText(etPhone).replaceAll(" +", "");
        // 校验手机号
        if (TextHelper.isEmpty(mobile)) {
            // Runs of spaces were removed above, so "138 0013 8000" is checked as "13800138000"
            // and input of only spaces counts as empty.
            ToastHelper.show("请输入手机号");
            return;
        }
        if (!TextHelper.isMobile(mobile)) {
            ToastHelper.show("手机号格式不正确");
            return;
        }
        // 获取验证码
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // type marks the code as one for changing the mobile, sent for the number just entered.
        params.put("type", "changeMobile");
        ClientRequest.with().post(
                HostConstants.manySendCode, params,
                new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
                    @Override
                    // 预处理回调结果
                    public ResultBody<Pair<Integer, String>> prepare(String result) throws Throwable {
                        // prepare turns the raw JSON into a ResultBody whose data is a (status,
                        // verify) pair.
                        LogHelper.e("更换手机号，获取验证码：" + result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        // data is read only when it is a JSON object; otherwise the body holds
                        // just code and message, so getData() is null in onSuccess. A missing
                        // status becomes 0 through optInt and a missing verify becomes "" through
                        // optString.
                        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                            JSONObject dataJson = jsonObject.optJSONObject("data");
                            int status = 0;
                            if (dataJson != null) {
                                status = dataJson.optInt("status");
                            }
                            String verify = "";
                            if (dataJson != null) {
                                verify = dataJson.optString("verify");
                            }
                            return ResultBody.create(Pair.create(status, verify), code, msg);
                        }
                        return ResultBody.create(code, msg);
                    }

                    @Override
                    public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                        loadingDialog.dismiss();
                        // A send counts as successful only when the top-level code and data.status
                        // are both 1; e.g. code 1 with status 0 shows the server message and
                        // leaves the countdown idle.
                        if (result.getCode() == 1) {
                            if (result.getData() != null && result.getData().first == 1) {
                                ToastHelper.show("发送验证成功");
                                countDownTimer.start();
                            } else {
                                ToastHelper.show(result.getMsg());
                            }
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Network failure and cancellation are handled alike: the same toast, the
                        // message logged, and the dialog dismissed.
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
     * 提交更换手机号绑定
     *
     * @param view 提交按钮
     */
    private void submit(View view) {
        // 隐藏软键盘
        SoftKeyboardHelper.hideSoftInput(view);
        // 获取登录凭证
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        // 获取手机号
        final String mobile = TextHelper.getEditText(etPhone).replaceAll(" +", "");
        // 校验手机号
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号码");
            return;
        }
        if (!TextHelper.isMobile(mobile)) {
            ToastHelper.show("请输入正确的手机号码");
            return;
        }
        // 获取验证码
        final String verifyCode = TextHelper.getEditText(etCode).replaceAll(" +", "");
        // The code is only checked for being non-empty; whether it is right is decided by the
        // server.
        if (TextHelper.isEmpty(verifyCode)) {
            ToastHelper.show("请输入短信验证码");
            return;
        }
        // 提交绑定手机号
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("mobile", mobile);
        map.put("sms_code", verifyCode);
        // The dialog stays up until onSuccess, onError or onCancelled dismisses it, each of which
        // does so first or last.
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.changeMobile, map,
                new Callback.PrepareCallback<String, ResultBody<String>>() {
                    @Override
                    // 预处理回调结果
                    public ResultBody<String> prepare(String result) throws Throwable {
                        LogHelper.e("更换手机号：" + result);
                        // Parsing of code, message and data is left to ResultBody.format.
                        return ResultBody.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<String> result) {
                        loadingDialog.dismiss();
                        if (result.getCode() == 1) {
                            // On success the countdown stops, the locally stored account takes the
                            // new number, and only then is the completion callback run.
                            countDownTimer.cancel();
                            AccountManager.with().modifyMobile(mobile);
                            ToastHelper.show("换绑成功");
                            if (onCompletedCallback != null) {
                                onCompletedCallback.run();
                            }
                        } else if (result.getCode() == ResultBody.TOKEN_EXCEED) {
                            // token失效，重新登录
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            // Any other code shows the server message; the entered number and code
                            // stay in their fields for another try.
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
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
