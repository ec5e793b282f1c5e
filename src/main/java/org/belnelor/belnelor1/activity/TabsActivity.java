package org.belnelor.belnelor1.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.dialog.ContactManagerDialog;
import org.belnelor.belnelor1.dialog.MyProgressDialog;
import org.belnelor.belnelor1.fragment.FoldersFragment;
import org.belnelor.belnelor1.fragment.InboxFragment;
import org.belnelor.belnelor1.fragment.ReadMessageFragment;
import org.belnelor.belnelor1.fragment.WriteEmailFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ChildAccountSerial;
import org.belnelor.belnelor1.task.Load;
import org.belnelor.belnelor1.task.NewEmailCheckerService;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.Globals;
import org.belnelor.belnelor1.util.UtilsImages;

/**
 * Main activity of the app. It contains 3 tabs: InboxFragment,
 * WriteEmailFragment and FoldersFragment.
 */
public class TabsActivity extends BaseClass {

	/**
	 * Extra flag; when true in a new intent, this activity finishes itself.
	 */
	public static final String KEY_KILL_ACTIVITY = "kill_activity";
	public static final String KEY_KILL_READ_MESSAGE = "kill_read_message";
	public static final String SET_TAB_TAG = "setTab";

	/**
	 * Tab tags double as fragment-manager tags, so getFragment and the crop-result routing look
	 * fragments up by these same strings.
	 */
	public static final String INBOX_TAG = "inbox";
	public static final String FOLDERS_TAG = "folders";
	public static final String WRITE_EMAIL_TAG = "write_email";
	
	public static final String CONTACT_MANAGER_TAG = "contactManagerDialog";

	/**
	 * Static references are set in onCreate so other classes can reach the running activity;
	 * instance is cleared in onDestroy.
	 */
	public static Activity activity;
	public static FragmentActivity fragmentActivity;
    public static TabsActivity instance = null;
	public static final String TAG = "TabsActivity";
	private static final boolean DEBUG = false;
    
	private TabListener<WriteEmailFragment> writeEmailTabListener;

	/** Fragments index **/
	public static final int INBOX_FRAGMENT = 0;
	/**
	 * Indices must match the order tabs are added in onCreate: inbox 0, write email 1.
	 * CONTACT_MANAGER_DIALOG (2) is only a getFragment key, not a tab position; the third tab is
	 * folders.
	 */
	public static final int WRITE_EMAIL_FRAGMENT = INBOX_FRAGMENT + 1;
	public static final int CONTACT_MANAGER_DIALOG = INBOX_FRAGMENT + 2;

	

	ActionBar actionBar;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Even after finish() is called, setupFromIntent still runs for the same extras.
		boolean killActivity = false;

		if (intent.getExtras() != null)
			killActivity = intent.getExtras().getBoolean(KEY_KILL_ACTIVITY);

		if (killActivity)
			finish();

		setupFromIntent(intent.getExtras(), getSupportActionBar());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		instance = this;
		
		Debugger.d("ActName", "TabsActivity");
		
		activity = this;
		fragmentActivity = this;

		
		actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Kept in a field so other code can reach the write-email listener through
		// getWriteEmailTabListener.
		writeEmailTabListener = new TabListener<WriteEmailFragment>(this, WRITE_EMAIL_TAG, WriteEmailFragment.class);
		
		// The add order fixes the tab positions used by getPositionFromTag and the fragment index
		// constants.
		tabSetting(actionBar, R.drawable.ic_action_list_white, getString(R.string.inbox), INBOX_TAG, new TabListener<InboxFragment>(this, INBOX_TAG, InboxFragment.class));
		tabSetting(actionBar, R.drawable.ic_action_document_white, getString(R.string.write_email), WRITE_EMAIL_TAG, writeEmailTabListener);
		tabSetting(actionBar, R.drawable.ic_action_folder_open_white, getString(R.string.folders), FOLDERS_TAG, new TabListener<FoldersFragment>(this, FOLDERS_TAG, FoldersFragment.class));

		// Restores the tab saved under "tab" in onSaveInstanceState; with no saved state the first
		// added tab stays selected.
		if (savedInstanceState != null) {
            actionBar.setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
        }

