/*
 * Detects a shake from accelerometer readings and reports it to a listener after a short
 * vibration. start registers this object for accelerometer events at game rate, and stop
 * unregisters it. onSensorChanged takes at most one sample per 70 ms, measures how far the reading
 * moved since the last sample, and calls onShakeUpdate once that scaled distance reaches 3000.
 * onShakeUpdate passes true to the listener, or false when the vibration or the listener throws.
 */
package com.weltania.android.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.event.BRValueListener;

public class BRShake implements SensorEventListener {
    private static final int chkInterval = 70;
    private static final int shakeSpeed = 3000;
    private long updateMillis;
    private SensorManager sensorManager;
    private Sensor sensor;
    private float lastX;
    private float lastY;
    private float lastZ;
    private BRValueListener<Boolean> listener;
    private Vibrator vibrator;

    public BRShake(BRValueListener<Boolean> listener) {
        this.listener = listener;
        Context context = WeltaNiaCore.getContext();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void start() {
        // The first sample after start is compared with zero; a phone at rest reading about 9.8 on
        // one axis gives 9.8 / 70 * 10000 = 1400, below the threshold.
        lastZ = lastY = lastX = 0;
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long millis = System.currentTimeMillis();
        long tickTime = millis - updateMillis;
        // Events less than 70 ms after the last accepted one are dropped and do not update the
        // stored reading.
        if (tickTime >= chkInterval) {
            updateMillis = millis;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // movement per fixed check interval, scaled
            double speed = Math.sqrt(Math.pow(x - lastX, 2) + Math.pow(y - lastY, 2) + Math.pow(z - lastZ, 2)) / chkInterval * 10000;
            lastX = x;
            lastY = y;
            lastZ = z;
            // The distance is divided by the fixed 70 rather than the real elapsed time, so a
            // change of 21 gives 21 / 70 * 10000 = 3000, which is just enough to trigger.
            if (speed >= shakeSpeed) {
                onShakeUpdate();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void onShakeUpdate() {
        try {
            vibrator.vibrate(100);
            listener.onValue(true);
        } catch (Throwable t) {
            BRLogger.w(t);
            listener.onValue(false);
        }
    }
}
