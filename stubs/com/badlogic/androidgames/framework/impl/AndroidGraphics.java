/*
 * Stand-in for the outside game framework that the screens are written against: a small working
 * replacement written from its callers (see README.md, stubs/).
 */
package com.badlogic.androidgames.framework.impl;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;

import java.io.IOException;
import java.io.InputStream;

/** Draws into the frame buffer, a bitmap of the screen's size. */
public class AndroidGraphics implements Graphics {
    private final AssetManager assets;
    private final Canvas canvas;
    private final Paint paint = new Paint();

    public AndroidGraphics(AssetManager assets, Bitmap frameBuffer) {
        this.assets = assets;
        this.canvas = new Canvas(frameBuffer);
    }

    private static Bitmap.Config config(PixmapFormat format) {
        if (format == PixmapFormat.RGB565) return Bitmap.Config.RGB_565;
        if (format == PixmapFormat.ARGB4444) return Bitmap.Config.ARGB_4444;
        return Bitmap.Config.ARGB_8888;
    }

    @Override
    public Pixmap newPixmap(String fileName, PixmapFormat format) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config(format);
        try (InputStream in = assets.open(fileName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) throw new RuntimeException("Couldn't load bitmap from asset '" + fileName + "'");
            // The requested format is passed on as given, whereas the framework's own version sets
            // it from the config of the decoded bitmap.
            return new AndroidPixmap(bitmap, format);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load bitmap from asset '" + fileName + "'", e);
        }
    }

    @Override
    public Pixmap newPixmap(Pixmap source, int x, int y, int width, int height, PixmapFormat format) {
        Bitmap part = Bitmap.createBitmap(((AndroidPixmap) source).bitmap, x, y, width, height);
        return new AndroidPixmap(part.copy(config(format), true), format);
    }

    @Override
    public void clear(int color) {
        // drawColor blends a translucent colour over the frame, while the framework's clear uses
        // drawRGB, which ignores alpha and fills opaquely.
        canvas.drawColor(color);
    }

    @Override
    public void drawPixel(int x, int y, int color) {
        paint.setColor(color);
        canvas.drawPoint(x, y, paint);
    }

    @Override
    public void drawLine(int x, int y, int x2, int y2, int color) {
        drawLine(x, y, x2, y2, color, 0);
    }

    @Override
    public void drawLine(int x, int y, int x2, int y2, int color, float strokeWidth) {
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawLine(x, y, x2, y2, paint);
        paint.setStrokeWidth(0);
    }

    @Override
    public void drawRect(int x, int y, int width, int height, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width - 1, y + height - 1, paint);
    }

    @Override
    public void drawPixmap(Pixmap pixmap, int x, int y) {
        canvas.drawBitmap(((AndroidPixmap) pixmap).bitmap, x, y, null);
    }
}
