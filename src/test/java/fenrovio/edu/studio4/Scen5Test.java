package fenrovio.edu.studio4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class Scen5Test {
    private GameDriver driver;
    private Scen5Screen screen;
    private List<DESnappoint> slots;

    private void start() throws Exception {
        driver = GameDriver.startScenario(4, 1);
        screen = driver.runUntil(Scen5Screen.class, 5000);
        slots = ((DESnapManager) field("snapManager")).snapPoints;
        driver.run(100);
    }

    private Object field(String name) throws Exception {
        Field f = Scen5Screen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }

    private String state() throws Exception {
        return field("gameState").toString();
    }

    /** Candle number in each slot, -1 for the empty one. */
    private List<Integer> row() {
        List<Integer> row = new ArrayList<>();
        for (DESnappoint slot : slots)
            row.add(slot.getSpriteTag());
        return row;
    }

    /** Design coordinates of a frame-buffer pixel. */
    private float designX(int x) {
        return (x - driver.game.getScaleOffsetX()) / driver.game.getScaleFactor();
    }

    private float designY(int y) {
        return (y - driver.game.getScaleOffsetY()) / driver.game.getScaleFactor();
    }

    /** Design coordinates of a slot, near its bottom, where every candle is. */
    private float slotX(int slot) {
        return designX(slots.get(slot).getxPos() + slots.get(slot).getWidth() / 2);
    }

    private float slotY(int slot) {
        return designY(slots.get(slot).getyPos() + slots.get(slot).getHeight() - 20);
    }

    private void drag(int from, int to) {
        driver.drag(slotX(from), slotY(from), slotX(to), slotY(to));
        driver.run(1000);
    }

    /** Moves candles into the empty slot until the row is empty, 1, 2, 3; then taps Confirm. */
    private void solveAndConfirm() {
        for (List<Integer> row = row(); !row.equals(List.of(-1, 1, 2, 3)); row = row()) {
            int empty = row.indexOf(-1);
            int from = empty != 0 ? row.indexOf(empty) : 1;
            while (empty == 0 && row.get(from) == from)
                from++;
            drag(from, empty);
        }
        driver.tap(320, 360);
    }

    private void runUntilState(String wanted) throws Exception {
        for (int t = 0; t < 10000 && !state().equals(wanted); t += 100)
            driver.run(100);
        assertEquals(wanted, state());
    }

    @Test
    public void orderedRowLightsFlamesThenNarAndTapStartsNewExercise() throws Exception {
        start();
        solveAndConfirm();
        assertEquals("gsIgniteFlames", state());
        runUntilState("gsAnimateNar");
        for (DESprite flame : (DESprite[]) field("vlamSprites"))
            assertEquals(flame.getTag() > 0, flame.isVisible());
        runUntilState("gsAnimateNarDone");
        // The nar is drawn left of the row, since the empty slot is the first one.
        Bitmap shot = driver.screenshot("scen5_nar");
        assertNotEquals(0xFF868686, driver.pixel(shot, 50, 240));

        driver.tap(320, 200);
        driver.run(1000); // flicker ticks would throw if the flame timer were still running
        assertSame(screen, driver.screen());
        assertEquals("gsTouchControl", state());
        assertNotEquals(List.of(-1, 1, 2, 3), row());
    }

    @Test
    public void wrongMovesAndWrongRowAreRefused() throws Exception {
        start();
        Settings.soundEnabled = true;
        int[] errors = {0};
        Assets.errorSound = volume -> errors[0]++;
        List<Integer> before = row();
        int a = before.indexOf(-1) == 0 ? 1 : 0;
        int b = before.indexOf(-1) == 3 ? 2 : 3;

        // Dropped on another candle: error sound, and the candle slides back.
        drag(a, b);
        assertEquals(1, errors[0]);
        assertEquals(before, row());
        DESnappoint slotA = slots.get(a);
        assertEquals(slotA.getxPos() + (slotA.getWidth() - slotA.getSprite().getWidth()) / 2, slotA.getSprite().getLeft());

        // Tapped, then another candle tapped: error sound and a red frame round it.
        driver.tap(slotX(a), slotY(a));
        driver.tap(slotX(b), slotY(b));
        DESprite other = slots.get(b).getSprite();
        assertEquals(2, errors[0]);
        assertEquals("gsShowWrongMove", state());
        Bitmap shot = driver.capture();
        assertEquals(0xFFFF0000, driver.pixel(shot, designX(other.getLeft() - 4), designY(other.getTop() + 20)));
        driver.run(2000);
        assertEquals("gsTouchControl", state());

        // Confirm on an unordered row: error sound and red candle bases.
        driver.tap(320, 360);
        assertEquals(3, errors[0]);
        assertEquals("gsShowWrongAnswer", state());
        shot = driver.capture();
        assertEquals(0xFFE53935, driver.pixel(shot, slotX(0), 318));
        assertEquals(before, row());
    }

    @Test
    public void shakingAfterTheNarStartsNewExercise() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        start();
        solveAndConfirm();
        runUntilState("gsAnimateNarDone");

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0, 0, 15}).build());
        driver.run(1000); // more than 10 frames above 12, then flicker ticks in the new exercise
        assertEquals("gsTouchControl", state());
        assertNotEquals(List.of(-1, 1, 2, 3), row());
    }
}
