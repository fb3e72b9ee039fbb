/*
 * Models an elliptical arc or pie wedge in a rectangle, caching a Path and a pixel Region of its
 * filled area for hit tests. updatePath derives the end points, path and region from bounds and
 * the angles; after those fields change directly it must run again, or intersects and fillBounds
 * use stale data. Drawing reads bounds and angles, not the path.
 */
package app.color.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class ArcShape implements Shape {
	public RectF bounds;
	public float startAngle;
	public float sweepAngle;
	public Region region;
	public Path path;
	public PointF startPoint;
	public PointF endPoint;
	public boolean useCenter;

	{
		path = new Path();
		startPoint = new PointF();
		endPoint = new PointF();
	}

	public ArcShape() {
		// A zero-size arc at the origin, which yields an empty region.
		this(0, 0, 0, 0, 0, 0, true);
	}

	public ArcShape(float x, float y, float w, float h, float startAngle,
			float sweepAngle, boolean useCenter) {
		bounds = new RectF(x, y, x + w, y + h);
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
		this.useCenter = useCenter;
		region = new Region();
		updatePath();
	}

	public ArcShape(ShapeBounds bounds, double startAngle, double sweepAngle, boolean useCenter) {
		this(bounds.rect.left,
				bounds.rect.top,
				bounds.getWidth(),
				bounds.getHeight(),
				(float)startAngle,
				(float)sweepAngle,
				useCenter);
	}

	/**
	 * Points are copied, but bounds, path and region are the source's own objects; updatePath
	 * resets that shared path in place.
	 */
	public ArcShape(ArcShape another) {
		bounds = another.bounds;
		startAngle = another.startAngle;
		sweepAngle = another.sweepAngle;
		startPoint = new PointF(another.startPoint.x, another.startPoint.y);
		endPoint = new PointF(another.endPoint.x, another.endPoint.y);
		path = another.path;
		region = another.region;
		useCenter = another.useCenter;
	}

	@Override
	public void drawStroke(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(bounds, startAngle, sweepAngle, useCenter, paint);
	}

	@Override
	public boolean intersects(ShapeBounds bounds) {
    	float left = bounds.rect.left, top = bounds.rect.top, width = bounds.getWidth(), height = bounds.getHeight();
    	// Copied because Region.op changes its receiver. Example: left 50, width -20 becomes left
    	// 30, width 20; op reports whether the overlap is non-empty.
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
		return path;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new ArcShape(this);
	}

	@Override
	public void drawFill(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawArc(bounds, startAngle, sweepAngle, useCenter, paint);
	}

	@Override
	public void fillBounds(ShapeBounds bounds) {
		Rect r = region.getBounds();
		bounds.rect.set(r);
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ArcShape) {
			ArcShape tmp = (ArcShape)obj;
			// Cached points, path and region are not compared.
			return bounds.left == tmp.bounds.left
					&& bounds.right == tmp.bounds.right
					&& bounds.top == tmp.bounds.top
					&& bounds.bottom == tmp.bounds.bottom
					&& startAngle == tmp.startAngle
					&& sweepAngle == tmp.sweepAngle
					&& useCenter == tmp.useCenter;
		}
		return false;
	}

	public PointF getEndPoint() {
		// A copy, so callers cannot move the stored point.
		return new PointF(endPoint.x, endPoint.y);
	}
	
	public final void updatePath() {
		path.reset();
		// sin(a+90°) = cos a and -cos(a+90°) = sin a, so points sit on the ellipse at angle a,
		// clockwise on screen: bounds 0,0,100,100 with startAngle 90 gives (50,100).
		startPoint.x = (float)(bounds.width() / 2.0 * Math.sin(Math.toRadians(startAngle + 90.0))) + bounds.centerX();
		startPoint.y = (float)(bounds.height() / 2.0 * -Math.cos(Math.toRadians(startAngle + 90.0))) + bounds.centerY();
		endPoint.x = (float)(bounds.width() / 2.0 * Math.sin(Math.toRadians(startAngle + sweepAngle + 90.0))) + bounds.centerX();
		endPoint.y = (float)(bounds.height() / 2.0 * -Math.cos(Math.toRadians(startAngle + sweepAngle + 90.0))) + bounds.centerY();

		path.arcTo(bounds, startAngle, sweepAngle);
		// useCenter routes the path through the center, giving a wedge; otherwise close draws the
		// chord.
		if(useCenter)
			path.lineTo(bounds.centerX(), bounds.centerY());
		path.close();
		// The clip is bounds truncated to integers.
		region = new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
		region.setPath(path, region);
	}
}
