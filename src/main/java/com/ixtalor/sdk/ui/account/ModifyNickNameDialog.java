/*
 * Lets a logged-in user change the nickname in a centered dialog that touching outside does not
 * close. Typing updates a counter of the text with spaces removed. The submit button checks the
 * token and the stripped nickname, then posts both to the change-nickname endpoint. On a success
 * code it writes the server's nickname into the local account, passes it to the completion
 * callback and closes. The window width is recomputed from the orientation on first data load, on
 * every resume and on each configuration change.
 */
package com.ixtalor.sdk.ui.account;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改昵称弹窗
 */
public class ModifyNickNameDialog extends BaseDialogFragment {

    // 昵称输入框
    private EditText etNickname;
    // 事件回调
    private Callback.Callable<String> onCompletedCallback;

    /**
     * Called only on a successful response; it may stay null.
     */
    public void setOnCompletedCallback(Callback.Callable<String> onCompletedCallback) {
        this.onCompletedCallback = onCompletedCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_modify_nickname";
    }

    @Override
    protected void initView(View view) {
        // Stops outside touches and the default back handling from cancelling; the key listener
        // below closes the dialog on back itself.
        setCancelable(false);
        // 昵称输入框
        etNickname = findViewById(view, "xt_et_nickname");
        // 输入长度
        final TextView tvCount = findViewById(view, "xt_tv_count");
        ViewHelper.setOnAfterTextChangedListener(etNickname,
                new Callback.Callable<String>() {
                    @Override
                    public void call(String text) {
                        // Only space characters are removed, so "a b  c" counts as 3 and shows
                        // "3/8"; the 8 is fixed text in the format.
                        String result = text.replaceAll(" +", "");
                        tvCount.setText(String.format("%s/8", result.length()));
                    }
                });
        // 取消按钮
        findViewById(view, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 提交按钮
        findViewById(view, "xt_tv_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyNickname();
            }
        });
        // 监听按返回键
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and closes the dialog despite setCancelable(false); other keys
                // fall through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so the size follows the configuration current at that time.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            // Width is a fraction of the screen width in dp: 400 dp in portrait gives 260 dp, and
            // 800 dp in landscape gives 320 dp. intValue truncates the result before it is
            // converted to pixels.
            Number width = newConfig.screenWidthDp * (portrait ? 0.65f : 0.4f);
            window.setLayout(DisplayHelper.dp2px(getActivity(), width.intValue()),
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // A transparent window background leaves only the layout's own background visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 提交修改
     */
    private void modifyNickname() {
        final String token = AccountManager.with().getToken();
        // Checked before the input, so a logged-out user sees the login prompt even when the field
        // is empty.
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        // Input made only of spaces becomes empty here and is rejected below; the stripped value
        // is what gets sent.
        String nickname = TextHelper.getEditText(etNickname).replaceAll(" +", "");
        if (TextHelper.isEmpty(nickname)) {
            ToastHelper.show("请输入昵称");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("nickname", nickname);
        ClientRequest.with().post(
                HostConstants.changeNickName, map,
                new Callback.PrepareCallback<String, ResultBody<Account>>() {

                    @Override
                    // 预处理回调结果
                    public ResultBody<Account> prepare(String result) throws Throwable {
                        // Turns the raw response text into a ResultBody carrying an Account.
                        return Account.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<Account> result) {
                        // Code 1 means success; any other code shows the server's message and
                        // keeps the dialog open for another try.
                        if (result.getCode() == 1) {
                            ToastHelper.show("昵称修改成功");
                            // The local account and the callback get the nickname from the
                            // response data rather than the typed text.
                            String nickname = result.getData().getNickname();
                            AccountManager.with().modifyAccount(new KeyValue("nickname", nickname));
                            if (onCompletedCallback != null) {
                                onCompletedCallback.call(nickname);
                            }
                            // Allows closing even if the response arrives after the host's state
                            // has been saved.
                            dismissAllowingStateLoss();
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Errors and cancellation show the same failure toast and leave the dialog
                        // open.
                        ToastHelper.show("昵称修改失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("昵称修改失败");
                    }
                });
    }
}
