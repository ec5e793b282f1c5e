package org.belnelor.belnelor1.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.model.ContactDB;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.model.MessageDB;

public class UtilsModel {
	public static final String TAG = "UtilsModel";
	private static final boolean DEBUG = true;

	/**
	 * Note: This method is for very simple key=value lists separated by ';' and only supports one level
	 */
	public static HashMap<String, String> fromString(String data, String init) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		if (data.startsWith("[")) {
			data = data.substring(1, data.length());
		}

		int len = data.length();
		int initLength = init.length();
		if (len > initLength
				&& init.equalsIgnoreCase(data.substring(0, initLength))) {
			String[] entries = data.substring(initLength + 1, len - 2).split(";");
			for (String entry : entries) {
				String[] keyValue = entry.split("=", -1);
				keyValue[0] = keyValue[0].trim();
				if (keyValue.length > 1) {
					keyValue[1] = keyValue[1].trim();
					hashMap.put(keyValue[0], keyValue[1]);
				}
			}
		}
		return hashMap;
	}

	public static class MessageTreeComparator implements Comparator<Message>, Serializable {

		private static final long serialVersionUID = 3620128352382426976L;

		// for biggest to smallest, remember to have correct return value for equals
		@Override
		public int compare(Message message1, Message message2) {
			if (message1.equals(message2)) {
				return 0;
			}
			long millis1, millis2;
			try {
				millis1 = UtilsFormat.getMillisFromServerFormat(message1.getPostDateStr());
				millis2 = UtilsFormat.getMillisFromServerFormat(message2.getPostDateStr());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return 0;
			}
			long value = millis2 - millis1;
			if (value == 0) {
				// Same second: the higher mail id is the newer mail, so both directions agree.
				try {
					value = Long.parseLong(message2.getMailId()) - Long.parseLong(message1.getMailId());
				} catch (NumberFormatException e) {
				}
			}
			if (value < 0) {
				return -2;
			}
			return 1;
		}
	}

	public static Comparator<Message> getMessageTreeSetComparator() {
		return new MessageTreeComparator();
	}

	public static List<Contact> mapToListContact(Map<String, Contact> contactsMap) {
		List<Contact> outputList = new ArrayList<Contact>();

		for (Map.Entry<String, Contact> entry : contactsMap.entrySet()) {
			outputList.add(entry.getValue());
		}

		return outputList;
	}

	/**
	 * Store contacts to database
	 */
	public synchronized static void mergeContacts(Context context, final ChildAccount account,
			List<Contact> contactList) {
		if(DEBUG) { Log.d(TAG, "mergeContacts"); }

		for (Contact contact : contactList) {
			Contact existingContact = new ContactDB(context).getContact(account, contact.getContactEmail().toLowerCase(Locale.US));
			if (existingContact == null || existingContact.isNull()) {
				new ContactDB(context).addContact(account, contact);
			} else if (contact.hasPhoto()) {
				new ContactDB(context).updateContact(account, contact);
			} else {
				// The stored photo stays; the rest, e.g. the server id of a contact added here, is taken.
				contact.setContactPhoto(existingContact.getContactPhoto());
				new ContactDB(context).updateContact(account, contact);
			}
		}
	}

	public static ArrayList<Message> setToListMessage(Set<Message> messageSet) {
		return new ArrayList<Message>(messageSet);
	}

	public static TreeSet<Message> listToSetMessage(List<Message> messages) {
		TreeSet<Message> messageTreeSet = new TreeSet<Message>(
				UtilsModel.getMessageTreeSetComparator());
		messageTreeSet.addAll(messages);
		if (DEBUG) {
			Log.d(TAG, "message.isEmpty()" + messages);
		}
		return messageTreeSet;
	}
	
	/**
	 * Remove all messages
	 */
	public static void removeAllMessages(Context context) {
		TreeSet<Message> messageTreeSet = AppFields.readMessageSetFromMemory();
		messageTreeSet.clear();
		AppFields.updateMessageSetInMemory(messageTreeSet);
		// Also remove messages in local db to make sure in sync
		MessageDB messageDB = new MessageDB(context);
		messageDB.deleteAllMessagesForChildAccount(AppFields.getSelectedChildAccount());
	}
	
	/**
	 * Remove message
	 */
	public static void removeMessage(Context context, Message message) {
		TreeSet<Message> messageTreeSet = AppFields.readMessageSetFromMemory();
		boolean isMessageRemoved = messageTreeSet.remove(message);
		AppFields.updateMessageSetInMemory(messageTreeSet);
		if(DEBUG) {
			Log.d(TAG, "remove message successful?: " + isMessageRemoved);
			Log.d(TAG, "remove message messageTreeSet: " + messageTreeSet);
			Log.d(TAG, "remove message message: " + message);
		}
		// Also remove messages in local db to make sure in sync
		MessageDB messageDB = new MessageDB(context);
		messageDB.deleteMessage(AppFields.getSelectedChildAccount(), message);
	}
	
	
	/**
	 * Get name from Child Account:
	 * First priority is getRealName
	 * Then is getDisplayName
	 * Last is username
	 */
	public static String getNameFromChildAccount(ChildAccount childAccount) {
		String name;
		if(!TextUtils.isEmpty(childAccount.getRealName())) {
			name = childAccount.getRealName();
		} else if(!TextUtils.isEmpty(childAccount.getDisplayName())) {
			name = childAccount.getDisplayName();
		} else {
			name = childAccount.getUsername();
		}
		return name;
	}

} // class UtilsModel
