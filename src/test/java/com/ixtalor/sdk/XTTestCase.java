package com.ixtalor.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import com.ixtalor.stub.XTServer;
import com.weltania.android.WeltaNiaTestCase;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.platform.XiAn3011Channel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game on the XiAn3011 channel: the XTSDK's stand-in server beside the WeltaNia one, reached through the
 * XTSDK's `xtsdk.host` setting, and a player who logs in through the XTSDK's own dialogs.
 */
public abstract class XTTestCase extends WeltaNiaTestCase {

    protected XTServer xt;

    @Override
    protected String channel() {
        return XiAn3011Channel.class.getName();
    }

    @Before
    public void startXT() throws Exception {
        resetXTSDK();
        xt = new XTServer().start();
        xt.addGame("3011", "xt-access-key");
        System.setProperty("xtsdk.host", xt.url());
        WeltaNiaData.getInstance().setSdkChannel("{\"LoginNotify\": \"" + xt.url() + "/cp/loginNotify\"}");
    }


    /**
     * The XTSDK keeps its state in singletons and open databases, which outlive a test in Robolectric's class loader:
     * each test starts without them, as a new process would.
     */
    public static void resetXTSDK() throws Exception {
        for (String name : new String[]{"open.XTSDKApi", "open.api.core.CoreDispatcher", "ui.data.db.AccountManager",
                "ui.data.db.OptionManager", "core.util.PreferencesHelper", "ui.addiction.AntiAddictionAlertDispatcher",
                "ui.payment.PayResultDispatcher", "ui.rebate.RebateApplyDispatcher", "ui.webmenu.utils.PayTools",
                "ui.webmenu.utils.WebMediaCompatTools", "ui.webmenu.utils.SecondaryAccountLoginTools",
                "ui.webmenu.utils.PictureTools", "core.channel.ChannelReader", "core.util.BitmapCodeHelper",
                "core.provider.ApplicationWrapper", "core.task.TaskControllerImpl", "ui.data.api.ClientRequest"}) {
            for (Field field : Class.forName("com.ixtalor.sdk." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field instances = Class.forName("com.ixtalor.sdk.core.db.DbManagerImpl").getDeclaredField("INSTANCES");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    @After
    public void stopXT() {
        System.clearProperty("xtsdk.host");
        xt.stop();
    }

    protected Activity game() {
        return activity.get();
    }

    /**
     * The named view of the newest showing dialog that shows it, or null (the XTSDK looks its views up by name, and
     * its loading dialog comes and goes over the others).
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V view(String name) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id(name)) : null;
            if (view != null && view.isShown()) {
                return (V) view;
            }
        }
        return null;
    }

    protected static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Waits until a showing dialog shows the named view, and answers it. */
    protected <V extends View> V waitForView(String name) throws InterruptedException {
        waitFor(() -> view(name) != null);
        return view(name);
    }

    /** The player taps the named view: it must take a tap. */
    protected void clickView(String name) throws InterruptedException {
        View view = waitForView(name);
        assertTrue(name, view.isClickable() && view.isEnabled());
        view.performClick();
    }

    protected void type(String name, String text) throws InterruptedException {
        ((EditText) waitForView(name)).setText(text);
    }

    /** Makes a host program (a payment app, the 3011 app) appear installed. */
    protected static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The XTSDK's latest toast (ToastHelper). */
    protected static String xtToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Inits the channel and asks for the login: the XTSDK's permissions and privacy prompt shows. */
    protected void showPrompt() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WeltaNiaApi.getInstance().onInit();
        waitForEvent("onInitFinished success");
        WeltaNiaApi.getInstance().onLogin(false);
        waitForView("xt_permissions_prompt_confirm");
    }

    /** Opens the XTSDK's login, the player confirming the prompt with its privacy box ticked as he finds it. */
    protected void openLogin() throws InterruptedException {
        showPrompt();
        clickView("xt_permissions_prompt_confirm");
    }

    /** A real-named player of the stand-in, with one default sub-account when asked. */
    protected XTServer.User player(String username, String password, boolean withSub) {
        XTServer.User user = xt.addUser(username, password);
        user.realname = "张三";
        user.idcard = "110101199001011234";
        if (withSub) {
            xt.addSub(user, "小号一").isDefault = 1;
        }
        return user;
    }

    /**
     * A real-named player with one default sub-account logs in through the account form; the channel confirms the
     * player (/cp/loginNotify) and the game gets onLoginFinished success.
     */
    protected XTServer.User xtLogin() throws Exception {
        XTServer.User user = player("player01", "secret01", true);
        xtLogin(user, "onLoginFinished success");
        return user;
    }

    /** A player without real name logs in where the game does not require one: the channel refuses the game's login. */
    protected XTServer.User xtLoginWithoutRealName() throws Exception {
        xt.idcardStatus = 0;
        XTServer.User user = player("player02", "secret02", true);
        user.realname = user.idcard = "";
        xtLogin(user, "onLoginFinished error");
        return user;
    }

    /** The player logs in through the XTSDK's account form, until the game gets the event. */
    protected void xtLogin(XTServer.User user, String event) throws Exception {
        openLogin();
        clickView("xt_account_login");
        type("xt_edit_account", user.username);
        type("xt_edit_password", user.password);
        clickView("xt_tv_login");
        waitForEvent(event);
    }
}
