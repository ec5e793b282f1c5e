/*
 * Lets a child account sign in with an email address and password checked by a SOAP service.
 * initLayout fills the form from the account in AppFields. Go get email trims the address to the
 * part before any @, sends request type 10 and shows a progress dialog. On success, postSoapCall
 * updates the account from the intent extras, makes it the selected account and starts Load. On
 * failure it closes the progress dialog and shows an error dialog.
 */
package org.belnelor.belnelor1.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.dialog.AvatarSelectionDialog;
import org.belnelor.belnelor1.dialog.LoginStatusDialog;
import org.belnelor.belnelor1.dialog.MyProgressDialog;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ChildAccountSerial;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.task.Load;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.view.ImageViewWithLabel;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ChildLoginActivity extends BaseClass implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, SoapCall.OnSoapCallCompleteListener {
	public static final String TAG = "ChildLoginActivity";
	protected static final boolean DEBUG = false;
	public static final String TAG_SERIAL_ACCOUNT = "serial_account";

	private ImageView ivSetPicture;
	private Bitmap tempChildImage;
	/**
	 * login holds the address field's text, taken on pause and when state is saved. emailAddress
	 * and emailPassword hold the values last sent for verification.
	 */
	private String login, emailAddress, emailPassword;
	private EditText etEmailAddress, etPassword;
	/**
	 * changeMade becomes true on any checkbox change and decides whether updateAccount writes
	 * password settings to the database.
	 */
	private boolean requirePassword,changeMade;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_login);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Debugger.d("ActName", TAG);

		initLayout();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// CLEAR_TOP finishes every activity above an existing MainActivity in the task, this
			// one included, instead of stacking another copy on top.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		login = etEmailAddress.getText().toString();
		outState.putString("login", login);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			login = savedInstanceState.getString("login");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		login = etEmailAddress.getText().toString();
	}

	private void initLayout() {
		etEmailAddress = (EditText) findViewById(R.id.editTextBelneLor);
		etPassword = (EditText) findViewById(R.id.editTextPassword);
		CheckBox checkBoxRequirePassword = (CheckBox) findViewById(R.id.checkBoxRequirePassword);

		ImageViewWithLabel ivlSetPicture = (ImageViewWithLabel) findViewById(R.id.ivlSetPicture);
		ivSetPicture = ivlSetPicture.getImageView();
		UtilsImages.setIvPicAvatar(this, ivSetPicture, AppFields.getSelectedChildAccount());
		ivlSetPicture.getTextView().setText(R.string.set_picture);

		ImageViewWithLabel ivlGoGetEmail = (ImageViewWithLabel) findViewById(R.id.ivlGoGetEmail);
		ivlGoGetEmail.getImageView().setBackgroundResource(R.drawable.ic_action_exit_green_60);
		ivlGoGetEmail.getTextView().setText(R.string.go_get_email);

		checkBoxRequirePassword.setOnCheckedChangeListener(this);

		ivlSetPicture.setOnClickListener(this);
		ivlGoGetEmail.setOnClickListener(this);

		// With no selected account, the field starts empty and the checkbox unchecked.
		String username = AppFields.getSelectedChildAccount() == null ? "" : AppFields.getSelectedChildAccount().getUsername();
		etEmailAddress.setText(username);
		if (login != null) {
			etEmailAddress.setText(username);
		}

		requirePassword = AppFields.getSelectedChildAccount() == null ? false : AppFields.getSelectedChildAccount().isPasswordRequired();
		// The listener is already registered, so checking the box here for an account that
		// requires a password fires onCheckedChanged and sets changeMade. An unchecked start
		// leaves changeMade false.
		checkBoxRequirePassword.setChecked(requirePassword);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivlSetPicture:
			UtilsImages.setPictureClicked(this, new AvatarSelectionDialog.OnAvatarSelectedListener() {
				@Override
				public void onAvatarSelected(Bitmap bMap) {
					// A chosen avatar is only held and previewed here; updateAccount applies it
					// after a successful login.
					tempSaveChildImage(bMap);
				}
			});
			break;
		case R.id.ivlGoGetEmail:
			goGetEmail();
			break;
		}
	}	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkBoxRequirePassword:
			// Any toggle counts, even one that returns to the starting state.
			changeMade = true;
			requirePassword = isChecked;
			break;
		}
	}

	private void goGetEmail() {
		emailAddress = etEmailAddress.getText().toString();
		emailPassword = etPassword.getText().toString();
		Debugger.d(TAG, "emailAddress: " + emailAddress);
		// keep only the local part of a full address
		if (emailAddress.contains("@")) {
			// indexOf finds the first @, so "kid@host" is sent as "kid"; an address without @ is
			// sent unchanged.
			int atIndex = emailAddress.indexOf("@");
			emailAddress = emailAddress.substring(0, atIndex);
		}
		callWebservice();

		// loadIfVerified stops this dialog only on the failure path.
		MyProgressDialog.start(this, "Loading", "Please wait ...");
	}

	private void callWebservice() {
		PropertyInfo[] pI = BelneLorPropertyInfoRequest.getVerifyCredentialsRequestPropertyInfo(emailAddress, emailPassword);
		// request type 10: verify credentials
		new BelneLorSoapCall(this, this, pI, 10);
	}

	@Override
	public void postSoapCall(SoapObject resultsObj, int requestType) {
		// Request types other than 13 and 10 are ignored.
		switch (requestType) {
		case 13: // update child photo
			BelneLorSoapResponse response = new BelneLorSoapResponse(this, resultsObj);
			response.getUpdateChildPhotoResponse();
			break;
		case 10: // verify credentials
			loadIfVerified(resultsObj);
			break;
		}
	}

	private void loadIfVerified(SoapObject resultsObj) {
		BelneLorSoapResponse response = new BelneLorSoapResponse(this, resultsObj);
		// Boolean.valueOf gives true only for the text "true" in any letter case; null or any
		// other reply takes the failure branch.
		boolean verify = Boolean.valueOf(response.getVerifyCredentialsResponse());
		if (verify) {
			// Verify Success;
			// Update account
			updateAccount();

			Toast.makeText(this, R.string.login_success, Toast.LENGTH_LONG).show();
			new Load(this);
		} else {
			// verify failed, show error dialog.
	        MyProgressDialog.stop();
			LoginStatusDialog d = new LoginStatusDialog();
			d.setup(getString(R.string.login_failed));
			d.show(getSupportFragmentManager(), "contactManagerDialog");
		}
	}

	private void updateAccount() {
		Bundle extras = this.getIntent().getExtras();
		// Without extras nothing is stored and the selected account stays as it was, though the
		// success toast and Load still follow.
		if (extras != null) {
			ChildAccountSerial cas = (ChildAccountSerial) extras.getSerializable(TAG_SERIAL_ACCOUNT);
			ChildAccount ca = cas.getChildAccount(this);
			if(changeMade){
				// The settings are placed on the object before updateInDB, so the stored record
				// includes them.
				setPasswordSettings(ca);
				ca.updateInDB(this);
			}
			// Runs whether or not the checkbox changed; tempChildImage is still null if no picture
			// was chosen.
			UtilsImages.setChildImage(this, ca, tempChildImage, this);
			AppFields.setSelectedChildAccount(ca);
		}
	}

	private void setPasswordSettings(ChildAccount ca) {
		ca.setPasswordRequired(requirePassword);
		// The password typed for verification becomes the account's stored password.
		ca.setPassword(emailPassword);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Images from the picker flow are also held until login rather than applied now.
		UtilsImages.handleActivityResult(new UtilsImages.OnImageReturnedListener() {
			@Override
			public void onImageReturned(Bitmap bm) {
				tempSaveChildImage(bm);
			}
		}, this, requestCode, resultCode, data);
	}

	public void tempSaveChildImage(Bitmap bm) {
		Toast.makeText(this, R.string.image_set_after_login, Toast.LENGTH_SHORT).show();
		// Kept only in this field and not saved with instance state, so it is lost if the activity
		// is recreated before login succeeds.
		tempChildImage = bm;
		UtilsImages.setIvPicAvatar(this, ivSetPicture, tempChildImage);
	}

}
