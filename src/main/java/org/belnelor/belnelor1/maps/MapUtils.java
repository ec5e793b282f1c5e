/*
 * Requests a child's location records from a SOAP service, and converts and formats the results
 * for map display. getLocationsFromServer shows a progress dialog, stores the callback, and builds
 * request properties from the child's username and password, the date range in month/day/year
 * form, the device's Android ID and the default time zone ID. It then creates a BelneLorSoapCall
 * with this object as listener and request code 28. postSoapCall parses the reply into
 * ChildLocation objects and hands them to the stored callback. The callback lives in one instance
 * field, so a second request on the same instance replaces it.
 */
package org.belnelor.belnelor1.maps;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.amazon.geo.maps.GeoPoint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.dialog.MyProgressDialog;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ChildLocation;
import org.belnelor.belnelor1.model.DB;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.util.UtilsFormat;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MapUtils implements SoapCall.OnSoapCallCompleteListener {
	public static final String TAG = "MapUtils";
	private static final boolean DEBUG = false;
	/**
	 * Converts degrees to the integer microdegrees GeoPoint takes, e.g. 47.6062 becomes 47606200.
	 */
	public static final double GEO_CONVERSION = 1e6;
	public static final DateFormat OUTPUT_FORMAT = new SimpleDateFormat(
			"MM/dd/yyyy", Locale.US);

	/**
	 * Set on each request and read when postSoapCall delivers the reply.
	 */
	private OnLocationsReadyListener locationsCallback;

	public static interface OnLocationsReadyListener {

		public void locationsReady(List<ChildLocation> locations);
	}

	public void getLocationsFromServer(final Activity activity,
			final OnLocationsReadyListener callback,
			final ChildAccount selectedChild, final Date startDate,
			final Date endDate) {
		MyProgressDialog.start(activity, activity.getString(R.string.loading),
				activity.getString(R.string.loading_location));
		locationsCallback = callback;
		String androidId = Settings.Secure.getString(
				activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String timezone = TimeZone.getDefault().getID();
		String start = OUTPUT_FORMAT.format(startDate);
		String end = OUTPUT_FORMAT.format(endDate);
		try {
			// Returns null when no account was passed and no active account exists;
			// child.getUsername then throws, and the catch below only closes the dialog, so the
			// callback is never called.
			ChildAccount child = getSelectedChild(activity, selectedChild);
			PropertyInfo[] properties = BelneLorPropertyInfoRequest
					.getChildLocationRequestPropertyInfo(child.getUsername(),
							child.getPassword(), start, end, androidId,
							timezone);
			// Request code 28 is the value postSoapCall checks before delivering results.
			new BelneLorSoapCall(this, properties, 28);
		} catch (NullPointerException ex) {
			MyProgressDialog.stop();
		}
	}

	/**
	 * Returns the given account, or else the first active account from the database, or else null.
	 */
	private ChildAccount getSelectedChild(Context context,
			ChildAccount selectedChild) {
		if (selectedChild == null) {
			List<ChildAccount> activeChildren = new DB(context)
					.getActiveChildAccounts();
			if (activeChildren.size() > 0) {
				selectedChild = activeChildren.get(0);
			}
		}
		return selectedChild;
	}

	@Override
	public void postSoapCall(SoapObject result, int requestCode) {
		// Replies with any other code are ignored and leave the progress dialog open.
		if (requestCode == 28) {
			List<ChildLocation> locations = new BelneLorSoapResponse(null,
					result).getChildLocationResponse();
			locationsCallback.locationsReady(locations);
			MyProgressDialog.stop();
		}
	}

	/**
	 * The int cast truncates toward zero, e.g. -122.33215 times 1e6 gives -122332150; any
	 * sub-microdegree part is dropped. A coordinate that is not a number makes parseDouble throw
	 * NumberFormatException. Output order matches input order one to one.
	 */
	public static List<GeoPoint> convertLocationListToGeoPointList(
			List<ChildLocation> locations) {
		List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
		for (ChildLocation location : locations) {
			double latDouble = Double.parseDouble(location.getLatitude())
					* GEO_CONVERSION;
			double longDouble = Double.parseDouble(location.getLongitude())
					* GEO_CONVERSION;
			int latitude = (int) latDouble;
			int longitude = (int) longDouble;
			geoPoints.add(new GeoPoint(latitude, longitude));
		}
		return geoPoints;
	}

	/**
	 * Probes for the Amazon MapView class by name; if the lookup throws an exception, the result
	 * is false.
	 */
	public static boolean amazonMapsAvailable() {
		boolean result = false;
		try {
			Class.forName("com.amazon.geo.maps.MapView");
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public static String formatDateTime(String dateTime) {
		return UtilsFormat.convertDateFormat(dateTime,
				UtilsFormat.TIME_OUTPUT_FORMATTER).toString();
	}
}
