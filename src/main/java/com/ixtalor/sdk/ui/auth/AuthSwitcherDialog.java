/*
 * Hosts the mobile, account and quick-register login screens as tabs in one non-cancelable dialog,
 * and swaps the matching child fragment into a container when a tab is chosen. initData restores
 * the last mode from preferences, registers an auth broadcast receiver that onDestroyView
 * unregisters, and sizes the window; onResume and configuration changes size it again. Each child
 * fragment reports back through onAuthSuccess or onAuthFailure. On success the token goes to the
 * secondary-account callback, except after a mobile login whose account has getIsPassword() of 1,
 * which first opens a password dialog whose input is posted to the server.
 */
package com.ixtalor.sdk.ui.auth;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.ex.HttpException;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.auth.callback.OnAuthResultCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 认证方式切换
 */
public class AuthSwitcherDialog extends BaseDialogFragment
        implements OnAuthResultCallback, View.OnClickListener {
    /**
     * Preferences key read in initData; its value must be an AuthType name, and MOBILE is used
     * when it is absent.
     */
    public static final String KEY_AUTH_MODE = "auth_mode";
    /**
     * Tabs in the order initView adds them. setSwitcherFragment selects the tab whose index equals
     * the AuthType ordinal, so this order must follow the AuthType declaration order.
     */
    private final List<TextView> itemTabList = new ArrayList<>();
    /**
     * Holds the receiver registered in initData so onDestroyView can unregister it; it stays null
     * if initData never ran.
     */
    private final AtomicReference<AuthBroadcastReceiver> authReceiver = new AtomicReference<>();
    /**
     * Receives the failure message from onAuthFailure; optional.
     */
    private OnConsumer<String> onAuthFailureCallback;
    /**
     * Receives the session token after a successful login or after the password is set; optional,
     * and when it is absent the token is not passed on.
     */
    private OnConsumer<String> onStartSecondaryAccountCallback;
    private LoadingDialogWrapper loadingDialog;

    private TextView mobileLoginTab;
    private TextView accountLoginTab;
    private TextView quickRegisterTab;

    private FrameLayout containerView;

    public void setOnAuthFailureCallback(OnConsumer<String> onAuthFailureCallback) {
        this.onAuthFailureCallback = onAuthFailureCallback;
    }

    public void setOnStartGetSecondaryAccountListCallback(OnConsumer<String> callback) {
        this.onStartSecondaryAccountCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_auth_switcher";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        containerView = (FrameLayout) findViewById(view, "xt_auth_container");
        {
            // Clearing first keeps the list at exactly three entries if the view is created again,
            // which keeps indexes aligned with AuthType ordinals.
            itemTabList.clear();
            mobileLoginTab = (TextView) findViewById(view, "xt_mobile_login");
            mobileLoginTab.setOnClickListener(this);
            itemTabList.add(mobileLoginTab);
        }
        {
            accountLoginTab = (TextView) findViewById(view, "xt_account_login");
            accountLoginTab.setOnClickListener(this);
            itemTabList.add(accountLoginTab);
        }
        {
            quickRegisterTab = (TextView) findViewById(view, "xt_quick_register");
            quickRegisterTab.setOnClickListener(this);
            itemTabList.add(quickRegisterTab);
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the tab that is already selected matches no branch, so the current fragment is
        // not replaced again.
        if (mobileLoginTab != null
                && mobileLoginTab.getId() == view.getId()
                && !mobileLoginTab.isSelected()) {
            setSwitcherFragment(AuthType.MOBILE);
        } else if (accountLoginTab != null
                && accountLoginTab.getId() == view.getId()
                && !accountLoginTab.isSelected()) {
            setSwitcherFragment(AuthType.ACCOUNT);
        } else if (quickRegisterTab != null
                && quickRegisterTab.getId() == view.getId()
                && !quickRegisterTab.isSelected()) {
            setSwitcherFragment(AuthType.QUICK);
        }
    }

    @Override
    protected void initData() {
        // The dialog cannot be dismissed by back press or by a touch outside it.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());
        // Registered with this dialog as the OnAuthResultCallback; paired with the unregister in
        // onDestroyView.
        authReceiver.set(AuthBroadcastReceiver.register(getActivity(), this));
        String authMode = PreferencesHelper.getDefault()
                .getString(KEY_AUTH_MODE, AuthType.MOBILE.name());
        // A stored APP_AUTH mode has no tab of its own here, so it opens the quick-register tab
        // instead.
        if (authMode.equalsIgnoreCase(AuthType.APP_AUTH.name())) {
            authMode = AuthType.QUICK.name();
        }
        // valueOf accepts only an exact constant name, such as MOBILE.
        setSwitcherFragment(AuthType.valueOf(authMode));
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        containerView.removeAllViews();
        // Unregisters the receiver added in initData, using the same activity.
        if (authReceiver.get() != null) {
            getActivity().unregisterReceiver(authReceiver.get());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    private void setDialogWindowSize(Configuration newConfig) {
        // Before the dialog exists there is no window to size, so the call does nothing; onResume
        // repeats it once the dialog is shown.
        if (getDialog() == null) return;
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            // Width is 70% of the screen width in portrait and 40% in landscape. For example, a
            // 400dp portrait screen gives 280dp and an 800dp landscape screen gives 320dp,
            // truncated to whole dp before conversion to pixels.
            Float percentage = isPortrait ? 0.7F : 0.4F;
            Float screenWidthDp = newConfig.screenWidthDp * percentage;
            int dp2px = DisplayHelper.dp2px(getActivity(), screenWidthDp.intValue());
            window.setLayout(dp2px, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    private void setSwitcherFragment(AuthType type) {
        for (int position = 0; position < itemTabList.size(); position++) {
            TextView tabView = itemTabList.get(position);
            // The selected tab gets 14dp text and the others 12dp, and its selected state drives
            // any state-based styling.
            boolean selected = position == type.ordinal();
            float fontSize = selected ? 14f : 12f;
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            tabView.setSelected(selected);
        }
        switch (type) {
            case ACCOUNT: {
                AccountLoginFragment accountLoginFragment = AccountLoginFragment.getDefault();
                accountLoginFragment.setOnAuthResultCallback(this);
                // Each case takes the fragment's getDefault instance, points its result callback
                // at this dialog and replaces whatever the container holds.
                // commitAllowingStateLoss lets the swap go through even after the host state was
                // saved, but then the swap is not restored with that state.
                getChildFragmentManager().beginTransaction().replace(containerView.getId(), accountLoginFragment)
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                        .commitAllowingStateLoss();
                break;
            }
            case QUICK: {
                QuickLoginFragment quickLoginFragment = QuickLoginFragment.getDefault();
                quickLoginFragment.setOnAuthResultCallback(this);
                getChildFragmentManager().beginTransaction().replace(containerView.getId(), quickLoginFragment)
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                        .commitAllowingStateLoss();
                break;
            }
            // MOBILE and any type without its own case, such as APP_AUTH, fall through to the
            // mobile login fragment.
            case MOBILE:
            default: {
                MobileLoginFragment mobileLoginFragment = MobileLoginFragment.getDefault();
                mobileLoginFragment.setOnAuthResultCallback(this);
                getChildFragmentManager().beginTransaction().replace(containerView.getId(), mobileLoginFragment)
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                        .commitAllowingStateLoss();
                break;
            }
        }
    }

    @Override
    public void onAuthSuccess(Account account, AuthType type) {
        // Only a mobile login whose account reports getIsPassword() of 1 goes to the password
        // dialog. In that case settingLoginPassword forwards the token after the server accepts
        // the password, not this method.
        if ((account.getIsPassword() == 1) && (type == AuthType.MOBILE)) {
            showSettingPasswordDialog();
        } else {
            if (onStartSecondaryAccountCallback != null) {
                onStartSecondaryAccountCallback.accept(account.getToken());
            }
        }
    }

    @Override
    public void onAuthFailure(int code, String msg) {
        if (onAuthFailureCallback != null) {
            onAuthFailureCallback.accept(msg);
        }
    }

    /**
     * The password entered in the dialog is passed to settingLoginPassword for validation and
     * upload.
     */
    private void showSettingPasswordDialog() {
        SettingPasswordDialog passwordDialog = new SettingPasswordDialog();
        passwordDialog.showDialog(getChildFragmentManager(), SettingPasswordDialog.class.getSimpleName());
        passwordDialog.setCallback(new SettingPasswordDialog.OnSettingPasswordCallback() {
            @Override
            public void onCallback(SettingPasswordDialog dialog, String password) {
                settingLoginPassword(password);
            }
        });
    }

    private void settingLoginPassword(String password) {
        // Empty input, and input that fails TextHelper.verifyPassword, is rejected with a toast
        // and no request is sent.
        if (TextHelper.isEmpty(password)) {
            ToastHelper.show("请输入密码");
        } else if (!TextHelper.verifyPassword(password)) {
            ToastHelper.show(getString("xt_string_pwd_format_tips"));
        } else {
            // The current session token comes from AccountManager, and the same value is forwarded
            // on success.
            final String token = AccountManager.with().getToken();
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("token", token);
            paramsMap.put("password", password);
            // The loading indicator shown here is dismissed in each outcome: success, error and
            // cancellation.
            loadingDialog.show();
            ClientRequest.with().post(HostConstants.setPassword, paramsMap,
                    new Callback.PrepareCallback<String, ResultBody<String>>() {
                        @Override
                        public ResultBody<String> prepare(String result) throws Throwable {
                            // Converts the raw response string into a ResultBody before onSuccess
                            // receives it.
                            return ResultBody.format(result);
                        }

                        @Override
                        public void onSuccess(ResultBody<String> result) {
                            loadingDialog.dismiss();
                            // Code 1 with a callback set forwards the token; every other case
                            // shows the server message as a toast.
                            if (result.getCode() == 1 && onStartSecondaryAccountCallback != null) {
                                onStartSecondaryAccountCallback.accept(token);
                            } else {
                                ToastHelper.show(result.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            LogHelper.e("设置账号密码失败：" + ex.getMessage());
                            // HttpException messages are shown as they are; any other failure
                            // shows a generic network message.
                            if (ex instanceof HttpException) {
                                String message = ex.getMessage();
                                ToastHelper.show(message);
                            } else {
                                ToastHelper.show("网络异常");
                            }
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException ex) {
                            ToastHelper.show("网络异常");
                            LogHelper.e(ex.getMessage());
                            loadingDialog.dismiss();
                        }
                    });
        }
    }
}
