/*
 * Stand-in for Amazon Maps' Projection, written for this project from its callers
 * (maps/PathOverlay).
 */
package com.amazon.geo.maps;

import android.graphics.Point;

/** Converts between positions and pixels of the MapView it belongs to (Web Mercator). */
public class Projection {

    private static final int TILE_SIZE = 256;

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    /** The pixel of the point on the view; fills and returns out, or a new Point if out is null. */
    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        double world = worldSize();
        GeoPoint center = mapView.getMapCenter();
        double x = worldX(in, world) - worldX(center, world) + mapView.getWidth() / 2d;
        double y = worldY(in, world) - worldY(center, world) + mapView.getHeight() / 2d;
        out.set((int) Math.round(x), (int) Math.round(y));
        return out;
    }

    /** The point shown at the pixel of the view. */
    public GeoPoint fromPixels(int x, int y) {
        double world = worldSize();
        GeoPoint center = mapView.getMapCenter();
        double wx = worldX(center, world) + x - mapView.getWidth() / 2d;
        double wy = worldY(center, world) + y - mapView.getHeight() / 2d;
        double lon = wx / world * 360d - 180d;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1d - 2d * wy / world))));
        return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
    }

    private double worldSize() {
        return TILE_SIZE * Math.pow(2, mapView.getZoomLevel());
    }

    private static double worldX(GeoPoint p, double world) {
        return (p.getLongitudeE6() / 1e6 + 180d) / 360d * world;
    }

    private static double worldY(GeoPoint p, double world) {
        double lat = Math.toRadians(Math.max(-85d, Math.min(85d, p.getLatitudeE6() / 1e6)));
        return (1d - Math.log(Math.tan(lat) + 1d / Math.cos(lat)) / Math.PI) / 2d * world;
    }
}
