/*
 * Parses a server response string through UtilsModel.fromString into a total and a comma-separated
 * list of message ids, both kept as strings.
 */
package org.belnelor.belnelor1.model;

import java.util.HashMap;

import org.belnelor.belnelor1.util.UtilsModel;

public class NewMessageList {
	public static final String INIT = "NewMessageList";
	private String total;
	private String messageIds;
	
	public NewMessageList(String data){
		HashMap<String, String> map = UtilsModel.fromString(data, INIT);
		total = map.get("TOTAL");
		messageIds = map.get("MESSAGE_IDS");
		
	}

	public String getTotal() {
		return total;
	}

	/**
	 * Splits on commas each call, e.g. "12,15,20" gives three ids, while an empty value gives one
	 * empty string; MESSAGE_IDS must have been present, since a null value cannot be split.
	 */
	public String[] getMessageIds() {
		return messageIds.split(",");
	}

	@Override
	public String toString() {
		return "NewMessageList [total=" + total + ", messageIds=" + messageIds
				+ "]";
	}

	/**
	 * True when neither key was found in the parsed response.
	 */
	public boolean isNull() {
		if(total == null && messageIds == null) 
			return true;
		else
			return false;
				
	}  
	
	
}
