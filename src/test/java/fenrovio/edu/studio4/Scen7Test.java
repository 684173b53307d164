/*
 * Drives scenario index 6, level 1, through GameDriver and checks it by reading the screen's snap
 * points, its state name and screenshot pixels. Each test calls start() first, which fills driver,
 * screen, points and n and wraps the error sound with a counter. One test places each block next
 * to an already placed one until Nar appears, then taps for a new exercise. The other checks two
 * refusals: a block dropped on its own place with no placed neighbour, and a block put on another
 * free place.
 */
package fenrovio.edu.studio4;

import static fenrovio.edu.studio4.GameDriver.field;
import static fenrovio.edu.studio4.GameDriver.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * NATIVE graphics mode makes Robolectric draw real pixels, so the screenshot and pixel checks have
 * something to compare; the qualifiers give a 640 x 400 dp landscape display.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class Scen7Test {
    private GameDriver driver;
    private Scen7Screen screen;
    private List<DESnappoint> points; // targets 0..n-1, then sources n..2n-1
    private int n;
    /**
     * One-element array handed to GameDriver.counting as a counter; the tests read its element
     * after each move to see how many error sounds played.
     */
    private final int[] errorSounds = {0};

    private void start() throws Exception {
        driver = GameDriver.startScenario(6, 1);
        screen = driver.runUntil(Scen7Screen.class, 3000);
        driver.run(200);
        points = ((DESnapManager) field(screen, "snapManager")).snapPoints;
        // Targets and sources come in equal numbers, so half the list is the number of places;
        // level 1 has 6.
        n = points.size() / 2;
        Assets.errorSound = GameDriver.counting(Assets.errorSound, errorSounds);
    }

    @Test
    public void levelOneExerciseEndsWithNarAndTapStartsNewExercise() throws Exception {
        start();
        assertEquals(6, n);
        assertEquals("one block is placed in advance", 1, filled(0));
        // Each move fills one more target, so from the one pre-placed block the loop ends after n
        // - 1 moves. A source's sprite tag is the index of its own target, and move % 2 alternates
        // between a drag (true) and a tap-then-tap move (false).
        for (int move = 0; filled(0) < n; move++) {
            DESnappoint source = nextPlaceable(true);
            DESprite block = source.getSprite();
            DESnappoint target = points.get(source.getSpriteTag());
            driver.move(source, target, move % 2 == 0);
            // After the last block the screen goes on to gsAnimateNar instead of returning to
            // gsTouchControl, so either state ends the wait.
            driver.runUntilState(screen, "gsTouchControl|gsAnimateNar", 5000);
            assertSame(block, target.getSprite());
        }
        assertEquals(0, errorSounds[0]);
        driver.runUntilState(screen, "gsAnimateNarDone", 5000);
        Bitmap shot = driver.screenshot("scen7_done");
        // the last Nar frame is drawn at (416, 160)
        assertEquals(driver.pixel(Assets.nar5, 70, 75), driver.pixel(shot, 416 + 70, 160 + 75));

        // only this scenario is selected: a tap starts a new exercise of it
        driver.tap(320, 200);
        driver.run(200);
        assertSame(screen, driver.screen());
        assertEquals("gsTouchControl", state(screen));
        assertEquals(1, filled(0));
        assertEquals(n - 1, filled(n));
        driver.screenshot("scen7_next");
    }

    @Test
    public void blockAwayFromPlacedNeighbourOrOnOtherPlaceIsRefused() throws Exception {
        start();
        // dragged onto its own place with no placed neighbour: error sound, slides back
        DESnappoint source = nextPlaceable(false);
        DESprite block = source.getSprite();
        DESnappoint own = points.get(source.getSpriteTag());
        // With one of six blocks placed, at least three places have no placed neighbour, so
        // nextPlaceable(false) finds a block here.
        driver.move(source, own, true);
        assertEquals(1, errorSounds[0]);
        driver.runUntilState(screen, "gsTouchControl", 5000);
        assertSame(block, source.getSprite());
        assertNull(own.getSprite());

        // tapped, then a free place that is not its own tapped: red frame there, error sound
        source = nextPlaceable(true);
        block = source.getSprite();
        DESnappoint other = null;
        for (int i = 0; i < n && other == null; i++)
            if (i != source.getSpriteTag() && points.get(i).getSprite() == null) other = points.get(i);
        driver.move(source, other, false);
        assertEquals(2, errorSounds[0]);
        assertEquals("gsShowWrongAnswer", state(screen));
        Bitmap shot = driver.screenshot("scen7_refused");
        // Samples the top edge of the wrong place, just inside it: half the place height less one,
        // divided by the scale factor, above the centre. A place 60 high at scale 1 gives 29 above
        // the centre.
        assertEquals(0xFFFF0000, driver.pixel(shot, driver.centreX(other), driver.centreY(other) - (other.getHeight() / 2f - 1) / driver.game.getScaleFactor()));
        driver.runUntilState(screen, "gsTouchControl", 5000);
        assertSame(block, source.getSprite());
        assertNull(other.getSprite());
        assertEquals(1, filled(0));
    }

    /** A source block whose own place is free and has (or, with false, has not) a placed neighbour. */
    private DESnappoint nextPlaceable(boolean withNeighbour) {
        for (int i = n; i < 2 * n; i++) {
            DESnappoint source = points.get(i);
            if (source.getSprite() == null) continue;
            int place = source.getSpriteTag();
            // The bounds checks keep place - 1 and place + 1 within the targets; without them,
            // place n - 1 would look at points.get(n), the first source.
            boolean neighbour = (place > 0 && points.get(place - 1).getSprite() != null)
                    || (place < n - 1 && points.get(place + 1).getSprite() != null);
            if (neighbour == withNeighbour && points.get(place).getSprite() == null) return source;
        }
        throw new AssertionError("no such block");
    }

    /**
     * Counts occupied snap points in from..from + n - 1: filled(0) gives the blocks on targets,
     * and filled(n) gives the blocks still on their sources.
     */
    private int filled(int from) {
        int count = 0;
        for (int i = from; i < from + n; i++)
            if (points.get(i).getSprite() != null) count++;
        return count;
    }
}
