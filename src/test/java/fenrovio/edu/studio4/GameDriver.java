package fenrovio.edu.studio4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.Sound;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Drives the started program: launches the launcher activity, advances the main looper (which runs
 * the frame loop), dispatches touches to the game's View at screen pixels and captures what the
 * View shows.
 */
class GameDriver {
    final ActivityController<Studio4Game> controller;
    final Studio4Game game;
    final View view;

    GameDriver() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("fenrovio.edu.studio4", Studio4Game.class.getName());
        controller = Robolectric.buildActivity(Studio4Game.class, launch).setup();
        game = controller.get();
        view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Starts the program and runs it to the main menu. */
    static GameDriver toMainMenu() {
        GameDriver driver = new GameDriver();
        driver.runUntil(MainMenuScreen.class, 10000);
        return driver;
    }

    /**
     * Starts the program with only the given scenario (index 0..9) selected, every scenario at the
     * given level, and taps Start on the main menu. runUntil then reaches the scenario's screen.
     */
    static GameDriver startScenario(int index, int level) {
        Arrays.fill(Settings.scenSelected, false);
        Settings.scenSelected[index] = true;
        Arrays.fill(Settings.scenLevel, level);
        GameDriver driver = toMainMenu();
        driver.tap(590, 367);
        return driver;
    }

    void run(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    Screen screen() {
        return game.getCurrentScreen();
    }

    /** Runs frames until the current screen is of the given class, failing after maxMillis. */
    <T extends Screen> T runUntil(Class<T> screenClass, long maxMillis) {
        for (long t = 0; t < maxMillis && !screenClass.isInstance(screen()); t += 100)
            run(100);
        if (!screenClass.isInstance(screen()))
            throw new AssertionError("expected " + screenClass.getSimpleName() + " but was " + screen().getClass().getSimpleName());
        return screenClass.cast(screen());
    }

    /** Screen pixel of a design x coordinate (640 x 400 design). */
    float x(float designX) {
        return (game.getScaleOffsetX() + game.getScaleFactor() * designX) * view.getWidth() / frameWidth();
    }

    float y(float designY) {
        return (game.getScaleOffsetY() + game.getScaleFactor() * designY) * view.getHeight() / frameHeight();
    }

    private int frameWidth() {
        return Math.max(view.getWidth(), view.getHeight());
    }

    private int frameHeight() {
        return Math.min(view.getWidth(), view.getHeight());
    }

    /** A touch at design coordinates, followed by one frame. */
    void touch(int action, float designX, float designY) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x(designX), y(designY), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        run(40);
    }

    void tap(float designX, float designY) {
        touch(MotionEvent.ACTION_DOWN, designX, designY);
        touch(MotionEvent.ACTION_UP, designX, designY);
    }

    void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int step = 1; step <= 4; step++)
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /** What the game's View shows now. */
    Bitmap capture() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixel at design coordinates of what the View shows. */
    int pixel(Bitmap shot, float designX, float designY) {
        return shot.getPixel(Math.round(x(designX)), Math.round(y(designY)));
    }

    /** Saves what the View shows as target/screenshots/name.png. */
    Bitmap screenshot(String name) throws IOException {
        Bitmap bitmap = capture();
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /** A private field of an object, read by reflection. */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The name of a screen's current game state (its private field gameState). */
    static String state(Object screen) throws ReflectiveOperationException {
        return field(screen, "gameState").toString();
    }

    /** Runs frames until the screen's game state matches the given pattern, failing after maxMillis. */
    void runUntilState(Object screen, String states, long maxMillis) throws ReflectiveOperationException {
        for (long t = 0; t < maxMillis && !state(screen).matches(states); t += 100)
            run(100);
        if (!state(screen).matches(states))
            throw new AssertionError("expected state " + states + " but was " + state(screen));
    }

    /** Design x coordinate of a frame-buffer x pixel. */
    float designX(float frameX) {
        return (frameX - game.getScaleOffsetX()) / game.getScaleFactor();
    }

    /** Design y coordinate of a frame-buffer y pixel. */
    float designY(float frameY) {
        return (frameY - game.getScaleOffsetY()) / game.getScaleFactor();
    }

    /** Design x coordinate of a snappoint's centre (snappoints are kept in frame-buffer pixels). */
    float centreX(DESnappoint point) {
        return designX(point.getxPos() + point.getWidth() / 2f);
    }

    /** Design y coordinate of a snappoint's centre. */
    float centreY(DESnappoint point) {
        return designY(point.getyPos() + point.getHeight() / 2f);
    }

    /** Moves from one snappoint to another by dragging, or by tapping one and then the other. */
    void move(DESnappoint from, DESnappoint to, boolean drag) {
        if (drag) {
            drag(centreX(from), centreY(from), centreX(to), centreY(to));
        } else {
            tap(centreX(from), centreY(from));
            tap(centreX(to), centreY(to));
        }
    }

    /** Scenarios 2 and 4: the cup (ide 1..3) whose tag is the given colour, or, with same false, another. */
    static DESnappoint cup(DESnapManager snaps, int colour, boolean same) {
        for (int ide = 1; ide <= 3; ide++)
            if ((snaps.getSnappointByIde(ide).getTag() == colour) == same)
                return snaps.getSnappointByIde(ide);
        throw new AssertionError("no cup");
    }

    /** Pixel of a loaded pixmap at its drawing units (u, v), as scaled into the frame buffer. */
    int pixel(Pixmap pixmap, float u, float v) {
        float scale = game.getScaleFactor();
        return ((AndroidPixmap) pixmap).bitmap.getPixel(Math.round(u * scale), Math.round(v * scale));
    }

    /** A Sound that counts its plays in plays[0] and passes each on to the given sound. */
    static Sound counting(Sound sound, int[] plays) {
        return volume -> { plays[0]++; sound.play(volume); };
    }

    /** Adds an accelerometer to the application's SensorManager; call it before the game starts. */
    static Sensor addAccelerometer() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).addSensor(accelerometer);
        return accelerometer;
    }

    /** Sends a reading of the given sensor to the listeners registered for it. */
    static void sendSensorEvent(Sensor sensor, float... values) {
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
    }

    /** The application's SensorManager. */
    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The next activity the game started, which must be of the given class. */
    Intent nextStartedActivity(Class<?> expected) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
