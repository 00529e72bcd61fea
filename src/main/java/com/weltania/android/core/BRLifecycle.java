package com.weltania.android.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class BRLifecycle implements BRLifecycleListener {

    private static BRLifecycle instance = new BRLifecycle();

    public static BRLifecycle getInstance() {
        return instance;
    }

    public static Activity getTopActivity() {
        if (BRUtils.isEmpty(getInstance().topActivity)) {
            Activity activity = BRUtils.reflectActivity();
            getInstance().onActivityCreated(activity, new Bundle());
            getInstance().onActivityResumed(activity);
            Objects.requireNonNull(activity).getApplication().registerActivityLifecycleCallbacks(getInstance());
        }
        return getInstance().topActivity;
    }

    private final List<Activity> activities = new CopyOnWriteArrayList<>();
    private final List<BRLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    private Activity topActivity;

    private BRLifecycle() {
    }

    public void clearActivities() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    public final void addOnLifecycleListener(BRLifecycleListener listener) {
        if (BRUtils.isNotEmpty(listener) && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeLifecycleListener(BRLifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle inState) {
        BRLogger.d("%s: %s", activity, inState);
        topActivity = activity;
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityCreated(activity, inState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BRLogger.d("%s", activity);
        topActivity = activity;
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BRLogger.d("%s", activity);
        topActivity = activity;
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BRLogger.d("%s", activity);
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BRLogger.d("%s", activity);
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        BRLogger.d("%s: %s", activity, outState);
        for (BRLifecycleListener listener : listeners) {
            listener.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BRLogger.d("%s", activity);
        activities.remove(activity);
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BRLifecycleListener listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfiguration(Configuration newConfig) {
        for (BRLifecycleListener listener : listeners) {
            listener.onConfiguration(newConfig);
        }
    }

    public static class SampleLifecycle implements BRLifecycleListener {

        @Override
        public void onActivityCreated(Activity activity, Bundle inState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        }

        @Override
        public void onConfiguration(Configuration newConfig) {

        }

    }

}
