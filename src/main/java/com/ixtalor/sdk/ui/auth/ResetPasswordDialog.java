/*
 * Collects a new password twice and submits it, along with a phone number, SMS code and token
 * passed in as arguments, to reset an account's password. toBundle builds the arguments that
 * initData reads back into fields, and initView wires the two eye icons, the back button and the
 * submit button. On submit, resetPassword strips spaces, checks the two entries locally, then
 * posts the request while a loading dialog is shown. Every request outcome dismisses the loading
 * dialog; any server reply also closes this dialog, while a network error or cancellation leaves
 * it open for another try.
 */
package com.ixtalor.sdk.ui.auth;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.SoftKeyboardHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordDialog extends BaseDialogFragment {
    /**
     * Argument keys shared by toBundle and initData; renaming one side alone makes the matching
     * field come back null.
     */
    private static final String EXTRA_MOBILE = "mobile";
    private static final String EXTRA_SMS_CODE = "sms_code";
    private static final String EXTRA_TOKEN = "token";
    private LoadingDialogWrapper loadingDialog;
    /**
     * Read only from the arguments in initData and sent unchanged as the mobile request field;
     * code and tokenCode below are handled the same way for sms_code and token.
     */
    private String phone;
    private EditText newPassword;
    private ImageView lookNewPwdIcon;
    private EditText againNewPassword;
    private ImageView lookAgainNewPwdIcon;
    private String code;
    private String tokenCode;

    /**
     * Builds the arguments this dialog expects. Without them, initData falls back to an empty
     * bundle, and all three values become null and go into the request map as null.
     */
    public static Bundle toBundle(String mobile, String code, String token){
        Bundle extras = new Bundle();
        extras.putString(ResetPasswordDialog.EXTRA_MOBILE, mobile);
        extras.putString(ResetPasswordDialog.EXTRA_SMS_CODE, code);
        extras.putString(ResetPasswordDialog.EXTRA_TOKEN, token);
        return extras;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_forget_password";
    }

    @Override
    protected void initView(View view) {
        // Created once per view and shared by the single request path in resetPassword, whose
        // every callback dismisses it.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        newPassword = findViewById(view, "xt_et_new_password");
        lookNewPwdIcon = findViewById(view, "xt_look_new_pwd_icon");
        againNewPassword = findViewById(view, "xt_et_again_new_password");
        lookAgainNewPwdIcon = findViewById(view, "xt_look_again_new_pwd_icon");
        lookNewPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each eye icon toggles only its own field, so the two fields can be masked or
                // shown independently.
                setPasswordEye(newPassword, lookNewPwdIcon);
            }
        });
        lookAgainNewPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(againNewPassword, lookAgainNewPwdIcon);
            }
        });
        findViewById(view, "xt_tv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a reply arrives this is the only way to close the dialog, because
                // initData makes it non-cancelable.
                dismissAllowingStateLoss();
            }
        });
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    @Override
    protected void initData() {
        setCancelable(false);
        // Applied here, again in onResume and on every configuration change, so the width follows
        // rotation; it does nothing while no dialog exists.
        setDialogWindowSize(getResources().getConfiguration());
        // Missing arguments are read as an empty bundle, so each getString returns null instead of
        // throwing.
        Bundle extras = (getArguments() != null) ? getArguments() : Bundle.EMPTY;
        phone = extras.getString(ResetPasswordDialog.EXTRA_MOBILE);
        code = extras.getString(ResetPasswordDialog.EXTRA_SMS_CODE);
        tokenCode = extras.getString(ResetPasswordDialog.EXTRA_TOKEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * The width is a share of the current screen width in dp: 70% in portrait, 40% otherwise,
     * truncated by intValue and then passed through DisplayHelper.dp2px. For example, 411 dp in
     * portrait gives 287.7, which truncates to 287. The height wraps its content, the background
     * is made transparent and the window is centered.
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = (configuration.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Number windowSize = configuration.screenWidthDp * (isPortrait ? .7F : .4F);
            int screenWidthDp = DisplayHelper.dp2px(getActivity(), windowSize.intValue());
            window.setLayout(screenWidthDp, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 切换是否展示明文密码
     */
    private void setPasswordEye(final EditText editText, ImageView pwdIcon) {
        // An input type of exactly 144 masks the text; any other value, including whatever the
        // field has before the first tap, reveals it. The key listener installed in each branch
        // sets the input type that the next tap reads back here.
        if (144 == editText.getInputType()) {
            // Both branches limit typed characters to ASCII digits and letters, so after the first
            // toggle spaces and symbols can no longer be entered.
            editText.setKeyListener(new DigitsKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
            });
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // The icon is switched together with the mode so it always matches what the field
            // currently shows.
            pwdIcon.setImageDrawable(getDrawable("xt_password_unlook"));
        } else {
            editText.setKeyListener(new DigitsKeyListener() {

                @Override
                protected char[] getAcceptedChars() {
                    return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }
            });
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdIcon.setImageDrawable(getDrawable("xt_password_look"));
        }
        // 光标位置设置
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * Validation runs in this order: a non-empty new password, then an exact match between the two
     * entries, then TextHelper.verifyPassword. A toast reports the first failing check, and
     * nothing is sent to the server.
     */
    private void resetPassword() {
        // The keyboard is hidden first so it does not cover the toasts or the loading dialog.
        SoftKeyboardHelper.hideSoftInput(againNewPassword);
        // All spaces are removed before any check, so "ab c d" is compared and sent as "abcd", and
        // an entry of only spaces counts as empty.
        String newPwd = TextHelper.getEditText(newPassword).replaceAll(" +", "");
        String againPwd = TextHelper.getEditText(againNewPassword).replaceAll(" +", "");
        if (TextHelper.isEmpty(newPwd)) {
            ToastHelper.show("请输入新密码");
            return;
        }
        if (!newPwd.equals(againPwd)) {
            ToastHelper.show("两次密码输入不一致");
            return;
        }
        if (TextHelper.verifyPassword(newPwd) && TextHelper.verifyPassword(againPwd)) {
            // The request carries the phone, SMS code and token received through the arguments,
            // plus the stripped new password.
            Map<String, String> params = new HashMap<>();
            params.put("mobile", phone);
            params.put("sms_code", code);
            params.put("password", newPwd);
            params.put("token", tokenCode);
            // Shown just before posting; each of the three callbacks below dismisses it.
            loadingDialog.show();
            ClientRequest.with().post(HostConstants.forgetPasswordNew, params, new Callback.PrepareCallback<String, ResultBody<Account>>() {

                @Override
                public ResultBody<Account> prepare(String result) throws Throwable {
                    // Parses the raw response text into a ResultBody before onSuccess receives it.
                    return Account.format(result);
                }

                @Override
                public void onSuccess(ResultBody<Account> result) {
                    loadingDialog.dismiss();
                    // A code of 1 means the reset succeeded; any other code shows the server's
                    // message.
                    if (result.getCode() == 1) {
                        ToastHelper.show("重置密码成功");
                    } else {
                        ToastHelper.show(String.format("重置密码失败：%s", result.getMsg()));
                    }
                    // Runs for both success and server-reported failure, so the user has to reopen
                    // the flow to retry after a rejected reset.
                    dismissAllowingStateLoss();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Unlike onSuccess, this keeps the dialog open, so the user can submit again
                    // with the same entries.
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
        } else {
            ToastHelper.show("密码格式不正确");
        }
    }

}
