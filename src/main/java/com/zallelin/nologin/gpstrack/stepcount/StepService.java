package com.zallelin.nologin.gpstrack.stepcount;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

/**
 * Counts the phone's steps from the step detector while bound, stores the count as "steps" in the
 * "relevant_data" preferences and tells the registered callback.
 */
public class StepService extends Service implements SensorEventListener {

    private final IBinder binder = new StepBinder();
    private UpdateUiCallBack callBack;
    private SensorManager sensorManager;
    private int steps;

    public class StepBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        steps = Integer.parseInt(getSharedPreferences("relevant_data", Context.MODE_PRIVATE).getString("steps", "0"));
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor detector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (detector != null) {
            sensorManager.registerListener(this, detector, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerCallback(UpdateUiCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        steps += (int) event.values[0];
        getSharedPreferences("relevant_data", Context.MODE_PRIVATE).edit().putString("steps", String.valueOf(steps)).apply();
        if (callBack != null) {
            callBack.updateUi();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }
}
