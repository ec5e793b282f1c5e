package org.belnelor.belnelor1.fragment.abs;

import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.belnelor.belnelor1.application.BelneLorApplication;

/**
 * Fragment that sends a screen view to the analytics tracker each time it starts, as BaseClass
 * does for activities.
 */
public class TrackedFragment extends Fragment {

	@Override
	public void onStart() {
		super.onStart();
		trackScreen(this);
	}

	/**
	 * Sends a screen view named after the fragment's class, in BaseClass's "Image~" form.
	 */
	static void trackScreen(Fragment fragment) {
		Tracker tracker = ((BelneLorApplication) fragment.getActivity().getApplication()).getDefaultTracker();
		tracker.setScreenName("Image~" + fragment.getClass().getSimpleName());
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
