/*
 * Stand-in for Amazon Maps' MyLocationOverlay, written for this project from its callers
 * (maps/MapActivityAmz). It takes the device position from the platform LocationManager.
 */
package com.amazon.geo.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the device's own position. While enabled it listens to the enabled location providers;
 * the runnables given to runOnFirstFix run on a background thread once the first position is
 * known.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {

    private final Context context;
    private final MapView mapView;
    private final List<Runnable> firstFixRunnables = new ArrayList<Runnable>();
    private final Paint paint = new Paint();
    private GeoPoint myLocation;
    private boolean enabled;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
        paint.setARGB(160, 0x33, 0x66, 0xFF);
    }

    /** Starts listening for the position; returns false when no provider can be used. */
    public boolean enableMyLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : lm.getProviders(true)) {
                lm.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                enabled = true;
                Location last = lm.getLastKnownLocation(provider);
                if (last != null && myLocation == null) {
                    onLocationChanged(last);
                }
            }
        } catch (SecurityException e) {
            enabled = false;
        }
        return enabled;
    }

    public void disableMyLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(this);
        enabled = false;
    }

    /** The last known own position, or null before the first fix. */
    public GeoPoint getMyLocation() {
        return myLocation;
    }

    /** Runs the task once a position is known; returns true if one is known already. */
    public boolean runOnFirstFix(Runnable runnable) {
        synchronized (firstFixRunnables) {
            if (myLocation == null) {
                firstFixRunnables.add(runnable);
                return false;
            }
        }
        new Thread(runnable).start();
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        List<Runnable> toRun;
        synchronized (firstFixRunnables) {
            boolean first = myLocation == null;
            myLocation = new GeoPoint((int) (location.getLatitude() * 1e6),
                    (int) (location.getLongitude() * 1e6));
            toRun = first ? new ArrayList<Runnable>(firstFixRunnables) : new ArrayList<Runnable>();
            firstFixRunnables.clear();
        }
        for (Runnable runnable : toRun) {
            new Thread(runnable).start();
        }
        mapView.postInvalidate();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || myLocation == null) {
            return;
        }
        Point point = mapView.getProjection().toPixels(myLocation, null);
        canvas.drawCircle(point.x, point.y, 12, paint);
    }
}
