/*
 * Collects a name and an ID card number, validates them locally, and verifies them in two server
 * requests. submitAuthentication posts the token, ID and name to getUserPi. On code 1 it saves the
 * name, card and returned pi to the account and calls checkRealNamePlayerMeetsCriteria. That
 * method posts the token to getUserIndulgeNew and reports either onAuthSuccess or
 * showAntiAddictionAlertDialog. Errors, cancellations and a non-1 first code go through
 * setAuthenticationFailure. The window width is recomputed in initData, on resume and on each
 * configuration change.
 */
package com.ixtalor.sdk.ui.realname;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 实名认证对话框
 */
public class RealNameAddictionEditorDialog extends BaseDialogFragment {

    /**
     * These hold the name and the card number typed into the form and are read once per
     * submission.
     */
    private TextView etName, etCard;

    /**
     * This is the listener the provider installs. onAuthSuccess receives the status and pi from
     * the first response together with the space-stripped name and card.
     */
    public interface OnRealNameAuthResultCallback {
        void showAntiAddictionAlertDialog();

        void onAuthSuccess(int status, String pi, String realname, String identity);

        void onAuthFailure(String errorMsg);
    }

    /**
     * May be null. Every call through it is guarded.
     */
    private OnRealNameAuthResultCallback onRealNameAuthResultCallback;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_real_name_auth_edit";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        etName = (TextView) findViewById(view, "xt_tv_name");
        etCard = (TextView) findViewById(view, "xt_tv_card");
        findViewById(view, "xt_tv_confirm_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAuthentication();
            }
        });
        // Closes the form without calling any result callback.
        findViewById(view, "xt_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            LogHelper.d("实名认证警告弹框——>返回");
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        //初始化窗口大小
        setDialogWindowSize(getResources().getConfiguration());
        // Only the back button and the server outcomes close the form.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied again on every resume so that the size follows the current configuration.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * 设置Dialog对话框大小数据
     *
     * @param newConfig Configuration
     */
    private void setDialogWindowSize(Configuration newConfig) {
        // Before the dialog exists there is no window to size, so nothing happens.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            // Width is a share of screenWidthDp: 70% in portrait and 40% otherwise. For example,
            // 411dp in portrait gives 287.7, which intValue truncates to 287dp before
            // DisplayHelper converts it to pixels.
            Number rate = newConfig.screenWidthDp * (isPortrait ? 0.7f : 0.4f);
            window.setLayout(DisplayHelper.dp2px(getActivity(), rate.intValue()), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }


    private void submitAuthentication() {
        // Without a login token the form shows a toast and sends nothing.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        // Removes every run of plain spaces, including inner ones, so "a b  c" becomes "abc". The
        // cleaned values are what is checked, sent and saved.
        final String name = etName.getText() != null ? etName.getText().toString().replaceAll(" +", "") : "";
        final String card = etCard.getText() != null ? etCard.getText().toString().replaceAll(" +", "") : "";
        if (TextHelper.isEmpty(name)) {
            ToastHelper.show("姓名不能为空！");
            return;
        }
        if (TextHelper.isEmpty(card)) {
            ToastHelper.show("身份证号不能为空！");
            return;
        }
        // A non-empty card must still pass TextHelper.isIdCard before any request is made.
        if (!TextHelper.isIdCard(card)) {
            ToastHelper.show("请输入正确的证件号码");
            return;
        }
        HashMap<String, String> queries = new HashMap<>();
        queries.put("token", token);
        queries.put("idcard", card);
        queries.put("realname", name);

        ClientRequest.with().post(HostConstants.getUserPi, queries, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
             @Override
             public ResultBody<Pair<Integer, String>> prepare(String rawResult) throws Throwable {
                 LogHelper.d("实名认证结果：" + (TextHelper.isNotEmpty(rawResult) ? rawResult : ""));
                 JSONObject jsonResponse = new JSONObject(rawResult);
                 int code = jsonResponse.optInt("code");
                 String msg = jsonResponse.optString("msg");
                 // When data is present, real_status and pi are paired. Missing fields default to
                 // 0 and "" through optInt and optString.
                 if (jsonResponse.has("data") && jsonResponse.optJSONObject("data") != null) {
                     JSONObject jsonData = jsonResponse.optJSONObject("data");
                     int realStatus = jsonData.optInt("real_status");
                     String pi = jsonData.optString("pi");
                     return ResultBody.create(Pair.create(realStatus, pi), code, msg);
                 }
                 // Without a data object the body carries only the code and message.
                 return ResultBody.create(code, msg);
             }

             @Override
             public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                 // Only code 1 moves on to the second check. Any other code is reported as a
                 // failure with the server message.
                 if (result.getCode() == 1) {
                     final int status = result.getData().first;
                     final String pi = result.getData().second;
                     // The account is updated before the criteria check, so it keeps the name,
                     // card and pi even when that check later leads to the anti-addiction dialog.
                     AccountManager.with().modifyAccount(
                             new KeyValue("real_name", name),
                             new KeyValue("id_card", card),
                             new KeyValue("pi", pi));
                     checkRealNamePlayerMeetsCriteria( status, pi, name, card);
                 } else {
                     setAuthenticationFailure(result.getMsg());
                 }
             }

             @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                 // An empty message makes the provider fall back to its own failure text.
                 setAuthenticationFailure("");
             }

             @Override
            public void onCancelled(Callback.CancelledException cex) {
                 setAuthenticationFailure("");
             }
        });
    }


    /**
     * 实名玩家是否满足条件
     */
    private void checkRealNamePlayerMeetsCriteria(final int status, final String pi, final String realname, final String identity) {
        // The second request sends only the token, read again from AccountManager.
        HashMap<String, String> queries = new HashMap<>();
        queries.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.getUserIndulgeNew, queries, new Callback.PrepareCallback<String, ResultBody<Integer>>() {
            @Override
            public ResultBody<Integer> prepare(String rawResult) throws Throwable {
                JSONObject jsonResponse = new JSONObject(rawResult);
                int code = jsonResponse.optInt("code");
                String msg = jsonResponse.optString("msg");
                if (jsonResponse.has("data") && jsonResponse.optJSONObject("data") != null) {
                    JSONObject jsonData = jsonResponse.optJSONObject("data");
                    // The state comes from data.code, which is separate from the top-level code.
                    int state = jsonData.optInt("code");
                    return ResultBody.create(state, code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<Integer> result) {
                // Success requires top-level code 1 and a state of 0. Code 1 with state 2, or any
                // other top-level code, leads to the anti-addiction branch, not the failure path.
                if (result.getCode() == 1 && result.getData() == 0) {
                    //认证成功
                    if (onRealNameAuthResultCallback != null) {
                        onRealNameAuthResultCallback.onAuthSuccess(status, pi, realname, identity);
                    }
                } else {
                    //显示防沉迷
                    if (onRealNameAuthResultCallback != null) {
                        onRealNameAuthResultCallback.showAntiAddictionAlertDialog();
                    }
                }
                // The form closes in both branches once the listener has been told.
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellations of the second request use the same failure path as the
                // first request.
                setAuthenticationFailure("");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                setAuthenticationFailure("");
            }
        });
    }


    /**
     * 通知认证失败并关闭对话框
     */
    private void setAuthenticationFailure(String errorMessage) {
        // Notifies the listener first and then closes the form.
        if (onRealNameAuthResultCallback != null) {
            onRealNameAuthResultCallback.onAuthFailure(errorMessage);
        }
        dismissAllowingStateLoss();
    }


    /**
     * The provider sets this right after showing the dialog, before any submit tap can start a
     * request.
     */
    public void setOnRealNameAuthResultCallback(OnRealNameAuthResultCallback realNameAuthResultCallback) {
        this.onRealNameAuthResultCallback = realNameAuthResultCallback;
    }
}
