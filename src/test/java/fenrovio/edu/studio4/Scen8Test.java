package fenrovio.edu.studio4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.badlogic.androidgames.framework.Sound;

import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class Scen8Test {
    private static final int NAR5_ORANGE = 0xFFFB8C00;
    private GameDriver driver;
    private Scen8Screen screen;
    private DESnapManager snaps;

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private String state() throws Exception {
        return field(screen, "gameState").toString();
    }

    private void runUntilState(String wanted) throws Exception {
        for (int t = 0; t < 100 && !state().equals(wanted); t++)
            driver.run(100);
        assertEquals(wanted, state());
    }

    /** Level 1 with the model pattern slid in, ready for the player. */
    private void start() throws Exception {
        driver = GameDriver.startScenario(7, 1);
        screen = driver.runUntil(Scen8Screen.class, 5000);
        runUntilState("gsTouchControl");
        snaps = (DESnapManager) field(screen, "snapManager");
    }

    private DESnappoint model(int cell) {
        return snaps.getSnappointByIde(61 + cell);
    }

    private DESnappoint answer(int cell) {
        return snaps.getSnappointByIde(91 + cell);
    }

    /** A supply cell that still holds a pin of the given colour. */
    private DESnappoint supplyPin(int colour) {
        for (int slot = 0; ; slot++)
            if (snaps.getSnappointByIde(1 + colour * 10 + slot).getSpriteTag() == colour)
                return snaps.getSnappointByIde(1 + colour * 10 + slot);
    }

    private float designX(DESnappoint point) {
        return (point.centerPos().x - driver.game.getScaleOffsetX()) / driver.game.getScaleFactor();
    }

    private float designY(DESnappoint point) {
        return (point.centerPos().y - driver.game.getScaleOffsetY()) / driver.game.getScaleFactor();
    }

    private void drag(DESnappoint from, DESnappoint to) {
        driver.drag(designX(from), designY(from), designX(to), designY(to));
    }

    private void tapConfirm() {
        driver.tap(320, 270);
    }

    @Test
    public void copiedPatternIsConfirmedWithNarThenTapStartsNewExercise() throws Exception {
        start();
        for (int cell = 0; cell < 9; cell++) {
            int colour = model(cell).getSpriteTag();
            if (colour < 0)
                continue;
            drag(supplyPin(colour), answer(cell));
            runUntilState("gsTouchControl");
            assertEquals("answer cell " + cell, colour, answer(cell).getSpriteTag());
        }

        tapConfirm();
        assertEquals("gsAnimateNar", state());
        runUntilState("gsAnimateNarDone");
        assertEquals(NAR5_ORANGE, driver.pixel(driver.screenshot("scen8_done"), 520, 240));

        // Scenario 8 is the only one selected: a tap starts a new exercise on an empty answer board.
        driver.tap(320, 200);
        runUntilState("gsTouchControl");
        assertSame(screen, driver.screen());
        for (int cell = 0; cell < 9; cell++)
            assertEquals(-1, answer(cell).getSpriteTag());
        assertNotEquals(NAR5_ORANGE, driver.pixel(driver.capture(), 520, 240));
    }

    @Test
    public void pinOnOccupiedCellSlidesBackAndConfirmMarksWrongAndMissingPins() throws Exception {
        Settings.soundEnabled = true;
        start();
        // LoadingScreen has loaded the sounds: count what the error sound plays.
        int[] errors = {0};
        Sound errorSound = Assets.errorSound;
        Assets.errorSound = volume -> errors[0]++;
        try {
            int cell = 0;
            while (model(cell).getSpriteTag() < 0)
                cell++;
            int colour = model(cell).getSpriteTag();
            int otherColour = (colour + 1) % 6;
            int pins = 0;
            for (int i = 0; i < 9; i++)
                if (model(i).getSpriteTag() >= 0)
                    pins++;

            drag(supplyPin(otherColour), answer(cell));
            runUntilState("gsTouchControl");
            assertEquals(otherColour, answer(cell).getSpriteTag());

            // A pin dropped on the occupied cell is refused and slides back to its supply cell.
            DESnappoint source = supplyPin(colour);
            drag(source, answer(cell));
            assertEquals(1, errors[0]);
            assertEquals("gsRestoreSliding", state());
            runUntilState("gsTouchControl");
            assertEquals(colour, source.getSpriteTag());
            assertEquals(otherColour, answer(cell).getSpriteTag());

            // Confirm: a cross on the wrong pin, a question mark on every missing one.
            tapConfirm();
            assertEquals(2, errors[0]);
            assertEquals("gsShowEvaluation", state());
            assertEquals(pins, ((List<?>) field(screen, "objectResultData")).size());
            Bitmap shot = driver.screenshot("scen8_evaluation");
            assertEquals(0xFF000000, driver.pixel(shot, designX(answer(cell)), designY(answer(cell))));
            int missing = cell + 1;
            while (model(missing).getSpriteTag() < 0)
                missing++;
            assertEquals(0xFFFFFFFF, driver.pixel(shot, designX(answer(missing)) - 9, designY(answer(missing))));

            // The next touch clears the marks and the board can be played again.
            driver.tap(320, 200);
            assertEquals("gsTouchControl", state());
            assertTrue(((List<?>) field(screen, "objectResultData")).isEmpty());
        } finally {
            Assets.errorSound = errorSound;
        }
    }
}
