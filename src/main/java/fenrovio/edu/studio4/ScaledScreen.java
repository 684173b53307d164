/*
 * Base screen that repaints only on demand and dispatches timer events. update advances the
 * DETimers by the frame delta, then passes each expired timer id to handleTimer until
 * getElapsedTimer returns 0. present calls drawGUI only after invalidateScreen has set the flag,
 * and resume invalidates so the screen is repainted when it comes back.
 */
package fenrovio.edu.studio4;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Screen;

import fenrovio.edu.framework.DETimers;

public abstract class ScaledScreen extends Screen {

    private boolean screenInvalidated;
    final DETimers timers = new DETimers();

    ScaledScreen(Game game) {
        super(game);
        name = "???";
        screenInvalidated = false;
        displayScreenRefreshes = false;             // Voor debug-doeleinden
    }

    @Override
    public void update(float deltaTime) {
        timers.updateTimers(deltaTime);
        int elapsedTimer = timers.getElapsedTimer();
        while (elapsedTimer != 0) {
            handleTimer(elapsedTimer);
            elapsedTimer = timers.getElapsedTimer();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        invalidateScreen();
    }

    @Override
    public boolean present(float deltaTime) {
        if (screenInvalidated) {
            drawGUI();
            // Cleared after drawing, so later frames skip drawGUI until something invalidates
            // again.
            screenInvalidated = false;
            return true;
        }
        return false;
    }

    Float getScaleFactor() {
        return game.getScaleFactor();
    }

    Float getScaleFactor(Float modifier) {
        return game.getScaleFactor() * modifier;
    }

    /**
     * E.g. factor 1.5 and value 7 give round(10.5) = 11.
     */
    int scale(int value) {
        return Math.round(getScaleFactor() * value);
    }

    int scale(int value, Float factor) {
        return Math.round(getScaleFactor() * factor * value);
    }

    /**
     * Adds the offset, so this gives a screen position rather than a length; e.g. offset 20,
     * factor 2 and x 15 give 50.
     */
    int scaleX(int valueX) {
        return Math.round(game.getScaleOffsetX() + getScaleFactor() * valueX);
    }

    int scaleY(int valueY) {
        return Math.round(game.getScaleOffsetY() + getScaleFactor() * valueY);
    }

    protected abstract void drawGUI();

    void handleTimer(int elapsedTimer) {}

    @Override
    public void invalidateScreen() {
        screenInvalidated = true;
    }

    @Override
    public void dispose() {}
}
