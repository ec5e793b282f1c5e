/*
 * Holds one contact of a child, built in one of three ways: from a local database row through the
 * full constructor, from a server result (a map string or a SoapObject), or as a temporary contact
 * with only name, email and a default photo. getContactName picks the nickname over the name for
 * display. createTempContact first asks ContactDB for a stored row and only builds a new contact
 * when none exists. The class is Serializable, so its fields must stay compatible with
 * serialVersionUID.
 */
package org.belnelor.belnelor1.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.util.UtilsImages;
import org.belnelor.belnelor1.util.UtilsModel;
import org.ksoap2.serialization.SoapObject;

public class Contact implements Serializable {
	private static final boolean DEBUG = false;
	public static final String TAG = "Contact";
	public static final String INIT = "Contact";
	/**
	 * Local DB id created by ContactDB upon insert
	 */
	private int id;
	/**
	 * Unique identifier for contact
	 */
	private String contactId;
	/**
	 * Nickname used to identify the contact
	 */
	private String contactNickname;
	private String contactName;
	private String contactEmail;
	private String contactPhoto; // base64-encoded photo
	private boolean childUpdatedPhoto; // whether the child updated the contact photo
	/**
	 * Kept fixed so instances serialized earlier can still be read while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 3510058100766575900L;
	
	/**
	 * ContactDB uses this constructor to rebuild a stored row, and id is that row's local key.
	 */
	public Contact(int id, String contactId, String contactNickname, String contactName, String contactEmail, String contactPhoto, boolean childUpdatedPhoto) {
		this.id = id;
		this.contactId = contactId;
		this.contactNickname = contactNickname;
		this.contactName = contactName;
		this.contactEmail = contactEmail;
		this.contactPhoto = contactPhoto;
		this.childUpdatedPhoto = childUpdatedPhoto;
	}
	
	/**
	 * Leaves id at 0, contactId and nickname null, and childUpdatedPhoto false, so
	 * isParentOrSibling returns true for contacts built this way.
	 */
	public Contact(String contactName, String contactEmail, String contactPhoto) {
		this.contactName = contactName;
		this.contactEmail = contactEmail;
		this.contactPhoto = contactPhoto;
	}
	
	/**
	 * The id stays 0 until ContactDB.addContact assigns the inserted row id.
	 */
	public Contact(String soapResult) {
		HashMap<String, String> contactMap = UtilsModel.fromString(soapResult, INIT);
		contactId = contactMap.get("FLD_CONTACT_ID");
		contactNickname = contactMap.get("FLD_CONTACT_NICKNAME");
		contactName = contactMap.get("FLD_CONTACT_NAME");
		contactEmail = contactMap.get("FLD_CONTACT_EMAIL");
		contactPhoto = contactMap.get("FLD_CONTACT_PHOTO");
		if(DEBUG) Log.d(TAG, "contact: " + this.toString());
	}

	/**
	 * Each property is read in its own try, so a missing or non-String property leaves only that
	 * field null instead of stopping the remaining reads.
	 */
	public Contact(SoapObject soapObject) {
		try {
			contactId = (String) soapObject.getProperty("FLD_CONTACT_ID");
		} catch (Exception e) {}
		try {
			contactNickname = (String) soapObject.getProperty("FLD_CONTACT_NICKNAME");
		} catch (Exception e) {}
		try {
			contactName = (String) soapObject.getProperty("FLD_CONTACT_NAME");
		} catch (Exception e) {}
		try {
			contactEmail = (String) soapObject.getProperty("FLD_CONTACT_EMAIL");
		} catch (Exception e) {}
		try {
			contactPhoto = (String) soapObject.getProperty("FLD_CONTACT_PHOTO");
		} catch (Exception e) {}

		if(DEBUG) Log.d(TAG, "contact: " + this.toString());
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setContactPhoto(String photoStr) {
		this.contactPhoto = photoStr;
	}
	
	public boolean childUpdatedPhoto() {
		return this.childUpdatedPhoto;
	}
	
	public void setChildUpdatedPhoto(boolean childUpdatedPhoto) {
		this.childUpdatedPhoto = childUpdatedPhoto;
	}
	
	public String getContactId() {
		return contactId;
	}
	
	public String getContactNickname() {
		return contactNickname;
	}

	/**
	 * Returns the stored name unchanged, with no nickname fallback; ContactDB saves this raw
	 * value.
	 */
	public String getContactNameRaw() {
		return contactName;
	}
	
	/**
	 * The nickname wins, then the name, and the literal text "null" counts as absent. For example,
	 * nickname "null" and name "Grandma" give "Grandma", and if both are empty the result is "".
	 */
	public String getContactName() {
		if(!TextUtils.isEmpty(contactNickname) && !contactNickname.equals("null")) {
			return contactNickname;
		}
		else if(!TextUtils.isEmpty(contactName) && !contactName.equals("null")) {
			return contactName;
		}
		return "";
	}

	/**
	 * Never returns null, which ContactDB relies on when it lowercases the email and uses it as a
	 * map key.
	 */
	public String getContactEmail() {
		if(contactEmail == null) return "";
		return contactEmail;
	}
	
	public String getContactPhoto() {
		return contactPhoto;
	}
	
	/**
	 * A photo counts only if it is longer than 30 characters, so short placeholder text is not
	 * treated as image data.
	 */
	public boolean hasPhoto() {
		return (!TextUtils.isEmpty(contactPhoto) && contactPhoto.length() > 30);
	}

	@Override
	public String toString() {
		return "Contact [id=" + id + ", contactId=" + contactId
				+ ", contactNickname=" + contactNickname + ", contactName="
				+ contactName + ", contactEmail=" + contactEmail
				+ ", contactPhoto=" + contactPhoto + ", childUpdatedPhoto="
				+ childUpdatedPhoto + "]";
	}
	
	public boolean isNull() {
		return ((contactId == null) && (contactNickname == null) && (contactName == null) && (contactEmail == null) && (contactPhoto == null) );
	}
	
	/**
	 * True when contactId is null or the text "null", as for contacts from the three-argument
	 * constructor or from createTempContact.
	 */
	public boolean isParentOrSibling() {
		return ((getContactId() == null) ? true : (getContactId().contentEquals("null")));
	}

	public static Contact createTempContact(Context context, ChildAccount mChildAccount, String contactEmail) {
		return createTempContact(context, mChildAccount, contactEmail, "");
	}
	
	public static Contact createTempContact(Context context, ChildAccount mChildAccount, String contactEmail, String contactName) {
		final Contact contact = new ContactDB(context).getContact(mChildAccount, contactEmail);
		// Return contact if it already exists
		if(contact != null) return contact;
		
		if(TextUtils.isEmpty(contactName)) {
			String[] emailSplitAtSymbol = contactEmail.split("@");
			contactName = emailSplitAtSymbol[0];
		}
		
		// Convert photo to base64 string
		BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_person_50);
		Bitmap b = bd.getBitmap();
		String photoStr = UtilsImages.bitmapToBase64Str(Bitmap.CompressFormat.PNG, b, false);
		
		// Create the contact
		return new Contact(contactName, contactEmail, photoStr);
	}
	
	/**
	 * ContactDB stores emails lowercased and matches them lowercased, so the email's case does
	 * not matter.
	 */
	public static boolean isContact(Context context, ChildAccount mChildAccount, String contactEmail) {
		return new ContactDB(context).getContact(mChildAccount, contactEmail)!=null;
	}
	
}
