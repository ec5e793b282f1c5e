/*
 * Drives the home screen's child sign-in. On each resume it reads the active child accounts from
 * the local database and then does one of three things: shows a get-started login dialog, shows a
 * password dialog, or signs the first account straight in. A manual login runs as a chain of SOAP
 * requests whose replies all arrive in postSoapCall, keyed by request code. Code 18 fetches the
 * child records, 15 checks the credentials, and 42 fetches the subscription status; only then are
 * the returned children stored and the first one signed in. The email and password travel through
 * that chain in childTempEmail and childTempPw, and the code-18 reply is held in
 * soapObjectResultTemp until code 15 answers. Account management is gated behind a lock pattern
 * kept in shared preferences.
 */
package org.belnelor.belnelor1.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.dialog.ChildLoginDialog;
import org.belnelor.belnelor1.dialog.ChildLoginPasswordDialog;
import org.belnelor.belnelor1.dialog.LoginStatusDialog;
import org.belnelor.belnelor1.dialog.MyProgressDialog;
import org.belnelor.belnelor1.dialog.SubsciptionDialog;
import org.belnelor.belnelor1.model.Child;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ChildAccountSerial;
import org.belnelor.belnelor1.model.DB;
import org.belnelor.belnelor1.model.SubscriptionStatus;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.task.Load;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.Globals;
import org.belnelor.belnelor1.util.Utils;
import org.belnelor.belnelor1.util.UtilsAndroid;
import org.belnelor.belnelor1.util.UtilsCache;
import org.belnelor.belnelor1.util.UtilsImages;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The activity hears back from its own ChildLoginDialog through the listener methods and receives
 * SOAP replies through postSoapCall.
 */
