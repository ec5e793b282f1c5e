/*
 * Keeps one indeterminate, cancelable progress dialog at a time in a static field shared by the
 * whole app. start updates the message of the one already showing, or through create closes any
 * old one and shows a new one; stop dismisses it and clears the field.
 */
package org.belnelor.belnelor1.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.WindowManager;

public class MyProgressDialog {
	public static final String TAG = "MyProgressDialog";

	private static ProgressDialog progressDialog;

	private static void create(Activity con, String title, String message) {
		stop();
		if (!con.isFinishing()) {
			progressDialog = new ProgressDialog(con);
			try{
			progressDialog = ProgressDialog.show(con, title, message, true, true);
			}catch (WindowManager.BadTokenException e) {
			}
		}
	}

	public static void stop() {
		if (progressDialog != null && progressDialog.isShowing())
			try {
				// An IllegalArgumentException from dismiss is ignored, and the field is cleared
				// either way.
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				
			}
		progressDialog = null;
	}

	private static void update(Activity con, String title, String message) {
		// When a dialog is already showing only its message changes; the new title is ignored.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(message);
		} else {
			create(con, title, message);
		}
	}

	public static void start(Activity con, String title, String message) {
		update(con,title,message );
	}

}
