/*
 * Shows one folder's messages in a list dialog. onCreate reads the Folder from the fragment's
 * arguments under "folder", so the fragment must be created with such a bundle. It wraps a
 * NewMessageListAdapterNew in its endless inbox variant, starting from an empty message list, and
 * onCreateDialog puts that adapter into an AlertDialog. Clicking an entry closes the dialog and,
 * for a non-empty message, opens it through the adapter's current list.
 */
package org.belnelor.belnelor1.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

import org.belnelor.belnelor1.adapter.NewMessageListAdapterNew;
import org.belnelor.belnelor1.model.Folder;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.Utils;
import org.belnelor.belnelor1.util.UtilsModel;

public class ViewFolderInboxDialog extends DialogFragment {

	public static final String TAG = "ViewFolderInboxDialog";
	private Folder folder;
	private NewMessageListAdapterNew.EndlessInboxListAdapterNew adapter;
	private ArrayList<Message> messageLst; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle basket = getArguments();
		folder = (Folder) basket.get("folder");
		messageLst = new ArrayList<Message>();
		// The listener refers to the adapter field, which is only assigned at the end of onCreate.
		// That is enough, because clicks can only arrive once the adapter is showing.
		NewMessageListAdapterNew.MyOnItemClickListener onItemClickListener = new NewMessageListAdapterNew.MyOnItemClickListener() {

			@Override
			public void onItemClicked(Message message, int position) {
				dismiss();
				Debugger.d(TAG, "message.isEmpty()" + message.isEmpty());

				if (!message.isEmpty()) {
					// The message is marked read with "Y", and the list is refreshed before the
					// message screen opens. The opener gets the adapter's whole list and the
					// clicked position, so it can move between messages.
					message.setMailRead("Y");
					adapter.notifyDataSetChanged();
					Utils.openMessageActivity(getActivity(), adapter.getMessageLst(), position, folder, false);
				}

			}
		};
		NewMessageListAdapterNew newMessageListAdapterNew = new NewMessageListAdapterNew(getActivity(), UtilsModel.listToSetMessage(messageLst), folder, null, onItemClickListener, false, false, null);
		adapter=newMessageListAdapterNew.new EndlessInboxListAdapterNew(newMessageListAdapterNew);
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		// The click listener is null here because item clicks go through the adapter's own
		// listener.
		builder.setAdapter(adapter, null);
		return builder.create();
	}
	
}
