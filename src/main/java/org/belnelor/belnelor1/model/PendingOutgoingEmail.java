/*
 * Holds one outgoing mail's fields as plain strings: username and password, recipient, subject,
 * body, and an attachment's name and data. Nothing here parses or checks values. The constructor
 * stores all seven as given, and setters replace them one by one. Being Serializable, an instance
 * can be written out and read back, and equals and hashCode compare the same seven fields by
 * value.
 */
package org.belnelor.belnelor1.model;

import java.io.Serializable;

public class PendingOutgoingEmail implements Serializable{
	

	/**
	 * A fixed serial version lets stored instances still deserialize after compatible edits to the
	 * class; changing this number makes earlier serialized forms fail to read back with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -9147076998849466805L;
	private String username;
	private String password;
	private String to;
	private String subject;
	private String message;
	private String attachmentName;
	/**
	 * The attachment content is held as a String, not bytes, so any binary content has to be
	 * text-encoded before it is stored here.
	 */
	private String attachmentData;
	
	
	
	/**
	 * Any argument may be null and nothing is checked; equals and hashCode treat two null fields
	 * as equal.
	 */
	public PendingOutgoingEmail(String username, String password, String to,
			String subject, String message, String attachmentName,
			String attachmentData) {
		super();
		this.username = username;
		this.password = password;
		this.to = to;
		this.subject = subject;
		this.message = message;
		this.attachmentName = attachmentName;
		this.attachmentData = attachmentData;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getAttachmentName() {
		return attachmentName;
	}
	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}
	public String getAttachmentData() {
		return attachmentData;
	}
	public void setAttachmentData(String attachmentData) {
		this.attachmentData = attachmentData;
	}
	
	@Override
	public String toString() {
		return "PendingOutgoingEmail [username=" + username + ", password="
				+ password + ", to=" + to + ", subject=" + subject
				+ ", message=" + message + ", attachmentName=" + attachmentName
				+ ", attachmentData=" + attachmentData + "]";
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((attachmentData == null) ? 0 : attachmentData.hashCode());
		result = prime * result + ((attachmentName == null) ? 0 : attachmentName.hashCode());
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result + ((password == null) ? 0 : password.hashCode());
		result = prime * result + ((subject == null) ? 0 : subject.hashCode());
		result = prime * result + ((to == null) ? 0 : to.hashCode());
		result = prime * result + ((username == null) ? 0 : username.hashCode());
		return result;
	}
	
	@Override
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
		PendingOutgoingEmail other = (PendingOutgoingEmail) obj;
		if(attachmentData == null){
			if (other.attachmentData != null){
				return false;
			}
		} else if(!attachmentData.equals(other.attachmentData)){
			return false;
		}
		if(attachmentName == null){
			if (other.attachmentName != null){
				return false;
			}
		} else if(!attachmentName.equals(other.attachmentName)){
			return false;
		}
		if(message == null){
			if (other.message != null){
				return false;
			}
		} else if(!message.equals(other.message)){
			return false;
		}
		if(password == null){
			if (other.password != null){
				return false;
			}
		} else if(!password.equals(other.password)){
			return false;
		}
		if(subject == null){
			if (other.subject != null){
				return false;
			}
		} else if(!subject.equals(other.subject)){
			return false;
		}
		if(to == null){
			if (other.to != null){
				return false;
			}
		} else if(!to.equals(other.to)){
			return false;
		}
		if(username == null){
			if (other.username != null){
				return false;
			}
		} else if(!username.equals(other.username)){
			return false;
		}
		return true;
	}

	
	
	
}
