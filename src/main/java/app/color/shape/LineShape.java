/*
 * Models a straight segment with no cached path or region; hit tests combine orientation checks
 * against the four edges of a rectangle with endpoint containment. Fields can be set directly or
 * via setLine, and queries read them directly.
 */
package app.color.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class LineShape implements Shape {
	public float startX, startY, endX, endY;

	{
		startX = 0f;
		startY = 0f;
		endX = 0f;
		endY = 0f;
	}

	public LineShape() {
		this(0,0,0,0);
	}

	public LineShape(double startX, double startY, double endX, double endY) {
		this.startX = (float)startX;
		this.startY = (float)startY;
		this.endX = (float)endX;
		this.endY = (float)endY;
	}

	public LineShape(float startX, float startY, float endX, float endY) {
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}

	@Override
	public void drawStroke(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(startX, startY, endX, endY, paint);
	}

	@Override
	public boolean intersects(ShapeBounds bounds) {
		boolean inter = false;
		// RectF.contains takes the endpoints truncated to int and is false for an inverted rect,
		// since no size normalization happens here.
		LineShape line = new LineShape(startX, startY, endX, endY);
		RectF r = bounds.rect;
    	if(line.intersectsSegment(r.left, r.top, r.right, r.top)
    		|| line.intersectsSegment(r.left, r.top, r.left, r.bottom)
    		|| line.intersectsSegment(r.right, r.top, r.right, r.bottom)
    		|| line.intersectsSegment(r.left, r.bottom, r.right, r.bottom)
    		|| r.contains((int)line.startX, (int)line.startY) || r.contains((int)line.endX, (int)line.endY))
    		inter = true;
    	return inter;
	}

	@Override
	public Path getPath() {
		Path path = new Path();
		path.moveTo(startX, startY);
		path.lineTo(endX, endY);
		return path;
	}

	@Override
	public Shape clone() {
		return new LineShape(startX, startY, endX, endY);
	}

	@Override
	public void fillBounds(ShapeBounds bounds) {
		// Start becomes the top-left corner and end the bottom-right, unsorted, so start (10,10)
		// and end (4,20) give left 10, right 4.
		float x = startX, y = startY, w = endX - startX, h = endY - startY;
		RectF b = bounds.rect;
		b.left = x;
		b.top = y;
		b.right = x + w;
		b.bottom = y + h;
	}

	public boolean intersectsSegment(float seg_x1, float seg_y1, float seg_x2, float seg_y2) {
		// 判断本线段是否与指定线段相交
		return (isOnLeft(seg_x1, seg_y1, seg_x2, seg_y2, startX, startY) ^ isOnLeft(seg_x1, seg_y1, seg_x2, seg_y2, endX, endY))
			&& (isOnLeft(startX, startY, endX, endY, seg_x1, seg_y1) ^ isOnLeft(startX, startY, endX, endY, seg_x2, seg_y2));
	}

	public static boolean isOnLeft(float x1, float y1, float x2, float y2, float px, float py) {
		// Half the cross product of the vectors from the point to both ends: for (0,0)-(10,0),
		// point (5,5) gives 25 and true, (5,-5) gives -25; a collinear point gives 0, false.
		return ((x1 - px) * (y2 - py) - (x2 - px) * (y1 - py)) * 0.5f > 0;
	}

	@Override
	public void drawFill(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		// drawLine ignores the paint's style, so this still draws a stroked line.
		canvas.drawLine(startX, startY, endX, endY, paint);
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof LineShape) {
			LineShape line = (LineShape)obj;
			if(startX == line.startX
				&& startY == line.startY
				&& endX == line.endX
				&& endY == line.endY)
				return true;
		}
		return false;
	}

	public void setLine(double startX, double startY, double endX, double endY) {
		this.startX = (float)startX;
		this.startY = (float)startY;
		this.endX = (float)endX;
		this.endY = (float)endY;
	}
}
