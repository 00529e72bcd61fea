package com.ixtalor.sdk.ui.account;

import android.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.gift.GiftCenterFragment;
import com.ixtalor.sdk.ui.order.OrderListFragment;
import com.ixtalor.sdk.ui.ticket.TicketListFragment;
import com.ixtalor.sdk.ui.wallet.WalletFragment;

/**
 * 账户中心: 账户信息及各账户功能入口
 */
public class AccountFragment extends BaseFragment {

    private static final String[] ENTRIES = {"xt_rl_binding_phone", "xt_rl_update_password", "xt_rl_set_level2_password",
            "xt_rl_verified", "xt_rl_trumpet_manage", "xt_ll_wallet_over", "xt_ll_gift_over", "xt_ll_order_over", "xt_ll_ticket_over"};

    private FrameLayout containerView;
    private ImageView ivHeadIcon;
    private TextView tvNickName, tvUsername, tvSubAccount, tvBindFlag, tvSecurityCodeFlag, tvVerifiedFlag;

    private final Runnable onBackCallback = new Runnable() {
        @Override
        public void run() {
            containerView.removeAllViews();
            containerView.setVisibility(View.GONE);
            refreshAccountInfo();
        }
    };

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_account";
    }

    @Override
    protected void initView(View v) {
        containerView = findViewById(v, "account_container");
        ivHeadIcon = findViewById(v, "xt_iv_head_icon");
        tvNickName = findViewById(v, "xt_tv_nick_name");
        tvUsername = findViewById(v, "xt_tv_username");
        tvSubAccount = findViewById(v, "xt_tv_sub_account");
        tvBindFlag = findViewById(v, "tv_bind_flag");
        tvSecurityCodeFlag = findViewById(v, "tv_set_level2_password_flag");
        tvVerifiedFlag = findViewById(v, "tv_verified_flag");

        /* 修改昵称 */
        tvNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModifyNickNameDialog dialog = new ModifyNickNameDialog();
                dialog.setOnCompletedCallback(new Callback.Callable<String>() {
                    @Override
                    public void call(String nickname) {
                        tvNickName.setText(nickname);
                    }
                });
                dialog.showDialog(getChildFragmentManager());
            }
        });

        for (final String entry : ENTRIES) {
            findViewById(v, entry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showScreen(entry);
                }
            });
        }
    }

    @Override
    protected void initData() {
        refreshAccountInfo();
    }

    private void refreshAccountInfo() {
        AccountManager manager = AccountManager.with();
        ImageManagerImpl.with().bind(ivHeadIcon, manager.getAvatar(), ApplicationWrapper.getImageDefaultOption());
        tvNickName.setText(manager.getNickname());
        tvUsername.setText("账号：" + manager.getUsername());
        tvSubAccount.setText("小号：" + manager.getSecondaryAccountNickname());
        tvBindFlag.setText(manager.hasMobile() ? "已绑定" : "未绑定");
        tvSecurityCodeFlag.setText(manager.hasSecurityCode() ? "已设置" : "未设置");
        tvVerifiedFlag.setText(manager.isRealNameAuth() ? "已认证" : "未认证");
    }

    /**
     * 在账户中心内打开对应页面, 页面返回时关闭并刷新账户信息
     */
    private void showScreen(String entry) {
        Fragment fragment;
        switch (entry) {
            case "xt_rl_binding_phone":
                BindMobileFragment bindMobile = new BindMobileFragment();
                bindMobile.setOnBackCallback(onBackCallback);
                fragment = bindMobile;
                break;
            case "xt_rl_update_password":
                ModifyPasswordFragment modifyPassword = new ModifyPasswordFragment();
                modifyPassword.setOnBackCallback(onBackCallback);
                fragment = modifyPassword;
                break;
            case "xt_rl_set_level2_password":
                SettingSecurityCodeFragment securityCode = new SettingSecurityCodeFragment();
                securityCode.setOnBackCallback(onBackCallback);
                securityCode.setOnSecurityCodeChangedCallback(new Runnable() {
                    @Override
                    public void run() {
                        onBackCallback.run();
                        tvSecurityCodeFlag.setText("已设置");
                    }
                });
                fragment = securityCode;
                break;
            case "xt_rl_verified":
                RealNameAuthFragment realNameAuth = new RealNameAuthFragment();
                realNameAuth.setOnBackCallback(onBackCallback);
                fragment = realNameAuth;
                break;
            case "xt_rl_trumpet_manage":
                SecondaryAccountListFragment secondaryAccountList = new SecondaryAccountListFragment();
                secondaryAccountList.setOnBackCallback(onBackCallback);
                fragment = secondaryAccountList;
                break;
            case "xt_ll_wallet_over":
                WalletFragment wallet = new WalletFragment();
                wallet.setOnBackCallback(onBackCallback);
                fragment = wallet;
                break;
            case "xt_ll_gift_over":
                GiftCenterFragment giftCenter = new GiftCenterFragment();
                giftCenter.setOnBackCallback(onBackCallback);
                fragment = giftCenter;
                break;
            case "xt_ll_order_over":
                OrderListFragment orderList = new OrderListFragment();
                orderList.setOnBackCallback(onBackCallback);
                fragment = orderList;
                break;
            default:
                TicketListFragment ticketList = new TicketListFragment();
                ticketList.setOnBackCallback(onBackCallback);
                fragment = ticketList;
                break;
        }
        containerView.setVisibility(View.VISIBLE);
        getChildFragmentManager()
                .beginTransaction()
                .replace(containerView.getId(), fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }
}
