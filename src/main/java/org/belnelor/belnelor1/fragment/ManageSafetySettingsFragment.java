/*
 * Shows and edits a child account's ten on/off mail safety options plus a text field of parent
 * alert addresses. After the activity is created it asks the server for the child's current
 * settings (request type 19). postSoapCall stores the reply in childSettings and copies it into
 * the toggles, which onCreateView gathered into toggleButtonArr in a fixed order. Once they are
 * in, onStop sends every toggle back as a "Y"/"N" string, with the alert text, as request 23. The
 * account and the toggle states survive recreation through the saved-instance Bundle, which is
 * read in onCreate before the view is built.
 */
package org.belnelor.belnelor1.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.activity.ManageChildAccountActivity;
import org.belnelor.belnelor1.dialog.MyProgressDialog;
import org.belnelor.belnelor1.fragment.abs.TrackedActionBarFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ChildAccountSerial;
import org.belnelor.belnelor1.model.OptionSetting;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.util.UtilsModel;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ManageSafetySettingsFragment extends TrackedActionBarFragment implements SoapCall.OnSoapCallCompleteListener {

	private static final boolean DEBUG = false;
	private static final String TAG = "ManageSafetySettingsFragment";
	/**
	 * Prefix for the saved-state keys; with the toggle index appended it gives "tb0" through
	 * "tb9", the same keys in onSaveInstanceState and restoreInstance.
	 */
	private static final String KEY_TOGGLE_BUTTON_ID = "tb";

	/**
	 * The length of toggleButtonArr, which is sized with it, and the loops
	 * read childSettingsArr[0..9], so the settings array needs at least this many entries.
	 */
	private static final int NUM_TOGGLE_BUTTONS = 10;
	/**
	 * Index of the attachment toggle in toggleButtonArr; setToggleButtonsFromSettings reads that
	 * entry with its own rule instead of the Y/N check.
	 */
	private static final int NUM_ALLOW_ATTCHMENT_TOGGLE_BUTTON = 4;
	private OptionSetting childSettings;

	private EditText etAddParentEmails;
	private ChildAccount selectedChild;
	/**
	 * Toggle states read back from saved state; it stays null on a fresh start, so onCreateView
	 * then keeps the values that came from the server.
	 */
	private Boolean[] boolArr;

	/**
	 * The index order set in onCreateView fixes the order of the ten Y/N arguments in saveSettings
	 * and the matching positions in the settings array.
	 */
	private ToggleButton[] toggleButtonArr = new ToggleButton[NUM_TOGGLE_BUTTONS];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so selectedChild and boolArr are ready when the views are
		// built.
		restoreInstance(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * On a fresh start this must be called before onCreateView, which reads the child's name; on
	 * recreation restoreInstance sets the field instead.
	 */
	public void setSelectedChild(ChildAccount cA) {
		this.selectedChild = cA;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the settings request once the view exists; the progress dialog it opens is closed
		// in setToggleButtonsFromSettings when the reply is applied.
		callGetSettingsForChild();
	}

	private void markTutorialShown() {
		if (getActivity() != null) {
			SharedPreferences customSharedPreference = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			// Writes the flag on every settings load; resetTutorialsImpl in
			// ParentAccountOptionsFragment sets this same key back to false.
			SharedPreferences.Editor editor = customSharedPreference.edit();
			editor.putBoolean("safetySettingsTutorialShown", true);
			editor.commit();
		}
	}

	// queries the settings of the selected child account
	private void callGetSettingsForChild() {
		MyProgressDialog.start(getActivity(), getString(R.string.loading), getString(R.string.loading));
		PropertyInfo[] propertyList = BelneLorPropertyInfoRequest
				.getSettingsForChildRequestPropertyInfo(
						selectedChild.getUsername(), selectedChild.getPassword());
		// 19 is the request type that postSoapCall switches on to route this reply.
		new BelneLorSoapCall(getActivity(), this, propertyList,
		19);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		try {
			outState.putSerializable("account", selectedChild.getSerial());

			ToggleButton[] tbArr = toggleButtonArr;
			int length = tbArr.length;
			// The counter yields keys tb0..tb9. If selectedChild or
			// any toggle is still null, the catch below ends the loop and the remaining keys are
			// not written.
			int counter = 0;
			for (int i = 0; i < length; i++) {
				ToggleButton tb = tbArr[i];
				outState.putBoolean(KEY_TOGGLE_BUTTON_ID + counter,
						tb.isChecked());
				counter++;
			}
		} catch (NullPointerException e) {

		}
	}

	private void restoreInstance(Bundle savedInstanceState) {
		// Null on first creation; selectedChild then has to come from setSelectedChild.
		if (savedInstanceState != null) {
			// The account was stored in its serializable form, so it is rebuilt here with the
			// activity.
			selectedChild = ((ChildAccountSerial) savedInstanceState
					.getSerializable("account")).getChildAccount(getActivity());

			boolArr = new Boolean[NUM_TOGGLE_BUTTONS];
			for (int i = 0; i < NUM_TOGGLE_BUTTONS; i++) {
				boolArr[i] = savedInstanceState.getBoolean(KEY_TOGGLE_BUTTON_ID
						+ i);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().getSupportFragmentManager().popBackStackImmediate();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((ManageChildAccountActivity) getActivity()).setFragmentLeftBackground(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_manage_safety_settings,
				container, false);

		String name = UtilsModel.getNameFromChildAccount(selectedChild);

		// make sure the view name matches the person
		TextView tvTitle = (TextView) v.findViewById(R.id.textViewTitle);
		// The layout text is used as a format pattern, and the child's name fills its placeholder.
		tvTitle.setText(String
				.format(tvTitle.getText().toString(), name));
		TextView tvAllowChildEditContacts = (TextView) v
				.findViewById(R.id.textViewAllowChildEditContacts);
		tvAllowChildEditContacts.setText(String.format(tvAllowChildEditContacts
				.getText().toString(), name));

		// initialize all toggle buttons
		ToggleButton tb = (ToggleButton) v
				.findViewById(R.id.toggleButtonInContactLstOnly);
		toggleButtonArr[0] = tb;
		tb = (ToggleButton) v.findViewById(R.id.toggleButtonInSendParentCopy);
		toggleButtonArr[1] = tb;
		tb = (ToggleButton) v.findViewById(R.id.toggleButtonInRemoveImages);
		toggleButtonArr[2] = tb;
		tb = (ToggleButton) v.findViewById(R.id.toggleButtonInRemoveLinks);
		toggleButtonArr[3] = tb;
		tb = (ToggleButton) v.findViewById(R.id.toggleButtonAllowAttachments);
		toggleButtonArr[4] = tb;
		tb = (ToggleButton) v.findViewById(R.id.toggleButtonInFilterBadWords);
		toggleButtonArr[5] = tb;

		tb = (ToggleButton) v
				.findViewById(R.id.toggleButtonOutContactLstOnly);
		toggleButtonArr[6] = tb;
		tb = (ToggleButton) v.findViewById(R.id.toggleButtonOutSendParentCopy);
		toggleButtonArr[7] = tb;
		tb = (ToggleButton) v.findViewById(R.id.toggleButtonOutAddTag);
		toggleButtonArr[8] = tb;

		tb = (ToggleButton) v
				.findViewById(R.id.toggleButtonAllowChildEditContacts);
		toggleButtonArr[9] = tb;

		etAddParentEmails = (EditText) v
				.findViewById(R.id.editTextAddParentEmails);

		// Fills the toggles only if childSettings is already set; it always calls
		// MyProgressDialog.stop.
		setToggleButtonsFromSettings();
		
		// restore toggle states from the saved instance, for example
		// after the phone rotates while on the screen
		if (boolArr != null) { 
			for (int i = 0; i < NUM_TOGGLE_BUTTONS; i++) {
				boolean isChecked = boolArr[i];
				toggleButtonArr[i].setChecked(isChecked);
			}
		}

		return v;
	}

	@Override
	public void onStop() {
		// Runs on every stop, including when the app goes to the background, so each stop sends
		// one update request once the settings have arrived and filled the toggles (before that,
		// or after an empty reply, they only hold the layout defaults).
		if (childSettings != null && !childSettings.isNull()) saveSettings();
		super.onStop();
	}

	private void saveSettings() {
		PropertyInfo[] propertyList = BelneLorPropertyInfoRequest
				.getUpdateChildSettingsRequestPropertyInfo(
						selectedChild.getUsername(), selectedChild.getPassword(),
						getYNFromTB(toggleButtonArr[0]),
						getYNFromTB(toggleButtonArr[1]),
						getYNFromTB(toggleButtonArr[2]),
						getYNFromTB(toggleButtonArr[3]),
						getYNFromTB(toggleButtonArr[4]),
						getYNFromTB(toggleButtonArr[5]),
						getYNFromTB(toggleButtonArr[6]),
						getYNFromTB(toggleButtonArr[7]),
						getYNFromTB(toggleButtonArr[8]),
						getYNFromTB(toggleButtonArr[9]),
						etAddParentEmails.getText().toString());
		// Unlike the get call, no activity is passed; the reply is matched by request type 23 in
		// postSoapCall.
		new BelneLorSoapCall(this,
				propertyList, 23);
	}

	private String getYNFromTB(ToggleButton tb) {
		if (tb.isChecked()) {
			return "Y";
		} else {
			return "N";
		}
	}

	/**
	 * Any other value, such as null, "" or "X", leaves the toggle as it is; the match ignores
	 * case, so "y" also checks it.
	 */
	private void setToggleButtonFromSetting(ToggleButton bt, String strSettings) {
		if (!TextUtils.isEmpty( strSettings ) && strSettings.equalsIgnoreCase("Y")) {
			if ( bt != null ) bt.setChecked(true);
		} else if (!TextUtils.isEmpty( strSettings ) && strSettings.equalsIgnoreCase("N")) {
			if (bt != null) bt.setChecked(false);
		}
	}

	@Override
	public void postSoapCall(SoapObject result, int requestType) {
		switch (requestType) {
		case 19:
			BelneLorSoapResponse belneLorSoapResponseGetSettings = new BelneLorSoapResponse(
					getActivity(), result);
			// The parsed settings are kept in the field so that onCreateView can apply them again
			// if the view is rebuilt while this instance lives.
			childSettings = belneLorSoapResponseGetSettings
					.getSettingsForChildResponse();

			// sets the toggle buttons from the received settings array
			setToggleButtonsFromSettings();

			// marks the safety settings tutorial as shown
			markTutorialShown();

			break;
		case 23:
			BelneLorSoapResponse belneLorSoapResponseSaveSettings = new BelneLorSoapResponse(
					getActivity(), result);
			// the update status is not checked
			belneLorSoapResponseSaveSettings
					.getUpdateChildSettingsResponse();
			break;

		}
	}
	
	private void setToggleButtonsFromSettings() {

		if (childSettings != null && !childSettings.isNull()) {
			String[] childSettingsArr = childSettings.getSettingArray();
			for (int i = 0; i < NUM_TOGGLE_BUTTONS; i++) {

				// the attachment setting counts as enabled whenever it has any value
				if (i == NUM_ALLOW_ATTCHMENT_TOGGLE_BUTTON) {
					// For example, a stored "Y" checks this toggle, while null or "" unchecks it.
					if (!TextUtils.isEmpty(childSettingsArr[i])
							&& toggleButtonArr[i] != null) {
						toggleButtonArr[i].setChecked(true);
					} else {
						if (toggleButtonArr[i] != null) {
							toggleButtonArr[i].setChecked(false);
						}
					}
				} else {
					// this call both sets the toggle button and checks to ensure 
					// the setting isn't empty or null.
					setToggleButtonFromSetting(toggleButtonArr[i],
							childSettingsArr[i]);
				}
			}
			String emailAlertString = childSettings.getNotifications();
			// Replaces whatever is in the field with the server's notification text, which
			// saveSettings later sends back unchanged unless it is edited.
			etAddParentEmails.setText(emailAlertString); //sets the text on the screen 
		}
		// Runs on every path, even when no settings are present, so the dialog opened by
		// callGetSettingsForChild is always closed here.
		MyProgressDialog.stop();
	}

}
