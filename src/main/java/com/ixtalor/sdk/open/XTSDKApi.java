/*
 * Implements the SDK's public entry point as a lazily created, process-wide singleton that games
 * call to register, log in, pay, show the floating ball and web menu, and handle privacy consent.
 * Registration checks the activity and option, then stores the activity. It then builds the float
 * window, user, notice and report providers and saves the option asynchronously. Only a successful
 * save marks the SDK as registered and reports success. Most later calls need those providers, and
 * while they are still null they log and return. Listener setters hand their callbacks to
 * CoreDispatcher, which this object also registers itself with so it receives onStartTask. An
 * activity lifecycle hook tears the session down when the registered activity is destroyed.
 */
package com.ixtalor.sdk.open;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.ixtalor.sdk.core.lifecycle.ActivityLifecycleCompat;
import com.ixtalor.sdk.core.permissions.PermissionHelper;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.window.FloatWindow;
import com.ixtalor.sdk.core.window.IFloatWindowProvider;
import com.ixtalor.sdk.open.api.OnAntiAddictionCallbacks;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnAuthorizeCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.open.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.api.core.OnCoreCallbacks;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.open.data.RoleBody;
import com.ixtalor.sdk.ui.agreement.PermissionsPromptDialog;
import com.ixtalor.sdk.ui.auth.IUserApiProvider;
import com.ixtalor.sdk.ui.auth.UserApiProvider;
import com.ixtalor.sdk.ui.common.FloatingView;
import com.ixtalor.sdk.ui.common.INoticeApiProvider;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.common.NoticeApiProvider;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.db.OptionManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;
import com.ixtalor.sdk.ui.goods.RechargeFragment;
import com.ixtalor.sdk.ui.picture.IPictureSelectorProvider;
import com.ixtalor.sdk.ui.picture.PictureSelectorProvider;
import com.ixtalor.sdk.ui.report.IReportTaskProvider;
import com.ixtalor.sdk.ui.report.ReportTaskProvider;
import com.ixtalor.sdk.ui.webmenu.WebViewMenuFragment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Serves both as the game-facing API and as the OnCoreCallbacks target. Shared state lives in the
 * instance fields, plus the static debug flag read by isDebug.
 */
public class XTSDKApi implements IXTSDKApi, OnCoreCallbacks {

    /**
     * Static so isDebug() works without the instance. It is copied from the option on each
     * registration and stays false until the first one.
     */
    private static boolean isDebug;
    /**
     * Holds the activity from the latest register call that passed its argument checks. Menu,
     * recharge, picture, exit and notice calls take their context from it, so they rely on
     * register having run.
     */
    private final AtomicReference<Activity> activity = new AtomicReference<>();
    /**
     * Volatile so the double-checked locking in with() publishes a fully constructed instance.
     */
    private static volatile IXTSDKApi manager;
    /**
     * Set only when the option save succeeds and cleared on activity destroy. It gates the
     * teardown, so a failed or unfinished registration is not logged out.
     */
    private boolean isRegisterCompleted;
    /**
     * These providers stay null until initSdkOptions runs, and that null state is what the
     * "initialisation not finished" checks below test.
     */
    private IFloatWindowProvider iFloatWindowProvider;
    private IUserApiProvider iUserApiProvider;
    private IReportTaskProvider iReportTaskProvider;
    private INoticeApiProvider iNoticeApiProvider;
    /**
     * Created in the constructor, so picture selection and activity-result forwarding do not
     * depend on registration.
     */
    private final IPictureSelectorProvider iPictureSelectorProvider;

    private XTSDKApi() {
        // Registering here lets the dispatcher deliver core events such as onStartTask from the
        // moment the singleton exists.
        CoreDispatcher.with().register(this);
        iPictureSelectorProvider = new PictureSelectorProvider();
    }

    public static IXTSDKApi with() {
        // Example: two threads both see null on the first check, but only the one that enters the
        // lock first constructs the instance; the other finds manager already set on the inner
        // check.
        if (manager == null) {
            synchronized (XTSDKApi.class) {
                if (manager == null) {
                    manager = new XTSDKApi();
                }
            }
        }
        return manager;
    }

    /**
     * 是否为测试模式
     *
     * @return 是为true
     */
    public static boolean isDebug() {
        return isDebug;
    }

    @Override
    public String getVersion() {
        // The same literal is also used as the log tag and as the cached version that the privacy
        // dialog compares against.
        return "2.1.7";
    }

    @Override
    public void register(Activity activity, String assetName) {
        register(activity, assetName, null);
    }

    @Override
    public void register(Activity activity, String assetName, OnInitCallbacks callbacks) {
        // Parses the option from the named asset. A null result is rejected by the full overload
        // below.
        final Option option = Option.getOption(assetName);
        register(activity, option, callbacks);
    }

