/*
 * Shows a mail folder's message headers as list rows and loads more of them from a SOAP service as
 * the user scrolls. The outer adapter holds the rows in one list and binds each row through a
 * ViewHolder: sender, a subject-and-body preview, a date label and a thumbnail that also works as
 * a checkbox. Row taps and check toggles go to two listener interfaces. The inner endless adapter
 * shares that list and the next-page offset with the outer adapter. It asks the service for ten
 * headers at a time, appends those with no local copy and, for folder id "0", stores them in the
 * message database and the in-memory set; when no rows remain, a blank message is added so the
 * empty view can still be drawn.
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
import android.view.View.OnClickListener;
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
import org.belnelor.belnelor1.soap.SoapCall.OnSoapCallCompleteListener;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.Globals;
import org.belnelor.belnelor1.util.Utils;
import org.belnelor.belnelor1.util.UtilsFormat;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.util.UtilsModel;
import org.belnelor.belnelor1.view.JellyBeanSpanFixTextView;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Adapter over a mutable list of messages; rows are reused through ViewHolder tags, and the check
 * state and the dual-pane highlight are kept by row position rather than by message.
 */
@SuppressLint("UseSparseArrays")
public class NewMessageListAdapter extends BaseAdapter {

  public static final String TAG = "MessageListAdapter";

  /**
   * Gates only the log calls wrapped in if(DEBUG); the other Debugger calls run regardless.
   */
  private static final boolean DEBUG = true;

  /**
   * Rows in display order: the constructor's set order first, then each fetched page appended at
   * the end by the endless adapter, which works on this same list.
   */
  private ArrayList<Message> list;

  private Activity context;

  private LayoutInflater inflater;

  private Folder folder;

  private OnMessageSelectedListener messageSelectedListener;

  /**
   * Positions of checked rows, each mapped to itself; a position is present while that row counts
   * as checked.
   */
  private Map<Integer, Integer> checkedMap;
  
  private MyOnItemClickListener myOnItemClickListener;
  
  private boolean parentDualpane;
  
  /**
   * Position highlighted in dual-pane mode; as an int field it starts at 0, so the first row is
   * highlighted until a row is tapped.
   */
  private int visibleMessage;
  
  private boolean isFromInboxFragment;
  
  private InboxFragment inboxFragment;
  
  /**
   * Offset of the next page to request; set from the list size, advanced by 10 for each non-empty
   * page and reset to getCount() on every notifyDataSetChanged.
   */
  private int startInt;

  /**
   * Spin animation built by the endless adapter and run on the pending row's throbber.
   */
  private RotateAnimation rotate = null;

  /**
   * Scratch reference used while building the pending row; once getPendingView returns it points
   * at the throbber.
   */
  private View pendingView = null;

  /**
   * A null set becomes an empty one with the model's comparator, so the copy below works and the
   * adapter starts with no rows. The set is copied into a new list, so later changes to the set do
   * not reach the adapter.
   */
  @SuppressLint("UseSparseArrays")
  public NewMessageListAdapter(
      Activity context,
      TreeSet<Message> set,
      Folder folder,
      OnMessageSelectedListener messageSelectedListener, 
      MyOnItemClickListener myOnItemClickListener, 
      boolean parentDualpane,
      boolean isFromInboxFragment, 
      InboxFragment inboxFragment) {
    this.context = context;
    this.isFromInboxFragment = isFromInboxFragment;
    this.inboxFragment = inboxFragment;
    
    if(set == null) {
      set = new TreeSet<Message>(UtilsModel.getMessageTreeSetComparator());
    }
    
    this.list = new ArrayList<Message>(set); 
    this.inflater = LayoutInflater.from(this.context);
    this.folder = folder;
    this.messageSelectedListener = messageSelectedListener;
    this.myOnItemClickListener = myOnItemClickListener;
    this.parentDualpane = parentDualpane;
    
    this.checkedMap = new HashMap<Integer, Integer>();
  }

  @Override
  public int getCount() {
    return this.list.size();
  }

