package fenrovio.edu.studio4;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.androidgames.framework.Screen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
}
