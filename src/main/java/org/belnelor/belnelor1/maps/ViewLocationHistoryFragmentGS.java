package org.belnelor.belnelor1.maps;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.fragment.abs.TrackedActionBarFragment;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.model.ChildAccountSerial;
import org.belnelor.belnelor1.util.Debugger;

/**
 * Fragment that holds a selected child account and inflates a location-history layout. The account
 * comes from setSelectedChild or, after recreation, from saved state under the "account" key. It
 * enables its options menu so that the home item can pop the back stack.
 */
public class ViewLocationHistoryFragmentGS extends TrackedActionBarFragment {
	private static final String TAG = "ViewLocationHistoryFragment";

	/**
	 * onSaveInstanceState calls getSerial on this account, so it must be set before state is
	 * saved.
	 */
	private ChildAccount selectedChild;
	@SuppressLint("SimpleDateFormat")
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("MM-dd-yy");

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debugger.d(TAG, "onCreate called");
		restoreInstance(savedInstanceState);
		// Needed for onOptionsItemSelected to receive the home item.
		setHasOptionsMenu(true);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Debugger.d(TAG, "onSaveInstanceState called");
		outState.putSerializable("account", selectedChild.getSerial());
	}

	private void restoreInstance(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			ChildAccountSerial serial = (ChildAccountSerial) savedInstanceState
					.getSerializable("account");
			selectedChild = serial.getChildAccount(getActivity());
		} else {
			Debugger.d(TAG, "savedInstanceState == null");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Debugger.d(TAG, "Fragment onOptionsItemSelected");
			// Pops immediately and returns true to mark the item as handled.
			getActivity().getSupportFragmentManager().popBackStackImmediate();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Debugger.d(TAG, "onCreateView called");
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_view_location_history_gs,
				container, false);
		return v;
	}

	public void setSelectedChild(ChildAccount selectedChild) {
		this.selectedChild = selectedChild;
	}
}
