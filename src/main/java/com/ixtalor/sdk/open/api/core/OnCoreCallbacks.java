/*
 * Listener that CoreDispatcher notifies in onStartTask, after the anti-addiction task has started.
 */
package com.ixtalor.sdk.open.api.core;

import com.ixtalor.sdk.open.api.OnBaseCallbacks;

public interface OnCoreCallbacks extends OnBaseCallbacks {

    void onStartTask();
}
