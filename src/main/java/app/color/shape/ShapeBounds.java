package app.color.shape;

import android.graphics.RectF;

/**
 * A rectangle that shapes are measured against and write their bounding box into.
 */
public class ShapeBounds {
	public final RectF rect = new RectF();

	public float getWidth() {
		return rect.width();
	}

	public float getHeight() {
		return rect.height();
	}
}
