/*
 * Verifies a phone number by SMS code as the first step of changing the account's mobile. It
 * follows the same send-code and countdown flow as BindMobile1Fragment, but sendCode also needs a
 * login token and sends the username with type changeMobileFirst. submit posts token, phone and
 * code to changeMobileFirst and reads only data.status from the reply. On code 1 it shows the
 * server message, and when status is 1 it cancels the countdown and runs the Runnable callback; it
 * does not change the stored account.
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

import org.json.JSONObject;

/**
 * 修改手机号1：发验证码
 */
public class BindMobile3Fragment extends BaseFragment {

    private EditText etPhone;
    private EditText verifyCodeEdit;
    /**
     * Counts 60 seconds in 1-second steps to lock the send button after a code is sent.
     */
    private final CustomCountDownTimer countDownTimer = new CustomCountDownTimer(60 * 1000, 1000);
    private LoadingDialogWrapper loadingDialog;
    private TextView tvSendCode;
    /**
     * Run with no arguments once the server returns code 1 and status 1 from submit.
     */
    private Runnable onModifyMobileVerifyCompletedCallback;

    public void setOnModifyMobileVerifyCompletedCallback(Runnable callback) {
        this.onModifyMobileVerifyCompletedCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_bind_mobile_3";
    }

    @Override
    protected void initView(View view) {
        // Created once per view, shown before each request and dismissed in every response
        // callback.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        etPhone = findViewById(view, "xt_et_phone");
        verifyCodeEdit = findViewById(view, "xt_et_code");
        tvSendCode = findViewById(view, "xt_tv_send");
        ViewHelper.setSingleClick(tvSendCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(v);
            }
        });
        // Wires the submit button; the send button above is the one the countdown disables.
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });
    }

    @Override
    protected void initData() {
        // 设置倒计时
        countDownTimer.setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onTick(long secondsUntilFinished) {
                // Each tick disables the button, swaps to the counting background and shows the
                // remaining seconds, e.g. "42s".
                tvSendCode.setEnabled(false);
                tvSendCode.setBackgroundResource(getDrawableId("xt_btn_down_bg_e1"));
                tvSendCode.setText(String.format("%ss", secondsUntilFinished));
            }

            @Override
            public void onFinish() {
                // Restores the button so the user can request a new code after the 60 seconds.
                tvSendCode.setEnabled(true);
                tvSendCode.setText("重新获取");
                tvSendCode.setBackgroundResource(getDrawableId("xt_btn_down_bg"));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown before the view is destroyed so no tick writes to tvSendCode
        // afterwards.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    // 发送验证码
    private void sendCode(View view) {
        SoftKeyboardHelper.hideSoftInput(view);
        // 判断是否已经登录
        final String userToken = AccountManager.with().getToken();
        if (TextHelper.isEmpty(userToken)) {
            ToastHelper.show("请登录");
            return;
        }
        // Strips runs of spaces before the empty and format checks.
        String phone = TextHelper.getEditText(etPhone).replaceAll(" +", "");
        if (TextHelper.isEmpty(phone)) {
            ToastHelper.show("请输入手机号");
        } else if (!TextHelper.isMobile(phone)) {
            ToastHelper.show("手机号格式不正确");
        } else {
            // 表单
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", phone);
            // Tells the shared send-code endpoint this code is for the first mobile-change step.
            params.put("type", "changeMobileFirst");
            params.put("username", AccountManager.with().getUsername());
            // 显示对话框
            loadingDialog.show();
            ClientRequest
                    .with()
                    .post(
                            HostConstants.manySendCode,
                            params,
                            new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
                                @Override
                                public ResultBody<Pair<Integer, String>> prepare(String result) throws Throwable {
                                    LogHelper.e("更换手机号，获取验证码：" + result);
                                    // Same parsing as BindMobile1Fragment: missing code becomes 0
                                    // and missing msg an empty string, and only an object-valued
                                    // data field yields the (status, verify) pair.
                                    JSONObject jsonObject = new JSONObject(result);
                                    int code = jsonObject.optInt("code");
                                    String message = jsonObject.optString("msg");
                                    if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                                        JSONObject dataJson = jsonObject.optJSONObject("data");
                                        int status = dataJson != null ? dataJson.optInt("status") : 0;
                                        String verify = dataJson != null ? dataJson.optString("verify") : "";
                                        return ResultBody.create(Pair.create(status, verify), code, message);
                                    } else {
                                        // 没有data字段
                                        return ResultBody.create(code, message);
                                    }
                                }

                                @Override
                                public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                                    // 取消对话框
                                    loadingDialog.dismiss();
                                    // 校验结果
                                    if (result.getCode() == 1) {
                                        // Without data the status is taken as 0, so a code-1 reply
                                        // without data shows the server msg instead of starting
                                        // the countdown.
                                        int status = result.getData() != null ? result.getData().first : 0;
                                        // 验证码结果
                                        if (status == 1) {
                                            // Prefills the code field with the verify value from
                                            // the reply.
                                            verifyCodeEdit.setText(result.getData().second);
                                            ToastHelper.show("发送验证成功");
                                            // Started only after a confirmed send, so a failed
                                            // request never locks the button.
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
                                    // Network errors and cancellations both end with the generic
                                    // toast and a dismissed dialog.
                                    ToastHelper.show("网络异常");
                                    LogHelper.e(ex.getMessage());
                                    // 取消对话框
                                    loadingDialog.dismiss();
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {
                                    ToastHelper.show("网络异常");
                                    LogHelper.e(cex.getMessage());
                                    // 取消对话框
                                    loadingDialog.dismiss();
                                }
                            });
        }
    }

    /**
     * 提交修改手机号-1
     */
    private void submit(View view) {
        SoftKeyboardHelper.hideSoftInput(view);
        // 判断是否已经登录
        String userToken = AccountManager.with().getToken();
        // The login is checked again at submit time, since the token could be gone since the code
        // was sent.
        if (TextHelper.isEmpty(userToken)) {
            ToastHelper.show("请登录");
            return;
        }
        // Uses different toast wording from sendCode for the same empty or invalid phone cases.
        String phone = TextHelper.getEditText(etPhone).replaceAll(" +", "");
        if (TextHelper.isEmpty(phone)) {
            ToastHelper.show("请输入手机号码");
            return;
        }
        if (!TextHelper.isMobile(phone)) {
            ToastHelper.show("请输入正确的手机号码");
            return;
        }
        String code = TextHelper.getEditText(verifyCodeEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(code)) {
            ToastHelper.show("请输入短信验证码");
            return;
        }
        // 表单
        HashMap<String, String> params = new HashMap<>();
        // No type key is sent, unlike BindMobile1Fragment's bind request.
        params.put("token", userToken);
        params.put("mobile", phone);
        params.put("sms_code", code);
        // 显示对话框
        loadingDialog.show();
        ClientRequest
                .with()
                .post(
                        HostConstants.changeMobileFirst,
                        params,
                        new Callback.PrepareCallback<String, ResultBody<Integer>>() {
                            @Override
                            public ResultBody<Integer> prepare(String result) throws Throwable {
                                // Keeps only data.status from the reply, boxed as an Integer; a
                                // missing status defaults to 0.
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                String message = jsonObject.optString("msg");
                                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                                    JSONObject dataJson = jsonObject.optJSONObject("data");
                                    int status = dataJson != null ? dataJson.optInt("status") : 0;
                                    return ResultBody.create(Integer.valueOf(status), code, message);
                                } else {
                                    // 没有data字段
                                    return ResultBody.create(code, message);
                                }
                            }

                            @Override
                            public void onSuccess(ResultBody<Integer> result) {
                                // 取消对话框
                                loadingDialog.dismiss();
                                // 校验结果
                                if (result.getCode() == 1) {
                                    // The server message is shown for any code-1 reply, even when
                                    // status is not 1 and the flow does not advance.
                                    ToastHelper.show(result.getMsg());
                                    // Comparing from the Integer 1 side means a null data value
                                    // just fails the test instead of throwing on unboxing.
                                    if (Integer.valueOf(1).equals(result.getData())) {
                                        // 取消上一次的倒计时
                                        countDownTimer.cancel();
                                        if (onModifyMobileVerifyCompletedCallback != null) {
                                            onModifyMobileVerifyCompletedCallback.run();
                                        }
                                    }
                                } else if (result.getCode() == ResultBody.TOKEN_EXCEED) {
                                    // Token过期，弹出提示对话框
                                    TokenExceedAlertDialog.show(getActivity());
                                } else {
                                    // Any other code shows the server message and leaves the
                                    // countdown and fields as they are.
                                    ToastHelper.show(result.getMsg());
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // Failure paths do not cancel the countdown, so a code already
                                // sent stays locked until the timer ends.
                                ToastHelper.show("网络异常");
                                LogHelper.e(ex.getMessage());
                                // 取消对话框
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                ToastHelper.show("网络异常");
                                LogHelper.e(cex.getMessage());
                                // 取消对话框
                                loadingDialog.dismiss();
                            }
                        });
    }

}
