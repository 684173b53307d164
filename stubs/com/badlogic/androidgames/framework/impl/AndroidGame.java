/*
 * Stand-in for the outside game framework that the screens are written against: a small working
 * replacement written from its callers (see README.md, stubs/).
 */
package com.badlogic.androidgames.framework.impl;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.androidgames.framework.Audio;
import com.badlogic.androidgames.framework.FileIO;
import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Screen;

/**
 * The game's Activity: a frame buffer of the screen's size, a View that shows it, and a frame
 * loop on the main looper at the display's refresh rate that updates the
 * current screen and shows what it presents.
 */
public abstract class AndroidGame extends Activity implements Game, Runnable {
    public static boolean SUPPRESS_FLASH_SCREEN = false;
    private static final int DESIGN_WIDTH = 640;
    private static final int DESIGN_HEIGHT = 400;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap frameBuffer;
    private View renderView;
    private Graphics graphics;
    private Audio audio;
    private Input input;
    private FileIO fileIO;
    private Screen screen;
    private Screen overlayedScreen;
    private float scaleFactor;
    private float offsetX;
    private float offsetY;
    private long frameMillis;
    private long lastFrameTime;
    private boolean running;

    public abstract Screen getStartScreen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = Math.max(metrics.widthPixels, metrics.heightPixels);
        int height = Math.min(metrics.widthPixels, metrics.heightPixels);
        frameBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        scaleFactor = Math.min((float) width / DESIGN_WIDTH, (float) height / DESIGN_HEIGHT);
        offsetX = (width - DESIGN_WIDTH * scaleFactor) / 2;
        offsetY = (height - DESIGN_HEIGHT * scaleFactor) / 2;
        frameMillis = Math.round(1000 / getWindowManager().getDefaultDisplay().getRefreshRate());

        renderView = new View(this) {
            private final Rect destination = new Rect();

            @Override
            protected void onDraw(Canvas canvas) {
                destination.set(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(frameBuffer, null, destination, null);
            }
        };
        graphics = new AndroidGraphics(getAssets(), frameBuffer);
        audio = new AndroidAudio(getAssets());
        fileIO = new AndroidFileIO(this);
        input = new AndroidInput(renderView, (SensorManager) getSystemService(Context.SENSOR_SERVICE), width, height);
        screen = getStartScreen();
        setContentView(renderView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        screen.resume();
        running = true;
        lastFrameTime = SystemClock.uptimeMillis();
        handler.post(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        running = false;
        handler.removeCallbacks(this);
        screen.pause();
        if (isFinishing())
            screen.dispose();
    }

    /** One frame. */
    @Override
    public void run() {
        if (!running) return;
        long now = SystemClock.uptimeMillis();
        float deltaTime = (now - lastFrameTime) / 1000f;
        lastFrameTime = now;
        screen.update(deltaTime);
        if (screen.present(deltaTime))
            renderView.invalidate();
        handler.postDelayed(this, frameMillis);
    }

    /** The screen that the frame loop runs now. */
    public Screen getCurrentScreen() {
        return screen;
    }

    @Override
    public void setScreen(Screen screen) {
        if (screen == null)
            throw new IllegalArgumentException("Screen must not be null");
        this.screen.pause();
        this.screen.dispose();
        screen.resume();
        screen.update(0);
        this.screen = screen;
    }

    @Override
    public void setOverlayScreen(Screen overlay) {
        overlayedScreen = screen;
        screen = overlay;
        overlay.resume();
    }

    @Override
    public Screen getOverlayedScreen() {
        return overlayedScreen;
    }

    @Override
    public void quitOverlayScreen() {
        screen.pause();
        screen.dispose();
        screen = overlayedScreen;
        overlayedScreen = null;
        screen.resume();
    }

    @Override
    public Input getInput() {
        return input;
    }

    @Override
    public FileIO getFileIO() {
        return fileIO;
    }

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    @Override
    public AssetManager getAssetManager() {
        return getAssets();
    }

    @Override
    public Float getScaleFactor() {
        return scaleFactor;
    }

    @Override
    public float getScaleOffsetX() {
        return offsetX;
    }

    @Override
    public float getScaleOffsetY() {
        return offsetY;
    }

    @Override
    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