  @Override
  public Message getItem(int location) {
    return list.get(location);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

      // Set by the endless adapter when no messages came back and a blank placeholder was added.
      // Outside the inbox fragment, that placeholder row is drawn as the empty-folder view; with
      // an inbox fragment, the fragment is told and a normal row is still built below.
      if(empty) {
        if(isFromInboxFragment && inboxFragment != null) {
          inboxFragment.inboxEmpty();
        } else {
          return getEmptyView(parent);
        }
      }


      View row = null; 

      ViewHolder viewHolder = null;

      // Rows from getPendingView and getEmptyView carry no tag, so they are never reused as
      // message rows; a fresh row and holder are inflated instead.
      if (convertView == null || convertView.getTag() == null) {  
        //Get new view

        viewHolder = new ViewHolder();

        row = inflater.inflate(R.layout.item_inbox, parent, false);
        viewHolder.layout = (RelativeLayout)row;
        viewHolder.tvFrom = (TextView) row.findViewById(R.id.textViewFrom);
        viewHolder.tvDateTime = (TextView) row.findViewById(R.id.textViewDateTime); 
        viewHolder.tvSubjectMessagePreview = (JellyBeanSpanFixTextView) row.findViewById(R.id.textViewSubjectMessage);
        viewHolder.ivContactThumbnail = (CircleImageView) row.findViewById(R.id.imageViewContactImage);
        // Gives the thumbnail a white fill and a border in the current theme's action bar color,
        // once per inflated row.
        changeColorAccordingToTheme(viewHolder.ivContactThumbnail);
        viewHolder.ivCheck = (CircleImageView) row.findViewById(R.id.ivCheck);
        viewHolder.triangle= row.findViewById(R.id.triangle);

        row.setTag(viewHolder);

      } else {
        //Get existing view
        row = convertView;
        viewHolder = (ViewHolder) row.getTag();
      }

      // Set again on every bind, since a recycled row may have shown another position.
      viewHolder.position = position;
      
      final Message messageObject = getItem(position); 
      
      final ChildAccount selectedChildAccount = AppFields.getSelectedChildAccount();
      // The sender address is looked up in the contact database for the selected account on each
      // bind; a null contact falls back to the sender name and, in setImage, to the default
      // avatar.
      final Contact contact = new ContactDB(context).getContact(selectedChildAccount, messageObject.getMailFrom());
      
      View.OnClickListener onClickListenerRow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Debugger.d(TAG, "onClick layout");
          if(myOnItemClickListener!=null){
        	// Recording the tapped position before notifying lets the rebind move the dual-pane
        	// highlight; the overridden notifyDataSetChanged also resets startInt to the row
        	// count.
        	visibleMessage = position;
            myOnItemClickListener.onItemClicked(messageObject, position);
            notifyDataSetChanged();
          }
        }
        
      };
      // Captures the holder for the listener; because holders are reused, the listener redraws
      // whichever row that holder backs when it is tapped.
      final ViewHolder viewHolderLocal = viewHolder;
      View.OnClickListener onClickListenerThumbnail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Debugger.d(TAG, "onClick");

          // Tapping the thumbnail toggles the position in checkedMap, tells the selection listener
          // the new state and redraws only this thumbnail instead of the whole list.
          boolean isChecked = false;

          //Checking contact
          if(checkedMap.containsKey(position)) {
            checkedMap.remove(position);

            if(messageSelectedListener!=null){//update bottom layout to the bottom fragment
              messageSelectedListener.messageSelected(messageObject, false);
            }

            isChecked = false;
          } else {
            checkedMap.put(position, position);

            if(messageSelectedListener!=null){//update bottom layout to the bottom fragment
              messageSelectedListener.messageSelected(messageObject, true);
            }

            isChecked = true;
          }
          setImage(context, viewHolderLocal.ivContactThumbnail, contact, selectedChildAccount, isChecked, viewHolderLocal.ivCheck);
        }
      };
      
      boolean isChecked = checkedMap.containsKey(position);

      getViewImpl(context, viewHolder, messageObject, selectedChildAccount, contact, isChecked, position, onClickListenerThumbnail, onClickListenerRow, 
    		  parentDualpane, visibleMessage);

      return row;
  }

  private void changeColorAccordingToTheme(CircleImageView view) {
		if(view!=null){
			view.setCircleBackgroundColor(context.getResources().getColor(R.color.white));
			view.setBorderColor(context.getResources().getColor(Globals.actionBarColor[Globals.getSelectedTheme(context)]));	    
		}
	}

