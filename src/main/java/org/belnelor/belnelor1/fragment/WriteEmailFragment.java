/*
 * Composes an outgoing email from recipient chips, a subject field and an HTML message field, and
 * either sends it or queues it as pending when offline. The static MessageHelperController.from
 * picks how the form is filled: a reply, reply-all, forward, a drawing, a saved draft, a contact
 * picked in the contact manager, or blank. The draft is kept in the default SharedPreferences
 * under the keys "toContactLst", "to", "subject", "message" and "cursorPos". It is written by
 * onSaveInstanceState and read back in onActivityCreated and onResume. Recipients are kept twice,
 * as the ", " separated string to and as toContactsLst behind the ContactViews in llTo, and every
 * add or remove path updates both.
 */
package org.belnelor.belnelor1.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.AddContactActivity;
import org.belnelor.belnelor1.activity.DrawingActivity;
import org.belnelor.belnelor1.activity.TabsActivity;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.controller.MessageHelperController;
import org.belnelor.belnelor1.dialog.AnimationSendEmailDialog;
import org.belnelor.belnelor1.dialog.ContactManagerDialogNew;
import org.belnelor.belnelor1.fragment.abs.TrackedActionBarFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.Contact;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.model.PendingOutgoingEmail;
import org.belnelor.belnelor1.task.WaitAndDoXTask;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.Globals;
import org.belnelor.belnelor1.util.InstanceVerifier;
import org.belnelor.belnelor1.util.SendMessageHandling;
import org.belnelor.belnelor1.util.Utils;
import org.belnelor.belnelor1.util.UtilsCache;
import org.belnelor.belnelor1.util.UtilsFormat;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.view.ContactView;

/**
 * Implements OnClickListener itself so the four buttons of the layout share one onClick that
 * switches on the view id.
 */
