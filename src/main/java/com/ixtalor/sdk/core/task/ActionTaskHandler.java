/*
 * Runs delayed tasks on the main thread's message queue, using each task ID as the message's what
 * code. When a delay expires, handleMessage hands the Message to the one registered
 * OnTaskCallbacks listener. Callers set the listener, then pair startTask and removeTask by ID.
 */
package com.ixtalor.sdk.core.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 回调触发
 */
public class ActionTaskHandler extends Handler {
    private OnTaskCallbacks callbacks;

    public ActionTaskHandler() {
        // Bound to the main looper, so onTask runs on the UI thread whichever thread called
        // startTask.
        super(Looper.getMainLooper());
    }

    /**
     * 设置回调监听
     *
     * @param callbacks {@link OnTaskCallbacks}
     */
    public void setCallbacks(OnTaskCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * 启动任务
     *
     * @param millisecond 延时时间(毫秒)
     */
    public void startTask(int taskID, long millisecond) {
        super.sendEmptyMessageDelayed(taskID, millisecond);
    }

    /**
     * 终止任务
     */
    public void removeTask(int taskID) {
        if (this.hasMessages(taskID))
            super.removeMessages(taskID);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // With no listener set, an expired task is dropped without notice.
        if (callbacks != null)
            callbacks.onTask(msg);
    }

    /**
     * @see ActionTaskHandler 回调接口
     */
    public interface OnTaskCallbacks {
        /**
         * 延时完毕
         *
         * @param msg
         */
        void onTask(Message msg);
    }
}
