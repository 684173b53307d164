/*
 * Stand-in for the outside game framework that the screens are written against: a small working
 * replacement written from its callers (see README.md, stubs/).
 */
package com.badlogic.androidgames.framework;

import java.util.List;

public interface Input {
    class KeyEvent {
        public static final int KEY_DOWN = 0;
        public static final int KEY_UP = 1;

        public int type;
        public int keyCode;
    }

    /** x and y are in frame-buffer pixels. */
    class TouchEvent {
        public static final int TOUCH_DOWN = 0;
        public static final int TOUCH_UP = 1;
        public static final int TOUCH_DRAGGED = 2;

        public int type;
        public int x, y;
    }

    /** The events that arrived since the last call. */
    List<KeyEvent> getKeyEvents();

    List<TouchEvent> getTouchEvents();

    /** Accelerometer, in m/s2. */
    float getAccelX();

    float getAccelY();

    float getAccelZ();
}