    @Override
    public void register(Activity activity, Option option) {
        register(activity, option, null);
    }

    @Override
    public void register(Activity activity, Option option, OnInitCallbacks callbacks) {
        // Both argument failures are reported synchronously on the calling thread, unlike the save
        // result, which is posted.
        if (activity == null) {
            final String errorMsg = "请检查SDK初始化参数activity == null";
            LogHelper.d(errorMsg);
            if (callbacks != null) {
                callbacks.onInitFailure(errorMsg);
            }
            return;
        }

        if (option == null) {
            final String errorMsg = "请检查SDK初始化参数option == null";
            LogHelper.d(errorMsg);
            if (callbacks != null) {
                callbacks.onInitFailure(errorMsg);
            }
            return;
        }
        // The activity is stored before initSdkOptions so anything triggered during setup can
        // already resolve it.
        this.activity.set(activity);
        ApplicationWrapper.register(activity);
        initSdkOptions(activity, option, callbacks);

        //Activity销毁时释放SDK引用
        new ActivityLifecycleCompat(activity) {
            @Override
            protected void onDestroy(Activity activity) {
                LogHelper.d("销毁SDK所有引用!");
                // If registration never completed, destroy does nothing and the providers stay in
                // place.
                if (isRegisterCompleted) {
                    // Logout closes the menu, hides the float ball, reports and notifies
                    // listeners. After that the flag is cleared and the dispatcher and user
                    // provider are destroyed.
                    logout();
                    showMenu(false);
                    isRegisterCompleted = false;
                    CoreDispatcher.with().onDestroy();
                    if (iUserApiProvider != null) {
                        iUserApiProvider.onDestroy();
                    }
                }
            }
        };
    }

    private Activity getActivity() {
        return activity.get();
    }

