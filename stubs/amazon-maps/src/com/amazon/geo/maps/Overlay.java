/*
 * Stand-in for Amazon Maps' Overlay, written for this project from its callers (maps/).
 */
package com.amazon.geo.maps;

import android.graphics.Canvas;

/** A layer drawn over the map; the MapView draws its overlays in list order. */
public abstract class Overlay {

    /** Draws the layer; called once with shadow true and once with shadow false. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** A tap on the map at the point; returns true if this layer handled it. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
