/*
 * Holds one mail item as thirteen string fields. It can be built from a SOAP response object, from
 * a response string parsed by UtilsModel.fromString, from database column values, or from just
 * sender, subject and body. Fields keep the values they were given, and only mailRead can change
 * after construction. The post date is turned into a Date only when asked for. Equality and
 * hashing use six content fields, so copies of the same mail from different sources compare equal,
 * and relativeSize measures the serialized size of a whole list.
 */
package org.belnelor.belnelor1.model;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.belnelor.belnelor1.util.UtilsFormat;
import org.belnelor.belnelor1.util.UtilsModel;
import org.ksoap2.serialization.SoapObject;

public class Message implements Serializable{
	
	/**
	 * Fixed so that Message objects written with Java serialization can still be read after the
	 * class changes; altering it makes previously written instances unreadable.
	 */
	private static final long serialVersionUID = 4705124683494106680L;
	/**
	 * Also passed as the second argument to UtilsModel.fromString when parsing a response string,
	 * and used as the log tag in testLog.
	 */
	public static final String INIT = "Message";
	public static final String TAG = Message.class.getSimpleName();
	private String mailId;  
    private String mailTo;  
    private String mailFrom; 
    private String senderName;  
    private String mailSubject;  
    private String mailAttachment;  
    private String mailMessage;
    private String postDate;
    private String mailCC;  
    private String mailRead;  
    private String mailReplied; 
    private String lastRepliedDate;  
    private String forwardDate; 

    /**
     * Copies each property by its exact server name, including the spellings FLD_MAIL_ATTACHEMENT,
     * MAIL_REPLIED, LAST_REPLIED_DATE and FORWARD_DATE; renaming a key here without the server
     * changing leaves that field unread. Each value is cast to String.
     */
    public Message(SoapObject soapObject)
	{
    	mailId = (String)soapObject.getProperty("FLD_MAIL_ID");
		mailTo = (String)soapObject.getProperty("FLD_MAIL_TO");
		mailFrom = (String)soapObject.getProperty("FLD_MAIL_FROM");
		senderName = (String)soapObject.getProperty("FLD_SENDER_NAME");
		mailSubject = (String)soapObject.getProperty("FLD_MAIL_SUBJECT");
		mailAttachment = (String)soapObject.getProperty("FLD_MAIL_ATTACHEMENT");
		mailMessage = (String)soapObject.getProperty("FLD_MAIL_MESSAGE");
		postDate = (String)soapObject.getProperty("FLD_POSTDATE");
		mailCC = (String)soapObject.getProperty("FLD_MAIL_CC");
		mailRead = (String)soapObject.getProperty("FLD_MAIL_READ");
		mailReplied = (String)soapObject.getProperty("MAIL_REPLIED");
		lastRepliedDate = (String)soapObject.getProperty("LAST_REPLIED_DATE");
		forwardDate = (String)soapObject.getProperty("FORWARD_DATE");
	}
    
  /**
   * Uses the same keys as the SOAP constructor; any key absent from the parsed map leaves its
   * field null, and if every key is absent isNull returns true.
   */
  public Message(String response){
	  HashMap<String, String> map = UtilsModel.fromString(response, INIT);
	  mailId = map.get("FLD_MAIL_ID");
	mailTo = map.get("FLD_MAIL_TO");
	mailFrom = map.get("FLD_MAIL_FROM");
	senderName = map.get("FLD_SENDER_NAME");
	mailSubject = map.get("FLD_MAIL_SUBJECT");
	mailAttachment = map.get("FLD_MAIL_ATTACHEMENT");
	mailMessage = map.get("FLD_MAIL_MESSAGE");
	postDate = map.get("FLD_POSTDATE");
	mailCC = map.get("FLD_MAIL_CC");
	mailRead = map.get("FLD_MAIL_READ");
	mailReplied = map.get("MAIL_REPLIED");
	lastRepliedDate = map.get("LAST_REPLIED_DATE");
	forwardDate = map.get("FORWARD_DATE");
  }
  
