/*
 * Handles login with account and password. It reads the two fields, posts them to the login
 * endpoint, saves the returned account and reports the outcome through an optional
 * OnAuthResultCallback. initView wires the password visibility toggle, the forgot-password link
 * and the login button. initData then builds the login record popup, anchored to the account
 * field's parent, whose picked item fills the account field. The forgot-password flow chains two
 * dialogs: the first hands the mobile, code and token to the reset dialog. One loading dialog is
 * shown before the request and dismissed on each of the success, error and cancel paths.
 */
package com.ixtalor.sdk.ui.auth;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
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

/**
 * 描述：账号密码登录授权实现
 */
public class AccountLoginFragment extends BaseFragment {

    /**
     * Acts as the toggle for the record popup. Its selected state and rotation track whether the
     * popup is open.
     */
    private ImageView loginExtendArrow;
    private EditText xtEditAccount;
    private EditText xtEditPassword;
    private ImageView xtLookPwdIcon;
    private LoginRecordWindow loginRecordWindow;
    private LoadingDialogWrapper loadingDialog;
    /**
     * Can stay null, and every report checks it first, so without it login results are silently
     * dropped.
     */
    private OnAuthResultCallback onAuthResultCallback;

    public static AccountLoginFragment getDefault() {
        return new AccountLoginFragment();
    }

    public void setOnAuthResultCallback(OnAuthResultCallback callback) {
        this.onAuthResultCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_pwd_login";
    }

