/*
 * Shows one child's location history for a single day on an Amazon map, together with the device's
 * own position. onCreate takes the account from the intent extras or from saved state, then sets
 * up the date button and the map. Each onResume clears the overlays and starts a server request;
 * the request's callback clears them again, re-adds the own-location overlay and draws the path
 * and markers. Picking a day in the date dialog stores it in date and repeats the request with
 * that day as both start and end. The hasZoomed flag lets displayLocations zoom to the child's
 * first point only while nothing has been zoomed yet.
 */
package org.belnelor.belnelor1.maps;

import android.app.DatePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.MapActivity;
import com.amazon.geo.maps.MapController;
import com.amazon.geo.maps.MapView;
import com.amazon.geo.maps.MyLocationOverlay;
import com.amazon.geo.maps.Overlay;
import com.amazon.geo.maps.OverlayItem;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.dialog.MyProgressDialog;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ChildAccountSerial;
import org.belnelor.belnelor1.model.ChildLocation;
import org.belnelor.belnelor1.util.Debugger;

public class MapActivityAmz extends MapActivity {

	private static final String TAG = "MapActivityAmz";
	private static final boolean DEBUG = false;

	/**
	 * Can stay null when neither the intent nor the saved state supplies an account; MapUtils then
	 * falls back to the first active child account.
	 */
	private ChildAccount selectedChild;
	private MyLocationOverlay locationOverlay;
	private PathOverlay pathOverlay;
	private MapView mapView;
	private List<Overlay> mapOverlays;
	/**
	 * Never reset, so after the first zoom later location lists leave the viewport alone; the
	 * first-fix handler still zooms every time it runs.
	 */
	private boolean hasZoomed;
	/**
	 * The single day to request; set to today in initLayout and replaced by the date picker.
	 */
	private Date date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_view_location_history_amz);
		// the intent may carry the account to show
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ChildAccountSerial serial = (ChildAccountSerial) bundle
					.getSerializable("account");
			selectedChild = serial.getChildAccount(this);
		}
		// Runs after the intent is read, so an account in saved state overrides the one from the
		// intent.
		restoreInstance(savedInstanceState);
		// Must run before onResume, since initLocationPoint uses mapView and mapOverlays set here.
		initLayout();
	}

	/**
	 * Both start and end are the same date, so one day is fetched. The callback calls
	 * initLocationPoint first, which clears the map, so results for a new day replace the old path
	 * instead of stacking on it.
	 */
	private void getLocationFromServer() {
		MapUtils.OnLocationsReadyListener callback = new MapUtils.OnLocationsReadyListener() {
			public void locationsReady(List<ChildLocation> locations) {
				// we have to create the overlay now
				initLocationPoint();
				displayLocations(locations);
			}
		};
		MapUtils mapUtils = new MapUtils();
		mapUtils.getLocationsFromServer(this, callback, selectedChild, date,
				date);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Currently we do not use routing to calculate directions. Return false.
		return false;
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same "account" key that restoreInstance and onCreate read.
		outState.putSerializable("account", selectedChild.getSerial());
	}

	private void restoreInstance(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			ChildAccountSerial serial = (ChildAccountSerial) savedInstanceState
					.getSerializable("account");
			selectedChild = serial.getChildAccount(this);
		} else {
			Debugger.d(TAG, "savedInstanceState == null");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the progress dialog and clears the map before the request starts.
		initLocationPoint();
		getLocationFromServer();
	}

	private void initLayout() {
		date = new Date();
		final Button btnDate = (Button) findViewById(R.id.buttonDate);
		String dateString = MapUtils.OUTPUT_FORMAT.format(date);
		btnDate.setText(getString(R.string.date) + " " + dateString);
		btnDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked values overwrite only year, month and day, so the time of day from
				// the previous date is kept.
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				// The listener's year parameter shadows the outer year; only the picked values are
				// used here.
				DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						c.set(year, monthOfYear, dayOfMonth);
						date = c.getTime();
						String dateString = MapUtils.OUTPUT_FORMAT
								.format(date);
						btnDate.setText(getString(R.string.date) + " "
								+ dateString);
						getLocationFromServer();
					}
				};
				DatePickerDialog dialog = new DatePickerDialog(
						MapActivityAmz.this, dateListener, year, month, day);
				dialog.show();
			}
		});
		// initialize map view
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapView.setSatellite(true);
		// The code clears and adds to this list in place to change what the map draws.
		mapOverlays = mapView.getOverlays();
	}

	private void initLocationPoint() {
		MyProgressDialog.start(this, getString(R.string.loading),
				getString(R.string.loading_map));
		// clear map of previous points
		mapOverlays.clear();
		// setup overlay with custom icon
		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_circle_green);
		final MyOverlay myOverlay = new MyOverlay(drawable, this);
		// setup location overlay; the one it replaces stops its location updates
		if (locationOverlay != null)
			locationOverlay.disableMyLocation();
		locationOverlay = new MyLocationOverlay(this, mapView);
		locationOverlay.enableMyLocation();
		// The fix is read from this overlay, even after a later call has replaced the field.
		final MyLocationOverlay fixedOverlay = locationOverlay;
		final MapController controller = mapView.getController();
		locationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				// View.post moves the overlay and controller work onto the view's UI thread.
				mapView.post(new Runnable() {
					@Override
					public void run() {
						GeoPoint point = fixedOverlay.getMyLocation();
						OverlayItem overlayitem = new OverlayItem(point,
								getString(R.string.your_location), null);
						myOverlay.addOverlay(overlayitem);
						// The own-location marker appears only after a fix arrives.
						mapOverlays.add(myOverlay);
						// Setting this stops displayLocations from moving the view to the child's
						// first point afterwards.
						hasZoomed = true;
						controller.setZoom(13);
						controller.animateTo(point);
						MyProgressDialog.stop();
					}
				});
			}
		});
	}

	/**
	 * With an empty list nothing is added and the map is only redrawn. Marker i takes its time
	 * from locations.get(i), which relies on the conversion keeping one point per location in the
	 * same order.
	 */
	private void displayLocations(List<ChildLocation> locations) {
		if (locations.size() > 0) {
			List<GeoPoint> geoPoints = MapUtils
					.convertLocationListToGeoPointList(locations);
			// draw the path on the map
			pathOverlay = new PathOverlay(geoPoints);
			mapOverlays.add(pathOverlay);
			// add a marker at each location point
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_circle_green);
			MyOverlay myOverlay = new MyOverlay(drawable, this);
			for (int i = 0; i < geoPoints.size(); i++) {
				GeoPoint geoPoint = geoPoints.get(i);
				String formattedTime = MapUtils.formatDateTime(locations.get(i)
						.getDateTime());
				OverlayItem overlayitem = new OverlayItem(geoPoint,
						formattedTime, null);
				myOverlay.addOverlay(overlayitem);
			}
			if (myOverlay.size() > 0)
				mapOverlays.add(myOverlay);
			if (!hasZoomed && geoPoints.size() > 0) {
				// we need to zoom in to the first location point
				final MapController controller = mapView.getController();
				GeoPoint point = geoPoints.get(0);
				hasZoomed = true;
				controller.setZoom(13);
				controller.animateTo(point);
			}
		}
		mapView.invalidate();
	}

	@Override
	protected void onPause() {
		// locationOverlay was created by onResume, so location updates are stopped here and any
		// open progress dialog is closed.
		locationOverlay.disableMyLocation();
		MyProgressDialog.stop();
		super.onPause();
	}
}
