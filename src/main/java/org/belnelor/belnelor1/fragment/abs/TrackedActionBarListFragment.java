package org.belnelor.belnelor1.fragment.abs;

import android.support.v4.app.ListFragment;

/**
 * List variant of TrackedActionBarFragment: sends a screen view each time it starts.
 */
public class TrackedActionBarListFragment extends ListFragment {

	@Override
	public void onStart() {
		super.onStart();
		TrackedFragment.trackScreen(this);
	}
}
