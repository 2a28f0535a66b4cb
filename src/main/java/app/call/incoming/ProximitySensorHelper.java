/*
 * Wraps the device proximity sensor: start registers a listener and forwards each reading to a
 * ProximityListener as near or far, and stop unregisters it and drops the listener. A reading
 * below the sensor's maximum range counts as near, e.g. 0 on a sensor with range 5 is near, while
 * 5 is far.
 */
package app.call.incoming;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ProximitySensorHelper {
    public boolean isNear;
    public SensorManager sensorManager;
    public Sensor proximitySensor;
    public ProximityListener listener;

    public ProximitySensorHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    public SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float distance = event.values[0];
            isNear = distance < event.sensor.getMaximumRange();
            if (listener != null) {
                listener.onProximityChanged(isNear);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };


    public void start(ProximityListener listener) {
        this.listener = listener;
        if (sensorManager != null) {
            // Rate 0 is SensorManager.SENSOR_DELAY_FASTEST; proximitySensor is null on devices
            // without one.
            sensorManager.registerListener(sensorListener, proximitySensor, 0);
        }
    }


    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }

        listener = null;
    }

    public interface ProximityListener {
        void onProximityChanged(boolean isNear);
    }
}
