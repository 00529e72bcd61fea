package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.util.Pair;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnAuthorizeCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.RoleBody;
import com.ixtalor.sdk.ui.auth.callback.OnSecondaryAccountListCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.UnopenedServiceDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.SdkConfiguration;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 登录流程：隐私协议 → 自动登录/登录方式 → 选择(创建)小号 → 小号登录 → SDK配置与实名认证
 */
public class UserApiProvider implements IUserApiProvider {
    private static final String KEY_SECONDARY_ACCOUNT_UID = "secondary_account_uid";
    private Activity activity;
    private final LoadingDialogWrapper loadingDialog;
    private BaseDialogFragment currentDialog;

    public UserApiProvider(Activity activity) {
        this.activity = activity;
        this.loadingDialog = LoadingDialogWrapper.create(activity);
    }

    @Override
    public void login(OnAuthCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);
        XTSDKApi.with().showPrivacyAgreementDialog(activity, new OnAuthorizeCallbacks() {
            @Override
            public void onGranted() {
                showAuthDialog();
            }

            @Override
            public void onDenied() {
                CoreDispatcher.with().notifyDeclinePrivacyAgreement();
            }
        });
    }

    @Override
    public void showAuthDialog() {
        if (AccountManager.with().isAuthToken()) {
            final AutoLoginDialog dialog = new AutoLoginDialog();
            dialog.setOnStartAutoLoginCallback(new Runnable() {
                @Override
                public void run() {
                    checkToken(AccountManager.with().getToken());
                }
            });
            dialog.setOnSwitcherAccountCallback(new Runnable() {
                @Override
                public void run() {
                    showAuthSwitcherDialog();
                }
            });
            show(dialog);
        } else {
            showAuthSwitcherDialog();
        }
    }

    private void show(BaseDialogFragment dialog) {
        dismissDialog();
        if (activity != null) {
            currentDialog = dialog.showDialog(activity.getFragmentManager());
        }
    }

    private void dismissDialog() {
        if (currentDialog != null) {
            currentDialog.dismissAllowingStateLoss();
            currentDialog = null;
        }
    }

    private void showAuthSwitcherDialog() {
        AuthSwitcherDialog dialog = new AuthSwitcherDialog();
        dialog.setOnAuthFailureCallback(new OnConsumer<String>() {
            @Override
            public void accept(String msg) {
                CoreDispatcher.with().notifyLoginFailure(msg);
            }
        });
        dialog.setOnStartGetSecondaryAccountListCallback(new OnConsumer<String>() {
            @Override
            public void accept(String token) {
                getSecondaryAccountList(token);
            }
        });
        show(dialog);
    }

    /**
     * 自动登录：向服务器校验保存的token并刷新帐号信息，失效时改为手动登录
     */
    private void checkToken(final String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        ClientRequest.with().post(HostConstants.checkToken, params, new LoginCallback<Account>() {
            @Override
            public ResultBody<Account> prepare(String result) throws Throwable {
                return Account.format(result);
            }

            @Override
            void onResult(Account data) {
                // 玩家已在自动登录弹窗中切换账号时，不再继续自动登录
                if (currentDialog instanceof AutoLoginDialog) {
                    getSecondaryAccountList(token);
                }
            }

            @Override
            void onFailure(int code, String msg) {
                LogHelper.e("自动登录失败：" + msg);
                ToastHelper.show(msg);
                if (code != ResultBody.UNKNOWN) {
                    AccountManager.with().clearAccount();
                }
                showAuthSwitcherDialog();
            }
        });
    }

    private void getSecondaryAccountList(final String token) {
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        ClientRequest.with().post(HostConstants.getSubList, params,
                new LoginCallback<Pair<List<SecondaryAccount>, Integer>>() {
                    @Override
                    public ResultBody<Pair<List<SecondaryAccount>, Integer>> prepare(String result) throws Throwable {
                        return SecondaryAccount.format(result);
                    }

                    @Override
                    void onResult(Pair<List<SecondaryAccount>, Integer> data) {
                        dismissDialog();
                        String uid = PreferencesHelper.getDefault().getString(KEY_SECONDARY_ACCOUNT_UID, "");
                        for (SecondaryAccount account : data.first) {
                            if (account.getUid().equals(uid)) {
                                loginSecondaryAccount(token, uid);
                                return;
                            }
                        }
                        SecondaryAccount defaultAccount = SecondaryAccount.getDefaultAccount(data.first);
                        if (defaultAccount != null) {
                            loginSecondaryAccount(token, defaultAccount.getUid());
                        } else if (data.first.isEmpty()) {
                            showCreateSecondaryAccountDialog(token);
                        } else {
                            showSecondaryAccountListDialog(token, data);
                        }
                    }
                });
    }

    private void showSecondaryAccountListDialog(final String token, Pair<List<SecondaryAccount>, Integer> data) {
        SecondaryAccountListDialog dialog = new SecondaryAccountListDialog();
        dialog.setArguments(SecondaryAccountListDialog.toBundle(data.first, data.second));
        dialog.setCallback(new OnSecondaryAccountListCallback() {
            @Override
            public void onAddSecondaryAccount() {
                showCreateSecondaryAccountDialog(token);
            }

            @Override
            public void onSwitcherAccount() {
                showAuthSwitcherDialog();
            }

            @Override
            public void onLoginSecondaryAccount(String uid) {
                loginSecondaryAccount(token, uid);
            }
        });
        show(dialog);
    }

    private void showCreateSecondaryAccountDialog(final String token) {
        CreateSecondaryAccountDialog dialog = new CreateSecondaryAccountDialog();
        dialog.setOnCallback(new Callback.Callable<String>() {
            @Override
            public void call(String nickname) {
                createSecondaryAccount(token, nickname);
            }
        });
        dialog.setOnSwitchAccountCallback(new Runnable() {
            @Override
            public void run() {
                showAuthSwitcherDialog();
            }
        });
        show(dialog);
    }

    private void createSecondaryAccount(final String token, String nickname) {
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nickname", nickname);
        params.put("mac", DeviceHelper.getMacAddress());
        ClientRequest.with().post(HostConstants.userPlayRegister, params, new LoginCallback<String>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            void onResult(String data) {
                getSecondaryAccountList(token);
            }
        });
    }

    private void loginSecondaryAccount(final String token, String uid) {
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        ClientRequest.with().post(HostConstants.userPlayLogin, params, new LoginCallback<SecondaryAccountLoginResult>() {
            @Override
            public ResultBody<SecondaryAccountLoginResult> prepare(String result) throws Throwable {
                return SecondaryAccountLoginResult.format(result);
            }

            @Override
            public void onSuccess(ResultBody<SecondaryAccountLoginResult> result) {
                PreferencesHelper.getDefault().remove(KEY_SECONDARY_ACCOUNT_UID);
                if (result.getCode() == ResultBody.NOT_OPEN_SERVICE && result.getData() != null) {
                    loadingDialog.dismiss();
                    showUnopenedServiceDialog(result.getData().getFirstTime(), result.getMsg());
                } else {
                    super.onSuccess(result);
                }
            }

            @Override
            void onResult(SecondaryAccountLoginResult data) {
                AccountManager.with().saveSecondaryAccount(data, new OnConsumer<SecondaryAccountLoginResult>() {
                    @Override
                    public void accept(final SecondaryAccountLoginResult account) {
                        TaskControllerImpl.with().post(new Runnable() {
                            @Override
                            public void run() {
                                getSdkConfiguration(token, account);
                            }
                        });
                    }
                });
            }
        });
    }

    private void showUnopenedServiceDialog(int firstTime, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(firstTime * 1000L));
        UnopenedServiceDialog dialog = new UnopenedServiceDialog();
        dialog.setArguments(UnopenedServiceDialog.toBundle("开服时间：" + time, msg));
        dialog.setOnExitGameCallbacks(new OnExitGameCallbacks() {
            @Override
            public void onCallback() {
                CoreDispatcher.with().notifyOnExitGameCallbacks();
            }
        });
        show(dialog);
    }

    /**
     * 获取SDK配置(实名、防沉迷、PI上报)，通知登录成功后检查实名认证状态
     */
    private void getSdkConfiguration(String token, final SecondaryAccountLoginResult account) {
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", account.getUid());
        ClientRequest.with().post(HostConstants.getSdkConfig, params, new LoginCallback<SdkConfiguration>() {
            @Override
            public ResultBody<SdkConfiguration> prepare(String result) throws Throwable {
                return SdkConfiguration.format(result);
            }

            @Override
            void onResult(SdkConfiguration config) {
                LogHelper.d("SDK配置：" + config.toString());
                AccountManager.with().modifyPi(config.getPi());
                AccountManager.with().modifyIsReport(config.getIsReport());
                AccountManager.with().setPiReport(config.getIsReport() == 1);
                AuthResult authResult = AuthResult.buildRealNameAuthResult(account);
                CoreDispatcher.with().notifyLoginSuccess(authResult);
                if (activity != null) {
                    CoreDispatcher.with().checkRealNameAuthStatus(activity, authResult, config);
                }
            }
        });
    }

    @Override
    public void logout(String token) {
        dismissDialog();
        if (TextHelper.isEmpty(token)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        ClientRequest.with().post(HostConstants.logout, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                LogHelper.d("退出登录：" + result.getMsg());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("退出登录失败：" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("退出登录失败：" + cex.getMessage());
            }
        });
    }

    @Override
    public void setUserPlayerCharacters(RoleBody role, final OnUserPlayerCharactersCallbacks callbacks) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("uid", AccountManager.with().getUid());
        params.put("serverid", role.getServerId());
        params.put("servername", role.getServerName());
        params.put("roleid", role.getRoleId());
        params.put("rolename", role.getRoleName());
        params.put("rolelevel", role.getRoleLevel());
        params.put("roleviplevel", role.getRoleVipLevel());
        params.put("rolegold", role.getRoleGold());
        params.put("rolediamond", role.getRoleDiamond());
        params.put("roleprofession", role.getRoleProfession());
        params.put("reincarnationlevel", role.getReincarnationLevel());
        params.put("combat", role.getCombat());
        params.put("extend", role.getExtend());
        ClientRequest.with().post(HostConstants.upRole, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (callbacks == null) return;
                if (result.getCode() == 1) {
                    callbacks.onSuccess();
                } else {
                    callbacks.onFailure(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("上报角色失败：" + ex.getMessage());
                if (callbacks != null) callbacks.onFailure("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (callbacks != null) callbacks.onFailure("网络异常");
            }
        });
    }

    @Override
    public void onDestroy() {
        dismissDialog();
        loadingDialog.dismiss();
        activity = null;
    }

    /**
     * 登录流程的请求回调：code==1 继续下一步；token过期提示重新登录；其它失败通知登录失败
     */
    private abstract class LoginCallback<T> implements Callback.PrepareCallback<String, ResultBody<T>> {

        abstract void onResult(T data);

        void onFailure(int code, String msg) {
            if (code == ResultBody.TOKEN_EXCEED) {
                dismissDialog();
                TokenExceedAlertDialog.show(activity);
            } else {
                ToastHelper.show(msg);
            }
            CoreDispatcher.with().notifyLoginFailure(msg);
        }

        @Override
        public void onSuccess(ResultBody<T> result) {
            loadingDialog.dismiss();
            if (result.getCode() == 1) {
                onResult(result.getData());
            } else {
                onFailure(result.getCode(), result.getMsg());
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            LogHelper.e("登录请求失败：" + ex.getMessage());
            loadingDialog.dismiss();
            onFailure(ResultBody.UNKNOWN, "网络异常");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            onError(cex, false);
        }
    }
}
