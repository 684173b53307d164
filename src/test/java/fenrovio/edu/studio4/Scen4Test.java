/*
 * Robolectric tests play the ball-into-cup screen of scenario index 3 at level 1, where six balls
 * (ides 61 to 66) go into three cups (ides 1 to 3) by dragging or tap-and-tap. start sets the
 * driver, screen and snap manager that the tests share. One test sorts every ball, checks each
 * cup's count against its picture and follows the nar to Scen5Screen. The other checks that a ball
 * meant for another cup is refused both ways and nothing is counted.
 */
package fenrovio.edu.studio4;

import static fenrovio.edu.studio4.GameDriver.cup;
import static fenrovio.edu.studio4.GameDriver.field;
import static fenrovio.edu.studio4.GameDriver.state;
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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class Scen4Test {
    /**
     * Ball ides start at FIRST_BALL, so six balls use 61 to 66.
     */
    private static final int CUPS = 3, BALLS = 6, FIRST_BALL = 61;
    private GameDriver driver;
    private Scen4Screen screen;
    private DESnapManager snaps;

    private void start() throws Exception {
        driver = GameDriver.startScenario(3, 1);
        screen = driver.runUntil(Scen4Screen.class, 5000);
        snaps = (DESnapManager) field(screen, "snapManager");
        driver.run(100);
    }

    @Test
    public void sortedBallsPlayNarAndTapStartsNextSelectedScenario() throws Exception {
        start();
        // Selecting index 4 makes the final tap go on to Scen5Screen.
        Settings.scenSelected[4] = true;
        // Balls alternately dragged and moved by tap-and-tap, so that the last one lands by sliding.
        for (int i = 0; i < BALLS; i++) {
            DESnappoint ball = snaps.getSnappointByIde(FIRST_BALL + i);
            driver.move(ball, cup(snaps, ball.getSpriteTag(), true), i % 2 == 0);
            driver.run(1000);
            // A ball that landed leaves its snappoint without a sprite.
            assertNull(ball.getSprite());
        }
        // Each cup holds as many balls as its picture (korf1..3) stands for.
        DESprite[] pictures = (DESprite[]) field(screen, "cupSprites");
        for (int position = 0; position < CUPS; position++) {
            DESprite picture = snaps.getSnappointByIde(position + 1).getSprite();
            // The picture's index in cupSprites plus one is the expected count, so a cup showing
            // cupSprites[2] must hold 3 balls.
            assertEquals(Arrays.asList(pictures).indexOf(picture) + 1, screen.getCountBasket(position));
        }
        assertEquals("gsAnimateNar", state(screen));
        driver.runUntilState(screen, "gsAnimateNarDone", 6000);
        Bitmap shot = driver.screenshot("scen4_nar");
        // Once the nar is drawn, the pixel at (520, 245) must differ from this colour.
        assertNotEquals(0xFF003300, driver.pixel(shot, 520, 245));

        driver.tap(320, 100);
        driver.runUntil(Scen5Screen.class, 1000);
    }

    @Test
    public void ballForAnotherCupIsRefused() throws Exception {
        start();
        Settings.soundEnabled = true;
        int[] errors = {0};
        Assets.errorSound = GameDriver.counting(Assets.errorSound, errors);
        DESnappoint ball = snaps.getSnappointByIde(FIRST_BALL);
        DESprite sprite = ball.getSprite();
        // The left edge is kept so the test can check that the slide back ends exactly where it
        // started.
        int left = sprite.getLeft();
        DESnappoint wrongCup = cup(snaps, ball.getSpriteTag(), false);

        // Dragged onto another cup: error sound, and the ball slides back.
        driver.move(ball, wrongCup, true);
        assertEquals(1, errors[0]);
        driver.run(1000);
        assertSame(sprite, ball.getSprite());
        // Same sprite and same left edge show the ball is back in place.
        assertEquals(left, sprite.getLeft());

        // Tapped, then another cup tapped: error sound and a red frame round that cup.
        driver.move(ball, wrongCup, false);
        assertEquals(2, errors[0]);
        // The state changes right away, before any run.
        assertEquals("gsShowWrongAnswer", state(screen));
        DESprite cupPicture = wrongCup.getSprite();
        Bitmap shot = driver.capture();
        // The red frame lies 4 design units left of the cup picture, halfway down it.
        float frameX = driver.designX(cupPicture.getLeft() - 4);
        float frameY = driver.designY(cupPicture.getTop() + cupPicture.getHeight() / 2);
        assertEquals(0xFFFF0000, driver.pixel(shot, frameX, frameY));
        assertSame(sprite, ball.getSprite());
        // The refused ball stays where it was and no cup has counted anything.
        for (int position = 0; position < CUPS; position++)
            assertEquals(0, screen.getCountBasket(position));
    }
}
