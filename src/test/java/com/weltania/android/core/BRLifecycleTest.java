package com.weltania.android.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.weltania.android.WeltaNiaTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class BRLifecycleTest extends WeltaNiaTestCase {

    @Test
    public void configurationAndActivityResultsReachTheListeners() {
        List<String> seen = new ArrayList<>();
        BRLifecycle.getInstance().addOnLifecycleListener(new BRLifecycle.SampleLifecycle() {
            @Override
            public void onConfiguration(Configuration newConfig) {
                seen.add("fontScale " + newConfig.fontScale);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                seen.add(requestCode + " " + resultCode + " " + data.getAction());
            }
        });
        Configuration config = new Configuration();
        config.fontScale = 1.5f;
        WeltaNiaApi.getInstance().onConfiguration(config);
        WeltaNiaApi.getInstance().onActivityResult(7, Activity.RESULT_OK, new Intent("pick"));
        assertEquals("[fontScale 1.5, 7 -1 pick]", seen.toString());
    }
}
