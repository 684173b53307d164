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

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private String state() throws Exception {
        return field(screen, "gameState").toString();
    }

    // design coordinates of a snappoint's centre (snappoints are kept in frame-buffer pixels)
    private float x(DESnappoint snap) {
        return (snap.getxPos() + snap.getWidth() / 2f - driver.game.getScaleOffsetX()) / driver.game.getScaleFactor();
    }

    private float y(DESnappoint snap) {
        return (snap.getyPos() + snap.getHeight() / 2f - driver.game.getScaleOffsetY()) / driver.game.getScaleFactor();
    }

    /** The source snappoint (ide 31..) holding the shape of the given tag, or another one. */
    private DESnappoint source(int tag, boolean matching) {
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
        Settings.scenSelected[8] = true;
        Bitmap before = driver.capture();
        for (int ide = 1; ide <= 4; ide++) {
            DESnappoint hole = snaps.getSnappointByIde(ide);
            int tag = hole.getTag();
            DESnappoint shape = source(tag, true);
            if (ide % 2 == 1) {
                driver.drag(x(shape), y(shape), x(hole), y(hole));
            } else {
                driver.tap(x(shape), y(shape));
                driver.tap(x(hole), y(hole));
            }
            driver.run(1500);
            assertEquals("hole " + ide + " holds its shape", tag, hole.getSpriteTag());
            assertEquals(-1, hole.getTag());
            assertSame(null, shape.getSprite());
        }
        assertEquals("gsAnimateNar", state());
        driver.run(4000);
        assertEquals("gsAnimateNarDone", state());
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
        Sound error = Assets.errorSound;
        Assets.errorSound = volume -> { errors[0]++; error.play(volume); };

        DESnappoint hole = snaps.getSnappointByIde(1);
        int holeTag = hole.getTag();
        DESnappoint shape = source(holeTag, false);
        int shapeTag = shape.getSpriteTag();

        // dragged onto the wrong hole: error sound, the shape slides back to where it came from
        driver.drag(x(shape), y(shape), x(hole), y(hole));
        assertEquals(1, errors[0]);
        assertEquals("gsRestoreSliding", state());
        driver.run(1500);
        assertEquals("gsTouchControl", state());
        assertEquals(shapeTag, shape.getSpriteTag());
        assertEquals(holeTag, hole.getTag());
        assertEquals(holeTag, hole.getSpriteTag());

        // tapped, then the wrong hole tapped: error sound and a red frame round the hole, for a while
        driver.tap(x(shape), y(shape));
        driver.tap(x(hole), y(hole));
        assertEquals(2, errors[0]);
        assertEquals("gsShowWrongAnswer", state());
        float edgeX = (hole.getxPos() + 1 - driver.game.getScaleOffsetX()) / driver.game.getScaleFactor();
        int framed = driver.pixel(driver.screenshot("scen3_wrong"), edgeX, y(hole));
        assertTrue("red frame " + Integer.toHexString(framed), (framed & 0xFFFFFF) == 0xFF0000);
        driver.run(2500);
        assertEquals("gsTouchControl", state());
        assertNotEquals(framed, driver.pixel(driver.capture(), edgeX, y(hole)));
        assertEquals(shapeTag, shape.getSpriteTag());
        assertEquals(holeTag, hole.getTag());
    }
}
