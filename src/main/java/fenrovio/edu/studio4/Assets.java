/*
 * Static pixmaps, sounds and a typeface shared as package-wide globals; they stay null until
 * assigned, which LoadingScreen.update does for the sounds, the Nar, help and move3D images and
 * the typeface.
 */
package fenrovio.edu.studio4;

import android.graphics.Typeface;

import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Sound;

class Assets {
    static Pixmap start;
    static Pixmap nar1;
    static Pixmap nar2;
    static Pixmap nar3;
    static Pixmap nar4;
    static Pixmap nar5;
    static Pixmap help;
    static Pixmap move3D;

    static Sound pickupSound;
    static Sound clickSound;
    static Sound clackSound;
    static Sound errorSound;
    static Sound buttonClickSound;

    static Sound mouseError;
    static Sound mouseStep;
    static Sound click;
    static Sound boing;
    static Sound plaatsVlak;
    static Sound plaatsVlakTerug;

    /**
     * Copied from game.getTypeface() rather than loaded from a file.
     */
    static Typeface typeface;
}
