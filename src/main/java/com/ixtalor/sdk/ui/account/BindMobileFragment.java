/*
 * Shows a bind-or-change-mobile flow as a chain of child fragments swapped into one container,
 * where each step's callback triggers the next replace. On load it opens the result page when the
 * stored account already has a mobile, and otherwise the bind page, which leads to the result page
 * once binding completes. From the result page the flow goes to verification and then to the
 * modify page. Completing the modify page runs the same back callback as the toolbar's navigation
 * button.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.widget.FrameLayout;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

/**
 * 绑定手机号主界面
 */
public class BindMobileFragment extends BaseFragment {

    // 内容容器
    private FrameLayout containerView;
    // 返回事件回调
    private Runnable onBackCallback;

    /**
     * Shared by the toolbar's navigation click and the last step of the flow; while it is null,
     * both do nothing.
     */
    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_bind_mobile";
    }

    @Override
    protected void initView(View view) {
        // 标题栏
        MaterialToolBar toolBar = findViewById(view, "bind_mobile_toolbar");
        toolBar.setTitleSize(16);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        // 内容
        containerView = findViewById(view, "bind_mobile_container");
    }

    @Override
    protected void initData() {
        Account account = AccountManager.with().getAccount();
        // A null account is treated like an account without a mobile, so the bind page is shown.
        if (account != null && account.hasMobile()) {
            // 显示绑定手机号结果页面
            showBindMobileResult();
        } else {
            // 显示绑定手机号页面
            BindMobile1Fragment fragment = new BindMobile1Fragment();
            // Each step calls replace on the same container, so only one child page is present at
            // a time. commitAllowingStateLoss lets the switch go through even after state has been
            // saved, at the risk of the switch not being restored.
            getChildFragmentManager()
                    .beginTransaction().replace(containerView.getId(), fragment)
                    .commitAllowingStateLoss();
            // The String passed on completion is ignored; only the event itself moves the flow on.
            fragment.setOnBindMobileCompletedCallback(new Callback.Callable<String>() {
                @Override
                public void call(String result) {
                    // 绑定手机号完成,显示绑定手机号结果页面
                    showBindMobileResult();
                }
            });
        }
    }

    /**
     * 显示绑定手机号结果页面
     */
    private void showBindMobileResult() {
        BindMobile2Fragment fragment = new BindMobile2Fragment();
        getChildFragmentManager()
                .beginTransaction().replace(containerView.getId(), fragment)
                .commitAllowingStateLoss();
        fragment.setOnModifyMobileCallback(new Runnable() {
            @Override
            public void run() {
                // 显示验证手机号
                showVerifyMobile();
            }
        });
    }

    /**
     * 显示验证手机号页面
     */
    private void showVerifyMobile() {
        BindMobile3Fragment fragment = new BindMobile3Fragment();
        getChildFragmentManager()
                .beginTransaction().replace(containerView.getId(), fragment)
                .commitAllowingStateLoss();
        fragment.setOnModifyMobileVerifyCompletedCallback(new Runnable() {
            @Override
            public void run() {
                // 显示修改手机号页面
                showModifyMobile();
            }
        });
    }

    /**
     * 显示修改手机号页面
     */
    private void showModifyMobile() {
        BindMobile4Fragment fragment = new BindMobile4Fragment();
        getChildFragmentManager()
                .beginTransaction().replace(containerView.getId(), fragment)
                .commitAllowingStateLoss();
        // Finishing the modify step ends the flow the same way as the toolbar's back button.
        fragment.setOnCompletedCallback(new Runnable() {
            @Override
            public void run() {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
    }
}
