/*
 * Shows a non-cancelable, untitled welcome dialog stating the free-trial length, with a
 * get-started button and a sign-in link whose click listeners come from setListeners. The
 * listeners live in static fields so a recreated instance still attaches them in initLayout, and
 * setListeners also attaches them at once when the views already exist. The fragment is retained
 * across configuration changes and clears its dismiss message when its view is torn down.
 */
package org.belnelor.belnelor1.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.model.DeviceInfo;

public class GetStartedDialog extends DialogFragment {

	public static final String TAG = "GetStartedDialog";
	private Button btnGetStarted;
	private TextView tvSignIn;
	/**
	 * Static, so every instance shares them and they outlive any one dialog; the last call to
	 * setListeners wins for all instances.
	 */
	private static View.OnClickListener createNewParentListener=null;
	private static View.OnClickListener parentSignInListener = null;

	public static final boolean DEBUG = false;


	public GetStartedDialog() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Tell the framework to try to keep this fragment around
		// during a configuration change.
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.getStartedDialogTheme);
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_get_started, null);
		initLayout(v);
		return v;
	}

	private void initLayout(View v) {
		
		String trialPeriod;
		// Six months for devices that DeviceInfo flags, thirty days for all others, then formatted
		// into the get_x_period_free string.
		if(DeviceInfo.isSixMonthFreeDevice()) trialPeriod = getString(R.string.six_months);
		else trialPeriod = getString(R.string.thirty_days);
		TextView getXFreePeriod = (TextView) v.findViewById(R.id.textViewXTrialPeriod);
		getXFreePeriod.setText(getString(R.string.get_x_period_free,trialPeriod ));

		btnGetStarted = (Button) v.findViewById(R.id.buttonGetStarted);
		tvSignIn = (TextView) v.findViewById(R.id.textViewSignIn);
		if(createNewParentListener != null)btnGetStarted.setOnClickListener(createNewParentListener);
		if(parentSignInListener != null)tvSignIn.setOnClickListener(parentSignInListener);
	}
	
	public void setListeners(View.OnClickListener createNewParentListener, View.OnClickListener parentSignInListener ){
		GetStartedDialog.createNewParentListener = createNewParentListener;
		GetStartedDialog.parentSignInListener = parentSignInListener;
		if(btnGetStarted != null)btnGetStarted.setOnClickListener(createNewParentListener);
		if(tvSignIn != null)tvSignIn.setOnClickListener(parentSignInListener);
	}

	@Override
	public void onDestroyView() {
		// For a retained fragment the dismiss message is cleared so that destroying the view
		// during a configuration change does not send the dismiss that would close the fragment.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

}
