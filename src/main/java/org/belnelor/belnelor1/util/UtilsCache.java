package org.belnelor.belnelor1.util;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.model.MessageDB;
import org.belnelor.belnelor1.model.MessageIdMap;
import org.belnelor.belnelor1.model.PendingOutgoingEmail;

/**
 * Caches kept outside the screens: the inbox messages in memory (AppFields, filled from MessageDB),
 * the mail written while offline, and, per child account, the ids of new mail whose notification
 * the user cleared. The last two are Serializable objects written to files in the app's files
 * directory.
 */
public class UtilsCache {
	public static final String TAG = "UtilsCache";
	private static final boolean DEBUG = false;

	private static final String PENDING_EMAIL_FILE = "pending_outgoing_emails";
	private static final String CLEARED_MESSAGE_IDS_FILE_PREFIX = "cleared_message_ids_";

	/**
	 * Loads the cached messages of the selected child from MessageDB into memory, replacing what
	 * was there. Meant for a worker thread. Does nothing without a selected child.
	 */
	public static void readDataFromDB(Activity activity) {
		ChildAccount account = AppFields.getSelectedChildAccount();
		if (activity == null || account == null) {
			return;
		}
		TreeSet<Message> messages = new MessageDB(activity).getAllMessagesForChildAccount(account);
		if (DEBUG) Debugger.d(TAG, "readDataFromDB: " + messages.size() + " messages");
		AppFields.updateMessageSetInMemory(messages);
	}

	/**
	 * Empties the messages held in memory (MessageDB keeps its copy), so the next child to sign
	 * in does not see the previous child's inbox.
	 */
	public static void removeMessageCache(Context context) {
		AppFields.updateMessageSetInMemory(null);
	}

	/**
	 * Adds the mail to the mail kept while offline.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized void saveToPendingEmailCache(PendingOutgoingEmail pendingEmail, Context context) {
		File file = new File(context.getFilesDir(), PENDING_EMAIL_FILE);
		ArrayList<PendingOutgoingEmail> pending = (ArrayList<PendingOutgoingEmail>) readObject(file);
		if (pending == null) {
			pending = new ArrayList<PendingOutgoingEmail>();
		}
		pending.add(pendingEmail);
		writeObject(file, pending);
		if (DEBUG) Debugger.d(TAG, "saveToPendingEmailCache: " + pending.size() + " pending");
	}

	/**
	 * The ids (keys) of the account's new mail whose notification was cleared, so it is not
	 * notified again. Empty, never null, when there are none.
	 */
	public static synchronized Map<String, String> getMessageIdMapFromCache(Context context, ChildAccount account) {
		Object stored = readObject(getClearedMessageIdsFile(context, account));
		if (stored instanceof MessageIdMap && ((MessageIdMap) stored).getMessageIdMap() != null) {
			return ((MessageIdMap) stored).getMessageIdMap();
		}
		return new HashMap<String, String>();
	}

	/**
	 * Adds ids to the account's cleared ids (the ones getMessageIdMapFromCache returns). Called
	 * when the user clears a new-mail notification, with the ids that notification was for.
	 */
	public static synchronized void saveMessageIdMapToCache(Context context, ChildAccount account, Map<String, String> messageIdMap) {
		Map<String, String> cleared = new HashMap<String, String>(getMessageIdMapFromCache(context, account));
		if (messageIdMap != null) {
			cleared.putAll(messageIdMap);
		}
		writeObject(getClearedMessageIdsFile(context, account), new MessageIdMap(cleared));
	}

	private static File getClearedMessageIdsFile(Context context, ChildAccount account) {
		return new File(context.getFilesDir(), CLEARED_MESSAGE_IDS_FILE_PREFIX + account.getUsername());
	}

	/**
	 * The object stored in the file, or null when there is no file or it cannot be read.
	 */
	private static Object readObject(File file) {
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			Debugger.e(TAG, "cannot read " + file.getName(), e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static void writeObject(File file, Serializable object) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(object);
		} catch (IOException e) {
			Debugger.e(TAG, "cannot write " + file.getName(), e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
