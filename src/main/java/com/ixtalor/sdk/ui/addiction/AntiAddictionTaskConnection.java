/*
 * ServiceConnection that takes the local AntiAddictionTaskService from its binder and forwards the
 * worker callback and task-start requests to it; until onServiceConnected succeeds, startTask does
 * nothing.
 */
package com.ixtalor.sdk.ui.addiction;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * @c 防沉迷模块，服务绑定连接类，实现绑定服务提供者
 */
public class AntiAddictionTaskConnection implements ServiceConnection {
    private AntiAddictionTaskService taskService;
    private OnAntiAddictionWorkerCallback taskServiceCallback;

    public void setTaskServiceCallback(OnAntiAddictionWorkerCallback callback) {
        this.taskServiceCallback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Only the local binder type is accepted; any other binder leaves taskService null.
        if (service instanceof AntiAddictionTaskService.AntiAddictionBinder) {
            taskService = ((AntiAddictionTaskService.AntiAddictionBinder) service).getService();
            if (taskServiceCallback != null) {
                taskService.setOnAntiAddictionCallback(taskServiceCallback);
            }
        }
    }

    /**
     * Nothing is cleared here, so taskService keeps the last connected service.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    public void startTask(boolean isRealPlayer, boolean implicitly) {
        if (taskService == null) {
            return;
        }
        taskService.startTask(isRealPlayer, implicitly);
    }
}
