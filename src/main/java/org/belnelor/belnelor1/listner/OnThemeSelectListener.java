/*
 * Declares a single no-argument callback that is invoked when a theme has been selected.
 */
package org.belnelor.belnelor1.listner;

public interface OnThemeSelectListener {

	public void onThemeSelect();

}
