/*
 * Bound, sticky service that repeatedly reports the player's online state for the current account.
 * send(state) records the state with the account's pi and token and queues a poll about 100 ms
 * out; onTask turns the poll into a POST of those recorded fields, and prepare parses the reply.
 * Code 1 with data_code 1 queues the next report nine minutes later, another data_code only logs
 * and polling ends, and any other code, error or cancellation stops the service.
 */
package com.ixtalor.sdk.ui.report;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.task.ActionTaskHandler;
import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ServiceHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * 用户上报PI Service 定时上报
 */
public class ReportTaskService extends Service implements ActionTaskHandler.OnTaskCallbacks,
        Callback.PrepareCallback<String, ResultBody<Integer>> {
    
    /**
     * 默认上报状态（离线）
     */
    public static final int PLAYER_OFFLINE = 0;
    
    /**
     * 当前玩家在线状态
     */
    public static final int PLAYER_ONLINE = 1;
    
    /**
     * 轮询Handler What
     */
    private static final int POLLING_WORKER_WHAT = 1000;
    
    private final ThreadLocalRandom random = ThreadLocalRandom.current();
    
    /**
     * Holds the polling handler; getHandler refills it when empty and a scheduling failure swaps
     * in a new one.
     */
    private final AtomicReference<ActionTaskHandler> taskCallback = new AtomicReference<>();
    
    
    /**
     * 默认：离线状态0
     */
    private int onlineState = PLAYER_OFFLINE;
    
    /**
     * pi and token are snapshots taken in send; startReport posts them rather than the live
     * account.
     */
    private String currentAccountPi = "";
    
    private String currentAccountToken = "";
    
    @Override
    public void onCreate() {
        super.onCreate();
        ActionTaskHandler taskHandler = new ActionTaskHandler();
        taskHandler.setCallbacks(this);
        taskCallback.set(taskHandler);
        LogHelper.d("上报服务创建完成!");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return new ReportTaskBinder();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        //reset pi and token
        currentAccountPi = "";
        currentAccountToken = "";
        LogHelper.e("Pi上报任务\t服务关闭");
    }
    
    public void send(int state) {
        if (getHandler() == null) {
            return;
        }
        // isReport is checked again in startReport, since the queued poll can fire after the flag
        // changes.
        if (!AccountManager.with().isReport()) {
            //用户Pi上报接口：如果该值为false
            return;
        }
        this.onlineState = state;
        Account account = AccountManager.with().getAccount();
        currentAccountPi = account != null ? account.getPi() : "";
        currentAccountToken = account != null ? account.getToken() : "";
        
        getHandler().removeTask(POLLING_WORKER_WHAT);
        // false schedules the report about 100 ms out, replacing any queued poll, so a new state
        // is sent almost at once.
        startPollingTask(false);
    }
    
    /**
     * 启动轮询上报任务（延迟9分钟）
     */
    private void startPollingTask(final boolean isDelay) {
        if (getHandler() == null) {
            return;
        }
        // nextInt(9, 10) excludes its upper bound, so number is always 9 and delayTime is 9 ×
        // 60000 = 540000 ms.
        int time = 1000 * 60;
        int number = random.nextInt(9, 10);
        int delayTime = number * time;
        LogHelper.e("Pi上报任务消息延迟时间：" + delayTime + "毫秒");
        try {
            getHandler().removeTask(POLLING_WORKER_WHAT);
            getHandler().startTask(POLLING_WORKER_WHAT, isDelay ? delayTime : 100);
        } catch (Exception e) {
            LogHelper.e("轮询Handler" + getHandler());
            // On a scheduling failure a fresh handler takes over and always waits the full 540000
            // ms, whatever isDelay asked for.
            ActionTaskHandler handler = new ActionTaskHandler();
            handler.startTask(POLLING_WORKER_WHAT, delayTime);
            handler.setCallbacks(this);
            taskCallback.set(handler);
        }
    }
    
    /**
     * Lazily builds a handler wired to this service when the reference is empty, so callers get a
     * handler to schedule on.
     */
    private ActionTaskHandler getHandler() {
        if (taskCallback.get() == null) {
            ActionTaskHandler handler = new ActionTaskHandler();
            handler.setCallbacks(this);
            taskCallback.set(handler);
        }
        return taskCallback.get();
    }
    
    @Override
    public void onTask(Message message) {
        if (message.what == POLLING_WORKER_WHAT) { //上报任务ID
            String time = DateHelper.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            LogHelper.e(time + "执行Pi上报任务，任务类型：" + onlineState);
            startReport(onlineState);
        }
    }
    
    /**
     * 用户pi上报
     *
     * @param state 状态（在线、离线）
     */
    private void startReport(int state) {
        // With an empty token or the report flag off nothing is posted, no callback runs, and
        // polling stops until the next send.
        if (TextHelper.isNotEmpty(currentAccountToken) && AccountManager.with().isReport()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("pi", currentAccountPi);
            params.put("di", DeviceHelper.getDeviceId());
            params.put("bt", String.valueOf(state));
            params.put("token", currentAccountToken);
            // Every "api." in the configured URL becomes "wapi." before posting.
            String realReportUrl = HostConstants.real_report.replace("api.", "wapi.");
            ClientRequest.with().post(realReportUrl, params, this);
        }
    }
    
    @Override
    public ResultBody<Integer> prepare(String response) throws Throwable {
        // Only code 1 carries data: data.data_code, or 0 when data is absent; other codes keep
        // just code and message.
        JSONObject jsonObject = new JSONObject(response);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        JSONObject data = jsonObject.optJSONObject("data");
        if (code == 1) {
            int data_code = data != null ? data.optInt("data_code") : 0;
            return ResultBody.create(data_code, code, msg);
        } else {
            return ResultBody.create(code, msg);
        }
    }
    
    @Override
    public void onSuccess(ResultBody<Integer> result) {
        // If the service is no longer reported running, the queued poll is dropped and it stops
        // instead of rescheduling.
        if (!ServiceHelper.isServiceRunning(getClass())) {
            getHandler().removeTask(POLLING_WORKER_WHAT);
            this.stopSelf();
            return;
        }
        //code=1:成功
        if (result.getCode() == 1) {
            //data.data_code=1 pi 更新成功
            if (result.getData() == 1) {
                // Only this branch keeps polling, after the 540000 ms delay.
                startPollingTask(true);
            } else {
                LogHelper.e(result.getMsg());
            }
            //data.data_code!=1 pi 更新失败
        } else {
            // Any code other than 1 removes the queued poll and stops the service.
            LogHelper.e("上报PI失败:" + result.getMsg());
            getHandler().removeTask(POLLING_WORKER_WHAT);
            this.stopSelf();
        }
    }
    
    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogHelper.e("上报失败：" + ex.getMessage());
        // Network failure and cancellation end polling like a rejected report.
        getHandler().removeTask(POLLING_WORKER_WHAT);
        this.stopSelf();
    }
    
    @Override
    public void onCancelled(Callback.CancelledException ex) {
        LogHelper.e("上报失败：" + ex.getMessage());
        getHandler().removeTask(POLLING_WORKER_WHAT);
        this.stopSelf();
    }
    
    /**
     * Local binder giving same-process clients this service instance.
     */
    public class ReportTaskBinder extends Binder {
        
        public ReportTaskService getService() {
            return ReportTaskService.this;
        }
        
        
    }
    
}
