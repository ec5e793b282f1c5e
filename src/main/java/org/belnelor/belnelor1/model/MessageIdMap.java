/*
 * Wraps a map of string keys to string values in a Serializable holder, with toString, equals and
 * hashCode all delegating to the map. The map is stored and returned by reference, never copied,
 * so changes made through either side are visible to the other.
 */
package org.belnelor.belnelor1.model;

import java.io.Serializable;
import java.util.Map;

public class MessageIdMap implements Serializable {
	private static final long serialVersionUID = 6416027409479606047L;
	private Map<String, String> messageIdMap;

	/**
	 * Leaves the map null until setMessageIdMap is called; equals then matches only another holder
	 * whose map is also null.
	 */
	public MessageIdMap() {
	}

	public MessageIdMap(Map<String, String> messageIdMap) {
		super();
		this.messageIdMap = messageIdMap;
	}

	public Map<String, String> getMessageIdMap() {
		return messageIdMap;
	}

	public void setMessageIdMap(Map<String, String> messageIdMap) {
		this.messageIdMap = messageIdMap;
	}

	@Override
	public String toString() {
		return "MessageIdMap [messageIdMap=" + messageIdMap + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((messageIdMap == null) ? 0 : messageIdMap.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MessageIdMap other = (MessageIdMap) obj;
		if (messageIdMap == null) {
			if (other.messageIdMap != null)
				return false;
		} else if (!messageIdMap.equals(other.messageIdMap))
			return false;
		return true;
	}
	
}
