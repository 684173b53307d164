/*
 * Tests the main menu under Robolectric on a 640 x 400 landscape screen by tapping it at design
 * coordinates and reading pixels back from captures of the view. From a scenario index, the
 * helpers find its tile, its level buttons, its check box and the Start and sound buttons, and the
 * colour constants tell their states apart. The tests cover scenario and level selection, the
 * sound switch through a SoundPool shadow that records plays, SetupScreen's OK and Cancel, and the
 * settings file written when the paused menu has storage mounted. Before each start, menu() resets
 * the static Settings and sets the storage state.
 */
package fenrovio.edu.studio4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Environment;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class MenuTest {
    /**
     * Start shows GREY while no scenario is selected and GREEN once one is; a checked box shows
     * WHITE at its probe pixel.
     */
    private static final int GREEN = 0xFF007500, GREY = 0xFF989999, WHITE = 0xFFFFFFFF;
    /**
     * Static, because the nested shadow class cannot reach an instance field of the test.
     */
    private static final List<Integer> played = new ArrayList<>();
    private GameDriver driver;

    /** ShadowSoundPool gives every sound loaded from an asset id 0: number them by offset. */
    @Implements(SoundPool.class)
    public static class AssetSoundPool extends ShadowSoundPool {
        @Implementation
        protected int _load(FileDescriptor fd, long offset, long length, int priority) { return (int) offset; }

        /**
         * Shadowed from API 34 on. Each id is recorded before the play is passed on to the normal
         * shadow.
         */
        @Implementation(minSdk = 34)
        @Override
        protected int _play(int id, float l, float r, int priority, int loop, float rate, int player) {
            played.add(id);
            return super._play(id, l, r, priority, loop, rate, player);
        }
    }

    /** To the main menu: no scenario selected, all at level 1, sound on. */
    private void menu(boolean mounted) {
        ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
        Arrays.fill(Settings.scenSelected, false);
        Arrays.fill(Settings.scenLevel, 1);
        Settings.soundEnabled = true;
        driver = GameDriver.toMainMenu();
    }

    /**
     * Tiles sit in two rows of five, 119 apart. For example, scenario 7 has left = 23 + 119 * 2 =
     * 261 and top = 182.
     */
    private static float left(int s) { return 23 + 119 * (s % 5); }
    private static float top(int s) { return s < 5 ? 22 : 182; }
    /**
     * The tile's centre lies 57 in from its left and top.
     */
    private void tapScenario(int s) { driver.tap(left(s) + 57, top(s) + 57); }
    /**
     * Level buttons are 38 wide, so level l is centred at left + 38l - 19, 128 below the top. For
     * example, scenario 0 at level 2 is tapped at (80, 150).
     */
    private void tapLevel(int s, int level) { driver.tap(left(s) + 38 * level - 19, top(s) + 128); }
    /**
     * Runs one frame before capturing, so the capture shows the result of the last tap.
     */
    private int shown(float x, float y) { driver.run(40); return driver.pixel(driver.capture(), x, y); }
    private boolean checked(int s) { return shown(left(s) + 21, top(s) + 96) == WHITE; }
    private boolean soundChecked() { return shown(301, 378) == WHITE; }
    private int start() { return shown(565, 352); }
    /**
     * The file sits under external storage, so it exists only when storage is mounted.
     */
    private static File settingsFile() { return new File(Environment.getExternalStorageDirectory(), "fenrovio/studio4/.studio4"); }

    @Test
    public void menuSelectsScenariosAndLevelsAndStartsOneOfThem() {
        menu(true);
        assertEquals(GREY, start());
        tapScenario(5);
        // Pixel (30, 190) lies inside tile 5 (left 23, top 182); its colour changes with each tap
        // on the tile.
        assertEquals(0xFFF06292, shown(30, 190));
        assertEquals(GREEN, start());
        tapScenario(5);
        assertEquals(0xFF8E24AA, shown(30, 190));
        // All-level buttons start at 23 and are 67 apart, so the one for level 3 is centred at 23
        // + 134 + 31 = 188.
        driver.tap(23 + 2 * 67 + 31, 367); // level 3 for all
        tapLevel(0, 1);
        assertTrue(checked(0));
        tapLevel(0, 2); // another level of a selected scenario: only the level changes
        assertTrue(checked(0));
        tapLevel(0, 2); // its selected level: deselects it
        assertFalse(checked(0));
        assertEquals(GREY, start());
        tapLevel(0, 2);
        tapScenario(5);
        driver.tap(590, 367);
        // With two scenarios selected, either may be the one started first.
        assertTrue(driver.screen() instanceof Scen1Screen || driver.screen() instanceof Scen6Screen);
        assertEquals(2, Settings.selectedScenarioCount());
        assertTrue(Settings.scenSelected[0] && Settings.scenSelected[5]);
        // Scenario 0 keeps level 2, chosen after the all-levels tap; every other scenario keeps 3.
        assertArrayEquals(new int[] {2, 3, 3, 3, 3, 3, 3, 3, 3, 3}, Settings.scenLevel);
    }

    @Test
    @Config(shadows = AssetSoundPool.class)
    public void soundButtonSwitchesWhatTheFrameworkPlays() throws Exception {
        menu(true);
        int click;
        try (AssetFileDescriptor fd = driver.game.getAssets().openFd("sounds/ButtonClick.ogg")) {
            // Thanks to the _load shadow, the click's sound id equals this offset.
            click = (int) fd.getStartOffset();
        }
        played.clear();
        tapScenario(1);
        // One tap on a tile plays the click sound twice.
        assertEquals(List.of(click, click), played);
        driver.tap(322, 367); // sound off
        assertFalse(Settings.soundEnabled);
        assertFalse(soundChecked());
        played.clear();
        tapScenario(1);
        assertEquals(List.of(), played);
        driver.tap(322, 367); // sound on: its release clicks
        assertTrue(Settings.soundEnabled);
        assertEquals(List.of(click), played);
    }

    /** The menu goes behind the SetupScreen that its settings button opens. */
    private SetupScreen openSettings() {
        driver.tap(389, 367);
        Intent intent = driver.nextStartedActivity(SetupScreen.class);
        // Pauses the menu as SetupScreen would cover it; pausing writes the settings file that the
        // next test step deletes.
        driver.controller.pause();
        return Robolectric.buildActivity(SetupScreen.class, intent).setup().get();
    }

    @Test
    public void settingsScreenShowsThenStoresOrCancelsTheSoundSetting() throws Exception {
        menu(true);
        SetupScreen setup = openSettings();
        Switch sound = setup.findViewById(R.id.switchSound);
        assertTrue(sound.isChecked());
        // Deleting the file lets Cancel be checked for writing nothing.
        assertTrue(settingsFile().delete()); // written by the paused menu
        sound.performClick();
        setup.findViewById(R.id.buttonCancel).performClick();
        assertTrue(setup.isFinishing());
        assertTrue(Settings.soundEnabled);
        assertFalse(settingsFile().exists());
        driver.controller.resume();
        assertTrue(soundChecked());

        setup = openSettings();
        sound = setup.findViewById(R.id.switchSound);
        sound.performClick();
        setup.findViewById(R.id.buttonOK).performClick();
        assertTrue(setup.isFinishing());
        assertFalse(Settings.soundEnabled);
        // The sound flag is stored as text at index 20 of the settings file's lines.
        assertEquals("false", Files.readAllLines(settingsFile().toPath()).get(20));
        driver.controller.resume();
        assertFalse(soundChecked());
    }

    @Test
    public void pausedMenuSavesSettingsAndNextStartShowsThem() {
        menu(true);
        tapLevel(2, 3);
        driver.tap(322, 367); // sound off
        driver.controller.pause();
        // menu() resets Settings before the new start, so what is asserted below was read back
        // from the file.
        menu(true); // Settings reset, the next start
        assertTrue(Settings.scenSelected[2] && Settings.selectedScenarioCount() == 1);
        // Only scenario 2's level was changed, to 3.
        assertArrayEquals(new int[] {1, 1, 3, 1, 1, 1, 1, 1, 1, 1}, Settings.scenLevel);
        assertFalse(Settings.soundEnabled);
        assertTrue(checked(2));
        assertFalse(soundChecked());
    }

    @Test
    public void noScenarioSelectedOrStorageNotMounted() {
        // Starts with storage removed and no scenario selected.
        menu(false);
        driver.tap(590, 367); // Start: does nothing
        assertTrue(driver.screen() instanceof MainMenuScreen);
        assertEquals(GREY, start());
        driver.controller.pause();
        // With storage unmounted, pausing leaves no settings file.
        assertFalse(settingsFile().exists());
    }
}
