/*
 * Implements the anti-addiction module. On construction it binds AntiAddictionTaskService through
 * one shared connection and installs a worker callback that reports online-time states to
 * CoreDispatcher and shows the anti-addiction alert when the service signals a limit. Each show
 * method configures an AntiAddictionAlertDialog.Builder, choosing title, text, visible buttons and
 * click actions from the player's state; close actions log out and finish the dialog, while
 * real-name actions open the real-name dialog through CoreDispatcher. The three flags are set by
 * chained setters and read when those dialogs are built or clicked.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;
import android.content.Context;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.ServiceHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;

import java.util.concurrent.atomic.AtomicReference;

/**
 * @c 防沉迷模块对外接口实现类
 */
public class AntiAddictionProvider implements IAntiAddictionProvider {
    // 该变量的作用是，用于其他模块动态修改其值，以便在显示实名认证弹框时使用
    private boolean visitors;
    /**
     * Read by showNonRealNamePlayerTimeOutOnlineDialog: timeOutType picks its text and confirm
     * action, and visitors and onlineTimeOut are passed on to the real-name dialog.
     */
    private boolean onlineTimeOut;
    private boolean timeOutType;
    /**
     * The connection that was bound, used by finishTask to unbind; it is the same object as
     * taskConnection because both come from getAntiAddictionService.
     */
    private final AtomicReference<AntiAddictionTaskConnection> aaServiceConnectionRegister = new AtomicReference<>(null);
    private AntiAddictionTaskConnection taskConnection;

    public AntiAddictionProvider() {
        final Context context = ApplicationWrapper.context();
        // This call creates taskConnection, so later startTask calls reach this same bound
        // connection.
        final AntiAddictionTaskConnection aaServiceConnection = getAntiAddictionService();
        aaServiceConnectionRegister.set(aaServiceConnection);
        ServiceHelper.bindService(AntiAddictionTaskService.class, aaServiceConnection, Context.BIND_AUTO_CREATE);
        // The callback is stored on the connection, which hands it to the service in
        // onServiceConnected.
        aaServiceConnection.setTaskServiceCallback(new OnAntiAddictionWorkerCallback() {
            @Override
            public void onlineTimeState(int timeType) {
                CoreDispatcher.with().notifyOnlineTimeState(timeType);
            }

            @Override
            public void onAntiAddiction(boolean isRealNamePlayer) {
                LogHelper.e("弹出防沉迷警告弹框");
                showAntiAddictionAlertDialog(context, isRealNamePlayer, false);
            }
        });
    }

    @Override
    public IAntiAddictionProvider setVisitors(boolean visitors) {
        this.visitors = visitors;
        return this;
    }

    @Override
    public IAntiAddictionProvider setOnlineTimeOut(boolean onlineTimeOut) {
        this.onlineTimeOut = onlineTimeOut;
        return this;
    }

    @Override
    public IAntiAddictionProvider setTimeOutType(boolean timeOutType) {
        this.timeOutType = timeOutType;
        return this;
    }

    @Override
    public void startTask(boolean isRealNamePlayer) {
        startTask(isRealNamePlayer, true);
    }

    @Override
    public void startTask(boolean isRealNamePlayer, boolean isImmediately) {
        // If the service has not connected yet, the connection ignores the call, so no task starts
        // and nothing is queued for later.
        getAntiAddictionService().startTask(isRealNamePlayer, isImmediately);
    }

    /**
     * Lazily creates the single connection; once the constructor has run it is never null.
     */
    private AntiAddictionTaskConnection getAntiAddictionService() {
        if (taskConnection == null) {
            taskConnection = new AntiAddictionTaskConnection();
        }
        return taskConnection;
    }

    @Override
    public void finishTask(Context context) {
        // Unbinds only when a connection was registered and a non-null context is given; the
        // context is not otherwise used.
        if (aaServiceConnectionRegister.get() != null && context != null) {
            ServiceHelper.unbindService(aaServiceConnectionRegister.get());
        }
    }