/**
 * Static, so it reads no adapter fields and gets everything through its parameters. The name shown
 * is the contact's saved name when it is not empty, otherwise the sender name.
 */
public static void getViewImpl(Context context, ViewHolder viewHolder, Message messageObject, 
      ChildAccount selectedChildAccount, 
      Contact contact, boolean isChecked, int position, OnClickListener onClickListenerThumbnail, OnClickListener onClickListenerRow,
      boolean parentDualpane, int visibleMessage) {

    Debugger.d(TAG, "messageObject.getSenderName(): " + messageObject.getSenderName());
    Debugger.d(TAG, "messageObject.getMailFrom(): " + messageObject.getMailFrom());

    String senderName = messageObject.getSenderName();
    String contactName = null;
    if(contact == null) {
      contactName = null;
    } else {
      contactName = contact.getContactName();
    }
    // The subject is plain text; it is escaped because the preview is parsed as HTML.
    String subject = TextUtils.htmlEncode(String.valueOf(messageObject.getMailSubject()));
    String body = messageObject.getMailMessage();

    // The body is rendered from HTML with the project's tag handler only to get its visible text
    // for the preview.
    Spanned htmlMsg = Html.fromHtml(body, null, UtilsFormat.getTagHandler());

    if(!TextUtils.isEmpty(contactName)) {
      viewHolder.tvFrom.setText(contactName);
    } else {
      viewHolder.tvFrom.setText(senderName);
    }

    String markedRead = messageObject.getMailRead();

    // Only the exact value "Y" counts as read; any other value is drawn as unread, with a bold
    // sender and subject.
    if(markedRead.contentEquals("Y")) {
      viewHolder.tvFrom.setTypeface(null, Typeface.NORMAL);
    } else {
      // The subject is wrapped in HTML bold tags, so it is parsed as HTML again below.
      subject = "<b>" + subject + "</b>";  
      viewHolder.tvFrom.setTypeface(null, Typeface.BOLD);
    }

    // The rendered body is plain text again, escaped so that its brackets and ampersands stay.
    String subjectBody = subject + " -- " + stripObj(TextUtils.htmlEncode(htmlMsg.toString()));

    // Example: unread subject "A&B" with body "<p>hi<br>there</p>" gives "<b>A&amp;B</b> -- hi
    // there", which is shown as a bold "A&B" followed by " -- hi there".
    viewHolder.tvSubjectMessagePreview.setText(Html.fromHtml(subjectBody));

    setImage(context, viewHolder.ivContactThumbnail, contact, selectedChildAccount, isChecked, viewHolder.ivCheck);
    viewHolder.ivContactThumbnail.setOnClickListener(onClickListenerThumbnail);

    // Label rule: time of day for today, "Yesterday" for the calendar day before, otherwise the
    // date; a null date leaves the label empty.
    Date serverDate = messageObject.getPostDateLocal();

    String dateTimeStr = "";

    if(serverDate != null) {
      Calendar serverDateCal = Calendar.getInstance();
      serverDateCal.setTime(serverDate);

      Calendar todayCal = Calendar.getInstance();

      if(sameDay(serverDateCal, todayCal)) {
        dateTimeStr = UtilsFormat.TIME_OUTPUT_FORMATTER.format(serverDate);
      } else {
        if(yesterday(serverDateCal, todayCal)) {
          dateTimeStr = "Yesterday";
        } else {
          dateTimeStr = UtilsFormat.DATE_OUTPUT_FORMATTER.format(serverDate);
        }
      }
    }

    Debugger.d(TAG, "serverDateLocal.toString(): " + String.valueOf(serverDate));
    Debugger.d(TAG, "dateTimeStr: " + dateTimeStr);

    viewHolder.tvDateTime.setText(dateTimeStr);

    // All three branches set both the background and the triangle, so a recycled row never keeps
    // another position's highlight.
    viewHolder.layout.setOnClickListener(onClickListenerRow);
    if(parentDualpane && position == visibleMessage){
    	viewHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.semi_transp_hint_lt_blue));
    	viewHolder.triangle.setVisibility(View.VISIBLE);
    }else if(parentDualpane){
    	viewHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.semi_transparent_hint));
	    viewHolder.triangle.setVisibility(View.GONE);
    }
    else{
    	viewHolder.layout.setBackgroundColor(Color.WHITE);
	    viewHolder.triangle.setVisibility(View.GONE);
    }
    
}

