/*
 * Draws a button into an off-screen bitmap, keeps it in the public pixmap field, and turns touch
 * events into entry, exit, armed and shoot results. Most setters store a value and then call
 * redraw, which rebuilds the whole image from the current fields. The setters for the pressed
 * border, enabled, visible, rounded border and border radius do not rebuild, so their effect shows
 * only at the next rebuild. handleTouchEvent hit-tests with left, top, width and height and flips
 * down through setDown. The image itself is drawn in local coordinates from 0,0, and left and top
 * are used only for hit-testing.
 */
package fenrovio.edu.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;


public class DEPictureButton {
    /**
     * Result of handleTouchEvent: Armed when a press lands inside, Shoot when an armed button is
     * released, Exit when the finger leaves while pressed, and Entry when it moves over the button
     * without being pressed.
     */
    public enum ButtonEventResult { berNone, berButtonEntry, berButtonExit, berButtonArmed, berButtonShoot }

    /**
     * Read only by isClicked; buildPixmap never offsets by these.
     */
    private int left, top;
    private int width , height;
    /**
     * Selects the pressed look, which can add the circle, border rings and 0.85 shrink of image
     * and text.
     */
    private boolean down = false;
    private boolean scaledOnDown = true;
    private boolean scaledTextOnDown = false;
    private boolean showCircleOnDown = false;
    private boolean showBorderOnDown = true;
    private boolean selected = false;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean roundedBorder = false;
    private float borderRadius=5f;

    private String caption = "";
    /**
     * Each character draws one border ring, one pixel further inside than the previous. '+', '.'
     * and '-' pick the ring colours. The first constructor leaves it empty, so no rings are drawn
     * there.
     */
    private String controlstring = "";

    public Typeface typeface;
    private int txtColorSelected = 0xFFFF6600;
    private int txtColorUnSelected = 0xFF666666;
    private int colorFrame = 0xFF868686;
    private int colorBorder = 0xFF8F8F8F;
    private int colorShadow = 0xFF676767;
    private int colorLight = 0xFFB7B7B7;

    /**
     * Base text size; when scaledOnDown is off, a selected caption is drawn 10 larger.
     */
    private int textHeigth = 10;

    /**
     * Centred image; checkBitmap is drawn near the bottom-left only while selected.
     */
    private Bitmap bitmap = null;
    private Bitmap checkBitmap = null;

    /**
     * Both sizes are multiplied by scaleHeigth and rounded, so 40 x 30 at 1.5 becomes 60 x 45. A
     * scale of 0 is treated as 1, and a null scale throws NullPointerException when it is unboxed
     * for the comparison.
     */
    public DEPictureButton(int aWidth, int aHeight, Float scaleHeigth) {
        super();

        if (scaleHeigth==0f) scaleHeigth = 1.0f;
        height = Math.round( aHeight*scaleHeigth );
        width = Math.round( aWidth*scaleHeigth );
        redraw();
    }

    /**
     * Same sizing as the other constructor. A null control string becomes "+.-", which gives three
     * rings when pressed.
     */
    public DEPictureButton(int aWidth, int aHeight, String aControlstring, Float scaleHeigth) {
        super();
        if (aControlstring!=null) controlstring = aControlstring;
        else controlstring = "+.-";

        if (scaleHeigth==0f) scaleHeigth = 1.0f;
        width = Math.round( aWidth*scaleHeigth );
        height = Math.round( aHeight*scaleHeigth );
        redraw();
    }

    public int getTxtColorSelected() {
        return txtColorSelected;
    }

    public void setTxtColorSelected(int txtColor) {
        this.txtColorSelected = txtColor;
        redraw();
    }

    public int getTxtColorUnSelected() {
        return txtColorUnSelected;
    }

    public void setTxtColorUnSelected(int txtColor) {
        this.txtColorUnSelected = txtColor;
        redraw();
    }

    public int getTextHeigth() {
        return textHeigth;
    }

    public void setTextHeigth(int textHeigth) {
        this.textHeigth = textHeigth;
        redraw();
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
        redraw();
    }

    public boolean isDown() { return down; }

