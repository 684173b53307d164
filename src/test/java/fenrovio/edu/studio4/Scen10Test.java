package fenrovio.edu.studio4;

import static fenrovio.edu.studio4.GameDriver.field;
import static fenrovio.edu.studio4.GameDriver.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Point;
import android.hardware.Sensor;

import com.badlogic.androidgames.framework.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class Scen10Test {
    private static final int NAR5_ORANGE = 0xFFFB8C00;
    private GameDriver driver;
    private Scen10Screen screen;

    private int endPos() throws Exception {
        return (Integer) field(screen, "endPos");
    }

    private Point[] path() throws Exception {
        return (Point[]) field(screen, "markPointList");
    }

    private void start() throws Exception {
        driver = GameDriver.startScenario(9, 1);
        screen = driver.runUntil(Scen10Screen.class, 5000);
        driver.run(100);
        assertEquals("gsWaitOnInput", state(screen));
    }

    /** Drags on level 1's 4 x 4 grid of the right frame (left 347, top 43, offset 32, pitch 62). */
    private void drag(Point from, Point to) {
        driver.drag(379 + 62 * from.x, 75 + 62 * from.y, 379 + 62 * to.x, 75 + 62 * to.y);
    }

    /** Traces the exercise's path from its first segment on, then runs until the Nar is done. */
    private void trace() throws Exception {
        Point[] path = path();
        assertEquals(1, endPos());
        for (int i = 1; i < path.length - 1; i++) {
            drag(path[i], path[i + 1]);
            assertEquals(i + 1, endPos());
        }
        assertEquals("gsAnimateNar", state(screen));
        driver.runUntilState(screen, "gsAnimateNarDone", 5000);
    }

    @Test
    public void tracedPathPlaysNarThenTapStartsNewExercise() throws Exception {
        start();
        Point[] path = path();
        trace();
        assertEquals(NAR5_ORANGE, driver.pixel(driver.screenshot("scen10_done"), 360, 260));

        // Scenario 10 is the only one selected: a tap starts a new exercise from its first segment.
        driver.tap(320, 390);
        assertSame(screen, driver.screen());
        assertEquals("gsWaitOnInput", state(screen));
        assertEquals(1, endPos());
        assertNotSame(path, path());
        assertNotEquals(NAR5_ORANGE, driver.pixel(driver.capture(), 360, 260));
    }

    @Test
    public void shakeAfterNarShowsNewExerciseAndEveryShakeNeedsItsFullCount() throws Exception {
        Sensor accelerometer = GameDriver.addAccelerometer();
        start();
        trace();
        Point[] path = path();
        // more than 10 frames with Z above 12: the new exercise is shown without a touch
        GameDriver.sendSensorEvent(accelerometer, 0, 0, 15);
        driver.runUntilState(screen, "gsWaitOnInput", 2000);
        GameDriver.sendSensorEvent(accelerometer, 0, 0, 9.8f);
        assertNotSame(path, path());
        driver.run(200);
        assertNotEquals(NAR5_ORANGE, driver.pixel(driver.capture(), 360, 260));

        // at the next Nar, a bump of one frame above 12 starts nothing
        trace();
        GameDriver.sendSensorEvent(accelerometer, 0, 0, 15);
        driver.run(16);
        GameDriver.sendSensorEvent(accelerometer, 0, 0, 9.8f);
        driver.run(500);
        assertEquals("gsAnimateNarDone", state(screen));
    }

    @Test
    public void dragToAnotherPointIsRefusedWithErrorSound() throws Exception {
        Settings.soundEnabled = true;
        start();
        // LoadingScreen has loaded the sounds: count what the error sound plays.
        int[] errors = {0};
        Assets.errorSound = GameDriver.counting(Assets.errorSound, errors);
        Point[] path = path();
        Point wrong = new Point(0, 0);
        while (wrong.equals(path[2]))
            wrong.x++;
        drag(path[1], wrong);
        assertEquals(1, errors[0]);
        assertEquals(1, endPos());
        assertEquals("gsWaitOnInput", state(screen));

        drag(path[1], path[2]);
        assertEquals(1, errors[0]);
        assertEquals(2, endPos());
    }
}
