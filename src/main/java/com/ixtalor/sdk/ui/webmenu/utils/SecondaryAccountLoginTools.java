/*
 * Switches the session to a secondary account identified by uid. It records the uid in default
 * preferences and hides the SDK menu and floating window. Then it either starts the SDK auto-login
 * or posts the uid with the current token to the login endpoint. On code 1 the returned account is
 * saved through AccountManager, and switch listeners receive an AuthResult with code 2, the uid
 * and the play token; on any other reply, error or cancellation they receive code -2. The
 * loadingDialog field is shared between the call and its callbacks.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.app.Activity;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.HashMap;
import java.util.Map;

public class SecondaryAccountLoginTools {
    private static SecondaryAccountLoginTools secondaryAccountLoginTools;
    private LoadingDialogWrapper loadingDialog;

    /**
     * Synchronized on the class, so concurrent first calls share one instance.
     */
    public static SecondaryAccountLoginTools getInstance() {
        synchronized (SecondaryAccountLoginTools.class) {
            if (secondaryAccountLoginTools == null) {
                secondaryAccountLoginTools = new SecondaryAccountLoginTools();
            }
            return secondaryAccountLoginTools;
        }
    }

    public void switchSecondaryAccount(final String uid, final Activity activity) {
        // Stored before either login path runs. Only the explicit request path shown here removes
        // it again.
        PreferencesHelper.getDefault().put("secondary_account_uid", uid);
        XTSDKApi.with().showMenu(false);
        XTSDKApi.with().showFloatWindow(false);
        // Whether auto-login follows a switch is decided by a CoreDispatcher setting. On that
        // path, no request is made here and no dialog is shown.
        if (CoreDispatcher.with().isAfterSwitchAccountAutoLogin()) {
            XTSDKApi.with().startAutoLogin();
        } else {
            useSecondaryAccountLogin(uid, activity);
        }
    }

    private void useSecondaryAccountLogin(final String uid, final Activity activity) {
        final String token = AccountManager.with().getToken();
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);

        // Each call replaces the field with a new dialog. The callbacks dismiss whatever dialog
        // the field holds when they run.
        loadingDialog = LoadingDialogWrapper.create(activity);
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.userPlayLogin, map,
                new Callback.PrepareCallback<String, ResultBody<SecondaryAccountLoginResult>>() {

                    @Override
                    public ResultBody<SecondaryAccountLoginResult> prepare(String jsonData) throws Throwable {
                        return SecondaryAccountLoginResult.format(jsonData);
                    }

                    @Override
                    public void onSuccess(ResultBody<SecondaryAccountLoginResult> resultBody) {
                        // The stored uid is cleared as soon as a reply arrives, whatever its code.
                        PreferencesHelper.getDefault().remove("secondary_account_uid");
                        // 关闭自定义进度条对话框
                        loadingDialog.dismiss();
                        if (resultBody.getCode() == 1) {
                            final SecondaryAccountLoginResult result = resultBody.getData();
                            // Listeners are notified only from inside the save callback, so they
                            // run after the account has been stored.
                            AccountManager.with().saveSecondaryAccount(result, new OnConsumer<SecondaryAccountLoginResult>() {
                                @Override
                                public void accept(SecondaryAccountLoginResult secondaryAccountLoginResult) {
                                    LogHelper.d("切换成功后的小号：" + AccountManager.with().getSecondaryAccount().toString());
                                    AuthResult authResult = new AuthResult();
                                    // Code 2 marks a successful switch, and the failure paths use
                                    // -2. The uid and token come from the login reply rather than
                                    // from the uid that was passed in.
                                    authResult.setCode(2);
                                    authResult.setUid(result.getUid());
                                    authResult.setToken(result.getUserPlayToken());
                                    CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
                                }
                            });
                        } else {
                            AuthResult authResult = new AuthResult(-2);
                            CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
                        }
                    }

                    // Errors and cancellation both close the dialog and report -2, so listeners
                    // hear back in every callback outcome.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogHelper.e("小号切换：" + ex.getMessage());
                        loadingDialog.dismiss();
                        AuthResult authResult = new AuthResult(-2);
                        CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        LogHelper.e("小号切换：" + cex.getMessage());
                        loadingDialog.dismiss();
                        AuthResult authResult = new AuthResult(-2);
                        CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
                    }
                });
    }
}
