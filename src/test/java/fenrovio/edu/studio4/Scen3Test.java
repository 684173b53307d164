/*
 * Robolectric tests play the shape-fitting screen of scenario index 2, moving shapes from source
 * snappoints (ides 31 to 34) into holes (ides 1 to 4) by dragging or tap-and-tap. start sets the
 * shared driver, screen and snap manager that source and the tests use, so it must run first. One
 * test fills every hole and follows the nar to the next selected scenario. The other checks both
 * refusals of a wrong shape: the slide back and the red frame.
 */
package fenrovio.edu.studio4;

import static fenrovio.edu.studio4.GameDriver.field;
import static fenrovio.edu.studio4.GameDriver.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Scenario 3: shapes are fitted into the holes of the same shape. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class Scen3Test {

    private GameDriver driver;
    private Scen3Screen screen;
    private DESnapManager snaps;

    private void start(int level) throws Exception {
        driver = GameDriver.startScenario(2, level);
        screen = driver.runUntil(Scen3Screen.class, 5000);
        driver.run(200);
        snaps = (DESnapManager) field(screen, "snapManager");
    }

    /** The source snappoint (ide 31..) holding the shape of the given tag, or another one. */
    private DESnappoint source(int tag, boolean matching) {
        // Returns the first of ides 31 to 34 that still has a sprite whose tag matches the given
        // tag or, with matching false, differs from it; if none does, it throws.
        for (int ide = 31; ide < 35; ide++) {
            DESnappoint snap = snaps.getSnappointByIde(ide);
            if (snap.getSprite() != null && (snap.getSpriteTag() == tag) == matching)
                return snap;
        }
        throw new AssertionError("no source for tag " + tag);
    }

    @Test
    public void levelOneExercisePlaysToNarThenTapStartsNextSelectedScenario() throws Exception {
        start(1);
        // With index 8 also selected, the tap after the nar leads to Scen9Screen, which the last
        // line waits for.
        Settings.scenSelected[8] = true;
        // Captured before any move, so the nar spot can be compared with it later.
        Bitmap before = driver.capture();
        for (int ide = 1; ide <= 4; ide++) {
            DESnappoint hole = snaps.getSnappointByIde(ide);
            int tag = hole.getTag();
            DESnappoint shape = source(tag, true);
            // Odd hole ides are dragged to and even ones are tap-and-tapped.
            driver.move(shape, hole, ide % 2 == 1);
            driver.run(1500);
            assertEquals("hole " + ide + " holds its shape", tag, hole.getSpriteTag());
            // A filled hole's tag becomes -1 while its sprite tag takes the shape's tag, and the
            // source is left empty.
            assertEquals(-1, hole.getTag());
            assertSame(null, shape.getSprite());
        }
        // After the fourth shape the nar starts without further input, and 4000 of run time then
        // ends it.
        assertEquals("gsAnimateNar", state(screen));
        driver.run(4000);
        assertEquals("gsAnimateNarDone", state(screen));
        Bitmap after = driver.screenshot("scen3_nar");
        assertNotEquals("Nar is drawn", driver.pixel(before, 385, 260), driver.pixel(after, 385, 260));

        driver.tap(320, 100);
        driver.runUntil(Scen9Screen.class, 2000);
    }

    @Test
    public void wrongShapeIsRefusedWithErrorSoundSlideBackAndRedFrame() throws Exception {
        start(1);
        Settings.soundEnabled = true;
        int[] errors = {0};
        // Each play of the wrapped error sound adds one to errors[0].
        Assets.errorSound = GameDriver.counting(Assets.errorSound, errors);

        DESnappoint hole = snaps.getSnappointByIde(1);
        int holeTag = hole.getTag();
        DESnappoint shape = source(holeTag, false);
        int shapeTag = shape.getSpriteTag();

        // dragged onto the wrong hole: error sound, the shape slides back to where it came from
        driver.move(shape, hole, true);
        assertEquals(1, errors[0]);
        // The refused drop sets the slide-back state at once, and 1500 of run time finishes it.
        assertEquals("gsRestoreSliding", state(screen));
        driver.run(1500);
        assertEquals("gsTouchControl", state(screen));
        assertEquals(shapeTag, shape.getSpriteTag());
        assertEquals(holeTag, hole.getTag());
        // An empty hole reports its own tag as both tag and sprite tag, so these checks show it
        // stayed empty.
        assertEquals(holeTag, hole.getSpriteTag());

        // tapped, then the wrong hole tapped: error sound and a red frame round the hole, for a while
        driver.move(shape, hole, false);
        assertEquals(2, errors[0]);
        assertEquals("gsShowWrongAnswer", state(screen));
        // This point is one design unit inside the hole's left edge, at its vertical centre.
        float edgeX = driver.designX(hole.getxPos() + 1);
        int framed = driver.pixel(driver.screenshot("scen3_wrong"), edgeX, driver.centreY(hole));
        // Only the RGB part is compared, so any alpha passes.
        assertTrue("red frame " + Integer.toHexString(framed), (framed & 0xFFFFFF) == 0xFF0000);
        driver.run(2500);
        assertEquals("gsTouchControl", state(screen));
        // After 2500 of run time the frame is gone and that pixel has changed.
        assertNotEquals(framed, driver.pixel(driver.capture(), edgeX, driver.centreY(hole)));
        assertEquals(shapeTag, shape.getSpriteTag());
        assertEquals(holeTag, hole.getTag());
    }
}
