/*
 * Stores false under a given key in the app's default shared preferences.
 */
package org.belnelor.belnelor1.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ShowcaseNullHandler {
	private String tag;
	private Context context;
	
	public ShowcaseNullHandler(Context context, String tag){
		this.context = context;
		this.tag = tag;
	}

	public static void handleInternal(Context context, String tag) {
		SharedPreferences sharedPrefs=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e=sharedPrefs.edit();
		e.putBoolean(tag, false);
		// commit writes to storage before returning, unlike apply.
		e.commit();
	}
}
