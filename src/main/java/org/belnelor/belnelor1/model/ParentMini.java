/*
 * Carries the name and photo strings read from a SoapObject under FLD_ADMIN_NAME and
 * FLD_ADMIN_PHOTO, with read-only getters, value equality over both fields, and an isNull check
 * for when neither was read.
 */
package org.belnelor.belnelor1.model;

import android.util.Log;

import org.ksoap2.serialization.SoapObject;

public class ParentMini {
	public static final String TAG = "ParentMini";

	private String name;
	private String photo;
	
	/**
	 * Each read has its own try, so a missing key or a non-String value leaves only that field
	 * null.
	 */
	public ParentMini(SoapObject inObj){
		try {
			name = (String) inObj.getProperty("FLD_ADMIN_NAME");
		} catch(Exception e) {
		 	//suppress errors
		}
		try {
			photo = (String) inObj.getProperty("FLD_ADMIN_PHOTO");
		} catch(Exception e) {
		 	//suppress errors
		}
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}
	
	private void testLog(){
		Log.d(TAG, toString());
	}
	
	/**
	 * With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961; equals compares the same
	 * two fields.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((photo == null) ? 0 : photo.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if(this == obj){
			return true;
		}
		if(obj == null){
			return false;
		}
		if(getClass() != obj.getClass()){
			return false;
		}
		ParentMini other = (ParentMini) obj;
		if(name == null){
			if (other.name != null){
				return false;
			}
		} else if(!name.equals(other.name)){
			return false;
		}
		if(photo == null){
			if (other.photo != null){
				return false;
			}
		} else if(!photo.equals(other.photo)){
			return false;
		}
		return true;
	}
	
	public String toString(){
		String result = "ParentMini ["
				+"name="+name
				+", "
				+"photo="+photo
				+"]";
		return result;
	}
	
	/**
	 * True only when both name and photo are null.
	 */
	public boolean isNull(){
		if(
				name != null ||
				photo != null 
				){
			return false;
		}
		return true;
	}
	
}
