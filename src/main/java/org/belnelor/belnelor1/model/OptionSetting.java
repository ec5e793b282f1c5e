/*
 * Holds one set of option values read from a ksoap2 SoapObject, each kept as the raw String found
 * under its FLD_ key. The constructor fills fourteen fields and leaves any it cannot read as null.
 * Callers then read them through getters, replace them through setters, or take ten of them at
 * once, in fixed positions, from getSettingArray. isNull reports whether nothing at all was read,
 * and equals and hashCode cover the same fourteen fields, so objects holding identical values
 * compare equal and hash alike.
 */
package org.belnelor.belnelor1.model;

import android.util.Log;

import org.ksoap2.serialization.SoapObject;

public class OptionSetting {
	/**
	 * Log tag used by testLog.
	 */
	public static final String TAG = "OptionSetting";

	private String id;
	private String receiveMailContactList;
	private String sentMailContactList;
	private String contactListEdit;
	private String simplify;
	private String domain;
	private String notifications;
	private String inMsgToParent;
	private String removeImages;
	private String removeLinks;
	private String allowAttachments;
	private String filterBadWords;
	private String outMsgToParent;
	private String addTagLine;
	
	/**
	 * Each property is read in its own try block, so a key that is absent, or whose value is not a
	 * String (the cast then throws), leaves just that field null while the later reads still run.
	 * No exception leaves the constructor. Even a null inObj only raises a NullPointerException
	 * that each block catches, giving an object whose isNull returns true.
	 */
	public OptionSetting(SoapObject inObj){
		try {
			id = (String) inObj.getProperty("FLD_ID");
		} catch(Exception e) {
		 	//suppress errors
		}
		try {
			receiveMailContactList = (String) inObj.getProperty("FLD_RECEIVE_MAIL_CONTACT_LIST");
		} catch(Exception e) {
		 	//suppress errors
		}
		try {
			sentMailContactList = (String) inObj.getProperty("FLD_SENT_MAIL_CONTACT_LIST");
		} catch(Exception e) {
		 	//suppress errors
		}
		try {
			contactListEdit = (String) inObj.getProperty("FLD_CONTACT_LIST_EDIT");
		} catch(Exception e) {
		 	//suppress errors
		}
		try {
			simplify = (String) inObj.getProperty("FLD_SIMPLIFY");
		} catch(Exception e) {
		 	//suppress errors
		}
		try {
			domain = (String) inObj.getProperty("FLD_DOMAIN");
		} catch(Exception e) {
		 	//suppress errors
		}
		try {
			notifications = (String) inObj.getProperty("FLD_NOTIFICATIONS");
		} catch(Exception e) {
		 	//suppress errors
		}
		try {
			inMsgToParent = (String) inObj.getProperty("FLD_INCOMING_MSG_TO_PARENT");
		} catch(Exception e) {
		 	//suppress errors
		}
		try {
			// The key is the singular FLD_REMOVE_IMAGE although the field is removeImages;
			// renaming the field does not change the key that is looked up.
			removeImages = (String) inObj.getProperty("FLD_REMOVE_IMAGE");
		} catch(Exception e) {
		 	//suppress errors
		}
		try {
			removeLinks = (String) inObj.getProperty("FLD_REMOVE_LINKS");
		} catch(Exception e) {
		 	//suppress errors
		}
		try {
			allowAttachments = (String) inObj.getProperty("FLD_ALLOW_ATTACHEMENT");
		} catch(Exception e) {
		 	//suppress errors
		}
		try {
			filterBadWords = (String) inObj.getProperty("FLD_BAD_WORDS");
		} catch(Exception e) {
		 	//suppress errors
		}
		try {
			outMsgToParent = (String) inObj.getProperty("FLD_OUTGOING_MSG_TO_PARENT");
		} catch(Exception e) {
		 	//suppress errors
		}
		try {
			addTagLine = (String) inObj.getProperty("FLD_ADD_TAGLINE");
		} catch(Exception e) {
		 	//suppress errors
		}
		
	}

