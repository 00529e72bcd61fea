/*
 * Declares what an anti-addiction provider offers: starting and finishing the timed task,
 * teardown, showing the timeout and alert dialogs, and three setters that return the provider so
 * calls can be chained.
 */
package com.ixtalor.sdk.ui.addiction;

import android.content.Context;

/***
 * 防沉迷Task
 */
public interface IAntiAddictionProvider {

    void startTask(boolean identity);

    void startTask(boolean identity, boolean isComingResume);

    void finishTask(Context context);

    void onDestroy();

    void showRealNamePlayerOnlineTimeOutDialog(Context context);

    void showAntiAddictionAlertDialog(Context context, boolean transaction, boolean isOnline);

    void showNonRealNamePlayerTimeOutOnlineDialog(Context context);

    IAntiAddictionProvider setOnlineTimeOut(boolean bool);

    IAntiAddictionProvider setVisitors(boolean bool);

    IAntiAddictionProvider setTimeOutType(boolean bool);

}
