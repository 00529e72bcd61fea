/*
 * Process-wide, lazily created registry that fans a rebate-application result out to every
 * registered listener. Listeners register and unregister themselves, and notifyResult calls each
 * one in turn.
 */
package com.ixtalor.sdk.ui.rebate;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class RebateApplyDispatcher {

    private static volatile RebateApplyDispatcher dispatcher;
    /**
     * A copy-on-write set ignores duplicate registrations, and iteration uses a snapshot, so a
     * listener may unregister during notifyResult without breaking the loop.
     */
    private final CopyOnWriteArraySet<OnRebateApplyResultCallbacks> callbacks = new CopyOnWriteArraySet<>();

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * other threads.
     */
    public static RebateApplyDispatcher with() {
        if (null == dispatcher) {
            synchronized (RebateApplyDispatcher.class) {
                if (null == dispatcher) {
                    dispatcher = new RebateApplyDispatcher();
                }
            }
        }
        return dispatcher;
    }

    public void register(OnRebateApplyResultCallbacks callback) {
        callbacks.add(callback);
    }

    public void unregister(OnRebateApplyResultCallbacks callback) {
        callbacks.remove(callback);
    }

    /**
     * Runs synchronously on the caller's thread, in the set's insertion order.
     */
    public void notifyResult() {
        Iterator<OnRebateApplyResultCallbacks> iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            OnRebateApplyResultCallbacks callback = iterator.next();
            callback.onRebateApplyResult();
        }
    }
}
