/*
 * Launches the game without choosing a scenario and checks what appears first. The splash screen's
 * centre pixel must take at least three values over five screenshots taken 700 ms apart. The main
 * menu must then show its grey background with the first scenario button and the start button
 * drawn.
 */
package fenrovio.edu.studio4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class StartTest {

    @Test
    public void launcherShowsSplashFramesThenDrawnMainMenu() throws Exception {
        GameDriver driver = new GameDriver();
        driver.runUntil(SplashScreen.class, 1000);

        // The splash animates: its frames differ.
        Set<Integer> frames = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            Bitmap shot = driver.screenshot("splash" + i);
            frames.add(driver.pixel(shot, 320, 200));
            driver.run(700);
        }
        assertTrue("splash frames " + frames, frames.size() >= 3);

        MainMenuScreen menu = driver.runUntil(MainMenuScreen.class, 5000);
        assertEquals("MainMenu", menu.name);
        driver.run(100);
        Bitmap shot = driver.screenshot("mainmenu");
        // The corner at (5, 5) is taken as the background; both button pixels must differ from it.
        int background = driver.pixel(shot, 5, 5);
        assertEquals(0xFF868686, background);
        // the first scenario button and the start button are drawn
        assertNotEquals(background, driver.pixel(shot, 80, 80));
        assertNotEquals(background, driver.pixel(shot, 590, 367));
    }
}
