/*
 * Shows the inbox of the selected child account as a list and lets the user act on selected
 * messages. On resume, once InstanceVerifier reports success, cached data is read from the
 * database on a worker thread. Then, on the UI thread, setNewAdapter builds the list from the
 * in-memory message set in AppFields and a SOAP request asks for up to 20 message headers.
 * postSoapCall passes the headers to addMessageListToSet, which merges them into that set and
 * MessageDB and rebuilds the list only if something was new. selectedMessages and msgReadArr are
 * filled by the adapter's selection callback and decide which options menu is inflated. Delete,
 * mark and move actions finish by clearing them through hideCheckboxs; in a two-pane layout the
 * fragmentRight container holds a ReadMessageFragment.
 */
package org.belnelor.belnelor1.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.MainActivity;
import org.belnelor.belnelor1.activity.MenuActivity;
import org.belnelor.belnelor1.adapter.NewMessageListAdapter;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.dialog.MyProgressDialog;
import org.belnelor.belnelor1.fragment.abs.TrackedActionBarFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.Folder;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.model.MessageDB;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.task.WaitAndDoXTask;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.InstanceVerifier;
import org.belnelor.belnelor1.util.Utils;
import org.belnelor.belnelor1.util.UtilsCache;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.util.UtilsModel;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Receives SOAP results for request codes 0, 11, 16 and 13 in postSoapCall, and pull-to-refresh
 * events from the swipe layout in onRefresh.
 */
