/*
 * Hosts the parent control panel: a list of child accounts in the left pane and, on wide layouts,
 * a detail pane on the right. onCreate adds ChooseAccountFragment once, and onResume refreshes
 * that list each time. If the launching intent carries a ChildAccountSerial, onResume also selects
 * that child and opens its safety settings, once. The static multipane flag comes from whether the
 * layout has fragmentRight, and both setMultiPane and setFragmentInParentSection write it. Photos
 * from the camera or gallery return through onActivityResult and go to the parent, contact-manager
 * or child save path, chosen by flags callers set beforehand.
 */
package org.belnelor.belnelor1.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.Serializable;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.dialog.ContactManagerDialog;
import org.belnelor.belnelor1.dialog.ViewDeviceInfoDialog;
import org.belnelor.belnelor1.fragment.ChildAccountOptionsFragment;
import org.belnelor.belnelor1.fragment.ChooseAccountFragment;
import org.belnelor.belnelor1.fragment.ParentAccountOptionsFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ChildAccountSerial;
import org.belnelor.belnelor1.soap.BelneLorSoapResponse;
import org.belnelor.belnelor1.soap.SoapCall;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.UtilsAndroid;
import org.belnelor.belnelor1.util.UtilsImages;
import org.ksoap2.serialization.SoapObject;

public class ManageChildAccountActivity extends AppCompatActivity {

	public static final String TAG = "ManageChildAccountActivity";
	public static final boolean DEBUG = false;

	/**
	 * Static, so it is shared by every instance and also rewritten by the static
	 * setFragmentInParentSection from whichever activity it is given.
	 */
	private static boolean multipane;
	private boolean isParent;
	private boolean isContactManager;

