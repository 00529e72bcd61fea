/*
 * A main-looper Handler that maps the dialog's two message codes to the poll and timeout Runnables
 * the dialog installs. A message with any other code, or whose Runnable is still null, does
 * nothing.
 */
package com.ixtalor.sdk.ui.payment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ScanQRCodePayHandler extends Handler {

    /**
     * 构造函数
     */
    public ScanQRCodePayHandler() {
        super(Looper.getMainLooper());
        removeMessages(ScanQRCodePayDialog.ACTION_TASK_WHAT);
        removeMessages(ScanQRCodePayDialog.ACTION_TIMEOUT_WHAT);
    }

    private Runnable onTaskCallback;

    public void setOnTaskCallback(Runnable onTaskCallback) {
        this.onTaskCallback = onTaskCallback;
    }

    private Runnable onTimeoutCallback;

    public void setTimeoutCallback(Runnable timeoutCallback) {
        this.onTimeoutCallback =timeoutCallback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Returning after the poll means one message runs at most one Runnable.
        if (msg.what == ScanQRCodePayDialog.ACTION_TASK_WHAT && onTaskCallback != null) {
            onTaskCallback.run();
            return;
        }
        if (msg.what == ScanQRCodePayDialog.ACTION_TIMEOUT_WHAT && onTimeoutCallback !=null){
            onTimeoutCallback.run();
        }
    }

}
