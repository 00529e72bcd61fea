/*
 * Registers a new account from a user name and a confirmed password, either typed by hand or
 * generated by onGeneration. After local checks the data is posted to the user-name registration
 * endpoint, and on success the shared onRegisterSuccess handling runs. When the submitted account
 * or password matches a generated one, the dialog content is first captured, saved as a PNG under
 * DCIM/Screenshots and announced to the media scanner, so the generated login is kept as an image.
 */
package com.weltania.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRResponse;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号注册页面
 */
class BRUIRegAccount extends BRRegister {

    private EditText password;
    private EditText password2;

    BRUIRegAccount() {
        setContentView(R.layout.weltania_reg_account);
        setTitle(getString(R.string.weltania_reg_account));
    }

    @Override
    public void setContentView(int layoutResID) {
        // The parent binds its shared views first; the two password fields are looked up
        // afterwards, so they exist once the constructor returns.
        super.setContentView(layoutResID);
        password = (EditText) findViewById(R.id.brPassword);
        password2 = (EditText) findViewById(R.id.brPassword2);
    }

    /**
     * Remembered from the last generation so a successful registration can tell whether generated
     * values were used.
     */
    private String genAccount;
    private String genPassword;
    /**
     * Fills a quick-registration form: an account of "br" plus 6 random characters and an
     * 8-character password copied into the confirm field, then clicks switch_ once.
     */
    BRUIRegAccount onGeneration() {
        setTitle(getString(R.string.weltania_reg_quick));
        account.setText(genAccount = ("br" + BRUtils.randStr(6)));
        password.setText(genPassword = BRUtils.randStr(8));
        password2.setText(password.getText());
        switch_.performClick();
        return this;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Checks run in order and stop at the first failure with a toast: protocol accepted,
        // account present, both passwords present, passwords equal.
        if (view.getId() == R.id.brRegister) {
            if (!protocol.isChecked()) {
                BRUtils.shortToast(getString(R.string.weltania_protocol_notify));
            } else if (BRUtils.isEmpty(account.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_input_account));
            } else if (BRUtils.isEmpty(password.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_password_hint));
            } else if (BRUtils.isEmpty(password2.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_password_affirm));
            } else if (!TextUtils.equals(password.getText(), password2.getText())) {
                BRUtils.shortToast(getString(R.string.weltania_password_diff));
            } else {
                onSubmitRegister();
            }
        }
    }

    private void onSubmitRegister() {
        // The dialog is hidden and the button disabled while the request runs, preventing a second
        // submit; a failure re-enables the button and shows the dialog again.
        hide();
        register.setEnabled(false);
        String url = WeltaNiaData.getUserPhone("/reg/user_name");
        final String account = this.account.getText().toString();
        final String password = this.password.getText().toString();
        BRHashMap body = new BRHashMap("userName", account).put("userTemp", password);
        BRUtils.httpPost(url, body, new BRHttpListener(getString(R.string.weltania_register_text)) {
            @Override
            protected void onFailure(Throwable e, String fmtMessage) {
                super.onFailure(e, fmtMessage);
                register.setEnabled(true);
                show();
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse result = checkSuccess(response);
                // Matching either generated value is enough, so a hand-typed account with the
                // generated password still triggers the screenshot.
                if (TextUtils.equals(account, genAccount) || TextUtils.equals(password, genPassword)) {
                    saveScreenShot();
                }
                onRegisterSuccess(result.getData(), account, password);
            }
        });
    }

    @Override
    void onRegisterSuccess(JSONObject data, String account, String password) throws JSONException {
        super.onRegisterSuccess(data, account, password);
    }

    private void saveScreenShot() {
        show();
        // The dialog is shown again and switch_ brought to its selected state before the capture,
        // so the image reflects that state.
        if (!switch_.isSelected()) {
            switch_.performClick();
        }
        if (saveBitmap(getBitmap())) {
            BRUtils.shortToast(getString(R.string.weltania_account_saved));
        }
    }

    private Bitmap getBitmap() {
        getContent().setDrawingCacheEnabled(true);
        Bitmap bitmap = getContent().getDrawingCache();
        // The drawing cache is copied before caching is turned off, since disabling it can release
        // the cached bitmap.
        bitmap = Bitmap.createBitmap(bitmap);
        getContent().setDrawingCacheEnabled(false);
        return bitmap;
    }

    private boolean saveBitmap(Bitmap bitmap) {
        try {
            // The file name is the app name plus the time to the minute, so two saves within one
            // minute write to the same file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH.mm", Locale.getDefault());
            String name = BRUtils.getAppName() + " " + sdf.format(new Date()) + ".png";
            File file = Environment.getExternalStorageDirectory();
            file = new File(file, "DCIM/Screenshots/" + name);
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                throw new IOException(file.getParent());
            }
            OutputStream output = new FileOutputStream(file);
            // PNG is lossless, so the quality value 80 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, output);
            output.flush();
            output.close();
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            getContext().sendBroadcast(intent);
            return true;
        } catch (Throwable t) {
            // Any error, including a failed directory creation, is logged and false is returned,
            // so no saved toast is shown.
            BRLogger.e(t, "Failed to save screenshot");
        }
        return false;
    }
}
