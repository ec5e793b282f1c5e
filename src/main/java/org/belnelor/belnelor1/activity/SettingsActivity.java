package org.belnelor.belnelor1.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.DB;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.view.SettingsItem;

/**
 * Parent settings: one SettingsItem row per child account stored on this device. A row switched
 * off hides that account on this device (DB.getActiveChildAccounts leaves it out).
 */
public class SettingsActivity extends AppCompatActivity {
	private static final String TAG = "SettingsActivity";
	private static final boolean DEBUG = false;

	private LinearLayout llSettingsItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		UtilsImages.setBackground(this);

		Debugger.d("ActName", TAG);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.settings_title);

		llSettingsItems = (LinearLayout) findViewById(R.id.llSettingsItems);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on each resume, so accounts added or removed meanwhile show up.
		llSettingsItems.removeAllViews();
		for (ChildAccount account : new DB(this).getAllChildAccounts()) {
			SettingsItem item = new SettingsItem(this);
			item.setChildAccount(account);
			llSettingsItems.addView(item);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
