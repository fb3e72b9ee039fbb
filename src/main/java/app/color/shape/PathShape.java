/*
 * Wraps a free-form Path and keeps a pixel Region of its filled area, recomputed by updateRegion
 * after each moveTo, lineTo or close. intersects and fillBounds read that region, equals compares
 * regions, and drawing uses the path itself. Edits made directly to path leave the region stale
 * until updateRegion runs.
 */
package app.color.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;

public class PathShape implements Shape {
	public Path path;
	public Region region;

	{
		path = new Path();
		updateRegion();
	}

	public PathShape() {}

	public PathShape(Path p) {
		// Keeps the caller's Path object itself, not a copy.
		path = p;
		updateRegion();
	}

	public PathShape(PathShape another) {
		path = new Path(another.path);
		updateRegion();
	}

	@Override
	public void drawStroke(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean intersects(ShapeBounds bounds) {
		float left = bounds.rect.left, top = bounds.rect.top, width = bounds.getWidth(), height = bounds.getHeight();
		// A path that encloses no pixels, e.g. moveTo(0,0) then lineTo(10,0), leaves the region
		// empty, so this returns false.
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
		return new PathShape(this);
	}

	@Override
	public void drawFill(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	@Override
	public void fillBounds(ShapeBounds bounds) {
		Rect r = region.getBounds();
		bounds.rect.set(r);
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof PathShape) {
			PathShape tmp = (PathShape)obj;
			// op returns true when the XOR is non-empty, so shapes are equal when they cover the
			// same pixels, whatever their paths.
			boolean eq = new Region(region).op(tmp.region, Region.Op.XOR);
			return !eq;
		}
		return false;
	}

	public void close() {
		path.close();
		updateRegion();
	}

	public void lineTo(float x, float y) {
		path.lineTo(x, y);
		updateRegion();
	}
	
	public void moveTo(float x, float y) {
		path.moveTo(x, y);
		updateRegion();
	}

	public final void updateRegion() {
		RectF bounds = new RectF();
		path.computeBounds(bounds, false);
		// The filled area is clipped to the path's bounds truncated to integers.
		region = new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
		region.setPath(path, region);
	}

}
