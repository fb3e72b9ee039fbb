package app.color.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A drawable outline (arc, curve, line, oval, path, polyline) of the chart drawing.
 */
public interface Shape extends Cloneable {
	void drawStroke(Canvas canvas, Paint paint);

	void drawFill(Canvas canvas, Paint paint);

	Path getPath();

	boolean intersects(ShapeBounds bounds);

	/** Writes the shape's bounding box into bounds. */
	void fillBounds(ShapeBounds bounds);

	Object clone() throws CloneNotSupportedException;
}
