package org.belnelor.belnelor1.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ChildAccountSerial;
import org.belnelor.belnelor1.model.MessageIdMap;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.UtilsCache;

/**
 * Receives the delete intent of a new-mail notification (NewEmailCheckerNotifier): keeps the time
 * the user cleared it, which holds back the next notification, and adds the ids of the mail it was
 * for to the account's cleared ids, so that mail is not notified again.
 */
public class NotificationClearedReceiver extends BroadcastReceiver {

	private static final String TAG = "NotificationClearedReceiver";
	private static final boolean DEBUG = true;

	private static final String KEY_NOTIF_CLEARED_TIME = "notif_cleared_time";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DEBUG) Debugger.d(TAG, "onReceive: " + intent.getAction());
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(KEY_NOTIF_CLEARED_TIME, System.currentTimeMillis()).commit();

		Bundle extras = intent.getExtras();
		if (extras != null) {
			ChildAccountSerial childAccountSerial = (ChildAccountSerial) extras.getSerializable("org.belnelor.belnelor1.account");
			MessageIdMap messageIdMap = (MessageIdMap) extras.getSerializable("org.belnelor.belnelor1.MessageIdMap");
			ChildAccount account = childAccountSerial == null ? null : childAccountSerial.getChildAccount(context);
			if (account != null && messageIdMap != null) {
				UtilsCache.saveMessageIdMapToCache(context, account, messageIdMap.getMessageIdMap());
			}
		}
	}

	/**
	 * When the user last cleared a new-mail notification, in milliseconds; 0 if never.
	 */
	public static long getNotifClearedTime(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_NOTIF_CLEARED_TIME, 0);
	}
}
