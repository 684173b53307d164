/*
 * Plays scenario index 7, level 1, where a nine-cell model pattern of coloured pins is copied onto
 * an answer board. The test checks it through snap point tags, the screen's state name and
 * screenshot pixels. start() must come first, since the ide helpers read the snap manager it
 * stores. One test copies the model and confirms, expecting Nar and then a new exercise. The other
 * checks that a pin dropped on a filled cell slides back, and that Confirm marks the wrong and
 * missing pins.
 */
package fenrovio.edu.studio4;

import static fenrovio.edu.studio4.GameDriver.field;
import static fenrovio.edu.studio4.GameDriver.state;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class Scen8Test {
    /**
     * Colour sampled at (520, 240) once the Nar animation is done; the next exercise must no
     * longer show it there.
     */
    private static final int NAR5_ORANGE = 0xFFFB8C00;
    private GameDriver driver;
    private Scen8Screen screen;
    private DESnapManager snaps;

    /** Level 1 with the model pattern slid in, ready for the player. */
    private void start() throws Exception {
        driver = GameDriver.startScenario(7, 1);
        screen = driver.runUntil(Scen8Screen.class, 5000);
        driver.runUntilState(screen, "gsTouchControl", 10000);
        snaps = (DESnapManager) field(screen, "snapManager");
    }

    /**
     * Model cells are ide 61..69 and answer cells are ide 91..99 for cells 0..8. A tag below 0
     * marks an empty cell, as the -1 checks on a new board show.
     */
    private DESnappoint model(int cell) {
        return snaps.getSnappointByIde(61 + cell);
    }

    private DESnappoint answer(int cell) {
        return snaps.getSnappointByIde(91 + cell);
    }

    /** A supply cell that still holds a pin of the given colour. */
    private DESnappoint supplyPin(int colour) {
        // Supply pins of colour c sit at ide 1 + 10c + slot, so colour 2, slot 3 is ide 24. The
        // first slot whose tag still equals the colour is returned.
        for (int slot = 0; ; slot++)
            if (snaps.getSnappointByIde(1 + colour * 10 + slot).getSpriteTag() == colour)
                return snaps.getSnappointByIde(1 + colour * 10 + slot);
    }

    private void tapConfirm() {
        driver.tap(320, 270);
    }

    @Test
    public void copiedPatternIsConfirmedWithNarThenTapStartsNewExercise() throws Exception {
        start();
        // Only cells holding a model pin are copied, each by dragging a supply pin of the same
        // colour.
        for (int cell = 0; cell < 9; cell++) {
            int colour = model(cell).getSpriteTag();
            if (colour < 0)
                continue;
            driver.move(supplyPin(colour), answer(cell), true);
            driver.runUntilState(screen, "gsTouchControl", 10000);
            assertEquals("answer cell " + cell, colour, answer(cell).getSpriteTag());
        }

        tapConfirm();
        // Confirm on a correct copy moves straight to gsAnimateNar.
        assertEquals("gsAnimateNar", state(screen));
        driver.runUntilState(screen, "gsAnimateNarDone", 10000);
        assertEquals(NAR5_ORANGE, driver.pixel(driver.screenshot("scen8_done"), 520, 240));

        // Scenario 8 is the only one selected: a tap starts a new exercise on an empty answer board.
        driver.tap(320, 200);
        driver.runUntilState(screen, "gsTouchControl", 10000);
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
        Assets.errorSound = GameDriver.counting(Assets.errorSound, errors);
        int cell = 0;
        while (model(cell).getSpriteTag() < 0)
            cell++;
        int colour = model(cell).getSpriteTag();
        // Taken modulo the six colours, the next colour always differs from colour: colour 5 gives
        // 0.
        int otherColour = (colour + 1) % 6;
        int pins = 0;
        for (int i = 0; i < 9; i++)
            if (model(i).getSpriteTag() >= 0)
                pins++;

        driver.move(supplyPin(otherColour), answer(cell), true);
        driver.runUntilState(screen, "gsTouchControl", 10000);
        assertEquals(otherColour, answer(cell).getSpriteTag());

        // A pin dropped on the occupied cell is refused and slides back to its supply cell.
        DESnappoint source = supplyPin(colour);
        driver.move(source, answer(cell), true);
        assertEquals(1, errors[0]);
        // Checked right after the move, before the slide back has run.
        assertEquals("gsRestoreSliding", state(screen));
        driver.runUntilState(screen, "gsTouchControl", 10000);
        assertEquals(colour, source.getSpriteTag());
        assertEquals(otherColour, answer(cell).getSpriteTag());

        // Confirm: a cross on the wrong pin, a question mark on every missing one.
        tapConfirm();
        assertEquals(2, errors[0]);
        assertEquals("gsShowEvaluation", state(screen));
        // The one wrong pin plus the pins - 1 missing ones give one result entry per model pin.
        assertEquals(pins, ((List<?>) field(screen, "objectResultData")).size());
        Bitmap shot = driver.screenshot("scen8_evaluation");
        // A black pixel at the centre of the wrong cell is taken as its cross.
        assertEquals(0xFF000000, driver.pixel(shot, driver.centreX(answer(cell)), driver.centreY(answer(cell))));
        // The next model cell after cell that holds a pin is still empty on the answer board, so
        // it gets a question mark; its white pixel is sampled 9 to the left of the centre.
        int missing = cell + 1;
        while (model(missing).getSpriteTag() < 0)
            missing++;
        assertEquals(0xFFFFFFFF, driver.pixel(shot, driver.centreX(answer(missing)) - 9, driver.centreY(answer(missing))));

        // The next touch clears the marks and the board can be played again.
        driver.tap(320, 200);
        assertEquals("gsTouchControl", state(screen));
        assertTrue(((List<?>) field(screen, "objectResultData")).isEmpty());
    }
}
