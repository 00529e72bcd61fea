/*
 * Declares a real-name verification flow with chainable flags for visitor mode and online time-out
 * that shape the dialogs it shows (prompt, entry form and failure notice) and a callback for its
 * results.
 */
package com.ixtalor.sdk.ui.realname;

import android.app.Activity;
import android.content.Context;

public interface IRealNameAuthProvider {

    IRealNameAuthProvider setVisitors(boolean isVisitors);

    IRealNameAuthProvider setOnlineTimeOut(boolean isTimeOut);

    void setOnRealNameAuthResultCallback(OnRealNameAuthResultCallback realNameAuthResultCallback);


    void showRealNameAuthAlertDialog(Context context);

    void showRealNameAuthDialog(Activity activity, boolean isFinishCurrentActivity);

    void showRealNameAuthFailureDialog(Context context, String msg);


}
