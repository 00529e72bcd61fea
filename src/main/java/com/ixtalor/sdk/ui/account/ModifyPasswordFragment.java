/*
 * Lets a logged-in user change the password: the commit button runs confirmModify, which reads the
 * old, new and repeated new password fields. It validates them locally, posts all values with the
 * stored token, and on server code 1 logs the user out through XTSDKApi so they must sign in with
 * the new password; the token-expired code opens the re-login dialog instead. The toolbar's
 * navigation button only runs the back callback supplied by the host.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.widget.EditText;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ModifyPasswordFragment extends BaseFragment {

    // 旧密码
    private EditText xt_old_pwd;
    // 新密码
    private EditText xt_new_pwd;
    // 重复新密码
    private EditText xt_re_new_pwd;

    // 返回事件回调
    private Runnable onBackCallback;

    /**
     * Without this callback the toolbar's back button does nothing.
     */
    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_modify_password";
    }

    @Override
    protected void initView(View view) {
        // 标题栏
        MaterialToolBar toolBar = findViewById(view, "modify_password_toolbar");
        toolBar.setTitleSize(16);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        // 旧密码
        xt_old_pwd = findViewById(view, "xt_old_pwd");
        // 新密码
        xt_new_pwd = findViewById(view, "xt_new_pwd");
        // 重复新密码
        xt_re_new_pwd = findViewById(view, "xt_re_new_pwd");
        // 确认修改按钮
        View tvCommitChange = findViewById(view, "xt_commit_change");
        ViewHelper.setSingleClick(tvCommitChange, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmModify();
            }
        });
    }

    /**
     * 确认修改提交修改
     */
    private void confirmModify() {
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        // 旧密码
        String old_password = TextHelper.getEditText(xt_old_pwd).replaceAll(" +", "");
        // All three fields have runs of spaces removed before checking, so a password typed with
        // spaces is validated and sent without them.
        if (TextHelper.isEmpty(old_password)) {
            ToastHelper.show("请输入原密码");
            return;
        }
        // 新密码
        String new_password = TextHelper.getEditText(xt_new_pwd).replaceAll(" +", "");
        if (TextHelper.isEmpty(new_password)) {
            ToastHelper.show("请输入新密码");
            return;
        }

        // Only the new password goes through TextHelper.verifyPassword; the old one is only
        // checked for being non-empty.
        if (!TextHelper.verifyPassword(new_password)) {
            ToastHelper.show("新密码格式不正确");
            return;
        }
        // 重复输入新密码
        String new_again_password = TextHelper.getEditText(xt_re_new_pwd).replaceAll(" +", "");
        // 判断两次输入的新密码是否一致
        if (!new_password.equals(new_again_password)) {
            // The comparison uses the space-stripped values, so "ab c1" and "abc1" match; an empty
            // repeat fails here because an empty new password was already rejected.
            ToastHelper.show("两次输入的新密码不一致");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("old_password", old_password);
        map.put("new_password", new_password);
        // The repeated value is sent too, even though equality was already checked here.
        map.put("new_again_password", new_again_password);
        ClientRequest.with().post(
                HostConstants.changePassword, map,
                new Callback.PrepareCallback<String, ResultBody<?>>() {

                    @Override
                    // 预处理回调结果
                    public ResultBody<?> prepare(String result) throws Throwable {
                        LogHelper.d("修改密码成功:" + result);
                        return ResultBody.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<?> result) {
                        // On code 1 logout follows the toast at once, ending the current login.
                        if (result.getCode() == 1) {
                            ToastHelper.show("修改密码成功请重新登录");
                            // 退出登录
                            XTSDKApi.with().logout();
                        } else if (result.getCode() == ResultBody.TOKEN_EXCEED) {
                            // token失效，重新登录
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            ToastHelper.show("修改密码失败:" + result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // No loading dialog is used on this screen, so failures only toast and
                        // log.
                        ToastHelper.show("网络异常");
                        LogHelper.e(ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("网络异常");
                        LogHelper.e(cex.getMessage());
                    }
                });
    }
}