	//intent extra
	public static final String SET_SAFETY_SETTINGS_PAGE_TAG = "setSafetySettings";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_acct_onepane);
		UtilsImages.setBackground(this);

		Debugger.d("ActName", "ManageChildAccountActivity");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.parental_control_panel);

		setMultiPane();
		UtilsAndroid.lockScreenOrientation(this);

		// On a restore the fragment manager re-attaches the existing list fragment, so adding
		// another here would stack a duplicate in fragmentLeft.
		if (savedInstanceState != null) {
			return;
		}
		
		getSupportFragmentManager().beginTransaction().add(R.id.fragmentLeft, new ChooseAccountFragment()).commit();
	}

	/**
	 * Sees if the detail fragment exists in the layout. If so sets multipane to true, if not
	 * then sets it to false.
	 */
	private void setMultiPane() {
		if (findViewById(R.id.fragmentRight) != null) {
			multipane = true;
		} else {
			multipane = false;
		}
	}

	public boolean isMultipane() {
		return multipane;
	}

	public void setFragmentLeftBackground(int color) {
		if (!multipane) {
			findViewById(R.id.fragmentLeft).setBackgroundColor(color);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.parent, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_add_child:
				addChildAccount();
				return true;
			case android.R.id.home:
				// Only the two-pane layout consumes Up by jumping to MainActivity and clearing the
				// activities above it. In one pane it returns false and leaves the event
				// unhandled.
				if(multipane){
					Intent i = new Intent(this, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					return true;
				}else{
					return false;
				}
			case R.id.action_info:
				viewDeviceInfo();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void addChildAccount() {
		startActivity(new Intent(this, CreateChildAccountActivity.class));
	}

	private void viewDeviceInfo() {
		ViewDeviceInfoDialog dlg = new ViewDeviceInfoDialog();

		dlg.show(getSupportFragmentManager(), "viewDeviceInfo");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The list is rebuilt on every resume, so accounts added or edited in other screens appear
		// when the user comes back.
		getChildAccounts();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Serializable serial = extras.getSerializable(SET_SAFETY_SETTINGS_PAGE_TAG);
			if (serial != null) {
				ChildAccountSerial childAccountSerial = (ChildAccountSerial) serial;
				ChildAccount ca = childAccountSerial.getChildAccount(this);
				getIntent().removeExtra(SET_SAFETY_SETTINGS_PAGE_TAG);
				setAccountOpenManageSafetySettings(ca);
			}
		}
	}

	/**
	 * Mimics a user tap on the child's row so the list's own selection logic runs, then opens the
	 * safety settings for that child. It passes null views and id 0, so onListItemClick must only
	 * rely on the position. A ClassCastException occurs when fragmentLeft holds some other
	 * fragment, which is the case after a single-pane replace. That exception, or a
	 * NullPointerException from a missing fragment, is caught and only printed.
	 */
	private void setAccountOpenManageSafetySettings(ChildAccount ca) {
		try {
			ChooseAccountFragment mListFrag = (ChooseAccountFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentLeft);
			int position = mListFrag.getPositionFromAdapter(ca);
			mListFrag.onListItemClick(null, null, position, 0L);
			ChildAccountOptionsFragment.manageSettingsClicked(this, ca);
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tolerates the same left-pane states as above: when fragmentLeft is not the account list, the
	 * refresh is skipped.
	 */
	private void getChildAccounts() {
		try {
			ChooseAccountFragment mListFrag = (ChooseAccountFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentLeft);
			mListFrag.setAdapter();
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The options fragment is looked up in the right pane first (two-pane layout) and then in the
	 * left. If the cast or the lookup fails, the catch below skips all remaining steps, including
	 * storing the image and refreshing the list.
	 */
	public void saveParentImage(Bitmap photo) {
		try {
			//get current fragment, this method could be called from the AddChild screen or the ChildProfileScreen
			ParentAccountOptionsFragment f = (ParentAccountOptionsFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentRight);
			//f == null will be true if the screen is small size, so it will be in the leftFragment
			if (f == null) {
				f = (ParentAccountOptionsFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentLeft);
			}
			f.setAvatarPic(photo);
			UtilsImages.setParentImage(this, photo);
			Toast.makeText(this, R.string.image_updated, Toast.LENGTH_SHORT).show();
			//refresh the list
			ChooseAccountFragment listFragment = (ChooseAccountFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentLeft);
			listFragment.setAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the new photo in the options fragment right away, then hands the upload to
	 * UtilsImages. The account list is refreshed only when the server call reports back, so the
	 * list reflects the saved photo.
	 */
	public void saveChildImage(final Bitmap photo){
		try {
			ChildAccountOptionsFragment f = (ChildAccountOptionsFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentRight);
			if (f == null) {
				f = (ChildAccountOptionsFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentLeft);
			}
			ChildAccount selectedChild = f.getSelectedChild();

			SoapCall.OnSoapCallCompleteListener listener = new SoapCall.OnSoapCallCompleteListener() {
				@Override
				public void postSoapCall(SoapObject result, int task) {
					// 13: update child photo call
					if (task == 13) {
						Debugger.d(TAG, "Update Child Photo Result: " + new BelneLorSoapResponse(ManageChildAccountActivity.this, result).getUpdateChildPhotoResponse());
						try {
							Toast.makeText(ManageChildAccountActivity.this, R.string.image_updated, Toast.LENGTH_SHORT).show();
							//refresh the list
							ChooseAccountFragment listFragment = (ChooseAccountFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentLeft);
							listFragment.setAdapter();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};

			f.resetAvatar(photo);
			UtilsImages.setChildImage(this, selectedChild, photo, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Codes 10 and 11 take the same path; UtilsImages.handleActivityResult receives
		// requestCode and decodes the returned image before calling back with a Bitmap.
		switch (requestCode) {
			// image picked from camera or gallery
			case UtilsImages.REQUEST_CAMERA:
			case UtilsImages.REQUEST_GALLERY:
				UtilsImages.handleActivityResult(new UtilsImages.OnImageReturnedListener() {
					@Override
					public void onImageReturned(Bitmap bm) {
						// The target is picked from flags set earlier through setIsParent and
						// setIsContactManager. When both are true, the open contact dialog wins;
						// when neither is, the image is treated as a child photo.
						if (isContactManager) {
							saveImageContactManager(bm);
						} else if (isParent) {
							saveParentImage(bm);
						} else {
							saveChildImage(bm);
						}
					}
				}, this, requestCode, resultCode, data);
				break;
		}
	}

	public void saveImageContactManager(Bitmap photo) {
		// The dialog is found by its tag. If it has already been dismissed the photo is dropped.
		ContactManagerDialog dlg = (ContactManagerDialog) getSupportFragmentManager().findFragmentByTag("contactManagerDialog");
		if (dlg != null) {
			dlg.callUpdateContactImage(photo);
		}
	}

	public void setIsParent(boolean isParent) {
		this.isParent = isParent;
	}

	public void setIsContactManager(boolean isContactManager) {
		this.isContactManager = isContactManager;
	}

	/**
	 * Displays the given fragment in the right pane if the app
	 * is running in multipane mode, otherwise in the left pane
	 * @param activity
	 * @param fragment
	 */
	static public void setFragmentInParentSection(FragmentActivity activity, Fragment fragment) {

		// Decides the pane from the given activity's own layout rather than the stored flag, and
		// updates the shared multipane flag as a side effect.
		FragmentManager fman = activity.getSupportFragmentManager();
		boolean hasRightPane = false;

		if (activity.findViewById(R.id.fragmentRight) != null) {
			hasRightPane = true;
			multipane = true;
		} else {
			hasRightPane = false;
			multipane = false;
		}

		if (hasRightPane) {
			// Transactions on a finishing activity are skipped. commitAllowingStateLoss lets the
			// replace go through even after state has been saved, and addToBackStack lets Back
			// restore the previous pane content.
			if (!activity.isFinishing()) {
				fman.beginTransaction().replace(R.id.fragmentRight, fragment).addToBackStack(null).commitAllowingStateLoss();
			}
		} else {
			if (!activity.isFinishing()) {
				fman.beginTransaction().replace(R.id.fragmentLeft, fragment).addToBackStack(null).commitAllowingStateLoss();
			}
		}
	}
}