		MyProgressDialog.stop();
		
		
		// Intent extras run after the restore, so a SET_TAB_TAG extra overrides the restored tab.
		setupFromIntent(getIntent().getExtras(), actionBar);
		startService(new Intent(this, NewEmailCheckerService.class));
		actionBarSetting();
	}

	/**
	 * Each tab gets the same icon and title both in a custom view and as the tab icon; the tag is
	 * what onBackPressed and getPositionFromTag compare against.
	 */
	private void tabSetting(ActionBar actionBar, int icon, String title, String tag, TabListener listener) {
		LayoutInflater inflater = 
				(LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View tabView = inflater.inflate(R.layout.tab_custom_view, null);    
	    ImageView ivIcon = (ImageView) tabView.findViewById(R.id.ivIcon);
	    TextView tvTitle = (TextView) tabView.findViewById(R.id.tvTitle);
	    
	    ivIcon.setImageResource(icon);
		tvTitle.setText(title); 
		actionBar.addTab(actionBar
				.newTab().setIcon(icon)
				.setTag(tag) 
				.setCustomView(tabView)
				.setTabListener(listener));
	}
	
	/**
	 * Runs from both onCreate and onResume, so the action bar colours follow a theme changed while
	 * the activity was in the background.
	 */
	private void actionBarSetting() {
		UtilsImages.setActionBarBackground(getSupportActionBar(), this);
		
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.custom_actionbar,
				null);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(v);

		findViewById(R.id.btnBack).setVisibility(View.GONE);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.app_name);
		tvTitle.setPadding((int) getResources().getDimension(R.dimen._10sdp),
				0, 0, 0);
		
		// The custom view's parent is the Toolbar; its padding and content insets are zeroed so
		// the custom bar lines up with the tabs.
		Toolbar parent =(Toolbar) v.getParent();
        parent.setPadding(0,0,0,0);//for tab otherwise give space in tab
        parent.setContentInsetsAbsolute(0,0);
        
        // The stacked (tab row) background takes the colour for the selected theme index from
        // Globals.actionBarColor.
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(Globals.actionBarColor[Globals.getSelectedTheme(this)])));
	}

	/**
	 * It is used to select tab specified in extra and to kill read message
	 * activity if it is killed by TabActivity
	 */
	private void setupFromIntent(Bundle extras, ActionBar actionBar) {
		// Extras may carry a serialized child account, a kill-read-message flag and a tab tag;
		// each is optional.
		String setTab = null;
		ChildAccount childAccount = null;

		boolean killReadMessage = false;

		if (extras != null) {
			
			ChildAccountSerial childAccountSerial = (ChildAccountSerial) extras.getSerializable("selectedChildAccount");
			if (childAccountSerial != null)
				childAccount = childAccountSerial.getChildAccount(this);
			
			killReadMessage = extras.getBoolean(KEY_KILL_READ_MESSAGE);

			// With the flag set, folders and contacts are reloaded for the account from the
			// extras, which may be null if none was passed.
			if (killReadMessage) {
				Load.callWebserviceForFoldersStatic(childAccount);
 
				Load.callGetContactsStatic(this,childAccount);
			}

			if (killReadMessage && ReadMessageActivity.instance != null) {
				ReadMessageActivity.instance.finish();

			}

			setTab = extras.getString(SET_TAB_TAG);
		}

		// The selected account changes only when the extras supplied one; otherwise the current
		// selection is kept.
		if (childAccount != null)
			AppFields.setSelectedChildAccount(childAccount);

		if (setTab != null) {
			actionBar.setSelectedNavigationItem(getPositionFromTag(setTab));
		}

	}

	public TabListener<WriteEmailFragment> getWriteEmailTabListener() {
		return writeEmailTabListener;
	}
	
	/**
	 * Get tab position from tab tag
	 */
	public static int getPositionFromTag(String selectedTag) {
		int position = INBOX_FRAGMENT;

		if (selectedTag.equals(WRITE_EMAIL_TAG))
			position = WRITE_EMAIL_FRAGMENT;
		else if (selectedTag.equals(FOLDERS_TAG))
			position = 2;
		
		return position;
	}

	/**
	 * It takes position and returns corresponding fragment
	 */
	public Fragment getFragment(int position) {
		Fragment fragment = null;

		switch (position) {
		
	 	case INBOX_FRAGMENT:
 			fragment = getSupportFragmentManager().findFragmentByTag(INBOX_TAG);
			break;
	 		
		case WRITE_EMAIL_FRAGMENT:
			fragment = getSupportFragmentManager().findFragmentByTag(WRITE_EMAIL_TAG);
			break;

		case CONTACT_MANAGER_DIALOG:
			fragment = getSupportFragmentManager().findFragmentByTag(
					CONTACT_MANAGER_TAG);
			break;

			
		} 

		return fragment;
	}
	
	/**
	 * Back leaves the activity only from the inbox tab; from any other tab it returns to inbox.
	 * With no selected tab, back does nothing.
	 */
	@Override
	public void onBackPressed() {
		ActionBar.Tab selectedTab = getSupportActionBar().getSelectedTab();

		if (selectedTab != null) {
			if (((String)selectedTab.getTag()).equals(INBOX_TAG)) {
				super.onBackPressed();
			} else {
				getSupportActionBar()
						.setSelectedNavigationItem(INBOX_FRAGMENT);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The account is saved under the same "selectedChildAccount" key that setupFromIntent
		// reads, though onCreate reads it only from the intent.
		super.onSaveInstanceState(outState);
        outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
		if (AppFields.getSelectedChildAccount() != null)
			outState.putSerializable("selectedChildAccount", AppFields.getSelectedChildAccount().getSerial());
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		UtilsImages.OnImageReturnedListener listener = new UtilsImages.OnImageReturnedListener() {
			@Override
			public void onImageReturned(Bitmap bitmap) {
				// 14 and 16 are the user image requests, the rest update a contact image
				if (requestCode == 14
						|| requestCode == 16) { 
					updateUserImage(bitmap);
				} else {
					updateContactImage(bitmap);
				}
			}
		};
		
		// crop result goes to the write e-mail fragment
		if (requestCode == UCrop.REQUEST_CROP && data != null) {
		    Fragment fragment = getSupportFragmentManager().findFragmentByTag(WRITE_EMAIL_TAG);
		    if (fragment != null)
		    	fragment.onActivityResult(requestCode, resultCode, data);
		} 
		
		UtilsImages.handleActivityResult(listener, 
				this, requestCode, resultCode, data); 
	}  

	protected void updateUserImage(Bitmap bitmap) {
		// call update user image in inbox fragment
		InboxFragment inboxFragment = (InboxFragment) getFragment(INBOX_FRAGMENT);
		if (inboxFragment != null)
			inboxFragment.updateUserImage(bitmap);
	}

	/**
	 * Update in ContactManagerDialog and in ReadMessageFragment (in multipane mode)
	 */
	public void updateContactImage(Bitmap bitmap) {
	 
		// The contact manager dialog is looked up by its fragment tag; it is absent unless it is
		// currently shown.
		ContactManagerDialog contactManagerDialog = (ContactManagerDialog) getFragment(CONTACT_MANAGER_DIALOG);
		
		if (contactManagerDialog != null)
			contactManagerDialog.callUpdateContactImage(bitmap);

		InboxFragment inboxFragment = (InboxFragment) getFragment(INBOX_FRAGMENT);
		// The contact image in the right pane is updated only in multipane mode, when a
		// read-message fragment sits in fragmentRight.
		if (inboxFragment != null && inboxFragment.isMultipane()) {
			inboxFragment.imageToUpdateInAdapter();

			Fragment fragment = inboxFragment.getChildFragmentManager().findFragmentById(R.id.fragmentRight);

			if (fragment != null && fragment instanceof ReadMessageFragment) {
				((ReadMessageFragment)fragment).callUpdateContactImage(bitmap);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		actionBarSetting();
	}

	/**
	 * A TabListener receives event callbacks from the action bar as tabs are
	 * deselected, selected, and reselected. A FragmentTransaction is provided
	 * to manipulate fragments as necessary. Selecting a tab that has not been
	 * added will add its associated Fragment to the Activity. Selecting a tab
	 * that has been added attaches its Fragment again, unselecting a tab
	 * detaches it.
	 */
	public static class TabListener<T extends Fragment> implements
			ActionBar.TabListener {
		private Fragment mFragment;
		private final FragmentActivity mActivity;
		private final String mTag;
		private final Class<T> mClass;
		private final Bundle mArgs;

		public void setFragment(Fragment mFragment) {
			this.mFragment = mFragment;
		}

		/**
		 * Constructor used each time a new tab is created.
		 * 
		 * @param activity
		 *            The host Activity, used to instantiate the fragment
		 * @param tag
		 *            The identifier tag for the fragment
		 * @param clz
		 *            The fragment's Class, used to instantiate the fragment
		 */
		public TabListener(FragmentActivity activity, String tag, Class<T> clz) {
			this(activity, tag, clz, null);
		}

		/**
		 * Constructor used each time a new tab is created.
		 * 
		 * @param activity
		 *            The host Activity, used to instantiate the fragment
		 * @param tag
		 *            The identifier tag for the fragment
		 * @param clz
		 *            The fragment's Class, used to instantiate the fragment
		 * @param args
		 *            Arguments to supply to the fragment when it is
		 *            instantiated
		 */
		public TabListener(FragmentActivity activity, String tag, Class<T> clz,
				Bundle args) {
			// mFragment is looked up by tag so a fragment restored by the framework is reused
			// rather than added twice.
			mActivity = activity;
			mTag = tag;
			mClass = clz;
			mArgs = args;

			// Check to see if we already have a fragment for this tab, probably
			// from a previously saved state. If so, deactivate it, because our
			// initial state is that a tab isn't shown.
			
			mFragment = mActivity.getSupportFragmentManager()
					.findFragmentByTag(mTag);
			// A restored fragment is detached right away; onTabSelected reattaches it for
			// whichever tab ends up selected.
			if (mFragment != null && !mFragment.isDetached()) {
				FragmentTransaction ft = mActivity
						.getSupportFragmentManager().beginTransaction();
				ft.detach(mFragment);
				ft.commit();
			}
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// First selection creates the fragment in the content area under mTag; later
			// selections only reattach it, keeping its state.
			if (mFragment == null) {
				mFragment = Fragment.instantiate(mActivity, mClass.getName(),
						mArgs);
				ft.add(android.R.id.content, mFragment, mTag);
			} else {
				ft.attach(mFragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment != null) {
				ft.detach(mFragment);
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// User selected the already selected tab. Usually do nothing.
		}
		
	}

	@Override
	protected void onDestroy() {
		// Cleared before super so other code does not reach a destroyed activity through the
		// static field.
		instance = null;
		super.onDestroy();
	}
}
