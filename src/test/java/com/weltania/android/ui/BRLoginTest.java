package com.weltania.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.brplug.brgame.BRNative;
import com.weltania.android.R;
import com.weltania.android.WeltaNiaTestCase;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.utils.BRSQLite;
import com.weltania.android.utils.BRUtils;
import com.weltania.stub.WeltaNiaServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BRLoginTest extends WeltaNiaTestCase {

    @Test
    public void updateDialogComesFirstAndClosingItGoesOnToLogin() throws Exception {
        server.setGameVersion(99, 0);
        WeltaNiaApi.getInstance().onInit();
        WeltaNiaApi.getInstance().onLogin(false);
        click(waitForDialog(BRUIUpdate.class), R.id.brClose);
        waitForDialog(BRUILogin.class);
    }

    @Test
    public void accountLoginSavesTheAccount() throws Exception {
        server.addAccount("player1", "secret1").addTrumpet("大号");
        logIn("player1", "secret1");
        BRSQLite.Account saved = BRSQLite.lastRecent();
        assertEquals("player1", saved.account);
        assertEquals("secret1", BRNative.d(saved.password));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        server.addAccount("player1", "secret1");
        Dialog login = showLogin();
        submit(login, R.id.brSubmit, "player1", "wrong");
        waitFor(() -> "账号或密码错误".equals(toast()));
        assertEquals(login, waitForDialog(BRUILogin.class));
        assertEquals("[onInitFinished success]", events.toString());
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        Dialog login = showLogin();
        submit(login, R.id.brSubmit, "", "");
        assertEquals(login.getContext().getString(R.string.weltania_account_hint), toast());
        submit(login, R.id.brSubmit, "player1", "");
        assertEquals(login.getContext().getString(R.string.weltania_password_hint), toast());
        assertEquals(1, server.requests.size());
    }

    @Test
    public void recordListShowsSavedAccountsAndDeletesOne() throws Exception {
        BRSQLite.save("1", "older", BRNative.e("pw1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BRSQLite.save("2", "last", BRNative.e("pw2"));
        Dialog login = showLogin();
        assertEquals("last", text(login, R.id.brAccount));
        assertEquals("pw2", text(login, R.id.brPassword));
        click(login, R.id.brRecord);
        ViewGroup root = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ListView records = (ListView) root.getChildAt(root.getChildCount() - 1);
        waitFor(() -> records.getChildCount() == 2);
        records.getChildAt(1).findViewById(R.id.brDelete).performClick();
        waitFor(() -> records.getChildCount() == 1);
        assertEquals("last", BRSQLite.findAll().get(0).account);
        assertEquals(1, BRSQLite.findAll().size());
    }

    @Test
    public void findPasswordPageSavesTheNewPasswordForTheForm() throws Exception {
        WeltaNiaServer.Account account = server.addAccount("player1", "secret1");
        account.addTrumpet("大号");
        BRSQLite.save(account.userId, "player1", BRNative.e("secret1"));
        Dialog login = showLogin();
        click(login, R.id.brForgot);
        WebView page = waitForDialog(BRUIWebView.class).findViewById(R.id.brWebView);
        assertEquals(server.url() + "/web/find_pwd", shadowOf(page).getLastLoadedUrl());
        account.password = "secret2";
        js(page, "onPwdChangeJS", account.userId, "secret2");
        js(page, "exitWebViewJS");
        assertEquals(login, waitForDialog(BRUILogin.class));
        click(login, R.id.brRecord);
        ViewGroup root = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ListView records = (ListView) root.getChildAt(root.getChildCount() - 1);
        waitFor(() -> records.getChildCount() == 1);
        records.getChildAt(0).findViewById(R.id.brAccount).performClick();
        submit(login, R.id.brSubmit, "player1", text(login, R.id.brPassword));
        enterTrumpet(0);
        waitForEvent("onLoginFinished success");
    }

    private void saveAccount() throws Exception {
        WeltaNiaServer.Account account = server.addAccount("player1", "secret1");
        account.addTrumpet("大号");
        BRSQLite.save(account.userId, "player1", BRNative.e("secret1"));
        WeltaNiaApi.getInstance().onInit();
        WeltaNiaApi.getInstance().onLogin(true);
        waitFor(() -> dialog() instanceof BRUILogin && dialog().findViewById(R.id.brSwitch) != null);
        assertEquals("player1", text(dialog(), R.id.brAccount));
    }

    @Test
    public void autoLoginLogsInByItselfAfterItsDelay() throws Exception {
        long start = SystemClock.uptimeMillis();
        saveAccount();
        enterTrumpet(0);
        waitForEvent("onLoginFinished success");
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        assertTrue(server.requests.get(1).startsWith("/login/user "));
    }

    @Test
    public void switchDuringAutoLoginGoesToTheAccountForm() throws Exception {
        saveAccount();
        waitFor(() -> server.requests.size() == 2);
        click(dialog(), R.id.brSwitch);
        Dialog login = dialog();
        assertEquals("player1", text(login, R.id.brAccount));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(login, dialog());
        assertTrue(login.isShowing() && login.findViewById(R.id.brSubmit) != null);
        assertEquals("[onInitFinished success]", events.toString());
    }

    private Intent authorize() throws Exception {
        PackageInfo box = new PackageInfo();
        box.packageName = "com.brgame.store";
        box.applicationInfo = new ApplicationInfo();
        box.applicationInfo.packageName = box.packageName;
        box.applicationInfo.nonLocalizedLabel = "游戏盒子";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(box);
        Dialog login = showLogin();
        assertEquals("游戏盒子", text(login, R.id.brRegQuick));
        submit(login, R.id.brRegQuick, "", "");
        waitForDialog(BRUIAuthorize.class);
        Intent started = shadowOf(activity.get()).getNextStartedActivity();
        assertEquals("com.brgame.store.WeltaNiaAuthorize", started.getComponent().getClassName());
        return started;
    }

    private void sendAuthorization(String flag, String account, String token, String sign) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.brgame.store.AUTH_LOGIN")
                .putExtra("brAuthFlag", flag).putExtra("brAccount", account).putExtra("brUserToken", token)
                .putExtra("brSignature", sign).putExtra("brReferrer", RuntimeEnvironment.getApplication().getPackageName()));
    }

    @Test
    public void boxAppAuthorizationLogsIn() throws Exception {
        WeltaNiaServer.Account account = server.addAccount("boxuser", "boxpw");
        account.addTrumpet("大号");
        account.login();
        String flag = authorize().getStringExtra("brAuthFlag");
        String token = account.userToken;
        sendAuthorization(flag, "boxuser", token, BRUtils.getLongMd5(flag + ",boxuser," + token));
        enterTrumpet(0);
        waitForEvent("onLoginFinished success");
        assertTrue(server.requests.get(1).startsWith("/login/auth "));
    }

    @Test
    public void boxAppAuthorizationWithABadSignatureIsRefused() throws Exception {
        String flag = authorize().getStringExtra("brAuthFlag");
        sendAuthorization(flag, "boxuser", "token", "bad");
        waitForDialog(BRUILogin.class);
        assertEquals(dialog().getContext().getString(R.string.weltania_auth_invalid), toast());
        assertEquals(1, server.requests.size());
        assertEquals("[onInitFinished success]", events.toString());
    }
}
