/*
 * Plays the game's sound assets with play(1), but only while Settings.soundEnabled is true, so
 * turning sound off in the setup screen silences all of these calls at once.
 */
package fenrovio.edu.studio4;

import com.badlogic.androidgames.framework.Sound;

class SoundManager {

    /**
     * The flag is read on every call, so a change takes effect from the next sound.
     */
    private static void playSound(Sound sound) {
        if( Settings.soundEnabled )
            sound.play(1);
    }

    public static void playPickupSound() {
        playSound(Assets.pickupSound);
    }

    public static void playClickSound() {
        playSound(Assets.clickSound);
    }

    public static void playClackSound() {
        playSound(Assets.clackSound);
    }

    public static void playErrorSound() {
        playSound(Assets.errorSound);
    }

    public static void playBoingSound() {
        playSound(Assets.boing);
    }

    public static void playMouseStepSound() {
        playSound(Assets.mouseStep);
    }

    public static void playMouseErrorSound() {
        playSound(Assets.mouseError);
    }

    public static void playButtonClickSound() {
        playSound(Assets.buttonClickSound);
    }
}
