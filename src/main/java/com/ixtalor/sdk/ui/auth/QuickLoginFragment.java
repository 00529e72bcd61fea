/*
 * Lets a user create an account with a server-suggested username and a chosen password, then signs
 * in with it straight away. When the data loads, the code asks the server for a generated username
 * and puts it in the account field. Tapping register checks both fields and posts them with
 * channel and device details. On a success code it chains into a login request, and a successful
 * login is saved through AccountManager and reported to the registered OnAuthResultCallback. Each
 * request shows the shared loading dialog and dismisses it on every outcome, while the eye icon
 * switches the password field between masked and visible entry.
 */
package com.ixtalor.sdk.ui.auth;

import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.channel.Channel;
import com.ixtalor.sdk.core.channel.ChannelReader;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.auth.callback.OnAuthResultCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuickLoginFragment extends BaseFragment {

    /**
     * Returns a new instance on each call and takes no arguments, so the result callback has to be
     * attached afterwards with setOnAuthResultCallback.
     */
    public static QuickLoginFragment getDefault() {
        return new QuickLoginFragment();
    }

    @Override
    protected String getLayoutResName() {
        // The layout is looked up by resource name, and initView expects the view names it queries
        // to exist in that layout.
        return "xt_fragment_quick_login";
    }

    private EditText xtEditAccount;
    private EditText xtEditPassword;
    private ImageView xtLookPwdIcon;
    private TextView xtRegister;
    private TextView xtAppAuthorization;

    @Override
    protected void initView(View root) {
        // The dialog is created here, and getGenerateUsername calls show() on it right away, so
        // that request has to run after initView.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        xtEditAccount = (EditText) findViewById(root, "xt_edit_account");
        xtEditPassword = (EditText) findViewById(root, "xt_edit_password");
        xtLookPwdIcon = (ImageView) findViewById(root, "xt_rl_look_pwd_icon");
        xtRegister = (TextView) findViewById(root, "xt_tv_register");
        xtAppAuthorization = (TextView) findViewById(root, "xt_app_authorization");
        xtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerAccount();
            }
        });
        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(xtEditPassword);
            }
        });
        xtAppAuthorization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogHelper.d("APP授权登录");
                // String.format fills the URL template from getAppAuthUrl with "authorization"
                // before handing it to start3011APP.
                Constant.start3011APP(getActivity(), String.format(Constant.getAppAuthUrl(), "authorization"));
            }
        });
    }

    private void setPasswordEye(EditText ed) {
        // The toggle depends on the field's current input type: a value equal to 144 takes the
        // masking branch and any other value takes the revealing branch. Each branch installs a
        // new key listener whose getInputType sets what the next tap compares.
        if (144 == ed.getInputType()) {
            ed.setKeyListener(new DigitsKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    // Both listeners accept only ASCII digits and letters, so symbols and spaces
                    // cannot be typed in either state.
                    return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                }

                @Override
                public int getInputType() {
                    return EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
                }
            });
            // The transformation method does the actual hiding; the key listener only limits which
            // characters are accepted and which type is reported.
            ed.setTransformationMethod(PasswordTransformationMethod.getInstance());
            xtLookPwdIcon.setImageDrawable(getDrawable("xt_password_unlook"));
        } else {
            ed.setKeyListener(new DigitsKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                }

                @Override
                public int getInputType() {
                    return EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }
            });
            // HideReturnsTransformationMethod shows the characters in clear text.
            ed.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            xtLookPwdIcon.setImageDrawable(getDrawable("xt_password_look"));
        }
        // Puts the caret after the last character, for example at 8 for an 8-character password,
        // so typing continues at the end after the toggle.
        ed.setSelection(ed.getText().toString().length());
    }

    @Override
    protected void initData() {
        getGenerateUsername();
    }

    private LoadingDialogWrapper loadingDialog;
    private OnAuthResultCallback onAuthResultCallback;

    /**
     * If no callback is set, login outcomes are only logged or dropped, so the host should set it
     * before register can be tapped.
     */
    public void setOnAuthResultCallback(OnAuthResultCallback onAuthResultCallback) {
        this.onAuthResultCallback = onAuthResultCallback;
    }

    /**
     * 获取生成的账号
     */
    private void getGenerateUsername() {
        // The dialog is shown before the request, and each of onSuccess, onError and onCancelled
        // dismisses it.
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.getGenerateUsername,
                new Callback.PrepareCallback<String, ResultBody<String>>() {

                    @Override
                    public ResultBody<String> prepare(String result) throws Throwable {
                        // A code of 1 means the data field holds the username string; any other
                        // code yields a ResultBody with no data. A body that is not valid JSON
                        // makes the JSONObject constructor throw out of prepare.
                        JSONObject obj = new JSONObject(result);
                        int code = obj.optInt("code");
                        String msg = obj.optString("msg");
                        if (code == 1) {
                            String username = obj.optString("data");
                            return ResultBody.create(username, code, msg);
                        }
                        return ResultBody.create(code, msg);
                    }

                    @Override
                    public void onSuccess(ResultBody<String> result) {
                        loadingDialog.dismiss();
                        // The password is cleared for every parsed response, including a non-1
                        // code, while the account field changes only on success.
                        xtEditPassword.getText().clear();
                        if (result.getCode() == 1) {
                            xtEditAccount.setText(result.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failure is only logged: no toast is shown and the account field keeps
                        // whatever it held, so the user can still type a name by hand.
                        LogHelper.d("生成账号失败：" + ex.getMessage());
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        LogHelper.d("生成账号失败：" + cex.getMessage());
                        loadingDialog.dismiss();
                    }

                });
    }

    /***
     * 注册账号
     */
    private void registerAccount() {
        // Runs of spaces are removed before validation, so "ab cd  12" becomes "abcd12"; tabs and
        // other whitespace are not matched by this pattern.
        String accountText = TextHelper.getEditText(xtEditAccount).replaceAll(" +", "");
        // The checks run in a fixed order (account empty, account format, password empty, password
        // format), and each failure shows a toast and returns before any request is made.
        if (TextHelper.isEmpty(accountText)) {
            ToastHelper.show("用户名不能为空");
            return;
        }
        if (!TextHelper.verifyAccount(accountText)) {
            ToastHelper.show("用户名为字母开头的6-15位数字、字母组合");
            return;
        }
        // Declared final because the registration callback captures it and passes it on to
        // doLogin.
        final String password = TextHelper.getEditText(xtEditPassword).replaceAll(" +", "");
        if (TextHelper.isEmpty(password)) {
            ToastHelper.show("请设置密码");
            return;
        }

        if (!TextHelper.verifyPassword(password)) {
            ToastHelper.show(getString("xt_string_pwd_format_tips"));
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The mobile, SMS code and email parameters go out as empty strings, so this request
        // carries only the username and password as credentials.
        params.put("mobile", ""); // 手机号
        params.put("sms_code", ""); // 短信验证码
        params.put("username", accountText); // 用户名
        params.put("password", password); // 密码
        params.put("email", ""); // 邮箱地址
        // The channel id and name are read at submit time and sent as the promotion fields.
        Channel channel = ChannelReader.with().getChannel();
        params.put("promote_id", channel.getChannelId()); // 推广渠道id
        params.put("promote_account", channel.getChannelName()); // 渠道名称
        params.put("mobileconfig", DeviceHelper.getDeviceInfo());
        // onSuccess dismisses this dialog before doLogin shows it again for the login request.
        loadingDialog.show();
        ClientRequest.with()
                .post(HostConstants.register, params, new Callback.PrepareCallback<String, ResultBody<Account>>() {
                    @Override
                    public ResultBody<Account> prepare(String s) throws Throwable {
                        return Account.format(s);
                    }

                    @Override
                    public void onSuccess(ResultBody<Account> result) {
                        loadingDialog.dismiss();
                        if (result.getCode() == 1) {
                            ToastHelper.show("注册成功");
                            // The login uses the username returned by the server rather than the
                            // typed text, together with the password as typed.
                            doLogin(result.getData().getUsername(), password);
                        } else {
                            LogHelper.e("注册失败:" + result.getMsg());
                            // On a non-1 code the server's message is logged and shown to the user
                            // unchanged.
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Network errors and cancellations show the same toast and do not notify
                        // the auth callback.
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
     * 账号登录
     *
     * @param accountText 登录用户名
     * @param password    登录密码
     */
    private void doLogin(final String accountText, final String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", accountText);
        params.put("password", password);
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.login, params,
                new Callback.PrepareCallback<String, ResultBody<Account>>() {

                    @Override
                    public ResultBody<Account> prepare(String result) throws Throwable {
                        return Account.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<Account> result) {
                        // auth_mode is written as QUICK before the result code is checked, so it
                        // is stored even when the login code is not 1.
                        PreferencesHelper getDefault = PreferencesHelper.getDefault();
                        getDefault.put("auth_mode", AuthType.QUICK.name());
                        loadingDialog.dismiss();
                        if (result.getCode() == 1) {
                            final Account account = result.getData();
                            // save receives the account, the username the login was called with
                            // and the auth type, and its Boolean reply decides between success and
                            // failure code -2. The callback is checked for null when that reply
                            // arrives, not when the request starts.
                            AccountManager.with().save(account, accountText, AuthType.QUICK, new Callback.Callable<Boolean>() {
                                @Override
                                public void call(Boolean result) {
                                    if (onAuthResultCallback != null) {
                                        if (result) {
                                            onAuthResultCallback.onAuthSuccess(account, AuthType.QUICK);
                                        } else {
                                            onAuthResultCallback.onAuthFailure(-2, "登录失败");
                                        }
                                    }
                                }
                            });
                        } else {
                            LogHelper.e("登录失败:" + result.getMsg());
                            if (onAuthResultCallback != null) {
                                // A non-1 login code and the server's message are passed to the
                                // callback unchanged.
                                onAuthResultCallback.onAuthFailure(result.getCode(), result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        loadingDialog.dismiss();
                        if (onAuthResultCallback != null) {
                            // Transport errors and cancellations both map to code -1, which keeps
                            // them apart from -2 for a failed local save and from the codes the
                            // server returns.
                            onAuthResultCallback.onAuthFailure(-1, "网络异常");
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        loadingDialog.dismiss();
                        if (onAuthResultCallback != null) {
                            onAuthResultCallback.onAuthFailure(-1, "网络异常");
                        }
                    }

                });
    }

}
