package fenrovio.edu.studio4;

import static fenrovio.edu.studio4.GameDriver.field;
import static fenrovio.edu.studio4.GameDriver.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Scenario 9: a repeating sequence of coloured shapes is continued, then Confirm checks it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class Scen9Test {

    private GameDriver driver;
    private Scen9Screen screen;
    private DESnapManager snaps;

    /** Starts level 1 and waits until the two model pieces have slid in. */
    private List<Integer> startLevelOne() throws Exception {
        driver = GameDriver.startScenario(8, 1);
        screen = driver.runUntil(Scen9Screen.class, 5000);
        snaps = (DESnapManager) field(screen, "snapManager");
        return waitForPattern();
    }

    @SuppressWarnings("unchecked")
    private List<Integer> waitForPattern() throws Exception {
        driver.runUntilState(screen, "gsTouchControl", 5000);
        List<Integer> pattern = (List<Integer>) field(screen, "patternList");
        assertEquals(2, pattern.size());
        assertEquals("model 1", (int) pattern.get(0), snaps.getSnappointByIde(1).getSpriteTag());
        assertEquals("model 2", (int) pattern.get(1), snaps.getSnappointByIde(2).getSpriteTag());
        return pattern;
    }

    /** Slot ide 1..8 of the sequence; supply of piece tag t is ide 31 + t. */
    private DESnappoint slot(int ide) {
        return snaps.getSnappointByIde(ide);
    }

    private DESnappoint supply(int tag) {
        return snaps.getSnappointByIde(31 + tag);
    }

    private void confirm() {
        driver.tap(320, 210);
        driver.run(100);
    }

    @Test
    public void levelOneSequencePlaysToNarThenTapStartsNewExercise() throws Exception {
        List<Integer> pattern = startLevelOne();
        for (int ide = 3; ide <= 8; ide++) {
            DESnappoint from = supply(pattern.get((ide - 1) % 2));
            driver.move(from, slot(ide), ide % 2 == 1);
            driver.run(1500);
            assertEquals("slot " + ide, (int) pattern.get((ide - 1) % 2), slot(ide).getSpriteTag());
            assertEquals("the supply keeps its piece", from.getTag(), from.getSpriteTag());
        }
        Bitmap before = driver.capture();
        confirm();
        assertEquals("gsAnimateNar", state(screen));
        driver.run(4000);
        assertEquals("gsAnimateNarDone", state(screen));
        Bitmap after = driver.screenshot("scen9_nar");
        assertNotEquals("Nar is drawn", driver.pixel(before, 545, 240), driver.pixel(after, 545, 240));

        // the only selected scenario: a new exercise of this one, its player slots empty
        driver.tap(320, 100);
        driver.run(100);
        assertSame(screen, driver.screen());
        for (int ide = 3; ide <= 8; ide++)
            assertSame("slot " + ide, null, slot(ide).getSprite());
        waitForPattern();
    }

    @Test
    public void wrongMovesAreRefusedAndConfirmMarksWrongAndMissingPieces() throws Exception {
        List<Integer> pattern = startLevelOne();
        Settings.soundEnabled = true;
        int[] errors = {0};
        Assets.errorSound = GameDriver.counting(Assets.errorSound, errors);

        int right = pattern.get(0);
        int wrong = right == 1 ? 2 : 1;
        DESnappoint third = slot(3);
        driver.move(supply(wrong), third, true);
        driver.run(1500);
        assertEquals(wrong, third.getSpriteTag());

        // onto an occupied slot: error sound, the piece slides back to its supply
        driver.move(supply(right), third, true);
        assertEquals(1, errors[0]);
        assertEquals("gsRestoreSliding", state(screen));
        driver.run(1500);
        assertEquals(wrong, third.getSpriteTag());
        assertEquals(right, supply(right).getSpriteTag());

        // back to a supply that is not its own: error sound, it stays
        driver.move(third, supply(right), false);
        driver.run(1500);
        assertEquals(2, errors[0]);
        assertEquals(wrong, third.getSpriteTag());

        // Confirm: error sound, a cross on the wrong piece, question marks on the empty slots
        Bitmap before = driver.capture();
        confirm();
        assertEquals(3, errors[0]);
        assertEquals("gsShowEvaluation", state(screen));
        assertEquals(6, ((List<?>) field(screen, "objectResultData")).size());
        Bitmap marked = driver.screenshot("scen9_marks");
        for (int ide = 3; ide <= 8; ide++)
            assertNotEquals("mark on slot " + ide, driver.pixel(before, driver.centreX(slot(ide)), driver.centreY(slot(ide))),
                    driver.pixel(marked, driver.centreX(slot(ide)), driver.centreY(slot(ide))));

        // a tap clears the marks; the wrong piece goes back to its own supply
        driver.tap(5, 5);
        assertEquals("gsTouchControl", state(screen));
        driver.move(third, supply(wrong), false);
        driver.run(1500);
        assertEquals(3, errors[0]);
        assertSame(null, third.getSprite());
        assertEquals(0, ((List<?>) field(screen, "objectResultData")).size());
    }
}
