/*
 * Stand-in for Amazon Maps' MapView, written for this project from its callers (maps/ and the
 * layout fragment_view_location_history_amz). It draws no map tiles: it keeps its centre, zoom,
 * mode and overlays, draws the overlays and passes taps to them.
 */
package com.amazon.geo.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private GeoPoint mapCenter = new GeoPoint(0, 0);
    private int zoomLevel = MIN_ZOOM;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The live list of overlays, drawn in order. */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return mapCenter;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setSatellite(boolean on) {
        // The stand-in draws no map tiles, so there is no satellite view to switch to.
    }

    public void setBuiltInZoomControls(boolean on) {
        // The stand-in shows no zoom controls.
    }

    void setMapCenter(GeoPoint point) {
        mapCenter = point;
        invalidate();
    }

    int setZoomLevel(int level) {
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        invalidate();
        return zoomLevel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Overlay> layers = new ArrayList<Overlay>(overlays);
        for (Overlay overlay : layers) {
            overlay.draw(canvas, this, true);
        }
        for (Overlay overlay : layers) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i).onTap(p, this)) {
                    break;
                }
            }
        }
        return true;
    }
}