    public void setDown(boolean b) {
        this.down = b;
        redraw();
    }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean b) {
        this.selected = b;
        redraw();
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
        redraw();
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
        redraw();
    }

    /**
     * Null is ignored, so the image cannot be cleared through this setter.
     */
    public void setBitmap(Bitmap aBitmap) {
        if (aBitmap != null) {
            bitmap = aBitmap;
            redraw();
        }
    }

    public void setCheckBitmap(Bitmap aBitmap) {
        if (aBitmap != null) {
            checkBitmap = aBitmap;
            redraw();
        }
    }

    /**
     * The cast accepts only AndroidPixmap; any other Pixmap implementation throws
     * ClassCastException.
     */
    public void setPixmap(Pixmap aPixmap) {
        if (aPixmap != null) {
            bitmap = ((AndroidPixmap) aPixmap).bitmap;
            redraw();
        }
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
        redraw();
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
        redraw();
    }

    public boolean isScaledOnDown() {
        return scaledOnDown;
    }

    public void setScaledOnDown(boolean scaledOnDown) {
        this.scaledOnDown = scaledOnDown;
        redraw();
    }

    public boolean isScaledTextOnDown() {
        return scaledTextOnDown;
    }

    public void setScaledTextOnDown(boolean scaledTextOnDown) {
        this.scaledTextOnDown = scaledTextOnDown;
        redraw();
    }

    public boolean isShowCircleOnDown() {
        return showCircleOnDown;
    }

    public void setShowCircleOnDown(boolean showCircleOnDown) {
        this.showCircleOnDown = showCircleOnDown;
        redraw();
    }

    public boolean isShowBorderOnDown() {
        return showBorderOnDown;
    }

    /**
     * No rebuild here; the change appears at the next redraw.
     */
    public void setShowBorderOnDown(boolean showBorderOnDown) {
        this.showBorderOnDown = showBorderOnDown;
    }

    public int getColorFrame() {
        return colorFrame;
    }

    public void setColorFrame(int aColorFrame) {
        colorFrame = aColorFrame;
        redraw();
    }

    public int getColorBorder() {
        return colorBorder;
    }

    public void setColorBorder(int colorBorder) {
        this.colorBorder = colorBorder;
        redraw();
    }

    public int getColorLight() {
        return colorLight;
    }

    public void setColorLight(int colorLight) {
        this.colorLight = colorLight;
        redraw();
    }

    public int getColorShadow() {
        return colorShadow;
    }

    public void setColorShadow(int colorShadow) {
        this.colorShadow = colorShadow;
        redraw();
    }

    public String getControlstring() {
        return controlstring;
    }

    public void setControlstring(String controlstring) {
        this.controlstring = controlstring;
        redraw();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isRoundedBorder() {
       return  roundedBorder;
    }

    /**
     * Like setBorderRadius below, this does not rebuild, so the frame shape changes only at the
     * next redraw.
     */
    public void setRoundedBorder(boolean roundedBorder) {
        this.roundedBorder = roundedBorder;
    }

    public float getBorderRadius() {
        return  borderRadius;
    }

    public void setBorderRadius(float aBorderRadius) {
        this.borderRadius = aBorderRadius;
    }
    

    /**
     * Every redraw replaces this field with a new object, so anyone holding the old reference
     * keeps the old image.
     */
    public Pixmap pixmap;

    /**
     * Always builds in ARGB8888, so the RGB565 and ARGB4444 branches of buildPixmap are not taken
     * from here.
     */
    final void redraw() {
        pixmap = buildPixmap(Graphics.PixmapFormat.ARGB8888);
    }

    /**
     * Draws in a fixed order: filled frame, pressed circle, border rings, image, check mark, then
     * caption. Later steps paint over earlier ones.
     */
    private Pixmap buildPixmap(Graphics.PixmapFormat format) {
        Bitmap.Config config = null;
        if (format == Graphics.PixmapFormat.RGB565)
            config = Bitmap.Config.RGB_565;
        else if (format == Graphics.PixmapFormat.ARGB4444)
            config = Bitmap.Config.ARGB_4444;
        else
            config = Bitmap.Config.ARGB_8888;

        Paint paint = new Paint();
        // Android throws IllegalArgumentException here if width or height is zero or negative.
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);

        if( bitmap != null) {
            Canvas canvas = new Canvas(bitmap);


            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colorFrame);
            // The same radius is used for x and y corners.
            if (roundedBorder) {
                RectF rect = new RectF(0,0,width,height);
                canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);

            } else {
                canvas.drawRect( 0, 0, width, height, paint);
            }


            // Blue with alpha 102 of 255, about 40% opacity, used only for the pressed circle.
            int transparentBlue = Color.argb(102, 48, 180, 229);
            paint.setColor(transparentBlue);

            // The circle's diameter equals the width, centred on the button. For 100 x 60 this
            // gives radius 50 at (50, 30), so the top and bottom are clipped by the bitmap.
            if ( (showCircleOnDown) && (down) ) {
                int nD =  width;
                canvas.drawCircle( nD / 2, height / 2, nD / 2, paint);
            }

            // Rings are drawn only while pressed. Example "+.-": ring 0 is shadow top-left and
            // light bottom-right, ring 1 is colorBorder on all sides, ring 2 is light top-left and
            // shadow bottom-right. Any other character keeps the previous ring's colours, and as
            // the first character it gets 0, a fully transparent colour.
            if ( (down) && (showBorderOnDown) && (! controlstring.isEmpty()) ) {
                String aS;
                int topLeft = 0 , bottomRight = 0;
                for (int i = 0; i < controlstring.length(); i++) {

                    aS = controlstring.substring(i,i+1);
                    if ( aS.contentEquals("+") ) {
                        if (down) {
                            topLeft = colorShadow;
                            bottomRight = colorLight;
                        }
                        else {
                            topLeft = colorLight;
                            bottomRight = colorShadow;
                        }
                    }
                    if ( aS.contentEquals(".") ) {
                        topLeft = colorBorder;
                        bottomRight = colorBorder;
                    }
                    if ( aS.contentEquals("-") ) {
                        if (down) {
                            topLeft = colorLight;
                            bottomRight = colorShadow;
                        }
                        else {
                            topLeft = colorShadow;
                            bottomRight = colorLight;
                        }
                    }

                    // A stroke width of 0 gives a one-pixel hairline.
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(0);

                    paint.setColor(topLeft);
                    // Ring i is inset by i+1. For 100 x 60, ring 0 runs along x=1 and y=1 with
                    // light or shadow colours, and along x=98 and y=58 with the other pair.
                    canvas.drawLine(i+1 , i+1 , i + 1 , height-2-i, paint);

                    canvas.drawLine(i+1 , i+1 , width-i-2 , i+1, paint);

                    paint.setColor(bottomRight);
                    canvas.drawLine(width-2-i, height-2-i , width-2-i, i+1, paint);

                    canvas.drawLine(width-2-i , height-2-i , i+1, height-2-i, paint);

                }
            }


            // Keeps the last colour's RGB but makes it opaque, because drawBitmap uses the paint's
            // alpha.
            paint.setAlpha(255);

            // At 0.85 everything drawn afterwards shrinks toward the origin 0,0, not the centre.
            // That is why the offsets below are converted back into scaled units.
            Float scaling = 1.0f;
            if ( (scaledOnDown) &&
                 (down) ) {
                scaling = 0.85f;
            }


            // Affects only the image, check mark and caption; the frame, circle and rings are
            // already painted at full size.
            canvas.scale( scaling, scaling );

            if( this.bitmap != null) {
                // Example, pressed: width 100 and bitmap width 80 give round(100 - 68) / 2 = 16
                // pixels, which the scaled canvas takes as round(16 / 0.85) = 19.
                int dx = Math.round( width-(this.bitmap.getWidth()*scaling) );
                int dy = Math.round( height-(this.bitmap.getHeight()*scaling) );
                // Integer halving rounds down, so an odd leftover loses half a pixel.
                dx = dx / 2;
                dy = dy / 2;
                if ( (scaledOnDown) &&
                     (down) ) {
                    dx = Math.round( dx/scaling );
                    dy = Math.round( dy/scaling );
                }

                canvas.drawBitmap(this.bitmap, dx, dy, paint);
            }

            if( checkBitmap != null && selected) {
                // Unpressed, the check sits 5 px from the left and bottom. For height 60 and a
                // check 20 high, pressed, y is 60 - 20 - 4.25 = 35.75 canvas units, which is about
                // 30.4 px after scaling.
                canvas.drawBitmap(checkBitmap, 5*scaling, height - checkBitmap.getHeight() - 5*scaling , paint);
            }

            // This branch runs only when scaledOnDown is off; the next branch runs only when it is
            // on, so exactly one of them draws a non-empty caption.
            if (   (! caption.isEmpty() )  &&
                   (! scaledOnDown ) ) {
                int nOffsetSelected = 0;
                if (selected) {
                    paint.setColor(txtColorSelected);
                    nOffsetSelected = 2*5;
                }
                else paint.setColor(txtColorUnSelected);

                paint.setStyle(Paint.Style.FILL);
                paint.setTypeface(typeface);
                paint.setTextSize(textHeigth + nOffsetSelected);
                paint.setAntiAlias(true);
                paint.setDither(true);

                Rect bounds = new Rect();
                paint.getTextBounds(caption, 0, caption.length(), bounds);

                // The shift by 1 halves the values. For 100 x 40 and text bounds 50 x 12, x is 25
                // and the baseline is 26, roughly centred vertically.
                canvas.drawText(caption, (width - bounds.width())>>1, (height + bounds.height())>>1, paint);
            }

            // Not pressed, scaling is 1, so this matches the other branch except that a selected
            // caption is not enlarged.
            if (   (! caption.isEmpty() )  &&
                 (scaledOnDown) ) {
                if (selected) paint.setColor(txtColorSelected);
                else paint.setColor(txtColorUnSelected);

                paint.setStyle(Paint.Style.FILL);
                paint.setTypeface(typeface);
                paint.setTextSize(textHeigth);
                paint.setAntiAlias(true);
                paint.setDither(true);

                // Example, pressed, width 100, text 50 wide: round(117.65 - 50) >> 1 = 34 units,
                // which is 28.9 px. The text appears 42.5 px wide, so its centre lands near 50.
                Rect bounds = new Rect();
                paint.getTextBounds(caption, 0, caption.length(), bounds);

                // The scaled canvas shrinks the text; the position is centred in its units.
                canvas.drawText(caption, Math.round(width/scaling - bounds.width())>>1, Math.round(height/scaling + bounds.height())>>1, paint);
            }

            // Maps the config back to a format; any format other than RGB565 or ARGB4444 ends up
            // as ARGB8888.
            Graphics.PixmapFormat loCPixFormat;
            if(bitmap.getConfig() == Bitmap.Config.RGB_565)
                loCPixFormat = Graphics.PixmapFormat.RGB565;
            else if(bitmap.getConfig() == Bitmap.Config.ARGB_4444)
                loCPixFormat = Graphics.PixmapFormat.ARGB4444;
            else
                loCPixFormat = Graphics.PixmapFormat.ARGB8888;

            return new AndroidPixmap(bitmap, loCPixFormat);
        }
        else return new AndroidPixmap(bitmap, format);
    }


    /**
     * Half-open bounds: with left 10 and width 100, x = 10 hits and x = 110 misses.
     */
    public boolean isClicked(int x, int y) {
        return  ptInRect(x,y,  this.left,this.top,
                        (this.left + this.width) , (this.top + this.height) );
    }

    /**
     * A move out of the button while pressed releases it and returns Exit, so the later UP returns
     * None and nothing fires. A move over an unpressed button reports Entry but does not arm it.
     * Each setDown rebuilds the pixmap, and event types other than down, move and up return None.
     */
    public ButtonEventResult handleTouchEvent( int eventType, int x, int y) {

        switch (eventType) {
            case MotionEvent.ACTION_DOWN: {
                if ( isClicked(x,y) ) {
                    setDown(true);
                    return ButtonEventResult.berButtonArmed;
                }
                return ButtonEventResult.berNone;
            }
            case MotionEvent.ACTION_MOVE: {
                if ( isDown() ) {
                    if ( !isClicked(x,y) ) {
                        setDown(false);
                        return ButtonEventResult.berButtonExit;
                    }
                } else
                if ( isClicked(x,y) ) return ButtonEventResult.berButtonEntry;
                return ButtonEventResult.berNone;
            }
            case MotionEvent.ACTION_UP: {
                if ( isDown() ) {
                    setDown(false);
                    return ButtonEventResult.berButtonShoot;
                }
                return ButtonEventResult.berNone;
            }
        }
        return ButtonEventResult.berNone;
    }

    /**
     * Right and bottom edges are exclusive, so a zero width or height never matches.
     */
    private static boolean ptInRect(int x, int y, int left, int top, int x2, int y2) {
        return (left <= x && x < x2 && top <= y && y < y2);
    }

}
