/*
 * Shows message headers as inbox rows and pages more of them in from a SOAP service. getView binds
 * each row through getViewImpl: the sender shows as the contact name or else the sender name,
 * unread mail is bold, the subject comes with a flattened preview, the avatar or a selection check
 * is shown, and so is a short date. Rows selected by a thumbnail click are kept by position in
 * checkedMap, and the row last opened is kept in visibleMessage for the dual-pane highlight. The
 * inner endless adapter shows a spinning placeholder row and requests 10 headers at a time from
 * startInt. It appends each page to the shared list and, for folder "0", merges the list into the
 * in-memory message set.
 */
package org.belnelor.belnelor1.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.fragment.InboxFragment;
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
import org.belnelor.belnelor1.util.Globals;
import org.belnelor.belnelor1.util.Utils;
import org.belnelor.belnelor1.util.UtilsFormat;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.util.UtilsModel;
import org.belnelor.belnelor1.view.JellyBeanSpanFixTextView;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressLint("UseSparseArrays")
public class NewMessageListAdapterNew extends BaseAdapter {

	public static final String TAG = "NewMessageListAdapterNew";

	private static final boolean DEBUG = true;

	private Activity context;
	private ArrayList<Message> list;
	private LayoutInflater inflater;
	private Folder folder;
	/**
	 * Keys and values are both list positions, and a key being present means that row is selected.
	 * Selection therefore follows the row index, not the message object.
	 */
	private Map<Integer, Integer> checkedMap;
	private OnMessageSelectedListener messageSelectedListener;
	private boolean parentDualpane;
	private MyOnItemClickListener myOnItemClickListener;
	private RotateAnimation rotate = null;
	/**
	 * Ends up holding the throbber view found in getPendingView, which is the view
	 * startProgressAnimation spins.
	 */
	private View pendingView = null;
	/**
	 * Offset of the next header page. It is set to the list size when the endless adapter is built
	 * and on every notifyDataSetChanged, and it moves forward by 10 after each non-empty page.
	 */
	private int startInt;
	private InboxFragment inboxFragment;
	/**
	 * Set when a load leaves the list empty, and cleared when a non-empty page arrives; getView
	 * then shows the empty state.
	 */
	private boolean empty = false;
	private boolean isFromInboxFragment;
	/**
	 * The set is copied into the list in the set's own order, and a null set gives an empty list
	 * ordered by the message comparator.
	 */
	public NewMessageListAdapterNew(Activity c,
			TreeSet<Message> messageSet, Folder folder,
			OnMessageSelectedListener messageSelectedListener,
			 MyOnItemClickListener myOnItemClickListener, boolean parentDualpane, 
			boolean isFromInboxFragment, InboxFragment inboxFragment) {
		this.context = c;
		this.isFromInboxFragment = isFromInboxFragment;
		this.inboxFragment = inboxFragment;
		// instantiate the list set
		if (messageSet == null) {
			messageSet = new TreeSet<Message>(
					UtilsModel.getMessageTreeSetComparator());
		}

		// instantiate the list from the received set
		list = new ArrayList<Message>(messageSet);
		inflater = LayoutInflater.from(this.context);
		// remember the folder
		this.folder = folder;

		this.messageSelectedListener = messageSelectedListener;

		// remember the boolean related to the dual-pane
		this.parentDualpane = parentDualpane;

		// create checked map for multi - select mode
		checkedMap = new HashMap<Integer, Integer>();
		
		this.myOnItemClickListener = myOnItemClickListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Message getItem(int position) {
		return list.get(position);
	}

	public static class ViewHolder {
		RelativeLayout layout;
		TextView tvFrom;
		TextView tvDateTime;
		JellyBeanSpanFixTextView tvSubjectMessagePreview;
		public CircleImageView ivContactThumbnail;
		public CircleImageView ivCheck;
		View triangle;
		public int position;
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Position of the row last tapped, which is highlighted in dual-pane mode. It starts at 0, so
	 * the first row is highlighted before any tap.
	 */
	private int visibleMessage = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 // Outside the inbox fragment an empty adapter returns the "folder empty" row. From the
		 // inbox fragment the fragment is told instead, and the row is still bound below.
		 if(empty){
			 // the inbox fragment handles its own empty state
			 if(isFromInboxFragment && inboxFragment!=null)
				 inboxFragment.inboxEmpty();
			 else
				 return getEmptyView(parent);
		 }
		final ViewHolder holder;
		// Views with no ViewHolder tag, such as the empty row, are inflated fresh rather than
		// reused.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_inbox, parent, false);
			holder.layout = (RelativeLayout) convertView;
			holder.tvFrom = (TextView) convertView
					.findViewById(R.id.textViewFrom);
			holder.tvDateTime = (TextView) convertView
					.findViewById(R.id.textViewDateTime);
			holder.tvSubjectMessagePreview = (JellyBeanSpanFixTextView) convertView
					.findViewById(R.id.textViewSubjectMessage);
			holder.ivContactThumbnail = (CircleImageView) convertView
					.findViewById(R.id.imageViewContactImage);

			// Theme colours are applied only at inflation, because recycled views keep the colours
			// set on them earlier.
			changeColorAccordingToTheme(holder.ivContactThumbnail);

			holder.ivCheck = (CircleImageView) convertView
					.findViewById(R.id.ivCheck);
			holder.triangle = convertView
					.findViewById(R.id.triangle);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.position = position;
		final Message messageObject = getItem(position);
		final ChildAccount selectedChildAccount = AppFields
				.getSelectedChildAccount();
		// The contact is looked up from the database on every bind, by sender address and selected
		// account, and may be null.
		final Contact contact = new ContactDB(context).getContact(
				selectedChildAccount, messageObject.getMailFrom());

		// Tapping the row does nothing without a listener. Otherwise it records this position as
		// the highlighted one and redraws all rows so the old highlight goes; this also resets
		// startInt.
		View.OnClickListener onClickListenerLayout = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Debugger.d(TAG, "onClick layout");
				
				if (myOnItemClickListener != null) {
					visibleMessage = position;	
					myOnItemClickListener.onItemClicked(messageObject,  position);
					notifyDataSetChanged();
				}				
			}
		};

