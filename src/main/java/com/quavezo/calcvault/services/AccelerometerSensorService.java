package com.quavezo.calcvault.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

/**
 * When the phone is turned face down and the face-down action is on, closes every open vault
 * screen through the local finish broadcast, and opens the chosen app unless the action is to
 * close the app only.
 */
public class AccelerometerSensorService extends Service implements SensorEventListener {
    private SensorManager sensorManager;
    /**
     * The state of the previous reading, so only a change into face down counts as a turn.
     */
    private boolean faceDown = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Readings arrive from creation until onDestroy unregisters the listener.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Lying face down, gravity pulls out of the screen's back: z is near -9.8 m/s². Acting
        // only on the turn keeps one action for one turn.
        boolean nowFaceDown = event.values[2] < -8f;
        if (nowFaceDown && !faceDown) {
            onFaceDown();
        }
        faceDown = nowFaceDown;
    }

    private void onFaceDown() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        if (!prefs.getBoolean("SHARED_PREF_ENABLE_FACEDOWN_ACTION", false)) {
            return;
        }
        // Every screen listening for this action closes, whether or not another app is opened
        // next.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("LOCAL_BROADCAST_MANAGER_INTENT"));
        // The default of true means close only, unless the preference says otherwise.
        if (!prefs.getBoolean("SHARED_FACEDOWN_ACTION_CLOSE_APP", true)) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(prefs.getString("SHARED_PREF_SELECTED_APP_TO_OPEN", ""));
            // A package with no launch activity gives null, and then nothing opens.
            if (launch != null) {
                // Starting an activity from a service needs a new task.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launch);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
