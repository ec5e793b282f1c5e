/*
 * Stand-in for Amazon Maps' OverlayItem, written for this project from its callers (maps/).
 */
package com.amazon.geo.maps;

/** A marked point with a title; the snippet is not shown by the stand-in. */
public class OverlayItem {

    private final GeoPoint point;
    private final String title;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }
}
