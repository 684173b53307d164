/*
 * Stand-in for the outside game framework that the screens are written against: a small working
 * replacement written from its callers (see README.md, stubs/).
 */
package com.badlogic.androidgames.framework.impl;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.androidgames.framework.Input;

import java.util.ArrayList;
import java.util.List;

/** Touches and keys of the game's View, and the accelerometer. */
public class AndroidInput implements Input, View.OnTouchListener, View.OnKeyListener, SensorEventListener {
    private final int frameBufferWidth;
    private final int frameBufferHeight;
    private List<TouchEvent> touchEvents = new ArrayList<>();
    private List<KeyEvent> keyEvents = new ArrayList<>();
    private final float[] accel = new float[3];

    public AndroidInput(View view, SensorManager sensorManager, int frameBufferWidth, int frameBufferHeight) {
        this.frameBufferWidth = frameBufferWidth;
        this.frameBufferHeight = frameBufferHeight;
        view.setOnTouchListener(this);
        view.setOnKeyListener(this);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null)
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        TouchEvent touchEvent = new TouchEvent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchEvent.type = TouchEvent.TOUCH_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                touchEvent.type = TouchEvent.TOUCH_DRAGGED;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchEvent.type = TouchEvent.TOUCH_UP;
                break;
            default:
                // Down and up actions of further pointers land here and are dropped, so only the
                // first finger is tracked, unlike the framework's multi-touch handler.
                return true;
        }
        touchEvent.x = (int) (event.getX() * frameBufferWidth / v.getWidth());
        touchEvent.y = (int) (event.getY() * frameBufferHeight / v.getHeight());
        touchEvents.add(touchEvent);
        return true;
    }

    @Override
    public synchronized boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
        KeyEvent keyEvent = new KeyEvent();
        keyEvent.keyCode = keyCode;
        // ACTION_MULTIPLE is recorded as KEY_UP here, where the framework's keyboard handler skips
        // it.
        keyEvent.type = event.getAction() == android.view.KeyEvent.ACTION_DOWN ? KeyEvent.KEY_DOWN : KeyEvent.KEY_UP;
        keyEvents.add(keyEvent);
        return false;
    }

    @Override
    public synchronized List<TouchEvent> getTouchEvents() {
        List<TouchEvent> events = touchEvents;
        // A fresh list is started each call, whereas the framework refills and returns one reused
        // list.
        touchEvents = new ArrayList<>();
        return events;
    }

    @Override
    public synchronized List<KeyEvent> getKeyEvents() {
        List<KeyEvent> events = keyEvents;
        keyEvents = new ArrayList<>();
        return events;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        System.arraycopy(event.values, 0, accel, 0, 3);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public float getAccelX() {
        return accel[0];
    }

    @Override
    public float getAccelY() {
        return accel[1];
    }

    @Override
    public float getAccelZ() {
        return accel[2];
    }
}
