/*
 * A small Serializable handle on a child account: just its username. It is what goes into intents,
 * bundles and fragment arguments, and getChildAccount turns it back into the stored account.
 */
package org.belnelor.belnelor1.model;

import android.content.Context;

import java.io.Serializable;

public class ChildAccountSerial implements Serializable {

	private static final long serialVersionUID = 4410526823340271950L;

	private String username;

	public ChildAccountSerial(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Reads the stored account with this username, or null when there is none.
	 */
	public ChildAccount getChildAccount(Context context) {
		return new DB(context).getChildAccount(this);
	}

	@Override
	public String toString() {
		return "ChildAccountSerial [username=" + username + "]";
	}
}
