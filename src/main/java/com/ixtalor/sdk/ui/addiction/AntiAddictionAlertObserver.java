/*
 * Receives the dialog activity when cancel or confirm is tapped.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;

/**
 * @c 防沉迷弹框的回调接口
 */
public interface AntiAddictionAlertObserver {
    void onCancelClick(Activity activity);

    void onConfirmClick(Activity activity);
}
