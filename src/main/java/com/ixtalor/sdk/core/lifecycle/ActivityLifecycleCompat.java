package com.ixtalor.sdk.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

/**
 * 监听base对应Activity的生命周期, Activity销毁时自动解除监听
 */
public class ActivityLifecycleCompat extends ContextWrapper implements Application.ActivityLifecycleCallbacks {

    public ActivityLifecycleCompat(Context base) {
        super(base);
        ((Application) base.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    protected Activity getActivity() {
        return getBaseContext() instanceof Activity ? (Activity) getBaseContext() : null;
    }

    protected void onPause(Activity activity) {
    }

    protected void onStop(Activity activity) {
    }

    protected void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == getBaseContext()) {
            onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == getBaseContext()) {
            onStop(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == getBaseContext()) {
            ((Application) getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
            onDestroy(activity);
        }
    }
}
