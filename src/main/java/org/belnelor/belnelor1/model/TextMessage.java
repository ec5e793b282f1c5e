/*
 * Holds one text message entry read from a SoapObject: ids, contact details, subject, body,
 * direction and post time, all as the raw strings found under their keys. Fields are set only in
 * the constructor and exposed only through getters, so an instance does not change after it is
 * built. isNull tells whether any field was read at all.
 */
package org.belnelor.belnelor1.model;

import android.util.Log;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * With no equals or hashCode of its own, two messages holding the same values compare only by
 * identity.
 */
public class TextMessage implements Serializable{
	
	public static final String TAG = "TextMessage";


	/**
	 * A fixed serial version keeps serialized instances readable across compatible edits of the
	 * class.
	 */
	private static final long serialVersionUID = -9200770447599198921L;

	
	private String id;
	private String contactName;
	private String email;
	private String number;
	private String deviceId;
	private String subject;
	private String message;
	private String direction;
	private String postTime;
	
	
	
	/**
	 * Each of the nine reads sits in its own try, so a key that is missing, or whose value is not
	 * a String, leaves that field null and writes a warning while the other reads still run.
	 */
	public TextMessage(SoapObject inObj){
		try {
			id = (String) inObj.getProperty("FLD_TEXT_ENTRY_ID");
		} catch(Exception e) {
		 	//suppress errors
			Log.w(TAG, "no FLD_TEXT_ENTRY_ID in Contact");
		}
		try {
			contactName = (String) inObj.getProperty("FLD_TEXT_ENTRY_CONTACT_NAME");
		} catch(Exception e) {
		 	//suppress errors
			Log.w(TAG, "no FLD_TEXT_ENTRY_CONTACT_NAME in Contact");
		}
		try {
			email = (String) inObj.getProperty("FLD_TEXT_ENTRY_EXTERNAL_EMAIL");
		} catch(Exception e) {
		 	//suppress errors
			Log.w(TAG, "no FLD_TEXT_ENTRY_EXTERNAL_EMAIL in Contact");
		}
		try {
			number = (String) inObj.getProperty("FLD_TEXT_ENTRY_EXTERNAL_NUMBER");
		} catch(Exception e) {
		 	//suppress errors
			Log.w(TAG, "no FLD_TEXT_ENTRY_EXTERNAL_NUMBER in Contact");
		}
		try {
			deviceId = (String) inObj.getProperty("FLD_TEXT_ENTRY_DEVICE_ID");
		} catch(Exception e) {
		 	//suppress errors
			Log.w(TAG, "no FLD_TEXT_ENTRY_DEVICE_ID in Contact");
		}
		try {
			subject = (String) inObj.getProperty("FLD_TEXT_ENTRY_SUBJECT");
		} catch(Exception e) {
		 	//suppress errors
			Log.w(TAG, "no FLD_TEXT_ENTRY_SUBJECT in Contact");
		}
		try {
			message = (String) inObj.getProperty("FLD_TEXT_ENTRY_MESSAGE");
		} catch(Exception e) {
		 	//suppress errors
			Log.w(TAG, "no FLD_TEXT_ENTRY_MESSAGE in Contact");
		}
		try {
			direction = (String) inObj.getProperty("FLD_TEXT_ENTRY_DIRECTION");
		} catch(Exception e) {
		 	//suppress errors
			Log.w(TAG, "no FLD_TEXT_ENTRY_DIRECTION in Contact");
		}
		try {
			postTime = (String) inObj.getProperty("FLD_TEXT_ENTRY_POST_TIME");
		} catch(Exception e) {
		 	//suppress errors
			Log.w(TAG, "no FLD_TEXT_ENTRY_POST_TIME in Contact");
		}
	}

	public String getId() {
		return id;
	}

	public String getContactName() {
		return contactName;
	}

	public String getEmail() {
		return email;
	}

	public String getNumber() {
		return number;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}

	public String getDirection() {
		return direction;
	}

	public String getPostTime() {
		return postTime;
	}
	
	/**
	 * Prints all nine fields by name; a null field appears as the text null.
	 */
	public String toString(){
		String result = "TextMessage ["
		+ "id="+id
		+", "
		+"contactName="+contactName
		+", "
		+"email="+email
		+", "
		+"number="+number
		+", "
		+"deviceId="+deviceId
		+", "
		+"subject="+subject
		+", "
		+"message="+message
		+", "
		+"direction="+direction
		+", "
		+"postTime="+postTime
		+"]";
		return result;
	}

	/**
	 * True only when all nine fields are null, as after a SoapObject that held none of the keys.
	 */
	public boolean isNull(){
		if(
				id != null ||
				contactName != null ||
				email != null ||
				number != null ||
				deviceId != null ||
				subject != null ||
				message != null ||
				direction != null ||
				postTime != null
				){
			return false;
		}
		return true;
	}
	
}
