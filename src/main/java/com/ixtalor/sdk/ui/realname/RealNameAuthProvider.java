/*
 * Drives the real-name flow using AntiAddictionAlertDialog prompts and the
 * RealNameAddictionEditorDialog form. The isVisitors flag picks the prompt and failure texts,
 * enables the cancel buttons, and turns the failure dialog's confirm button into a visitor entry.
 * Results go to the stored callback as a cancel, a completion with status, pi, name and card, or a
 * request for the anti-addiction dialog. A failure reported by the form opens the failure dialog,
 * from which the user can reopen the form.
 */
package com.ixtalor.sdk.ui.realname;

import android.app.Activity;
import android.content.Context;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.addiction.AntiAddictionAlertDialog;

/**
 * 实名认证流程
 */
public class RealNameAuthProvider implements IRealNameAuthProvider {

    //状态，是否开启游客模式
    private boolean isVisitors;
    //isOnlineTimeOut  是否为在线时间切割
    private boolean isOnlineTimeOut;

    /**
     * May be null. Each use is guarded.
     */
    private OnRealNameAuthResultCallback onRealNameAuthCallback;

    @Override
    public IRealNameAuthProvider setVisitors(boolean isVisitors) {
        this.isVisitors = isVisitors;
        return this;
    }

    @Override
    public IRealNameAuthProvider setOnlineTimeOut(boolean isTimeOut) {
        this.isOnlineTimeOut = isTimeOut;
        return this;
    }

    @Override
    public void setOnRealNameAuthResultCallback(OnRealNameAuthResultCallback realNameAuthResultCallback) {
        this.onRealNameAuthCallback = realNameAuthResultCallback;
    }

    @Override
    public void showRealNameAuthAlertDialog(Context context) {
        LogHelper.d("弹出实名认证警告弹框");
        // Visitors see the hint text. Everyone else sees the mandatory-verification text.
        final String content = ResHelper.getString(context, isVisitors ? "xt_string_auth_hint_info" : "xt_string_mandatory_auth");
        new AntiAddictionAlertDialog.Builder()
                .setTitle("实名认证")
                .setContent(content)
                .setCancelButtonEnable(isVisitors)
                .setCancelButton("游客", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity result) {
                        LogHelper.d("实名认证警告弹框——>以游客身份进入");
                        // Finishes the Activity the dialog passes in before reporting the cancel.
                        result.finish();
                        if (onRealNameAuthCallback != null) {
                            // A first argument of true marks a cancel from this prompt. The
                            // failure dialog passes false.
                            onRealNameAuthCallback.onRealNameAuthCancel(true, isVisitors, isOnlineTimeOut);
                        }
                    }
                })
                .setConfirmButtonEnable(true)
                .setConfirmButton("实名认证", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity result) {
                        LogHelper.d("实名认证警告弹框——>开始认证");
                        // Passes true, so a successful verification finishes the prompt's
                        // Activity.
                        showRealNameAuthDialog(result, true);
                    }
                }).show();
    }

    @Override
    public void showRealNameAuthDialog(final Activity activity, final boolean isFinishCurrentActivity) {
        LogHelper.d("弹出实名认证信息编辑弹框");
        final String tag = RealNameAddictionEditorDialog.class.getSimpleName();
        final RealNameAddictionEditorDialog dialog = new RealNameAddictionEditorDialog();
        // The callback is set right after showing. Submissions only start from a button tap, so
        // none can start before it is set.
        dialog.showDialog(activity.getFragmentManager(), tag);
        dialog.setOnRealNameAuthResultCallback(new RealNameAddictionEditorDialog.OnRealNameAuthResultCallback() {
            @Override
            public void showAntiAddictionAlertDialog() {
                LogHelper.d("实名认证编辑弹框——>玩家不满足条件，弹出防沉迷弹框");
                if (onRealNameAuthCallback != null) {
                    // The Activity is not finished here. The form dismisses itself after this
                    // call.
                    onRealNameAuthCallback.showAntiAddictionAlertDialog();
                }
            }

            @Override
            public void onAuthSuccess(int status, String pi, String realname, String identity) {
                LogHelper.d("实名认证编辑弹框——>认证完成");
                // Dismisses the form here. The form also dismisses itself after this callback
                // returns.
                dialog.dismissAllowingStateLoss();
                if (isFinishCurrentActivity) {
                    activity.finish();
                }
                if (onRealNameAuthCallback != null) {
                    onRealNameAuthCallback.onRealNameAuthCompleted(status, pi, realname, identity);
                }
            }

            @Override
            public void onAuthFailure(String msg) {
                LogHelper.d("实名认证编辑弹框——>认证失败");
                // Opens the failure dialog on the same Activity. The form closes itself after this
                // call.
                showRealNameAuthFailureDialog(activity, msg);
            }
        });
    }

    @Override
    public void showRealNameAuthFailureDialog(Context context, String msg) {
        LogHelper.d("弹出防沉迷警告弹框");
        final String toggle = isVisitors ? "游客" : "实名认证";
        final String title = isVisitors ? "认证失败,未实名玩家可选择游客模式进行试玩" : "认证失败";
        // An empty message selects a resource text by mode. The form's errors pass "", while a
        // non-1 first response passes the server's message.
        final String content = TextHelper.isEmpty(msg) ? ResHelper.getString(context, isVisitors ? "xt_string_auth_failure_content" : "xt_string_auth_failure_content_1") : msg;
        new AntiAddictionAlertDialog.Builder()
                .setTitle(title)
                .setContent(content)
                .setCancelButtonEnable(isVisitors)
                .setCancelButton("返回", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity result) {
                        LogHelper.d("防沉迷警告弹框——>返回实名认证");
                        // Reopens the form with finishing enabled, as the prompt does.
                        showRealNameAuthDialog(result, true);
                    }
                })
                .setConfirmButtonEnable(true)
                .setConfirmButton(toggle, new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity result) {
                        // In visitor mode, confirm enters visitor mode. Otherwise it reopens the
                        // form.
                        if (isVisitors) {
                            LogHelper.d("防沉迷警告弹框——>进入游客模式");
                            result.finish();
                            if (onRealNameAuthCallback != null) {
                                // false marks a cancel from the failure dialog. The second
                                // argument is true because this branch runs only in visitor mode.
                                onRealNameAuthCallback.onRealNameAuthCancel(false, true, isOnlineTimeOut);
                            }
                        } else {
                            LogHelper.d("防沉迷警告弹框——>实名认证");
                            showRealNameAuthDialog(result, true);
                        }
                    }
                })
                .show();
    }


}