public class MainActivity extends BaseClass implements
		ChildLoginDialog.ChildLoginListener, SoapCall.OnSoapCallCompleteListener {
	/**
	 * Static, so it outlives a single activity instance. showGetStartedDialog creates a dialog
	 * only while this is null, and hideGetStartedDialog resets it, so a reference left set would
	 * stop the dialog from being shown again.
	 */
	private static ChildLoginDialog childLoginDialog;

	/**
	 * Holds the child-object reply from request 18 until the credential check (request 15) passes
	 * and onChildLoginRequest parses it.
	 */
	SoapObject soapObjectResultTemp = null;

	// remember whether we already offered the user to create a lock pattern
	private static final String KEY_LOCK_PATTERN_OFFERED = "lockPatternOffered";

	// whether we showed the parent sign in dialog
	private static final String KEY_PARENT_SIGN_IN_SHOWING = "parentSignInShowing";

	// whether we showed the dialog to get started
	private static final String KEY_GET_STARTED_SHOWING = "getStartedShowing";

	// the parent sign in state
	private static final String KEY_M_STATE = "act_m_state";

	/**
	 * Request codes passed to LockPatternActivity and matched again in onActivityResult.
	 */
	private static final int REQ_CREATE_PATTERN = 1;
	private static final int REQ_ENTER_PATTERN = 2;
	/**
	 * Children parsed from the code-18 reply by onChildLoginRequest. onChildLogin reads it after
	 * the subscription check, so it must be filled first.
	 */
	List<Child> childLst;
	/**
	 * Credentials from the login dialog. They are reused for requests 18, 15 and 42 and finally
	 * written to preferences by saveChildInfo.
	 */
	private String childTempEmail;
	private String childTempPw;
	/**
	 * Both flags are saved across recreation, and while either is true implOnResume does not show
	 * the get-started dialog.
	 */
	private boolean parentSignInShowing;
	private boolean getStartedShowing;
	private boolean alreadyLogIn;
	private String sentEmail;
	ChildLoginPasswordDialog childLoginPasswordDialog;
	/**
	 * Assigned only in onResume. manageAccounts, the code-42 branch and onActivityResult all read
	 * it, so they depend on onResume having run.
	 */
	private SharedPreferences prefs;

	private ParentSignInState mState;

	/**
	 * The ordinal is what gets saved, so reordering these constants changes what a restored
	 * activity ends up with.
	 */
	private enum ParentSignInState {
		MANAGE_ACCOUNT, FIRST_SETUP;
	}

	protected final static String TAG = "MainActivity";
	protected final static boolean DEBUG = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debugger.d("ActName", "MainActivity");
		setContentView(R.layout.activity_main);
		UtilsImages.setBackground(MainActivity.this);

		setupInstance(savedInstanceState);
		UtilsCache.removeMessageCache(MainActivity.this);

	}

	/**
	 * Restores the dialog flags and sign-in state after recreation; a fresh start leaves them at
	 * their defaults.
	 */
	private void setupInstance(Bundle savedInstanceState) {
		// If mState was null when saving, KEY_M_STATE is absent, getInt returns 0, and the
		// restored state becomes values()[0], MANAGE_ACCOUNT.
		if (savedInstanceState != null) {
			parentSignInShowing = savedInstanceState.getBoolean(
					KEY_PARENT_SIGN_IN_SHOWING, false);
			getStartedShowing = savedInstanceState.getBoolean(
					KEY_GET_STARTED_SHOWING, false);

			// restore the state
			mState = ParentSignInState.values()[savedInstanceState
					.getInt(KEY_M_STATE)];
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_PARENT_SIGN_IN_SHOWING, parentSignInShowing);
		outState.putBoolean(KEY_GET_STARTED_SHOWING, getStartedShowing);

		// Saved only when set; setupInstance supplies the fallback described there.
		if (mState != null) {
			// save the current state
			outState.putInt(KEY_M_STATE, mState.ordinal());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_manage_acct) {
			manageAccounts(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * If a pattern was saved, the user must match it, with PatternRecoveryActivity offered if they
	 * forget it; otherwise they are asked to create one. Either success opens
	 * ManageChildAccountActivity from onActivityResult. The menu calls this with a null view.
	 */
	public void manageAccounts(View view) {
		if (prefs.getBoolean("lockPatternSet_new", false)) {
			startActivityForResult(new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class)
					.putExtra(LockPatternActivity.EXTRA_PATTERN, prefs.getString("parent_saved_lockpattern_new", "").toCharArray())
					.putExtra(LockPatternActivity.EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN, new Intent(this, PatternRecoveryActivity.class)), REQ_ENTER_PATTERN);
		} else {
			startActivityForResult(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class), REQ_CREATE_PATTERN);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loaded before implOnResume so every later preference read in this activity has it.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		implOnResume();
	}

	/**
	 * Chooses one of three paths. With no active accounts and neither dialog flagged as showing,
	 * it shows the get-started dialog. If Globals allows login and alreadyLogIn is false, it
	 * selects the first active account and asks for its password in a dialog. Otherwise it selects
	 * the first active account, if there is one, and signs it in. It also runs again after a
	 * logout signal, a dismissed login dialog or a failed login.
	 */
	private void implOnResume() {

		final List<ChildAccount> childAccounts = new DB(this)
				.getActiveChildAccounts();

		if (childAccounts.size() == 0 && !parentSignInShowing
				&& !getStartedShowing) {

			// An IllegalStateException from showing the dialog is swallowed, which leaves no
			// dialog on screen.
			try {

				showGetStartedDialog();

			} catch (IllegalStateException ignored) {
			}
		} else if (Globals.getLoginAllowStatus(SplashActivity.context)
				&& !alreadyLogIn) {
			try {
				// Reads the accounts again through SplashActivity's context. The early return on
				// an empty list also skips the mState default below.
				final DB db = new DB(SplashActivity.context);
				List<ChildAccount> tempAccounts = db.getActiveChildAccounts();

				if (tempAccounts.isEmpty()) {
					return;
				}
				ChildAccount childAcctTemp = tempAccounts.get(0);

				AppFields.setSelectedChildAccount(childAcctTemp);

				childLoginPasswordDialog = new ChildLoginPasswordDialog();
				childLoginPasswordDialog
						.show(getSupportFragmentManager(), "childLoginPasswordDialog");

			} catch (IllegalStateException ignored) {
			}

		} else {
			final DB db = new DB(this);
			final List<ChildAccount> childAcc = db.getActiveChildAccounts();
			if (childAcc.size() > 0) {
				AppFields.setSelectedChildAccount(childAcc.get(0));
				handleChildSignIn(AppFields
						.getSelectedChildAccount());
			}

			Debugger.d(TAG, "Test: setupChildAccountViews");

		}

		// Default when no state was restored.
		if (mState == null) {
			mState = ParentSignInState.MANAGE_ACCOUNT;
		}
	}

	/**
	 * dismiss may throw if the dialog is already gone or the state was already saved. The static
	 * reference and the flag are reset after the try either way.
	 */
	private void hideGetStartedDialog() {


		if (childLoginDialog != null) {
			try {
				childLoginDialog.dismiss();
			} catch (final NullPointerException ignored) {
			} catch (final IllegalStateException ignored) {
			}
			childLoginDialog = null;
			getStartedShowing = false;
		}
	}

	private void showGetStartedDialog() {
		
		// The null check keeps repeated resumes from stacking dialogs. Orientation stays locked
		// while the dialog shows, and any open password dialog is dismissed so only the
		// get-started dialog remains.
		if (childLoginDialog == null) {
			Debugger.d("Testing", "Test: showGetStartedDialog");

			childLoginDialog = new ChildLoginDialog();
			childLoginDialog.show(getSupportFragmentManager(),
					"childLoginDialog");

			getStartedShowing = true;
			UtilsAndroid.lockScreenOrientation(this);
		}
		if (childLoginPasswordDialog != null) {
			childLoginPasswordDialog.dismiss();
		}
		
	}

	private void showExpiredDialog() {

		// Shown under the same tag as the get-started dialog, which is then hidden.
		SubsciptionDialog expired = new SubsciptionDialog();
		expired.show(getSupportFragmentManager(), "childLoginDialog");
		hideGetStartedDialog();

	}

	@Override
	public void onChildForgotPassword(String email) {
		parentSignInShowing = false;
	}

	@Override
	public void onChildLogin(String email, String password) {

		// The literal email "logout" is a signal to rerun the resume logic instead of starting a
		// login.
		if (email.equals("logout")) {
			implOnResume();
			return;
		}
		
		// Starts the request chain with code 18; postSoapCall continues it.
		parentSignInShowing = false;
		childTempEmail = email;
		childTempPw = password;
		callGetChildObject();

	}

	@Override
	public void onChildLoginDismissed() {
		parentSignInShowing = false;
		// A dismissed dialog sends the user back through the resume logic unless alreadyLogIn is
		// set.
		if (!alreadyLogIn) {
			implOnResume();
		}
	}
	
	@Override
	public void postSoapCall(SoapObject soapObject, int reqCode) {
		
		switch (reqCode) {
		
        // Credential check. If the reply text contains "Auth failed: ", the formatted message is
        // shown. Otherwise, with a connection, the held code-18 reply is parsed. Without a
        // connection nothing more happens and the spinner has already stopped.
        case 15:
			
			MyProgressDialog.stop();
			
			BelneLorSoapResponse response = new BelneLorSoapResponse(MainActivity.this, soapObject);
			String idTemp = response.getChildParentResponse();
			Debugger.d(TAG, "AUTH_FAILED: "+idTemp.contains("Auth failed: "));			
			
			
			if(idTemp.contains("Auth failed: ")){
				try{							    			
					Debugger.d(TAG, "AUTH_FAILED: ");							    			
					LoginStatusDialog loginStatusDialog =  new LoginStatusDialog();													
					if (!loginStatusDialog.isAdded()){															
						
						String messTemp = BelneLorSoapResponse.formatAuthFailedMessage(idTemp);							
						loginStatusDialog.setup(messTemp);
						
						FragmentManager fm = getSupportFragmentManager();
						loginStatusDialog.show(fm, "loginStatusDialog");								    				
					}						
				}catch(IllegalStateException ex){
					
					Debugger.d("ABSDIALOGFRAG", "Exception", ex);
						
						
				}				
				
			}else{
				
				boolean internetConn = Utils.internetConnected(MainActivity.this);		
				if(internetConn){
					onChildLoginRequest(soapObjectResultTemp);
				}
				
			}
			
			break;
				
		// Issues request 15 with the same credentials and keeps this reply for the code-15 branch.
		case 18:

			callWebserviceGetChildParent(childTempEmail, childTempPw);
			soapObjectResultTemp = soapObject;
			break;
		// Stores the status name in preferences. Only TRIAL or ACTIVE go on to onChildLogin; any
		// other type shows the expired dialog. A null status skips both and only stops the
		// progress dialog.
		case 42:

			BelneLorSoapResponse statusResp = new BelneLorSoapResponse(MainActivity.this, soapObject);
			SubscriptionStatus subscriptionStatus = statusResp.getSubscriptionStatusResponse();

			if(subscriptionStatus != null) {

				SubscriptionStatus.StatusType subsciptionStatusType = subscriptionStatus.getStatusType();

				SharedPreferences.Editor editor = prefs.edit();

				String statusTypeString = new String(subsciptionStatusType.toString());

				editor.putString("current_account_status_new", statusTypeString);
				editor.commit();

				if(subsciptionStatusType != null
						&& subsciptionStatusType != SubscriptionStatus.StatusType.TRIAL
						&& subsciptionStatusType != SubscriptionStatus.StatusType.ACTIVE) {
					showExpiredDialog();	
				}else {
					onChildLogin();
				}
			} 			

			MyProgressDialog.stop();
			break;		
			
			
		// The reply is parsed, but its result is not used.
		case 20:
					
			new BelneLorSoapResponse(this, soapObject).getUpdateDeviceResponse();
			
			break;	
			
		}
		
	}
		
	/**
	 * A non-empty list moves on to the subscription check. An empty list shows "login failed",
	 * except while finishing, when no dialog is shown.
	 */
	private void onChildLoginRequest(SoapObject soapObj) {
		
		Debugger.d(TAG,"onChildLoginRequest: ");
		
		BelneLorSoapResponse response = new BelneLorSoapResponse(MainActivity.this, soapObj);
		childLst =  response.getChildAccountsResponse();				
		
		Debugger.d(TAG,"childLst: "+childLst.size());
		
		if(childLst.size()>0){
			getSubscriptionStatus();
		}else{
			
			if(isFinishing()){
				return;
			}
			
			LoginStatusDialog loginStatusDialog =  new LoginStatusDialog();													
			if (!loginStatusDialog.isAdded()){			
				loginStatusDialog.setup(getString(R.string.login_failed));				
				FragmentManager fm = getSupportFragmentManager();
				loginStatusDialog.show(fm, "contactManagerDialog");								    				
			}			
		}
	}
	
	/**
	 * The reply arrives in postSoapCall as code 15.
	 */
	private void callWebserviceGetChildParent(String userText, String pwText) {

		final PropertyInfo[] propertyInfos = BelneLorPropertyInfoRequest.getChildParentRequestPropertyInfo(userText, pwText);
		new BelneLorSoapCall(this, MainActivity.this, propertyInfos,
				15);
	}

	/**
	 * Saves any new children locally, then selects the first active account from the database
	 * rather than the first child. It copies the first child's names onto that account and gives
	 * it a gender avatar if it has no photo. Finally it saves the credentials and signs the
	 * account in. An empty or null list shows "login failed" and returns to the resume logic.
	 */
	private void onChildLogin() {

		
		
		if(childLst != null){
			insertChildListIntoDB(this, childLst);
		}		

		if (childLst != null && childLst.size() > 0) {
			
			Child firstChild = childLst.get(0);
			
			final DB db = new DB(this);
			final List<ChildAccount> acctListTemp = db.getActiveChildAccounts();
			// Assumes the database holds at least one active account after the insert.
			ChildAccount accountActive = acctListTemp.get(0);
			AppFields.setSelectedChildAccount(accountActive);
			
			ChildAccount selectedCA = AppFields.getSelectedChildAccount();		
		
			//Update displayName			
			if(firstChild.getDisplayName() != null 
					&& !firstChild.getDisplayName().contentEquals("null")){
				
				selectedCA.setDisplayName(firstChild.getDisplayName());
			}
			
			
			// A value that is the literal text "null" is treated as absent, just like a real null.
			if(firstChild.getRealName() != null 
					&& !firstChild.getRealName().contentEquals("null")){
				
				selectedCA.setRealName(firstChild.getRealName());
			}
			 
			selectedCA.updateInDB(this);
			 
		
			//Create default Avatar.
			String childPhotoString = selectedCA.getBase64Photo();
			// "f" or "g" picks the female avatar and "m" or "b" the male one, case-insensitively.
			// Any other gender leaves the account without a photo.
			if(TextUtils.isEmpty(childPhotoString)){
				
				String gender = firstChild.getGender();
				Bitmap photoBitmap = null;			
				
				if(gender.equalsIgnoreCase("f") ||
						gender.equalsIgnoreCase("g")) {
					photoBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.ic_avatar_f_7);
				
				} else if(gender.equalsIgnoreCase("m") ||
						  gender.equalsIgnoreCase("b")) {
					photoBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.ic_avatar_m_2);	
				}
							
				if(photoBitmap != null){			
					UtilsImages.setChildImage(this, selectedCA, photoBitmap, this);
				}			
			}		
		
			// Saved only after a successful login, under the same "_new" naming as the other
			// preference keys.
			saveChildInfo(this.childTempEmail, this.childTempPw);
			
			handleChildSignIn(selectedCA);
			
		}else{

			LoginStatusDialog loginStatusDialog =  new LoginStatusDialog();													
			loginStatusDialog.setup(getString(R.string.login_failed));				
			FragmentManager fm = getSupportFragmentManager();
			loginStatusDialog.show(fm, "contactManagerDialog");
			implOnResume();
		}
	}
	
	private void saveChildInfo(String userText, String pwText) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
		SharedPreferences.Editor editor = prefs.edit();		
		
		editor.putString("child_username_new", userText);
		editor.putString("child_password_new", pwText);
		editor.commit();			
	    		
	}

	/**
	 * Accounts that require a password go to ChildLoginActivity, which receives only the username
	 * wrapped in a ChildAccountSerial. Other accounts are loaded directly through Load.
	 */
	private void handleChildSignIn(ChildAccount accountActive) {
		AppFields.setSelectedChildAccount(accountActive);

		final boolean isPwRequired = AppFields.getSelectedChildAccount().isPasswordRequired();

		if (isPwRequired) {

			Debugger.d(TAG, "if:" + isPwRequired);

			ChildAccountSerial accountSerial = new ChildAccountSerial(accountActive.getUsername());

			Intent signIn = new Intent(MainActivity.this, ChildLoginActivity.class);
			signIn.putExtra("serial_account", accountSerial);			
			startActivity(signIn);

		} else {
			Debugger.d(TAG, "else:" + isPwRequired);

			new Load(this);

		}

	}
	
	/**
	 * Existing accounts are matched through a HashMap keyed on ChildAccount, so matching depends
	 * on ChildAccount's equals and hashCode. Only unmatched children are added; existing rows are
	 * not updated. The DB is opened with this activity, while the context parameter is used for
	 * conversion and insert.
	 */
	private synchronized void insertChildListIntoDB(Context context, List<Child> childList) {
		
		DB db = new DB(this);		
		
		// create hashmap with key = childaccount, val = childacct
		Map<ChildAccount, ChildAccount> accountMap = new HashMap<ChildAccount, ChildAccount>();
		List<ChildAccount> accountList = db.getAllChildAccounts();

		for (ChildAccount account : accountList) {
			accountMap.put(account, account);
		}

		for (Child child : childList) {
			ChildAccount account = convertChildToChildAccount(context, child);
			ChildAccount existingAccount = accountMap.get(account);
			if (existingAccount == null) {
				account.addToDB(context);
			}
		}

	}
	
	/**
	 * A photo string that is empty, literally "null", or under 30 characters is replaced with a
	 * base64 PNG gender avatar. For example, a 12-character string with gender "M" becomes the
	 * male avatar, while gender "x" keeps the original 12-character string. New accounts always
	 * start visible and without a password requirement.
	 */
	public static ChildAccount convertChildToChildAccount(Context context, Child child) {

		String photoString = child.getPhotoString();

		String gender = child.getGender();

		if (TextUtils.isEmpty(photoString) || photoString.contentEquals("null") || photoString.length() < 30) {

			Bitmap photoBitmap = null;

			if(gender.equalsIgnoreCase("f") ||
					gender.equalsIgnoreCase("g")) {
				photoBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.ic_avatar_f_7);
			
			} else if(gender.equalsIgnoreCase("m") ||
					  gender.equalsIgnoreCase("b")) {
				photoBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.ic_avatar_m_2);	
			}

			if(photoBitmap != null) {
				photoString = UtilsImages
					.bitmapToBase64Str(Bitmap.CompressFormat.PNG, photoBitmap, true);
			}
		}

		ChildAccount account = new ChildAccount(child.getName());

		account.setBase64Photo(photoString);

		if (child.getDisplayName() != null
				&& !child.getDisplayName().contentEquals("null")) {
			account.setDisplayName(child.getDisplayName());		
		}
		
		if (child.getRealName() != null
				&& !child.getRealName().contentEquals("null")) {
			account.setRealName(child.getRealName());
		}

		if (child.getPassword() != null
				&& !child.getPassword().contentEquals("null")) {
			account.setPassword(child.getPassword());
		}
		if (child.getEmail() != null
				&& !child.getEmail().contentEquals("null")) {
			account.setEmail(child.getEmail());
		}

		account.setPasswordRequired(false);
		account.setHidden(false);

		return account;
	}

	/**
	 * After a pattern is created, its characters are stored as a string, the pattern is marked as
	 * set, and account management opens. A cancelled creation stores nothing, so the next
	 * manageAccounts call asks to create a pattern again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CREATE_PATTERN: {
			if (resultCode == RESULT_OK) {
				char[] pattern = data
						.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("parent_saved_lockpattern_new",
						new String(pattern));
				editor.putBoolean("lockPatternSet_new", true);
				editor.commit();
				Intent intent = new Intent(MainActivity.this,
						ManageChildAccountActivity.class);
				startActivity(intent);
			}
			break;
		}
		// Any result other than RESULT_OK leaves the user on this screen.
		case REQ_ENTER_PATTERN: {
			switch (resultCode) {
			case RESULT_OK:
				// The user passed
				Intent intent = new Intent(MainActivity.this,
						ManageChildAccountActivity.class);
				startActivity(intent);
				break;
			case RESULT_CANCELED:
				// The user cancelled the task
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	// if we previously showed the parent login dialog, hide it.
	private void hideParentLoginDialog() {
		/*
		 * get the support FragmentManager
		 */
		FragmentManager fragmentManager = getSupportFragmentManager();

		/*
		 * find the parent login dialog fragment by its tag. It'll be null if
		 * it isn't currently shown.
		 */
		Fragment previousDialog = fragmentManager
				.findFragmentByTag("parentLoginDialog");

		/*
		 * hide the dialog that we previously showed.
		 */
		if (previousDialog != null && previousDialog instanceof DialogFragment) {
			/*
			 * prefer to use the allowingStateLoss version because the standard
			 * one sometimes causes errors.
			 */
			((DialogFragment) previousDialog).dismissAllowingStateLoss();
		}
	}

	/**
	 * Dismisses both dialogs before the activity is torn down. hideGetStartedDialog also clears
	 * the static reference so a later instance can show the dialog again.
	 */
	@Override
	public void onDestroy() {
		hideGetStartedDialog();
		hideParentLoginDialog();
		super.onDestroy();
	}

	// get the Child object for the entered email and password
	private void callGetChildObject() {

		// The reply arrives in postSoapCall as code 18.
		final PropertyInfo[] propertyInfos = BelneLorPropertyInfoRequest.getChildObjectRequestPropertyInfo(childTempEmail, childTempPw);
		new BelneLorSoapCall(this, propertyInfos,
				18);
	}
	
	// get subscription status
	private void getSubscriptionStatus() {

		// This progress dialog is stopped in the code-42 branch of postSoapCall, whatever status
		// comes back.
		MyProgressDialog.start(this, getString(R.string.loading), getString(R.string.getting_subscription_status));

		final PropertyInfo[] propertyInfos = BelneLorPropertyInfoRequest.getSubscriptionStatusPropertyInfo(childTempEmail, childTempPw);
		new BelneLorSoapCall(this, this, propertyInfos,
				42);
	}
	
}
