package org.belnelor.belnelor1.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.TabsActivity;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.controller.MessageHelperController;
import org.belnelor.belnelor1.dialog.AvatarSelectionDialog;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.model.ContactDB;
import org.belnelor.belnelor1.model.Folder;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.model.MessageDB;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.UtilsFormat;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.view.AttachmentItem;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Shows one message: sender, date, subject, the HTML body with its inline images, and one row per
 * attachment. A message shown to the child is marked read. A parent reading held mail
 * (parentReading) only looks: nothing is marked and the reply, forward and move buttons are hidden.
 * In the two-pane inbox, reading aloud and moving go through the inbox menu, so their buttons are
 * hidden there.
 */
public class ReadMessageFragment extends Fragment implements View.OnClickListener, SoapCall.OnSoapCallCompleteListener {
	private static final boolean DEBUG = true;
	private static final String TAG = "ReadMessageFragment";

	private static final String KEY_MESSAGE = "message";
	private static final String KEY_FOLDER = "folder";
	private static final String KEY_MULTIPANE = "multipane";
	private static final String KEY_PARENT_READING = "parentReading";

	/**
	 * Markers passed to OnSpeechCompletedListener: "read" when the text was read to the end, "stop"
	 * when reading was stopped or could not start.
	 */
	public static final String SPEECH_READ = "read";
	public static final String SPEECH_STOP = "stop";

	public interface OnSpeechCompletedListener {
		void onSpeechCompleted(String marker);
	}

	private Message message;
	private Folder folder;
	private boolean multipane;
	private boolean parentReading;
	private boolean markedRead;

	private ImageView ivSender;
	/**
	 * The sender's stored contact, set when the child long-presses the sender picture; a picture
	 * that comes back later is applied to this contact only.
	 */
	private Contact contactToUpdate;

	private TextToSpeech textToSpeech;
	private OnSpeechCompletedListener onSpeechCompletedListener;

