/*
 * Stand-in for the outside game framework that the screens are written against: a small working
 * replacement written from its callers (see README.md, stubs/).
 */
package com.badlogic.androidgames.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public interface Game {
    Input getInput();

    FileIO getFileIO();

    Graphics getGraphics();

    Audio getAudio();

    void setScreen(Screen screen);

    AssetManager getAssetManager();

    /** The factor that fits the 640 x 400 design into the frame buffer. */
    Float getScaleFactor();

    float getScaleOffsetX();

    float getScaleOffsetY();

    Typeface getTypeface();

    Context getContext();

    void activateMainScreen();

    /** index 0..9 */
    void activateScenario(int index);

    /** Shows screen over the current one, which getOverlayedScreen hands out meanwhile. */
    void setOverlayScreen(Screen screen);

    Screen getOverlayedScreen();

    /** Makes the screen beneath current again and resumes it. */
    void quitOverlayScreen();
}
