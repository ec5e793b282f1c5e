/*
 * Shows the selected child account's folders from AppFields in two modes, chosen by
 * MessageHelperController.from. With value 3 it acts as a destination picker: Sent and Inbox are
 * hidden, an alert appears on resume, and tapping a folder moves the selected messages with SOAP
 * request 12. After a confirmed move it deletes them locally, resets the mode to 0 and returns to
 * the inbox tab. In any other mode, tapping a folder opens ViewFolderInboxDialog. The add action
 * asks for a name, rejects case-insensitive duplicates and creates the folder with request 22;
 * folderNameNew carries the name to postSoapCall, which appends the folder and rebuilds the list.
 */
package org.belnelor.belnelor1.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.TabsActivity;
import org.belnelor.belnelor1.adapter.FolderListAdapter;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.controller.MessageHelperController;
import org.belnelor.belnelor1.dialog.AnimationMoveFolderDialog;
import org.belnelor.belnelor1.dialog.ETTVDialog;
import org.belnelor.belnelor1.dialog.MyProgressDialog;
import org.belnelor.belnelor1.dialog.StandardDialog;
import org.belnelor.belnelor1.dialog.ViewFolderInboxDialog;
import org.belnelor.belnelor1.fragment.abs.TrackedActionBarListFragment;
import org.belnelor.belnelor1.model.Folder;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.InstanceVerifier;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.util.UtilsModel;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class FoldersFragment extends TrackedActionBarListFragment implements SoapCall.OnSoapCallCompleteListener{

	private static final String TAG = "FoldersFragment";
	private static final boolean DEBUG = true;

	/**
	 * Set just before request 22 is sent and read when its reply arrives; a second add before that
	 * reply replaces it.
	 */
	private String folderNameNew;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		new InstanceVerifier(getActivity(), getActivity().getIntent().getExtras(), null);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		// The menu supplies action_add, which onOptionsItemSelected handles.
		inflater.inflate(R.menu.folders, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if(DEBUG)Debugger.d(TAG, "onOptionsItemSelected");
		switch(item.getItemId()){
		case android.R.id.home:
			Intent intent = new Intent(getActivity(), TabsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("setTab", "inbox");
			startActivity(intent);
			return true;
		case R.id.action_add:
			addFolder();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void addFolder(){
		ETTVDialog dialog = new ETTVDialog();
		dialog.setup(
				getString(R.string.create_folder), 
				getString(R.string.create_folder_message), 
				new ETTVDialog.OnOKClickListener(){
					@Override
					public void onOKClicked(String value) {
						// Names are checked locally before any network call; for example, "Work"
						// is rejected if "work" exists.
						if(!folderAlreadyExists(value)){
							// The progress dialog stays up until postSoapCall for request 22 stops
							// it.
							MyProgressDialog.start(getActivity(), "Loading", "Please wait ...");
							folderNameNew = value;
							callWebserviceForAddFolder();
						} else {
							Toast.makeText(getActivity(), R.string.folder_already_exists, Toast.LENGTH_SHORT).show();
						}
					}
				});
		dialog.show(getFragmentManager(), "folderName");
	}
	
	private boolean folderAlreadyExists(String name){
		// Compares against AppFields' full list, including folders hidden in move mode.
		for(Folder f : AppFields.getFolderLst()){
			if(f.getName().equalsIgnoreCase(name)){
				return true;
			}
		}
		return false;
	}


	private void callWebserviceForAddFolder(){
		// Uses the selected child account's credentials; request code 22 routes the reply to
		// postSoapCall below.
		PropertyInfo pi[] = BelneLorPropertyInfoRequest.getCreateFolderRequestPropertyInfo(
				AppFields.getSelectedChildAccount().getUsername(),
				AppFields.getSelectedChildAccount().getPassword(),
				folderNameNew);
		new BelneLorSoapCall(getActivity(), this, pi, 22);
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}

	@Override
	public void onResume(){
		super.onResume();
		if(DEBUG)Debugger.d(TAG, "onResume");
		
		// The alert shows on every resume while in move mode.
		if(MessageHelperController.from == 3){
			String title = getString(R.string.message_into_folder_title);
			String message = getString(R.string.message_into_folder_text);
			StandardDialog.ShowAlertMessage(getActivity(), title, message);
		}

		setAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_folders, container, false);
		setAdapter();
		UtilsImages.setBackground(rootView, getActivity());
		return rootView;
	}

	private void setAdapter(){
		// Guards calls that arrive from SOAP callbacks after the activity is gone or finishing.
		if(getActivity() == null || getActivity().isFinishing()){
			return;
		}

		List<Folder> folderLst = new ArrayList<Folder>();
		// A copy, so hiding folders never removes them from AppFields' shared list.
		folderLst.addAll(AppFields.getFolderLst());

		if(MessageHelperController.from == 3){
			// The order matches callMoveMessagesIntoFolder, which rebuilds the same filtered list
			// to map a position to a folder.
			folderLst = hideSentFolder(folderLst);
			folderLst = hideInboxFolder(folderLst);
		}

		FolderListAdapter adapter = new FolderListAdapter(getActivity(), folderLst);
		setListAdapter(adapter);
	}
	
	private List<Folder> hideSentFolder(List<Folder> folderLst){
		// Matching uses Folder's equals against this probe with id -2. indexOf finds the first
		// match, so only one entry is removed.
		Folder sentFolder = new Folder("-2", "Sent");
		if(folderLst != null){
			if (DEBUG) Debugger.d(TAG, "should remove sent folder from Lst");
			if (DEBUG) Debugger.d(TAG, "folderLst.size(): "+folderLst.size());
			if(folderLst.contains(sentFolder)){
				int index = folderLst.indexOf(sentFolder);
				folderLst.remove(index);
			}
			if (DEBUG) Debugger.d(TAG, "folderLst.size(): "+folderLst.size());
		}
		return folderLst;
	}
	
	private List<Folder> hideInboxFolder(List<Folder> folderLst){
		// Same approach with the inbox probe, id 0.
		Folder inboxFolder = new Folder("0", "Inbox");
		if(folderLst != null){
			if (DEBUG) Debugger.d(TAG, "should remove sent folder from Lst");
			if (DEBUG) Debugger.d(TAG, "folderLst.size(): "+folderLst.size());
			if(folderLst.contains(inboxFolder)){
				int index = folderLst.indexOf(inboxFolder);
				folderLst.remove(index);
			}
			if (DEBUG) Debugger.d(TAG, "folderLst.size(): "+folderLst.size());
		}
		return folderLst;
	}
	
	
	
	
	
	// ==============================================
	//
	//
	//				EVENT LISTENERS
	//
	// ==============================================

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Outside move mode nothing is hidden, so position indexes AppFields' list directly. An
		// out-of-range position is caught and only printed.
		if(MessageHelperController.from != 3){
			if (DEBUG) Debugger.d(TAG, "default:");
			try {
				DialogFragment newFragment = new ViewFolderInboxDialog();
				Bundle args = new Bundle();
				args.putSerializable("folder", AppFields.getFolderLst().get(position));
				newFragment.setArguments(args);
				newFragment.show(getActivity().getSupportFragmentManager(), "viewFolderInbox");
			} catch (IndexOutOfBoundsException e){
				e.printStackTrace();
			}
		}
		else {
			if (DEBUG) Debugger.d(TAG, "BelneLorApplication.FROM_FOLDERS: 3");
			callMoveMessagesIntoFolder(position);
		}
	}

	private void moveFolderAnimation(String toFolderName, String fromFolderName){
		AnimationMoveFolderDialog dialog = new AnimationMoveFolderDialog();
		dialog.setFolders(toFolderName,fromFolderName);
		dialog.show(getActivity().getSupportFragmentManager(), "moveFolderAnimationDialog");
	}
	
	
	private void callMoveMessagesIntoFolder(int position){
		// Final so the reply listener can delete exactly these messages locally once the server
		// confirms.
		final Set<Message> messages = MessageHelperController.getSelectedMessages();
		if(DEBUG) Debugger.d(TAG, "messages.size(): "+messages.size());
		String messageIdsCsv = InboxFragment.getMessageIdsCsv(messages);

		SoapCall.OnSoapCallCompleteListener listener = new SoapCall.OnSoapCallCompleteListener(){

			@Override
			public void postSoapCall(SoapObject soapObject, int id) {
				// Only request 12 is handled; this listener is separate from the fragment's own
				// postSoapCall.
				if(id == 12){
					BelneLorSoapResponse soapResponse = 
							new BelneLorSoapResponse(getActivity(),soapObject);
					String result = soapResponse.getMoveEmailToFolderIdResponse();

					if(DEBUG)Debugger.d(TAG, "result: " + result);

					try {
						// The reply is a count: 1 or more means success, 0 or less changes
						// nothing, and non-numeric text is caught.
						int emailsMoved = Integer.parseInt(result);
						if(emailsMoved >= 1){
							Toast.makeText(getActivity(), R.string.messages_moved, Toast.LENGTH_SHORT).show();


							if (DEBUG) Debugger.d(TAG, "trying to remove messages");
							for(Message m : messages){
								UtilsModel.removeMessage(getActivity(), m);
							}
							// Leaving move mode before setAdapter makes the rebuilt list show all
							// folders again.
							MessageHelperController.from = 0;
							setAdapter();

							Intent intent = new Intent(getActivity(), TabsActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("setTab", "inbox");
							getActivity().startActivity(intent);	
						} 
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (NullPointerException e2) {

					}
				}
			}
		};

		// positions refer to the shown list, which hides Sent and Inbox
		List<Folder> shownFolders = hideInboxFolder(hideSentFolder(new ArrayList<Folder>(AppFields.getFolderLst())));
		String username = AppFields.getSelectedChildAccount().getUsername();
		String password = AppFields.getSelectedChildAccount().getPassword();
		// Example: a full list [Inbox, Sent, Work, Family] is shown as [Work, Family], so position
		// 1 maps to Family's id.
		String folderId = shownFolders.get(position).getId();
		if (DEBUG) Debugger.d(TAG, "folderId: "+folderId);
		if (DEBUG) Debugger.d(TAG, "messageIdsCsv: "+messageIdsCsv);
		PropertyInfo pi[] = BelneLorPropertyInfoRequest.
				getMoveEmailToFolderIdRequestPropertyInfo(
						username, 
						password, 
						messageIdsCsv, 
						folderId);
		
		String toFolderName = shownFolders.get(position).getName();
		// Reads MessageHelperController.selectedFolder, which must be non-null here.
		String fromFolderName = MessageHelperController.selectedFolder.getName();
	
		
		// The animation starts before the request is sent and doesn't wait for its result.
		moveFolderAnimation(toFolderName, fromFolderName);
		new BelneLorSoapCall(
				getActivity(),
				listener,
				pi,
				12);
	}



	@Override
	public void postSoapCall(SoapObject soapObject, int id) {
		if(id == 22){
			BelneLorSoapResponse soapResponse = new BelneLorSoapResponse(getActivity(),soapObject);
			String result = soapResponse.getCreateFolderResponse();
			if(DEBUG)Debugger.d(TAG, "folderId: " + result);
			// The returned id is used as is; an empty or null result (no folder made) adds none.
			Folder newOne = new Folder(result, folderNameNew);
			List<Folder> folderLst = AppFields.getFolderLst();
			if (!TextUtils.isEmpty(result))
				folderLst.add(newOne);
			// The same list object is passed back after the add, so AppFields keeps it whether or
			// not a folder was added.
			AppFields.setFolderLst(folderLst);
			// Closes the dialog opened in addFolder, whether or not a folder was created.
			MyProgressDialog.stop();
			setAdapter();
		}
	}

}
