/*
 * Builds a child's account record from a server result string by turning it into a key/value map
 * and copying the FLD_CHILD_* entries into fields. Every field is fixed after construction except
 * the password, which setPassword can replace.
 */
package org.belnelor.belnelor1.model;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

import org.belnelor.belnelor1.util.UtilsModel;

public class Child {
	public static final String TAG = "Child";
	public static final String INIT = "Child";
	private static final boolean DEBUG = false;
	private String id;
	private String name;
	private String realName;
	private String displayName;
	private String gender;
	private String photoStr;
	private String password;
	private String email;

	/**
	 * Any key missing from the map leaves its field null, because HashMap.get returns null for
	 * absent keys, so no field is required.
	 */
	public Child(String soapResult) {
		HashMap<String, String> childMap = UtilsModel.fromString(soapResult, INIT);
		id = childMap.get("FLD_CHILD_ID");
		name = childMap.get("FLD_CHILD_NAME");
		realName = childMap.get("FLD_CHILD_REAL_NAME");
		displayName = childMap.get("FLD_CHILD_DISPLAY_NAME");
		gender = childMap.get("FLD_CHILD_GENDER");
		photoStr = childMap.get("FLD_CHILD_PHOTO");
		password = childMap.get("FLD_CHILD_PASSWORD");
		email = childMap.get("FLD_CHILD_EMAIL");
		
		// DEBUG is a compile-time false constant, so testLog runs only if that constant is
		// changed. The log leaves out password and email.
		if (DEBUG) testLog();
	}

	private void testLog() {
		Log.d(TAG, "id: " + id);
		Log.d(TAG, "name: " + name);
		Log.d(TAG, "realName: " + realName);
		Log.d(TAG, "displayName: " + displayName);
		Log.d(TAG, "gender: " + gender);
		Log.d(TAG, "photoStr: " + photoStr);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRealName() {
		return realName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getGender() {
		return gender;
	}

	public String getPhotoString() {
		return photoStr;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String pw) {
		password = pw;
	}

	public String getEmail() {
		if(email == null) return null;
		return email.toLowerCase(Locale.US);
	}
	
	/**
	 * Returns displayName, which may be null.
	 */
	public String toString() {
		return displayName;
	}
	
	/**
	 * Photo, password and email are not checked, so a record with only those set still counts as
	 * null.
	 */
	public boolean isNull() {
		return((id == null) && (name == null) && (realName == null) && (displayName == null) && (gender == null) );
	}
}
