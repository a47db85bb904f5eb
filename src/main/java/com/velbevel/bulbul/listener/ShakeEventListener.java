package com.velbevel.bulbul.listener;

import android.hardware.SensorEvent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.velbevel.bulbul.util.factory.GravityBox;
import com.velbevel.bulbul.util.factory.Layer;

import java.util.ArrayList;
import java.util.List;

/**
 * Accelerometer listener: on a shake, runs the shake action of every layer in views, the layers
 * of the page that is shown. Float and bounce boxes start their simulation; "appear",
 * "disappear" and "vibrate" go to the page actions.
 */
public class ShakeEventListener implements SensorEventListener {

    public static final List<Layer> views = new ArrayList<Layer>();

    /** Acceleration, in multiples of gravity, above which a reading counts as a shake. */
    private static final float SHAKE_THRESHOLD = 2.5F;
    private static final long SHAKE_PAUSE_MS = 1000;

    private CustomEventInterface mEventInterface;
    private long lastShake;

    public ShakeEventListener(CustomEventInterface eventInterface) {
        mEventInterface = eventInterface;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        if (force > SHAKE_THRESHOLD && now - lastShake > SHAKE_PAUSE_MS) {
            lastShake = now;
            onShake();
        }
    }

    private void onShake() {
        for (Layer layer : new ArrayList<Layer>(views)) {
            if (layer instanceof GravityBox) {
                ((GravityBox) layer).startSimulation();
            } else if ("appear".equals(layer.getAction())) {
                mEventInterface.appear(layer);
            } else if ("disappear".equals(layer.getAction())) {
                mEventInterface.disappear(layer);
            } else if ("vibrate".equals(layer.getAction())) {
                mEventInterface.vibrate(layer);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
