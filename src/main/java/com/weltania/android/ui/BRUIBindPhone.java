/*
 * Dialog for binding a phone number. The user asks for a verification code, which starts a resend
 * countdown, and then submits the phone and code to the user API. Each request hides the dialog
 * while it runs and shows it again on failure, so the typed values survive. A successful submit
 * dismisses it.
 */
package com.weltania.android.ui;

import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRResponse;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;

public class BRUIBindPhone extends BRDialog {
    private TextView request;
    private TextView submit;
    private EditText phone;
    private EditText code;

    public BRUIBindPhone() {
        setContentView(R.layout.weltania_bind_phone);
        setTitle(getString(R.string.weltania_bind_phone));
        setCanceledOnTouchOutside(false);
    }

    /**
     * Overridden so the views are looked up and click handlers attached right after inflation; the
     * other methods rely on these fields being set.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        phone = (EditText) findViewById(R.id.brAccount);
        code = (EditText) findViewById(R.id.brSafety);
        request = (TextView) findViewById(R.id.brRequest);
        submit = (TextView) findViewById(R.id.brSubmit);
        BRUtils.setOnClick(request, this);
        BRUtils.setOnClick(submit, this);
    }

    protected void setWindowAttrs(WindowManager.LayoutParams attrs) {
        super.setWindowAttrs(attrs);
        attrs.windowAnimations = R.style.weltania_bottom_in_out;
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full-width bottom sheet: width comes from getMaxSize, height wraps the content, and it
        // slides in from the bottom.
        attrs.width = getMaxSize();
    }

    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.brRequest) {
            if (BRUtils.isEmpty(phone.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_input_phone));
            } else {
                onRequestSafety();
            }
        } else if (view.getId() == R.id.brSubmit) {
            if (BRUtils.isEmpty(phone.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_input_phone));
            } else if (BRUtils.isEmpty(code.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_safety_code));
            } else {
                onSubmitPhone();
            }
        }
    }

    private void onRequestSafety() {
        // hide keeps the dialog instance and its text alive so show can bring it back; the button
        // stays disabled until the countdown or a failure re-enables it.
        hide();
        request.setEnabled(false);
        String url = WeltaNiaData.getUserApi("/info/phone_bind/get_code");
        BRHashMap map = new BRHashMap("phone", phone.getText().toString());
        BRUtils.httpPost(url, map, new BRHttpListener(getString(R.string.weltania_send_code)) {
            protected void onSuccess(Response response) throws Throwable {
                // checkSuccess throws on a failed response, so the countdown and re-show below
                // only run on success.
                BRResponse result = checkSuccess(response);
                // Records the new code time in shared storage, which onSendCodeCountdown reads as
                // its target.
                BRShared.getInstance().refreshCodeTime();
                BRUtils.shortToast(result.getMsg());
                onSendCodeCountdown();
                BRUIBindPhone.this.show();
            }

            protected void onFailure(Throwable cause, String message) {
                super.onFailure(cause, message);
                // Re-enables the button because no countdown was started.
                request.setEnabled(true);
                BRUIBindPhone.this.show();
            }
        });
    }

    /**
     * Re-runs itself every second while the stored target time, in seconds, is in the future. For
     * example, target 1000 and now 940 disables the button and shows 60 remaining; once now
     * reaches 1000 the label resets and the button is enabled.
     */
    private void onSendCodeCountdown() {
        long targetTime = BRShared.getInstance().getPhoneCodeTime();
        long currentTime = System.currentTimeMillis() / 1000;
        request.setEnabled(currentTime >= targetTime);
        if (!request.isEnabled()) {
            request.setText(getString(R.string.weltania_resend_code, (targetTime - currentTime)));
            request.postDelayed(new BRUtils.Worker() {
                protected void onRunning() throws Throwable {
                    onSendCodeCountdown();
                }
            }, 1000);
        } else {
            request.setText(R.string.weltania_send_code);
        }
    }

    private void onSubmitPhone() {
        // Hides for the duration of the request; success dismisses for good, and failure re-shows
        // with the input intact.
        hide();
        String url = WeltaNiaData.getUserApi("/info/phone_bind/auth_code");
        String str = phone.getText().toString();
        BRHashMap map = new BRHashMap("phone", str).put("phoneCode", code.getText().toString());
        BRUtils.httpPost(url, map, new BRHttpListener(getString(R.string.weltania_send_code)) {
            protected void onSuccess(Response response) throws Throwable {
                BRResponse result = checkSuccess(response);
                BRUtils.shortToast(result.getMsg());
                BRUIBindPhone.this.dismiss();
            }

            protected void onFailure(Throwable cause, String message) {
                super.onFailure(cause, message);
                BRUIBindPhone.this.show();
            }
        });
    }

}
