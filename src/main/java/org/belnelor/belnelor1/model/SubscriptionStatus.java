/*
 * Reads an account's subscription record from a SoapObject into strings and turns the status
 * string into a StatusType. The constructor reads adminId, adminEmail and status, classifies
 * status at once with setStatusType, and then reads the remaining fields. getDisplayStatusType
 * maps the type to a localized label through the Context it is given, while isNull tells whether
 * any string field was read.
 */
package org.belnelor.belnelor1.model;

import android.content.Context;
import android.util.Log;

import org.belnelor.belnelor1.R;
import org.ksoap2.serialization.SoapObject;

public class SubscriptionStatus {
	
	public static enum StatusType {
		TRIAL, TRIAL_EXPIRED, ACTIVE, ACTIVE_EXPIRED, DELETED, NONE
	};
	
	private static final String TAG = "SubscriptionStatus";

	private StatusType statusType;
	
	private String adminId;
	private String adminEmail;
	private String status;
	private String addDate;
	private String balance;
	private String expireDate;
	
	/**
	 * A missing key or a non-String value leaves that field null and logs a warning, without
	 * stopping the later reads.
	 */
	public SubscriptionStatus(SoapObject inObj){
		try {
			adminId = (String) inObj.getProperty("FLD_ADMIN_ID");
		} catch(Exception e) {
		 	//suppress errors
			Log.w(TAG, "no FLD_ADMIN_ID in SubscriptionStatus");
		}
		try {
			adminEmail = (String) inObj.getProperty("FLD_ADMIN_EMAIL");
		} catch(Exception e) {
		 	//suppress errors
			Log.w(TAG, "no FLD_ADMIN_EMAIL in SubscriptionStatus");
		}
		try {
			status = (String) inObj.getProperty("FLD_ADMIN_STATUS");
		} catch(Exception e) {
		 	//suppress errors
			Log.w(TAG, "no FLD_ADMIN_STATUS in SubscriptionStatus");
		}
		// Must run after status is read, since it classifies that field; moved above that read,
		// every object would come out NONE.
		setStatusType();
		try {
			addDate = (String) inObj.getProperty("FLD_ADMIN_ADD_DATE");
		} catch(Exception e) {
		 	//suppress errors
			Log.w(TAG, "no FLD_ADMIN_ADD_DATE in SubscriptionStatus");
		}
		try {
			balance = (String) inObj.getProperty("FLD_ADMIN_BALANCE");
		} catch(Exception e) {
		 	//suppress errors
			Log.w(TAG, "no FLD_ADMIN_BALANCE in SubscriptionStatus");
		}
		
		try {
			// Unlike the other keys, this one is the lowercase expire_date.
			expireDate = (String) inObj.getProperty("expire_date");
		} catch(Exception e) {
		 	//suppress errors
			Log.w(TAG, "no expire_date in SubscriptionStatus");
		}
		
		
	}
	
	
	/**
	 * Matches only exact, case-sensitive strings: "trial expire" maps to TRIAL_EXPIRED, while
	 * "Trial", any unknown text, or null all fall to NONE. As a result, statusType is never null
	 * once the constructor ends.
	 */
	private void setStatusType(){
		if(status == null){
			statusType = StatusType.NONE;
		} else if(status.equals("trial")){
			statusType = StatusType.TRIAL;
		} else if(status.equals("trial expire")){
			statusType = StatusType.TRIAL_EXPIRED;
		} else if(status.equals("active")){
			statusType = StatusType.ACTIVE;
		} else if(status.equals("active-expired")){
			statusType = StatusType.ACTIVE_EXPIRED;
		} else if(status.equals("deleted")){
			statusType = StatusType.DELETED;
		} else {
			statusType = StatusType.NONE;
		}
	}
	
	
	public StatusType getStatusType() {
		return statusType;
	}

	/**
	 * NONE reaches the default branch and returns the empty string. The switch never sees null
	 * because the constructor always sets statusType.
	 */
	public String getDisplayStatusType(Context context) {
		String result = "";
		switch(statusType){
			case TRIAL:
				result = context.getString(R.string.trial_account);
				break;

			case TRIAL_EXPIRED:
				result = context.getString(R.string.trial_account_expired);
				break;
				
			case ACTIVE:
				result = context.getString(R.string.active_account);
				break;
			
			case ACTIVE_EXPIRED:
				result = context.getString(R.string.expired_account);
				break;
			
			case DELETED:
				result = context.getString(R.string.deleted_account);
				break;
				
			default:
				//do nothing
		}
		return result;
	}

	public String getAdminId() {
		return adminId;
	}

	public String getAdminEmail() {
		return adminEmail;
	}

	public String getAddDate() {
		return addDate;
	}

	public String getBalance() {
		return balance;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String toString(){
		String result = "SubscriptionStatus ["
				+ "adminId="+adminId
				+", "
				+"adminEmail="+adminEmail
				+", "
				+"status="+status
				+", "
				+"addDate="+addDate
				+", "
				+"balance="+balance
				+", "
				+"expireDate="+expireDate
				+"]";
		return result;
	}	

	/**
	 * statusType is left out because it is derived from status and is never null; returns true
	 * only when all six string fields are null.
	 */
	public boolean isNull(){
		if(
				adminId != null ||
				adminEmail != null ||
				status != null ||
				addDate != null ||
				balance != null ||
				expireDate != null
				){
			return false;
		}
		return true;
	}	

}
