/*
 * A screen for naming a secondary account. It works in add mode when its arguments hold no
 * SecondaryAccount and in modify mode when they hold one, and initData picks the mode. initView
 * wires the toolbar, the 12-character input with a live "n/12" counter, and the cancel action. The
 * confirm action trims and checks the nickname, shows the loading dialog and posts token,
 * nickname, MAC (plus id when modifying) to the server. A result code of 1 fires the add or modify
 * callback the host set; any other code shows the server message.
 */
package com.ixtalor.sdk.ui.account;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * 小号修改/添加界面
 */
public class SecondaryAccountModifyFragment extends BaseFragment {

    /**
     * Argument key read by initData; toBundle is the matching way to build the arguments.
     */
    private static final String EXTRA_SECONDARY_ACCOUNT = "secondary_account";

    /**
     * A null account gives a bundle that opens the screen in add mode.
     */
    public static Bundle toBundle(SecondaryAccount account) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SECONDARY_ACCOUNT, account);
        return bundle;
    }

    private LoadingDialogWrapper loadingDialog;
    private MaterialToolBar toolBar;

    private EditText editText;
    private TextView tvLength;
    private TextView confirmView;

    /**
     * Each callback may stay null, and every call site checks for null, so an unset callback makes
     * that action a no-op.
     */
    private Runnable onBackCallback;              // 返回事件回调
    private Runnable onAddAccountCallback;        // 添加小号回调
    private Runnable onModifyAccountCallback;     // 修改小号回调

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    public void setOnAddAccountCallback(Runnable onAddAccountCallback) {
        this.onAddAccountCallback = onAddAccountCallback;
    }

    public void setOnModifyAccountCallback(Runnable onModifyAccountCallback) {
        this.onModifyAccountCallback = onModifyAccountCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_secondary_account_modify";
    }

    @Override
    protected void initView(View view) {
        // Created in initView so both request paths can show it and then dismiss it on every
        // outcome.
        loadingDialog = LoadingDialogWrapper.create(getActivity());

        toolBar = findViewById(view, "secondary_account_modify_toolbar");
        toolBar.setTitleSize(16); // 设置默认字体大小
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        editText = findViewById(view, "xt_et_small");
        tvLength = findViewById(view, "xt_tv_length");
        confirmView = findViewById(view, "xt_tv_determine");

        // Installs the filters before the text-changed listener, so the counter only ever sees
        // filtered text.
        setEditTextInhibitInputSpace(editText);

        ViewHelper.setOnAfterTextChangedListener(editText, new Callback.Callable<String>() {

            @Override
            public void call(String result) {
                // Shows the current length against the same limit of 12 as the LengthFilter, e.g.
                // "5/12" after typing five characters.
                tvLength.setText(String.format("%s/%s", result.length(), 12));
            }
        });

        // Cancel does exactly what the toolbar navigation does: it only runs onBackCallback.
        findViewById(view, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
    }

    /**
     * 禁止输入空格、限制输入长度
     */
    private void setEditTextInhibitInputSpace(EditText editText) {
        // Setting the filter array replaces any filters the layout declared on this EditText.
        editText.setFilters(new InputFilter[]{new InputFilter() {

            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning "" drops this input and returning null keeps it as typed, so only a
                // source equal to a single space is removed.
                if (source.equals(" ")) return "";
                return null;
            }

        }, new InputFilter.LengthFilter(12)});
    }

    @Override
    protected void initData() {
        // Falls back to an empty bundle so a missing argument set means add mode instead of a null
        // dereference.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;

        final SecondaryAccount account = bundle.getParcelable(EXTRA_SECONDARY_ACCOUNT);
        toolBar.setTitle(account == null ? "添加小号" : "修改小号");

        if (account != null) {
            editText.setText(account.getNickname());
        }

        // The captured final account fixes the mode for the life of this listener; the modify path
        // sends the id that was read here.
        ViewHelper.setSingleClick(confirmView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (account == null) {
                    addSecondaryAccount();
                } else {
                    modifySecondaryAccount(account.getId());
                }
            }
        });
    }

    /**
     * 添加小号
     */
    private void addSecondaryAccount() {
        // A missing login token stops the request before any validation or network call.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        String nickName = editText.getText().toString().trim();
        // The check runs on the trimmed text, so "  ab " becomes "ab" of length 2 and is rejected,
        // while the upper bound matches the LengthFilter.
        if (TextHelper.isEmpty(nickName) || nickName.length() < 3 || nickName.length() > 12) {
            ToastHelper.show("小号昵称格式不符");
            return;
        }

        // Every callback below dismisses this, so the dialog never stays up after the request
        // ends.
        loadingDialog.show();

        Map<String, String> parameters = new HashMap<>();
        parameters.put("token", token);
        parameters.put("nickname", nickName);
        parameters.put("mac", DeviceHelper.getMacAddress());

        // prepare turns the raw response into a ResultBody before onSuccess sees it; an exception
        // thrown while parsing is expected to arrive in onError.
        ClientRequest.with().post(HostConstants.userPlayRegister, parameters, new Callback.PrepareCallback<String, ResultBody<String>>() {

            @Override
            public ResultBody<String> prepare(String rawResult) throws Throwable {
                return ResultBody.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialog.dismiss();
                // Only code 1 counts as success; for any other code the server's own message is
                // shown.
                if (result.getCode() == 1) {
                    ToastHelper.show("添加成功");
                    if (onAddAccountCallback != null) {
                        onAddAccountCallback.run();
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellations show the same toast, log the message and hide the
                // loading dialog.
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
     * 修改小号
     */
    private void modifySecondaryAccount(int id) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        // Same trimming and 3 to 12 length rule as in addSecondaryAccount, so both modes accept
        // the same nicknames.
        String nickName = editText.getText().toString().trim();
        if (TextHelper.isEmpty(nickName) || nickName.length() < 3 || nickName.length() > 12) {
            ToastHelper.show("小号昵称格式不符");
            return;
        }

        loadingDialog.show();

        Map<String, String> parameters = new HashMap<>();
        parameters.put("token", token);
        parameters.put("nickname", nickName);
        // The only extra parameter over the add request: the id of the account being renamed.
        parameters.put("id", String.valueOf(id));
        parameters.put("mac", DeviceHelper.getMacAddress());

        // The result is typed with a wildcard because only its code and message are read.
        ClientRequest.with().post(HostConstants.userPlayCrt, parameters, new Callback.PrepareCallback<String, ResultBody<?>>() {

            @Override
            public ResultBody<?> prepare(String rawResult) throws Throwable {
                return ResultBody.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    ToastHelper.show("修改成功");
                    if (onModifyAccountCallback != null) {
                        onModifyAccountCallback.run();
                    }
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
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }
}