	public static ReadMessageFragment newInstance(Message message, Folder folder, boolean multipane, boolean parentReading) {
		ReadMessageFragment fragment = new ReadMessageFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_MESSAGE, message);
		args.putSerializable(KEY_FOLDER, folder);
		args.putBoolean(KEY_MULTIPANE, multipane);
		args.putBoolean(KEY_PARENT_READING, parentReading);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		message = (Message) args.getSerializable(KEY_MESSAGE);
		folder = (Folder) args.getSerializable(KEY_FOLDER);
		multipane = args.getBoolean(KEY_MULTIPANE);
		parentReading = args.getBoolean(KEY_PARENT_READING);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DEBUG) Debugger.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_read_message, container, false);

		ivSender = (ImageView) view.findViewById(R.id.imageViewReadSender);
		TextView tvFrom = (TextView) view.findViewById(R.id.textViewReadFrom);
		TextView tvDate = (TextView) view.findViewById(R.id.textViewReadDate);
		TextView tvSubject = (TextView) view.findViewById(R.id.textViewReadSubject);
		TextView tvMessage = (TextView) view.findViewById(R.id.textViewReadMessage);
		LinearLayout llAttachments = (LinearLayout) view.findViewById(R.id.linearLayoutReadAttachments);

		Contact contact = getSenderContact();
		if (contact != null) {
			tvFrom.setText(contact.getContactName());
		} else if (!TextUtils.isEmpty(message.getSenderName())) {
			tvFrom.setText(message.getSenderName());
		} else {
			tvFrom.setText(message.getMailFrom());
		}
		tvDate.setText(UtilsFormat.DATE_TIME_OUTPUT_FORMATTER.format(message.getPostDateLocal()));
		tvSubject.setText(message.getMailSubject());
		UtilsFormat.renderFromHtml(getActivity(), tvMessage, message.getMailMessage(), true);
		setSenderImage(contact);

		// The attachment field holds the file names, separated by commas when there are several.
		String attachments = message.getMailAttachment();
		if (!TextUtils.isEmpty(attachments)) {
			for (String fileName : attachments.split(",")) {
				fileName = fileName.trim();
				if (!fileName.isEmpty()) {
					AttachmentItem attachmentItem = new AttachmentItem(getActivity());
					attachmentItem.setAttachment(fileName);
					llAttachments.addView(attachmentItem);
				}
			}
		}

		int[] buttonIds = {R.id.btnReply, R.id.btnReplyAll, R.id.btnForward, R.id.btnMove, R.id.btnSpeak};
		for (int buttonId : buttonIds) {
			view.findViewById(buttonId).setOnClickListener(this);
		}
		if (parentReading) {
			view.findViewById(R.id.btnReply).setVisibility(View.GONE);
			view.findViewById(R.id.btnReplyAll).setVisibility(View.GONE);
			view.findViewById(R.id.btnForward).setVisibility(View.GONE);
			view.findViewById(R.id.btnMove).setVisibility(View.GONE);
		} else {
			ivSender.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return changeSenderImage();
				}
			});
		}
		if (multipane) {
			view.findViewById(R.id.btnMove).setVisibility(View.GONE);
			view.findViewById(R.id.btnSpeak).setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// In the pager only the page on screen has the visible hint, so pages built in advance are
		// not marked read.
		if (getUserVisibleHint()) {
			markShownMessageRead();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isResumed()) {
			markShownMessageRead();
		} else if (!isVisibleToUser) {
			// A page swiped away stops reading aloud.
			stopSpeech();
		}
	}

	@Override
	public void onPause() {
		stopSpeech();
		super.onPause();
	}

	private void markShownMessageRead() {
		if (parentReading || markedRead || getActivity() == null || AppFields.getSelectedChildAccount() == null) {
			return;
		}
		markedRead = true;
		Set<Message> messages = new LinkedHashSet<Message>();
		messages.add(message);
		markMessagesAsRead(getActivity(), messages);
	}

	public Message getMessage() {
		return message;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnReply:
				reply(1);
				break;
			case R.id.btnReplyAll:
				reply(2);
				break;
			case R.id.btnForward:
				reply(7);
				break;
			case R.id.btnMove:
				Set<Message> messages = new LinkedHashSet<Message>();
				messages.add(message);
				goToFolders(getActivity(), messages, folder);
				break;
			case R.id.btnSpeak:
				startSpeakMessageTextProcess(null);
				break;
		}
	}

	/**
	 * from: 1 reply, 2 reply to all, 7 forward, as WriteEmailFragment reads it.
	 */
	private void reply(int from) {
		MessageHelperController.selectedMessage = message;
		MessageHelperController.from = from;
		openTab(getActivity(), TabsActivity.WRITE_EMAIL_TAG);
	}

	/**
	 * Hands the messages to FoldersFragment in move mode (from = 3) and opens the folders tab; the
	 * messages are copied, since callers clear their own set afterwards.
	 */
	public static void goToFolders(FragmentActivity activity, Set<Message> messages, Folder folder) {
		Set<Message> selectedMessages = MessageHelperController.getSelectedMessages();
		selectedMessages.clear();
		selectedMessages.addAll(messages);
		MessageHelperController.selectedFolder = folder;
		MessageHelperController.from = 3;
		openTab(activity, TabsActivity.FOLDERS_TAG);
	}

	/**
	 * Inside TabsActivity (two-pane inbox) the tab is selected directly; from any other screen
	 * TabsActivity is brought back on top with the tab to select.
	 */
	private static void openTab(FragmentActivity activity, String tag) {
		if (activity instanceof TabsActivity) {
			((TabsActivity) activity).getSupportActionBar().setSelectedNavigationItem(TabsActivity.getPositionFromTag(tag));
		} else {
			Intent intent = new Intent(activity, TabsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(TabsActivity.SET_TAB_TAG, tag);
			if (AppFields.getSelectedChildAccount() != null) {
				intent.putExtra("selectedChildAccount", AppFields.getSelectedChildAccount().getSerial());
			}
			activity.startActivity(intent);
		}
	}

	public static void markMessagesAsRead(FragmentActivity activity, Set<Message> messages) {
		markMessages(activity, messages, true);
	}

	public static void markMessagesAsUnread(FragmentActivity activity, Set<Message> messages) {
		markMessages(activity, messages, false);
	}

	/**
	 * Sets the read flag ("Y" or "N") on the given messages, on their copies in the in-memory inbox
	 * set and in MessageDB, and sends one request per message: 16 mark read, 17 mark unread.
	 */
	private static void markMessages(FragmentActivity activity, Set<Message> messages, boolean read) {
		ChildAccount childAccount = AppFields.getSelectedChildAccount();
		String readFlag = read ? "Y" : "N";
		TreeSet<Message> messageSet = AppFields.readMessageSetFromMemory();
		MessageDB messageDB = new MessageDB(activity);

		for (Message message : messages) {
			message.setMailRead(readFlag);
			for (Message messageInSet : messageSet) {
				if (messageInSet.equals(message)) {
					messageInSet.setMailRead(readFlag);
				}
			}
			messageDB.updateMessage(childAccount, message);

			PropertyInfo[] properties;
			if (read) {
				properties = BelneLorPropertyInfoRequest.getMarkMessageAsReadRequestPropertyInfo(childAccount.getUsername(),
						childAccount.getPassword(), message.getMailId());
				// 16: mark message read
				new BelneLorSoapCall(markListener, properties, 16);
			} else {
				properties = BelneLorPropertyInfoRequest.getMarkMessageAsNotReadRequestPropertyInfo(childAccount.getUsername(),
						childAccount.getPassword(), message.getMailId());
				// 17: mark message unread
				new BelneLorSoapCall(markListener, properties, 17);
			}
		}
		AppFields.updateMessageSetInMemory(messageSet);
	}

	private static final SoapCall.OnSoapCallCompleteListener markListener = new SoapCall.OnSoapCallCompleteListener() {
		@Override
		public void postSoapCall(SoapObject result, int requestCode) {
			if (DEBUG) Debugger.d(TAG, "mark message reply, request " + requestCode + ": " + result);
		}
	};

	// ==============================================
	//				SENDER PICTURE
	// ==============================================

	private Contact getSenderContact() {
		if (AppFields.getSelectedChildAccount() == null || message.getMailFrom() == null) {
			return null;
		}
		return new ContactDB(getActivity()).getContact(AppFields.getSelectedChildAccount(), message.getMailFrom().toLowerCase(Locale.US));
	}

	private void setSenderImage(Contact contact) {
		if (contact != null && contact.hasPhoto()) {
			UtilsImages.setPicWithViewTreeObserver(ivSender, contact.getContactPhoto(), getActivity());
		} else {
			UtilsImages.setPicWithViewTreeObserver(ivSender, R.drawable.ic_avatar_80, getActivity());
		}
	}

	/**
	 * Only a sender stored in the child's contacts can get a new picture.
	 */
	private boolean changeSenderImage() {
		Contact contact = getSenderContact();
		if (contact == null) {
			return false;
		}
		contactToUpdate = contact;
		UtilsImages.changeContactImageInit(getActivity(), contact, new AvatarSelectionDialog.OnAvatarSelectedListener() {
			@Override
			public void onAvatarSelected(Bitmap bitmap) {
				callUpdateContactImage(bitmap);
			}
		});
		return true;
	}

	/**
	 * Stores the picture for the contact chosen by the last long press, shows it, and sends it to
	 * the server (8) when the child may edit contacts and the contact is not a parent or sibling.
	 * Without such a contact the picture is not for this screen and is ignored.
	 */
	public void callUpdateContactImage(Bitmap bitmap) {
		if (DEBUG) Debugger.d(TAG, "callUpdateContactImage");
		ChildAccount childAccount = AppFields.getSelectedChildAccount();
		if (contactToUpdate == null || childAccount == null || getActivity() == null) {
			return;
		}
		Bitmap scaledBitmap = UtilsImages.scaleToFitWidth(bitmap, 600);
		String base64Str = UtilsImages.bitmapToBase64Str(Bitmap.CompressFormat.PNG, scaledBitmap, true);
		contactToUpdate.setContactPhoto(base64Str);
		contactToUpdate.setChildUpdatedPhoto(true);
		new ContactDB(getActivity()).updateContact(childAccount, contactToUpdate);
		setSenderImage(contactToUpdate);

		if (!contactToUpdate.isParentOrSibling() && "Y".equalsIgnoreCase(childAccount.getCanEditContacts())) {
			PropertyInfo[] properties = BelneLorPropertyInfoRequest.getUpdateContactPhotoRequestPropertyInfo(childAccount.getUsername(),
					childAccount.getPassword(), contactToUpdate.getContactId(), base64Str);
			// 8: update contact photo request
			new BelneLorSoapCall(this, properties, 8);
		}
		contactToUpdate = null;
	}

	@Override
	public void postSoapCall(SoapObject result, int requestCode) {
		if (requestCode == 8) {
			BelneLorSoapResponse response = new BelneLorSoapResponse(getActivity(), result);
			if (DEBUG) Debugger.d(TAG, "Update Contact Photo Result: " + response.getUpdateContactPhotoResponse());
		}
	}

	// ==============================================
	//				READ ALOUD
	// ==============================================

	/**
	 * Reads the subject and the text of the message aloud. Called while reading, it stops instead.
	 * The listener (may be null) hears "read" or "stop" once reading ends.
	 */
	@SuppressWarnings("deprecation")
	public void startSpeakMessageTextProcess(OnSpeechCompletedListener listener) {
		if (textToSpeech != null) {
			stopSpeech();
			return;
		}
		onSpeechCompletedListener = listener;
		final String text = message.getMailSubject() + ". " + Html.fromHtml(message.getMailMessage()).toString();
		textToSpeech = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
					textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
						@Override
						public void onStart(String utteranceId) {
						}

						@Override
						public void onDone(String utteranceId) {
							speechEnded(SPEECH_READ);
						}

						@Override
						public void onError(String utteranceId) {
							speechEnded(SPEECH_STOP);
						}
					});
					HashMap<String, String> params = new HashMap<String, String>();
					params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, SPEECH_READ);
					textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
				} else {
					speechEnded(SPEECH_STOP);
				}
			}
		});
	}

	/**
	 * The engine reports from its own thread; the listener is called on the main thread.
	 */
	private void speechEnded(final String marker) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (textToSpeech != null) {
					textToSpeech.shutdown();
					textToSpeech = null;
					notifySpeechCompleted(marker);
				}
			}
		});
	}

	private void stopSpeech() {
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
			textToSpeech = null;
			notifySpeechCompleted(SPEECH_STOP);
		}
	}

	private void notifySpeechCompleted(String marker) {
		OnSpeechCompletedListener listener = onSpeechCompletedListener;
		onSpeechCompletedListener = null;
		if (listener != null) {
			listener.onSpeechCompleted(marker);
		}
	}
}
