/*
 * The local record of one child mail account: one row of DB's tbl_child_accounts, with the fields
 * in the column order of that table. The username is the key: it identifies the row for updates,
 * it is what ChildAccountSerial carries through intents and bundles, and equals and hashCode use it
 * alone, so an account converted from a server Child matches the stored account with that name.
 */
package org.belnelor.belnelor1.model;

import android.content.Context;

public class ChildAccount {

	private long id;
	private String username;
	private String password;
	private String email;
	private boolean passwordRequired;
	private String base64Photo;
	private String realName;
	private String displayName;
	/**
	 * "Y" or "N", from the child's safety settings; empty until the settings have been read.
	 */
	private String canEditContacts = "";
	/**
	 * "Y" or "N", from the child's safety settings; empty until the settings have been read.
	 */
	private String canOnlySendToContacts = "";
	private boolean hidden;

	/**
	 * A new account that has no row yet; addToDB gives it its id.
	 */
	public ChildAccount(String username) {
		this.username = username;
	}

	public ChildAccount(long id, String username, String password, String email, boolean passwordRequired,
			String base64Photo, String realName, String displayName, String canEditContacts,
			String canOnlySendToContacts, boolean hidden) {
		this.id = id;
		this.username = username;
		this.password = password;
		this.email = email;
		this.passwordRequired = passwordRequired;
		this.base64Photo = base64Photo;
		this.realName = realName;
		this.displayName = displayName;
		this.canEditContacts = canEditContacts;
		this.canOnlySendToContacts = canOnlySendToContacts;
		this.hidden = hidden;
	}

	/**
	 * Inserts the account as a new row; DB stores the new row id on the account.
	 */
	public void addToDB(Context context) {
		new DB(context).addChildAccount(this);
	}

	/**
	 * Writes every field to the row with this username.
	 */
	public void updateInDB(Context context) {
		new DB(context).updateChildAccountByUsername(this);
	}

	public ChildAccountSerial getSerial() {
		return new ChildAccountSerial(username);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isPasswordRequired() {
		return passwordRequired;
	}

	public void setPasswordRequired(boolean passwordRequired) {
		this.passwordRequired = passwordRequired;
	}

	public String getBase64Photo() {
		return base64Photo;
	}

	public void setBase64Photo(String base64Photo) {
		this.base64Photo = base64Photo;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getCanEditContacts() {
		return canEditContacts;
	}

	public void setCanEditContacts(String canEditContacts) {
		this.canEditContacts = canEditContacts;
	}

	public String getCanOnlySendToContacts() {
		return canOnlySendToContacts;
	}

	public void setCanOnlySendToContacts(String canOnlySendToContacts) {
		this.canOnlySendToContacts = canOnlySendToContacts;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Leaves out the password and the photo.
	 */
	@Override
	public String toString() {
		return "ChildAccount [id=" + id + ", username=" + username + ", email=" + email
				+ ", passwordRequired=" + passwordRequired + ", realName=" + realName
				+ ", displayName=" + displayName + ", canEditContacts=" + canEditContacts
				+ ", canOnlySendToContacts=" + canOnlySendToContacts + ", hidden=" + hidden + "]";
	}

	@Override
	public int hashCode() {
		return (username == null) ? 0 : username.hashCode();
	}

	/**
	 * Equal when the usernames are equal (two null usernames count as equal).
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ChildAccount other = (ChildAccount) obj;
		if (username == null) {
			return other.username == null;
		}
		return username.equals(other.username);
	}
}
