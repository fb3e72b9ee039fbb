/*
 * Models an ellipse in a rectangle, caching its filled pixel Region for intersects and fillBounds;
 * drawing and getPath work from bounds directly. updatePath rebuilds the path and region and must
 * follow any change to bounds. The no-arg constructor leaves bounds, path and region null, so they
 * need setting before other methods are used.
 */
package app.color.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class OvalShape implements Shape {
	public RectF bounds;
	public Region region;
	public Path path;

	public OvalShape() {}

	public OvalShape(double x, double y, double w, double h) {
		bounds = new RectF((float)x, (float)y, (float)(x + w), (float)(y + h));
		path = new Path();
		updatePath();
	}

	public OvalShape(OvalShape another) {
		// bounds is a fresh copy, but after updatePath the source's path and region objects
		// replace the computed ones and become shared.
		bounds = new RectF(another.bounds.left, another.bounds.top, another.bounds.width() + another.bounds.left, another.bounds.height() + another.bounds.top);
		path = new Path();
		updatePath();
		path = another.path;
		region = another.region;
	}

	@Override
	public void drawStroke(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawOval(bounds, paint);
	}

	@Override
	public boolean intersects(ShapeBounds bounds) {
		float left = bounds.rect.left, top = bounds.rect.top, width = bounds.getWidth(), height = bounds.getHeight();
		// A copy, since Region.op changes its receiver and reports whether the result is
		// non-empty.
		Region region = new Region(this.region);
		// 宽高为负时转换为正向矩形
		if(!(left < left + width)) {
			left = left + width;
			width = Math.abs(width);
		}
		if(!(top < top + height)) {
			top = top + height;
			height = Math.abs(height);
		}
		return region.op((int)left, (int)top, (int)(left + width), (int)(top + height),
				Region.Op.INTERSECT);
	}

	@Override
	public Path getPath() {
		// A new path from bounds each call, not the cached one.
		Path path = new Path();
		path.addOval(bounds, Path.Direction.CW);
		return path;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new OvalShape(this);
	}

	@Override
	public void fillBounds(ShapeBounds bounds) {
		Rect r = region.getBounds();
		bounds.rect.set(r);
	}

	@Override
	public void drawFill(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawOval(bounds, paint);
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof OvalShape) {
			OvalShape tmp = (OvalShape)obj;
			// Only the bounds are compared.
			return bounds.left == tmp.bounds.left
					&& bounds.right == tmp.bounds.right
					&& bounds.top == tmp.bounds.top
					&& bounds.bottom == tmp.bounds.bottom;
		}
		return false;
	}

	public final void updatePath() {
		path.reset();
		path.addOval(bounds, Path.Direction.CW);
		// The clip is bounds truncated to integers, e.g. 0.5..10.7 becomes 0..10.
		region = new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
		region.setPath(path, region);
	}

}
