/*
 * Ensures that a selected child account is set in AppFields before a screen uses it. If none is
 * set, it restores one from the "selectedChildAccount" entry of the saved Bundle, reloads cached
 * data from the database on a background thread, then calls the listener on the UI thread. If an
 * account is already set, the listener is called at once. If no account is set after these steps,
 * it returns to MainActivity with the activity stack above it cleared.
 */
package org.belnelor.belnelor1.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.belnelor.belnelor1.activity.MainActivity;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.dialog.MyProgressDialog;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ChildAccountSerial;
import org.belnelor.belnelor1.task.Load;

public class InstanceVerifier {
    private static final String TAG = "InstanceVerifier";
    private static final boolean DEBUG = false;
    private Activity activity;
    private Bundle bundle;
    private OnInstanceVerifiedListener listener;
    public interface OnInstanceVerifiedListener {
        void onInstanceVerified();
    }
    public InstanceVerifier(Activity activity, Bundle bundle, OnInstanceVerifiedListener listener) {
        this.activity = activity;
        this.bundle = bundle;
        this.listener = listener;
        // verify runs inside the constructor, so the listener may be called before the constructor
        // returns.
        verify();
    }
    private void verify() {
        if (AppFields.getSelectedChildAccount() == null) {
            if (bundle != null) {
                ChildAccountSerial childAccountSerial;
                childAccountSerial = (ChildAccountSerial) bundle.getSerializable("selectedChildAccount");
                ChildAccount childAccount = null;
                try {
                    // A missing Bundle entry leaves childAccountSerial null; the resulting
                    // NullPointerException is caught and childAccount stays null.
                    childAccount = childAccountSerial.getChildAccount(activity);
                } catch (NullPointerException npe) {
                }
                if (childAccount != null) {
                    AppFields.setSelectedChildAccount(childAccount);
                }
                if (AppFields.getSelectedChildAccount() != null) {
                    new Load(activity, false);
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The database read runs off the UI thread; the listener is posted
                            // back only if the activity is not finishing.
                            UtilsCache.readDataFromDB(activity);
                            if (activity != null && !activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onInstanceVerified();
                                        }
                                    }
                                });
                            }
                        }
                    })).start();
                }
            }
        } else if(listener != null){
            listener.onInstanceVerified();
        }
        // This check runs after both branches, catching a missing Bundle or a failed restore; an
        // account restored in the branch above skips it.
        if (AppFields.getSelectedChildAccount() == null) {
            MyProgressDialog.stop();
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                activity.startActivity(intent);
            } catch (SecurityException e) {
                // If starting MainActivity is refused, the current activity just closes.
                activity.finish();
            }
        }
    }
}
