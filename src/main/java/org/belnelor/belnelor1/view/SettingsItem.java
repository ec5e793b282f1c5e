/*
 * Shows one child account's name with a toggle that is on when the account is not hidden, and
 * writes each toggle change to the account and the database.
 */
package org.belnelor.belnelor1.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.util.UtilsModel;

public class SettingsItem extends RelativeLayout implements
		CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "SettingsItem";
	private static final boolean DEBUG = true;
	private Context context;
	private View view;
	private TextView tv;
	private ToggleButton tb;
	private ChildAccount account;

	public SettingsItem(Context context) {
		super(context);
		this.context = context;
		LayoutInflater li = LayoutInflater.from(context);
		view = li.inflate(R.layout.item_settings, this, true);
		initLayout();
	}
	
	/**
	 * Assigns account before setChecked, because setChecked fires onCheckedChanged when the state
	 * changes and that callback uses account. Such a change also writes the same hidden value back
	 * to the database.
	 */
	public void setChildAccount(ChildAccount a) {
		this.account = a;		
		tv.setText(UtilsModel.getNameFromChildAccount(a));
		if (a.isHidden()) {
			tb.setChecked(false);
		} else {
			tb.setChecked(true);
		}
	}
	
	private void initLayout() {
		tv = (TextView) view.findViewById(R.id.textViewItemSettings);
		tb = (ToggleButton) view.findViewById(R.id.toggleButtonItemSettings);
		tb.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (DEBUG) Log.d(TAG, "onCheckedChanged");
		if (DEBUG) Log.d(TAG, "checked: " + isChecked);
		if (DEBUG) Log.d(TAG, "set hidden to: " + (!isChecked));
		// change the local representation
		account.setHidden(!isChecked);
		// update the database
		account.updateInDB(context);
	}

}
