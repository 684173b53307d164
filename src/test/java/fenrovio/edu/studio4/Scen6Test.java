/*
 * Robolectric tests play the kabouter-sorting screen of scenario index 5 at level 1. Four
 * kabouters sit at source ides 30 to 33, and each goes into the area whose ide equals its sprite
 * tag, landing on one of that area's four detail snappoints. start sets the shared driver, screen
 * and snap manager and wraps the error sound so errorSounds counts its plays; source, placedIn and
 * pixel all read these fields. The first test checks the recolouring by sampled pixels, then sorts
 * all four and follows the nar to a new exercise. The second checks both refusals of a wrong area.
 */
package fenrovio.edu.studio4;

import static fenrovio.edu.studio4.GameDriver.field;
import static fenrovio.edu.studio4.GameDriver.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.badlogic.androidgames.framework.Pixmap;

import fenrovio.edu.framework.DEFrame;
import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class Scen6Test {
    /**
     * Matches the source ides 30 to 33 that source(k) reads.
     */
    private static final int KABOUTERS = 4; // level 1
    /**
     * No sampled clothing or example pixel may be one of these colours.
     */
    private static final List<Integer> GREYS = Arrays.asList(0xFFBFBFBF, 0xFF999999, 0xFF808080, 0xFFB3B3B3);

    private GameDriver driver;
    private Scen6Screen screen;
    private DESnapManager snaps;
    /**
     * A one-element array so the counting wrapper can add to it; each test instance has its own,
     * so it starts at zero.
     */
    private final int[] errorSounds = {0};

    private void start() throws Exception {
        driver = GameDriver.startScenario(5, 1);
        screen = driver.runUntil(Scen6Screen.class, 3000);
        driver.run(200);
        snaps = (DESnapManager) field(screen, "snapManager");
        // Wrapped once the screen is up, and every play from then on adds one to errorSounds[0].
        Assets.errorSound = GameDriver.counting(Assets.errorSound, errorSounds);
    }

    @Test
    public void levelOneKaboutersSortedByRecolouredExampleEndWithNarAndNewExercise() throws Exception {
        start();
        // hat, coat and shoes of each kabouter and each area's example are recoloured, and one
        // piece of clothing has, on every kabouter, the colour of its area's example
        Bitmap shot = driver.screenshot("scen6_start");
        int[] example = new int[3];
        for (int area = 0; area < 3; area++) {
            DEFrame frame = ((DEFrame[]) field(screen, "exampleFrame"))[area];
            Pixmap drawing = ((Pixmap[]) field(screen, "examplePixmap"))[area];
            // Each example drawing is centred in its frame, and its pixel at drawing units (30,
            // 40) is taken as that area's colour.
            example[area] = pixel(shot, frame.getLeft() + (frame.getWidth() - drawing.getWidth()) / 2,
                    frame.getTop() + (frame.getHeight() - drawing.getHeight()) / 2, 30, 40);
            assertTrue(Integer.toHexString(example[area]), !GREYS.contains(example[area]));
        }
        // The examples of the three areas must all have different colours.
        assertEquals(3, Arrays.stream(example).distinct().count());
        boolean[] marks = {true, true, true};
        for (int k = 0; k < KABOUTERS; k++) {
            DESprite kabouter = source(k).getSprite();
            // One point is sampled for each piece of clothing, at x 35 and y 25, 57 and 91 of the
            // kabouter.
            int[] clothing = {pixel(shot, kabouter.getLeft(), kabouter.getTop(), 35, 25),
                    pixel(shot, kabouter.getLeft(), kabouter.getTop(), 35, 57),
                    pixel(shot, kabouter.getLeft(), kabouter.getTop(), 35, 91)};
            for (int piece = 0; piece < 3; piece++) {
                assertTrue(Integer.toHexString(clothing[piece]), !GREYS.contains(clothing[piece]));
                // A piece stays marked only while it equals, on every kabouter so far, the example
                // of the area its tag names; tag 2 compares with example[1].
                marks[piece] &= clothing[piece] == example[kabouter.getTag() - 1];
            }
        }
        // At least one piece must match on all four kabouters.
        assertTrue(marks[0] || marks[1] || marks[2]);

        for (int k = 0; k < KABOUTERS; k++) {
            DESnappoint source = source(k);
            DESprite kabouter = source.getSprite();
            DESnappoint area = snaps.getSnappointByIde(kabouter.getTag());
            // The target area snappoint has the kabouter's tag as its ide; even k is dragged and
            // odd k tapped.
            driver.move(source, area, k % 2 == 0);
            // Either state ends the wait, since after the fourth kabouter the screen is in
            // gsAnimateNar rather than touch control.
            driver.runUntilState(screen, "gsTouchControl|gsAnimateNar", 5000);
            assertNull(source.getSprite());
            assertTrue("placed in its area", placedIn(kabouter.getTag(), kabouter));
        }
        assertEquals(0, errorSounds[0]);
        driver.runUntilState(screen, "gsAnimateNarDone", 5000);
        shot = driver.screenshot("scen6_done");
        // Pixel (70, 75) of nar5 must show at design point (486, 235), which puts the nar's top
        // left at (416, 160).
        assertEquals(driver.pixel(Assets.nar5, 70, 75), driver.pixel(shot, 416 + 70, 160 + 75));

        // only this scenario is selected: a tap starts a new exercise of it
        driver.tap(320, 200);
        driver.run(200);
        // The tap keeps the same screen, refills every source and empties all detail positions of
        // the three areas.
        assertSame(screen, driver.screen());
        assertEquals("gsTouchControl", state(screen));
        for (int k = 0; k < KABOUTERS; k++)
            assertTrue(source(k).getSprite() != null);
        for (int area = 1; area <= 3; area++)
            assertTrue(!placedIn(area, null));
        driver.screenshot("scen6_next");
    }

    @Test
    public void kabouterForAnotherAreaIsRefused() throws Exception {
        start();
        DESnappoint source = source(0);
        DESprite kabouter = source.getSprite();
        // tag % 3 + 1 picks the next area round: tag 1 gives 2, 2 gives 3 and 3 gives 1, never the
        // kabouter's own area.
        DESnappoint wrong = snaps.getSnappointByIde(kabouter.getTag() % 3 + 1);

        // dragged: error sound, slides back
        driver.move(source, wrong, true);
        assertEquals(1, errorSounds[0]);
        driver.runUntilState(screen, "gsTouchControl", 5000);
        // The drag was refused and the same sprite is back in its source.
        assertSame(kabouter, source.getSprite());

        // tapped, then the wrong area tapped: error sound and a red frame until the next tap
        driver.move(source, wrong, false);
        assertEquals(2, errorSounds[0]);
        assertEquals("gsShowWrongAnswer", state(screen));
        Bitmap shot = driver.screenshot("scen6_refused");
        float topEdge = driver.designY(wrong.getyPos() + 1);
        // One design unit below the wrong area's top edge, at its horizontal centre, the frame is
        // red.
        assertEquals(0xFFFF0000, driver.pixel(shot, driver.centreX(wrong), topEdge));
        // A tap near the top of the screen ends the frame at once, with no run needed.
        driver.tap(320, 5);
        assertEquals("gsTouchControl", state(screen));
        assertNotEquals(0xFFFF0000, driver.pixel(driver.capture(), driver.centreX(wrong), topEdge));
        assertSame(kabouter, source.getSprite());
        for (int area = 1; area <= 3; area++)
            assertTrue(!placedIn(area, null));
    }

    private DESnappoint source(int k) {
        return snaps.getSnappointByIde(30 + k);
    }

    /** Whether one of the area's four detail positions holds the sprite (any sprite for null). */
    private boolean placedIn(int area, DESprite sprite) {
        // Area a owns detail ides 10 + 4(a - 1) to 13 + 4(a - 1), so area 1 has 10 to 13 and area
        // 3 has 18 to 21.
        for (int ide = 10 + 4 * (area - 1); ide < 14 + 4 * (area - 1); ide++) {
            DESprite held = snaps.getSnappointByIde(ide).getSprite();
            if (held != null && (sprite == null || held == sprite)) return true;
        }
        return false;
    }

    /** The shown pixel at drawing units (u, v) of a picture whose top left is at frame pixel (left, top). */
    private int pixel(Bitmap shot, int left, int top, int u, int v) {
        // The picture's position is converted to design units and then shifted by u and v, so u
        // and v count in design units too.
        return driver.pixel(shot, driver.designX(left) + u, driver.designY(top) + v);
    }
}
