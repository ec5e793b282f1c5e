/*
 * Holds a folder id and name, either decoded from a key/value string through UtilsModel.fromString
 * with INIT, or passed in directly. Equality and hashing use both fields and allow nulls. isNull
 * marks a folder where neither key was present.
 */
package org.belnelor.belnelor1.model;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;

import org.belnelor.belnelor1.util.UtilsModel;

public class Folder implements Serializable {
	public static final String TAG = "Folder";
	public static final String INIT = TAG;


	private static final long serialVersionUID = 495686977650978850L;


	public Folder (String encodedValue) {
		// The FLD_FOLDER_ID and FLD_FOLDER_NAME keys supply id and name. A missing key leaves that
		// field null.
		HashMap<String, String> kv = UtilsModel.fromString(encodedValue, INIT);
		id = kv.get("FLD_FOLDER_ID");
		name = kv.get("FLD_FOLDER_NAME");

	}

	public Folder (String idVal, String nameVal) {
		id = idVal;
		name = nameVal;
	}

	private void testLog () {
		Log.d(TAG, toString());
	}

	private String id;
	private String name;

	public String getId () {
		return id;
	}

	public String getName () {
		return name;
	}

	@Override
	public String toString () {
		return "Folder [id=" + id + ", name=" + name + "]";
	}

	public boolean isNull () {
		// True only when both fields are null. A folder with just one of them set is not null.
		return (id == null && name == null);
	}

	@Override
	public int hashCode () {
		final int prime = 31;
		int result = 1;
		// Combines both fields with the 31 multiplier and counts null as 0, matching equals, which
		// compares the same two fields and treats two nulls as equal.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals (Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Folder other = (Folder) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}
}
