/*
 * Draws a text label into an off-screen bitmap, optionally framed by the same control-string bevel
 * rings used by the frame and button. Size, color, caption, text-height and transparency setters
 * call redraw, which rebuilds the private pixmap through buildPixmap. The left and top values are
 * only reported through getRect. In transparent mode the colored background and the rings are
 * skipped, so only the caption is painted.
 */
package fenrovio.edu.framework;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

public class DELabel {
	/**
	 * Assigning the typeface directly triggers no redraw; it takes effect at the next setter call
	 * that redraws.
	 */
	public Typeface typeface;
	
	private int top;
	
	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	private int left;
	
	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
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

	/**
	 * Rect keeps right and bottom exclusive, so left 10 and width 50 give right 60.
	 */
	public Rect getRect() {
		Rect rect = new Rect();
		rect.set(left, top, this.width + this.left, this.height + this.top);
		return rect;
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

	private boolean transparent = false;

	/**
	 * Transparent mode drops the bevel rings and paints the fill with an alpha of zero instead of
	 * the frame color.
	 */
	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
		this.redraw();
	}

	public boolean visible = false;

	private String controlstring = "";

	/**
	 * A null control string falls back to "+.-", and width and height must be positive for
	 * Bitmap.createBitmap in redraw.
	 */
	public DELabel(int width, int height, String controlstring) {
		if (controlstring != null)
			this.controlstring = controlstring;
		else
			this.controlstring = "+.-";
		
		this.width = width;
		this.height = height;
		this.redraw();
	}

	public DELabel(int width, int height, String controlstring, Float scale) {
		if (controlstring != null)
			this.controlstring = controlstring;
		else
			this.controlstring = "+.-";
		// A null scale throws NullPointerException on unboxing and zero counts as 1, so e.g. 80 x
		// 20 at scale 0.5 becomes 40 x 10.
		if (scale == 0) scale = 1f;
		width = Math.round(width * scale);
		height = Math.round(height * scale);
		this.width = width;
		this.height = height;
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

	private int textColor = Color.BLACK;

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

	private Pixmap pixmap;

	final void redraw() {
		pixmap = buildPixmap(Graphics.PixmapFormat.ARGB8888);
	}

	/**
	 * This method is public, so a caller can build a separate copy in RGB565 or ARGB4444, while
	 * the stored pixmap always uses ARGB8888 through redraw.
	 */
	public Pixmap buildPixmap(Graphics.PixmapFormat format) {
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
			// With the default paint blending, a fully transparent fill leaves the new bitmap's
			// pixels as they are.
			if (this.transparent)
				paint.setColor(0x00000000);
			else
				paint.setColor(ColorFrame);
			canvas.drawRect(points, points, width + 1 - points, height + 1
					- points, paint);
			
			paint.setStrokeWidth(0);

			if (this.transparent == false) {
				// Each character draws one ring: '+' raised, '.' flat border,
				// '-' sunken; other characters keep the previous colors.
				int ColorAt = 0;
				int ColorAb = 0;

				// Ring i sits i pixels in from each edge; a leading character other than '+', '.'
				// or '-' draws with color 0, which is fully transparent.
				for (int i = 0; i < this.controlstring.length(); i++) {

					if (this.controlstring.substring(i, i + 1)
							.contentEquals("+")) {
						ColorAt = ColorLight;
						ColorAb = ColorShadow;
					}

					if (this.controlstring.substring(i, i + 1)
							.contentEquals(".")) {
						ColorAt = ColorBorder;
						ColorAb = ColorBorder;
					}

					if (this.controlstring.substring(i, i + 1)
							.contentEquals("-")) {
						ColorAt = ColorShadow;
						ColorAb = ColorLight;
					}

					paint.setColor(ColorAt);
					canvas.drawLine(i, i, i, height - 1 - i, paint);
					canvas.drawLine(i, i, width - i, i, paint);

					paint.setColor(ColorAb);
					canvas.drawLine(width - 1 - i, height - 1 - i, width - 1 - i, i,
							paint);
					canvas.drawLine(width - i, height - 1 - i, i, height - 1 - i,
							paint);
				}
			}
			
			if (caption.isEmpty() == false) {
				paint.setColor(textColor);

				paint.setTypeface(typeface);
				paint.setTextSize(textHeigth);
				paint.setAntiAlias(true);
				paint.setDither(true);
				// CENTER alignment makes the x coordinate the middle of the text, so width / 2
				// centers it horizontally. The baseline at (height + text height) / 2 roughly
				// centers it vertically, e.g. height 40 and text height 10 put it at 25.
				paint.setTextAlign(Align.CENTER);

				Rect boundsText = new Rect();

				paint.getTextBounds(caption, 0, caption.length(), boundsText);
				canvas.drawText(caption, this.width / 2,
						(this.height + boundsText.height()) / 2, paint);

			}

			// Reports the format matching the bitmap's actual config.
			if (bitmap.getConfig() == Config.RGB_565)
				format = Graphics.PixmapFormat.RGB565;
			else if (bitmap.getConfig() == Config.ARGB_4444)
				format = Graphics.PixmapFormat.ARGB4444;
			else
				format = Graphics.PixmapFormat.ARGB8888;
		}
		return new AndroidPixmap(bitmap, format);
	}
}
