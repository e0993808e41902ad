package com.mitefen.android.listeners;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.mitefen.android.SearchResults;
import com.mitefen.android.utilities.DebugLog;

/**
 * Reports a sustained accelerometer shake to the owning SearchResults through shakeDetected().
 */
public class ShakeListener implements SensorEventListener {

    private static final int SHAKE_THRESHOLD = 450;
    private static final int SHAKE_MIN_LENGTH = 400;

    float lastX;
    float lastY;
    float lastZ;
    
    private boolean isShaking;
    
    long shakeLength;
    private long lastShakeUpdate;
    private long lastUpdate;

    private SearchResults parent ;
    
    public ShakeListener(SearchResults caller) {
            super();
            parent = caller ;
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // unused
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    long curTime = System.currentTimeMillis();
                                  
                    // The first event only stamps the time. Later events are handled only when at
                    // least 100 ms have passed since lastUpdate.
                    if (lastUpdate == 0) {
                            lastUpdate = curTime;

                    } else if ((curTime - lastUpdate) >= 100) {
                            float x = event.values[0];
                            float y = event.values[1];
                            float z = event.values[2];
                            
                            // Here, we always want to have set the
                            // "last" position of the accelerometer
                            // So if they are all there --> GO ONWARD.
                            if (lastX != 0 && lastY != 0 && lastZ != 0) {
                                    long diffTime = (curTime - lastUpdate);

                                    
                                    // Example: the axis sum changes by 4.5 over 100 ms, giving 4.5
                                    // / 100 * 10000 = 450. That is not above SHAKE_THRESHOLD, so
                                    // it counts as no shake.
                                    float currentSpeed = Math.abs(x + y + z - lastX - lastY - lastZ)
                                                    / diffTime * 10000;

                                    if (currentSpeed > SHAKE_THRESHOLD) {

                                            // The first fast sample only sets the flag, and length
                                            // builds from the second. At 100 ms spacing, six fast
                                            // samples in a row reach 500 > 400.
                                            if (isShaking) { // Already in a position where
                                                                                    // shaking has happened.

                                                    shakeLength += diffTime;

                                            } else { // Here, we hadn't yet started shaking. So set bool
                                                            isShaking = true;
                                            }

                                    } else {
                                            // Here, there was NO shake.
                                            shakeLength = 0;
                                            isShaking = false;
                                    }

                                    /* Here, the shake was longer than the shake minimum.
                                     * So we NAME IT A SHAKE!
                                     */
                                    if (shakeLength > SHAKE_MIN_LENGTH) {
                                    	parent.shakeDetected();
                                        DebugLog.LOGI("STARTING RANDOM RECIPE!! *********");
                                        // Resetting here means the next shake must build the full
                                        // length again.
                                        isShaking = false;
                                        shakeLength = 0;
                                    }

                                    // lastUpdate moves only once a baseline exists, so a sample
                                    // that just stores the baseline leaves the timer where it was.
                                    lastUpdate = curTime;
                            }
                            // Each sample becomes the position the next one is compared with.
                            lastX = x;
                            lastY = y;
                            lastZ = z;

                    }
            }
    }
}
