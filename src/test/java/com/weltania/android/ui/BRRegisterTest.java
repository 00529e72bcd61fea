package com.weltania.android.ui;

import android.app.Dialog;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.WeltaNiaTestCase;
import com.weltania.android.utils.BRSQLite;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BRRegisterTest extends WeltaNiaTestCase {

    private void openFromLogin(int button) throws InterruptedException {
        Dialog login = showLogin();
        ((CheckBox) login.findViewById(R.id.brProtocol)).setChecked(true);
        click(login, button);
    }

    @Test
    public void phoneRegistrationSendsACodeAndRegistersWithIt() throws Exception {
        String phone = "13800000000";
        openFromLogin(R.id.brRegPhone);
        BRUIRegPhone reg = waitForDialog(BRUIRegPhone.class);
        submit(reg, R.id.brRequest, phone, "");
        waitFor(() -> "验证码已发送".equals(toast()));
        TextView request = reg.findViewById(R.id.brRequest);
        assertFalse(request.isEnabled());
        assertEquals(reg.getContext().getString(R.string.weltania_resend_code, 60), request.getText().toString());
        waitFor(() -> request.getText().toString().equals(reg.getContext().getString(R.string.weltania_resend_code, 59)));

        ((EditText) reg.findViewById(R.id.brSafety)).setText("000000");
        submit(reg, R.id.brRegister, phone, "pw123456");
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(server.accounts.containsKey(phone));

        ((EditText) reg.findViewById(R.id.brSafety)).setText(server.codes.get(phone));
        click(reg, R.id.brRegister);
        enterTrumpet(0);
        waitForEvent("onLoginFinished success");
        assertEquals("pw123456", server.accounts.get(phone).password);
        assertEquals(phone, BRSQLite.lastRecent().account);
    }

    @Test
    public void accountRegistrationChecksThePasswordConfirmation() throws Exception {
        openFromLogin(R.id.brRegAccount);
        BRUIRegAccount reg = waitForDialog(BRUIRegAccount.class);
        ((EditText) reg.findViewById(R.id.brPassword2)).setText("other");
        submit(reg, R.id.brRegister, "newuser", "pw123456");
        assertEquals(reg.getContext().getString(R.string.weltania_password_diff), toast());
        ((EditText) reg.findViewById(R.id.brPassword2)).setText("pw123456");
        click(reg, R.id.brRegister);
        enterTrumpet(0);
        waitForEvent("onLoginFinished success");
        assertEquals("pw123456", server.accounts.get("newuser").password);
    }

    @Test
    public void quickRegistrationGeneratesTheAccountAndSavesAScreenshot() throws Exception {
        openFromLogin(R.id.brRegQuick);
        BRUIRegAccount reg = waitForDialog(BRUIRegAccount.class);
        String account = text(reg, R.id.brAccount);
        String password = text(reg, R.id.brPassword);
        assertTrue(account, account.matches("br[a-z0-9]{6}"));
        assertTrue(password, password.matches("[a-z0-9]{8}"));
        assertEquals(password, text(reg, R.id.brPassword2));
        assertTrue(reg.findViewById(R.id.brSwitch).isSelected());
        ((CheckBox) reg.findViewById(R.id.brProtocol)).setChecked(true);
        click(reg, R.id.brRegister);
        enterTrumpet(0);
        waitForEvent("onLoginFinished success");
        assertEquals(password, server.accounts.get(account).password);
        File shots = new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots");
        assertEquals(1, shots.list().length);
    }
}
