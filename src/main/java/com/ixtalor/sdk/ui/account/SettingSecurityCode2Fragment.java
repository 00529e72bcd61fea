/*
 * Second step of setting or changing the security password. It reads the verification code and
 * token handed over in its arguments, checks the two password fields, and posts them with the
 * logged-in account's token and mobile to the modPayPasswordNew endpoint. toBundle writes the
 * arguments that initData reads back, and initView wires the confirm button to confirmModify. A
 * loading dialog covers the request and is dismissed on success, error or cancel. When the server
 * answers with code 1, the Runnable set through setOnCompletedCallback is run so the host can move
 * on.
 */
package com.ixtalor.sdk.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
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
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.HashMap;

/**
 * 设置安全密码
 */
public class SettingSecurityCode2Fragment extends BaseFragment {
    // <editor-fold desc="Fields">

    private static final String EXTRA_VERIFY_CODE = "verify_code";
    /**
     * Argument keys shared by toBundle and initData. If the two sides disagree, initData silently
     * gets its empty defaults.
     */
    private static final String EXTRA_VERIFY_TOKEN = "verify_token";
    private static final String EXTRA_HAS_SECURITY_CODE = "has_security_code";

    private EditText etLevel2Pwd;
    private EditText etLevel2RePwd;

    private String verifyCode;
    private String verifyToken;
    /**
     * Only picks the wording of the success toast: true means an existing password is being
     * changed rather than set for the first time.
     */
    private boolean hasSecurityCode;

    /**
     * Run after the server accepts the new password. While it is null, even a code 1 response
     * shows the server message instead of the success toast.
     */
    private Runnable onCompletedCallback;
    private LoadingDialogWrapper loadingDialog;

    // </editor-fold>

    // <editor-fold desc="Public Methods">

    public static Bundle toBundle(boolean hasSecurityCode, String verifyCode, String verifyToken) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_VERIFY_CODE, verifyCode);
        bundle.putString(EXTRA_VERIFY_TOKEN, verifyToken);
        bundle.putBoolean(EXTRA_HAS_SECURITY_CODE, hasSecurityCode);
        return bundle;
    }

    public void setOnCompletedCallback(Runnable callback) {
        onCompletedCallback = callback;
    }

    // </editor-fold>

    // <editor-fold desc="Override Methods">

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_setting_security_code_2";
    }

    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());

        // 安全密码
        etLevel2Pwd = (EditText) findViewById(view, "xt_et_level2_pwd");
        // 再次输入安全密码
        etLevel2RePwd = (EditText) findViewById(view, "xt_et_level2_repwd");
        // 确认修改按钮
        View tvConfirm = findViewById(view, "xt_tv_set_level2_pwd_confirm");

        ViewHelper.setSingleClick(tvConfirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmModify(v);
            }
        });
    }

    @Override
    protected void initData() {
        // Missing arguments fall back to an empty bundle, so the code and token become empty
        // strings rather than null and are still sent in the request.
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        verifyCode = arguments.getString(EXTRA_VERIFY_CODE, "");
        verifyToken = arguments.getString(EXTRA_VERIFY_TOKEN, "");
        hasSecurityCode = arguments.getBoolean(EXTRA_HAS_SECURITY_CODE, false);
    }

    // </editor-fold>

    // <editor-fold desc="Private Methods">

    private void confirmModify(View view) {
        SoftKeyboardHelper.hideSoftInput(view);

        // The session check comes first, so a logged-out user gets the login prompt before any
        // field validation.
        Account account = AccountManager.with().getAccount();
        if (account == null || TextHelper.isEmpty(account.getToken())) {
            ToastHelper.show("请先登录");
            return;
        }

        // All runs of space characters are stripped before checking, e.g. "12 34 56" becomes
        // "123456"; a field holding only spaces therefore counts as empty.
        String password = TextHelper.getEditText(etLevel2Pwd).replaceAll(" +", "");
        if (TextHelper.isEmpty(password)) {
            ToastHelper.show("请输入安全密码");
            return;
        }

        String confirmPassword = TextHelper.getEditText(etLevel2RePwd).replaceAll(" +", "");
        if (TextHelper.isEmpty(confirmPassword)) {
            ToastHelper.show("请再次输入安全密码");
            return;
        }

        // Only lengths below 6 are rejected here, e.g. "12345". This runs before the match check,
        // so a short pair is reported as too short even when the two entries differ.
        if (password.length() < 6) {
            ToastHelper.show("安全密码必须为6位数字");
            return;
        }

        if (!password.equals(confirmPassword)) {
            ToastHelper.show("两次输入的密码不一直");
            return;
        }

        // Each of the three callbacks below dismisses this dialog, so it never stays up after the
        // request ends.
        loadingDialog.show();

        HashMap<String, String> params = new HashMap<>();

        // "token" carries the login session token, while "tokens" carries the verification token
        // from the first step.
        params.put("token", account.getToken());
        params.put("mobile", account.getMobile());
        params.put("pay_password", password);
        params.put("sms_code", verifyCode);
        params.put("tokens", verifyToken);

        ClientRequest.with().post(HostConstants.modPayPasswordNew, params,
                new Callback.PrepareCallback<String, ResultBody<Account>>() {
                    @Override
                    public ResultBody<Account> prepare(String result) throws Throwable {
                        // Turns the raw response string into a ResultBody before onSuccess
                        // receives it.
                        return Account.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<Account> result) {
                        loadingDialog.dismiss();
                        // Code 1 means the password was stored; any other code shows the message
                        // returned by the server.
                        if (result.getCode() == 1 && onCompletedCallback != null) {
                            ToastHelper.show(hasSecurityCode ? "修改成功" : "设置成功");
                            onCompletedCallback.run();
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Errors and cancellations show the same network-error toast and log the
                        // exception message.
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

    // </editor-fold>
}
