/*
 * Models one cubic Bézier curve and gives it an area for hit tests by closing it against a copy
 * shifted one pixel right. updatePath, run by the initializer and setCurve, rebuilds the path,
 * puts the curve's integer box in cachedRegion for fillBounds, and puts the sliver region in
 * boundsRegion for intersects. The stored path is that closed sliver, which both draw methods
 * render.
 */
package app.color.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class CurveShape implements Shape {
	public float startX, startY, controlX1, controlY1, controlX2, controlY2, endX, endY;
	public Region cachedRegion = new Region();
	public Region boundsRegion;
	public Path path;

	{
		startX = 0f;
		startY = 0f;
		controlX1 = 0f;
		controlY1 = 0f;
		controlX2 = 0f;
		controlY2 = 0f;
		endX = 0f;
		endY = 0f;
		path = new Path();
		boundsRegion = new Region();
		// Runs with all points at zero, so a new curve's regions are set before any constructor
		// body.
		updatePath();
	}

	public CurveShape() {}

	/**
	 * Path and cachedRegion are copied from the source. boundsRegion is shared until updatePath
	 * replaces it.
	 */
	public CurveShape(CurveShape another) {
		startX = another.startX;
		startY = another.startY;
		controlX1 = another.controlX1;
		controlY1 = another.controlY1;
		controlX2 = another.controlX2;
		controlY2 = another.controlY2;
		endX = another.endX;
		endY = another.endY;
		path = new Path(another.path);
		boundsRegion = another.boundsRegion;
		cachedRegion.set(another.cachedRegion);
	}

	@Override
	public void drawStroke(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean intersects(ShapeBounds bounds) {
		float left = bounds.rect.left, top = bounds.rect.top, width = bounds.getWidth(), height = bounds.getHeight();
		// A copy, since op changes its receiver; e.g. top 40 with height -10 becomes top 30,
		// height 10.
		Region region = new Region(boundsRegion);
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
		return new CurveShape(this);
	}

	@Override
	public void fillBounds(ShapeBounds bounds) {
		Rect r = cachedRegion.getBounds();
		bounds.rect.set(r);
	}

	@Override
	public void drawFill(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof CurveShape) {
			CurveShape tmp = (CurveShape)obj;
			// Only the eight coordinates are compared, not the cached path or regions.
			return startX == tmp.startX && startY == tmp.startY
					&& endX == tmp.endX && endY == tmp.endY
					&& controlX1 == tmp.controlX1 && controlY1 == tmp.controlY1
					&& controlX2 == tmp.controlX2 && controlY2 == tmp.controlY2;
		}
		return false;
	}

	public void setCurve(double startX, double startY, double controlX1, double controlY1,
			double controlX2, double controlY2, double endX, double endY) {
		this.startX = (float)startX;
		this.startY = (float)startY;
		this.controlX1 = (float)controlX1;
		this.controlY1 = (float)controlY1;
		this.controlX2 = (float)controlX2;
		this.controlY2 = (float)controlY2;
		this.endX = (float)endX;
		this.endY = (float)endY;
		updatePath();
	}

	public final void updatePath() {
		path.reset();
		path.moveTo(startX, startY);
		path.cubicTo(controlX1, controlY1, controlX2, controlY2, endX, endY);

		RectF bounds = new RectF();
		path.computeBounds(bounds, false);
		// A new Region object each time, so a copy that shares the old boundsRegion keeps it
		// unchanged.
		boundsRegion = new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
		// cachedRegion is taken here, before the sliver, so fillBounds reports the curve's box
		// alone.
		cachedRegion.set(boundsRegion);

		// 沿曲线偏移1像素反向闭合,使路径围成可求区域的细长形状
		path.lineTo(endX + 1, endY);
		path.cubicTo(controlX2 + 1, controlY2, controlX1 + 1, controlY1, startX + 1, startY);
		path.close();
		// The clip is the curve's integer box widened by one pixel, so a straight horizontal or
		// vertical curve still has an area; if the sliver has none, the widened box is used.
		Region clip = new Region((int)bounds.left, (int)bounds.top, (int)bounds.right + 1, (int)bounds.bottom + 1);
		// For a vertical curve from (10,0) to (10,100) the clip is 10,0,11,101 and the sliver is
		// one pixel wide; for a horizontal one the shift runs along the curve, the sliver has no
		// area, and the clip is used.
		boundsRegion.setPath(path, clip);
		if(boundsRegion.isEmpty()) {
			boundsRegion.set(clip);
		}
	}

}
