/*
 * Builds an open polyline point by point and treats it as a closed polygon for drawing and hit
 * tests. path holds the open line; updateDrawPath copies it into drawPath and closes it, and
 * updateRegion fills a pixel region from that closed copy. first makes the first added point a
 * moveTo; later points are lineTo.
 */
package app.color.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;

public class PolylineShape implements Shape {
	public Path path;
	public Region region;
	public Path drawPath;
	public boolean first;

	{
		drawPath = new Path();
		first = true;
		path = new Path();
		region = new Region();
		updateRegion();
	}

	public PolylineShape() {}

	public PolylineShape(int[] x, int[] y, int pointCount) {
		// pointCount must equal both array lengths; with zero points, x[0] throws
		// ArrayIndexOutOfBoundsException.
		if(x.length != pointCount || y.length != pointCount) {
			throw new IllegalArgumentException("No match array length.");
		}
		path.moveTo(x[0], y[0]);
		for(int i = 1;i < pointCount;i++)
			path.lineTo(x[i], y[i]);
		RectF r = new RectF();
		path.computeBounds(r, false);
		region = new Region();
		// Points already exist, so a later addPoint extends the line instead of starting it.
		first = false;
		updateRegion();
	}

	public PolylineShape(PolylineShape another) {
		// drawPath stays empty until a draw or updateRegion calls updateDrawPath.
		path = new Path(another.path);
		region = new Region(another.region);
		first = another.first;
	}

	public void addPoint(float x, float y) {
		if(first) {
			path.moveTo(x, y);
			first = false;
		}
		else {
			path.lineTo(x, y);
		}
		updateRegion();
	}

	@Override
	public void drawStroke(Canvas canvas, Paint paint) {
		// Closing adds a segment back to the first point: (0,0),(10,0),(10,10) draws a triangle.
		updateDrawPath();
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(drawPath, paint);
	}

	@Override
	public boolean intersects(ShapeBounds bounds) {
		float left = bounds.rect.left, top = bounds.rect.top, width = bounds.getWidth(), height = bounds.getHeight();
		if(region.isEmpty())
			return false;
		android.graphics.Rect r = new android.graphics.Rect();
		RegionIterator ri = new RegionIterator(region);
		Region region = new Region(this.region);
		if(!ri.next(r))
			return false;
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
		return path;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new PolylineShape(this);
	}

	@Override
	public void drawFill(Canvas canvas, Paint paint) {
		updateDrawPath();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(drawPath, paint);
	}

	@Override
	public void fillBounds(ShapeBounds bounds) {
		Rect r = region.getBounds();
		bounds.rect.set(r);
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof PolylineShape) {
			PolylineShape tmp = (PolylineShape)obj;
			// op is true when the XOR is non-empty, so equality means equal pixel coverage.
			boolean eq = new Region(region).op(tmp.region, Region.Op.XOR);
			return !eq;
		}
		return false;
	}

	public void updateRegion() {
		updateDrawPath();
		RectF bounds = new RectF();
		path.computeBounds(bounds, false);
		// Bounds come from the open path but pixels from the closed copy; closing adds no extent,
		// so the box matches.
		region = new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
		region.setPath(drawPath, region);
	}

	public final void updateDrawPath() {
		drawPath.reset();
		drawPath.set(path);
		drawPath.close();
	}
}
