/*
 * Shows the account's bound mobile number in masked form and offers a link to change it. Tapping
 * the link passes control to a callback supplied by the host, but only when the account already
 * has a security code; otherwise a toast asks the user to set one first.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.db.AccountManager;

public class BindMobile2Fragment extends BaseFragment {

    private TextView tvBindMobile;
    private TextView tvUpdateBindPhone;

    /**
     * Set by the host through the setter. While it is null, a tap with a security code present
     * does nothing.
     */
    private Runnable onModifyMobileCallback;

    public void setOnModifyMobileCallback(Runnable onModifyMobileCallback) {
        this.onModifyMobileCallback = onModifyMobileCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_bind_mobile_2";
    }

    @Override
    protected void initView(View view) {
        tvBindMobile = findViewById(view, "xt_tv_bind_mobile");
        tvUpdateBindPhone = findViewById(view, "xt_tv_update_bind_phone");
    }

    @Override
    protected void initData() {
        // The number is read from AccountManager and masked by TextHelper before it is shown.
        String mobile = AccountManager.with().getMobile();
        tvBindMobile.setText(
                String.format(
                        "已绑定手机号:%s",
                        TextHelper.hideMobileNumber(mobile)
                )
        );
        tvUpdateBindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyMobile();
            }
        });
    }

    /**
     * 如果设置了安全密码，那么进入修改手机号流程，否则提示优先设置安全码
     */
    private void modifyMobile() {
        boolean hasSecurityCode = AccountManager.with().hasSecurityCode();
        // The check runs on every tap, so the current account state decides the outcome.
        if (hasSecurityCode) {
            if (onModifyMobileCallback != null) {
                onModifyMobileCallback.run();
            }
        } else {
            ToastHelper.show("请先设置安全密码");
        }
    }

}
