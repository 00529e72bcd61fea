/*
 * Runs a login handoff to another installed app while a loading dialog is up. Once shown, it
 * starts an activity in the target package and passes a random per-instance flag plus this app's
 * package name. It then waits for a broadcast reply, and accepts it only if the flag, account,
 * token, signature and referrer all check out. setPackage must be called before showing, since
 * onShow builds the target class from packageName.
 */
package com.weltania.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.weltania.android.R;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

public class BRUIAuthorize extends BRUILoading {

    private static final String AUTH_ACTION = "com.brgame.store.AUTH_LOGIN";

    private String packageName = null;

    /**
     * A per-instance nonce of "br" plus 18 random characters, so a reply is only accepted if it
     * echoes this dialog's flag; it also salts the signature in isSignValid.
     */
    private final String authFlag = "br" + BRUtils.randStr(18);

    BRUIAuthorize(String message) {
        super(message);
        setCancelable(true);
        // The receiver is registered at construction and unregistered in onDismiss, so the two
        // calls stay paired for each instance.
        IntentFilter filter = new IntentFilter(AUTH_ACTION);
        getContext().registerReceiver(onReceiver, filter);
    }

    BRUIAuthorize setPackage(String apkPackage) {
        packageName = apkPackage;
        return this;
    }

    public void onShow() {
        super.onShow();
    }

    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        String classPath = packageName + ".WeltaNiaAuthorize";
        try {
            Intent intent = new Intent();
            intent.setClassName(packageName, classPath);
            intent.putExtra("brAuthFlag", authFlag);
            intent.putExtra("brReferrer", getPackage());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Throwable e) {
            BRUtils.shortToast(getString(R.string.weltania_auto_failure));
            BRLogger.e(e, "Authorization failed：" + classPath);
            dismiss();
        }
    }

    private final BroadcastReceiver onReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            BRLogger.d("%s", intent);
            if (TextUtils.equals(intent.getAction(), AUTH_ACTION)) {
                onAuthLoginReceive(intent.getExtras());
            }
        }
    };

    private void onAuthLoginReceive(Bundle bundle) {
        // An empty or null bundle becomes a blank Bundle, so every getString returns null, the
        // flag check fails and control falls to the invalid-reply toast.
        bundle = BRUtils.isEmpty(bundle) ? new Bundle() : bundle;
        String flag = bundle.getString("brAuthFlag");
        if (TextUtils.equals(authFlag, flag)) {
            String account = bundle.getString("brAccount");
            String token = bundle.getString("brUserToken");
            String sign = bundle.getString("brSignature");
            String referrer = bundle.getString("brReferrer");
            BRLogger.d("%s %s", account, referrer);
            if (BRUtils.isNotEmpty(account) &&
                    BRUtils.isNotEmpty(token) &&
                    BRUtils.isNotEmpty(sign) && isSignValid(account, token, sign) &&
                    TextUtils.equals(referrer, getPackage())) {
                onAuthSuccess(account, token);
                return;
            }
        }
        BRUtils.shortToast(getString(R.string.weltania_auth_invalid));
        dismiss();
    }

    /**
     * Recomputes the hash over "flag,account,token"; for example flag "brX", account "a" and token
     * "t" hash the string "brX,a,t", which must equal the received signature.
     */
    private boolean isSignValid(String account, String token, String serverSign) {
        String localSign = String.format("%s,%s,%s", authFlag, account, token);
        return TextUtils.equals(BRUtils.fmtNull(serverSign), BRUtils.getLongMd5(localSign));
    }

    /**
     * Package-private hook that subclasses override to consume the account and token; the base
     * version only closes the dialog.
     */
    void onAuthSuccess(String account, String token) {
        dismiss();
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        getContext().unregisterReceiver(onReceiver);
    }

    private String getPackage() {
        return getContext().getPackageName();
    }
}