public class WriteEmailFragment extends TrackedActionBarFragment implements
		View.OnClickListener {

	public static final String TAG = "WriteEmailFragment";
	private static final boolean DEBUG = true;
	protected static final boolean DEBUG_TUTORIAL = false;
	/**
	 * Preference key for the Gson JSON of toContactsLst; clearStateManually stores "" here, which
	 * Gson reads back as null, hence the null checks on the list elsewhere.
	 */
	private static final String CONTACT_LIST_TO_KEY = "toContactLst";

	/**
	 * Holds the contact views followed by one child that stays last, because addToLlTo inserts at
	 * childCount - 1 and clearLlTo removes all but the last child.
	 */
	private LinearLayout llTo;
	Button btnSend;
	private EditText etSubject;
	private EditText etMessage;
	/**
	 * Set only by the InstanceVerifier callback from the selected child account and passed into
	 * each PendingOutgoingEmail; null until that callback runs with an account.
	 */
	private String username;
	private String password;
	private String subjectSaved;
	private String toSaved;
	private String messageSaved;
	/**
	 * Recipients actually sent, as addresses joined by ", "; the contact chips only mirror it.
	 */
	private String to;
	/** So we can save cursor position upon rotation **/
	private int cursorIndexSaved;

	private SendMessageHandling.SendEmailCompleteListener sendEmailCompleteListener;
	/**
	 * Contacts behind the chips, saved as JSON; getContactView adds each contact at most once, as
	 * judged by contains.
	 */
	private List<Contact> toContactsLst;
    private static final int REQUEST_EXTERNAL_STORAGE = 1000;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code for AddContactActivity; an OK result for it makes onActivityResult add the
     * selected contact.
     */
    private static final int REQUEST_CONTACT_MANAGER = 110;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debugger.d(TAG, "onCreate called");
		new InstanceVerifier(getActivity(), getActivity().getIntent().getExtras(), new InstanceVerifier.OnInstanceVerifiedListener() {
			@Override
			public void onInstanceVerified() {
				// The credentials are taken only once the instance is verified, and only when a
				// child account is selected.
				ChildAccount childAccount = AppFields.getSelectedChildAccount();
				if (childAccount != null) {
					username = childAccount.getUsername();
					password = childAccount.getPassword();
				}
			}
		});
		toContactsLst = new ArrayList<Contact>();
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only has an effect when the fragment is being recreated, that is, when
		// savedInstanceState is non-null.
		restoreInstance(savedInstanceState);
		Debugger.d(TAG, "onActivityCreated called");
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.write_email_open, menu);
	}
	
	@SuppressLint("RestrictedApi")
	private void createMenu(int itemId) {
		// The popup is anchored to the action bar view that has the menu item's id; createMenu is
		// only called with R.id.expanded_menu.
		View menuItemView = getActivity().findViewById(itemId);
		PopupMenu popupMenu = new PopupMenu(getActivity(), menuItemView);
		popupMenu.inflate(R.menu.write_email);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.action_clear_email:
						resetLayout();
						break;
				}
				// Returning false leaves the click unconsumed; resetLayout has already run for the
				// clear item.
				return false;
			}
		});
		popupMenu.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Debugger.d(TAG, "onOptionsItemSelected");

		switch (item.getItemId()) {
		
			case R.id.attach:
				openCameraGalleryDialog();
				return true;
			
			case R.id.paint:
				draw();
				return true;
			
			case R.id.expanded_menu:
				createMenu(R.id.expanded_menu);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		Debugger.d(TAG, "onSaveInstanceState called");
		
		// The draft is written even before a recipient is picked, so a subject or text typed
		// first survives the drawing screen; the value 6 makes initLayoutFrom restore from the
		// saved preferences when the layout is next built.
		// 6: restore from saved state
		MessageHelperController.from = 6;
		saveStateManually();
	}
	
	/**
	 * The draft is read from preferences, not from the bundle; a non-null bundle only marks that
	 * the fragment is being recreated.
	 */
	private void restoreInstance(Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
			if (toContactsLst != null)
				Debugger.d(TAG, "toContactsLst.size(): " + toContactsLst.size());
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			Gson gson = new Gson();
			String json = prefs.getString(CONTACT_LIST_TO_KEY, "");
			// With the empty default or a cleared value, Gson returns null here, so toContactsLst
			// can be null after this line.
			toContactsLst = gson.fromJson(json, new TypeToken<List<Contact>>(){}.getType());
			toSaved = prefs.getString("to", "");
			subjectSaved = prefs.getString("subject", "");
			messageSaved = prefs.getString("message", "");
			cursorIndexSaved = prefs.getInt("cursorPos", 0);
		} else {
			Debugger.d(TAG, "savedInstanceState == null");
		}
	}
	
	/**
	 * Writes the draft with commit, which is synchronous, so it is stored before
	 * onSaveInstanceState returns. The message is stored as HTML so that inline images survive
	 * renderFromHtml on restore.
	 */
	private void saveStateManually () {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor edit = prefs.edit();
		
		Gson gson = new Gson();
		String toContactsLstJson = gson.toJson(toContactsLst);
		edit.putString(CONTACT_LIST_TO_KEY, toContactsLstJson);
		
		// A null to removes the key, so it reads back as the default "".
		edit.putString("to", to);
		edit.putString("subject", etSubject.getText().toString());
		edit.putString("message", UtilsFormat.renderToHtml(etMessage));
		edit.putInt("cursorPos", etMessage.getSelectionEnd());
		edit.commit();
	}
	
	/**
	 * Does nothing without an activity, since the preferences are obtained through it.
	 */
	private void clearStateManually() {
		if (getActivity() != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor edit = prefs.edit();
			
			edit.putString(CONTACT_LIST_TO_KEY, "");
			edit.putString("to", "");
			edit.putString("subject", "");
			edit.putString("message", "");
			edit.putInt("cursorPos", 0);
			edit.commit();
		}
	}
	
	/**
	 * Runs on every resume. It rebuilds the chips from toContactsLst, reloads the saved strings
	 * into the fields that initFromSavedState uses, and puts the cursor back.
	 */
	private void restoreStateManually() {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Gson gson = new Gson();
		String json = prefs.getString(CONTACT_LIST_TO_KEY, "");
		// The list is not re-read from preferences because getContactView
		// already adds each contact to it
		if (toContactsLst != null) {
			Debugger.d(TAG, "toContactsLst: " + toContactsLst.size());
			Debugger.d(TAG, "toContactsLst: " + toContactsLst.toString());
		}
		// Add contactViews manually to linear layout upon saved state restore
		
		if (toContactsLst == null)
			toContactsLst = new ArrayList<Contact>();
		// Repeated resumes do not duplicate chips, because addToLlTo skips an email that is
		// already shown.
		for (int i = 0; i < toContactsLst.size(); i++) {
			Contact contact = toContactsLst.get(i);
			ContactView contactView = getContactView(contact);
			addToLlTo(contactView);
		}
		toSaved = prefs.getString("to", "");
		subjectSaved = prefs.getString("subject", "");
		messageSaved = prefs.getString("message", "");
		cursorIndexSaved = prefs.getInt("cursorPos", 0);
		// Make sure we have a reference to etMessage
		if (etMessage != null) {
			// The saved index can exceed the current text length, for example after the text was
			// reset, and then setSelection throws.
			try {
				etMessage.setSelection(cursorIndexSaved);
			} catch (IndexOutOfBoundsException e) {
				Debugger.w(TAG, e.toString());
			}
		}
		Debugger.d(TAG, "restoreStateManually");
		Debugger.d(TAG, "messageSaved: " + messageSaved);
		if (toContactsLst == null)
			toContactsLst = new ArrayList<Contact>();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Debugger.d(TAG, "onPause");
		// Runs on each pause, including when DrawingActivity or the image pickers are opened.
		MessageHelperController.clearBitmapForMessage();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Debugger.d(TAG, "onResume() called");

		// Must come before the switch, so that the drawing and saved-state paths started by
		// initLayout use the freshly read draft fields.
		restoreStateManually();
		View view = getView();
		// The value of from chooses what the layout is built from: 1, 2, 5 and 7 rebuild the
		// layout once (then from goes back to 0, so a tab switch keeps what was typed), and 4 adds
		// the contact picked in the contact manager.
		switch (MessageHelperController.from) {
			case 1:
			case 2:
			case 5:
			case 7:
				if (view != null) {
					initLayout(view);
				}
				MessageHelperController.from = 0;
				break;
			// Value 4 is not cleared here; initFromContactManagerLayout sets from to 0 itself.
			case 4:
				initFromContactManagerLayout();
				break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Debugger.d(TAG, "onCreateView() called");
		View view = inflater.inflate(R.layout.fragment_write_email, container,
				false);
		
		initLayout(view);
		return view;
	}
	
	private void initLayout(View view) {
		
		Debugger.d(TAG, "initLayout() called");
		etSubject = (EditText) view.findViewById(R.id.editTextWriteEmailSubject);
		etMessage = (EditText) view.findViewById(R.id.editTextWriteEmailMessage);
		llTo = (LinearLayout) view.findViewById(R.id.linearLayoutTo);
		
		// The fields are filled before the chip loop. The reply modes clear and refill
		// toContactsLst, so the loop then shows only their recipients.
		initLayoutFrom();
		
		if (toContactsLst == null)
			toContactsLst = new ArrayList<Contact>();
		// Contacts restored into the list (for example by restoreInstance) get their chips here;
		// addToLlTo drops duplicates.
		for (int i = 0; i < toContactsLst.size(); i++) {
			Contact contact = toContactsLst.get(i);
			ContactView contactView = getContactView(contact);
			addToLlTo(contactView);
		}
		
		Button btnAddContacts = (Button) view.findViewById(R.id.btnAddContacts);
		Button btnCamera = (Button) view.findViewById(R.id.btnCamera);
		Button btnDraw = (Button) view.findViewById(R.id.btnDraw);
		btnSend = (Button) view.findViewById(R.id.btnSend);
		
		btnAddContacts.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		btnDraw.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		
		// The selected theme index picks the send button background from Globals.btnBgArray.
		btnSend.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(getActivity())]);
    	UtilsImages.setBackground(view, getActivity());
	}

	private void clearLlTo() {
		Debugger.d(TAG, "clearLlTo");
		Debugger.d(TAG, "llTo.getChildCount(): " + llTo.getChildCount());
		// Removes all but the last child
		llTo.removeViews(0, llTo.getChildCount() - 1);
		if (toContactsLst != null)
			toContactsLst.clear();
		else 
			toContactsLst = new ArrayList<Contact>();
	}

	/**
	 * Adds a chip unless a ContactView with an equal email is already in llTo; if llTo is not yet
	 * bound, nothing is added.
	 */
	private void addToLlTo(ContactView contactView) {
		
		String email = contactView.getContactEmail();
		if (llTo != null) {
			boolean exists = false;
			for (int i = 0; i < llTo.getChildCount(); i++) {
				View neighborView = llTo.getChildAt(i);
				try {
					ContactView cv = (ContactView) neighborView;
					if (cv.getContactEmail().equals(email)) {
						exists = true;
						break;
					}
				} catch (ClassCastException e) {
					// Thrown for children that are not contact views;
					// caught so the whole loop is gone through.
				} catch (NullPointerException e) {
				}
			}
			if (!exists)
				llTo.addView(contactView, llTo.getChildCount() - 1);
		}
	}

	/**
	 * Clears the fields and the stored draft, then replaces this fragment with a fresh instance.
	 * It is used by the clear menu item and after an offline save.
	 */
	public void resetLayout() {
		// Reset our state manually
		to = "";
		etSubject.setText("");
		etMessage.setText("");
		toSaved = "";
		subjectSaved = "";
		messageSaved = "";
		clearStateManually();
		// 0: new message
		MessageHelperController.from = 0;
		MessageHelperController.bitmapDrawingB64Str = "";
		TabsActivity tabsActivity = (TabsActivity) getActivity();
		if (tabsActivity != null && !tabsActivity.isFinishing()) {
			// Two transactions are used: one detaches this fragment and one adds the new instance
			// under the tag "write_email". commitAllowingStateLoss lets this run even after the
			// activity state is saved.
			FragmentTransaction transaction1 = tabsActivity.getSupportFragmentManager().beginTransaction();

			transaction1.detach(this);
			transaction1.commitAllowingStateLoss();

			FragmentTransaction transaction2 = tabsActivity.getSupportFragmentManager().beginTransaction();

			Fragment fragment = Fragment.instantiate(tabsActivity, WriteEmailFragment.class.getName(), null);

			transaction2.add(android.R.id.content, fragment, "write_email");

			transaction2.commitAllowingStateLoss();

			// The tab listener gets the new fragment so that later tab switches show it and not
			// the detached one.
			tabsActivity.getWriteEmailTabListener().setFragment(fragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnAddContacts:
				addContacts();
				break;
	
			case R.id.btnCamera:
				openCameraGalleryDialog();
				break;
	
			case R.id.btnDraw:
				draw();
				break;
	
			case R.id.btnSend:
				send();
				break;
		}
	}

	private void addContacts() {
		Debugger.d(TAG, "addContacts");
		Debugger.d(TAG, "to: " + to);
		Intent intent = new Intent(getActivity(), AddContactActivity.class);
		intent.putExtra("ContactAddStatus", ContactManagerDialogNew.ContactAddStatus.FROM_WRITE_MAIL);
		// Started from the fragment, so the result is delivered to this fragment's
		// onActivityResult.
		startActivityForResult(intent, REQUEST_CONTACT_MANAGER);
	}

	private void openCameraGalleryDialog() {
		// Without a camera only the gallery choice is offered.
		if (UtilsImages.hasCamera(getActivity()))
			openCameraGalleryDialogImpl();
		else
			openGalleryDialog();
	}
	
	private void openCameraGalleryDialogImpl() {
		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.camera_open_layout);
    	LinearLayout llPopup = (LinearLayout) dialog.findViewById(R.id.llPopup);
    	llPopup.setBackgroundResource(Globals.popupBgArray[Globals.getSelectedTheme(getActivity())]);
    	TextView tvDesc = (TextView) dialog.findViewById(R.id.tvDesc);
    	TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
		tvCancel.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(getActivity())]);
    	TextView tvTakePic = (TextView) dialog.findViewById(R.id.tvTakePic);
		tvTakePic.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(getActivity())]);
    	TextView tvChoosePic = (TextView) dialog.findViewById(R.id.tvChoosePic);
		tvChoosePic.setBackgroundResource(Globals.btnBgArray[Globals.getSelectedTheme(getActivity())]);
    	tvDesc.setText(R.string.picture_take_new_or_open);
    	View tvTitle = dialog.findViewById(R.id.tvTitle);
    	tvTitle.setVisibility(View.GONE);
    	tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}});
    	
		// The temp file is created as soon as the dialog is built, before either option is tapped.
		UtilsImages.createTempFile(getActivity());
		tvTakePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilsImages.cameraClick(getActivity());
				dialog.dismiss();
			}});

    	tvChoosePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilsImages.openGallery(WriteEmailFragment.this);
				dialog.dismiss();
			}});

		// Skipped while the activity finishes; a BadTokenException from a window that is gone is
		// ignored, and the dialog is then not shown.
		if (!getActivity().isFinishing())
			try {
				dialog.show();
			} catch (WindowManager.BadTokenException e) {
			}
	}
	
	private void openGalleryDialog() {
		
		new AlertDialog.Builder(getActivity())
			.setTitle(R.string.picture_open_question)
			.setPositiveButton(R.string.picture_open, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UtilsImages.openGallery(WriteEmailFragment.this);
				}
			})
			.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();		
				}
			})
			.show();
		
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Debugger.d(TAG, "onActivityResult called");

		// Shows the request code on every result.
		Toast.makeText(getActivity(), "Tab" + requestCode, Toast.LENGTH_SHORT).show();

		if (requestCode == UCrop.REQUEST_CROP) {

			// A failed crop also returns data, with the error and no output picture.
			if (data != null && resultCode == Activity.RESULT_OK) {

				final Uri outputUri = UCrop.getOutput(data);

				Bitmap bitmap = Globals.uriToBitmap(getActivity(), outputUri);

				addImageAsInlineFromBitmap(bitmap);
			}

		}

		if (requestCode == REQUEST_CONTACT_MANAGER) {
			Debugger.d(TAG, "result: " + resultCode);
			if (resultCode == Activity.RESULT_OK) {
				// onResume's case 4 may also add the selected contact; the email check in
				// addToLlTo and the containment check on to stop it from doubling.
				initFromContactManagerLayout();
			}
		} else {
			// Every request other than the contact manager, the crop request included, is also
			// handed to UtilsImages.handleActivityResult, and any bitmap it returns is added
			// inline.
			UtilsImages.handleActivityResult(new UtilsImages.OnImageReturnedListener() {
				@Override
				public void onImageReturned(Bitmap bitmap) {
					addImageAsInlineFromBitmap(bitmap);
				}
			}, getActivity(), requestCode, resultCode, data);
		}

	}



	/**
	 * Writes the bitmap as a quality-100 JPEG to one fixed file in the app files directory,
	 * overwriting it each time. The File is returned even when writing failed, because any
	 * exception is swallowed.
	 */
	private File persistImage(Context context, Bitmap bitmap) {
		File filesDir = context.getFilesDir();
		File imageFile = new File(filesDir, "SampleCropImage" + ".jpg");

		OutputStream os;
		try {
			os = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();
		} catch (Exception e) {
		}
		return imageFile;
	}

	/**
	 * Turns a picked, shot or cropped bitmap into a base64 JPEG and inserts it into the message.
	 * The fields are looked up again if a result arrives before initLayout has bound them.
	 */
	private void addImageAsInlineFromBitmap(Bitmap bitmap) {
		if (etSubject == null && getView() != null)
			etSubject = (EditText) getView().findViewById(R.id.editTextWriteEmailSubject);
		if (etMessage == null && getView() != null)
			etMessage = (EditText) getView().findViewById(R.id.editTextWriteEmailMessage);
		int w = etMessage.getWidth() > 0 ? etMessage.getWidth() : getResources().getDisplayMetrics().widthPixels;
		// The bitmap is stretched to a square as wide as the message field; before its first layout
		// the field is 0 wide, which createScaledBitmap rejects, so the screen's width stands in.
		Bitmap bm = Bitmap.createScaledBitmap(bitmap, w, w, false);
		// Since bm is w by w, this returns w; for example, with w 1080 the thumbnail stays 1080 by
		// 1080.
		int scaleToFitExactlyBestDimension = getSquareCropDimensionForBitmap(bm);
		Bitmap b = ThumbnailUtils.extractThumbnail(bm, scaleToFitExactlyBestDimension, scaleToFitExactlyBestDimension);
		String imageBase64 = UtilsImages.bitmapToBase64Str(Bitmap.CompressFormat.JPEG, b, true);
		addImageInline(imageBase64);
	}

	/**
	 * For example, 800 by 600 gives 600.
	 */
	public int getSquareCropDimensionForBitmap(Bitmap bitmap)
	{
		//use the smallest dimension of the image to crop to
		return Math.min(bitmap.getWidth(), bitmap.getHeight());
	}
	
	private void draw() {
		Intent intent = new Intent(getActivity(), DrawingActivity.class);
		// Started from the activity, not for a result: the drawing comes back through
		// MessageHelperController (from set to 5 and bitmapDrawingB64Str) when this fragment
		// resumes.
		getActivity().startActivity(intent);
	}

	private void sendEmailAnimation(String to) {
		final AnimationSendEmailDialog animationDialog = new AnimationSendEmailDialog();
		// The send button stays unclickable until the completion listener below runs.
		btnSend.setClickable(false);
		// Stored in the field because sendOrSaveMessage passes this same listener to
		// SendMessageHandling.
		sendEmailCompleteListener = new SendMessageHandling.SendEmailCompleteListener() {
			@Override
			public void sendEmailComplete() {
				animationDialog.stop();
				btnSend.setClickable(true);
			}
		};
		animationDialog.setRecipients(to);

		try {
			animationDialog.show(getActivity().getSupportFragmentManager(), "sendEmailAnimationDialog");
		} catch (IllegalStateException e) {
		}
	}
	
	private void send() {
		
			// The HTML form of the message is sent, so inline images travel as data URIs.
			String message = UtilsFormat.renderToHtml(etMessage);
			Debugger.e(TAG, "message: " + message);

			if (message.contains("<img")) {
				// Only the first image gets the fixed 300 by 300 size; with the limit 2, messageTemp[1]
				// keeps everything after the first "<img", later images and text included.
				String[] messageTemp = message.split("<img", 2);

				Debugger.d(TAG, "messageTemp: " + messageTemp.length);
				Debugger.d(TAG, "messageTemp [0]: " + messageTemp[0]);
				Debugger.d(TAG, "messageTemp [1]: " + messageTemp[1]);
				// For example, "a<img src='x'>" becomes "a<img width=\"300\" height=\"300\"
				// src='x'>".
				String messageTempStr = messageTemp[0] + "<img width=\"300\" height=\"300\" " + messageTemp[1];
				Debugger.d(TAG, "messageTemp Updated: " + messageTempStr);
				sendOrSaveMessage(messageTempStr);
			} else {
				sendOrSaveMessage(message);
			}
	}

	private void sendOrSaveMessage(String message) {
		String subject = etSubject.getText().toString();
		// The two trailing empty strings are passed for the PendingOutgoingEmail constructor's
		// last two arguments.
		PendingOutgoingEmail pendingEmail = new PendingOutgoingEmail(username, password, to, subject, message, "", "");
		if (!TextUtils.isEmpty(to)) {
			if (Utils.internetConnected(getActivity())) {
				// Must run first, since it creates the sendEmailCompleteListener that is handed to
				// SendMessageHandling on the next line.
				sendEmailAnimation(to);
				new SendMessageHandling(getActivity(), this, sendEmailCompleteListener, pendingEmail);
			} else {
				// No internet: keep the email as pending
				UtilsCache.saveToPendingEmailCache(pendingEmail, getActivity());
				resetLayout();
			}
		} else {
			// An empty or null to stops the send with only a toast; nothing is queued.
			Toast.makeText(getActivity(), "\"To\" field is empty", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adds the contact held in AppFields as a chip and appends its email to to. A null selected
	 * contact throws at getContactEmail.
	 */
	public void initFromContactManagerLayout() {
		
		Debugger.d(TAG, "initFromContactManagerLayout");
		Debugger.d(TAG, "to: " + to);
		// Cleared first so that a later resume does not add the contact again through case 4.
		MessageHelperController.from = 0;
		Contact contact = AppFields.getSelectedContact();
		String contactEmail = contact.getContactEmail();
		
		ContactView contactView = getContactView(AppFields.getSelectedContact());
		addToLlTo(contactView);

		String existingTo = to;
		// The to field is a ", " separated list of addresses, e.g. "a@x" and then "a@x, b@y".
		// An address that is already a recipient is not added again.
		if (TextUtils.isEmpty(existingTo))
			to = contactEmail;
		else if (!(", " + existingTo + ", ").contains(", " + contactEmail + ", "))
			to = existingTo + ", " + contactEmail;
	}

	/**
	 * Builds a chip for the contact, records the contact in toContactsLst, and wires its remove
	 * button to take the contact out of the list, llTo and to.
	 */
	private ContactView getContactView(Contact contact) {
		final ContactView cv = new ContactView(getActivity());
		cv.setContact(contact);
		cv.setListener(new ContactView.OnRemoveRequestedListener() {
			@Override
			public void onRemoveRequested(Contact contact) {
				if (toContactsLst.contains(contact)) {
					toContactsLst.remove(contact);
				}
				llTo.removeView(cv);
		        
				String email = contact.getContactEmail();
				// The literal "null" keeps the replace calls below from receiving a null argument,
				// which String.replace rejects.
				if (email == null)
					email = "null";
				String endOfAddress = ", " + email;
				String temp = to;
				if (temp == null)
					temp = "";
				// Removing ", email" first keeps the separator tidy for a later recipient; the
				// first address has no leading comma, so the email and the ", " after it are
				// removed instead.
				if (temp.contains(endOfAddress))
					to = temp.replace(endOfAddress, "");
				else
					to = temp.replace(email + ", ", "").replace(email, "");
			}});
		// Because we save the contacts in their own preference 
		// independent of the messageViews, we need to make sure
		// we aren't saving duplicates into this preference.
		if (!toContactsLst.contains(contact))
			toContactsLst.add(contact);
		return cv;
	}

	
	
	/**
	 * Values 0, 4 and any value not listed leave the fields as they are.
	 */
	private void initLayoutFrom() {
		
		Debugger.d(TAG, "initLayoutFrom: " + MessageHelperController.from);
		
		switch (MessageHelperController.from) {
		
			case 1:
				initFromReplyOne();
				break;
			
			case 2:
				initFromReplyAll();
				break;

			case 7:
				initFromReplyForward();
				break;
			
			case 6:
				initFromSavedState();
				break;
			
			case 5:
				initFromDrawing();
				break;
				
		}
	}

	private void initFromReplyOne() {
		
		Debugger.d(TAG, "initFromReplyOne");
		
		String from = MessageHelperController.selectedMessage.getMailFrom();
		String subject = MessageHelperController.selectedMessage.getMailSubject();
		String message = modifyMessageForReply(MessageHelperController.selectedMessage);
		if (!subject.startsWith("Re:"))
			etSubject.setText("Re:" + subject);
		else
			etSubject.setText(subject);
		
		// The sender replaces any earlier recipients, in to as well as in the chips after
		// clearLlTo.
		to = from;

		// Here we create a Contact temporarily.
		Contact contactTemp = Contact.createTempContact(getActivity(), AppFields.getSelectedChildAccount(), from);
		clearLlTo();
		ContactView cv = getContactView(contactTemp);
		addToLlTo(cv);
		Debugger.d(TAG, "cv is null?: " + (cv == null));
		Debugger.d(TAG, "llTo is null?: " + (llTo == null));
		
		UtilsFormat.renderFromHtml(getActivity(), etMessage, message, true);
		clickTheMessage();
	}

	private void initFromReplyAll() {
		Debugger.d(TAG, "initFromReplyAll");
		
		String from = MessageHelperController.selectedMessage.getMailFrom();
		String subject = MessageHelperController.selectedMessage.getMailSubject();
		String CC = MessageHelperController.selectedMessage.getMailCC();
		String message = modifyMessageForReply(MessageHelperController.selectedMessage);
		if (!subject.startsWith("Re:"))
			etSubject.setText("Re:" + subject);
		else
			etSubject.setText(subject);
		
		// With no CC (null or empty) the sender is the only recipient.
		to = TextUtils.isEmpty(CC) ? from : from + ", " + CC;
		
		// Here we create Contacts temporarily.
		clearLlTo();
		// For example, from "a@x" with CC "b@y,c@z" gives "a@x, b@y,c@z" and three chips; empty
		// pieces from stray commas are skipped.
		String toAddresses[] = to.split(",");
		for (int i = 0; i < toAddresses.length; i++) {
			String addressTemp = toAddresses[i].trim();
			if (!addressTemp.isEmpty()) {
				Contact contactTemp = Contact.createTempContact(getActivity(), AppFields.getSelectedChildAccount(), addressTemp);
				ContactView cv = getContactView(contactTemp);
				addToLlTo(cv);
			}
		}
		
		UtilsFormat.renderFromHtml(getActivity(), etMessage, message, true);
		clickTheMessage();
	}

	/**
	 * A forward sets no recipient, so to and the chips keep whatever they held.
	 */
	private void initFromReplyForward() {
		Debugger.d(TAG, "initFromReplyForward");
		
		String subject = MessageHelperController.selectedMessage.getMailSubject();
		String message = modifyMessageForReply(MessageHelperController.selectedMessage);
		if (!subject.startsWith("Fwd:"))
			etSubject.setText("Fwd:" + subject);
		else
			etSubject.setText(subject);
		
		UtilsFormat.renderFromHtml(getActivity(), etMessage, message, true);
		clickTheMessage();
	}
	
	/**
	 * After the WaitAndDoXTask wait of 200, a down and an up event at (1, 0) are sent to focus the
	 * message field, and the cursor is set to 0 so typing starts above the quoted text.
	 */
	private void clickTheMessage() {
		
		new WaitAndDoXTask(200, new WaitAndDoXTask.DoXListener() {
			@Override
			public void doX() {
				Debugger.d(TAG, "doX");
				MotionEvent evt = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 0f, 0);
				MotionEvent evt2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 0f, 0);
				etMessage.dispatchTouchEvent(evt);
				etMessage.dispatchTouchEvent(evt2);
				etMessage.setSelection(0);
				evt.recycle();
				evt2.recycle();
			}}).execute();
	}
	
	/**
	 * Quotes the selected message for reply or forward. The quote starts with "On <date>, <sender>
	 * wrote:" and each <p> segment gets a ">" prefix, and four breaks are put in front to leave
	 * room above the quote.
	 */
	private String modifyMessageForReply(Message message) {
		
		String messageDesc = "";
		String nameOfSender = "";
		
		messageDesc = MessageHelperController.selectedMessage.getMailMessage(); 
		
		String date = MessageHelperController.selectedMessage.getPostDateStr();
		nameOfSender = MessageHelperController.selectedMessage.getSenderName();
		messageDesc = "On " + date + ", " + nameOfSender + " wrote:" + NEW_LINE + messageDesc;
	
		String temp = 
				NEW_LINE_HTML + 
				NEW_LINE_HTML +
				NEW_LINE_HTML + 
				NEW_LINE_HTML;
		messageDesc = filterStringAppendCharacterAtNewLines(messageDesc, ">");
		messageDesc = temp + messageDesc;
		
		return messageDesc;
	}
	
	public static final String NEW_LINE = System.getProperty("line.separator");
	public static final String NEW_LINE_HTML = "<br \\>";
	public static final String P_HTML = "<p>";

	/**
	 * Splits on "<p>" and rebuilds each piece as "<p>" + the character + " " + piece +
	 * NEW_LINE_HTML. For example, "x<p>y" gives "<p>> x" and "<p>> y", each followed by a break; a
	 * leading "<p>" yields an empty first piece.
	 */
	private String filterStringAppendCharacterAtNewLines(String messageDesc, String characterToAppend) {
		
		// Make some space for symbol after it
		StringBuilder sb = new StringBuilder(messageDesc.length() + 30);
		String[] messageDescArray = messageDesc.split(P_HTML);

		for (String messageDescSplit : messageDescArray) {
			messageDescSplit = P_HTML + characterToAppend + " " + messageDescSplit + NEW_LINE_HTML;
			sb.append(messageDescSplit);
		}
		return sb.toString();
	}
	
	/**
	 * Uses the draft fields loaded by restoreInstance or restoreStateManually. A null messageSaved
	 * leaves the message field and cursor untouched.
	 */
	private void initFromSavedState() {
		
		Debugger.d(TAG, "initFromSavedState");
		
		Debugger.d(TAG, "toSaved: " + toSaved);
		Debugger.d(TAG, "subjectSaved: " + subjectSaved);
		Debugger.d(TAG, "messageSaved: " + messageSaved);
		
		etSubject.setText(subjectSaved);
		to = toSaved;
		if (messageSaved != null) {
			UtilsFormat.renderFromHtml(getActivity(), etMessage, messageSaved, true);
			try {
				etMessage.setSelection(cursorIndexSaved);
			} catch (IndexOutOfBoundsException e) {
			}
		}
	}
	
	public void addImageInline(String imageB64Str) {
		byte[] decodedString = Base64.decode(imageB64Str, Base64.DEFAULT);
		BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		// A data URI keeps the image inside the HTML body, so it is saved with the draft and sent
		// without a separate attachment.
		String imageInline = "<img src='data:image/jpeg;base64," + imageB64Str + "'>";
		String existingMessage = UtilsFormat.renderToHtml(etMessage);
		Debugger.d(TAG, "existingMessage: " + existingMessage);

			String modInLine = addImageBelowUserTextAboveReplyText(existingMessage, imageInline);
			Debugger.d(TAG, "modifiedMessage: " + modInLine);
			UtilsFormat.renderFromHtml(getActivity(), etMessage, modInLine, true);
			// Hides the soft keyboard that the re-render would otherwise leave up.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Puts the image above the first quoted reply line, or at the end when there is none. For
	 * example, "hi" followed by "<p>&gt; q" becomes "hi", two NEW_LINEs, the image, a NEW_LINE,
	 * then "<p>&gt; q".
	 */
	private String addImageBelowUserTextAboveReplyText(String html, String imageAsInlineStr) {
		
		StringBuilder sb = new StringBuilder(html.length() + imageAsInlineStr.length() + 32);
		boolean linePassed = false;
		
		Scanner scanner = new Scanner(html);
		while (scanner.hasNextLine()) {
			String line = scanner.nextLine();
			// The image goes above the first quoted reply line, which holds "&gt;" once the ">"
			// prefix added for replies has been rendered to HTML; with no quoted line it is
			// appended at the end.
			if (line.contains("&gt;") && !linePassed) {
				sb.append(NEW_LINE);
				sb.append(NEW_LINE);
				sb.append(imageAsInlineStr);
				sb.append(NEW_LINE);
				sb.append(line);
				linePassed = true;
			} else {
				// Lines are joined with no separator; NEW_LINE is added only around the image.
				sb.append(line);
			}
		}
		scanner.close();
		
		if (!linePassed) {
			sb.append(NEW_LINE);
			sb.append(NEW_LINE);
			sb.append(imageAsInlineStr);
			sb.append(NEW_LINE);
		}
		html = sb.toString();
		return html;
	}

	/**
	 * Should be called after bitmap is retained 
	 * and after drawing activity is launched.
	 */
	public void initFromDrawing() {
		
		Debugger.d(TAG, "initFromDrawing");
		Debugger.d(TAG, "bitmapDrawingB64Str: " + MessageHelperController.bitmapDrawingB64Str);
		
		// The draft is restored first, so the drawing is inserted into the text the user had
		// typed.
		initFromSavedState();
		// The drawing screen's back button also sets 5, with no drawing to add.
		if (!TextUtils.isEmpty(MessageHelperController.bitmapDrawingB64Str))
			addImageInline(MessageHelperController.bitmapDrawingB64Str);
	}

	/**
	 * Set only by handleCropResult from the crop output Uri.
	 */
	String imagePath = null;

	/**
	 * Stores the path of the cropped image.
	 */
	private void handleCropResult(@NonNull Intent result) {
		final Uri resultUri = UCrop.getOutput(result);
		// A crop result without an output Uri only shows a toast and leaves imagePath unchanged.
		if (resultUri == null) {
			Toast.makeText(getActivity(), "Error in Image file", Toast.LENGTH_SHORT).show();
			return;
		}
		imagePath = resultUri.getPath();
		Toast.makeText(getActivity(), "imagePath: " + imagePath, Toast.LENGTH_SHORT).show();
	}
}