	/**
	 * Writes the full toString output to the debug log under TAG.
	 */
	private void testLog(){
		Log.d(TAG, toString());
	}
	
	
	/**
	 * Builds a new ten-element array on each call, in this fixed order: 0 receiveMailContactList,
	 * 1 inMsgToParent, 2 removeImages, 3 removeLinks, 4 allowAttachments, 5 filterBadWords, 6
	 * sentMailContactList, 7 outMsgToParent, 8 addTagLine, 9 contactListEdit. id, simplify, domain
	 * and notifications are left out. The array carries no names, so its meaning rests on position
	 * alone: reordering or inserting an entry shifts every later index. Fields that were never
	 * read appear as null elements.
	 */
	public String[] getSettingArray(){
		String result[] = {
				receiveMailContactList,
				inMsgToParent,
				removeImages,
				removeLinks,
				allowAttachments,
				filterBadWords,
				sentMailContactList,
				outMsgToParent,
				addTagLine,
				contactListEdit,
				};
		
		return result;
	}
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReceiveMailContactList() {
		return receiveMailContactList;
	}

	public void setReceiveMailContactList(String receiveMailContactList) {
		this.receiveMailContactList = receiveMailContactList;
	}

	public String getSentMailContactList() {
		return sentMailContactList;
	}

	public void setSentMailContactList(String sentMailContactList) {
		this.sentMailContactList = sentMailContactList;
	}

	public String getContactListEdit() {
		return contactListEdit;
	}

	public void setContactListEdit(String contactListEdit) {
		this.contactListEdit = contactListEdit;
	}

	public String getSimplify() {
		return simplify;
	}