  private void testLog() {
		Log.d(INIT, "Message [mailId=" + mailId + ", mailTo=" + mailTo
				+ ", mailFrom=" + mailFrom + ", senderName=" + senderName
				+ ", mailSubject=" + mailSubject + ", mailAttachment="
				+ mailAttachment + ", mailMessage=" + mailMessage
				+ ", postDate=" + postDate + ", mailCC=" + mailCC
				+ ", mailRead=" + mailRead + ", mailReplied=" + mailReplied
				+ ", lastRepliedDate=" + lastRepliedDate + ", forwardDate="
				+ forwardDate + "]");
		
	}	
    public String getMailId() {
		return mailId;
	}
	public String getMailTo() {
		return mailTo;
	}
	public String getMailFrom() {
		return mailFrom;
	}
	public String getSenderName() {
		return senderName;
	}
	public String getMailSubject() {
		return mailSubject;
	}
	public String getMailAttachment() {
		return mailAttachment;
	}
	public String getMailMessage() {
		return mailMessage;
	}
	public String getPostDateStr() {
		return postDate;
	}
	/**
	 * Parses postDate with the shared input formatter from UtilsFormat; an unparsable string and a
	 * null postDate (which raises NullPointerException in the parse) both yield null instead of an
	 * exception.
	 */
	public Date getPostDateGmt() {
		try {
			return UtilsFormat.getDateInputFormatter().parse(postDate);
		} catch (ParseException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}
	/**
	 * Converts the parsed date through UtilsFormat.getDateLocalTimeZone; when getPostDateGmt
	 * returns null, that null is what gets passed on.
	 */
	public Date getPostDateLocal() {
		return UtilsFormat.getDateLocalTimeZone(getPostDateGmt());
	}
	public String getMailCC() {
		return mailCC;
	}
	public String getMailRead() {
		return mailRead;
	}
	public String getMailReplied() {
		return mailReplied;
	}
	public String getLastRepliedDate() {
		return lastRepliedDate;
	}
	public String getForwardDate() {
		return forwardDate;
	}
	@Override
	public String toString() {
		return "Message [mailId=" + mailId + ", mailTo=" + mailTo
				+ ", mailFrom=" + mailFrom + ", senderName=" + senderName
				+ ", mailSubject=" + mailSubject + ", mailAttachment="
				+ mailAttachment + ", mailMessage=" + mailMessage
				+ ", postDate=" + postDate + ", mailCC=" + mailCC
				+ ", mailRead=" + mailRead + ", mailReplied=" + mailReplied
				+ ", lastRepliedDate=" + lastRepliedDate + ", forwardDate="
				+ forwardDate + "]";
	}
	/**
	 * True only when all thirteen fields are null, which is how a response string with none of the
	 * expected keys shows up; the three-argument constructor sets mailRead to "" so its objects
	 * never pass this test.
	 */
	public boolean isNull() {
		if(mailId == null && mailTo == null && mailFrom == null && senderName == null 
				&& mailSubject == null && mailAttachment == null && mailMessage == null
				&& postDate == null && mailCC == null && mailRead == null
				&& mailReplied == null && lastRepliedDate == null && forwardDate == null) 
			return true;
		else
			return false;
				
	}  

	public Message(String mailId, String mailTo, String mailFrom,
			String senderName, String mailSubject, String mailAttachment,
			String mailMessage, String postDate, String mailCC,
			String mailRead, String mailReplied, String lastRepliedDate,
			String forwardDate) {
		super();
		this.mailId = mailId;
		this.mailTo = mailTo;
		this.mailFrom = mailFrom;
		this.senderName = senderName;
		this.mailSubject = mailSubject;
		this.mailAttachment = mailAttachment;
		this.mailMessage = mailMessage;
		this.postDate = postDate;
		this.mailCC = mailCC;
		this.mailRead = mailRead;
		this.mailReplied = mailReplied;
		this.lastRepliedDate = lastRepliedDate;
		this.forwardDate = forwardDate;
	}
	
	/**
	 * Leaves mailId, recipients, dates and the reply fields null; mailRead is set to "" rather
	 * than null.
	 */
	public Message(String mailFrom, String mailSubject, String mailMessage) {
	super();
	this.mailFrom = mailFrom;
	this.mailSubject = mailSubject;
	this.mailMessage = mailMessage;
	this.mailRead = "";
	}

    /**
     * The only setter, so the read flag is the one field that can change after construction; it
     * takes no part in equals or hashCode, so changing it does not move the object in hash-based
     * collections.
     */
    public void setMailRead(String mailRead) {
		this.mailRead = mailRead;
	}

	/**
	 * True only when sender, subject and body are all the empty string; it calls equals on the
	 * three fields directly, so they must be non-null.
	 */
	public boolean isEmpty() {
		return mailFrom.equals("") && mailSubject.equals("") && mailMessage.equals("");
	}

	/**
	 * Combines mailCC, mailFrom, mailMessage, mailSubject, mailTo and postDate, the same fields
	 * equals compares, with null counting as 0; mailId, senderName, attachment and the read and
	 * reply fields are left out, so objects differing only there hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mailCC == null) ? 0 : mailCC.hashCode());
		result = prime * result
				+ ((mailFrom == null) ? 0 : mailFrom.hashCode());
		result = prime * result
				+ ((mailMessage == null) ? 0 : mailMessage.hashCode());
		result = prime * result
				+ ((mailSubject == null) ? 0 : mailSubject.hashCode());
		result = prime * result + ((mailTo == null) ? 0 : mailTo.hashCode());
		result = prime * result + ((postDate != null) ? postDate.hashCode(): 0);
		return result;
	}
	/**
	 * Requires the exact same class and compares the six fields hashCode uses, treating two nulls
	 * as equal; for example two messages with identical recipients, sender, subject, body and post
	 * date but different mailId values are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Message other = (Message) obj;
		if (mailCC == null) {
			if (other.mailCC != null)
				return false;
		} else if (!mailCC.equals(other.mailCC))
			return false;
		if (mailFrom == null) {
			if (other.mailFrom != null)
				return false;
		} else if (!mailFrom.equals(other.mailFrom))
			return false;
		if (mailMessage == null) {
			if (other.mailMessage != null)
				return false;
		} else if (!mailMessage.equals(other.mailMessage))
			return false;
		if (mailSubject == null) {
			if (other.mailSubject != null)
				return false;
		} else if (!mailSubject.equals(other.mailSubject))
			return false;
		if (mailTo == null) {
			if (other.mailTo != null)
				return false;
		} else if (!mailTo.equals(other.mailTo))
			return false;
		if (postDate == null) {
			if (other.postDate != null)
				return false;
		} else if (!postDate.equals(other.postDate))
			return false;
		return true;
	}
	/**
	 * Writes the whole list with Java serialization into memory and returns the byte count, which
	 * includes stream headers and class descriptors, so it reflects relative rather than exact
	 * storage size. The list must be a Serializable implementation such as ArrayList or the cast
	 * throws ClassCastException; an IOException from writing goes to the caller.
	 */
	public static int relativeSize(List<Message> obj) throws IOException { 
		Serializable obj2 = (Serializable) obj;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutStream = new ObjectOutputStream(
				byteStream);
		objectOutStream.writeObject(obj2);
		objectOutStream.close();
		return byteStream.size();
	}
	
}
