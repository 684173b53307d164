/*
 * Stand-in for the outside game framework that the screens are written against: a small working
 * replacement written from its callers (see README.md, stubs/).
 */
package com.badlogic.androidgames.framework;

public interface Pixmap {
    int getWidth();

    int getHeight();
}
