/*
 * Holds a sprite's position, flags and user tags, plus a list of pixmaps of which the one at the
 * active index is used. Size, bounds, hit tests, pixel reads and colour changes all use the active
 * pixmap, so changing the index changes the sprite's reported width, height and rectangle. With no
 * pixmaps the size queries and getPixel return 0, while getPixmap() and changeColor fail on the
 * empty list.
 */
package fenrovio.edu.framework;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

import java.util.ArrayList;

public class DESprite
{
    private int left;                           // lewa krawędź duszka
    private int top;                            // górna krawędź duszka
    private int tag;                            // użytkownika
    private boolean enabled;					// true, gdy aktywny
    private boolean visible;                    // true, jeśli widoczny
    private String tagString;					// użytkownika
    private final ArrayList<Pixmap> pixmaps = new ArrayList<Pixmap>(); // tablica mapowanych pikseli
    /**
     * Kept in range by setActivePixmap and reset to 0 by clearPixmaps; addPixmap and setPixmap
     * leave it unchanged.
     */
    private int activePixmap;                   // aktualnie aktywny (renderowany)
    // jeśli pixmaps.size() = 1, wówczas duszek ma tylko jedną mapę pikseli,
    // ale jeśli pixmaps.size() jest większy od 1, wtedy renderowanie
    // odbywa się na tym ze zbioru map pikseli, który jest aktywny

    // jeśli do duszka dołączamy snappoint
    private DESnappoint linkedToSnappoint;

    /**
     * Flags keep their Java defaults here, so this sprite starts invisible and disabled, with a
     * null tagString and no pixmaps.
     */
    public DESprite()
    {
        left = 0;
        top = 0;
    };

    public DESprite(Pixmap pixmap)
    {
        // A null pixmap is skipped, leaving a sprite whose width and height read as 0.
        if (pixmap != null ) pixmaps.add(pixmap);
        left = 0;
        top = 0;
        tag = 0;
        enabled = false;
        visible = true;
        tagString = "";
    };

    // tworzenie duszka na podstawie istniejącego duszka
    public DESprite(DESprite sprite)
    {
        left = sprite.left;
        top = sprite.top;
        tag = sprite.tag;
        enabled = sprite.enabled;
        visible = sprite.visible;
        tagString = sprite.tagString;

        // The list holds the same Pixmap objects as the source. A changeColor on either sprite
        // replaces only its own slot. activePixmap is not copied and starts at 0.
        for (int nPixmap = 0; nPixmap < sprite.pixmaps.size(); nPixmap++)
        {
            pixmaps.add(sprite.getPixmap(nPixmap));
        }
    };

    public int getLeft() { return left; };

    public void setLeft(int left) { this.left = left; };

    public int getTop() { return top; };

    public void setTop(int top) { this.top = top; };

    public void setCenter(int x, int y)
    {
        // Uses integer halves. A 41x20 pixmap centred at (100, 50) gets left 100 - 20 = 80 and top
        // 50 - 10 = 40.
        left = x - getWidth() / 2;
        top = y - getHeight() / 2;
    }

    public boolean isEnabled() { return enabled; };

