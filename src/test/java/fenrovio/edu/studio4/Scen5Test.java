package fenrovio.edu.studio4;

import static fenrovio.edu.studio4.GameDriver.field;
import static fenrovio.edu.studio4.GameDriver.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.hardware.Sensor;

import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        slots = ((DESnapManager) field(screen, "snapManager")).snapPoints;
        driver.run(100);
    }

    /** Candle number in each slot, -1 for the empty one. */
    private List<Integer> row() {
        List<Integer> row = new ArrayList<>();
        for (DESnappoint slot : slots)
            row.add(slot.getSpriteTag());
        return row;
    }

    /** Design coordinates of a slot, near its bottom, where every candle is. */
    private float slotX(int slot) {
        return driver.designX(slots.get(slot).getxPos() + slots.get(slot).getWidth() / 2);
    }

    private float slotY(int slot) {
        return driver.designY(slots.get(slot).getyPos() + slots.get(slot).getHeight() - 20);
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

    @Test
    public void orderedRowLightsFlamesThenNarAndTapStartsNewExercise() throws Exception {
        start();
        solveAndConfirm();
        assertEquals("gsIgniteFlames", state(screen));
        driver.runUntilState(screen, "gsAnimateNar", 10000);
        for (DESprite flame : (DESprite[]) field(screen, "vlamSprites"))
            assertEquals(flame.getTag() > 0, flame.isVisible());
        driver.runUntilState(screen, "gsAnimateNarDone", 10000);
        // The nar is drawn left of the row, since the empty slot is the first one.
        Bitmap shot = driver.screenshot("scen5_nar");
        assertNotEquals(0xFF868686, driver.pixel(shot, 50, 240));

        driver.tap(320, 200);
        driver.run(1000); // flicker ticks would throw if the flame timer were still running
        assertSame(screen, driver.screen());
        assertEquals("gsTouchControl", state(screen));
        assertNotEquals(List.of(-1, 1, 2, 3), row());
    }

    @Test
    public void wrongMovesAndWrongRowAreRefused() throws Exception {
        start();
        Settings.soundEnabled = true;
        int[] errors = {0};
        Assets.errorSound = GameDriver.counting(Assets.errorSound, errors);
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
        assertEquals("gsShowWrongMove", state(screen));
        Bitmap shot = driver.capture();
        assertEquals(0xFFFF0000, driver.pixel(shot, driver.designX(other.getLeft() - 4), driver.designY(other.getTop() + 20)));
        driver.run(2000);
        assertEquals("gsTouchControl", state(screen));

        // Confirm on an unordered row: error sound and red candle bases.
        driver.tap(320, 360);
        assertEquals(3, errors[0]);
        assertEquals("gsShowWrongAnswer", state(screen));
        shot = driver.capture();
        assertEquals(0xFFE53935, driver.pixel(shot, slotX(0), 318));
        assertEquals(before, row());
    }

    @Test
    public void shakingAfterTheNarStartsNewExercise() throws Exception {
        Sensor accelerometer = GameDriver.addAccelerometer();
        start();
        solveAndConfirm();
        driver.runUntilState(screen, "gsAnimateNarDone", 10000);

        GameDriver.sendSensorEvent(accelerometer, 0, 0, 15);
        driver.run(1000); // more than 10 frames above 12, then flicker ticks in the new exercise
        assertEquals("gsTouchControl", state(screen));
        assertNotEquals(List.of(-1, 1, 2, 3), row());
    }
}
