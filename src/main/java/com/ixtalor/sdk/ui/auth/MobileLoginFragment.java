/*
 * Drives a phone-number login screen: the user types a mobile number, asks for an SMS code, then
 * submits number and code to the login endpoint. initView binds the views by resource name and
 * wires the send and login buttons, and initData builds the resend countdown and the login-history
 * popup anchored under the number field. The two request paths share the loading dialog and the
 * countdown timer. The login outcome is passed to the listener set through
 * setOnAuthResultCallback, so the listener must be set before a login finishes or the result is
 * dropped.
 */
package com.ixtalor.sdk.ui.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.channel.Channel;
import com.ixtalor.sdk.core.channel.ChannelReader;
import com.ixtalor.sdk.core.util.CustomCountDownTimer;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.auth.callback.OnAuthResultCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.LoginRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class MobileLoginFragment extends BaseFragment {

    /**
     * Returns a new instance on every call, not a shared one.
     */
    public static MobileLoginFragment getDefault() {
        return new MobileLoginFragment();
    }

    @Override
    protected String getLayoutResName() {
        // The layout is looked up by this resource name, as are the view ids passed to
        // findViewById below.
        return "xt_fragment_phone_login";
    }

    /**
     * 手机号
     */
    private EditText mobileEdit;
    /**
     * 登录历史拓展按钮
     */
    private ImageView loginExtendArrow;
    /**
     * 验证码
     */
    private EditText smsCodeEdit;
    /**
     * 发送验证码
     */
    private TextView sendSmsCode;
    private LoginRecordWindow loginRecordWindow;
    /**
     * Holds the resend countdown; it is set in initData, started after a successful send and
     * cancelled in onDestroyView.
     */
    private final AtomicReference<CustomCountDownTimer> countDownTimer = new AtomicReference<>();
    private TextView loginButton;

    @Override
    protected void initView(View root) {
        // The dialog is created against the host activity, so this must run while the fragment is
        // attached.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        mobileEdit = (EditText) findViewById(root, "xt_edit_phone");
        loginExtendArrow = (ImageView) findViewById(root, "xt_rl_record_icon");
        smsCodeEdit = (EditText) findViewById(root, "xt_edit_verification_code");
        sendSmsCode = (TextView) findViewById(root, "xt_send_code");
        ViewHelper.setSingleClick(sendSmsCode, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSmsCode();
            }
        });
        loginButton = (TextView) findViewById(root, "xt_tv_login");
        ViewHelper.setSingleClick(loginButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The countdown callbacks write to sendSmsCode, so the timer is stopped before the view is
        // torn down.
        if (countDownTimer.get() != null) {
            countDownTimer.get().cancel();
        }
        super.onDestroyView();
    }

    @Override
    protected void initData() {
        // initData reads mobileEdit, sendSmsCode and loginExtendArrow, so it relies on initView
        // having assigned them first.
        countDownTimer.set(new CustomCountDownTimer(60000, 1000));
        countDownTimer.get().setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onTick(long secondsUntilFinished) {
                // While counting, the send button stays unclickable and shows the value given as
                // secondsUntilFinished with an s suffix, e.g. 42 becomes "42s".
                sendSmsCode.setClickable(false);
                sendSmsCode.setText(String.format("%ss", secondsUntilFinished));
            }

            @Override
            public void onFinish() {
                // When the count ends, the button becomes clickable again and shows the resend
                // label.
                sendSmsCode.setClickable(true);
                sendSmsCode.setText("重新获取");
            }
        });
        loginRecordWindow = new LoginRecordWindow(getActivity());
        // The popup is anchored to the number field's parent, not to the field itself.
        loginRecordWindow.create(((View) mobileEdit.getParent()));
        loginRecordWindow.setOnItemClickCallback(new OnConsumer<LoginRecord>() {
            @Override
            public void accept(LoginRecord data) {
                // Picking a history entry only fills the number field; it does not request a code
                // or log in.
                mobileEdit.setText(data.getAccount());
            }
        });
        loginRecordWindow.setOnDismissCallback(new Runnable() {
            @Override
            public void run() {
                // Any dismissal of the popup, including one not caused by the arrow, rotates the
                // arrow back to its closed position.
                loginExtendArrow.animate().rotationX(0).start();
            }
        });
        ViewHelper.setSingleClick(loginExtendArrow, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup counts as open if either the arrow is selected or the window reports
                // it is showing, and the click then closes it; otherwise the click opens it and
                // flips the arrow 180 degrees.
                if (view.isSelected() || loginRecordWindow.isShowing()) {
                    loginExtendArrow.animate().rotationX(0).start();
                    loginRecordWindow.dismiss();
                    view.setSelected(false);
                } else {
                    loginExtendArrow.animate().rotationX(180).start();
                    loginRecordWindow.show();
                    view.setSelected(true);
                }
            }
        });
    }

    private LoadingDialogWrapper loadingDialog;
    private void sendSmsCode() {
        // Runs of spaces are stripped before validation, e.g. "138 0000 0000" becomes
        // "13800000000".
        final String mobile = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号码");
            return;
        }
        if (!TextHelper.isMobile(mobile, 11)) {
            ToastHelper.show("手机号码格式不正确");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        // The type value tells the send endpoint which flow the code is for.
        map.put("type", "login_phone");
        // The dialog is dismissed in every callback branch below, so each finished request clears
        // it.
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.manySendCode, map,
                new Callback.PrepareCallback<String, ResultBody<String>>() {

                    @Override
                    public ResultBody<String> prepare(String result) throws Throwable {
                        // The raw response string is parsed here before onSuccess receives it; an
                        // exception thrown while parsing goes to the request library's failure
                        // handling instead of onSuccess.
                        return ResultBody.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<String> result) {
                        loadingDialog.dismiss();
                        // A result code of 1 is treated as success; any other code shows the
                        // server's message and leaves the button usable without a countdown.
                        if (result.getCode() == 1) {
                            ToastHelper.show("发送验证码成功!");
                            // If no timer exists at this point, a new one is created with the same
                            // timing before it is started.
                            if (countDownTimer.get() == null) {
                                countDownTimer.set(new CustomCountDownTimer(60000, 1000));
                            }
                            countDownTimer.get().start();
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastHelper.show("发送验证码失败!");
                        LogHelper.e(ex.getMessage());
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("发送验证码失败!");
                        LogHelper.e(cex.getMessage());
                        loadingDialog.dismiss();
                    }

                });
    }

    private OnAuthResultCallback onAuthResultCallback;

    public void setOnAuthResultCallback(OnAuthResultCallback onAuthResultCallback) {
        this.onAuthResultCallback = onAuthResultCallback;
    }


    private void doLogin() {
        // Number checks repeat those in sendSmsCode, so login can be attempted without first
        // requesting a code in this session.
        final String mobile = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号码");
            return;
        }
        if (!TextHelper.isMobile(mobile, 11)) {
            ToastHelper.show("手机号码格式不正确");
            return;
        }
        String smsCode = TextHelper.getEditText(smsCodeEdit).replaceAll(" +", "");
        // Only emptiness is checked for the code; its format is left to the server.
        if (smsCode.isEmpty()) {
            ToastHelper.show("请输入验证码");
            return;
        }
        Channel channel = ChannelReader.with().getChannel();
        // The channel id is sent as promote_id, together with device info and the MAC address,
        // alongside the credentials.
        String promoteId = channel.getChannelId();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("sms_code", smsCode);
        params.put("promote_id", promoteId);
        params.put("mobileconfig", DeviceHelper.getDeviceInfo());
        params.put("mac", DeviceHelper.getMacAddress());
        loadingDialog.show();
        ClientRequest.with()
                .post(HostConstants.phoneLogin, params, new Callback.PrepareCallback<String, ResultBody<Account>>() {
                    @Override
                    public ResultBody<Account> prepare(String up) throws Throwable {
                        return Account.format(up);
                    }

                    @Override
                    public void onSuccess(ResultBody<Account> result) {
                        PreferencesHelper getDefault = PreferencesHelper.getDefault();
                        // auth_mode is saved as MOBILE once any response is parsed, before the
                        // result code is checked.
                        getDefault.put("auth_mode", AuthType.MOBILE.name());
                        loadingDialog.dismiss();
                        if (result.getCode() == 1) {
                            final Account account = result.getData();
                            // On a success code the account is saved with the number under the
                            // MOBILE type, and the listener is told only after the save reports
                            // back.
                            AccountManager.with().save(account, mobile, AuthType.MOBILE, new Callback.Callable<Boolean>() {
                                @Override
                                public void call(Boolean result) {
                                    if (onAuthResultCallback != null) {
                                        if (result) {
                                            onAuthResultCallback.onAuthSuccess(account, AuthType.MOBILE);
                                        } else {
                                            // A failed save is reported with code -2, which is
                                            // distinct from server codes and from the -1 used for
                                            // network errors.
                                            onAuthResultCallback.onAuthFailure(-2, "登录失败");
                                        }
                                    }
                                }
                            });

                        } else {
                            LogHelper.e("登录失败:" + result.getMsg());
                            if (onAuthResultCallback != null) {
                                // Server-side failures pass the server's own code and message to
                                // the listener unchanged.
                                onAuthResultCallback.onAuthFailure(result.getCode(), result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        loadingDialog.dismiss();
                        LogHelper.e("登录失败:" + ex.getMessage());
                        if (onAuthResultCallback != null) {
                            // Transport errors are reported with code -1 and a fixed message; the
                            // exception text is only logged.
                            onAuthResultCallback.onAuthFailure(-1, "网络异常");
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        loadingDialog.dismiss();
                        LogHelper.e("登录失败:" + cex.getMessage());
                        if (onAuthResultCallback != null) {
                            // A cancelled request is reported to the listener the same way as a
                            // network error.
                            onAuthResultCallback.onAuthFailure(-1, "网络异常");
                        }
                    }
                });
    }

}