		// Tapping the thumbnail toggles this position in checkedMap, reports the new state and
		// redraws only this row's image.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Debugger.d(TAG, "onClick");			
				boolean shouldDisplayInvertedCheck = false;
				if (checkedMap.containsKey(position)) {
					checkedMap.remove(position);
					if (messageSelectedListener != null)
						messageSelectedListener.messageSelected(messageObject,
								false);
				} else {
					checkedMap.put(position, position);
					shouldDisplayInvertedCheck = true;
					if (messageSelectedListener != null)
						messageSelectedListener.messageSelected(messageObject,
								true);
				}
				setImage(context, holder.ivContactThumbnail, contact,
						selectedChildAccount, shouldDisplayInvertedCheck,
						holder.ivCheck);
			}
		};

		boolean shouldDisplayInvertedCheck = false;
		if (checkedMap.containsKey(position)) {
			shouldDisplayInvertedCheck = true;
		}
		getViewImpl(context, holder, messageObject, selectedChildAccount,
				contact, shouldDisplayInvertedCheck, position,	onClickListener,  onClickListenerLayout,  parentDualpane, visibleMessage);

		return convertView;
	}

	private void changeColorAccordingToTheme(CircleImageView ivContactThumbnail) {
		if (ivContactThumbnail != null) {
			ivContactThumbnail.setCircleBackgroundColor(context.getResources()
					.getColor(R.color.white));
			ivContactThumbnail.setBorderColor(context.getResources()
					.getColor(
							Globals.actionBarColor[Globals
									.getSelectedTheme(context)]));
		}
	}

	/**
	 * Static and driven only by its arguments; the caller supplies the contact, the selection
	 * state and both click listeners.
	 */
	public static void getViewImpl(Context context, ViewHolder holder,
			Message messageObject, ChildAccount selectedChildAccount,
			Contact contact, boolean shouldDisplayInvertedCheck, int position,
			View.OnClickListener onClickListener, View.OnClickListener onClickListenerLayout, boolean parentDualpane, int visibleMessage) {
		Debugger.d(TAG, "messageObject.getSenderName(): "
				+ messageObject.getSenderName());
		Debugger.d(TAG,
				"messageObject.getMailFrom(): " + messageObject.getMailFrom());
		String senderName = messageObject.getSenderName();
		String contactname = contact == null ? null : contact.getContactName();
		// The subject is plain text; it is escaped because the preview is parsed as HTML.
		String subject = TextUtils.htmlEncode(String.valueOf(messageObject.getMailSubject()));

		String html = messageObject.getMailMessage();
		Spanned span = Html.fromHtml(html, null, UtilsFormat.getTagHandler());
		if (!TextUtils.isEmpty(contactname)) {
			holder.tvFrom.setText(contactname);
		} else {
			holder.tvFrom.setText(senderName);
		}

		// Only a read flag of exactly "Y" counts as read; any other value makes both the sender
		// and the subject bold.
		if (messageObject.getMailRead().contentEquals("Y")) {
			holder.tvFrom.setTypeface(null, Typeface.NORMAL);
		} else {
			subject = "<b>" + subject + "</b>";
			holder.tvFrom.setTypeface(null, Typeface.BOLD);
		}

		// The body is parsed as HTML first so the preview shows plain text, with line breaks and
		// object placeholders flattened by stripObj; that text is escaped for the second parse.
		String previewMessage = subject + " -- "
				+ stripObj(TextUtils.htmlEncode(span.toString()));
		holder.tvSubjectMessagePreview.setText(Html.fromHtml(previewMessage));

		setImage(context, holder.ivContactThumbnail, contact,
				selectedChildAccount, shouldDisplayInvertedCheck, holder.ivCheck);

		holder.ivContactThumbnail.setOnClickListener(onClickListener);

		// A post from today shows its time, one from the previous calendar day shows "Yesterday",
		// and anything older shows its date. A missing date leaves the field blank.
		Date serverDateLocal = messageObject.getPostDateLocal();
		String dateTimeStr = "";
		if (serverDateLocal != null) {
			Calendar serverCalendarLocal = Calendar.getInstance();
			serverCalendarLocal.setTime(serverDateLocal);
			Calendar todayCalendarLocal = Calendar.getInstance();
			if (sameDay(serverCalendarLocal, todayCalendarLocal)) {
				dateTimeStr = UtilsFormat.TIME_OUTPUT_FORMATTER
						.format(serverDateLocal);
			} else if (yesterday(serverCalendarLocal, todayCalendarLocal)) {
				dateTimeStr = "Yesterday";
			} else {
				dateTimeStr = UtilsFormat.DATE_OUTPUT_FORMATTER
						.format(serverDateLocal);
			}
		}

		
		
		Debugger.d(TAG, "serverDateLocal.toString(): "
				+ serverDateLocal);
		Debugger.d(TAG, "dateTimeStr: " + dateTimeStr);
		holder.tvDateTime.setText(dateTimeStr);

		holder.layout.setOnClickListener(onClickListenerLayout);
		
		// In dual-pane mode the row at visibleMessage gets the blue tint and the triangle marker,
		// and other rows get the plain tint; single-pane rows are white.
		if(parentDualpane && position == visibleMessage){
			holder.layout.setBackgroundColor
			(context.getResources().getColor(R.color.semi_transp_hint_lt_blue));	
			holder.triangle.setVisibility(View.VISIBLE);
		}else if (parentDualpane){
			holder.layout.setBackgroundColor
			(context.getResources().getColor(R.color.semi_transparent_hint));

			holder.triangle.setVisibility(View.GONE);
		} else {
			holder.layout.setBackgroundColor(Color.WHITE);
			holder.triangle.setVisibility(View.GONE);
		}
	}

	/**
	 * The image is chosen in this order: the selection check, then the account's own photo if the
	 * contact is the account itself, then the contact photo if it has at least 20 characters, then
	 * the default avatar. While the check is shown, imgView keeps its previous picture.
	 */
	public static void setImage(Context context, ImageView imgView,
			Contact contactObject, ChildAccount childAccount,
			boolean shouldDisplayInvertedCheck,
			CircleImageView invertedCheckImgView) {

		// nothing to display without a selected account
		if (childAccount == null) {
			return;
		}
		String contactEmail = contactObject == null ? "" : contactObject
				.getContactEmail().split("@")[0];
		String selectedAccEmail = childAccount.getUsername().split("@")[0];
		String picStrB64 = contactObject == null ? "" : contactObject
				.getContactPhoto();

		Debugger.d(TAG, "contactUserName: " + contactEmail);
		Debugger.d(TAG, "selectedChildUserName: " + selectedAccEmail);
		Debugger.d(TAG,
				"picStrB64: "
						+ (picStrB64.length() > 20 ? picStrB64.substring(0, 20)
								: picStrB64));

		if (shouldDisplayInvertedCheck) {
			Debugger.d(TAG, "should display checked image");
			invertedCheckImgView.setVisibility(View.VISIBLE);
			invertedCheckImgView
					.setCircleBackgroundColorResource(Globals.actionBarColor[Globals
							.getSelectedTheme(context)]);
		} else if (contactEmail.equalsIgnoreCase(selectedAccEmail)) {
			Debugger.d(TAG, "should display user's image");
			UtilsImages.setPicWithViewTreeObserver(imgView,
					childAccount.getBase64Photo(), context);
			invertedCheckImgView.setVisibility(View.INVISIBLE);
		} else if (!TextUtils.isEmpty(picStrB64) && picStrB64.length() >= 20) {
			Debugger.d(TAG, "should display contact image");
			UtilsImages.setPicWithViewTreeObserver(imgView, picStrB64, context);
			invertedCheckImgView.setVisibility(View.INVISIBLE);
		} else {
			Debugger.d(TAG, "should display default image");
			UtilsImages.setPicWithViewTreeObserver(imgView,
					R.drawable.ic_avatar_80, context);
			invertedCheckImgView.setVisibility(View.INVISIBLE);
		}
	}

	// check whether the calendar objects represent the same day
	public static boolean sameDay(Calendar cal1, Calendar cal2) {
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2
						.get(Calendar.DAY_OF_YEAR);
	}

	// check whether the first calendar is the day before the second
	public static boolean yesterday(Calendar cal1, Calendar cal2) {
		// The day before is counted back on a copy, so December 31 is yesterday on January 1.
		Calendar dayBefore = (Calendar) cal2.clone();
		dayBefore.add(Calendar.DAY_OF_YEAR, -1);
		return sameDay(cal1, dayBefore);
	}

	/**
	 * Being offline takes precedence over the empty-folder text.
	 */
	private View getEmptyView(ViewGroup parent) {
		Debugger.d(TAG, "getEmptyView");
		View v = inflater.inflate(R.layout.item_empty, parent, false);
		TextView tv = (TextView) v.findViewById(R.id.textViewEmptyItem);
		if (!Utils.internetConnected(context))
			tv.setText(R.string.no_internet_dialog_title);
		else
			tv.setText(String.format("Your %s folder is empty!",
					folder.getName()));
		return v;
	}

	/**
	 * Html.fromHtml puts U+FFFC in place of embedded objects such as images. That character and
	 * newlines become spaces, and the ends are trimmed, so the preview stays on one line.
	 */
	public static CharSequence stripObj(String str) {
		return str.replace('\n', ' ').replace('\uFFFC', ' ').trim();
	}

	
	/**
	 * Moves the paging offset to the current row count, so with 25 rows loaded the next request
	 * starts at 25.
	 */
	@Override
    public void notifyDataSetChanged() {
	    super.notifyDataSetChanged();
	    startInt = getCount();
    }

	/**
	 * An inner class that shares list, startInt, empty, folder, rotate and pendingView with the
	 * outer adapter. It wraps the adapter it is given to add the loading row.
	 */
	public class EndlessInboxListAdapterNew extends EndlessAdapter implements SoapCall.OnSoapCallCompleteListener {

		private String username;
		private String password;
		private boolean enabled;
		private ArrayList<Message> tempLst;

		/**
		 * Background running is turned off, so the library does not finish loading by itself;
		 * postSoapCall calls onDataReady when the reply arrives. Paging is enabled only when an
		 * account is selected.
		 */
		public EndlessInboxListAdapterNew(ListAdapter list) {
			super(list);

			setAnimation();
			setRunInBackground(false);
			startInt = NewMessageListAdapterNew.this.list.size();
			ChildAccount selectedChildAccount = AppFields
					.getSelectedChildAccount();
			if (selectedChildAccount != null) {
				username = selectedChildAccount.getUsername();
				password = selectedChildAccount.getPassword();
				enabled = true;
			}

		}

		/**
		 * Turns once about its own centre every 600 ms and repeats without end.
		 */
		private void setAnimation() {
			rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(600);
			rotate.setRepeatMode(Animation.RESTART);
			rotate.setRepeatCount(Animation.INFINITE);
		}

		/**
		 * Reuses the inbox row layout with its content views hidden and the throbber shown and
		 * spinning.
		 */
		@SuppressLint("InflateParams")
		@Override
		protected View getPendingView(ViewGroup parent) {
			View row = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_inbox, null);

			pendingView = row.findViewById(R.id.textViewSubjectMessage);
			pendingView.setVisibility(View.GONE);

			pendingView = row.findViewById(R.id.textViewFrom);
			pendingView.setVisibility(View.GONE);

			pendingView = row.findViewById(R.id.imageViewContactImage);
			pendingView.setVisibility(View.GONE);

			pendingView = row.findViewById(R.id.textViewDateTime);
			pendingView.setVisibility(View.GONE);

			pendingView = row.findViewById(R.id.throbber);
			pendingView.setVisibility(View.VISIBLE);

			startProgressAnimation();

			return (row);
		}

		void startProgressAnimation() {
			if (pendingView != null)
				pendingView.startAnimation(rotate);

		}

		/**
		 * Left empty because the new rows are appended in onDataReady instead.
		 */
		@Override
		protected void appendCachedData() {
		}

		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}

		/**
		 * When enabled, the fetched page in tempLst is appended to the shared list. Otherwise a
		 * blank message is added and removed and appending stops for good. For folder "0" the list
		 * is merged into the in-memory set both before and after appending. An empty result sets
		 * empty and leaves one blank row, so getCount is 1 and getView can show the empty state.
		 */
		@Override
		public void onDataReady() {
			Debugger.d(TAG, "onDataReady");
			Debugger.d(TAG, "called enabled: " + enabled);
			if (folder.getId().contentEquals("0") && tempLst != null){
				TreeSet<Message> messageSet = AppFields.readMessageSetFromMemory();
				messageSet.addAll(list);
				AppFields.updateMessageSetInMemory(messageSet);
				Debugger.d(TAG, "called " + messageSet.size());
			}
			Debugger.d(TAG, "message.list: " + String.valueOf(list));
			if (enabled) {
				for(Message message : tempLst){
					Debugger.d(TAG, "called containsMessage: " + 
				(new MessageDB(context).getMessage(AppFields.getSelectedChildAccount(), message.getMailId()) != null));
					list.add(message);
				}
			} else {
				addBlankMessage();
				removeBlankMessage();
				stopAppending();
			}		
			if (folder.getId().contentEquals("0") && tempLst != null){
				TreeSet<Message> messageSet = AppFields.readMessageSetFromMemory();
				messageSet.addAll(list);
				AppFields.updateMessageSetInMemory(messageSet);
				Debugger.d(TAG, "called " + messageSet.size());
			}
			if(list.size()==0){
				empty = true;
				addBlankMessage();
			}
			super.onDataReady();
		}
		
		private Message getBlankMessage(){
			return new Message("", "", "");
		}
		
		private void addBlankMessage(){
				list.add(getBlankMessage());
		}
		
		private void removeBlankMessage(){
			list.remove(getBlankMessage());
		}

		/**
		 * Starts the request and returns enabled; returning false tells the library there is
		 * nothing more to load.
		 */
		@Override
		protected boolean cacheInBackground() throws Exception {
			Debugger.d(TAG, "cacheInBackground() called");
			if (enabled) {
				callWeberviceForMessageHeaders(startInt);
			}
			return enabled;
		}

		public void callWeberviceForMessageHeaders(int startInt) {
			Debugger.d(TAG, "callWeberviceForMessageHeaders");
			// The folder id must be a decimal string, or parseInt throws.
			int folderId = Integer.parseInt(folder.getId());
			Debugger.d(TAG, "folder.getId(): " + folder.getId());
			PropertyInfo[] properties = BelneLorPropertyInfoRequest
					.getMessageHeadersRequestPropertyInfo(username, password,
							folderId, startInt, 10);
			// Request code 0 is the one postSoapCall acts on.
			new BelneLorSoapCall(this,
					properties, 0);
		}

		/**
		 * An empty page turns paging off. A non-empty one clears the empty state, drops the blank
		 * row, moves the offset on (for example from 20 to 30) and stores the page for
		 * onDataReady.
		 */
		@Override
		public void postSoapCall(SoapObject soapResponse, int requestCode) {
			if (requestCode == 0) {
				BelneLorSoapResponse belneLorResponse = new BelneLorSoapResponse(
						context, soapResponse);
				ArrayList<Message> messageHeadersLocal = belneLorResponse
						.getMessageHeadersResponse();
				Debugger.d(TAG,
						"returning with size: " + messageHeadersLocal.size());
				Debugger.d(TAG,
						"returning with size: " + messageHeadersLocal.toString());
				if (messageHeadersLocal.size() == 0){
					enabled = false;
				}
				else{
					empty = false;
					removeBlankMessage();
					startInt = startInt
							+ 10;
					tempLst = messageHeadersLocal;
				}
				onDataReady();
			}
		}

		/**
		 * Returns the outer adapter's list itself, so changes made through it show in both
		 * adapters.
		 */
		public ArrayList<Message> getMessageLst() {
			return list;
		}
	}

	public interface OnMessageSelectedListener {
		/**
		 * Called with true when a row's thumbnail selects it and with false when it deselects it.
		 */
		void messageSelected(Message messageObject, boolean selectionStatus);
	}
	
	public interface MyOnItemClickListener {
		/**
		 * Receives the tapped message and its list position.
		 */
		void onItemClicked(Message messageObject, int position);
	}
}
