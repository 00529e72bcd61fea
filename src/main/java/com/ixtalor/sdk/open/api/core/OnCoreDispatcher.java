package com.ixtalor.sdk.open.api.core;

import android.app.Activity;

import com.ixtalor.sdk.open.api.OnBaseCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.ui.data.model.SdkConfiguration;

public interface OnCoreDispatcher {

    void register(OnBaseCallbacks callbacks);

    void notifyDeclinePrivacyAgreement();
    /**
     * Notify the login success result
     *
     * @param result login result
     */
    void notifyLoginSuccess(AuthResult result);

    /**
     * notify login failure result
     * @param msg msg
     */
    void notifyLoginFailure(String msg);

    /**
     * Set whether to automatically log in to the account after login is enabled after switching accounts
     *
     * @param enable value
     */
    void setAfterSwitchAccountAutoLogin(boolean enable);

    /**
     * Gets whether to automatically log in to the account after switching accounts to enable
     *
     * @return value
     */
    boolean isAfterSwitchAccountAutoLogin();

    /**
     * Notify the success of the second account switching
     *
     * @param authResult result
     */
    void notifyOnSecondAccountSwitchCallbacks(AuthResult authResult);

    /**
     * Notify logout callbacks
     *
     * @param code code
     * @param token token
     */
    void notifyOnLogoutCallbacks(int code, String token);


    /**
     * Notify the exit results
     */
    void notifyOnExitGameCallbacks();


    /**
     * Notify an anti-addiction callback
     *
     * @param code code
     */
    void notifyOnlineTimeState(int code);

    /**
     * Check the real-name authentication status of the player
     *
     * @param activity activity
     * @param result   result
     * @param config   config
     */
    void checkRealNameAuthStatus(Activity activity, AuthResult result, SdkConfiguration config);

    /**
     * Show the real-name authentication dialog
     *
     * @param activity      activity
     * @param visitors      visitors
     * @param onlineTimeOut online time out
     * @param timeOutType   time out type
     */
    void showRealNameAlertDialog(Activity activity, boolean visitors, boolean onlineTimeOut, boolean timeOutType);

    /**
     * Set the real-name authentication interface to return,
     * operate when real-name authentication cancels or completes
     *
     * @param result result
     */
    void setRealNameAuthResult(AuthResult result);

    /**
     * Start anti-addiction counting processing
     */
    void onStartTask();

    void onDestroy();
}
