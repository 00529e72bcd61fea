package com.ixtalor.sdk.ui.report;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.ixtalor.sdk.XTTestCase;
import com.ixtalor.sdk.ui.addiction.AntiAddictionTest;
import com.ixtalor.stub.XTServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReportTaskServiceTest extends XTTestCase {

    /** Android binds the report service and lists it as running. */
    @Before
    public void runService() {
        AntiAddictionTest.bind(ReportTaskService.class);
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ReportTaskService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
    }

    private void nineMinutesLater() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Thread.sleep(300);
        waitFor(() -> true);
    }

    @Test
    public void heartbeatRunsWhileReportingIsEnabled() throws Exception {
        xt.report = true;
        XTServer.User user = xtLogin();
        waitFor(() -> xt.reports.size() == 1);
        nineMinutesLater();
        waitFor(() -> xt.reports.size() == 2);
        // 平台关闭上报：不再上报
        xt.report = false;
        nineMinutesLater();
        waitFor(() -> xt.reports.size() == 3);
        nineMinutesLater();
        String online = "pi" + user.id + " 1";
        assertEquals(Arrays.asList(online, online, online), xt.reports);
    }
}
