/*
 * Ties a report service binding to an activity lifecycle. Constructing it binds ReportTaskService
 * and creates the service if needed, send forwards through the connection, and activity
 * destruction unbinds through finish. A send issued before onServiceConnected has run is dropped
 * by the connection, so the first usable send comes only after the bind completes.
 */
package com.ixtalor.sdk.ui.report;

import android.app.Activity;
import android.content.Context;

import com.ixtalor.sdk.core.lifecycle.ActivityLifecycleCompat;
import com.ixtalor.sdk.core.util.ServiceHelper;

public class ReportTaskProvider extends ActivityLifecycleCompat implements IReportTaskProvider {
    
    private final ReportTaskConnection taskConnection;
    
    public ReportTaskProvider(Context context) {
        super(context);
        taskConnection = new ReportTaskConnection();
        ServiceHelper.bindService(ReportTaskService.class, taskConnection, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    public void finish() {
        if (ServiceHelper.isServiceRunning(ReportTaskService.class)) {
            ServiceHelper.unbindService(taskConnection);
        }
    }
    
    @Override
    public void send(int state) {
        taskConnection.send(state);
    }
    
    @Override
    protected void onDestroy(Activity activity) {
        super.onDestroy(activity);
        finish();
    }
}
