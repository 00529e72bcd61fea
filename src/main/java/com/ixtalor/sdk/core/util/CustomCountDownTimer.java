package com.ixtalor.sdk.core.util;

import android.os.CountDownTimer;

public class CustomCountDownTimer extends CountDownTimer {

    /**
     * Stays null until setCallback is called; ticks and finish are silently dropped meanwhile.
     */
    private Callback callback;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Milliseconds are truncated to whole seconds, so 2999 ms reports 2 and the final
        // sub-second tick reports 0.
        if (callback != null)
            callback.onTick(millisUntilFinished / 1000);
    }

    @Override
    public void onFinish() {
        if (callback != null)
            callback.onFinish();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Both methods are empty, so a subclass overrides only what it needs.
     */
    public static abstract class Callback {
        public void onTick(long secondsUntilFinished) {
        }

        public void onFinish() {
        }
    }
}
