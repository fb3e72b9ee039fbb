/*
 * Holds a two-color gradient with a separate alpha field and derives a darker copy from it.
 */
package app.color;

import android.graphics.Color;

public class GradientColor implements ShadedColor {
	public int startColor;
	public int endColor;
	/**
	 * Separate from the alpha channels of the two colors; only setAlpha and getAlpha use it.
	 */
	public int alpha;

	{
		alpha = 0xff;
	}

	public GradientColor() {}

	public GradientColor(int startColor, int endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
		alpha = 0xff;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public ShadedColor darker() {
		// Channels scale by 0.8 and truncate (255 becomes 204); the result's alpha field resets to
		// 0xff.
		int sc = Color.argb(Color.alpha(startColor),
							(int)(Color.red(startColor) * 0.8),
							(int)(Color.green(startColor) * 0.8),
							(int)(Color.blue(startColor) * 0.8));
		int ec = Color.argb(Color.alpha(endColor),
							(int)(Color.red(endColor) * 0.8),
							(int)(Color.green(endColor) * 0.8),
							(int)(Color.blue(endColor) * 0.8));
		return new GradientColor(sc, ec);
	}

	@Override
	public int getAlpha() {
		return alpha;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof GradientColor))
			return false;
		GradientColor tmp = (GradientColor)obj;
		// Alpha is not compared.
		return tmp.startColor == startColor
				&& tmp.endColor == endColor;
	}
}