    public void setEnabled(boolean enabled) { this.enabled = enabled; };

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) {this.visible = visible;}

    public int getTag() { return tag; };

    public void setTag(int tag) { this.tag = tag; };

    public String getTagString() { return tagString; };

    public void setTagString(String tagString) { this.tagString = tagString; };

    public int getWidth()
    {
        if (pixmaps.size() > 0) return pixmaps.get(activePixmap).getWidth();
        else return 0;
    }
    public int getHeight()
    {
        if (pixmaps.size() > 0) return pixmaps.get(activePixmap).getHeight();
        else return 0;
    }

    /**
     * Right and bottom are one past the last pixel, matching ptInSprite; left 10 with width 20
     * gives right 30.
     */
    public Rect getRect()
    {
        int spriteWidth = getWidth();
        int spriteRight = left + spriteWidth;
        int spriteHeight = getHeight();
        int spriteBottom = top + spriteHeight;
        return new Rect(left, top, spriteRight, spriteBottom);
    }

    public Pixmap getPixmap()
    {
        return pixmaps.get(activePixmap);
    }
    Pixmap getPixmap(int nPixmap)
    {
        if (nPixmap >= pixmaps.size())
            throw new IndexOutOfBoundsException("Invalid index " + nPixmap + ", size is " + pixmaps.size());
        return pixmaps.get(nPixmap);
    }

    public void setPixmap(Pixmap pixmap)
    {
        // Replaces slot 0, not the active slot. On a sprite whose active index is 1 or more, the
        // rendered pixmap does not change.
        if (pixmaps.size() > 0) pixmaps.set(0, pixmap);
        else pixmaps.add(pixmap);
    }

    public void addPixmap(Pixmap pixmap)
    {
        pixmaps.add(pixmap);
    }

    int getActivePixmap()
    {
        return activePixmap;
    }
    /**
     * A negative index, or one at or past the pixmap count, throws and leaves the active pixmap
     * unchanged.
     */
    public void setActivePixmap(int nPixmap)
    {
        if (nPixmap < 0 || nPixmap >= pixmaps.size())
            throw new IndexOutOfBoundsException("Invalid index " + nPixmap + ", size is " + pixmaps.size());
        activePixmap = nPixmap;
    }
    public void changeActivePixmap(int change)
    {
        // Steps through setActivePixmap: active 2 with change -1 selects 1, while a step past
        // either end throws and keeps the current index.
        setActivePixmap(getActivePixmap() + change);
    }

    public void clearPixmaps()
    {
        pixmaps.clear();
        // Resetting the index to 0 makes the first pixmap added afterwards the active one.
        activePixmap = 0;
    }

    public void changeColor(int oldColor, int newColor)
    {
        // Works on a copy of the active bitmap. Every pixel equal to oldColor in all 32 ARGB bits
        // becomes newColor, and the result goes into a fresh ARGB_8888 bitmap. A new AndroidPixmap
        // wrapping it replaces the active slot, so the previous Pixmap object is left as it was.
        Pixmap pixmap = pixmaps.get(activePixmap);
        android.graphics.Bitmap bitmap =
                android.graphics.Bitmap.createBitmap(((AndroidPixmap)pixmap).bitmap);
        if (bitmap != null)
        {
            int Width = bitmap.getWidth();
            int Height = bitmap.getHeight();
            int[] pixels = new int[Width * Height];
            bitmap.getPixels(pixels, 0, Width, 0, 0, Width, Height);
            int pColors = 0;
            for (int nPixel = 0; nPixel < pixels.length; nPixel++)
            {
                if (pixels[pColors] == oldColor) pixels[pColors] = newColor;
                pColors++;
            }
            android.graphics.Bitmap newBitmap =
                    android.graphics.Bitmap.createBitmap(Width, Height,
                            android.graphics.Bitmap.Config.ARGB_8888);
            newBitmap.setPixels(pixels, 0, Width, 0, 0, Width, Height);
            pixmaps.set(activePixmap, new AndroidPixmap(newBitmap, Graphics.PixmapFormat.ARGB8888));
        }
    }

    public boolean ptInSprite(int x, int y)
    {
        // Bounds are half-open: with left 10 and width 20, x 10 through 29 hits and x 30 misses. A
        // sprite without pixmaps never hits.
        if ((left <= x) && (x < left + getWidth()) && (top <= y) && (y < top + getHeight()))
            return true;
        else return false;
    }

    // pobiera aktualnie zdefiniowany kolor piksela w pozycji x, y
    public int getPixel(int x, int y)
    {
        // x and y are taken as bitmap coordinates, since left and top are not subtracted;
        // Android's getPixel throws for points outside the bitmap.
        if (pixmaps.size() > 0)
            return ((AndroidPixmap)pixmaps.get(activePixmap)).bitmap.getPixel(x, y);
        else return 0;
    }

    // jeśli do duszka dołączamy snappoint
    public void setLinkedSnappoint(DESnappoint linkedSnappoint) {linkedToSnappoint = linkedSnappoint;}
}
