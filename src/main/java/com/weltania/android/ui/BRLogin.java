/*
 * Runs the sign-in dialog in one of three ways: it submits the most recent saved account
 * automatically in a compact bottom-anchored view, it shows a centered full-width account view,
 * or, when built with an openId, it posts a platform login as soon as it is shown. After an
 * account or token login succeeds, the result is stored in WeltaNiaData, the credentials are saved
 * through BRSQLite, and follow-up dialogs run in a fixed order: identity binding, phone binding,
 * trumpets, the channel's onLogin callback, bulletin, then cover. A failed request shows this
 * dialog again, and cancelling the identity or trumpet dialog returns to the account view. The
 * request callbacks and the click handling share the autoLogin flag, the loginStart timestamp and
 * the autoDelay runnable.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brplug.brgame.BRNative;
import okhttp3.Call;
import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRResponse;
import com.weltania.android.data.BRTrumpet;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRSQLite;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.utils.BRUtils.Worker;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.weltania.android.utils.BRUtils.fmtError;
import static com.weltania.android.utils.BRUtils.isNotEmpty;
import static com.weltania.android.utils.BRUtils.setOnClick;
import static com.weltania.android.utils.BRUtils.shortToast;

abstract class BRLogin extends BRDialog {

    /**
     * Holds the request started by auto-login so the switch button can cancel it.
     */
    private Call loginCall;
    /**
     * Also selects the padded wrap-content width in setWindowGravity and passes no hint to the
     * request listener; it is cleared on failure or when the minimum display delay is scheduled.
     */
    private boolean autoLogin;

    /**
     * Set only by the channel constructor, as the platform plus an underscore plus the id, so
     * platform P and id 123 give "P_123".
     */
    private String openId;

    /**
     * The dialog cannot be cancelled by back or outside taps while a login is pending. The flag is
     * set before setContentView and setAutoLogin because setWindowGravity reads it to size the
     * window.
     */
    BRLogin(boolean autoLogin) {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if (autoLogin) {
            BRSQLite.Account account = BRSQLite.lastRecent();
            if (isNotEmpty(account)) {
                this.autoLogin = true;
                setContentView(R.layout.weltania_automatic);
                // The stored password goes through BRNative.d before it is submitted. Saving it
                // later uses BRNative.e on the plain value.
                String pwd = BRNative.d(account.password);
                setAutoLogin(account.account, pwd);
                // Returning here skips setAccountLogin, so the bottom auto-login layout stays in
                // place.
                return;
            }
        }
        setAccountLogin();
    }

    /**
     * Sets no layout or gravity, because onShow sends a platform request instead of showing
     * content.
     */
    BRLogin(String openId) {
        this.openId = WeltaNiaData.getSdkPlatform() + "_" + openId;
    }

    private void setAutoLogin(String account, String password) {
        setWindowGravity(Gravity.BOTTOM);
        ((TextView) super.findViewById(R.id.brAccount)).setText(account);
        setOnClick(findViewById(R.id.brSwitch), this);
        setOnClick(findViewById(R.id.brAccount), this);
        // Submits at once, and onSubmitLogin hides the dialog until the response arrives.
        loginCall = onSubmitLogin(account, password);
    }

    private void setWindowGravity(int gravity) {
        Window window = Objects.requireNonNull(getWindow());
        WindowManager.LayoutParams lpw = window.getAttributes();
        // Only TOP uses the top animation, and both CENTER and BOTTOM use the bottom one.
        if (gravity == Gravity.TOP) {
            lpw.windowAnimations = R.style.weltania_top_in_out;
        } else {
            lpw.windowAnimations = R.style.weltania_bottom_in_out;
        }
        if (autoLogin) {
            // Horizontal padding is 32dp and vertical padding is half of that, so 64px at density
            // 2 gives padding of 64, 32, 64, 32.
            int padding = BRUtils.dp2px(32f);
            window.getDecorView().setPadding(padding, padding / 2, padding, padding / 2);
            lpw.width = WRAP_CONTENT;
        } else {
            window.getDecorView().setPadding(0, 0, 0, 0);
            lpw.width = getMaxSize();
        }
        lpw.height = WRAP_CONTENT;
        lpw.gravity = gravity;
        window.setAttributes(lpw);
    }

    @Override
    public void show() {
        //每次显示登录界面时，先清除登录状态
        WeltaNiaData.getInstance().onLogout();
        super.show();
    }

    @Override
    public void onShow() {
        // With an openId, the base onShow is skipped entirely and the platform login runs instead.
        if (isNotEmpty(openId)) {
            onChannelLogin(openId);
        } else {
            super.onShow();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.brAccount) {
            // A tap on the account while the delayed success is pending cancels the post and runs
            // it now, skipping the rest of the wait.
            if (isNotEmpty(autoDelay)) {
                getContent().removeCallbacks(autoDelay);
                autoDelay.run();
            }
        } else if (view.getId() == R.id.brSwitch) {
            // Drops any pending success and cancels the request. Showing again clears the login
            // state before the layout switches to the account view.
            getContent().removeCallbacks(autoDelay);
            loginCall.cancel();
            show();
            setAccountLogin();
        }
    }

    /**
     * These parameters have no userName or userTemp keys, so the success path receives empty
     * strings as the account and password.
     */
    Call onTokenLogin(String userId, String userToken) {
        BRHashMap params = new BRHashMap("userId", userId)
                .put("userToken", userToken);
        return onSubmitLogin("/login/auth", params);
    }

    Call onSubmitLogin(String userName, String userPwd) {
        // The keys userName and userTemp are read back from params on success to save the
        // credentials.
        BRHashMap params = new BRHashMap("userName", userName)
                .put("userTemp", userPwd);
        return onSubmitLogin("/login/user", params);
    }

    /**
     * Uptime in milliseconds when the last request started, used to keep the auto-login view
     * visible for at least 3 seconds.
     */
    private long loginStart;

    Call onSubmitLogin(String api, BRHashMap params) {
        // The dialog is hidden while the request is in flight and shown again on failure.
        hide();
        loginStart = android.os.SystemClock.uptimeMillis();
        String hint = autoLogin ? null : getString(R.string.weltania_login_hint);
        return BRUtils.httpPost(WeltaNiaData.getUserPhone(api), params, new BRHttpListener(hint) {
            @Override
            protected void onFailure(Throwable e, String fmtMsg) {
                super.onFailure(e, fmtMsg);
                // Auto-login falls back to the account view only once, because the flag is cleared
                // here.
                if (autoLogin) {
                    autoLogin = false;
                    setAccountLogin();
                }
                BRLogin.this.show();
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse result = checkSuccess(response);
                // Both values default to "" when the request did not carry them.
                String account = params.get("userName", "");
                String password = params.get("userTemp", "");
                onSubmitLoginSuccess(result.getData(), account, password);
            }
        });
    }

    /**
     * On failure this path reports an error state to onLoginEnd with no trumpet and does not show
     * the dialog again.
     */
    private void onChannelLogin(final String openId) {
        loginStart = android.os.SystemClock.uptimeMillis();
        BRHashMap params = new BRHashMap("openId", openId);
        String api = WeltaNiaData.getUserPhone("/login/platform");
        BRUtils.httpPost(api, params, new BRHttpListener() {
            @Override
            protected void onFailure(Throwable e, String fmtMsg) {
                super.onFailure(e, fmtMsg);
                WeltaNiaState state = WeltaNiaState.error(fmtMsg);
                WeltaNiaCore.getInstance().onLoginEnd(state, null);
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse result = checkSuccess(response);
                onChannelLoginSuccess(result, openId);
            }
        });
    }

    /**
     * A success that is deferred while the auto-login view stays visible; it is set back to null
     * when it runs.
     */
    private Runnable autoDelay;

    void onSubmitLoginSuccess(JSONObject data, String account, String password) throws JSONException {
        long time = android.os.SystemClock.uptimeMillis() - loginStart;
        // For example, a response after 1200ms clears autoLogin and replays this method after
        // 1800ms. The replay then passes straight through because the flag is already false.
        if (time < 3000 && autoLogin) {
            autoLogin = false;
            autoDelay = new Worker() {
                @Override
                protected void onFailure(Throwable t) {
                    super.onFailure(t);
                    // Any error thrown by the replayed success is shown as a toast.
                    shortToast(fmtError(t));
                }

                @Override
                protected void onRunning() throws Throwable {
                    autoDelay = null;
                    onSubmitLoginSuccess(data, account, password);
                }
            };
            getContent().postDelayed(autoDelay, 3000 - time);
            return;
        }
        // The login result must be stored before the uid is read back from WeltaNiaData.
        WeltaNiaData.getInstance().setLoginResult(data);
        String uid = WeltaNiaData.getLoginResult().getUser().getUserId();
        // Credentials are saved only when both values are present, with the password passed
        // through BRNative.e.
        if (isNotEmpty(account) && isNotEmpty(password)) {
            BRSQLite.save(uid, account, BRNative.e(password));
        }
        onCheckUserRegister(data);
        onCheckBindIdentify();
    }

    private void onCheckUserRegister(JSONObject data) throws JSONException {
        // A missing _register key means onRegister is not called.
        if (data.has("_register") && data.getBoolean("_register")) {
            WeltaNiaCore.getChannel().onRegister(WeltaNiaData.getLoginResult());
        }
    }

    private void onCheckBindIdentify() {
        // The login dialog is hidden before the identity dialog opens. Cancelling returns to the
        // account view, and success moves on to the phone check.
        hide();
        if (WeltaNiaData.getLoginResult().shouldBindIdentify()) {
            new BRUIIdentify() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    super.onCancel(dialog);
                    BRLogin.this.show();
                    setAccountLogin();
                }

                @Override
                protected void onSuccess(BRResponse result) throws JSONException {
                    super.onSuccess(result);
                    onCheckBindPhone();
                }
            }.onShow();
        } else {
            onCheckBindPhone();
        }
    }

    private void onCheckBindPhone() {
        // The phone prompt needs both the server's request and the BRShared setting. Its dismiss,
        // however it closes, moves on to the trumpet step.
        if (WeltaNiaData.getLoginResult().shouldBindPhone() && BRShared.getInstance().showBindPhone()) {
            new BRUIBindPhone() {
                @Override
                public void dismiss() {
                    super.dismiss();
                    onCheckShowTrumpets();
                }
            }.onShow();
        } else {
            onCheckShowTrumpets();
        }
    }

    private void onCheckShowTrumpets() {
        // The trumpet dialog is opened on every pass through this path. Success finishes the
        // login, and cancel returns to the account view.
        new BRUITrumpets() {
            @Override
            void onSuccess(BRTrumpet trumpet) {
                super.onSuccess(trumpet);
                onLoginSuccess();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
                BRLogin.this.show();
                setAccountLogin();
            }
        }.onShow();
    }

    private void onLoginSuccess() {
        // Dismisses the login dialog, then reports success with the user's trumpet to the channel
        // before any notices are shown.
        dismiss();
        BRTrumpet trumpet = WeltaNiaData.getLoginResult().getUser().getTrumpet();
        WeltaNiaCore.getChannel().onLogin(WeltaNiaState.success(""), trumpet);
        onCheckBulletin();
    }

    private void onCheckBulletin() {
        // The cover check runs only after the bulletin is dismissed, or directly when there are no
        // notices.
        if (isNotEmpty(WeltaNiaData.getLoginResult().getNotices())) {
            new BRUIBulletin() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    super.onDismiss(dialog);
                    onCheckShowCover();
                }
            }.onShow();
        } else {
            onCheckShowCover();
        }
    }

    private void onCheckShowCover() {
        if (WeltaNiaData.getLoginResult().shouldShowCover()) {
            new BRUICover(WeltaNiaData.getLoginResult().getCover()).onShow();
        }
    }

    private void onChannelLoginSuccess(BRResponse result, final String openId) throws JSONException {
        // Dismisses right away and stores the result so the identity check and the worker can read
        // it from WeltaNiaData.
        dismiss();
        WeltaNiaData.getInstance().setLoginResult(result.getData());
        onCheckChannelIdentify(new Worker() {
            @Override
            protected void onRunning() throws Throwable {
                BRTrumpet trumpet = WeltaNiaData.getLoginResult().getUser().getTrumpet();
                WeltaNiaCore.getChannel().onLogin(WeltaNiaState.success(""), trumpet);
                String token = WeltaNiaData.getLoginResult().getUser().getGameToken();
                // The game token is Base64-decoded with NO_WRAP, then passed through BRNative.e
                // and saved as the password for the returned account.
                byte[] decode = Base64.decode(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                String uid = WeltaNiaData.getLoginResult().getUser().getUserId();
                String uAct = WeltaNiaData.getLoginResult().getUser().getAccount();
                String uPwd = BRNative.e(new String(decode));
                BRSQLite.save(uid, uAct, uPwd);
            }

            @Override
            protected void onFailure(Throwable t) {
                // An error in this worker is logged and reported to onLoginEnd with no trumpet.
                BRLogger.w(t);
                WeltaNiaState state = WeltaNiaState.error(t.getMessage());
                WeltaNiaCore.getInstance().onLoginEnd(state, null);
            }
        });
    }

    /**
     * Unlike the account flow, both cancel and success continue to the listener, so the channel
     * login finishes either way.
     */
    private void onCheckChannelIdentify(final Worker listener) {
        if (WeltaNiaData.getLoginResult().shouldBindIdentify()) {
            new BRUIIdentify() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    super.onCancel(dialog);
                    listener.run();
                }

                @Override
                protected void onSuccess(BRResponse result) throws JSONException {
                    super.onSuccess(result);
                    listener.run();
                }
            }.onShow();
        } else {
            listener.run();
        }
    }

    void setAccountLogin() {
        // Centered gravity, and the autoLogin flag then decides whether the window is padded
        // wrap-content or full width.
        setWindowGravity(Gravity.CENTER);
    }
}
