/*
 * Immediately on creation, the fragment starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so an
 * existing MainActivity in the task comes forward and the activities above it close. Its view is
 * whatever TrackedFragment builds, returned unchanged.
 */
package org.belnelor.belnelor1.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.belnelor.belnelor1.activity.MainActivity;
import org.belnelor.belnelor1.fragment.abs.TrackedFragment;

public class HomeFragment extends TrackedFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// generate the view
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		return view;
	}

}
