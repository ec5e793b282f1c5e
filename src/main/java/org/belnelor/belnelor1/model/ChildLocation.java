/*
 * Holds one reported position of a child. Each value is copied as a string from the latitude,
 * longitude, date_time and device properties of a SOAP object, and none of them is parsed or
 * checked.
 */
package org.belnelor.belnelor1.model;

import org.ksoap2.serialization.SoapObject;

public class ChildLocation {
	private String latitude;
	private String longitude;
	private String dateTime;
	private String device;
	private static final String TAG = "ChildLocation";
	private static final boolean DEBUG = false;
	
	/**
	 * Each property is cast to String, so a property holding another type throws
	 * ClassCastException here.
	 */
	public ChildLocation(SoapObject soapObject) {
		latitude = (String) soapObject.getProperty("latitude");
		longitude = (String) soapObject.getProperty("longitude");
		dateTime = (String) soapObject.getProperty("date_time");
		device = (String) soapObject.getProperty("device");
	}
	
	public String getLatitude() {
		return latitude;
	}
	
	public String getLongitude() {
		return longitude;
	}
	
	public String getDateTime() {
		return dateTime;
	}
	
	public String getDevice() {
		return device;
	}
	
	/**
	 * True only when all four properties came back null.
	 */
	public boolean isNull() {
		return ((latitude == null) && (longitude == null) && (dateTime == null) && (device == null));
	}

	public String toString() {
		return "ChildLocation [latitude=" + latitude + ", longitude="
				+ longitude + ", dateTime=" + dateTime + ", device=" + device
				+ "]";
	}
	
}
