/*
 * Low-pass filters each accelerometer and magnetometer reading and, once both sensors have
 * reported, derives a rotation matrix and from it an azimuth from north in degrees 0 to 360. Each
 * update stores that azimuth in a static shared by all instances, counter-rotates the needle and
 * feeds the map when one is set. start registers for both sensors only when the device has both;
 * stop removes every registration of this listener.
 */
package com.calvaza.android.ui.compass;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.skobbler.ngx.map.SKMapSurfaceView;

/**
 * The device heading from the accelerometer and the magnetometer. It turns the needle to north
 * and, by the heading flag MapUtils sets, passes the heading on to the map: 0 nothing, 1 the
 * heading indicator / rotating map, 2 the map turned to the bearing (route mode).
 */
public class Compass implements SensorEventListener {

    // Share of a new reading in the smoothed value
    public static final float SMOOTHING = 0.15f;

    /**
     * Static, so the flag and the last azimuth are shared by every Compass and readable without
     * one.
     */
    private static int headingFlag;
    private static float azimuth;

    public View needle;

    private final SensorManager sensorManager;
    private SKMapSurfaceView mapView;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * False until the first reading of that sensor, which seeds the filter unsmoothed.
     */
    private boolean hasGravity;
    private boolean hasGeomagnetic;

    public Compass(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public static void setHeadingFlag(int flag) {
        headingFlag = flag;
    }

    public static float getAzimuth() {
        return azimuth;
    }

    public void setMapView(SKMapSurfaceView mapView) {
        this.mapView = mapView;
    }

    public void start() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Without both sensors nothing is registered and azimuth keeps its last value.
        if (accelerometer != null && magnetometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            smooth(event.values, gravity, hasGravity);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            smooth(event.values, geomagnetic, hasGeomagnetic);
            hasGeomagnetic = true;
        }
        float[] rotation = new float[9];
        // getRotationMatrix returns false for readings it cannot resolve; such an event is
        // dropped.
        if (!hasGravity || !hasGeomagnetic || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        // getOrientation gives the azimuth in radians from -π to π; adding 360 and taking mod 360
        // maps e.g. -90° to 270°.
        azimuth = ((float) Math.toDegrees(orientation[0]) + 360) % 360;

        if (needle != null) {
            // Negated so the needle turns against the device and keeps pointing north.
            needle.setRotation(-azimuth);
        }
        if (mapView != null) {
            // Flag 1 only reports the heading; flag 2 turns the map itself to it; other values
            // leave the map alone.
            if (headingFlag == 1) {
                mapView.reportNewHeading(azimuth);
            } else if (headingFlag == 2) {
                mapView.animateToBearing(azimuth, true, 100);
            }
        }
    }

    private static void smooth(float[] input, float[] output, boolean started) {
        for (int i = 0; i < 3; i++) {
            // Exponential smoothing: with 0.15, stored 10 and new reading 20 give 11.5.
            output[i] = started ? output[i] + SMOOTHING * (input[i] - output[i]) : input[i];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