    @Override
    protected void initView(View rootView) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        xtEditAccount = findViewById(rootView, "xt_edit_account");
        loginExtendArrow = findViewById(rootView, "xt_rl_record_icon");
        xtEditPassword = findViewById(rootView, "xt_edit_password");
        xtLookPwdIcon = findViewById(rootView, "xt_rl_look_pwd_icon");

        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(xtEditPassword);
            }
        });
        ViewHelper.setSingleClick(findViewById(rootView, "xt_forget_password"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 显示忘记密码弹窗
                        showForgetPasswordDialog();
                    }
                });
        ViewHelper.setSingleClick(findViewById(rootView, "xt_tv_login"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doLogin();
                    }
                });
    }

    @Override
    protected void initData() {
        // Built in initData rather than initView because it anchors to the parent of the account
        // field that initView looks up.
        loginRecordWindow = new LoginRecordWindow(getActivity());
        loginRecordWindow.create((View) xtEditAccount.getParent());
        loginRecordWindow.setOnItemClickCallback(new OnConsumer<LoginRecord>() {
            @Override
            public void accept(LoginRecord value) {
                xtEditAccount.setText(value.getAccount());
            }
        });
        // Resets only the arrow rotation when the popup closes. The arrow's selected state is left
        // as it was.
        loginRecordWindow.setOnDismissCallback(new Runnable() {
            @Override
            public void run() {
                loginExtendArrow.animate().rotationX(0).start();
            }
        });
        ViewHelper.setSingleClick(loginExtendArrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup counts as open if the arrow is selected or the popup is showing. After
                // the popup closes on its own, the arrow is still selected, so the next tap only
                // clears that state and a second tap reopens it.
                if (v.isSelected() || loginRecordWindow.isShowing()) {
                    loginExtendArrow.animate().rotationX(0).start();
                    loginRecordWindow.dismiss();
                    v.setSelected(false);
                    return;
                }
                // A 180 degree rotation around the X axis flips the arrow vertically to mark the
                // popup as open.
                loginExtendArrow.animate().rotationX(180).start();
                loginRecordWindow.show();
                v.setSelected(true);
            }
        });
    }

    private void setPasswordEye(EditText editText) {
        // Only the exact visible-password flags count as visible. Any other input type, including
        // a plain password type from the layout, counts as hidden, so the first tap reveals the
        // text.
        if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            xtLookPwdIcon.setImageDrawable(getDrawable("xt_password_unlook"));
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            xtLookPwdIcon.setImageDrawable(getDrawable("xt_password_look"));
        }
        // Changing the input type resets the cursor, so it is moved back to the end of the text.
        editText.setSelection(editText.getText().toString().length());
    }

    private void showForgetPasswordDialog() {
        ForgetPasswordDialog dialog = new ForgetPasswordDialog();
        dialog.showDialog(getActivity().getFragmentManager());
        // The callback receives the mobile, code and token from the first dialog and opens the
        // reset dialog with them.
        dialog.setCallback(new ForgetPasswordDialog.OnForgetPasswordCallback() {
            @Override
            public void onCallback(String mobile, String authCode, String authToken) {
                showResetPasswordDialog(mobile, authCode, authToken);
            }
        });
    }

    private void showResetPasswordDialog(String mobile, String authCode, String authToken) {
        // The class's simple name serves as the fragment tag, and the three values travel in the
        // bundle as arguments.
        String tag = ResetPasswordDialog.class.getSimpleName();
        Bundle bundle = ResetPasswordDialog.toBundle(mobile, authCode, authToken);
        ResetPasswordDialog dialog = new ResetPasswordDialog();
        dialog.showDialog(getActivity().getFragmentManager(), tag, bundle);
    }

    private void doLogin() {
        // Removes every run of spaces, not just leading or trailing ones: "ab c " becomes "abc".
        String xt_account = TextHelper.getEditText(xtEditAccount).replaceAll(" +", "");
        if (TextHelper.isEmpty(xt_account)) {
            ToastHelper.show("请输入3011账号或手机号!");
            return;
        }
        // The same stripping applies to the password, so any spaces the user typed are removed
        // before sending.
        String xt_password = TextHelper.getEditText(xtEditPassword).replaceAll(" +", "");
        if (TextHelper.isEmpty(xt_password)) {
            ToastHelper.show("请输入账号密码!");
            return;
        }
        // Sent as form fields named "username" and "password".
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("username", xt_account);
        fieldMap.put("password", xt_password);

        loadingDialog.show();
        ClientRequest.with().post(HostConstants.login, fieldMap,
                new Callback.PrepareCallback<String, ResultBody<Account>>() {
                    // Turns the raw response string into a ResultBody before onSuccess receives
                    // it. A throw here goes to the callback's error handling instead.
                    @Override
                    public ResultBody<Account> prepare(String rawResult) throws Throwable {
                        return Account.format(rawResult);
                    }

                    @Override
                    public void onSuccess(ResultBody<Account> result) {
                        // Records ACCOUNT as the auth mode for every response that reaches
                        // onSuccess, including ones whose code is not 1.
                        PreferencesHelper.getDefault().put("auth_mode",
                                AuthType.ACCOUNT.name());
                        loadingDialog.dismiss();
                        // Code 1 means login succeeded. Any other code is passed on with the
                        // server's message.
                        if (result.getCode() == 1) {
                            Account data = result.getData();
                            // Saves the space-stripped input as the login name. The callback
                            // reports success only if the save succeeds, and otherwise reports
                            // code -2.
                            AccountManager.with().save(data, xt_account, AuthType.ACCOUNT,
                                    new Callback.Callable<Boolean>() {
                                        @Override
                                        public void call(Boolean success) {
                                            if (onAuthResultCallback == null) return;
                                            if (success) {
                                                onAuthResultCallback.onAuthSuccess(data, AuthType.ACCOUNT);
                                            } else {
                                                onAuthResultCallback.onAuthFailure(-2, "登录失败");
                                            }
                                        }
                                    });
                        } else {
                            LogHelper.e("登录失败:" + result.getMsg());
                            if (onAuthResultCallback != null)
                                onAuthResultCallback.onAuthFailure(result.getCode(), result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Network errors and cancellation both report code -1 with the same
                        // message.
                        loadingDialog.dismiss();
                        if (onAuthResultCallback != null)
                            onAuthResultCallback.onAuthFailure(-1, "网络异常");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        loadingDialog.dismiss();
                        if (onAuthResultCallback != null)
                            onAuthResultCallback.onAuthFailure(-1, "网络异常");
                    }
                });
    }
}