    private void initSdkOptions(Activity activity, Option option, OnInitCallbacks callbacks) {
        Log.d("XTSDK-v2.1.7", "========== 开始初始化SDK ===========");
        isDebug = option.isDebug();
        // The float window and providers are built before the option is checked and saved, so they
        // exist even if the save fails.
        iFloatWindowProvider = createFloatWindow(activity).create();
        PreferencesHelper.getDefault().put("xian_tu_float_window_action", true);
        iUserApiProvider = new UserApiProvider(activity);
        iNoticeApiProvider = new NoticeApiProvider();
        iReportTaskProvider = new ReportTaskProvider(activity);
        // The checked option is the one that gets saved, and it is what the success path logs and
        // uses for its host address.
        final Option newOption = Option.checkOptionParams(option);
        //保存配置参数
        OptionManager.with().save(newOption, new Option.OnOptionSaveCallback() {
            @Override
            public void onSuccess(Option option) {
                isRegisterCompleted = true;
                Log.d("XTSDK-v2.1.7", "========== SDK初始化完成 ==========");
                LogHelper.d("SDK初始化参数：" + option.toString());
                // Host URLs are set from the option's address before the update check is issued
                // just below.
                HostConstants.initUrl(option.getIpAddress());
                ClientRequest.with().getUpdateResult(activity);

                // Success and failure callbacks are posted through TaskControllerImpl rather than
                // run inside the save callback.
                TaskControllerImpl.with().post(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.d("回调初始化成功");
                        if (callbacks != null) {
                            callbacks.onInitSuccess();
                        } else {
                            LogHelper.d("callbacks == null");
                        }
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                TaskControllerImpl.with().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks != null) {
                            callbacks.onInitFailure(msg);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the argument is null-checked. The result is forwarded together with the activity
        // stored by register.
        if (activity == null) {
            LogHelper.d("onActivityResult函数所需上下文为空!");
            return;
        }
        iPictureSelectorProvider.setOnActivityResult(getActivity(),
                requestCode, resultCode, data);
    }

    private IFloatWindowProvider createFloatWindow(Context context) {
        // The side pattern value and the alpha pair are passed to the builder as given. The
        // content view opens the menu when clicked.
        return new FloatWindow.Builder(context)
                .setContentView(createFloatWindowView(context))
                .setSidePattern(3)
                .setGravity(Gravity.START | Gravity.TOP)
                .setAlpha(1.0f, 0.5f)
                .build();
    }

    private FloatingView createFloatWindowView(Context context) {
        FloatingView content = new FloatingView(context);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(true);
            }
        });
        return content;
    }

    @Override
    public void showFloatWindow(boolean isShowing) {
        if (iFloatWindowProvider == null) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        LogHelper.d((isShowing ? "显示" : "隐藏") + "SDK悬浮球");
        iFloatWindowProvider.setVisible(isShowing);
    }

    @Override
    public boolean isShowingFloatWindow() {
        if (iFloatWindowProvider == null) {
            LogHelper.d("SDK初始化未完成!");
            return false;
        }
        return iFloatWindowProvider.isShowing();
    }

    @Override
    public void showMenu(boolean isOpen) {
        if (getActivity() == null) {
            LogHelper.d("showMenu函数所需上下文为空!");
            return;
        }
        LogHelper.d((isOpen ? "展开" : "关闭") + "SDK菜单");
        // Opening without an auth token shows the login dialog instead. If the user provider is
        // still null, the code falls through and tries to open the menu anyway.
        if (isOpen && !AccountManager.with().isAuthToken()) {
            if (iUserApiProvider != null) {
                iUserApiProvider.showAuthDialog();
                return;
            }
        }
        final FragmentManager fragmentManager = getActivity().getFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentByTag("xian_tu_menu_content");
        try {
            if (isOpen) {
                // A visible menu under the same tag is removed first, so the new fragment does not
                // sit on top of an old one.
                if (fragment != null && fragment.isVisible()) {
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
                final String token = AccountManager.with().getAccount().getToken();
                final String gameId = OptionManager.with().getGameId();
                int userPlayId = AccountManager.with().getSecondaryAccount().getId();
                // Example: token abc, game 10 and play id 5 give
                // ballMenu?token=abc&game_id=10&user_play_id=5. The values are appended without
                // encoding.
                WebViewMenuFragment webViewMenuFragment = new WebViewMenuFragment(HostConstants.ballMenu + "?token=" + token + "&game_id=" + gameId + "&user_play_id=" + userPlayId);
                webViewMenuFragment.showDialog(fragmentManager, "xian_tu_menu_content");
            } else if (fragment != null && fragment.isVisible() && fragment instanceof WebViewMenuFragment) {
                ((WebViewMenuFragment) fragment).dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            // Any exception from the account lookups or fragment transactions is logged here and
            // swallowed, so the caller gets no signal.
            Log.e(getClass().getSimpleName(), (isOpen ? "show" : "dismiss") + " menu failure!");
        }
    }

    @Override
    public void showPrivacyAgreementDialog(Activity activity, OnAuthorizeCallbacks callbacks) {
        if (activity == null) {
            LogHelper.d("showPrivacyAgreementDialog需要的上下文为空!");
            return;
        }
        final boolean hasPermissions = PermissionHelper.hasPermissions(activity, Constant.PERMISSION);
        final boolean isShowPermissionDialog = PreferencesHelper.getDefault().getBoolean("show_permissions_dialog");
        // A missing cached version defaults to the current one, so on a fresh install only the
        // permission check and the stored consent flag decide.
        final String lastCacheSdkVersion = PreferencesHelper.getDefault().getString("sdk_last_cache_version", "2.1.7");
        LogHelper.d("检测权限与协议协议是否授权:" + hasPermissions);
        // Example: permissions held and consent stored under 2.1.7 skips the dialog and calls
        // onGranted at once. If the stored version differs, the dialog shows again even though
        // consent was given before.
        if (hasPermissions && isShowPermissionDialog && lastCacheSdkVersion.equals("2.1.7")) {
            PreferencesHelper.getDefault().put("sdk_last_cache_version", "2.1.7");
            LogHelper.d("已授权，并同意隐私协议!");
            if (callbacks != null) callbacks.onGranted();
            return;
        }
        LogHelper.d("弹出权限与协议协议弹框");
        PermissionsPromptDialog permissions = new PermissionsPromptDialog();
        permissions.showDialog(activity.getFragmentManager());
        permissions.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm stores the version and the consent flag, so the next call takes the fast
                // path as long as permissions are also held.
                PreferencesHelper.getDefault().put("sdk_last_cache_version", "2.1.7");
                PreferencesHelper.getDefault().put("show_permissions_dialog", true);
                LogHelper.d("授权完成，并同意隐私协议!");
                if (callbacks != null) callbacks.onGranted();
            }
        });
        permissions.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stores nothing, so the dialog is shown again on the next call.
                if (callbacks != null) callbacks.onDenied();
            }
        });
    }

    @Override
    public void login(OnAuthCallbacks callbacks) {
        // Before registration this logs and returns without ever invoking the callbacks.
        // startAutoLogin and setUserPlayerCharacters behave the same way.
        if (iUserApiProvider == null) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        iUserApiProvider.login(callbacks);
    }

    @Override
    public void logout() {
        LogHelper.d("执行注销操作");
        showMenu(false);
        showFloatWindow(false);
        if (iReportTaskProvider != null) {
            // Report type 0 is sent on logout, while onStartTask sends type 1.
            iReportTaskProvider.send(0);
        }
        // The token is read before the user provider's logout runs, and listeners are notified
        // before it too, so they receive the token of the session being ended.
        final String token = AccountManager.with().getToken();
        //通知注销回调
        CoreDispatcher.with().notifyOnLogoutCallbacks(1, token);

        if (iUserApiProvider != null) {
            iUserApiProvider.logout(token);
        }
    }

    @Override
    public void setOnLogoutCallbacks(OnLogoutCallbacks callbacks) {
        // Logout listeners held by CoreDispatcher are invoked from logout through
        // notifyOnLogoutCallbacks.
        CoreDispatcher.with().register(callbacks);
    }

    @Override
    public void setAfterSwitchAccountAutoLogin(boolean enable) {
        CoreDispatcher.with().setAfterSwitchAccountAutoLogin(enable);
    }

    @Override
    public void startAutoLogin() {
        if (iUserApiProvider == null) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        // Auto login only shows the auth dialog, the same path showMenu takes when no token is
        // held.
        iUserApiProvider.showAuthDialog();
    }

    @Override
    public void setUserPlayerCharacters(RoleBody body, OnUserPlayerCharactersCallbacks callbacks) {
        if (iUserApiProvider == null) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        iUserApiProvider.setUserPlayerCharacters(body, callbacks);
    }

    @Override
    public void setOnSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);
    }

    @Override
    public void setOnAntiAddictionCallbacks(OnAntiAddictionCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);
    }

    @Override
    public void setOnRealNameAuthCallbacks(OnRealNameAuthCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);
    }


    @Override
    public void recharge(OrderBody body, OnRechargeResultCallbacks callback) {
        final SecondaryAccountLoginResult result = AccountManager.with().getSecondaryAccount();
        // Recharge needs both an auth token and a secondary account with a non-empty play token.
        // Otherwise only a toast is shown and the callback is never called.
        if (AccountManager.with().isAuthToken() && result != null && !TextHelper.isEmpty(result.getUserPlayToken())) {
            Bundle bundle = RechargeFragment.toBundle(body);
            String tag = RechargeFragment.class.getSimpleName();
            RechargeFragment rechargeFragment = new RechargeFragment();
            rechargeFragment.setOnRechargeResultCallbacks(callback);
            // Uses the activity stored by register. The overload below takes the activity
            // explicitly instead.
            rechargeFragment.showDialog(getActivity().getFragmentManager(), tag, bundle);
        } else {
            ToastHelper.show("请先登录");
        }
    }

    @Override
    public void recharge(Activity activity, OrderBody body, OnRechargeResultCallbacks callback) {
        final SecondaryAccountLoginResult result = AccountManager.with().getSecondaryAccount();
        if (AccountManager.with().isAuthToken() && result != null && !TextHelper.isEmpty(result.getUserPlayToken())) {
            Bundle bundle = RechargeFragment.toBundle(body);
            String tag = RechargeFragment.class.getSimpleName();
            RechargeFragment rechargeFragment = new RechargeFragment();
            rechargeFragment.setOnRechargeResultCallbacks(callback);
            rechargeFragment.showDialog(activity.getFragmentManager(), tag, bundle);
        } else {
            ToastHelper.show("请先登录");
        }
    }

    @Override
    public void showPicture(OnPictureSelectedCallbacks callback) {
        // Uses the stored activity. Results come back through onActivityResult to the same
        // provider.
        iPictureSelectorProvider.show(getActivity(), callback);
    }

    @Override
    public void showExitGameAlertDialog() {
        if (getActivity() == null) {
            return;
        }
        FragmentManager manager = getActivity().getFragmentManager();
        new MsgAlertDialog.Builder().setTitle("退出游戏").setMessage("是否退出游戏")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only confirm notifies the exit listeners, and the dialog does not finish
                        // the activity itself.
                        CoreDispatcher.with().notifyOnExitGameCallbacks();
                    }
                }).show(manager);
    }

    @Override
    public void setOnExitGameCallbacks(OnExitGameCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);
    }

    @Override
    public void exit() {
        // Exits using the activity stored by register, not one passed in.
        ApplicationWrapper.exit(getActivity());
    }

    @Override
    public void onStartTask() {
        // Called through OnCoreCallbacks. Each of the three steps is skipped or logged if
        // registration has not yet built the provider it needs.
        if (iReportTaskProvider != null) {
            iReportTaskProvider.send(1);
        }
        if (iNoticeApiProvider != null) {
            iNoticeApiProvider.getNoticeContent(getActivity());
        }
        showFloatWindow(true);
    }
}
