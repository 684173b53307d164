/*
 * Stand-in for the outside game framework that the screens are written against: a small working
 * replacement written from its callers (see README.md, stubs/).
 */
package com.badlogic.androidgames.framework;

public abstract class Screen {
    protected final Game game;
    public String name;
    public boolean displayScreenRefreshes;
    public int screenRefreshesColor;

    public Screen(Game game) {
        this.game = game;
    }

    public abstract void update(float deltaTime);

    /** Returns true when a new frame was drawn. */
    public abstract boolean present(float deltaTime);

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();

    public abstract void invalidateScreen();
}
