package org.belnelor.belnelor1.task;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.util.List;

import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.DB;
import org.belnelor.belnelor1.util.Debugger;

/**
 * Checks the signed-in child's mail for new messages (NewEmailCheckerNotifier posts the
 * notification), then lets ReRunServiceTask start the check again after CHECK_INTERVAL_MSEC and stop
 * this run. Started by TabsActivity.
 */
public class NewEmailCheckerService extends Service {

	private static final String TAG = "NewEmailCheckerService";
	private static final boolean DEBUG = true;

	private static final int CHECK_INTERVAL_MSEC = 5 * 60 * 1000;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// After the process was restarted nothing is selected; the first active child on the
		// device is the signed-in one then.
		ChildAccount account = AppFields.getSelectedChildAccount();
		if (account == null) {
			List<ChildAccount> accounts = new DB(this).getActiveChildAccounts();
			if (!accounts.isEmpty()) {
				account = accounts.get(0);
			}
		}

		if (account != null) {
			if (DEBUG) Debugger.d(TAG, "checking new mail for " + account.getUsername());
			new NewEmailCheckerNotifier(account, this);
		}

		// On the pool executor, so the long wait does not hold up the app's other tasks.
		new ReRunServiceTask(this, NewEmailCheckerService.class).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CHECK_INTERVAL_MSEC);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
