/*
 * Ties accelerometer listening to a lifecycle. On start it registers sensorListener on the default
 * accelerometer at normal delay, and on stop it unregisters it, so readings arrive only while the
 * owner is started.
 */
package com.dratelix.rollo.shake;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class ShakeDetector implements LifecycleObserver {

    private SensorManager sensorManager;

    private SensorEventListener sensorListener;

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStarted() {
        // Returns null on devices without an accelerometer, and then nothing is registered.
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStopped() {
        // unregisterListener removes the listener from every sensor it was registered on.
        if (sensorListener != null)
            sensorManager.unregisterListener(sensorListener);
    }
}
