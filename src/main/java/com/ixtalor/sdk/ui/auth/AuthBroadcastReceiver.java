/*
 * Receives login results broadcast under a fixed action, parses them from the intent and reports
 * them to an optional callback. register creates the receiver, attaches the callback and registers
 * it on the activity for that one action. Code 101 is reported as a cancellation, and any other
 * code that is not 1 is reported with its message. Code 1 stores APP_AUTH as the auth mode, saves
 * the account under its own username, and then reports success or failure depending on the save
 * result.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.ui.auth.callback.OnAuthResultCallback;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

/**
 * 描述：登录广播处理
 */
public class AuthBroadcastReceiver extends BroadcastReceiver {
    private static final String ACTION_AUTH_RECEIVER = "com.xt3011.gameapp.authorization";
    private OnAuthResultCallback callback;

    /**
     * The caller receives the registered receiver and needs it to unregister from the same
     * activity.
     */
    public static AuthBroadcastReceiver register(Activity activity, OnAuthResultCallback callback) {
        AuthBroadcastReceiver receiver = new AuthBroadcastReceiver();
        receiver.setOnAppAuthLoginCallback(callback);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_AUTH_RECEIVER);
        activity.registerReceiver(receiver, intentFilter);
        return receiver;
    }

    public void setOnAppAuthLoginCallback(OnAuthResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ResultBody<Account> resultBody = Account.formatAppAuth(intent);
        // Checked before the general non-1 check so that code 101 gets the fixed cancel message
        // instead of the message from the intent.
        if (resultBody.getCode() == 101 && callback != null) {
            callback.onAuthFailure(101, "取消登录");
            return;
        }
        if (resultBody.getCode() != 1 && callback != null) {
            callback.onAuthFailure(resultBody.getCode(), resultBody.getMsg());
            return;
        }
        final Account data = resultBody.getData();
        PreferencesHelper.getDefault().put("auth_mode", AuthType.APP_AUTH.name());
        // The login name comes from the account's own username, unlike password login, which saves
        // the text the user typed.
        AccountManager.with().save(data, data.getUsername(), AuthType.APP_AUTH,
                new Callback.Callable<Boolean>() {
                    @Override
                    public void call(Boolean isSaveCompleted) {
                        if (callback == null) return;
                        if (isSaveCompleted) {
                            callback.onAuthSuccess(data, AuthType.APP_AUTH);
                        } else {
                            // A failed save is reported with code 101, the same code used for
                            // cancellation.
                            callback.onAuthFailure(101, "登录失败");
                        }
                    }
                });
    }
}
