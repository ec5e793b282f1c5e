package org.belnelor.belnelor1.util;

import android.support.v4.app.FragmentActivity;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.dialog.EmailSentDialog;
import org.belnelor.belnelor1.fragment.WriteEmailFragment;
import org.belnelor.belnelor1.model.PendingOutgoingEmail;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.SoapCall;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Sends one composed mail with request 1 (sendMessage) and, when that is over, tells the listener
 * (which stops the send animation and turns Send back on) and clears the write-mail form. Sending
 * starts in the constructor. Without a connection, or when the service cannot be reached, the mail
 * is kept in UtilsCache's pending mail instead, as WriteEmailFragment does when it is offline.
 */
public class SendMessageHandling implements SoapCall.OnSoapCallCompleteListener {
	public static final String TAG = "SendMessageHandling";
	private static final boolean DEBUG = false;

	public interface SendEmailCompleteListener {
		void sendEmailComplete();
	}

	private FragmentActivity activity;
	private WriteEmailFragment fragment;
	private SendEmailCompleteListener listener;
	private PendingOutgoingEmail email;

	public SendMessageHandling(FragmentActivity activity, WriteEmailFragment fragment, SendEmailCompleteListener listener,
			PendingOutgoingEmail email) {
		this.activity = activity;
		this.fragment = fragment;
		this.listener = listener;
		this.email = email;

		if (Utils.internetConnected(activity)) {
			PropertyInfo[] propertyInfo = BelneLorPropertyInfoRequest.getSendMessageRequestPropertyInfo(email.getUsername(),
					email.getPassword(), email.getTo(), email.getSubject(), email.getMessage(), email.getAttachmentName(),
					email.getAttachmentData());
			// 1: send message
			new BelneLorSoapCall(activity, this, propertyInfo, 1);
		} else {
			keepAsPending();
			finish();
		}
	}

	@Override
	public void postSoapCall(SoapObject result, int requestCode) {
		if (requestCode != 1) {
			return;
		}
		if (DEBUG) Debugger.d(TAG, "sendMessage result: " + result);
		if (result == null) {
			// The service could not be reached: keep the mail like an offline one.
			keepAsPending();
		} else {
			showSent();
		}
		finish();
	}

	private void keepAsPending() {
		UtilsCache.saveToPendingEmailCache(email, activity);
	}

	private void showSent() {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		EmailSentDialog dialog = new EmailSentDialog();
		dialog.setup(activity.getString(R.string.email_sent_to, email.getTo()));
		try {
			dialog.show(activity.getSupportFragmentManager(), "emailSentDialog");
		} catch (IllegalStateException e) {
			// The activity's state is already saved; the confirmation is skipped.
		}
	}

	private void finish() {
		if (listener != null) {
			listener.sendEmailComplete();
		}
		if (fragment != null) {
			fragment.resetLayout();
		}
	}
}
