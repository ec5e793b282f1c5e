package org.belnelor.belnelor1.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.belnelor.belnelor1.util.Debugger;

/**
 * Launcher: keeps the application context for MainActivity and ChildLoginPasswordDialog, opens
 * MainActivity and closes itself.
 */
public class SplashActivity extends Activity {
	private static final String TAG = "SplashActivity";
	private static final boolean DEBUG = false;

	/**
	 * The application context, so no activity is kept alive by this static field.
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debugger.d("ActName", TAG);
		context = getApplicationContext();

		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
