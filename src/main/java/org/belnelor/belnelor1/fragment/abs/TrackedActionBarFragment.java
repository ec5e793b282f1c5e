package org.belnelor.belnelor1.fragment.abs;

/**
 * Tracked base of the fragments shown in action bar activities (tabs, panes).
 */
public class TrackedActionBarFragment extends TrackedFragment {
}
