/*
 * A process-wide singleton sends one payment result code to every registered listener. Listeners
 * register and unregister as plain Objects, and setResult calls each listener's onPayResult with
 * the given int, such as PAYMENT_SUCCESS or PAYMENT_FAILURE.
 */
package com.ixtalor.sdk.ui.payment;

import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;

import java.util.concurrent.CopyOnWriteArraySet;

public class PayResultDispatcher {
    public static final int PAYMENT_FAILURE = 0x00;
    public static final int PAYMENT_SUCCESS = 0x01;

    public static String PAYMENT_METHOD_ALIPAY = "alipay";
    public static String PAYMENT_METHOD_WECHAT = "wxpay";

    /**
     * The set ignores duplicate registrations, and iteration runs over a snapshot, so a listener
     * can remove itself during setResult without an exception.
     */
    private final CopyOnWriteArraySet<OnPayResultCallback> callbacks = new CopyOnWriteArraySet<>();

    private static volatile PayResultDispatcher dispatcher;

    /**
     * Double-checked locking on the volatile field creates the instance only once, even when
     * threads race.
     */
    public static PayResultDispatcher with() {
        if (dispatcher == null) {
            synchronized (PayResultDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new PayResultDispatcher();
                }
            }
        }
        return dispatcher;
    }

    /**
     * Objects that do not implement OnPayResultCallback are ignored without any signal.
     */
    public void addCallback(Object object) {
        if (object instanceof OnPayResultCallback) {
            callbacks.add((OnPayResultCallback) object);
        }
    }

    public void removeCallback(Object object) {
        if (object instanceof OnPayResultCallback) {
            callbacks.remove(object);
        }
    }

    public void setResult(int result) {
        for (OnPayResultCallback onPayResultCallback : callbacks) {
            onPayResultCallback.onPayResult(result);
        }
    }
}
