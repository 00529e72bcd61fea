/*
 * Relays button clicks from the alert activity to the Builder that configured it: Builders
 * register as observers, and each tap reaches them as a cancel or confirm event.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * @c 防沉迷弹框消息分发器
 */
public class AntiAddictionAlertDispatcher {
    /**
     * volatile lets the double-checked lock in with() publish a fully constructed instance.
     */
    private static volatile AntiAddictionAlertDispatcher dispatcher = null;
    private final CopyOnWriteArraySet<AntiAddictionAlertObserver> observers = new CopyOnWriteArraySet<>();

    public static AntiAddictionAlertDispatcher with() {
        if (dispatcher == null) {
            synchronized (AntiAddictionAlertDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new AntiAddictionAlertDispatcher();
                }
            }
        }
        return dispatcher;
    }

    public void addCallbacks(AntiAddictionAlertObserver observer) {
        // Clearing first keeps at most one observer, the latest registered.
        observers.clear();
        observers.add(observer);
    }

    public void notifyCallbackEvent(boolean isConfirmClick, Activity activity) {
        for (AntiAddictionAlertObserver observer : observers) {
            if (isConfirmClick) {
                observer.onConfirmClick(activity);
            } else {
                observer.onCancelClick(activity);
            }
        }
    }
}
