/*
 * Shows the settings screen for one child account inside ManageChildAccountActivity and sends each
 * button to a dialog, another screen, another activity or a web service call. The child comes from
 * set() before the fragment is shown, or from the serialized copy in the saved state, and
 * onCreateView needs it to fill in the name and avatar. The SMS option lives in default shared
 * preferences, while the password requirement is stored on the child account and written to the
 * database. A password change is sent as a SOAP call with request code 5, and postSoapCall stores
 * the new password kept in newPassword only when the reply reads "success".
 */
package org.belnelor.belnelor1.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.ChildLoginActivity;
import org.belnelor.belnelor1.activity.ManageChildAccountActivity;
import org.belnelor.belnelor1.activity.ViewSmsActivity;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.dialog.AvatarSelectionDialog;
import org.belnelor.belnelor1.dialog.ContactManagerDialog;
import org.belnelor.belnelor1.dialog.ETTVDialog;
import org.belnelor.belnelor1.fragment.abs.TrackedActionBarFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ChildAccountSerial;
import org.belnelor.belnelor1.model.DeviceInfo;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.task.Load;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.util.UtilsModel;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ChildAccountOptionsFragment extends TrackedActionBarFragment implements SoapCall.OnSoapCallCompleteListener, View.OnClickListener{

	private static final boolean DEBUG = false;
	public static final String TAG = "ChildAccountOptionsFrag"; //to hook to the fragment
	public static final int GOOGLE_SERVICES_REQUEST_CODE = 42;

	/* state */
	private ChildAccount selectedChild;
	/**
	 * Holds the password sent by callWebserviceForChangeChildPassword so that postSoapCall can
	 * store it once the server reports success.
	 */
	private String newPassword;

	/* gui */
	private TextView tvName;
	/**
	 * Kept as a field so that resetAvatar can replace the button's picture after the view has been
	 * built.
	 */
	private Button btnAvatar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before onCreateView, which reads selectedChild; on a first start the bundle is
		// null and the child has to have come from set().
		restoreInstance(savedInstanceState);

		setHasOptionsMenu(true);

		((ManageChildAccountActivity) getActivity()).setIsParent(false);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The child is saved as its serializable form under "account", the same key
		// restoreInstance reads; selectedChild must already be set here.
		super.onSaveInstanceState(outState);

		// save child to be presented when re-init
		outState.putSerializable("account", selectedChild.getSerial());
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The Up arrow pops this fragment off the back stack at once rather than leaving the
		// activity; any other item goes to the superclass.
		if(id == android.R.id.home)
		{
			Debugger.d(TAG, "Fragment onOptionsItemSelected");
			getActivity().getSupportFragmentManager().popBackStackImmediate();

			return true;
		}
		else return super.onOptionsItemSelected(item);
	}

	private void restoreInstance(Bundle savedInstanceState) {
		if(savedInstanceState != null)
		{
			// Rebuilds the ChildAccount from the serial form written by onSaveInstanceState, using
			// the activity as context.
			selectedChild = ((ChildAccountSerial) savedInstanceState.getSerializable("account")).getChildAccount(getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((ManageChildAccountActivity)getActivity()).setFragmentLeftBackground(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		
		view = inflater.inflate(R.layout.fragment_child_acct_options_grid, container, false);

		tvName = (TextView) view.findViewById(R.id.textViewName);
		// The label is the settings_for string, one space, then the child's name as built by
		// UtilsModel.
		tvName.setText(getString(R.string.settings_for) + " " + UtilsModel.getNameFromChildAccount(selectedChild));

		Button btnRequirePassword = (Button)view.findViewById(R.id.btnRequirePassword);
		Button btnChangePW        = (Button)view.findViewById(R.id.btnChangePW);
		btnAvatar                 = (Button)view.findViewById(R.id.btnAvatar);
		// The avatar button's picture is taken from the selected child, so selectedChild must be
		// set before the view is inflated.
		UtilsImages.setBtnPicAvatar(getActivity(), btnAvatar, selectedChild);

		Button btnManageSettings  = (Button)view.findViewById(R.id.btnManageSettings);
		Button btnSmsSetting      = (Button)view.findViewById(R.id.btnSmsSetting);
		Button btnViewSms         = (Button)view.findViewById(R.id.btnViewSms);

		Button btnEditContact     = (Button)view.findViewById(R.id.btnEditContact);
		Button btnOpenInbox       = (Button)view.findViewById(R.id.btnOpenInbox);

		//Checking if this is a device that will have sms
		if(DeviceInfo.canTrackSms()){
			// Both SMS buttons appear only when DeviceInfo.canTrackSms() is true; otherwise they
			// are GONE and take no space in the layout.
			btnSmsSetting.setVisibility(View.VISIBLE);
			btnViewSms.setVisibility(View.VISIBLE);
		}
		else{
			btnSmsSetting.setVisibility(View.GONE);
			btnViewSms.setVisibility(View.GONE);
		}

		// Every button shares this fragment as its listener, and onClick tells them apart by view
		// id.
		btnRequirePassword.setOnClickListener(this);
		btnChangePW.setOnClickListener(this);
		btnAvatar.setOnClickListener(this);
		btnManageSettings.setOnClickListener(this);
		btnSmsSetting.setOnClickListener(this);
		btnViewSms.setOnClickListener(this);
		btnOpenInbox.setOnClickListener(this);
		btnEditContact.setOnClickListener(this);

		return view;
	}

	/**
	 * Sets the child this screen edits; it has to be called before the view is created unless the
	 * fragment is being restored from saved state.
	 */
	public void set(ChildAccount child) {
		selectedChild = child;
	}
	
	/*
	 * ***********************
	 * *** Button Handlers ***
	 * ***********************
	 */

	@Override
	public void onClick(View v) {

		switch (v.getId()) 
		{
			case R.id.btnAvatar:
				// Held in a final local so the avatar listener can still reach the activity when
				// the dialog returns a picture.
				final ManageChildAccountActivity activity = (ManageChildAccountActivity) getActivity();
				UtilsImages.setPictureClicked(activity, new AvatarSelectionDialog.OnAvatarSelectedListener()
				{
					@Override
					public void onAvatarSelected(Bitmap childImage)
					{
						activity.saveChildImage(childImage);
					}
				});
				break;
			case R.id.btnChangePW:
				changePasswordClicked();
				break;
			case R.id.btnEditContact:
				editContactClicked();
				break;
			case R.id.btnManageSettings:
				manageSettingsClicked(getActivity(), selectedChild);
				break;
			case R.id.btnOpenInbox:
				openInbox();
				break;
			case R.id.btnRequirePassword:
				requirePasswordClicked();
				break;
			case R.id.btnSmsSetting:
				smsSettingClicked();
				break;
			case R.id.btnViewSms:
				viewSmsClicked();					
				break;
			default:
				break;
		}
	}

	private void editContactClicked() {
		ContactManagerDialog.newInstance(ContactManagerDialog.State.PARENT_FOR_CHILD, selectedChild).show(getActivity().getSupportFragmentManager(), "contactManagerDialog");
	}

	private void openInbox() {
		AppFields.setSelectedChildAccount(selectedChild);
		new Load(getActivity());
	}

	private void viewSmsClicked() {
		getActivity().startActivity(new Intent(getActivity(), ViewSmsActivity.class));
	}

	private void smsSettingClicked() {
		String message, yes, no, cancel, title;

		title       = getString(R.string.sms_option);
		// The dialog text ends with the current value, read from preferences, so the user sees
		// what Yes or No would change.
		message     = getString(R.string.sms_option_message)
				+ " \n\n "
				+ getString(R.string.current_setting)
				+ " "
				+ getCurrentSMSSetting();
		yes         = getString(R.string.yes);
		no          = getString(R.string.no);
		cancel      = getString(R.string.cancel);

		// ask whether the sms setting should be turned on
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		alertDialogBuilder.setTitle(title)
		.setMessage(message)
		.setPositiveButton(yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setSmsSetting(true);
			}
		})
		.setNegativeButton(no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setSmsSetting(false);
			}
		})
		.setNeutralButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		alertDialogBuilder.show();
	}

	private String getCurrentSMSSetting(){
		// A missing "sms_setting" key counts as false, so the dialog shows No until a choice has
		// been saved.
		return getString(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sms_setting", false)
				? R.string.yes : R.string.no);
	}

	private void setSmsSetting(boolean newSetting){
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = prefs.edit();

		// The key is "sms_setting" with no child in it, so the choice applies to the device and
		// not to the selected child.
		editor.putBoolean("sms_setting", newSetting);

		// commit() writes to storage before returning, so a later read of the preference already
		// sees the new value.
		editor.commit();
	}

	public static void manageSettingsClicked(FragmentActivity context, ChildAccount selectedChild)
	{
		// The safety settings screen is given the same child and placed in the activity's parent
		// section.
		ManageSafetySettingsFragment msFragment = new ManageSafetySettingsFragment();
		msFragment.setSelectedChild(selectedChild);
	
		ManageChildAccountActivity.setFragmentInParentSection(context, msFragment);		
	}
	private void requirePasswordClicked(){

		String message, yes, no, cancel;

		message     = getString(R.string.require_password_text)
				+ " \n\n "
				+ getString(R.string.current_setting)
				+ " "
				+ getCurrentPasswordRequiredSetting();
		yes         = getString(R.string.yes);
		no          = getString(R.string.no);
		cancel      = getString(R.string.cancel);

		// ask if they want to require parent password for settings
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		alertDialogBuilder.setTitle("Require Password")
		.setMessage(message)
		.setPositiveButton(yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				requirePassword(true);
			}
		})
		.setNegativeButton(no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				requirePassword(false);
			}
		})
		.setNeutralButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		alertDialogBuilder.show();
	}

	private String getCurrentPasswordRequiredSetting(){
		// Unlike the SMS option, this value is read from the child account itself.
		return getString(selectedChild.isPasswordRequired() ? R.string.yes : R.string.no);

	}

	private void requirePassword(boolean enabled){
		// Turning the requirement off needs a stored password; a null or empty one leads to the
		// login prompt and leaves the setting unchanged.
		if(!enabled && TextUtils.isEmpty(selectedChild.getPassword()))
			promptToLogin();
		else
		{
			// Turning it on, or turning it off with a password present, changes the account and
			// saves it to the database right away.
			selectedChild.setPasswordRequired(enabled);
			selectedChild.updateInDB(getActivity());
		}
	}

	private void promptToLogin(){
		String message      = selectedChild.getUsername() + " needs to login at least once before we can automatically log them in. Would you like to login to " + selectedChild.getUsername() + "'s account now?";

		// ask if they want to log in to the child's account now
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		alertDialogBuilder.setTitle("No Password Set")
		.setMessage(message)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The child is put in AppFields before ChildLoginActivity starts, and
				// FLAG_ACTIVITY_CLEAR_TOP removes activities above an instance of it that is
				// already on the task.
				AppFields.setSelectedChildAccount(selectedChild);
				Intent intent = new Intent(getActivity(), ChildLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertDialogBuilder.show();
	}

	private void changePasswordClicked() {
		String title, message;
		ETTVDialog newDialog;

		title       = getString(R.string.change_child_pw_title);
		// The child's username is added after the message so the dialog names the account being
		// changed.
		message     = getString(R.string.change_child_pw_message) + " " + selectedChild.getUsername();
		newDialog   = new ETTVDialog();

		ETTVDialog.OnOKClickListener okListener =new ETTVDialog.OnOKClickListener()
		{
			@Override
			public void onOKClicked(String sentText)
			{
				// The text typed in the dialog is sent unchanged as the new password.
				callWebserviceForChangeChildPassword(sentText);
			}
		};
		newDialog.setup(title, message, okListener);
		newDialog.show(getActivity().getSupportFragmentManager(), "contactManagerDialog");
	}

	protected void callWebserviceForChangeChildPassword(String newPassword){
		// The request carries the child's username, the password stored now and the new one;
		// newPassword is kept so that the reply can be applied.
		PropertyInfo[] propertyInfo = BelneLorPropertyInfoRequest.getChangeChildPasswordRequestPropertyInfo(selectedChild.getUsername(), selectedChild.getPassword(), newPassword);
		this.newPassword = newPassword;

		// request code 5: change child password
		new BelneLorSoapCall(getActivity(), this, propertyInfo, 5);
	}

	@Override
	public void postSoapCall(SoapObject result, int requestCode) {

		BelneLorSoapResponse parser;

		// Only the change password response is handled; it is logged and not shown to the user. On
		// success the new password is stored in the account, which later calls send, and for the
		// child signed in on this device also in the pref the unlock dialog compares with.
		if(requestCode == 5){
			parser = new BelneLorSoapResponse(getActivity(), result);

			Debugger.d(TAG, parser.getChangeChildPasswordResponse());
			// "success".equals also handles a null reply; any other reply leaves the stored
			// password as it was.
			if ("success".equals(parser.getChangeChildPasswordResponse())) {
				selectedChild.setPassword(newPassword);
				selectedChild.updateInDB(getActivity());
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// The preference is changed only when the child signed in on this device is the
				// one whose password was changed.
				if (selectedChild.getUsername().equals(prefs.getString("child_username_new", "")))
					prefs.edit().putString("child_password_new", newPassword).commit();
			}
		}
	}
	
	/**
	 * When the left pane holds a ChooseAccountFragment, its list is refreshed and this fragment is
	 * removed; if that pane holds another fragment type, the cast fails and the back stack is
	 * popped instead.
	 */
	protected void goBack() {
		try {
			ChooseAccountFragment newFrag = (ChooseAccountFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragmentLeft);
			newFrag.setAdapter();

			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		} catch (ClassCastException e) {
			// otherwise pop the back stack
			getActivity().getSupportFragmentManager().popBackStackImmediate();
		}
	}


	public ChildAccount getSelectedChild() {
		return selectedChild;
	}

	/**
	 * Replaces the avatar button's picture with the given bitmap; btnAvatar is set only once
	 * onCreateView has run.
	 */
	public void resetAvatar(Bitmap childImage) {
		UtilsImages.setBtnPicAvatar(getActivity(), btnAvatar, childImage);
	}
}
