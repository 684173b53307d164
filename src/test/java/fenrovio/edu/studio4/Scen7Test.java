package fenrovio.edu.studio4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.badlogic.androidgames.framework.Sound;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

import fenrovio.edu.framework.DESnapManager;
import fenrovio.edu.framework.DESnappoint;
import fenrovio.edu.framework.DESprite;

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
public class Scen7Test {
    private GameDriver driver;
    private Scen7Screen screen;
    private List<DESnappoint> points; // targets 0..n-1, then sources n..2n-1
    private int n;
    private int errorSounds;

    private void start() throws Exception {
        driver = GameDriver.startScenario(6, 1);
        screen = driver.runUntil(Scen7Screen.class, 3000);
        driver.run(200);
        points = ((DESnapManager) field(screen, "snapManager")).snapPoints;
        n = points.size() / 2;
        Sound error = Assets.errorSound;
        Assets.errorSound = volume -> { errorSounds++; error.play(volume); };
    }

    @Test
    public void levelOneExerciseEndsWithNarAndTapStartsNewExercise() throws Exception {
        start();
        assertEquals(6, n);
        assertEquals("one block is placed in advance", 1, filled(0));
        for (int move = 0; filled(0) < n; move++) {
            DESnappoint source = nextPlaceable(true);
            DESprite block = source.getSprite();
            DESnappoint target = points.get(source.getSpriteTag());
            if (move % 2 == 0) {
                driver.drag(dx(source), dy(source), dx(target), dy(target));
            } else {
                driver.tap(dx(source), dy(source));
                driver.tap(dx(target), dy(target));
            }
            waitFor("gsTouchControl|gsAnimateNar");
            assertSame(block, target.getSprite());
        }
        assertEquals(0, errorSounds);
        waitFor("gsAnimateNarDone");
        Bitmap shot = driver.screenshot("scen7_done");
        // the last Nar frame is drawn at (416, 160)
        Bitmap nar5 = ((AndroidPixmap) Assets.nar5).bitmap;
        float scale = driver.game.getScaleFactor();
        assertEquals(nar5.getPixel(Math.round(70 * scale), Math.round(75 * scale)), driver.pixel(shot, 416 + 70, 160 + 75));

        // only this scenario is selected: a tap starts a new exercise of it
        driver.tap(320, 200);
        driver.run(200);
        assertSame(screen, driver.screen());
        assertEquals("gsTouchControl", state());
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
        driver.drag(dx(source), dy(source), dx(own), dy(own));
        assertEquals(1, errorSounds);
        waitFor("gsTouchControl");
        assertSame(block, source.getSprite());
        assertNull(own.getSprite());

        // tapped, then a free place that is not its own tapped: red frame there, error sound
        source = nextPlaceable(true);
        block = source.getSprite();
        DESnappoint other = null;
        for (int i = 0; i < n && other == null; i++)
            if (i != source.getSpriteTag() && points.get(i).getSprite() == null) other = points.get(i);
        driver.tap(dx(source), dy(source));
        driver.tap(dx(other), dy(other));
        assertEquals(2, errorSounds);
        assertEquals("gsShowWrongAnswer", state());
        Bitmap shot = driver.screenshot("scen7_refused");
        assertEquals(0xFFFF0000, driver.pixel(shot, dx(other), dy(other) - (other.getHeight() / 2f - 1) / driver.game.getScaleFactor()));
        waitFor("gsTouchControl");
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
            boolean neighbour = (place > 0 && points.get(place - 1).getSprite() != null)
                    || (place < n - 1 && points.get(place + 1).getSprite() != null);
            if (neighbour == withNeighbour && points.get(place).getSprite() == null) return source;
        }
        throw new AssertionError("no such block");
    }

    private int filled(int from) {
        int count = 0;
        for (int i = from; i < from + n; i++)
            if (points.get(i).getSprite() != null) count++;
        return count;
    }

    private void waitFor(String states) throws Exception {
        for (int t = 0; t < 5000 && !state().matches(states); t += 100)
            driver.run(100);
        if (!state().matches(states)) throw new AssertionError("state " + state() + ", expected " + states);
    }

    private String state() throws Exception {
        return field(screen, "gameState").toString();
    }

    private float dx(DESnappoint p) {
        return (p.getxPos() + p.getWidth() / 2f - driver.game.getScaleOffsetX()) / driver.game.getScaleFactor();
    }

    private float dy(DESnappoint p) {
        return (p.getyPos() + p.getHeight() / 2f - driver.game.getScaleOffsetY()) / driver.game.getScaleFactor();
    }

    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