/**
 * Shows either the check overlay or a picture. With no selected account it changes nothing. When
 * checked, only the overlay is shown in the theme color, and the picture underneath is left as it
 * was.
 */
public static void setImage(Context context, ImageView ivContactThumbnail, Contact contact, 
    ChildAccount selectedChildAccount, boolean isChecked, CircleImageView ivCheck) {

  if(selectedChildAccount == null) {
    return;
  }

  String contactUserName = contact == null ? "" : contact.getContactEmail().split("@")[0];
  String currentUserName = selectedChildAccount.getUsername().split("@")[0];
  String picStrB64 = contact == null ? "" : contact.getContactPhoto();

  Debugger.d(TAG, "contactUserName: " + contactUserName);
  Debugger.d(TAG, "selectedChildUserName: " + currentUserName);
  Debugger.d(TAG, "picStrB64: " + (picStrB64.length() > 20 ? picStrB64.substring(0, 20) : picStrB64));

  if(isChecked) {
    Debugger.d(TAG, "should display checked image");
    ivCheck.setVisibility(View.VISIBLE);
    ivCheck.setCircleBackgroundColorResource(Globals.actionBarColor[Globals.getSelectedTheme(context)]);
  } else {
    if(contactUserName.equalsIgnoreCase(currentUserName)) {
      Debugger.d(TAG, "should display user's image");
      UtilsImages.setPicWithViewTreeObserver(ivContactThumbnail, selectedChildAccount.getBase64Photo(), context);
      ivCheck.setVisibility(View.INVISIBLE);
    } else if(!TextUtils.isEmpty(picStrB64) && picStrB64.length() >= 20) {
      Debugger.d(TAG, "should display contact image");
      UtilsImages.setPicWithViewTreeObserver(ivContactThumbnail, picStrB64, context);
      ivCheck.setVisibility(View.INVISIBLE);
    } else {
      Debugger.d(TAG, "should display default image");
      UtilsImages.setPicWithViewTreeObserver(ivContactThumbnail, R.drawable.ic_avatar_80, context);
      ivCheck.setVisibility(View.INVISIBLE);
    }
  }
}

  /**
   * Year and day of year are both compared, so the same date in different years does not match.
   */
  public static boolean sameDay(Calendar cal1, Calendar cal2) {
    return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && 
        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
  }

  /**
   * Counts the day before back on a copy, so on January 1 a message from December 31 is yesterday.
   */
  public static boolean yesterday(Calendar dateCal, Calendar todayCal) {
    Calendar dayBefore = (Calendar) todayCal.clone();
    dayBefore.add(Calendar.DAY_OF_YEAR, -1);
    return sameDay(dateCal, dayBefore);
  }

  /**
   * Builds a fresh untagged row that either reports no internet connection or names the folder as
   * empty.
   */
  private View getEmptyView(ViewGroup parent) {
    Debugger.d(TAG, "getEmptyView");

    View v = inflater.inflate(R.layout.item_empty, parent, false);

    TextView tvEmpty = (TextView) v.findViewById(R.id.textViewEmptyItem); 

    if(!Utils.internetConnected(context)) {
      tvEmpty.setText(R.string.no_internet_dialog_title);
    } else {
      tvEmpty.setText(String.format("Your %s folder is empty!", this.folder.getName()));
    }

    return v;
  }

  /**
   * Flattens the preview to one line: line breaks and the object replacement placeholders left by
   * HTML rendering become spaces, and the ends are trimmed; inner runs of spaces stay.
   */
  public static CharSequence stripObj(String body) {

    body = body.replace('\n', ' ');
    body = body.replace('\uFFFC', ' '); // Object replacement character

    body = body.trim();
    return body;
  }

  /*
   * Soap Request 
   */

  private boolean empty = false;


  /**
   * Endless wrapper that appends pages of headers to the outer list as the user reaches the end,
   * showing a spinning row while a page loads.
   */
  public class EndlessInboxListAdapter extends EndlessAdapter implements OnSoapCallCompleteListener {

    private ArrayList<Message> tempLst;

    private String username, password;

    private boolean enabled;
    
    /**
     * enabled is set only when a child account is selected; without one, cacheInBackground makes
     * no request and returns false.
     */
    public EndlessInboxListAdapter(ListAdapter wrapped) {
      super(wrapped);

      setAnimation();

      // With background running off, the library calls cacheInBackground on the UI thread and
      // waits for onDataReady, which postSoapCall calls once the reply is handled.
      setRunInBackground(false);

      // The first request starts after the rows already held; for example, 20 rows give offset 20.
      startInt = list.size();

      if(AppFields.getSelectedChildAccount() != null) {
        username = AppFields.getSelectedChildAccount().getUsername();
        password = AppFields.getSelectedChildAccount().getPassword();
        enabled = true;
      }
    }


    private void setAnimation() {
      rotate = new RotateAnimation(0, 360,
          RotateAnimation.RELATIVE_TO_SELF, 0.5f,
          RotateAnimation.RELATIVE_TO_SELF, 0.5f);

      // One full turn about the view's center every 600 ms, repeated without end.
      rotate.setDuration(600);
      rotate.setRepeatMode(RotateAnimation.RESTART);
      rotate.setRepeatCount(Animation.INFINITE);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getPendingView(ViewGroup parent) {

      // The message fields of this row are hidden and only the throbber is shown and spun.
      View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox, null);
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

      return(row);
    }

    void startProgressAnimation() {
      if(pendingView != null) {
        pendingView.startAnimation(rotate);
      }
    }

    @Override
    public boolean isEnabled(int position) {
      return super.isEnabled(position);
    }

    /**
     * Reached from postSoapCall, where enabled still being true means a non-empty page was just
     * stored in tempLst. For folder id "0", the list is merged into the in-memory set both before
     * and after the new rows are added.
     */
    @Override
    public void onDataReady() {
      Debugger.d(TAG, "onDataReady");

      Debugger.d(TAG, "called enabled: " + enabled);
      if(folder.getId().contentEquals("0")) {
        if(tempLst != null) {
          TreeSet<Message> messageSet = AppFields.readMessageSetFromMemory();
          messageSet.addAll(NewMessageListAdapter.this.list);
          AppFields.updateMessageSetInMemory(messageSet);
          Debugger.d(TAG, "called " + messageSet.size());
        }
      }

      if(enabled) {
        for(Message m: tempLst) {
          boolean containsMessage = false;

          // A message already in the local database is skipped, so only headers with no stored
          // copy are appended; for folder "0" each new one is then stored as well.
          Message local = new MessageDB(context).getMessage(AppFields.getSelectedChildAccount(), m.getMailId());
          if(local != null) {
            containsMessage = true;
          } else {
            containsMessage = false;
          }

          Debugger.d(TAG, "called containsMessage: " + containsMessage);

          if(!containsMessage) {
            NewMessageListAdapter.this.list.add(m);
            Debugger.d(TAG, "called containsMessage: " + containsMessage);
            if(folder.getId().contentEquals("0")) {
              new MessageDB(context).addMessage(AppFields.getSelectedChildAccount(), m);
            }
          }          
        }  
      } else {
        // No more messages on the server: stop loading further pages
        addBlankMessage();
        removeBlankMessage();
        stopAppending();
      }
      
      if(folder.getId().contentEquals("0")) {
        if(tempLst != null) {
          TreeSet<Message> messageSet = AppFields.readMessageSetFromMemory();
          messageSet.addAll(NewMessageListAdapter.this.list);
          AppFields.updateMessageSetInMemory(messageSet);
          Debugger.d(TAG, "called " + messageSet.size());
        }
      }

      // With no rows, getView would never run; a blank message gives the list one row, and the
      // empty flag makes it draw as the empty view.
      if(NewMessageListAdapter.this.list.size() == 0) {
        NewMessageListAdapter.this.empty = true;
        addBlankMessage();
      }
      
      super.onDataReady();
    }

    private Message getBlankMessage() {
      return new Message("", "", "");
    }

    private void addBlankMessage() {
      NewMessageListAdapter.this.list.add(getBlankMessage());
    }

    private void removeBlankMessage() {
      NewMessageListAdapter.this.list.remove(getBlankMessage());
    }

    /**
     * The return value tells the library whether to keep appending; false, as after an empty page
     * or with no account, ends paging.
     */
    @Override
    protected boolean cacheInBackground() throws Exception {

      Debugger.d(TAG, "cacheInBackground() called");

      if(enabled) {
        callWeberviceForMessageHeaders(startInt);
      }

      return(enabled);
    }

    /**
     * Nothing is left to append here, because pages are added to the outer list inside
     * onDataReady.
     */
    @Override
    protected void appendCachedData() {
      
    };

    /**
     * Asks for 10 headers of the current folder starting at start; the folder id must parse as an
     * int. The reply is handled in postSoapCall under request type 0.
     */
    public void callWeberviceForMessageHeaders(int start){
      if(DEBUG) Debugger.d(TAG, "callWeberviceForMessageHeaders");

      int folderId  = Integer.parseInt(folder.getId());

      Debugger.d(TAG, "folder.getId(): " + folder.getId());

      PropertyInfo[] keyValuePairs = BelneLorPropertyInfoRequest.getMessageHeadersRequestPropertyInfo(username, password, folderId, start, 10);

      new BelneLorSoapCall(this, keyValuePairs, 0);
    }

    /**
     * An empty page turns paging off. Otherwise it clears the empty flag, drops the blank
     * placeholder and advances the offset by the page size (20 becomes 30) before onDataReady adds
     * the rows.
     */
    @Override
    public void postSoapCall(SoapObject soapObject, int requestType) {
      if(requestType == 0) {
        BelneLorSoapResponse belneLorSoapResponse = new BelneLorSoapResponse(context, soapObject);
        ArrayList<Message> messageLst = belneLorSoapResponse.getMessageHeadersResponse();

        if(DEBUG) {
          Debugger.d(TAG, "returning with size: " + messageLst.size());	
        }

        Debugger.d(TAG, "returning with size: " + messageLst.toString());

        if(messageLst.size() == 0) {
          enabled = false;
        } else {
          empty = false;
          removeBlankMessage();
          startInt += 10;
          tempLst = messageLst;
        }

        onDataReady();
      }
    }
    
	/**
	 * Returns the outer list itself rather than a copy, so changes made through it show up in the
	 * adapter.
	 */
	public ArrayList<Message> getMessageLst(){
		return NewMessageListAdapter.this.list;
	}
  }
  
  /**
   * Keeps the next-page offset equal to the number of rows held whenever the data is refreshed.
   */
  @Override
  public void notifyDataSetChanged() {
	  super.notifyDataSetChanged();
	  startInt = getCount();
  }

  /**
   * isSelected is true when a thumbnail tap checks the row and false when it unchecks it.
   */
  public interface OnMessageSelectedListener {
	  void messageSelected(Message m, boolean isSelected);
  }

  public interface MyOnItemClickListener {
	  void onItemClicked(Message message, int position);
  }

  /**
   * Subviews of one inbox row, stored as the row's tag so that reuse skips findViewById; position
   * is the row currently bound.
   */
  public static class ViewHolder {
	RelativeLayout				layout;
    TextView					tvFrom;
    TextView					tvDateTime;
    JellyBeanSpanFixTextView	tvSubjectMessagePreview;
    public CircleImageView		ivContactThumbnail;
    public CircleImageView      ivCheck;
    public int					position;
	View triangle;
  }

}
