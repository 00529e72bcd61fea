/*
 * Watches the device orientation sensor and calls a single OnSensorEventListener when a reading
 * crosses a threshold, at most once every two seconds. The listener is registered in the
 * constructor, so every instance needs a matching onDestroy call to stop updates.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorHelper implements SensorEventListener {

    private final SensorManager sensorManager;

    private OnSensorEventListener onShakeListener = null;

    /**
     * Time of the last callback in epoch milliseconds; because it starts at 0, the first reading
     * over the threshold always fires.
     */
    private long currentTimeMillis;

    public SensorHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public SensorHelper setOnSensorEventListener(OnSensorEventListener onShakeListener) {
        this.onShakeListener = onShakeListener;
        return this;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Only the first two values decide the trigger; the third is logged and otherwise ignored.
        float max = Math.max(Math.abs(x), Math.abs(y));
        // The threshold depends on DeviceHelper's device check.
        float maxX = DeviceHelper.isXiaomi() ? 8F : 200F;

        LogHelper.d("传感器：x=" + x + "\ty=" + y + "\tz=" + z + "\tmax=" + max);

        // 超过阈值且距上次触发超过2秒才回调
        if (max > maxX) {
            // Debounce: after a callback at 2500 ms, a reading at 5000 ms passes (2500 > 2000),
            // but one at 4000 ms does not (1500).
            if ((System.currentTimeMillis() - currentTimeMillis) > 2000) {
                currentTimeMillis = System.currentTimeMillis();
                if (onShakeListener != null) {
                    onShakeListener.onSensorEvent();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnSensorEventListener {
        void onSensorEvent();
    }
}
