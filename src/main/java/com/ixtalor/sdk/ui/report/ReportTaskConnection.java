/*
 * Keeps the ReportTaskService handed over on bind and forwards report states to it, dropping them
 * before the bind completes or while the service is not running.
 */
package com.ixtalor.sdk.ui.report;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixtalor.sdk.core.util.ServiceHelper;

public class ReportTaskConnection implements ServiceConnection {
    
    private ReportTaskService taskService;
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Other binder types leave the reference null, so send stays a no-op.
        if (service instanceof ReportTaskService.ReportTaskBinder) {
            taskService = ((ReportTaskService.ReportTaskBinder) service).getService();
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
    
    }
    
    public void send(int state) {
        if (taskService != null && ServiceHelper.isServiceRunning(taskService.getClass())) {
            taskService.send(state);
        }
    }
    
}
