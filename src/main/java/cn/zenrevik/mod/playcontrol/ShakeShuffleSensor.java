/*
 * Turns accelerometer readings into shake events. After register(), each X-axis reading that comes
 * at least 100 ms after the last sampled one becomes a speed, and three fast readings close
 * together fire the listener with a direction. A single shared instance is reached through
 * getInstance(). register and unregister flip the registered flag, so repeated calls do nothing.
 */
package cn.zenrevik.mod.playcontrol;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cn.zenrevik.kwmusiccap.App;

public class ShakeShuffleSensor implements SensorEventListener {
    private SensorManager sensorManager;
    private boolean registered = false;
    private int shakeCount = 0;
    private long lastSensorTime;
    private long lastEventTime;
    private long lastShakeTime;
    private float lastValue = -1f;
    private OnShakeListener shakeListener;
    /**
     * Created when the class loads, so App.getInstance() must already return a live application by
     * then.
     */
    private static ShakeShuffleSensor instance = new ShakeShuffleSensor();
    
    /**
     * sensorManager may be null if the system service is unavailable, and register and unregister
     * then do nothing.
     */
    public ShakeShuffleSensor() {
        sensorManager = (SensorManager) App.getInstance().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }
    
    public static ShakeShuffleSensor getInstance() {
        return instance;
    }
    
    public interface OnShakeListener {
        void onShake(int mode);
    }
    
    public void setOnShakeListener(OnShakeListener listener) {
        shakeListener = listener;
    }
    
    /**
     * Sets up a fresh gesture: the count is cleared, and lastValue goes back to -1 so the next
     * sampled reading starts from that baseline.
     */
    public void register() {
        if (!registered && sensorManager != null) {
            sensorManager.registerListener(this, 
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
                SensorManager.SENSOR_DELAY_UI);
            shakeCount = 0;
            lastValue = -1f;
            registered = true;
        }
    }
    
    /**
     * Stops the sensor when the play control that registered it goes away.
     */
    public void unregister() {
        if (registered && sensorManager != null) {
            sensorManager.unregisterListener(this);
            registered = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Wall-clock milliseconds, so a change to the system clock moves all three timestamps'
            // differences.
            long now = System.currentTimeMillis();
            
            // lastEventTime only moves on a fast reading, so a gap of more than 500 ms between
            // fast readings throws away a partial count.
            if (now - lastEventTime > 500) {
                shakeCount = 0;
            }
            
            // Sampling at most once per 100 ms keeps diff at least 101 ms, so the division never
            // uses zero.
            if (now - lastSensorTime > 100) {
                long diff = now - lastSensorTime;
                float force = event.values[0] - lastValue;
                // Example: X goes from 2.0 to 6.0 over 110 ms, so speed = 4.0 × 10000 / 110 ≈
                // 363.6, which is above 350 and counts.
                float speed = Math.abs(force) * 10000 / diff;
                
                if (speed > 350) {
                    shakeCount++;
                    // Three fast readings are needed, and 1000 ms must pass after the last fired
                    // shake. A burst inside that second keeps counting but fires nothing.
                    if (shakeCount >= 3 && now - lastShakeTime > 1000) {
                        lastShakeTime = now;
                        shakeCount = 0;
                        
                        if (shakeListener != null) {
                            // Mode 0 when X fell since the previous sample, 1 when it rose or
                            // stayed the same.
                            int mode = (force < 0) ? 0 : 1;
                            shakeListener.onShake(mode);
                        }
                    }
                    lastEventTime = now;
                }
                
                lastSensorTime = now;
                // Every sampled reading, fast or not, becomes the baseline for the next one.
                lastValue = event.values[0];
            }
        }
    }
}