	public void setSimplify(String simplify) {
		this.simplify = simplify;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getNotifications() {
		return notifications;
	}

	public void setNotifications(String notifications) {
		this.notifications = notifications;
	}

	public String getInMsgToParent() {
		return inMsgToParent;
	}

	public void setInMsgToParent(String inMsgToParent) {
		this.inMsgToParent = inMsgToParent;
	}

	public String getRemoveImages() {
		return removeImages;
	}

	public void setRemoveImages(String removeImages) {
		this.removeImages = removeImages;
	}

	public String getRemoveLinks() {
		return removeLinks;
	}

	public void setRemoveLinks(String removeLinks) {
		this.removeLinks = removeLinks;
	}

	public String getAllowAttachments() {
		return allowAttachments;
	}

	public void setAllowAttachments(String allowAttachments) {
		this.allowAttachments = allowAttachments;
	}

	public String getFilterBadWords() {
		return filterBadWords;
	}

	public void setFilterBadWords(String filterBadWords) {
		this.filterBadWords = filterBadWords;
	}

	public String getOutMsgToParent() {
		return outMsgToParent;
	}

	public void setOutMsgToParent(String outMsgToParent) {
		this.outMsgToParent = outMsgToParent;
	}

	public String getAddTagLine() {
		return addTagLine;
	}

	public void setAddTagLine(String addTagLine) {
		this.addTagLine = addTagLine;
	}

	@Override
	public String toString(){
		String result = "OptionSetting ["
				+"id="+id
				+", "
				+"receiveMailContactList="+receiveMailContactList
				+", "
				+"sentMailContactList="+sentMailContactList
				+", "
				+"contactListEdit="+contactListEdit
				+", "
				+"simplify="+simplify
				+", "
				+"domain="+domain
				+", "
				+"notifications="+notifications
				+", "
				+"inMsgToParent="+inMsgToParent
				+", "
				+"removeImages="+removeImages
				+", "
				+"removeLinks="+removeLinks
				+", "
				+"allowAttachments="+allowAttachments
				+", "
				+"filterBadWords="+filterBadWords
				+", "
				+"outMsgToParent="+outMsgToParent
				+", "
				+"addTagLine="+addTagLine
				+"]";
		return result;
	}
	
	/**
	 * Folds the fourteen fields, in alphabetical order, into result = 31 * result + fieldHash,
	 * using 0 for a null field. For example, with only addTagLine set to a string whose hash is h
	 * and all else null, the first step gives 31 + h and each of the other thirteen steps
	 * multiplies by 31, so the result is (31 + h) * 31^13 in int arithmetic, where overflow simply
	 * wraps. Keep this field list matched to equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((addTagLine == null) ? 0 : addTagLine.hashCode());
		result = prime * result + ((allowAttachments == null) ? 0 : allowAttachments.hashCode());
		result = prime * result + ((contactListEdit == null) ? 0 : contactListEdit.hashCode());
		result = prime * result + ((domain == null) ? 0 : domain.hashCode());
		result = prime * result + ((filterBadWords == null) ? 0 : filterBadWords.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((inMsgToParent == null) ? 0 : inMsgToParent.hashCode());
		result = prime * result + ((notifications == null) ? 0 : notifications.hashCode());
		result = prime * result + ((outMsgToParent == null) ? 0 : outMsgToParent.hashCode());
		result = prime * result + ((receiveMailContactList == null) ? 0 : receiveMailContactList.hashCode());
		result = prime * result + ((removeImages == null) ? 0 : removeImages.hashCode());
		result = prime * result + ((removeLinks == null) ? 0 : removeLinks.hashCode());
		result = prime * result + ((sentMailContactList == null) ? 0 : sentMailContactList.hashCode());
		result = prime * result + ((simplify == null) ? 0 : simplify.hashCode());
		return result;
	}

	/**
	 * Compares classes with getClass first, so an instance of a subclass never equals an
	 * OptionSetting. It then checks the same fourteen fields that hashCode uses and returns false
	 * at the first mismatch. A field that is null on both sides counts as a match; null on one
	 * side only is a mismatch. When adding a field, add it here and in hashCode together.
	 */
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
		OptionSetting other = (OptionSetting) obj;
		if(addTagLine == null){
			if (other.addTagLine != null){
				return false;
			}
		} else if(!addTagLine.equals(other.addTagLine)){
			return false;
		}
		if(allowAttachments == null){
			if (other.allowAttachments != null){
				return false;
			}
		} else if(!allowAttachments.equals(other.allowAttachments)){
			return false;
		}
		if(contactListEdit == null){
			if (other.contactListEdit != null){
				return false;
			}
		} else if(!contactListEdit.equals(other.contactListEdit)){
			return false;
		}
		if(domain == null){
			if (other.domain != null){
				return false;
			}
		} else if(!domain.equals(other.domain)){
			return false;
		}
		if(filterBadWords == null){
			if (other.filterBadWords != null){
				return false;
			}
		} else if(!filterBadWords.equals(other.filterBadWords)){
			return false;
		}
		if(id == null){
			if (other.id != null){
				return false;
			}
		} else if(!id.equals(other.id)){
			return false;
		}
		if(inMsgToParent == null){
			if (other.inMsgToParent != null){
				return false;
			}
		} else if(!inMsgToParent.equals(other.inMsgToParent)){
			return false;
		}
		if(notifications == null){
			if (other.notifications != null){
				return false;
			}
		} else if(!notifications.equals(other.notifications)){
			return false;
		}
		if(outMsgToParent == null){
			if (other.outMsgToParent != null){
				return false;
			}
		} else if(!outMsgToParent.equals(other.outMsgToParent)){
			return false;
		}
		if(receiveMailContactList == null){
			if (other.receiveMailContactList != null){
				return false;
			}
		} else if(!receiveMailContactList.equals(other.receiveMailContactList)){
			return false;
		}
		if(removeImages == null){
			if (other.removeImages != null){
				return false;
			}
		} else if(!removeImages.equals(other.removeImages)){
			return false;
		}
		if(removeLinks == null){
			if (other.removeLinks != null){
				return false;
			}
		} else if(!removeLinks.equals(other.removeLinks)){
			return false;
		}
		if(sentMailContactList == null){
			if (other.sentMailContactList != null){
				return false;
			}
		} else if(!sentMailContactList.equals(other.sentMailContactList)){
			return false;
		}
		if(simplify == null){
			if (other.simplify != null){
				return false;
			}
		} else if(!simplify.equals(other.simplify)){
			return false;
		}
		return true;
	}
	
	
	/**
	 * Returns true only when every one of the fourteen fields is null, which is the state the
	 * constructor leaves when none of the keys could be read. A single non-null field, even an
	 * empty string, makes it false.
	 */
	public boolean isNull(){
		if(
				id != null ||
				receiveMailContactList != null ||
				sentMailContactList != null ||
				simplify != null ||
				contactListEdit != null ||
				domain != null ||
				notifications != null ||
				inMsgToParent != null ||
				removeImages != null ||
				removeLinks != null ||
				allowAttachments != null ||
				filterBadWords != null ||
				outMsgToParent != null ||
				addTagLine != null
				){
			return false;
		}
		return true;
	}
	
}
