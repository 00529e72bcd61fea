package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixtalor.sdk.XTTestCase;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.stub.XTServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AntiAddictionTest extends XTTestCase {

    public interface Waiter {
        void waitFor(BooleanSupplier condition) throws InterruptedException;
    }

    /**
     * Waits until the XTSDK starts its alert activity, and shows it as Android would: from the Application context,
     * only with FLAG_ACTIVITY_NEW_TASK (Robolectric doesn't refuse the start without it).
     */
    public static Activity alert(Waiter waiter) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        waiter.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AntiAddictionAlertDialog.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(AntiAddictionAlertDialog.class, intent).setup().get();
    }

    public static String text(Activity activity, String name) {
        return String.valueOf(((TextView) activity.findViewById(id(name))).getText());
    }

    /** Android binds the XTSDK's service when it asks (Robolectric binds none by itself). */
    public static void bind(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), Robolectric.setupService(type).onBind(null));
    }

    @Before
    public void bindService() {
        bind(AntiAddictionTaskService.class);
    }

    @Test
    public void pollingReportsEachStateAndTimeUsedUpLogsOut() throws Exception {
        XTServer.User user = xtLogin();
        List<Integer> states = new CopyOnWriteArrayList<>();
        XTSDKApi.with().setOnAntiAddictionCallbacks(states::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> states.size() == 1);
        // 平台将身份证更正为未成年人的：游戏时长已用完
        user.idcard = "110101201501011234";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> states.size() == 2);
        assertEquals(Arrays.asList(0, 1), states);

        Activity alert = alert(this::waitFor);
        assertEquals("防沉迷保护提示", text(alert, "anti_addiction_alert_title"));
        alert.findViewById(id("anti_addiction_alert_confirm")).performClick();
        waitForEvent("onLogoutFinished success");
        assertTrue(alert.isFinishing());
        assertEquals(2, xt.requests.stream().filter(r -> r.startsWith("/api/getUserIndulgeNew ")).count());
    }
}
