/*
 * Wraps one packed ARGB color whose alpha channel serves as the object's alpha.
 */
package app.color;

import android.graphics.Color;

public class SolidColor implements ShadedColor {
	/**
	 * Transparent by default, with alpha 0.
	 */
	public int color = Color.TRANSPARENT;

	public SolidColor() {}

	public SolidColor(int color) {
		this.color = color;
	}

	@Override
	public void setAlpha(int alpha) {
		color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	@Override
	public ShadedColor darker() {
		// RGB channels scale by 0.8 and truncate, e.g. 100 becomes 80; alpha is kept.
		int c = Color.argb(Color.alpha(color), (int)(Color.red(color) * 0.8), (int)(Color.green(color) * 0.8),
							(int)(Color.blue(color) * 0.8));
		return new SolidColor(c);
	}

	@Override
	public int getAlpha() {
		return Color.alpha(color);
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof SolidColor))
			return false;
		SolidColor tmp = (SolidColor)obj;
		// Compares the full ARGB value, so alpha counts.
		return tmp.color == color;
	}
}
