/*
 * Drives a two-step password recovery dialog: the user enters a phone number, requests an SMS
 * code, then submits number and code to get a token. initView wires the views and click handlers,
 * and initData creates the 60-second resend countdown. getSmsCode posts the number and starts the
 * countdown only when the server confirms sending. checkSmsCode posts number and code, passes the
 * returned token to the registered callback, then closes the dialog. The window is resized on
 * resume and on configuration changes, and the countdown is cancelled when the view is destroyed.
 */
package com.ixtalor.sdk.ui.auth;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.CustomCountDownTimer;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class ForgetPasswordDialog extends BaseDialogFragment {
    /**
     * Holds the resend countdown. It is created in initData, started only after a confirmed send,
     * and cancelled in onDestroyView. It stays empty until initData runs, so every use checks for
     * null.
     */
    private final AtomicReference<CustomCountDownTimer> countDownTimer = new AtomicReference<>();

    private EditText etAccount;
    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvTelephone;
    private TextView tvNext;
    private TextView tvBack;
    private LoadingDialogWrapper loadingDialog;
    /**
     * Optional listener. If it is null, a successful verification just closes the dialog.
     */
    private OnForgetPasswordCallback callback;

    /**
     * Must be set before the code check succeeds, because the listener is read at the moment the
     * server response arrives.
     */
    public void setCallback(OnForgetPasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_verification_code";
    }

    @Override
    protected void initView(View view) {
        // Created here and shown only around the send-code request; the verify request does not
        // use it.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        etAccount = (EditText) findViewById(view, "xt_et_account");
        etCode = (EditText) findViewById(view, "xt_et_code");
        tvGetCode = (TextView) findViewById(view, "xt_tv_send");
        tvTelephone = (TextView) findViewById(view, "xt_tv_phone");
        tvNext = (TextView) findViewById(view, "xt_tv_next");
        tvBack = (TextView) findViewById(view, "xt_tv_back");

        ViewHelper.setOnAfterTextChangedListener(etAccount, new Callback.Callable<String>() {
            @Override
            public void call(String result) {
                // Removes runs of spaces only, so "138 1234 5678" becomes "13812345678". Other
                // whitespace is kept and will fail the mobile check.
                String mobile = result.replaceAll(" +", "");
                if (TextHelper.isEmpty(mobile)) {
                    tvTelephone.setText("");
                }

                // Masks the middle of the number with substring(0, 3) and substring(7), so
                // 13812345678 becomes 138****5678. This requires at least seven characters, which
                // the isMobile check guards.
                if (TextHelper.isMobile(mobile)) {
                    SpannableString spannableString = new SpannableString(getString("xt_send_verification_code")
                            + mobile.substring(0, 3) + "****" + mobile.substring(7)
                            + getString("xt_check_verification_code"));
                    // Colours the fixed character range 12 (inclusive) to 23 (exclusive) of the
                    // combined text, whatever the actual length of the prefix string.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066ff")),
                            12, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvTelephone.setText(spannableString);
                } else {
                    // Any non-empty or empty input that fails isMobile replaces the hint with a
                    // format-error message.
                    tvTelephone.setText("手机号格式不正确");
                }
            }
        });

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSmsCode();
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        // Disables back-press and outside-touch dismissal, so tvBack and a successful verification
        // are the only ways the dialog closes itself.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());
        // 60 000 ms total with 1000 ms steps, so the button counts down from about 60s before
        // re-enabling.
        countDownTimer.set(new CustomCountDownTimer(60 * 1000, 1000));
        countDownTimer.get().setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onTick(long secondsUntilFinished) {
                // Clickability is cleared on every tick rather than once at start, so the button
                // stays disabled for the whole countdown.
                tvGetCode.setClickable(false);
                tvGetCode.setText(String.format("%ss", secondsUntilFinished));
            }

            @Override
            public void onFinish() {
                // Re-enables the button and shows the retry label once the countdown ends.
                tvGetCode.setClickable(true);
                tvGetCode.setText("重新获取");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing is repeated here because the dialog window may not exist yet when initData runs,
        // and setDialogWindowSize returns early without one.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * Width is a fraction of the screen width in dp, converted to pixels. For example, a
     * 360dp-wide portrait screen gives 360 × 0.7 = 252dp. Landscape and undefined orientations use
     * 0.4. Height wraps the content.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (this.getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            Number dp = newConfig.screenWidthDp * (portrait ? 0.7f : 0.4f);
            window.setLayout(DisplayHelper.dp2px(getActivity(), dp.intValue()),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A fully transparent background lets the layout's own drawable define the dialog's
            // shape.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops tick callbacks from touching tvGetCode after its view is gone.
        if (countDownTimer.get() != null) {
            countDownTimer.get().cancel();
        }
        super.onDestroyView();
    }

    private void getSmsCode() {
        final String mobile = TextHelper.getEditText(etAccount).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号码!");
            return;
        }
        if (!TextHelper.isMobile(mobile)) {
            ToastHelper.show("输入的手机号格式不正确!");
            return;
        }

        // The type value "forgetcode" tells the send-code endpoint which flow the code is for.
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("type", "forgetcode");
        // The loading dialog must be dismissed on every outcome; onSuccess, onError and
        // onCancelled each do so.
        loadingDialog.show();
        ClientRequest.with()
                .post(HostConstants.manySendCode, map, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
                    @Override
                    public ResultBody<Pair<Integer, String>> prepare(String response) throws Throwable {
                        // Runs before onSuccess and turns the raw response into a ResultBody. A
                        // nested data object yields its status and msg as a Pair. Without it the
                        // body carries no data, which onSuccess treats as a failure.
                        JSONObject jsonObject = new JSONObject(response);
                        final int code = jsonObject.optInt("code");
                        final String msg = jsonObject.optString("msg");
                        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                            JSONObject dataJson = jsonObject.optJSONObject("data");
                            int status = dataJson.optInt("status");
                            String text = dataJson.optString("msg");
                            return ResultBody.create(Pair.create(status, text), code, msg);
                        }

                        return ResultBody.create(code, msg);
                    }

                    @Override
                    public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                        loadingDialog.dismiss();
                        // A send counts as successful only when the top-level code is 1 and the
                        // nested status is also 1. In any other case the top-level msg is shown
                        // and the countdown is not started.
                        if (result.getCode() == 1 && result.getData() != null && result.getData().first == 1) {
                            if (countDownTimer.get() != null) {
                                countDownTimer.get().start();
                            }
                            ToastHelper.show("发送验证成功");
                        } else {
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
                    public void onCancelled(Callback.CancelledException ex) {
                        ToastHelper.show("网络异常");
                        LogHelper.e(ex.getMessage());
                        loadingDialog.dismiss();
                    }
                });
    }

    private void checkSmsCode() {
        final String mobile = TextHelper.getEditText(etAccount).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号码");
            return;
        }
        if (!TextHelper.isMobile(mobile)) {
            ToastHelper.show("手机号码格式不正确");
            return;
        }
        // The code is only checked for emptiness; its length and format are left to the server.
        final String code = TextHelper.getEditText(etCode).replaceAll(" +", "");
        if (code.isEmpty()) {
            ToastHelper.show("请输入验证码");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("sms_code", code);
        // Unlike getSmsCode, this request shows no loading dialog, so repeated taps on tvNext can
        // send overlapping requests.
        ClientRequest.with()
                .post(HostConstants.forgetCode, map, new Callback.PrepareCallback<String, ResultBody<String>>() {
                    @Override
                    public ResultBody<String> prepare(String response) throws Throwable {
                        JSONObject jsonObject = new JSONObject(response);
                        // This int code shadows the outer SMS code only inside prepare. onSuccess
                        // below still sees the outer String.
                        final int code = jsonObject.optInt("code");
                        final String msg = jsonObject.optString("msg");
                        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                            // optString gives an empty string when data has no token, so the
                            // callback can receive an empty token with a code of 1.
                            String token = jsonObject.optJSONObject("data").optString("token");
                            return ResultBody.create(token, code, msg);
                        }

                        return ResultBody.create(code, msg);
                    }

                    @Override
                    public void onSuccess(ResultBody<String> result) {
                        if (result.getCode() == 1) {
                            if (callback != null) {
                                // Passes the cleaned number, the entered SMS code and the parsed
                                // token to the caller before the dialog closes.
                                callback.onCallback(mobile, code, result.getData());
                            }
                            // Uses the state-loss-tolerant dismissal because this runs in an
                            // asynchronous callback that may arrive after state is saved.
                            dismissAllowingStateLoss();
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Both error paths show the same network message and leave the dialog
                        // open, so the user can retry.
                        ToastHelper.show("网络异常");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException ex) {
                        ToastHelper.show("网络异常");
                    }
                });
    }

    /**
     * Receives the verified number, the SMS code the user entered, and the server token from a
     * successful check.
     */
    public interface OnForgetPasswordCallback {
        void onCallback(String mobile, String code, String token);
    }
}
