package com.weltania.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRTrumpet;
import com.weltania.android.event.BREventListener;
import com.weltania.android.utils.BRJson;
import com.weltania.stub.WeltaNiaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's side of a test: a stand-in server, an activity, a listener that records the SDK's callbacks.
 * The SDK keeps its state in singletons, which live as long as Robolectric's class loader: each test gets new ones.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WeltaNiaTestCase implements BREventListener {

    protected static final String APP_ID = "10001";
    protected static final String APP_KEY = "welta-test-key";

    protected WeltaNiaServer server;
    protected ActivityController<Activity> activity;
    protected final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUpGame() throws Exception {
        renew("com.weltania.android.core.WeltaNiaData");
        renew("com.weltania.android.core.BRLifecycle");
        renew("com.weltania.android.core.WeltaNiaCore");
        reset("com.weltania.android.ui.BRDialog", "showing");
        reset("com.weltania.android.ui.BRUISplash", "instance");
        reset("com.weltania.android.ui.BRUIProtocol", "protocol");
        server = new WeltaNiaServer().start();
        server.addApp(APP_ID, APP_KEY);
        if (channel() != null) {
            WeltaNiaData.getInstance().setSdkChannel("{\"brChannel\": \"" + channel() + "\"}");
        }
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        WeltaNiaApi.getInstance().setContext(RuntimeEnvironment.getApplication());
        // BRCrash ends the process on an uncaught exception: the tests keep the JVM's own handler
        Thread.setDefaultUncaughtExceptionHandler(handler);
        WeltaNiaData.getInstance().setSdkConfig(server.config());
        activity = Robolectric.buildActivity(Activity.class).setup();
        renew("com.weltania.android.ui.BRUIFloating");
        renew("com.weltania.android.utils.BRSQLite");
        WeltaNiaApi.getInstance().setOnEvent(this);
    }

    /** The channel plug-in the game names (brChannel), or null for the default. */
    protected String channel() {
        return null;
    }

    @After
    public void tearDownGame() {
        if (server != null) {
            server.stop();
        }
    }

    private static void reset(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void renew(String className) throws Exception {
        Class<?> clazz = Class.forName(className);
        Constructor<?> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field f = clazz.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, constructor.newInstance());
    }

    /** Runs the main looper, 100 ms of its clock at a time, until the condition holds (10 s at most). */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out; events " + events + ", requests " + server.requests, condition.getAsBoolean());
    }

    protected void waitForEvent(String event) throws InterruptedException {
        waitFor(() -> events.contains(event));
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until a dialog of this type shows, and answers it. */
    @SuppressWarnings("unchecked")
    protected <D extends Dialog> D waitForDialog(Class<D> type) throws InterruptedException {
        waitFor(() -> type.isInstance(dialog()) && dialog().isShowing());
        return (D) dialog();
    }

    protected void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        view.performClick();
    }

    protected String text(Dialog dialog, int id) {
        return String.valueOf(((TextView) dialog.findViewById(id)).getText());
    }

    /** Logs a player in as the login dialogs end: the server's login result with a new sub-account, then onLogin. */
    protected WeltaNiaServer.Account login() throws Exception {
        WeltaNiaServer.Account account = server.addAccount("player", "secret");
        WeltaNiaData.getInstance().setLoginResult(account.login());
        BRTrumpet trumpet = BRJson.toBean(account.addTrumpet("小号1"), new BRTrumpet());
        WeltaNiaData.getLoginResult().getUser().setTrumpet(trumpet);
        WeltaNiaCore.getChannel().onLogin(WeltaNiaState.success(""), trumpet);
        waitForEvent("onLoginFinished success");
        return account;
    }

    /** A role with every field filled. */
    protected static WeltaNiaRole role() {
        WeltaNiaRole role = new WeltaNiaRole();
        role.setServerId("s1");
        role.setServerName("一区");
        role.setRoleId("r9");
        role.setRoleName("勇者");
        role.setRoleLevel("30");
        role.setVipLevel("2");
        role.setBalance("100");
        role.setRolePower("5000");
        role.setPartyId("p1");
        role.setPartyName("天下");
        role.setReincarnation("1");
        role.setProfession("法师");
        role.setCreateTime("1700000000");
        role.setGender(WeltaNiaRole.Gender.female);
        role.setRoleEvent(WeltaNiaRole.Event.levelUp);
        return role;
    }

    /** A pay with the fields a game fills, its price in fen. */
    protected static WeltaNiaPay pay(String price) {
        WeltaNiaPay pay = new WeltaNiaPay();
        pay.setServerId("s1");
        pay.setRoleId("r9");
        pay.setProductName("钻石");
        pay.setProductDesc("钻石礼包");
        pay.setProductId("d60");
        pay.setProductPrice(price);
        pay.setExtInfo("cp-7");
        return pay;
    }

    /** The text of the latest BRToast, or null. */
    protected String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : String.valueOf(((TextView) toast.getView()).getText());
    }

    protected String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Calls the web view's JS bridge (appAndroidJS) as its page would. */
    protected void js(WebView webView, String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("appAndroidJS");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        fail(method);
    }

    /** Inits and shows the login form (the SDK's own channel). */
    protected Dialog showLogin() throws InterruptedException {
        WeltaNiaApi.getInstance().onInit();
        WeltaNiaApi.getInstance().onLogin(false);
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.brSubmit) != null);
        return dialog();
    }

    /** Fills a form's account and password, agrees to the protocol, and submits. */
    protected void submit(Dialog form, int submit, String account, String password) {
        ((EditText) form.findViewById(R.id.brAccount)).setText(account);
        ((EditText) form.findViewById(R.id.brPassword)).setText(password);
        ((CheckBox) form.findViewById(R.id.brProtocol)).setChecked(true);
        click(form, submit);
    }

    /** Waits for the sub-account list and enters the row's sub-account. */
    protected void enterTrumpet(int row) throws InterruptedException {
        waitFor(() -> dialog().findViewById(R.id.brTrumpets) != null
                && ((ListView) dialog().findViewById(R.id.brTrumpets)).getChildCount() > row);
        ((ListView) dialog().findViewById(R.id.brTrumpets)).getChildAt(row).findViewById(R.id.brTptEnter).performClick();
    }

    /** Logs in with an account of the server, entering its first sub-account. */
    protected void logIn(String account, String password) throws InterruptedException {
        submit(showLogin(), R.id.brSubmit, account, password);
        enterTrumpet(0);
        waitForEvent("onLoginFinished success");
    }

    @Override
    public void onProtocolEnd(WeltaNiaState state) {
        events.add("onProtocolEnd " + state.getCode());
    }

    @Override
    public void onInitFinished(WeltaNiaState state) {
        events.add("onInitFinished " + state.getCode());
    }

    @Override
    public void onLoginFinished(WeltaNiaState state, WeltaNiaUser user) {
        events.add("onLoginFinished " + state.getCode());
    }

    @Override
    public void onUpRoleFinished(WeltaNiaState state, WeltaNiaRole role) {
        events.add("onUpRoleFinished " + state.getCode());
    }

    @Override
    public void onPayFinished(WeltaNiaState state, WeltaNiaPay pay) {
        events.add("onPayFinished " + state.getCode());
    }

    @Override
    public void onLogoutFinished(WeltaNiaState state) {
        events.add("onLogoutFinished " + state.getCode());
    }

    @Override
    public void onExitFinished(WeltaNiaState state) {
        events.add("onExitFinished " + state.getCode());
    }
}
