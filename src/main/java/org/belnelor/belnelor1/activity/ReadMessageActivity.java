package org.belnelor.belnelor1.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import java.util.ArrayList;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.adapter.ReadMessageAdapter;
import org.belnelor.belnelor1.controller.AppFields;
import org.belnelor.belnelor1.fragment.ReadMessageFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ChildAccountSerial;
import org.belnelor.belnelor1.model.Folder;
import org.belnelor.belnelor1.model.Message;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.UtilsImages;

/**
 * One-pane message reader: a pager over the message list, opened at the given position. Reached
 * through Utils.openMessageActivity and from the new-mail notification.
 */
public class ReadMessageActivity extends BaseClass {

	public static final String TAG = "ReadMessageActivity";
	private static final boolean DEBUG = false;

	/**
	 * Extras: the folder the messages are shown from, the list, the position to open, the child
	 * account (optional), whether a parent reads held mail, and whether TabsActivity is finished
	 * (set by the notification).
	 */
	public static final String KEY_FOLDER = "folder";
	public static final String KEY_MESSAGE_LST = "messageLst";
	public static final String KEY_POSITION = "position";
	public static final String KEY_SELECTED_CHILD_ACCOUNT = "selectedChildAccount";
	public static final String KEY_PARENT_READING = "parentReading";
	public static final String KEY_KILL_TABS = "kill_tabs";

	/**
	 * Set in onCreate and cleared in onDestroy, so TabsActivity can finish the reader.
	 */
	public static ReadMessageActivity instance = null;

	private ViewPager viewPager;
	private ReadMessageAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Debugger.d("ActName", "ReadMessageActivity");

		setContentView(R.layout.activity_read_message);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		Folder folder = (Folder) extras.getSerializable(KEY_FOLDER);
		ArrayList<Message> messageLst = (ArrayList<Message>) extras.getSerializable(KEY_MESSAGE_LST);
		int position = extras.getInt(KEY_POSITION);
		boolean parentReading = extras.getBoolean(KEY_PARENT_READING);

		// The account comes with the notification, where nothing may be selected yet.
		ChildAccountSerial childAccountSerial = (ChildAccountSerial) extras.getSerializable(KEY_SELECTED_CHILD_ACCOUNT);
		if (childAccountSerial != null) {
			ChildAccount childAccount = childAccountSerial.getChildAccount(this);
			if (childAccount != null) {
				AppFields.setSelectedChildAccount(childAccount);
			}
		}

		if (extras.getBoolean(KEY_KILL_TABS) && TabsActivity.instance != null) {
			TabsActivity.instance.finish();
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		adapter = new ReadMessageAdapter(getSupportFragmentManager(), messageLst, position, folder, parentReading);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A sender picture taken with the camera or picked from the gallery goes to the page on
	 * screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UtilsImages.handleActivityResult(new UtilsImages.OnImageReturnedListener() {
			@Override
			public void onImageReturned(Bitmap bitmap) {
				ReadMessageFragment fragment = adapter.getFragment(viewPager.getCurrentItem());
				if (fragment != null) {
					fragment.callUpdateContactImage(bitmap);
				}
			}
		}, this, requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}
}
