/*
 * Robolectric tests play the ball-sorting screen of scenario index 1 through a GameDriver. Ball
 * snappoints go into cups by dragging or by tap-and-tap, and the tests check the screen's private
 * fields, read with field(), and pixels of captured frames. Each test first calls start, which
 * sets the shared driver d that move and sortAll then use, so those helpers cannot run before it.
 * Level 1 checks counts, labels, the nar and a restart on tap. Level 2 also answers the counts on
 * an overlay, and a wrong cup is checked for both ways of moving.
 */
package fenrovio.edu.studio4;

import static fenrovio.edu.studio4.GameDriver.cup;
import static fenrovio.edu.studio4.GameDriver.field;
import static fenrovio.edu.studio4.GameDriver.state;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import fenrovio.edu.framework.DELabel;
import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DETouchControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class Scen2Test {
    /**
     * A pixel that differs from this value at the nar's spot is taken as proof that the nar is
     * drawn.
     */
    private static final int BACKGROUND = 0xFF003300;
    /**
     * Set by start and then used by move and sortAll; each test gets a new driver.
     */
    private GameDriver d;

    /** Starts the scenario at the given level and returns its screen once it is set up. */
    private Scen2Screen start(int level) {
        // Index 1 of startScenario leads to Scen2Screen, and 200 more of run time passes before
        // the test reads any field.
        d = GameDriver.startScenario(1, level);
        Scen2Screen screen = d.runUntil(Scen2Screen.class, 10000);
        d.run(200);
        return screen;
    }

    /** Drags from one snappoint to another, or taps one and then the other, and lets it land. */
    private void move(DESnappoint from, DESnappoint to, boolean drag) {
        d.move(from, to, drag);
        // Callers check snappoint sprites as soon as this returns, so this run has to outlast the
        // landing slide.
        d.run(1200);
    }

    /** Sorts the n balls of the exercise, alternating dragging and tap-and-tap. */
    private void sortAll(DESnapManager sm, int n) {
        for (int i = 0; i < n; i++) {
            // Ball ides run from 71 upward, so n = 5 covers 71 to 75; even i is dragged and odd i
            // is tapped.
            DESnappoint ball = sm.getSnappointByIde(71 + i);
            move(ball, cup(sm, ball.getSpriteTag(), true), i % 2 == 0);
            assertNull("ball " + i + " taken", ball.getSprite());
        }
    }

    /**
     * The counts array passed in was read before the restart, so the all-zero check only passes if
     * the screen clears that same array in place.
     */
    private static void assertNewExercise(DESnapManager sm, int n, int[] counts) {
        for (int i = 0; i < n; i++)
            assertNotNull(sm.getSnappointByIde(71 + i).getSprite());
        assertArrayEquals(new int[3], counts);
    }

    @Test
    public void level1SortsBallsShowsCountsPlaysNarThenTapStartsNewExercise() throws Exception {
        Scen2Screen screen = start(1);
        DESnapManager sm = (DESnapManager) field(screen, "snapManager");
        int[] expected = new int[3];
        // A cup's ide minus one indexes the count, so cup ides 1 to 3 map to slots 0 to 2; a ball
        // whose matching cup has ide 2 adds one to expected[1].
        for (int i = 0; i < 5; i++)
            expected[cup(sm, sm.getSnappointByIde(71 + i).getSpriteTag(), true).getIde() - 1]++;

        sortAll(sm, 5);
        int[] counts = (int[]) field(screen, "balsColorCount");
        assertArrayEquals(expected, counts);
        DELabel[] labels = (DELabel[]) field(screen, "countLabel");
        // A label is visible only for a cup that got at least one ball, and then its caption is
        // that count.
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i] > 0, labels[i].visible);
            if (expected[i] > 0)
                assertEquals(String.valueOf(expected[i]), labels[i].getCaption());
        }

        d.runUntilState(screen, "gsAnimateNarDone", 10000);
        Bitmap shot = d.screenshot("scen2_level1_nar");
        assertNotEquals(BACKGROUND, d.pixel(shot, 415, 260));

        // The tap after the nar keeps the same screen but returns it to touch control, with every
        // ball back and all three labels hidden.
        d.tap(320, 200);
        d.run(200);
        assertSame(screen, d.screen());
        assertEquals("gsTouchControl", state(screen));
        assertNewExercise(sm, 5, counts);
        assertTrue(!labels[0].visible && !labels[1].visible && !labels[2].visible);
    }

    @Test
    public void wrongCupIsRefused() throws Exception {
        Scen2Screen screen = start(1);
        DESnapManager sm = (DESnapManager) field(screen, "snapManager");
        DESnappoint ball = sm.getSnappointByIde(71);
        // cup is called with false here, the opposite of the call sortAll uses to find the
        // matching cup.
        DESnappoint wrong = cup(sm, ball.getSpriteTag(), false);

        // dragged into a wrong cup: it slides back to its place
        move(ball, wrong, true);
        // After the slide back, the ball's snappoint again holds a sprite whose tag equals the
        // snappoint's own tag.
        assertEquals("gsTouchControl", state(screen));
        assertNotNull(ball.getSprite());
        assertEquals(ball.getTag(), ball.getSpriteTag());

        // tap-and-tap into a wrong cup: a red frame round the cup until the timer ends it
        d.move(ball, wrong, false);
        // This is checked straight after the move with no run, so the refusal changes the state at
        // once.
        assertEquals("gsShowWrongAnswer", state(screen));
        DETouchControl touch = (DETouchControl) field(screen, "touchControl");
        assertSame(wrong, touch.getErrorSnappoint());
        Bitmap shot = d.screenshot("scen2_wrong");
        // The red frame lies four design units left of the cup's x, at its vertical centre.
        assertEquals(0xFFFF0000, d.pixel(shot, d.designX(wrong.getxPos() - 4), d.centreY(wrong)));

        // Once the timer returns the screen to touch control, the error snappoint is cleared and
        // no ball has been counted.
        d.runUntilState(screen, "gsTouchControl", 10000);
        assertNull(touch.getErrorSnappoint());
        assertNotNull(ball.getSprite());
        assertArrayEquals(new int[3], (int[]) field(screen, "balsColorCount"));
    }

    @Test
    public void level2OverlayAsksCountsAndClosingStartsNextExercise() throws Exception {
        Scen2Screen screen = start(2);
        DESnapManager sm = (DESnapManager) field(screen, "snapManager");
        sortAll(sm, 10);

        // Sorting the last ball opens Scen2Overlay, and the sorting screen stays underneath as the
        // overlaid screen.
        Scen2Overlay overlay = d.runUntil(Scen2Overlay.class, 1000);
        assertSame(screen, d.game.getOverlayedScreen());
        d.run(200);
        Bitmap shot = d.screenshot("scen2_level2_overlay");
        // the cups of the screen beneath are drawn
        assertEquals(screen.getColorBasket(0), d.pixel(shot, 116, 60));
        // The overlay has its own snap manager, separate from the screen's.
        DESnapManager om = (DESnapManager) field(overlay, "snapManager");
        int[] counts = (int[]) field(screen, "balsColorCount");
        for (int ide = 1; ide <= 3; ide++) {
            // level 2 labels are 1..9 at ides 11..19
            DESnappoint answer = om.getSnappointByIde(om.getSnappointByIde(ide).getTag() + 10);
            // A cup's tag is the count it expects, and adding 10 gives the ide of the label with
            // that number: a tag of 4 leads to ide 14, whose tag must equal the count sorted into
            // that cup.
            assertEquals(counts[ide - 1], answer.getTag());
            // Cup 2 is answered by tap-and-tap and cups 1 and 3 by dragging; a sprite tag other
            // than -1 shows the cup took an answer.
            move(answer, om.getSnappointByIde(ide), ide != 2);
            assertNotEquals("cup " + ide + " answered", -1, om.getSnappointByIde(ide).getSpriteTag());
        }
        d.runUntilState(overlay, "gsAnimateNarDone", 10000);

        // The tap after the overlay's nar closes it: no overlaid screen is left, and the sorting
        // screen is back in touch control with all ten balls reset.
        d.tap(320, 200);
        d.run(200);
        assertSame(screen, d.screen());
        assertNull(d.game.getOverlayedScreen());
        assertEquals("gsTouchControl", state(screen));
        assertNewExercise(sm, 10, counts);
    }
}
