/*
 * Binds a phone number to the logged-in account in two steps: request an SMS code, then submit the
 * phone and code together with the stored token. sendCode checks the phone and posts to
 * manySendCode with type bindMobile. It parses the reply into a (status, verify) pair, and on
 * status 1 fills the code field and starts the 60-second countdown that locks the send button.
 * confirmBindMobile checks the token, phone and code, then posts to bindPhone. On code 1 it
 * cancels the countdown, saves the number through AccountManager and hands it to the completion
 * callback.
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
 * 绑定手机号-1
 */
public class BindMobile1Fragment extends BaseFragment {

    private EditText mobileEdit;
    private EditText verifyCodeEdit;
    /**
     * Runs 60 seconds in 1-second steps; initData attaches the tick and finish handlers, and
     * sendCode starts it only after the server confirms a code was sent.
     */
    private final CustomCountDownTimer countDownTimer = new CustomCountDownTimer(60 * 1000, 1000);
    private LoadingDialogWrapper loadingDialog;
    private TextView tvGetCode;
    /**
     * Receives the space-stripped number after a successful bind; if it is never set, success
     * shows only the toast.
     */
    private Callback.Callable<String> onBindMobileCompletedCallback;

    public void setOnBindMobileCompletedCallback(Callback.Callable<String> callback) {
        this.onBindMobileCompletedCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_bind_mobile_1";
    }

    @Override
    protected void initView(View view) {
        // Created once per view; both requests show it before posting, and every response path
        // dismisses it.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        mobileEdit = findViewById(view, "xt_et_account");
        verifyCodeEdit = findViewById(view, "xt_et_code");
        tvGetCode = findViewById(view, "xt_tv_send");
        // The same view is disabled and relabelled by the countdown, so it cannot request another
        // code while the timer runs.
        ViewHelper.setSingleClick(tvGetCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(v);
            }
        });
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_next"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmBindMobile(v);
            }
        });
    }

    @Override
    protected void initData() {
        // 设置倒计时
        countDownTimer.setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onTick(long secondsUntilFinished) {
                // Disables the button on each tick and shows the remaining seconds with an "s"
                // suffix, e.g. 59 becomes "59s".
                tvGetCode.setEnabled(false);
                tvGetCode.setBackgroundResource(getDrawableId("xt_btn_down_bg_e1"));
                tvGetCode.setText(String.format("%ss", secondsUntilFinished));
            }

            @Override
            public void onFinish() {
                // Re-enables the button and restores the normal background once the countdown
                // ends.
                tvGetCode.setEnabled(true);
                tvGetCode.setText("重新获取");
                tvGetCode.setBackgroundResource(getDrawableId("xt_btn_down_bg"));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancels before the view is torn down so later ticks do not touch tvGetCode after it is
        // gone.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    /**
     * 发送验证码
     */
    private void sendCode(View view) {
        SoftKeyboardHelper.hideSoftInput(view);
        // Removes runs of spaces so input such as "138 0013 8000" is checked as "13800138000";
        // only spaces are removed, not other whitespace.
        String phone = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(phone)) {
            ToastHelper.show("请输入手机号");
        } else if (!TextHelper.isMobile(phone)) {
            ToastHelper.show("手机号格式不正确");
        } else {
            // 表单
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", phone);
            // The purpose tag for the shared send-code endpoint; BindMobile3Fragment posts to the
            // same URL with changeMobileFirst.
            params.put("type", "bindMobile");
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
                                    LogHelper.e("绑定手机号，获取验证码：" + result);
                                    // A missing code becomes 0 through optInt and a missing msg
                                    // becomes an empty string, so a reply without them falls
                                    // through to the toast branch in onSuccess.
                                    JSONObject jsonObject = new JSONObject(result);
                                    int code = jsonObject.optInt("code");
                                    String message = jsonObject.optString("msg");
                                    // Only a data value that is a JSON object produces the pair;
                                    // inside it, a missing status defaults to 0 and a missing
                                    // verify to an empty string.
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
                                        // Success needs both code 1 and status 1; for example,
                                        // code 1 with no data gives status 0, and the server msg
                                        // is shown instead.
                                        int status = result.getData() != null ? result.getData().first : 0;
                                        // 验证码结果
                                        if (status == 1) {
                                            // The verify value from the reply is put straight into
                                            // the code field, so the user can submit without
                                            // typing it.
                                            verifyCodeEdit.setText(result.getData().second);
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
                                    // Both failure callbacks show the same generic toast and
                                    // dismiss the dialog so the spinner never stays up.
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
     * 确认绑定手机号
     */
    private void confirmBindMobile(View view) {
        SoftKeyboardHelper.hideSoftInput(view);
        // 判断是否已经登录
        final String userToken = AccountManager.with().getToken();
        if (TextHelper.isEmpty(userToken)) {
            ToastHelper.show("请先登录");
            return;
        }
        String phone = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(phone)) {
            ToastHelper.show("请输入手机号");
            return;
        }
        if (!TextHelper.isMobile(phone)) {
            ToastHelper.show("手机号格式不正确");
            return;
        }
        // The code is stripped of spaces the same way as the phone before the empty check.
        String code = TextHelper.getEditText(verifyCodeEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(code)) {
            ToastHelper.show("请输入验证码");
            return;
        }
        // 表单
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "");
        // Authenticates the request; the server reports an expired token with
        // ResultBody.TOKEN_EXCEED, which is handled below.
        params.put("token", userToken);
        params.put("mobile", phone);
        params.put("sms_code", code);
        // 显示对话框
        loadingDialog.show();
        ClientRequest
                .with()
                .post(
                        HostConstants.bindPhone,
                        params,
                        new Callback.PrepareCallback<String, ResultBody<?>>() {
                            @Override
                            public ResultBody<?> prepare(String resultStr) throws Throwable {
                                LogHelper.e("绑定手机号结果：" + resultStr);
                                // Parsing is left to ResultBody.format, unlike the hand-written
                                // JSON parsing in sendCode.
                                return ResultBody.format(resultStr);
                            }

                            @Override
                            public void onSuccess(ResultBody<?> resultBody) {
                                // 取消对话框
                                loadingDialog.dismiss();
                                // 校验结果
                                if (resultBody.getCode() == 1) {
                                    // 取消上一次的倒计时
                                    countDownTimer.cancel();
                                    // 绑定成功
                                    String mobile = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
                                    // Re-reads the field with the same space stripping, then
                                    // updates the locally stored account so later screens see the
                                    // new number.
                                    AccountManager.with().modifyMobile(mobile);
                                    // 提示
                                    ToastHelper.show("绑定成功");
                                    if (onBindMobileCompletedCallback != null) {
                                        // The callback fires only after the local record has been
                                        // updated.
                                        onBindMobileCompletedCallback.call(mobile);
                                    }
                                } else if (resultBody.getCode() == ResultBody.TOKEN_EXCEED) {
                                    // Token过期，弹出提示对话框
                                    TokenExceedAlertDialog.show(getActivity());
                                } else {
                                    // Any other code shows the server message and leaves the
                                    // countdown running.
                                    ToastHelper.show(resultBody.getMsg());
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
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
