/*
 * A dialog where the user types feedback and sends it to the server with the login token. Every
 * space is removed from the text before it is checked and sent. The window is sized in initData,
 * on each resume and on each configuration change, so its width follows rotation: seven tenths of
 * the screen width in portrait and four tenths in landscape. The dialog closes on its cancel
 * button, on the back key, or after a response with code 1.
 */
package com.ixtalor.sdk.ui.customer;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈页面
 */
public class FeedbackDialog extends BaseDialogFragment {
    @Override
    protected String getLayoutResName() {
        return "xt_dialog_feedback";
    }

    @Override
    protected void initView(View v) {
        // Outside touches no longer dismiss the dialog. The back key is handled by the key
        // listener below.
        setCancelable(false);
        final EditText etFeedback = findViewById(v, "xt_et_feedback");
        findViewById(v,"xt_tv_feedback_cancel")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissAllowingStateLoss();
                    }
                });
        findViewById(v, "xt_tv_feedback_submit")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The pattern " +" removes every run of plain spaces, including inner
                        // ones, so "a b c" is sent as "abc". Tabs and newlines stay. Input made
                        // only of spaces becomes empty and is rejected in submitFeedback.
                        String input = TextHelper.getEditText(etFeedback)
                                .replaceAll(" +", "");
                        submitFeedback(input);
                    }
                });
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key after dismissing. Every other key falls
                // through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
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
        // Repeated on each resume so the size is reapplied whenever the dialog comes back to the
        // front.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * set size of dialog
     */
    private void setDialogWindowSize(Configuration configuration) {
        // Without a dialog there is no window to size, so the call does nothing.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            // The factor is multiplied by 0.1. For example, a 360dp-wide portrait screen gives 360
            // * 0.7 = 252dp, and a 640dp landscape screen gives 640 * 0.4 = 256dp. The cast to int
            // truncates any float remainder before dp2px converts the value to pixels.
            int factor = isPortrait ? 7 : 4;
            float width = configuration.screenWidthDp * (factor * 0.1f);
            // -2 is the platform's WRAP_CONTENT, so the height follows the layout's content.
            window.setLayout(DisplayHelper.dp2px(getActivity(),(int)width), -2);
            // A transparent window background lets the layout's own background and shape show at
            // the edges.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 提交意见反馈
     */
    private void submitFeedback(String input) {
        // The login check comes before the input check, so a logged-out user gets the login prompt
        // even when the text is empty.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)){
            ToastHelper.show("请先登录");
            return;
        }
        if (TextHelper.isEmpty(input)){
            ToastHelper.show("请输入想反馈的问题");
            return;
        }
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("token", token);
        stringMap.put("message", input);
        ClientRequest.with()
                .post(HostConstants.subOpinion,
                        stringMap,
                        new Callback.PrepareCallback<String, ResultBody<?>>() {
                            @Override
                            public ResultBody<?> prepare(String data) throws Throwable {
                                return ResultBody.format(data);
                            }

                            @Override
                            public void onSuccess(ResultBody<?> result) {
                                // On success the dialog shows a confirmation and closes. Otherwise
                                // it shows the server's message and stays open with the text kept,
                                // so the user can retry.
                                if (result.getCode() == 1){
                                    ToastHelper.show("反馈成功");
                                    dismissAllowingStateLoss();
                                } else {
                                    ToastHelper.show(result.getMsg());
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // The dialog stays open on failure or cancellation, so the typed
                                // text is not lost.
                                ToastHelper.show("反馈失败，请重试");
                                LogHelper.d(ex.getMessage());
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                ToastHelper.show("反馈失败，请重试");
                                LogHelper.d(cex.getMessage());
                            }
        });
    }
}
