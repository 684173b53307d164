/*
 * Draws a static beveled panel into an off-screen bitmap kept as a Pixmap, using the same
 * control-string ring scheme as the button but with no pressed state, caption or image. Size and
 * color setters call redraw, which rebuilds pixmap through buildPixmap. The left and top values
 * are only reported back through getRect.
 */
package fenrovio.edu.framework;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

public class DEFrame {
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
	 * Returns the panel's place on screen; Rect keeps right and bottom exclusive, so a frame at
	 * left 10 with width 50 gives right 60.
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

	private String controlstring = "";

	/**
	 * A null control string falls back to "+.-", and width and height must be positive for
	 * Bitmap.createBitmap in redraw.
	 */
	public DEFrame(int left, int top, int width, int height,
			String controlstring) {
		if (controlstring != null)
			this.controlstring = controlstring;
		else
			this.controlstring = "+.-";
		this.width = width;
		this.height = height;
		this.left = left;
		this.top = top;
		this.redraw();
	}

	/**
	 * Takes size and position from the rectangle, whose width and height are right minus left and
	 * bottom minus top.
	 */
	public DEFrame(Rect rect, String controlstring) {
		if (controlstring != null)
			this.controlstring = controlstring;
		else
			this.controlstring = "+.-";
		this.width = rect.width();
		this.height = rect.height();
		this.left = rect.left;
		this.top = rect.top;
		this.redraw();
	}

	public DEFrame(int width, int height, String controlstring) {
		if (controlstring != null)
			this.controlstring = controlstring;
		else
			this.controlstring = "+.-";
		this.width = width;
		this.height = height;
		this.redraw();
	}

	/**
	 * A null scale throws NullPointerException on unboxing, zero counts as 1, and the size is
	 * rounded after scaling.
	 */
	public DEFrame(int width, int height, String controlstring, Float scale) {
		if (controlstring != null)
			this.controlstring = controlstring;
		else
			this.controlstring = "+.-";
		if (scale == 0)
			scale = 1f;
		width = Math.round(width * scale);
		height = Math.round(height * scale);
		this.width = width;
		this.height = height;
		this.redraw();
	}

	/**
	 * This field is replaced on every redraw, so read it when drawing rather than keeping an old
	 * reference.
	 */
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

			// There is no black base here; the fill covers from the ring count inward, and the
			// rings themselves begin at the outermost pixel.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(ColorFrame);
			canvas.drawRect(points, points, width + 1 - points, height + 1
					- points, paint);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(0);

			// Each character draws one ring: '+' raised, '.' flat border,
			// '-' sunken; other characters keep the previous colors.
			int ColorAt = 0;
			int ColorAb = 0;

			// Ring i sits i pixels in from each edge, e.g. with "+.-" and width 40 the left edges
			// are at 0, 1 and 2 and the right edges at 39, 38 and 37. The top and bottom lines
			// reach width - i, one pixel past the ring's right edge.
			for (int i = 0; i < this.controlstring.length(); i++) {

				// A frame has no pressed state, so '+' is always light on the top-left and '-'
				// always shadow there.
				if (this.controlstring.substring(i, i + 1).contentEquals("+")) {
					ColorAt = ColorLight;
					ColorAb = ColorShadow;
				}

				if (this.controlstring.substring(i, i + 1).contentEquals(".")) {
					ColorAt = ColorBorder;
					ColorAb = ColorBorder;
				}

				if (this.controlstring.substring(i, i + 1).contentEquals("-")) {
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
