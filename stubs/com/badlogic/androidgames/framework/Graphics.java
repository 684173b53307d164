/*
 * Stand-in for the outside game framework that the screens are written against: a small working
 * replacement written from its callers (see README.md, stubs/).
 */
package com.badlogic.androidgames.framework;

public interface Graphics {
    enum PixmapFormat {
        ARGB8888, ARGB4444, RGB565
    }

    Pixmap newPixmap(String fileName, PixmapFormat format);

    /** Cuts the part width x height at x, y out of source. */
    Pixmap newPixmap(Pixmap source, int x, int y, int width, int height, PixmapFormat format);

    void clear(int color);

    void drawPixel(int x, int y, int color);

    void drawLine(int x, int y, int x2, int y2, int color);

    void drawLine(int x, int y, int x2, int y2, int color, float strokeWidth);

    void drawRect(int x, int y, int width, int height, int color);

    void drawPixmap(Pixmap pixmap, int x, int y);
}
