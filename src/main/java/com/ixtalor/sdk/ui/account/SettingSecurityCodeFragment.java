/*
 * Hosts the two-step security password flow. It shows a toolbar whose title depends on whether the
 * account already has a security password, plus a container into which the verification step and
 * then the password-entry step are swapped. When the first step reports a pair of verification
 * code and token, setSecurityCodeFragment replaces it with SettingSecurityCode2Fragment, passing
 * the pair and the hasSecurityCode flag as arguments. The host learns of back presses and of a
 * successful change only through the two Runnables set on this fragment.
 */
package com.ixtalor.sdk.ui.account;

import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.db.AccountManager;

public class SettingSecurityCodeFragment extends BaseFragment {

    // <editor-fold desc="Fields">
    private MaterialToolBar toolBar;
    private FrameLayout containerView;

    /**
     * Run when the toolbar navigation icon is tapped; with no callback set, the tap does nothing.
     */
    private Runnable onBackCallback;
    /**
     * Forwarded from step two once the server has accepted the new password.
     */
    private Runnable onSecurityCodeChangedCallback;

    // </editor-fold>

    // <editor-fold desc="Public Methods">

    public void setOnBackCallback(Runnable callback) {
        onBackCallback = callback;
    }

    public void setOnSecurityCodeChangedCallback(Runnable callback) {
        onSecurityCodeChangedCallback = callback;
    }

    // </editor-fold>

    // <editor-fold desc="Override Methods">

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_setting_security_code";
    }

    @Override
    protected void initView(View view) {
        containerView = (FrameLayout) findViewById(view, "setting_security_code_container");

        toolBar = (MaterialToolBar) findViewById(view, "setting_security_code_toolbar");
        toolBar.setTitleSize(16f);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 后退
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Read once here. The same value sets the title and is later passed to step two, so both
        // stay consistent with each other.
        final boolean hasSecurityCode = AccountManager.with().hasSecurityCode();
        toolBar.setTitle(hasSecurityCode ? "修改安全密码" : "设置安全密码");

        final SettingSecurityCode1Fragment securityCode1Fragment = new SettingSecurityCode1Fragment();
        // Uses containerView and toolBar, so initView must have run first. commitAllowingStateLoss
        // avoids the exception a plain commit throws once state has been saved.
        getChildFragmentManager().beginTransaction()
                .replace(containerView.getId(), securityCode1Fragment).commitAllowingStateLoss();

        securityCode1Fragment.setOnCompletedCallback(new Callback.Callable<Pair<String, String>>() {
            @Override
            public void call(Pair<String, String> verify) {
                setSecurityCodeFragment(hasSecurityCode, verify);
            }
        });
    }

    // </editor-fold>

    // <editor-fold desc="Private Methods">

    private void setSecurityCodeFragment(boolean hasSecurityCode, Pair<String, String> verify) {
        SettingSecurityCode2Fragment securityCode2Fragment = new SettingSecurityCode2Fragment();
        // verify.first is the verification code and verify.second the token, matching the
        // parameter order of toBundle.
        securityCode2Fragment.setArguments(SettingSecurityCode2Fragment.toBundle(hasSecurityCode,
                verify.first, verify.second));
        // No back stack entry is added, so step one is swapped out for good rather than kept to
        // pop back to.
        getChildFragmentManager().beginTransaction()
                .replace(containerView.getId(), securityCode2Fragment).commitAllowingStateLoss();
        securityCode2Fragment.setOnCompletedCallback(new Runnable() {
            @Override
            public void run() {
                if (onSecurityCodeChangedCallback != null) {
                    onSecurityCodeChangedCallback.run();
                }
            }
        });
    }

    // </editor-fold>

}
