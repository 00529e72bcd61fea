/*
 * Polls the server for the logged-in player's anti-addiction online-time state from a bound
 * Android service. A client reaches the service through AntiAddictionBinder, registers an
 * OnAntiAddictionWorkerCallback and calls startTask. That schedules message POLLING_WORKER_WHAT on
 * an ActionTaskHandler, and onTask then posts the stored login token. The request's prepare,
 * onSuccess, onError and onCancelled callbacks either report the result and stop, or schedule
 * another poll after a delay of four to five minutes. An empty token ends the loop and stops the
 * service, and every scheduling path shares the one handler held in taskCallback.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.task.ActionTaskHandler;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * 时长轮询服务
 */
public class AntiAddictionTaskService extends Service implements ActionTaskHandler.OnTaskCallbacks, Callback.PrepareCallback<String, ResultBody<Integer>> {

    private static final String TAG = "防沉迷：";

    public static final int POLLING_WORKER_WHAT = 1001; //工作状态的Task Code
    /**
     * Holds the scheduling handler shared by every path; getHandler recreates it lazily when it is
     * unset, so that accessor never returns null.
     */
    private final AtomicReference<ActionTaskHandler> taskCallback = new AtomicReference<>();
    private final ThreadLocalRandom random = ThreadLocalRandom.current();
    /**
     * Real-name state from the latest startTask, passed back unchanged to onAntiAddiction when the
     * reported time is nonzero.
     */
    private boolean identity;
    /**
     * Receives online-time results; while it is null, polling keeps going but nothing is reported,
     * even when a nonzero time arrives.
     */
    private OnAntiAddictionWorkerCallback callback;

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.d("防沉迷服务创建完成!");
        ActionTaskHandler taskHandler = new ActionTaskHandler();
        taskHandler.setCallbacks(this);
        this.taskCallback.set(taskHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY; //Service被杀死，系统尽量挽救这个Service，会重启此 Service ，但是 Intent 是 null
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AntiAddictionBinder();
    }

    public void setOnAntiAddictionCallback(OnAntiAddictionWorkerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        LogHelper.d(TAG + "关闭");
        try {
            // Removing the pending message keeps a scheduled poll from reaching onTask after the
            // service has been destroyed.
            if (getHandler() != null) getHandler().removeTask(POLLING_WORKER_WHAT);
        } catch (Exception e) {
            LogHelper.d(TAG + "关闭时异常，异常信息：" + e.getMessage());
        }
        super.onDestroy();
    }

    //得到防沉迷轮询的ActionTaskHandler
    private ActionTaskHandler getHandler() {
        if (this.taskCallback.get() == null) {
            ActionTaskHandler handler = new ActionTaskHandler();
            handler.setCallbacks(this);
            this.taskCallback.set(handler);
        }
        return this.taskCallback.get();
    }

    /**
     * 发送一个轮询
     *
     * @param identity 玩家实名状态
     * @param isDelay  是否延迟执行防沉迷任务
     */
    public void startTask(boolean identity, boolean isDelay) {
        LogHelper.d(TAG + "启动防沉迷任务 ——> 玩家实名状态：" + identity + "是否延迟执行防沉迷任务：" + isDelay);
        this.identity = identity;
        sendPollingTask(isDelay);
    }

    //发送防沉迷轮询
    private void sendPollingTask(boolean isDelayedExecution) {
        // nextInt(4, 6) excludes its upper bound, so it yields 4 or 5, giving a delay of 240000 or
        // 300000 ms; it is computed up front because the fallback branch below needs it even when
        // no delay was asked for.
        int milliseconds = this.random.nextInt(4, 6) * 1000 * 60;
        try {
            ActionTaskHandler handler = getHandler();
            handler.removeTask(POLLING_WORKER_WHAT); //清除上一个防沉迷用户时长轮询具柄
            if (!isDelayedExecution) { //不延迟
                handler.startTask(POLLING_WORKER_WHAT, (long) 0);
            } else { //延迟4到5分钟
                handler.startTask(POLLING_WORKER_WHAT, milliseconds);
            }
        } catch (Exception e) {
            // If scheduling on the current handler throws, a fresh handler replaces it and the
            // poll is delayed, whatever isDelayedExecution was.
            ActionTaskHandler handler = new ActionTaskHandler();
            handler.startTask(POLLING_WORKER_WHAT, milliseconds);
            handler.setCallbacks(this);
            this.taskCallback.set(handler);
        }
    }

    @Override
    public void onTask(Message msg) {
        if (msg.what == POLLING_WORKER_WHAT) { //Daemon 请求在线时长
            LogHelper.d(TAG + "请求在线时长API");
            String token = AccountManager.with().getToken(); //获取Login Token
            if (TextHelper.isEmpty(token)) { //当前Token为空，则停止轮询
                getHandler().removeTask(POLLING_WORKER_WHAT);
                stopSelf();
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            // The response returns through prepare and then one of onSuccess, onError or
            // onCancelled; each of them either reschedules or notifies the callback, which keeps
            // the loop alive.
            ClientRequest.with().post(HostConstants.getUserIndulgeNew, params, this);
        }
    }

    @Override
    public ResultBody<Integer> prepare(String result) throws Throwable {
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        JSONObject userInfo = jsonObject.optJSONObject("data");
        // Only code 1 carries a time value, read from data.code and defaulting to 0 when data is
        // absent; any other code builds a body without data.
        if (code == 1) {
            int time = 0;
            if (userInfo != null) {
                time = userInfo.optInt("code");
            }
            return ResultBody.create(time, code, msg);
        }
        return ResultBody.create(code, msg);
    }

    @Override
    public void onSuccess(ResultBody<Integer> data) {
        // With code 1, the time is always reported through onlineTimeState. A nonzero time then
        // triggers onAntiAddiction without rescheduling, so polling stops until startTask is
        // called again. For example, data {code: 0} reports 0 and polls again in 4 or 5 minutes.
        if (data.getCode() == 1) {
            int time = data.getData();
            if (this.callback != null) this.callback.onlineTimeState(time);
            if (time != 0 && this.callback != null) { //在线时长已用完，通知游戏 & 停止轮询
                this.callback.onAntiAddiction(identity);
                return;
            }
            sendPollingTask(true);
        } else {
            LogHelper.d(TAG + "继续轮询任务" + data.getMsg());
            sendPollingTask(true);
        }
    }

    @Override
    public void onError(Throwable throwable, boolean b) {
        //稍后继续普通轮询
        sendPollingTask(true);
    }

    @Override
    public void onCancelled(Callback.CancelledException e) {
        //稍后继续普通轮询
        sendPollingTask(true);
    }

    /**
     * Returned from onBind so that a local client can reach this instance directly through
     * getService.
     */
    public class AntiAddictionBinder extends Binder {

        public AntiAddictionTaskService getService() {
            return AntiAddictionTaskService.this;
        }

    }

}
