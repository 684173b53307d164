package fenrovio.edu.studio4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class Scen4Test {
    private static final int CUPS = 3, BALLS = 6, FIRST_BALL = 61;
    private GameDriver driver;
    private Scen4Screen screen;
    private DESnapManager snaps;

    private void start() throws Exception {
        driver = GameDriver.startScenario(3, 1);
        screen = driver.runUntil(Scen4Screen.class, 5000);
        snaps = (DESnapManager) field("snapManager");
        driver.run(100);
    }

    private Object field(String name) throws Exception {
        Field f = Scen4Screen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }

    private String state() throws Exception {
        return field("gameState").toString();
    }

    private float x(DESnappoint point) {
        return (point.getxPos() + point.getWidth() / 2 - driver.game.getScaleOffsetX()) / driver.game.getScaleFactor();
    }

    private float y(DESnappoint point) {
        return (point.getyPos() + point.getHeight() / 2 - driver.game.getScaleOffsetY()) / driver.game.getScaleFactor();
    }

    /** The cup (ides 1..3) taking the ball's colour, or, with right false, another cup. */
    private DESnappoint cup(DESnappoint ball, boolean right) {
        for (int ide = 1; ide <= CUPS; ide++)
            if ((snaps.getSnappointByIde(ide).getTag() == ball.getSpriteTag()) == right)
                return snaps.getSnappointByIde(ide);
        throw new AssertionError("no cup");
    }

    @Test
    public void sortedBallsPlayNarAndTapStartsNextSelectedScenario() throws Exception {
        start();
        Settings.scenSelected[4] = true;
        // Balls alternately dragged and moved by tap-and-tap, so that the last one lands by sliding.
        for (int i = 0; i < BALLS; i++) {
            DESnappoint ball = snaps.getSnappointByIde(FIRST_BALL + i);
            DESnappoint cup = cup(ball, true);
            if (i % 2 == 0) {
                driver.drag(x(ball), y(ball), x(cup), y(cup));
            } else {
                driver.tap(x(ball), y(ball));
                driver.tap(x(cup), y(cup));
            }
            driver.run(1000);
            assertNull(ball.getSprite());
        }
        // Each cup holds as many balls as its picture (korf1..3) stands for.
        DESprite[] pictures = (DESprite[]) field("cupSprites");
        for (int position = 0; position < CUPS; position++) {
            DESprite picture = snaps.getSnappointByIde(position + 1).getSprite();
            assertEquals(Arrays.asList(pictures).indexOf(picture) + 1, screen.getCountBasket(position));
        }
        assertEquals("gsAnimateNar", state());
        for (int t = 0; t < 6000 && !state().equals("gsAnimateNarDone"); t += 100)
            driver.run(100);
        assertEquals("gsAnimateNarDone", state());
        Bitmap shot = driver.screenshot("scen4_nar");
        assertNotEquals(0xFF003300, driver.pixel(shot, 520, 245));

        driver.tap(320, 100);
        driver.runUntil(Scen5Screen.class, 1000);
    }

    @Test
    public void ballForAnotherCupIsRefused() throws Exception {
        start();
        Settings.soundEnabled = true;
        int[] errors = {0};
        Assets.errorSound = volume -> errors[0]++;
        DESnappoint ball = snaps.getSnappointByIde(FIRST_BALL);
        DESprite sprite = ball.getSprite();
        int left = sprite.getLeft();
        DESnappoint wrongCup = cup(ball, false);

        // Dragged onto another cup: error sound, and the ball slides back.
        driver.drag(x(ball), y(ball), x(wrongCup), y(wrongCup));
        assertEquals(1, errors[0]);
        driver.run(1000);
        assertSame(sprite, ball.getSprite());
        assertEquals(left, sprite.getLeft());

        // Tapped, then another cup tapped: error sound and a red frame round that cup.
        driver.tap(x(ball), y(ball));
        driver.tap(x(wrongCup), y(wrongCup));
        assertEquals(2, errors[0]);
        assertEquals("gsShowWrongAnswer", state());
        DESprite cupPicture = wrongCup.getSprite();
        Bitmap shot = driver.capture();
        float frameX = (cupPicture.getLeft() - 4 - driver.game.getScaleOffsetX()) / driver.game.getScaleFactor();
        float frameY = (cupPicture.getTop() + cupPicture.getHeight() / 2 - driver.game.getScaleOffsetY()) / driver.game.getScaleFactor();
        assertEquals(0xFFFF0000, driver.pixel(shot, frameX, frameY));
        assertSame(sprite, ball.getSprite());
        for (int position = 0; position < CUPS; position++)
            assertEquals(0, screen.getCountBasket(position));
    }
}
