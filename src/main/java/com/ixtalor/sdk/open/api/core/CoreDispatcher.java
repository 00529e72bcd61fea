/*
 * Process-wide hub that routes SDK events to listeners registered by the game and drives the
 * real-name and anti-addiction flow. Listeners are kept in one set per callback type, and the
 * notify methods deliver events to them. The same instance is handed to the real-name provider, so
 * dialog outcomes come back into onRealNameAuthCancel and onRealNameAuthCompleted. Paths through
 * those methods and checkRealNameAuthStatus that need no further dialog publish a real-name result
 * and then call onStartTask, which starts the anti-addiction task before telling core listeners. A
 * logout that carries a token tears down account state, and onDestroy drops every listener.
 */
package com.ixtalor.sdk.open.api.core;

import android.app.Activity;
import android.content.Context;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.open.api.OnAntiAddictionCallbacks;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnBaseCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.ui.addiction.AntiAddictionProvider;
import com.ixtalor.sdk.ui.addiction.IAntiAddictionProvider;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SdkConfiguration;
import com.ixtalor.sdk.ui.realname.IRealNameAuthProvider;
import com.ixtalor.sdk.ui.realname.OnRealNameAuthResultCallback;
import com.ixtalor.sdk.ui.realname.RealNameAuthProvider;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoreDispatcher implements OnCoreDispatcher, OnRealNameAuthResultCallback {

    /**
     * Volatile so that the double-checked locking in with() never publishes a partly built
     * instance to another thread.
     */
    private static volatile CoreDispatcher dispatcher;
    /**
     * xt core
     */
    private final CopyOnWriteArraySet<OnCoreCallbacks> onCoreCallbacks = new CopyOnWriteArraySet<>();
    /**
     * auth
     */
    private final CopyOnWriteArraySet<OnAuthCallbacks> onAuthCallbacks = new CopyOnWriteArraySet<>();
    /**
     * account switch
     */
    private final CopyOnWriteArraySet<OnSecondAccountSwitchCallbacks> accountSwitchCallbacks = new CopyOnWriteArraySet<>();
    /**
     * real name auth
     */
    private final CopyOnWriteArraySet<OnRealNameAuthCallbacks> onRealNameAuthCallbacks = new CopyOnWriteArraySet<>();
    /**
     * anti-addiction
     */
    private final CopyOnWriteArraySet<OnAntiAddictionCallbacks> onAntiAddictionCallbacks = new CopyOnWriteArraySet<>();
    /**
     * logout manager
     */
    private final CopyOnWriteArraySet<OnLogoutCallbacks> onLogoutCallbacks = new CopyOnWriteArraySet<>();
    /**
     * exit game
     */
    private final CopyOnWriteArraySet<OnExitGameCallbacks> onExitGameCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Whether to start an automatic account after login is enabled in the account switching function
     */
    private final AtomicBoolean isAfterSwitchAccountAutoLogin = new AtomicBoolean(true);
    /**
     * Anti-addiction component
     */
    private final IAntiAddictionProvider iAntiAddictionProvider = new AntiAddictionProvider();
    /**
     * real name auth
     */
    private final IRealNameAuthProvider iRealNameAuthProvider = new RealNameAuthProvider();


    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both passed the first check from each building a dispatcher. Callers get only the
     * OnCoreDispatcher interface.
     */
    public static OnCoreDispatcher with() {
        if (dispatcher == null) {
            synchronized (CoreDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new CoreDispatcher();
                }
            }
        }
        return dispatcher;
    }

    private CoreDispatcher() {
        // Without this wiring the provider's dialog outcomes would never reach the cancel and
        // completed handlers below.
        iRealNameAuthProvider.setOnRealNameAuthResultCallback(this);
    }

    @Override
    public void register(OnBaseCallbacks callbacks) {
        // Each matching set is cleared before the add, so a type holds at most one listener and a
        // newer registration replaces the older one. The checks are independent, so one object
        // implementing several interfaces is installed in every matching set. An object matching
        // none of them is ignored without error.
        if (callbacks instanceof OnCoreCallbacks) {
            onCoreCallbacks.clear();
            onCoreCallbacks.add((OnCoreCallbacks) callbacks);
        }
        if (callbacks instanceof OnAuthCallbacks) {
            onAuthCallbacks.clear();
            onAuthCallbacks.add((OnAuthCallbacks) callbacks);
        }
        if (callbacks instanceof OnSecondAccountSwitchCallbacks) {
            accountSwitchCallbacks.clear();
            accountSwitchCallbacks.add((OnSecondAccountSwitchCallbacks) callbacks);
        }
        if (callbacks instanceof OnAntiAddictionCallbacks) {
            onAntiAddictionCallbacks.clear();
            onAntiAddictionCallbacks.add((OnAntiAddictionCallbacks) callbacks);
        }
        if (callbacks instanceof OnRealNameAuthCallbacks) {
            onRealNameAuthCallbacks.clear();
            onRealNameAuthCallbacks.add((OnRealNameAuthCallbacks) callbacks);
        }
        if (callbacks instanceof OnLogoutCallbacks) {
            onLogoutCallbacks.clear();
            onLogoutCallbacks.add((OnLogoutCallbacks) callbacks);
        }
        if (callbacks instanceof OnExitGameCallbacks) {
            onExitGameCallbacks.clear();
            onExitGameCallbacks.add((OnExitGameCallbacks) callbacks);
        }
    }

    @Override
    public void notifyDeclinePrivacyAgreement() {
        // Iterating a CopyOnWriteArraySet walks a snapshot. A listener that registers a
        // replacement during this loop does not break it, but the new listener is not called this
        // round.
        for (OnAuthCallbacks callbacks : onAuthCallbacks) {
            callbacks.onDeclinePrivacyAgreement();
        }
    }

    @Override
    public void notifyLoginSuccess(AuthResult result) {
        for (OnAuthCallbacks callbacks : onAuthCallbacks) {
            callbacks.onAuthSuccess(result);
        }
    }

    @Override
    public void notifyLoginFailure(String msg) {
        for (OnAuthCallbacks callbacks : onAuthCallbacks) {
            callbacks.onAuthFailure(msg);
        }
    }

    @Override
    public void setAfterSwitchAccountAutoLogin(boolean enable) {
        // Only stored here; it starts as true and is atomic so reads from other threads see the
        // latest value.
        isAfterSwitchAccountAutoLogin.set(enable);
    }

    @Override
    public boolean isAfterSwitchAccountAutoLogin() {
        return isAfterSwitchAccountAutoLogin.get();
    }

    @Override
    public void notifyOnlineTimeState(int code) {
        for (OnAntiAddictionCallbacks callbacks : onAntiAddictionCallbacks) {
            callbacks.onCallback(code);
        }
    }

    @Override
    public void checkRealNameAuthStatus(Activity activity, AuthResult result, SdkConfiguration config) {

        // The config holds these flags as integers, and any nonzero value counts as true.
        final boolean isVisitors = config.getVisitors() != 0;

        final boolean isVisitorTimeOut = config.getVisitorTimeOut() != 0;

        // The dialog appears only when the id card is empty and idCardStatus is nonzero. For
        // example, an empty card with status 0 skips it and reaches the final branch, which
        // publishes a result with an empty card.
        if (TextHelper.isEmpty(config.getIdCard()) && config.getIdCardStatus() != 0) {
            iRealNameAuthProvider.setVisitors(isVisitors)
                    .setOnlineTimeOut(isVisitorTimeOut)
                    .showRealNameAuthAlertDialog(activity);
        } else {
            // A player who has an id card but whose visitor timeout flag is set gets the timeout
            // dialog instead, and no task is started here.
            if (TextHelper.isNotEmpty(config.getIdCard()) && isVisitorTimeOut) {
                iAntiAddictionProvider.showRealNamePlayerOnlineTimeOutDialog(activity);
            } else {
                // Combines the login uid with the name and card from the config, then starts the
                // task.
                setRealNameAuthResult(AuthResult.buildRealNameAuthResult(result.getUid(),
                        config.getRealName(),
                        config.getIdCard()));
                onStartTask();
            }
        }
    }

    @Override
    public void showRealNameAlertDialog(Activity activity,
                                        boolean visitors,
                                        boolean onlineTimeOut,
                                        boolean timeOutType) {
        // Uses the same chain as checkRealNameAuthStatus; the flags must be set on the provider
        // before the dialog is shown so that it uses them.
        iRealNameAuthProvider.setVisitors(visitors)
                .setOnlineTimeOut(onlineTimeOut)
                .showRealNameAuthAlertDialog(activity);
    }

    @Override
    public void showAntiAddictionAlertDialog() {
        // Uses the application context rather than an activity.
        final Context context = ApplicationWrapper.context();
        final String idCard = AccountManager.with().getIdCard();
        // The second argument is true when the stored account has an id card, and the third is
        // always true.
        iAntiAddictionProvider.showAntiAddictionAlertDialog(context,
                !idCard.isEmpty(),
                true);
    }

    @Override
    public void onRealNameAuthCancel(boolean type, boolean isVisitors, boolean isOnlineTimeOut) {
        final Context context = ApplicationWrapper.context();

        // Four outcomes. type with timeout shows the timeout dialog; type alone publishes a code-0
        // result and starts the task; a visitor publishes a -1 result and starts the task; anyone
        // else gets the dialog with visitors set to false.
        if (type && isOnlineTimeOut) {
            iAntiAddictionProvider.setOnlineTimeOut(true)
                    .showNonRealNamePlayerTimeOutOnlineDialog(context);
        } else {
            if (type) {
                setRealNameAuthResult(AuthResult.buildRealNameAuthResult(0));
                onStartTask();
            } else {
                if (isVisitors) {
                    setRealNameAuthResult(AuthResult.buildRealNameAuthResult(-1));
                    onStartTask();
                } else {
                    iAntiAddictionProvider.setVisitors(false)
                            .showNonRealNamePlayerTimeOutOnlineDialog(context);
                }
            }
        }
    }

    @Override
    public void onRealNameAuthCompleted(int authState,
                                        String pi,
                                        String realName,
                                        String idCard) {
        // Built only from name and card; authState and pi do not go into the result.
        final AuthResult result = AuthResult.buildRealNameAuthResult(realName, idCard);
        setRealNameAuthResult(result);
        onStartTask();
    }

    @Override
    public void setRealNameAuthResult(AuthResult result) {
        // A null result is logged with a placeholder message rather than dereferenced.
        LogHelper.e("实名认证结果：" + (result != null ? result.toString() : "实名结果为空!"));
        for (OnRealNameAuthCallbacks callbacks : onRealNameAuthCallbacks) {
            // Listeners never receive null: it is replaced by a result built from -1.
            callbacks.onCallback(result != null ? result : AuthResult.buildRealNameAuthResult(-1));
        }
    }

    @Override
    public void onStartTask() {
        // The flag reflects whether the stored account has an id card at this moment. The task
        // starts before core listeners are told, so they run with it already started.
        final String idCard = AccountManager.with().getIdCard();
        iAntiAddictionProvider.startTask(TextHelper.isNotEmpty(idCard));
        for (OnCoreCallbacks callbacks : onCoreCallbacks) {
            callbacks.onStartTask();
        }
    }

    @Override
    public void notifyOnSecondAccountSwitchCallbacks(AuthResult authResult) {
        // Passes authResult through as given, null included.
        for (OnSecondAccountSwitchCallbacks callbacks : accountSwitchCallbacks) {
            callbacks.onResult(authResult);
        }
    }

    @Override
    public void notifyOnLogoutCallbacks(int code, String token) {
        // Account state is cleared only for a non-empty token, but listeners get the code either
        // way. For example, an empty token only notifies them.
        if (TextHelper.isNotEmpty(token)) {
            final Context context = ApplicationWrapper.context();
            // Stops the anti-addiction task before the primary and secondary accounts are cleared.
            iAntiAddictionProvider.finishTask(context);
            AccountManager.with().clearAccount();
            AccountManager.with().clearSecondaryAccount();
        }
        for (OnLogoutCallbacks callbacks : onLogoutCallbacks) {
            callbacks.onCallback(code);
        }
    }

    @Override
    public void notifyOnExitGameCallbacks() {
        for (OnExitGameCallbacks callbacks : onExitGameCallbacks) {
            callbacks.onCallback();
        }
    }

    @Override
    public void onDestroy() {
        // The singleton itself survives, so until register is called again events reach no one.
        // The auto-login flag and both providers are kept.
        onCoreCallbacks.clear();
        onAuthCallbacks.clear();
        accountSwitchCallbacks.clear();
        onRealNameAuthCallbacks.clear();
        onAntiAddictionCallbacks.clear();
        onLogoutCallbacks.clear();
        onExitGameCallbacks.clear();

        // The provider's own teardown runs after every listener has been dropped.
        iAntiAddictionProvider.onDestroy();
    }

}