public class InboxFragment extends TrackedActionBarFragment implements SoapCall.OnSoapCallCompleteListener, SwipeRefreshLayout.OnRefreshListener {
	private static final boolean DEBUG = true;
	private static final String TAG = "InboxFragment";
	/**
	 * Messages currently ticked in the list, in the order they were ticked. msgReadArr holds each
	 * selected message's getMailRead() string, added in the same order, and its first entry picks
	 * the single-pane menu.
	 */
	private Set<Message> selectedMessages;
	private ArrayList<String> msgReadArr;
	private SwipeRefreshLayout mSwipeLayout;
	private ListView mListView;
	/**
	 * True only while the two-pane right side shows a message opened by setNewAdapter; it selects
	 * the read-message menus.
	 */
	private boolean messageShowing;
	/**
	 * Derived from the inflated layout in onCreateView, so it is valid from then on.
	 */
	private boolean multipane;
	/**
	 * While true, onResume does not reload. speakMessage sets it, and the speech listener clears
	 * it on the SPEECH_READ or SPEECH_STOP markers.
	 */
	private boolean speech;
	private NewMessageListAdapter.EndlessInboxListAdapter adapter;
	/**
	 * Always false; passed on to ReadMessageFragment.newInstance and Utils.openMessageActivity.
	 */
	private final boolean parentReading = false;
	/**
	 * Setting this to true stops markTutorialShown from recording anything.
	 */
	private static final boolean DEBUG_TUTORIAL = false;
	TextView textViewEmptyItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) Debugger.d(TAG, "onCreate");
		
		// LinkedHashSet rejects duplicates and keeps tick order, which getMessageIdsCsv then
		// follows when it builds the delete request.
		selectedMessages = new LinkedHashSet<Message>();
		msgReadArr = new ArrayList<String>();
		
		// Without this the host never calls onCreateOptionsMenu or onOptionsItemSelected on this
		// fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (DEBUG) Debugger.d(TAG, "onActivityCreated");
		// multipane is already set here because onCreateView runs before onActivityCreated.
		if (multipane) {
			UtilsImages.setBackground(getView(), getActivity());
		}
	}
	
	/**
	 * Only records that the tutorial was shown.
	 */
	private void markTutorialShown() {
		// Skipped when detached, since the default preferences need a Context; commit() writes to
		// storage before returning.
		if (!DEBUG_TUTORIAL && getActivity() != null) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("inboxTutorialShown", true);
			editor.commit();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (DEBUG) Debugger.d(TAG, "onResume");
		
		// Skipping the reload during speech keeps the list and right pane from being rebuilt under
		// the reader.
		if (!speech) {
			final long timeOnResume = System.currentTimeMillis();

			// The dialog, the database read and the header request all wait until the verifier
			// calls back.
			new InstanceVerifier(getActivity(), getActivity().getIntent().getExtras(),
					new InstanceVerifier.OnInstanceVerifiedListener() {
						
						@Override
						public void onInstanceVerified() {
							// The dialog is dismissed in setNewAdapter or, if the screen goes away
							// first, in onPause.
							MyProgressDialog.start(getActivity(), getString(R.string.loading), getString(R.string.loading) + "...");
							// Taken here on the UI thread: getActivity() can turn null while the read runs.
							final FragmentActivity activity = getActivity();
							
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									// Runs off the UI thread; only after it returns does
									// setNewAdapter read the in-memory message set.
									UtilsCache.readDataFromDB(activity);
									
									final long timeOnReadComplete = System.currentTimeMillis();
									
									Debugger.d(TAG, "time for read = " + (timeOnReadComplete - timeOnResume) + "ms");
									
									// If the activity is gone or finishing, neither the list nor
									// the header request is started.
									if (activity != null && !activity.isFinishing()) {
										activity.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												// The cached list is shown first, and the network
												// request follows.
												setNewAdapter();
														
												Debugger.d(TAG, "time between read and get = " + (System.currentTimeMillis() - timeOnReadComplete) + "ms");
														
												int maxMessages = 20;
												callGetMessageHeaders(maxMessages);
											}
										});
									}
								}
							}).start();
						}
					});
		}
	}
	
	@Override
	public void onPause() {
		if (DEBUG) Debugger.d(TAG, "onPause");
		// Dismissing here keeps the loading dialog from outliving the visible screen.
		MyProgressDialog.stop();
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (DEBUG) Debugger.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_inbox, container, false);

		// Must run before any code below reads multipane.
		setMultiPane(view);

		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		mSwipeLayout.setOnRefreshListener(this);
		mListView = (ListView) view.findViewById(R.id.listView);
		textViewEmptyItem = (TextView) view.findViewById(R.id.textViewEmptyItem);
		// Pull-to-refresh is enabled only when the list is at its very top. If the first row is
		// scrolled so its top is at -30, the listener disables it and a downward drag scrolls the
		// list instead.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				boolean enable = false;
				if(mListView != null && mListView.getChildCount() > 0){
					// check if the first item of the list is visible
					boolean firstItemVisible = mListView.getChildAt(0).isShown();
					// check if the top of the first item is visible
					boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
					// enabling or disabling the refresh layout
					enable = firstItemVisible && topOfFirstItemVisible;
				}
				// With no child rows, enable stays false, so refresh is disabled while the list is
				// empty.
				mSwipeLayout.setEnabled(enable);
			}
		});
		return view;
	}
	
	/**
	 * Hides the list and shows the empty text; setNewAdapter makes the list visible again once the
	 * message set is non-empty.
	 */
	public void inboxEmpty() {
		mListView.setVisibility(View.GONE);
		textViewEmptyItem.setVisibility(View.VISIBLE);
		textViewEmptyItem.setText("Your Inbox folder is empty!");
	}

	/**
	 * Timing marks for debug logs, set in callGetMessageHeaders, postSoapCall case 0 and
	 * addMessageListToSet, in that order.
	 */
	private long startGetMessagesCall, finishGetMessagesCall, finishAddMessages;

    @Override
    public void onRefresh() {
        if (DEBUG) Debugger.d(TAG, "onRefresh");

		// The spinner is stopped in addMessageListToSet, or in postSoapCall on an OutOfMemoryError
		// or a new-message count of zero.
		mSwipeLayout.setRefreshing(true);
		// Stored messages are removed before the header request goes out; addMessageListToSet then
		// merges the response into the in-memory set.
		UtilsModel.removeAllMessages(getActivity());
		
		int maxMessages = 20;
		callGetMessageHeaders(maxMessages);
    }

	private void setMultiPane(View view) {
		// The fragmentRight container exists only in layouts that have a right pane, so its
		// presence decides two-pane mode.
		if (view.findViewById(R.id.fragmentRight) != null) {
			multipane = true;
		} else {
			multipane = false;
		}
	}
	
	private void setupReadMessageFrag(Message message, Folder folder) {
		ReadMessageFragment rmf = ReadMessageFragment.newInstance(message, folder, multipane, parentReading);
		// commitAllowingStateLoss lets this run from asynchronous callbacks after the state is
		// saved without throwing, at the cost of the pane possibly not being restored.
		getChildFragmentManager().beginTransaction().replace(R.id.fragmentRight, rmf).commitAllowingStateLoss();
	}
	
	private void clearReadMessageFrag() {
		// An empty Fragment blanks the right pane when there is no message to show.
		getChildFragmentManager().beginTransaction().replace(R.id.fragmentRight, new Fragment()).commitAllowingStateLoss();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (DEBUG) Debugger.d(TAG, "onCreateOptionsMenu");
		if (DEBUG) Debugger.d(TAG, "multipane: " + multipane);
		
		// Hides items already in the menu so only this fragment's items appear, unless a selection
		// re-shows them below.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(false);
		}
		
		int selectedResourceId;
		int unSelectedResourceId;
		
		// Two-pane with a message open uses the read-message menus, and two-pane without one uses
		// the no_message variants. Single pane chooses its selected menu from the first ticked
		// message's read flag.
		if (multipane && messageShowing) {
			selectedResourceId = R.menu.inbox_read_message_items_selected;
			unSelectedResourceId = R.menu.inbox_read_message_select_items;
		} else if (multipane) {
			selectedResourceId = R.menu.inbox_read_message_items_selected_no_message;
			unSelectedResourceId = R.menu.inbox_read_message_select_items_no_message;
		} else {
			if (!isFirstSelectedMailRead()) {
				selectedResourceId = R.menu.inbox_items_selected_options;
			} else {
				selectedResourceId = R.menu.inbox_items_un_selected_options;
			}
			unSelectedResourceId = R.menu.inbox_select_items;
		}
		
		if (selectedMessages.size() > 0) {
			inflater.inflate(selectedResourceId, menu);
			// This loop makes every item visible, including those hidden at the top of the method.
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(true);
			}
		} else {
			// With nothing ticked, the items hidden above stay hidden.
			inflater.inflate(unSelectedResourceId, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (DEBUG) Debugger.d(TAG, "onOptionsItemSelected");   
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // This is called when the Home (Up) button is pressed
	            // in the Action Bar.
	        	Intent parentActivityIntent = new Intent(getActivity(), MainActivity.class);
	        	// CLEAR_TOP returns to an existing MainActivity and closes the activities above
	        	// it.
	        	parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	startActivity(parentActivityIntent);
	            return true;
	        case R.id.action_speak:
	        	speakMessage();
	            // break, not return, so speaking also falls through to
	            // super.onOptionsItemSelected.
	            break;
			case R.id.action_change_image:
				Intent intent = new Intent(getActivity(), MenuActivity.class);
				getActivity().startActivity(intent);
				if (DEBUG) Debugger.d(TAG, "R.id.action_change_image");
				return true;
			case R.id.action_folders:
				// Acts on the message shown in the right pane; action_move_to_folder below acts on
				// the ticked messages instead.
				moveMessageToFolder();
				return true;
	        case R.id.action_delete:
	        	deleteMessages();
	            return true;
	        case R.id.action_mark_read:
	        	messagesRead(true);
	        	return true;
	        case R.id.action_mark_unread:
	        	messagesRead(false);
	        	return true;
	        case R.id.action_move_to_folder:
	        	moveToFolder();
	        	return true;
	        default:
	            break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	private boolean isFirstSelectedMailRead() {
		// Only the first ticked message counts. Ticking a message whose flag is not "Y" and then a
		// "Y" one returns false, so inbox_items_selected_options is used.
		if (msgReadArr.size() > 0 && msgReadArr.get(0).equals("Y")) {
			return true;
		} else {
			return false;
		}
	}
	
	public void updateUserImage(Bitmap image) {
		// The image is applied to the selected child account, that account is stored back in
		// AppFields, and the list is redrawn so rows show the new picture.
		ChildAccount childAccount = AppFields.getSelectedChildAccount();
		
		UtilsImages.setChildImage(getActivity(), childAccount, image, this);

		AppFields.setSelectedChildAccount(childAccount);

		imageToUpdateInAdapter();
		
		Toast.makeText(getActivity(), R.string.image_updated, Toast.LENGTH_SHORT).show();
	}
	
	private void speakMessage() {
		if (DEBUG) Debugger.d(TAG, "speakMessage");
		// speech is set before the pane lookup. A missing right pane or a fragment that is not a
		// ReadMessageFragment throws, the exception is caught, and nothing is spoken.
		speech = true;
		try {
			ReadMessageFragment rmf = (ReadMessageFragment)getChildFragmentManager().findFragmentById(R.id.fragmentRight);
			rmf.startSpeakMessageTextProcess(new ReadMessageFragment.OnSpeechCompletedListener() {
				@Override
				public void onSpeechCompleted(String marker) {
					if (DEBUG) Debugger.d(TAG, "onSpeechCompleted");
					// Both the read-to-end and the stop markers end the speech state, so onResume
					// reloads again.
					if (marker.equals(ReadMessageFragment.SPEECH_READ)) {

						speech = false;
						
					} else if (marker.equals(ReadMessageFragment.SPEECH_STOP)) {

						speech = false;
						
					}
				}
			});
		} catch (NullPointerException e) {
			
		} catch (ClassCastException e) {
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Results are forwarded only to a right-pane reader; in single pane they are dropped.
		if (multipane) {
			ReadMessageFragment rmf = (ReadMessageFragment)getChildFragmentManager().findFragmentById(R.id.fragmentRight);
			if (rmf != null) {
				rmf.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	private void moveMessageToFolder() {
		if (DEBUG) Debugger.d(TAG, "moveMessageToFolder");
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentRight);
		if (fragment != null) {
			// A blank Fragment put there by clearReadMessageFrag is ignored.
			if (fragment instanceof ReadMessageFragment) {
				ReadMessageFragment readMessageFragment = (ReadMessageFragment)fragment;
				Set<Message> messageSet = new LinkedHashSet<Message>();
				messageSet.add(readMessageFragment.getMessage());
				ReadMessageFragment.goToFolders(getActivity(), messageSet, getInboxFolder());
			}
		}
	}
	
	/**
	 * After marking, hideCheckboxs rebuilds the list and clears the selection. When detached it
	 * throws NullPointerException at invalidateOptionsMenu, after the selection is already
	 * cleared, and that is swallowed here.
	 */
	private void messagesRead(boolean read) {
		if (read) {
			ReadMessageFragment.markMessagesAsRead(getActivity(), selectedMessages);
		} else {
			ReadMessageFragment.markMessagesAsUnread(getActivity(), selectedMessages);
		}
		try {
			hideCheckboxs();
		} catch (NullPointerException e) {
		
        }
	}
	
	private void moveToFolder() {
		// The source folder is always Inbox with id "0", the same folder getInboxFolder returns.
		Folder inboxFolder = new Folder("0", "Inbox");
		ReadMessageFragment.goToFolders(getActivity(), selectedMessages, inboxFolder);
		try {
			hideCheckboxs();
		} catch (NullPointerException e) {
		
        }
	}
	
	private void deleteMessages() {
		callDeleteMessage(selectedMessages);
	}
	
	/**
	 * Every id is followed by a comma, so ids 12 and 40 give "12,40," and an empty set gives "".
	 */
	public static String getMessageIdsCsv(Set<Message> messages) {
		StringBuilder messagesBuilder = new StringBuilder();
		for (Message message : messages) {
			messagesBuilder.append(message.getMailId());
			messagesBuilder.append(",");
		}
		
		String messageIdsCsv = messagesBuilder.toString();
		return messageIdsCsv;
	}
	
	/**
	 * Sends the ids with request code 3. On a result of 1 or more each message is removed locally.
	 * Either way the selection is then cleared.
	 */
	private void callDeleteMessage(final Set<Message> messages) {
		String messageIdsCsv = getMessageIdsCsv(messages);
		if (DEBUG) Debugger.d(TAG, "messageIdsCsv: " + messageIdsCsv);
		
		SoapCall.OnSoapCallCompleteListener listener = new SoapCall.OnSoapCallCompleteListener() {

			@Override
			public void postSoapCall(SoapObject resultsString, int msgCode) {
				BelneLorSoapResponse response = new BelneLorSoapResponse(getActivity(), resultsString);
				int intResult = response.getDeleteMessageResponse();
				if (DEBUG) Debugger.d(TAG, "intResult: " + intResult);
				if (intResult >= 1) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), R.string.messages_deleted, Toast.LENGTH_SHORT).show();

						if (DEBUG) Debugger.d(TAG, "messages.size(): " + messages.size());
						// messages is the selectedMessages set itself, so this loop has to run
						// before hideCheckboxs clears it, or nothing would be removed.
						for (Message message : messages) {
							if (DEBUG) Debugger.d(TAG, "trying to remove message");
							UtilsModel.removeMessage(getActivity(), message);
						}
					}
				} else {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), R.string.message_delete_fail, Toast.LENGTH_SHORT).show();
					}
				}
				try {
					hideCheckboxs();
				} catch (NullPointerException e) {
				
		        }
			}

			
		};

		// Requires a selected child account; its username and password are sent with the ids.
		PropertyInfo[] properties = BelneLorPropertyInfoRequest.getDeleteMessageRequestPropertyInfo(AppFields.getSelectedChildAccount().getUsername(),
				AppFields.getSelectedChildAccount().getPassword(), messageIdsCsv);

		// 3: delete message request
		new BelneLorSoapCall(listener, properties, 3);
	}

	/**
	 * setNewAdapter checks for a detached activity itself, so the NullPointerException can only
	 * come from invalidateOptionsMenu, after the selection lists are cleared.
	 */
	private void hideCheckboxs() throws NullPointerException {
		setNewAdapter();
		selectedMessages.clear();
		msgReadArr.clear();
		getActivity().invalidateOptionsMenu();
	}
	
	/**
	 * Builds a fresh adapter on every call from the in-memory message set, so any earlier ticks
	 * shown in rows are discarded.
	 */
	private void setNewAdapter() {

		final FragmentActivity activity = getActivity();
		
		if (activity != null) {
			final TreeSet<Message> messageSet = AppFields.readMessageSetFromMemory();
			NewMessageListAdapter.OnMessageSelectedListener onMessageSelectedListener = new NewMessageListAdapter.OnMessageSelectedListener() {
				@Override
				public void messageSelected(Message message, boolean selected) {
					if (DEBUG) Debugger.d(TAG, "messageSelected");
					if (selected) {
						// Selection and read flags are appended together to keep the two lists in
						// step.
						selectedMessages.add(message);
						msgReadArr.add(message.getMailRead());
					} else {
						// List.remove(Object) drops the first equal flag string, which may belong
						// to another selected message with the same flag.
						msgReadArr.remove(message.getMailRead());
						selectedMessages.remove(message);
					}

					// The menu is rebuilt on every tick or untick so it matches the selection size
					// and first flag.
					getActivity().invalidateOptionsMenu();
				}
			};
			NewMessageListAdapter.MyOnItemClickListener onItemClickListener = new NewMessageListAdapter.MyOnItemClickListener() {
				@Override
				public void onItemClicked(Message msg, int position) {
					if(msg!= null)
					{
						if (DEBUG) Debugger.d(TAG, "message.isEmpty()" + msg.isEmpty());
						// Messages reporting isEmpty() are not opened.
						if (!msg.isEmpty()) {
							if (DEBUG) Debugger.d(TAG, "open message, position: " + position);
							Folder folder = new Folder("0", "Inbox");
							if (multipane) {
								setupReadMessageFrag(msg, folder);
							} else {
								// position indexes into the list built from the same set the
								// adapter shows, so the message activity starts at the clicked
								// message.
								ArrayList<Message> messages = UtilsModel.setToListMessage(messageSet);
								Utils.openMessageActivity(getActivity(), messages, position, folder, parentReading);
							}
						}
					}
				}
			};
			Folder folder = new Folder("0", "Inbox");
			NewMessageListAdapter adp = new NewMessageListAdapter(activity, messageSet, folder, onMessageSelectedListener, onItemClickListener, multipane, true, this);
			// The endless wrapper is an inner-class instance bound to adp, and it is what the list
			// displays.
			adapter = adp.new EndlessInboxListAdapter(adp);
			mListView.setAdapter(adapter);
			// When the set has messages, the tutorial is marked as shown once WaitAndDoXTask's
			// delay of 100 elapses.
			if (!messageSet.isEmpty()) {				
				// Mail has come: the list replaces the "empty" note inboxEmpty put up.
				mListView.setVisibility(View.VISIBLE);
				textViewEmptyItem.setVisibility(View.GONE);
				WaitAndDoXTask task = new WaitAndDoXTask(100, new WaitAndDoXTask.DoXListener() {
					@Override
					public void doX() {
						markTutorialShown();
					}
				});
				task.execute();
			}
			
			if (multipane) {
				if (!messageSet.isEmpty()) {
					messageShowing = true;
					// The first message in the TreeSet's order is opened automatically, and the
					// menu is invalidated because messageShowing changed.
					setupReadMessageFrag(messageSet.first(), folder);
					getActivity().invalidateOptionsMenu();
				} else {
					messageShowing = false;
					getActivity().invalidateOptionsMenu();
					clearReadMessageFrag();
					if (DEBUG) Debugger.d(TAG, "MyProgressDialog.stop()");
					// Every branch stops the loading dialog once a list is in place.
					MyProgressDialog.stop();
				}
			} else {
				if (DEBUG) Debugger.d(TAG, "MyProgressDialog.stop()");
				MyProgressDialog.stop();
			}

		}
	}
	
	/**
	 * Its answer, request code 11, makes postSoapCall fetch exactly that many headers.
	 */
	private void callGetNewMessageCount() {
		PropertyInfo[] properties = BelneLorPropertyInfoRequest.getNewMessageCountRequestPropertyInfo(AppFields
				.getSelectedChildAccount().getUsername(), AppFields.getSelectedChildAccount().getPassword());

		// 11: new message count request
		new BelneLorSoapCall(getActivity(), this, properties, 11);
	}

	@Override
	public void postSoapCall(SoapObject results, int msgKey) {
		// msgKey matches the request code passed to BelneLorSoapCall: 0 headers, 11 new count, 16
		// mark read, 13 child photo.
		switch (msgKey) {
		// On OutOfMemoryError while parsing, the spinner stops and the current list stays as it
		// was.
		case 0: // message headers
			finishGetMessagesCall = System.currentTimeMillis();
			Debugger.d(TAG, "time for get Messages = " + (finishGetMessagesCall - startGetMessagesCall) + "ms");

			if (DEBUG) Debugger.d(TAG, "GET_MESSAGE_HEADERS_REQUEST");

			try {
				BelneLorSoapResponse belneLorSoapResponse = new BelneLorSoapResponse(getActivity(), results);
				List<Message> messages = belneLorSoapResponse.getMessageHeadersResponse();

				addMessageListToSet(messages);
			} catch (OutOfMemoryError e) {
				mSwipeLayout.setRefreshing(false);
			}
			break;
		case 11: // new message count
			BelneLorSoapResponse belneLorSoapResponse = new BelneLorSoapResponse(getActivity(), results);
			int result = belneLorSoapResponse.getNewMessageCountResponse();
			if (DEBUG) Debugger.d(TAG, "result: " + result);
			// A count of 5 requests 5 headers; a count of 0 or less just stops the spinner.
			if (result > 0) {
				callGetMessageHeaders(result);
			} else {
				mSwipeLayout.setRefreshing(false);
			}
			break;
		case 16: // mark messages read
			belneLorSoapResponse = new BelneLorSoapResponse(getActivity(), results);
			int markMessageAsReadResponse = belneLorSoapResponse.getMarkMessageAsReadResponse();
			
			// Shows the raw integer result as a toast.
			Toast.makeText(getActivity(), "" + markMessageAsReadResponse, Toast.LENGTH_SHORT).show();
			if (DEBUG) Debugger.d(TAG, "mark message read result: " + markMessageAsReadResponse);
			break;
		case 13: // update child photo
			belneLorSoapResponse = new BelneLorSoapResponse(getActivity(), results);
			int result2 = belneLorSoapResponse.getUpdateChildPhotoResponse();
			Debugger.d(TAG, "Update Child Photo Result: " + result2);
			break;
		}
	}

	/**
	 * Merges new headers into the in-memory set and writes each newly added one to MessageDB for
	 * the selected account. Only when at least one was added is the set stored back and the list
	 * rebuilt. The spinner stops in every case.
	 */
	private void addMessageListToSet(List<Message> messages) {
		TreeSet<Message> messageSet = AppFields.readMessageSetFromMemory();
		boolean changeMade = false;
		
		for (Message message : messages) {
			// contains and add both go through the TreeSet's ordering, so messages that compare
			// equal are treated as already present.
			if (!messageSet.contains(message)) {
				if (messageSet.add(message)) {
					changeMade = true;
					MessageDB messageDB = new MessageDB(getActivity());
					messageDB.addMessage(AppFields.getSelectedChildAccount(), message);
				}
			}
		}
		
		Debugger.d(TAG, "changeMade: " + changeMade);
		
		if (changeMade) {
			AppFields.updateMessageSetInMemory(messageSet);			
			
			try {
				setNewAdapter();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		
		mSwipeLayout.setRefreshing(false);
		
		finishAddMessages = System.currentTimeMillis();
		Debugger.d(TAG, "time for add Messages = " + (finishAddMessages - finishGetMessagesCall) + "ms");
	}

	private void callGetMessageHeaders(int maxMessages) {
		// The start time is recorded even when no account is selected; in that case no request is
		// sent.
		startGetMessagesCall = System.currentTimeMillis();
		
		if (AppFields.getSelectedChildAccount() != null) {
			PropertyInfo[] properties = BelneLorPropertyInfoRequest.getMessageHeadersRequestPropertyInfo(AppFields
					.getSelectedChildAccount().getUsername(), AppFields.getSelectedChildAccount().getPassword(), 0, 0,
					maxMessages);
			// 0: message headers request
			new BelneLorSoapCall(this, properties, 0);
		}
	}

	public boolean isMultipane() {
		return multipane;
	}
	
	public static Folder getInboxFolder() {
		// A new Folder with id "0" named "Inbox" on each call, matching the folder built elsewhere
		// in this class.
		return new Folder("0", "Inbox");
	}
	
	public void imageToUpdateInAdapter() {
		// Redraws the existing adapter; if none exists yet and the fragment is visible, a new one
		// is built.
		if(adapter!=null)
			adapter.notifyDataSetChanged();
		else if(isVisible()){
				setNewAdapter();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Selection is dropped on stop, with its read flags.
		selectedMessages.clear();
		msgReadArr.clear();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}
}
