/*
 * Draws a push button into an off-screen bitmap kept as a Pixmap. Each appearance setter stores
 * its value and calls redraw, which rebuilds pixmap through buildPixmap. The left and top values
 * only place the hit rectangle that isClicked tests. The control string picks the bevel rings
 * drawn from the edge inward, and the pressed state swaps their light and shadow colors.
 */
package fenrovio.edu.framework;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

public class DEButton {
	private int left;

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	private int top;

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	/**
	 * Assigning this field directly triggers no redraw, so the new typeface shows only after the
	 * next setter call that redraws.
	 */
	public Typeface typeface;

	private Bitmap bitmap = null;

	public void setBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			this.bitmap = bitmap;
			this.redraw();
		}
	}

	/**
	 * The pixmap must be an AndroidPixmap, otherwise the cast throws ClassCastException. Null is
	 * ignored here and in setBitmap, so an image once set cannot be cleared.
	 */
	public void setPixmap(Pixmap pixmap) {
		if (pixmap != null) {
			this.bitmap = ((AndroidPixmap) pixmap).bitmap;
			this.redraw();
		}
	}

	private boolean down = false;

	public boolean isDown() {
		return down;
	}

	public void setDown(boolean down) {
		this.down = down;
		this.redraw();
	}

	private String caption = "";

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
		this.redraw();
	}

	private int textColor = Color.WHITE;

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		this.redraw();
	}

	private int textHeigth = 10;

	public int getTextHeigth() {
		return textHeigth;
	}

	public void setTextHeigth(int textHeigth) {
		this.textHeigth = textHeigth;
		this.redraw();
	}

	private int width;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
		this.redraw();
	}

	private int height;

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
		this.redraw();
	}

	private int ColorBorder = 0xFF8F8F8F;

	public int getColorBorder() {
		return ColorBorder;
	}

	public void setColorBorder(int colorBorder) {
		ColorBorder = colorBorder;
		this.redraw();
	}

	private int ColorShadow = 0xFF676767;

	public int getColorShadow() {
		return ColorShadow;
	}

	public void setColorShadow(int colorShadow) {
		ColorShadow = colorShadow;
		this.redraw();
	}

	private int ColorLight = 0xFFB7B7B7;

	public int getColorLight() {
		return ColorLight;
	}

	public void setColorLight(int colorLight) {
		ColorLight = colorLight;
		this.redraw();
	}

	private int ColorFrame = 0xFF8F8F8F;

	public int getColorFrame() {
		return ColorFrame;
	}

	public void setColorFrame(int colorFrame) {
		ColorFrame = colorFrame;
		this.redraw();
	}

	private String controlstring = "";

	/**
	 * A null control string falls back to "+.-". Width and height must be positive, because redraw
	 * passes them to Bitmap.createBitmap, which rejects non-positive sizes.
	 */
	public DEButton(int width, int height, String controlstring) {
		if (controlstring != null)
			this.controlstring = controlstring;
		else
			this.controlstring = "+.-";

		this.width = width;
		this.height = height;
		this.redraw();
	}

	public DEButton(int width, int height, String controlstring, Float scale) {
		if (controlstring != null)
			this.controlstring = controlstring;
		else
			this.controlstring = "+.-";
		// Comparing the Float with 0 unboxes it, so a null scale throws NullPointerException, and
		// zero is treated as 1. Sizes are rounded, e.g. 100 x 40 at scale 1.5 gives 150 x 60.
		if (scale == 0)
			scale = 1f;
		width = Math.round(width * scale);
		height = Math.round(height * scale);
		this.width = width;
		this.height = height;
		this.redraw();
	}

	public Pixmap pixmap;

	final void redraw() {
		pixmap = buildPixmap(Graphics.PixmapFormat.ARGB8888);
	}

	private Pixmap buildPixmap(Graphics.PixmapFormat format) {
		int points = this.controlstring.length();

		final Config config;
		if (format == Graphics.PixmapFormat.RGB565)
			config = Config.RGB_565;
		else if (format == Graphics.PixmapFormat.ARGB4444)
			config = Config.ARGB_4444;
		else
			config = Config.ARGB_8888;

		Paint paint = new Paint();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ColorFrame);

		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		if (bitmap != null) {
			Canvas canvas = new Canvas(bitmap);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFF000000);
			// This black base lies under everything; the rings start one pixel in, so row 0,
			// column 0 and the far edges stay black as an outline.
			canvas.drawRect(0, 0, width, height, paint);

			paint.setColor(ColorFrame);
			canvas.drawRect(points, points, width - points, height - points,
					paint);

			// Each character draws one ring: '+' raised, '.' flat border,
			// '-' sunken; other characters keep the previous colors.
			int ColorAt = 0;
			int ColorAb = 0;

			// Ring i sits one pixel further in than ring i-1, with top and left edges at i + 1 and
			// right and bottom at width - 2 - i and height - 2 - i. With "+.-" and width 40, the
			// rings sit at 1, 2 and 3 from the left and at 38, 37 and 36 from the right.
			for (int i = 0; i < this.controlstring.length(); i++) {
				if (this.controlstring.substring(i, i + 1).contentEquals("+")) {
					// Pressing swaps the top-left and bottom-right colors, so a raised ring looks
					// sunken while down and a sunken ring looks raised.
					if (down) {
						ColorAt = ColorShadow;
						ColorAb = ColorLight;
					} else {
						ColorAt = ColorLight;
						ColorAb = ColorShadow;
					}
				}

				if (this.controlstring.substring(i, i + 1).contentEquals(".")) {
					ColorAt = ColorBorder;
					ColorAb = ColorBorder;
				}

				if (this.controlstring.substring(i, i + 1).contentEquals("-")) {
					if (down) {
						ColorAb = ColorShadow;
						ColorAt = ColorLight;
					} else {
						ColorAt = ColorShadow;
						ColorAb = ColorLight;
					}
				}

				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(0);

				paint.setColor(ColorAt);
				canvas.drawLine(i + 1, i + 1, i + 1, height - 2 - i, paint);
				canvas.drawLine(i + 1, i + 1, width - i - 2, i + 1, paint);

				paint.setColor(ColorAb);
				canvas.drawLine(width - 2 - i, height - 2 - i, width - 2 - i,
						i + 1, paint);
				canvas.drawLine(width - 2 - i, height - 2 - i, i + 1,
						height - 2 - i, paint);
			}

			// Pressed content moves one pixel right and down; centering halves the leftover space,
			// so a 40-pixel image on a 100-pixel button starts at 30, or 31 while down.
			int b = 0;
			if (down)
				b = 1;

			if (this.bitmap != null) {
				canvas.drawBitmap(this.bitmap, ((width - this.bitmap.getWidth()) >> 1)
						+ b, ((height - this.bitmap.getHeight()) >> 1) + b, paint);
			}

			if (caption.isEmpty() == false) {
				paint.setColor(textColor);

				paint.setTypeface(typeface);
				paint.setTextSize(textHeigth);
				paint.setAntiAlias(true);
				paint.setDither(true);

				Rect boundsText = new Rect();

				paint.getTextBounds(caption, 0, caption.length(), boundsText);
				// The text is centered using its measured bounds, with the baseline at half of
				// height plus text height, e.g. height 40 and text height 10 give baseline 25. The
				// caption is drawn after the image, so it lies on top.
				canvas.drawText(caption,
						((width - boundsText.width()) >> 1) + b,
						((height + boundsText.height()) >> 1) + b, paint);
			}

			if (bitmap.getConfig() == Config.RGB_565)
				format = Graphics.PixmapFormat.RGB565;
			else if (bitmap.getConfig() == Config.ARGB_4444)
				format = Graphics.PixmapFormat.ARGB4444;
			else
				format = Graphics.PixmapFormat.ARGB8888;
		}
		return new AndroidPixmap(bitmap, format);
	}

	private static boolean ptInRect(int x, int y, int x1, int y1, int x2, int y2) {
		// This is a half-open test where the left and top edges hit but the right and bottom do
		// not, e.g. left 10 and width 50 accept x from 10 to 59.
		return (x1 <= x && x < x2 && y1 <= y && y < y2);
	}

	public boolean isClicked(int x, int y) {
		int x1 = this.left;
		int y1 = this.top;
		int x2 = x1 + this.width;
		int y2 = y1 + this.height;
		if (ptInRect(x, y, x1, y1, x2, y2)) {
			return true;
		} else {
			return false;
		}
	}
}
