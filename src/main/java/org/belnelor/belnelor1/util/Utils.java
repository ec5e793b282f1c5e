package org.belnelor.belnelor1.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.ReadMessageActivity;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.model.Folder;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.model.MessagesAndPosition;

public class Utils {
	public static final String TAG = "Utils";
	private static final boolean DEBUG = false;

	/**
	 * The most messages handed to the reader in one intent; a longer list is cut down to a window
	 * around the opened message, so the extras stay small.
	 */
	public static final int MAX_MESSAGES_IN_INTENT = 20;

	/**
	 * Converts dp to pixels with the screen's density (no Context needed).
	 */
	public static int convertDpToPixel(float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				Resources.getSystem().getDisplayMetrics()));
	}

	public static boolean deviceHasGps(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
	}

	public static boolean hasFile(String path) {
		return new File(path).exists();
	}

	/**
	 * True when the device has a network connection that is up.
	 */
	public static boolean internetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Keeps at most MAX_MESSAGES_IN_INTENT messages, taken around the position, and moves the
	 * position to match. For example 50 messages at position 30 become messages 20 to 39 at
	 * position 10. A position of -1 (message not in the list) keeps the start of the list and
	 * stays -1.
	 */
	public static MessagesAndPosition manageMessageLstSize(MessagesAndPosition messagesAndPosition) {
		ArrayList<Message> messages = messagesAndPosition.getMessageList();
		int position = messagesAndPosition.getPosition();
		if (messages == null || messages.size() <= MAX_MESSAGES_IN_INTENT) {
			return messagesAndPosition;
		}
		int start = Math.max(0, position - MAX_MESSAGES_IN_INTENT / 2);
		int end = Math.min(messages.size(), start + MAX_MESSAGES_IN_INTENT);
		start = Math.max(0, end - MAX_MESSAGES_IN_INTENT);
		ArrayList<Message> window = new ArrayList<Message>(messages.subList(start, end));
		int newPosition = (position < 0) ? position : position - start;
		if (DEBUG) Debugger.d(TAG, "manageMessageLstSize: " + messages.size() + " -> " + window.size() + ", position " + position + " -> " + newPosition);
		return new MessagesAndPosition(window, newPosition);
	}

	/**
	 * Opens the message reader on the list at the given position. The extras are the ones the new
	 * mail notification also sends: "folder", "messageLst", "position", "selectedChildAccount",
	 * plus "parentReading" (true when a parent reads a child's queued mail).
	 */
	public static void openMessageActivity(Activity activity, ArrayList<Message> messageLst, int position, Folder folder, boolean parentReading) {
		MessagesAndPosition messagesAndPosition = manageMessageLstSize(new MessagesAndPosition(messageLst, position));

		Intent intent = new Intent(activity, ReadMessageActivity.class);
		intent.putExtra("folder", folder);
		intent.putExtra("messageLst", messagesAndPosition.getMessageList());
		intent.putExtra("position", messagesAndPosition.getPosition());
		intent.putExtra("parentReading", parentReading);
		if (AppFields.getSelectedChildAccount() != null) {
			intent.putExtra("selectedChildAccount", AppFields.getSelectedChildAccount().getSerial());
		}
		activity.startActivity(intent);
	}

	/**
	 * True for a well-formed e-mail address; otherwise shows a toast and returns false.
	 */
	public static boolean validEmailOrToast(Context context, String email) {
		if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
			return true;
		}
		Toast.makeText(context, R.string.invalid_email_address, Toast.LENGTH_SHORT).show();
		return false;
	}
}
