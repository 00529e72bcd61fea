/*
 * Registers an account by phone number: the user requests a verification code, then submits the
 * phone, code and password. Both steps post to the server while the dialog is hidden, and show it
 * again on failure. A successful code request stores the send time in BRShared and starts a
 * once-a-second countdown that keeps the request button disabled until the resend time passes. A
 * successful registration hands the reply to the shared onRegisterSuccess.
 */
package com.weltania.android.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRResponse;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;

/**
 * 手机注册页面
 */
class BRUIRegPhone extends BRRegister {

    private ImageView country;
    private EditText safety;
    private TextView request;

    BRUIRegPhone() {
        setContentView(R.layout.weltania_reg_phone);
        setTitle(getString(R.string.weltania_reg_phone));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        country = (ImageView) findViewById(R.id.brCountry);
        safety = (EditText) findViewById(R.id.brSafety);
        request = (TextView) findViewById(R.id.brRequest);
        // Makes this dialog the click handler of the code request button.
        BRUtils.setOnClick(request, this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Requesting a code needs the protocol accepted and a phone number; registering also needs
        // the code and password, checked in that order, and each failure stops with a toast.
        if (view.getId() == R.id.brRequest) {
            if (!protocol.isChecked()) {
                BRUtils.shortToast(getString(R.string.weltania_protocol_notify));
            } else if (BRUtils.isEmpty(account.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_input_phone));
            } else {
                onRequestCode();
            }
        } else if (view.getId() == R.id.brRegister) {
            if (!protocol.isChecked()) {
                BRUtils.shortToast(getString(R.string.weltania_protocol_notify));
            } else if (BRUtils.isEmpty(account.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_input_phone));
            } else if (BRUtils.isEmpty(safety.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_safety_code));
            } else if (BRUtils.isEmpty(password.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_password_hint));
            } else {
                onSubmitRegister();
            }
        }
    }

    private void onRequestCode() {
        hide();
        // The button stays disabled after success, since the countdown decides when it is enabled
        // again; only a failure re-enables it directly.
        request.setEnabled(false);
        String url = WeltaNiaData.getUserPhone("/reg/get_phone");
        BRHashMap body = new BRHashMap("phone", account.getText().toString());
        String hint = getString(R.string.weltania_send_code);
        BRUtils.httpPost(url, body, new BRHttpListener(hint) {
            @Override
            protected void onFailure(Throwable e, String fmtMessage) {
                super.onFailure(e, fmtMessage);
                request.setEnabled(true);
                show();
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse result = checkSuccess(response);
                BRShared.getInstance().refreshCodeTime();
                BRUtils.shortToast(result.getMsg());
                onSendCodeCountdown();
                show();
            }
        });
    }

    private void onSendCodeCountdown() {
        // Compares whole seconds, with the stored value as the earliest resend time: a stored 1000
        // at current time 940 disables the button, shows 60 and checks again after 1000 ms; at
        // 1000 or later the button is enabled with its normal text and the loop ends.
        long countdown = BRShared.getInstance().getPhoneCodeTime();
        long current = System.currentTimeMillis() / 1000;
        request.setEnabled(current >= countdown);
        if (!request.isEnabled()) {
            request.setText(getString(R.string.weltania_resend_code, countdown - current));
            // Re-reading BRShared on every tick, rather than counting down locally, keeps the
            // display tied to the stored time.
            request.postDelayed(new BRUtils.Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    onSendCodeCountdown();
                }
            }, 1000);
        } else {
            request.setText(R.string.weltania_send_code);
        }
    }

    private void onSubmitRegister() {
        // Unlike the code request, no button is disabled here; the hidden dialog is shown again
        // only on failure.
        hide();
        final String account = this.account.getText().toString();
        final String password = this.password.getText().toString();
        String url = WeltaNiaData.getUserPhone("/reg/auth_phone");
        BRHashMap body = new BRHashMap("phone", account)
                .put("phoneCode", safety.getText().toString())
                .put("userTemp", password);
        String hint = getString(R.string.weltania_send_code);
        BRUtils.httpPost(url, body, new BRHttpListener(hint) {
            @Override
            protected void onFailure(Throwable e, String fmtMessage) {
                super.onFailure(e, fmtMessage);
                show();
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse result = checkSuccess(response);
                onRegisterSuccess(result.getData(), account, password);
            }
        });
    }
}
