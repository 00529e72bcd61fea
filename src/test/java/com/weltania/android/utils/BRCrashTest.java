package com.weltania.android.utils;

import com.weltania.android.R;
import com.weltania.android.WeltaNiaTestCase;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BRCrashTest extends WeltaNiaTestCase {

    @Test
    public void crashWritesTheLogFile() throws Exception {
        // uncaughtException() ends the process after this step; the test runs the step itself
        Method handle = BRCrash.class.getDeclaredMethod("handleException", Throwable.class);
        handle.setAccessible(true);
        handle.invoke(BRCrash.getInstance(), new IllegalStateException("崩溃测试"));

        File[] logs = new File(BRUtils.getWorkspace(), "brcrash").listFiles();
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        for (String part : new String[]{"SDK_VERSION_NAME : 1.0.0", "SDK_CHANNEL : yxchannelmain",
                "PACKAGE : " + activity.get().getPackageName(), "GAME_NAME : " + BRUtils.getAppName(),
                "java.lang.IllegalStateException: 崩溃测试", "at " + getClass().getName()}) {
            assertTrue(part, log.contains(part));
        }
        assertEquals(string(R.string.weltania_game_crashed), toast());
    }
}