    @Override
    public void showAntiAddictionAlertDialog(Context context, boolean isRealNamePlayer, boolean immediatelyAtLogin) {
        LogHelper.d("防沉迷警告弹框，玩家在线时长触发防沉迷限制");
        // Real-name players get the HTML description under the protection title with only the
        // confirm button; others get the plain timeout text, a visible real-name button in the
        // cancel slot and an acknowledge confirm. Example: with isRealNamePlayer false, cancel is
        // shown and the content is not parsed as HTML.
        String description = isRealNamePlayer
                ? ResHelper.getString(context, "xt_string_anti_addiction_description")
                : ResHelper.getString(context, "xt_string_online_time_out");
        // 标题：操作提示 或者 防沉迷保护提示
        String title = isRealNamePlayer ? "防沉迷保护提示" : "操作提示";
        String cancelButtonText = "实名认证";
        String confirmButtonText = isRealNamePlayer ? "关闭" : "我知道了";
        new AntiAddictionAlertDialog.Builder()
                .setTitle(title)
                .setContent(description, isRealNamePlayer)
                .setCancelButtonEnable(!isRealNamePlayer)
                .setCancelButton(cancelButtonText, new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity result) {
                        // Finishes the alert first, then resets the flags to visitor with no
                        // timeout before opening the real-name dialog from that same activity.
                        result.finish();
                        setVisitors(true);
                        setOnlineTimeOut(false);
                        setTimeOutType(false);
                        CoreDispatcher.with().showRealNameAlertDialog(result, true, false, false);
                    }
                })
                .setConfirmButtonEnable(true)
                .setConfirmButton(confirmButtonText, new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity result) {
                        // Confirm logs the player out and then closes the alert.
                        XTSDKApi.with().logout();
                        result.finish();
                    }
                })
                .show();
    }

    @Override
    public void showNonRealNamePlayerTimeOutOnlineDialog(Context context) {
        LogHelper.d("已实名玩家在线超时，触发防沉迷警告，弹出防沉迷警告弹框");
        // timeOutType selects both text and action: true shows the timeout text and a real-name
        // button that opens the real-name dialog without finishing this alert; false shows the
        // anti-addiction text and a close button that logs out.
        String description = ResHelper.getString(context, timeOutType ? "xt_string_online_time_out" : "xt_string_anti_addiction_text");
        String confirmText = timeOutType ? "实名认证" : "关闭";
        new AntiAddictionAlertDialog.Builder()
                .setTitle("防沉迷保护提示")
                .setContent(description)
                .setCancelButtonEnable(false)
                .setConfirmButtonEnable(true)
                .setConfirmButton(confirmText, new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity result) {
                        if (timeOutType) {
                            setTimeOutType(true);
                            // visitors and onlineTimeOut are read at click time, so setter calls
                            // made after the dialog was shown still take effect.
                            CoreDispatcher.with().showRealNameAlertDialog(result, visitors, onlineTimeOut, true);
                        } else {
                            XTSDKApi.with().logout();
                            result.finish();
                        }
                    }
                })
                .show();
    }

    @Override
    public void showRealNamePlayerOnlineTimeOutDialog(Context context) {
        LogHelper.d("已实名玩家在线超时，触发防沉迷警告，弹出防沉迷警告弹框");
        String description = ResHelper.getString(context, "xt_string_anti_addiction_description");
        // HTML content with the tips line visible and a single close button, which logs out and
        // finishes the alert.
        new AntiAddictionAlertDialog.Builder()
                .setTitle("防沉迷保护提示")
                .setContent(description, true)
                .setShowTips(true)
                .setCancelButtonEnable(false)
                .setConfirmButtonEnable(true)
                .setConfirmButton("关闭", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity result) {
                        LogHelper.d("已实名玩家在线超时，触发防沉迷警告，点击关闭按钮");
                        XTSDKApi.with().logout();
                        result.finish();
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        // getAntiAddictionService never returns null, so the only real check is that the service
        // is running before unbinding.
        if (getAntiAddictionService() != null && ServiceHelper.isServiceRunning(AntiAddictionTaskService.class)) {
            ServiceHelper.unbindService(getAntiAddictionService());
        }
    }
}
