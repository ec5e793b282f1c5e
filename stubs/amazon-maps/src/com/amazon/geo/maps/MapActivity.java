/*
 * Stand-in for Amazon Maps' MapActivity, written for this project from its callers
 * (maps/MapActivityAmz).
 */
package com.amazon.geo.maps;

import android.app.Activity;

/** The base of an activity that shows a MapView. */
public abstract class MapActivity extends Activity {

    /** Whether the map shows route information. */
    protected abstract boolean isRouteDisplayed();
}
