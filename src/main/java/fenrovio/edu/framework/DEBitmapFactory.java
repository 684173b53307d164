/*
 * Renders SVG assets into ARGB_4444 pixmaps through one shared instance and caches the results
 * under a key built from asset name, size, scale factor and color changes. The plain cached
 * variants return the same Pixmap object on a hit. The SVGChangeColors variant stores PNG bytes
 * instead and decodes a new bitmap on each hit. The _NA variant draws with antialiasing filtered
 * off and keeps its own map, and the _NC variant bypasses caching. Every render parses the asset,
 * rounds its bounds (or its limits when the bounds are null) to a Rect, and scales the canvas so
 * that rect fills the bitmap. An IOException is printed and gives null.
 */
package fenrovio.edu.framework;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGChangeColors;
import com.larvalabs.svgandroid.SVGParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class DEBitmapFactory {
    private static final boolean noAA = false;
    /**
     * Shared by the fixed-size, recolored fixed-size and natural-size variants. Natural-size
     * entries are keyed with width and height -1, and uncolored ones with a -1→-1 color pair,
     * which keeps them apart from the other entries.
     */
    private final ConcurrentHashMap<FileProperties, Pixmap> pixHashMap;
    // Renders without antialiasing, kept apart from the antialiased ones under the same key
    private final ConcurrentHashMap<FileProperties, Pixmap> pixHashMapNA;
    // Rendered images kept as PNG bytes; decoded again on every request
    private final ConcurrentHashMap<FileProperties, ByteArrayOutputStream> pngHashMap;
    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to reach the caches.
     */
    private final static DEBitmapFactory deBitmapFactory = new DEBitmapFactory();

    private DEBitmapFactory() {
        pixHashMap = new ConcurrentHashMap<FileProperties, Pixmap>();
        pixHashMapNA = new ConcurrentHashMap<FileProperties, Pixmap>();
        pngHashMap = new ConcurrentHashMap<FileProperties, ByteArrayOutputStream>();
    }

    /**
     * Cache key shared by all three maps; equals and hashCode cover every field, including the
     * color pairs.
     */
    private class FileProperties {
        private final String name;
        private final int height;
        private final int width;
        private final Float scaleFactor;
        private final SVGChangeColors changeColors;

        /**
         * Wraps the two colors in a one-pair SVGChangeColors, so an uncolored key means "map -1 to
         * -1" and compares equal to any other uncolored key with the same remaining fields.
         */
        private FileProperties(String name, int width, int height, Float scaleFactor, int fromColor, int toColor) {
            this.name = name;
            this.height = height;
            this.width = width;
            this.scaleFactor = scaleFactor;
            this.changeColors = new SVGChangeColors(fromColor, toColor);
        }

        private FileProperties(String name, int width, int height, Float scaleFactor, SVGChangeColors changeColors) {
            this.name = name;
            this.height = height;
            this.width = width;
            this.scaleFactor = scaleFactor;
            this.changeColors = changeColors;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            // scaleFactor is compared with Float.equals, so 0.0f and 1.0f make different keys even
            // though the renderers treat both as factor 1 and draw the same image.
            FileProperties that = (FileProperties) o;

            if (height != that.height) return false;
            if (width != that.width) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            else if (scaleFactor != null ? !scaleFactor.equals(that.scaleFactor) : that.scaleFactor != null) return false;
            else if (changeColors != null && !changeColors.equals(that.changeColors)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + height;
            result = 31 * result + width;
            result = 31 * result + (scaleFactor != null ? scaleFactor.hashCode() : 0);
            // A null changeColors adds no term, just as equals skips the color comparison when
            // this key's changeColors is null.
            if (changeColors != null) result = 31 * result + changeColors.hashCode();
            return result;
        }
    }

    public static DEBitmapFactory getInstance() {
        return deBitmapFactory;
    }

    /**
     * Stretches the SVG to exactly width×height times the factor, without keeping its aspect
     * ratio. For example, width 100, height 50 and scale 2 give a 200×100 bitmap; with 40×40
     * bounds the canvas scales by 5 horizontally and 2.5 vertically.
     */
    public Pixmap createPixmapFromSVG(final AssetManager assets, String name, int width, int height, Float scaleFactor) {
        FileProperties fileProperties = new FileProperties(name, width, height, scaleFactor, -1, -1);
        Pixmap res = pixHashMap.get(fileProperties);
        if (res != null) return res;
        else {
            Rect bounds = new Rect();
            try {
                // A factor of 0 is treated as 1, so 0.0f renders at the given size.
                Float factor = (scaleFactor == 0.0f) ? 1.0f : scaleFactor;
                int newWidth = Math.round(width * factor);
                int newHeight = Math.round(height * factor);
                SVG svg = SVGParser.getSVGFromAsset(assets, name);
                // round writes the float rectangle into the int Rect, and only its width and
                // height are used below.
                if (svg.getBounds() == null) svg.getLimits().round(bounds);
                else svg.getBounds().round(bounds);
                Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                // Maps the rounded bounds onto the whole bitmap, so the drawing fills it edge to
                // edge.
                canvas.scale((float) newWidth / bounds.width(), (float) newHeight / bounds.height());
                svg.getPicture().draw(canvas);
                res = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB4444);
                // Stored only after drawing, so concurrent misses on one key each render and the
                // later put replaces the earlier entry.
                pixHashMap.put(fileProperties, res);
                return res;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Same render as the uncolored fixed-size variant, but the parser swaps fromColor for toColor,
     * and the pair is part of the cache key.
     */
    public Pixmap createPixmapFromSVG(final AssetManager assets, String name, int width, int height, int fromColor, int toColor, Float scaleFactor) {
        FileProperties fileProperties = new FileProperties(name, width, height, scaleFactor, fromColor, toColor);
        Pixmap res = pixHashMap.get(fileProperties);
        if (res != null) return res;
        else {
            Rect bounds = new Rect();
            try {
                Float factor = (scaleFactor == 0.0f) ? 1.0f : scaleFactor;
                int newWidth = Math.round(width * factor);
                int newHeight = Math.round(height * factor);
                SVG svg = SVGParser.getSVGFromAsset(assets, name, fromColor, toColor);
                if (svg.getBounds() == null) svg.getLimits().round(bounds);
                else svg.getBounds().round(bounds);
                Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                canvas.scale((float) newWidth / bounds.width(), (float) newHeight / bounds.height());
                svg.getPicture().draw(canvas);
                res = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB4444);
                pixHashMap.put(fileProperties, res);
                return res;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Natural-size render with any number of color pairs. On a miss the bitmap size is the bounds
     * times the factor; for example, 64×32 bounds with factor 1.5 give a 96×48 bitmap and a canvas
     * scale of 1.5 on both axes. On a hit the stored PNG is decoded into a fresh bitmap, so every
     * call returns a distinct pixmap.
     */
    public Pixmap createPixmapFromSVG(final AssetManager assets, String name, SVGChangeColors changeColors, Float scaleFactor) {
        Pixmap pixmap = null;
        // The key keeps a reference to the caller's changeColors, whose pairs feed the key's hash
        // and equality while it sits in the map.
        FileProperties fileProperties = new FileProperties(name, -1, -1, scaleFactor, changeColors);
        ByteArrayOutputStream stream = pngHashMap.get(fileProperties);
        if (stream != null) {
            // Decodes from a copy of the stored bytes, so the cached stream itself is never read
            // or changed.
            ByteArrayInputStream is = new ByteArrayInputStream(stream.toByteArray());
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Asks the decoder for the same ARGB_4444 config the renderer uses, to match the
            // pixmap format below.
            opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
            pixmap = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB4444);
        } else {
            Rect bounds = new Rect();
            try {
                Float factor = (scaleFactor == 0.0f) ? 1.0f : scaleFactor;
                SVG svg = SVGParser.getSVGFromAsset(assets, name, changeColors);
                if (svg.getBounds() == null) svg.getLimits().round(bounds);
                else svg.getBounds().round(bounds);
                int newWidth = Math.round(bounds.width() * factor);
                int newHeight = Math.round(bounds.height() * factor);
                Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                canvas.scale((float) newWidth / bounds.width(), (float) newHeight / bounds.height());
                svg.getPicture().draw(canvas);
                pixmap = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB4444);
                stream = new ByteArrayOutputStream();
                // PNG is lossless, so decoding these bytes on a later hit gives back the drawn
                // pixels; the pixmap returned on this miss wraps the drawn bitmap itself.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                pngHashMap.put(fileProperties, stream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return pixmap;
    }

    /**
     * Natural-size uncolored render. The bitmap is the SVG bounds times the factor, and the result
     * is cached in pixHashMap under -1×-1 size and a -1→-1 color pair.
     */
    public Pixmap createPixmapFromSVG(final AssetManager assets, String name, Float scaleFactor) {
        FileProperties fileProperties = new FileProperties(name, -1, -1, scaleFactor, -1, -1);
        Pixmap res = pixHashMap.get(fileProperties);
        if (res != null) return res;
        else {
            Rect bounds = new Rect();
            try {
                Float factor = (scaleFactor == 0.0f) ? 1.0f : scaleFactor;
                SVG svg = SVGParser.getSVGFromAsset(assets, name);
                if (svg.getBounds() == null) svg.getLimits().round(bounds);
                else svg.getBounds().round(bounds);
                int newWidth = Math.round(bounds.width() * factor);
                int newHeight = Math.round(bounds.height() * factor);
                Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                canvas.scale((float) newWidth / bounds.width(), (float) newHeight / bounds.height());
                svg.getPicture().draw(canvas);
                res = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB4444);
                pixHashMap.put(fileProperties, res);
                return res;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Renders without antialiasing.
     */
    public Pixmap createPixmapFromSVG_NA(final AssetManager assets, String name, Float scaleFactor) {
        // Uses the same key fields as the natural-size variant, so its separate map keeps
        // antialiased and non-antialiased renders from replacing each other.
        FileProperties fileProperties = new FileProperties(name, -1, -1, scaleFactor, -1, -1);
        Pixmap res = pixHashMapNA.get(fileProperties);
        if (res != null) return res;
        else {
            Rect bounds = new Rect();
            try {
                Float factor = (scaleFactor == 0.0f) ? 1.0f : scaleFactor;
                SVG svg = SVGParser.getSVGFromAsset(assets, name);
                if (svg.getBounds() == null) svg.getLimits().round(bounds);
                else svg.getBounds().round(bounds);
                int newWidth = Math.round(bounds.width() * factor);
                int newHeight = Math.round(bounds.height() * factor);
                Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                // Set before drawing so that ANTI_ALIAS_FLAG is cleared from every paint the
                // picture uses on this canvas.
                PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, 0);
                canvas.setDrawFilter(pfd);
                canvas.scale((float) newWidth / bounds.width(), (float) newHeight / bounds.height());
                svg.getPicture().draw(canvas);
                res = new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB4444);
                pixHashMapNA.put(fileProperties, res);
                return res;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    // Renders without using or filling the cache
    public Pixmap createPixmapFromSVG_NC(final AssetManager assets, String name, Float scaleFactor) {
        // Same natural-size render as the cached variant, but each call parses the asset again and
        // returns a new pixmap that no map holds.
        Rect bounds = new Rect();
        try {
            Float factor = (scaleFactor == 0.0f) ? 1.0f : scaleFactor;
            SVG svg = SVGParser.getSVGFromAsset(assets, name);
            if (svg.getBounds() == null) svg.getLimits().round(bounds);
            else svg.getBounds().round(bounds);
            int newWidth = Math.round(bounds.width() * factor);
            int newHeight = Math.round(bounds.height() * factor);
            Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale((float) newWidth / bounds.width(), (float) newHeight / bounds.height());
            svg.getPicture().draw(canvas);
            return new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB4444);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
