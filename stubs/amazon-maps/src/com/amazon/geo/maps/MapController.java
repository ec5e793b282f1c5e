/*
 * Stand-in for Amazon Maps' MapController, written for this project from its callers
 * (maps/MapActivityAmz).
 */
package com.amazon.geo.maps;

/** Moves and zooms its MapView; the view keeps what it is given. */
public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Sets the zoom level (1 to 21) and returns the level set. */
    public int setZoom(int zoomLevel) {
        return mapView.setZoomLevel(zoomLevel);
    }

    /** Centres the map on the point (at once: this stand-in does not animate). */
    public void animateTo(GeoPoint point) {
        mapView.setMapCenter(point);
    }
}
