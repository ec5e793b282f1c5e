package org.belnelor.belnelor1.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.MapView;
import com.amazon.geo.maps.Overlay;

import java.util.List;

/**
 * Draws a route as a translucent green circle at the first point and translucent red lines joining
 * each point to the next. The Point, Paint and RectF objects are made once in the constructor and
 * reused on every draw call.
 */
public class PathOverlay extends Overlay {

	private List<GeoPoint> pathPoints;
	private Paint paint;
	private Point point1;
	private Point point2;
	private RectF rect;

	/**
	 * Both values are in screen pixels.
	 */
	private static final int PATH_WIDTH = 10;
	private static final int START_RADIUS = 10;

	public PathOverlay(List<GeoPoint> pathPoints) {
		this.pathPoints = pathPoints;
		point1 = new Point();
		point2 = new Point();
		paint = new Paint();
		rect = new RectF();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (pathPoints.size() > 0) {
			// An alpha of 100 out of 255 keeps the map visible beneath the circle and the lines.
			paint.setARGB(100, 0x1D, 0xE3, 0x50);
			mapView.getProjection().toPixels(pathPoints.get(0), point1);
			// draw a circle at the starting position
			rect.set(point1.x - START_RADIUS, point1.y - START_RADIUS, point1.x
					+ START_RADIUS, point1.y + START_RADIUS);
			canvas.drawOval(rect, paint);
			paint.setARGB(100, 255, 0, 0);
			paint.setStrokeWidth(PATH_WIDTH);
			// draw lines between points
			for (int i = 1; i < pathPoints.size(); i++) {
				mapView.getProjection()
						.toPixels(pathPoints.get(i - 1), point1);
				mapView.getProjection().toPixels(pathPoints.get(i), point2);
				canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);
			}
		}
	}
}
