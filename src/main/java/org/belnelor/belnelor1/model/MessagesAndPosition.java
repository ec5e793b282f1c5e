/*
 * Bundles a list of messages with an int position into one Serializable object. The list is held
 * by reference, so edits made to it elsewhere show through here, and position is never checked
 * against the list's size.
 */
package org.belnelor.belnelor1.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MessagesAndPosition implements Serializable{
	
	private static final long serialVersionUID = 8711081409435666992L;
	private ArrayList<Message> messageList;
	private int position;
	
	
	public MessagesAndPosition(ArrayList<Message> messageList, int position) {
		super();
		this.messageList = messageList;
		this.position = position;
	}


	public ArrayList<Message> getMessageList() {
		return messageList;
	}


	public void setMessageList(ArrayList<Message> messageList) {
		this.messageList = messageList;
	}


	public int getPosition() {
		return position;
	}


	public void setPosition(int position) {
		this.position = position;
	}
	
	
}
