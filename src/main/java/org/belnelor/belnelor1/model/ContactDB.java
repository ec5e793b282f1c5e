/*
 * Stores each child's contacts in one local SQLite table whose rows are keyed by the child's
 * username and the contact email. Every ContactDB instance goes through a single DBHelper held in
 * a static field, which opens the database on first use, creates the table, and on a version
 * change copies the shared columns into a freshly created table. Reads turn cursor rows into
 * Contact objects through getContactFromCursor, which reads columns by fixed index. Writes build
 * their values through getContentValues. The list queries return maps keyed by contact email.
 */
package org.belnelor.belnelor1.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContactDB {
	public static final boolean DEBUG = false;
	public static final String TAG = "Contact DB";
	
	public static final String DATABASE_TABLE_CHILD_CONTACTS = "tbl_child_contacts";
	/**
	 * BelneLor ChildAccount email
	 */
	public static final String KEY_CHILD_EMAIL = "child_email";

	/**
	 * Local DB id created by ContactDB upon insert
	 */
	public static final String KEY_ID = "_id";
	/**
	 * The COL_* indexes follow the column order in the create statement: _id 0, child_email 1,
	 * contact_id 2, through child_updated_photo 7. Changing that order means changing these
	 * indexes too.
	 */
	public static final int COL_ID = 0;
	
	/**
	 * BelneLor Contact ID unique to contact
	 */
	public static final String KEY_CONTACT_ID = "contact_id";
	public static final int COL_CONTACT_ID= 2;
	
	/**
	 * BelneLor Contact nickname
	 */
	public static final String KEY_CONTACT_NICKNAME = "contact_nickname";
	public static final int COL_CONTACT_NICKNAME = 3;

	public static final String KEY_CONTACT_NAME = "contact_name";
	public static final int COL_CONTACT_NAME = 4;
	
	/**
	 * BelneLor Contact email
	 */
	public static final String KEY_CONTACT_EMAIL = "contact_email";
	public static final int COL_CONTACT_EMAIL = 5;
	
	/**
	 * BelneLor Contact photo string
	 */
	public static final String KEY_PHOTO_STR = "contact_photo_str";
	public static final int COL_PHOTO_STR = 6;
	
	/**
	 * Whether the child updated the contact photo
	 */
	public static final String KEY_CHILD_UPDATED_PHOTO = "child_updated_photo";
	public static final int COL_CHILD_UPDATED_PHOTO = 7;
	public static final int COL_CHILD_EMAIL = 1;
	
	/**
	 * The context is used only to reach DBHelper, which keeps the application context instead.
	 */
	private Context mContext;
	
	// Database Create
	public static final String DATABASE_CREATE_CHILD_CONTACTS = "create table "
			+ DATABASE_TABLE_CHILD_CONTACTS + " (" 
			+ KEY_ID + " integer primary key autoincrement, " 
			+ KEY_CHILD_EMAIL + " text, "
			+ KEY_CONTACT_ID + " text, "
			+ KEY_CONTACT_NICKNAME + " text, "
			+ KEY_CONTACT_NAME + " text, "
			+ KEY_CONTACT_EMAIL + " text, "
			+ KEY_PHOTO_STR + " text, "
			+ KEY_CHILD_UPDATED_PHOTO + " boolean"
			+");";
	
	// Database drop
	public static final String DATABASE_DROP = "drop table if exists " + DATABASE_TABLE_CHILD_CONTACTS;
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases already on disk, which then
	 * migrates them through upgradeTable.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "ContactDatabase.db";
	

	/**
	 * Construct a new ContactDB
	 * 
	 * @param context
	 *            caller's context
	 */

	public ContactDB(Context context) {
		// Creating a ContactDB opens nothing; the database opens on the first query through
		// DBHelper.getDB.
		mContext = context;
	}
	
	/**
	 * Encapsulates creation and upgrading of the contacts database
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		/**
		 * Created on the first getInstance call and then shared by every ContactDB.
		 */
		private static DBHelper mInstance;
		
		/**
		 * Wrapper for mInstance.getWritableDatabase()
		 * 
		 * @param context
		 * @return SQLiteDatabase
		 */
		public static SQLiteDatabase getDB(Context context) {
			// getWritableDatabase creates or opens the file, runs onCreate or onUpgrade when
			// needed, and SQLiteOpenHelper reuses the open database on later calls.
			return getInstance(context).getWritableDatabase();
		}
		
		private static DBHelper getInstance(Context context) {
			if(mInstance == null) {
				// The application context is stored so the long-lived helper does not keep a
				// short-lived context such as an Activity.
				mInstance = new DBHelper(context.getApplicationContext());
			}
			return mInstance;
		}
		
		private DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

 		@Override
 		public void onCreate(SQLiteDatabase db) {
 			// Runs only when the database file is first created.
 			db.execSQL(DATABASE_CREATE_CHILD_CONTACTS);
 		}

 		@Override
 		public void onUpgrade(SQLiteDatabase db, int oldVersion,
 				int newVersion) {
 			Log.i(TAG, "Upgrading DB from version " + oldVersion
 					+ " to " + newVersion);
 			long startTime = System.nanoTime();
 			if (oldVersion != newVersion) {
 				try {
 					upgradeTable(db);
 				} catch(SQLiteException e) {
 					// Recreate the table from scratch
                    Log.e(TAG, "onUpgrade: SQLiteException, recreating db. ", e);
                    Log.e(TAG, "(oldVersion was " + oldVersion + ")");
                    // If the copy fails, the table is dropped and rebuilt empty, so every stored
                    // contact is lost. The return skips the timing log.
                    dropTables(db);
 					onCreate(db);
 					return;
 				}
 			}
 		// Nanoseconds are divided by 1,000,000 to give milliseconds, so 2,500,000 ns logs as 2ms.
 		long endTime = System.nanoTime();
 			Log.d(TAG, "Database upgrade took " + ((endTime - startTime) / 1000000) + "ms");
 		}

 		private void upgradeTable(SQLiteDatabase db) {
            // Rename and copy data instead of dropping so existing contacts are kept
 			List<String> columns = getColumns(db, DATABASE_TABLE_CHILD_CONTACTS);
            final String TABLE_NAME_TEMP = "temp_" + DATABASE_TABLE_CHILD_CONTACTS;
 			db.execSQL("ALTER table " + DATABASE_TABLE_CHILD_CONTACTS + " RENAME TO " + TABLE_NAME_TEMP);
 			// After the rename no table has the original name, so this drop removes nothing
 			// because of "if exists". onCreate then builds the table with the current schema.
 			dropTables(db);
 			onCreate(db);
 			// Only columns present in both the old and the new schema are kept, so INSERT ...
 			// SELECT names valid columns on both sides. For example, old [_id, child_email, x]
 			// against a new schema without x copies "_id,child_email".
 			columns.retainAll(getColumns(db, DATABASE_TABLE_CHILD_CONTACTS));
 			String cols = join(columns, ",");
 			db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from %s",
 					DATABASE_TABLE_CHILD_CONTACTS, cols, cols, TABLE_NAME_TEMP));
 			// The temporary table is dropped only after the copy has succeeded.
 			db.execSQL("DROP table " + TABLE_NAME_TEMP);
	    }

	    private void dropTables(SQLiteDatabase db) {
	        db.execSQL(DATABASE_DROP);
	    }
	    
 		/**
 		 * "limit 1" still returns the column names when the table is empty. The result is null if
 		 * the query throws.
 		 */
 		public static List<String> getColumns(SQLiteDatabase db, String tableName) {
	        List<String> ar = null;
	        Cursor c = null;
	        try {
	            c = db.rawQuery("select * from " + tableName + " limit 1", null);
	            if (c != null) {
	                ar = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
	            }
	        } catch (Exception e) {
	            Log.v(tableName, e.getMessage(), e);
	            e.printStackTrace();
	        } finally {
	            if (c != null) {
	                c.close();
	            }
	        }
	        return ar;
	    }

		/**
		 * For example, ["a","b","c"] with "," gives "a,b,c", and an empty list gives "".
		 */
		public static String join(List<String> list, String delim) {
	        StringBuilder buf = new StringBuilder();
	        int num = list.size();
	        for (int i = 0; i < num; i++) {
	            if (i != 0) {
	                buf.append(delim);
	            }
	            buf.append(list.get(i));
	        }
	        return buf.toString();
	    }

 	}
	
	/**
	 * Returns null when mChildAccount is null or no row matches the username and the email,
	 * matched lowercased as it is stored. If several rows match, only the first is used.
	 */
	public Contact getContact(ChildAccount mChildAccount, String contactEmail) {
		Contact contact = null;
		// check tbl_child_contacts for contact at contactEmail
		if(mChildAccount != null) {
			String[] whereArgs = new String[]{mChildAccount.getUsername(), contactEmail.toLowerCase(Locale.US)};
			Cursor cursor = DBHelper.getDB(mContext).query(DATABASE_TABLE_CHILD_CONTACTS, null, 
					KEY_CHILD_EMAIL + "=? AND " + KEY_CONTACT_EMAIL + "=?", whereArgs, null, null, null);
			try{
				// moveToFirst returns false on an empty result, so no contact is built.
				boolean hasNext = cursor != null && cursor.moveToFirst();
				if(hasNext) {
					contact = getContactFromCursor(cursor);
					if(DEBUG) Log.d(TAG, "getContact(c, String): cursor.moveToFirst:  Contact: " + contact.toString());
					if(DEBUG) Log.d(TAG, "getContact(c, String): disposing cursor  DB returned" + ((hasNext) ? contact.toString(): " no results"));
					
				} else {
					if(DEBUG) Log.d(TAG, "getContact(c, String): cursor.moveToFirst:  No contact");
					if(DEBUG) Log.d(TAG, "getContact(c, String): disposing cursor  DB returned" + (hasNext ? contact.toString(): " no results"));			
				}
				if(cursor!=null) cursor.close();
			}
			catch(IllegalStateException e){
				if(DEBUG) Log.e(TAG, "getContact(c, string): No contact exists, SQLException " );
				if(cursor!=null) cursor.close();
			}
		}
		if(DEBUG) Log.d(TAG, "getContact(c, email): (no cursor) DB returned: " + ((contact == null) ? " no results": contact.toString()));
		return contact;
	}

	/**
	 * mChildAccount must be non-null. The map is keyed by contact email, so when two rows share an
	 * email the later row replaces the earlier one.
	 */
	public Map<String, Contact> getContactsForChildAccount(ChildAccount mChildAccount) {
		// returns all of child accounts contacts
		Map<String, Contact> contacts = new HashMap<String, Contact>();
		String[] whereArgs = new String[]{mChildAccount.getUsername()};
		Cursor cursor = DBHelper.getDB(mContext).query(DATABASE_TABLE_CHILD_CONTACTS, null, KEY_CHILD_EMAIL + "=?", whereArgs, null, null, null);
		try{
			if(cursor!=null){
				boolean hasNext = cursor.moveToFirst();
				if(hasNext) {
					Contact contact;
					while(hasNext) {
						contact = getContactFromCursor(cursor);
						if(DEBUG) Log.d(TAG, "getContacts(): cursor.moveToNext(): Contact: " + contact.toString());
						contacts.put(contact.getContactEmail(), contact);
						hasNext = cursor.moveToNext();
						if(!hasNext) if(DEBUG) Log.d(TAG,"getContacts(): cursor.moveToNext(): No more contacts");
					}
				} else {
					if(DEBUG) Log.d(TAG, "getContacts(): cursor.moveToFirst(): No contact cursor = " + cursor);
				}
			}
		}
		catch(IllegalStateException e){
			if(DEBUG) Log.e(TAG, "getContact(c, string): No contact exists, SQLException " );
			e.printStackTrace();
		}
		if(DEBUG) Log.d(TAG, "getContacts(): disposing cursor");
		if(cursor!=null)cursor.close();
		
		return contacts;
	}

	public Map<String, Contact> getAllChildrensContacts() {
		return this.getAllChildrensContacts(false);
	}

	/**
	 * With checkColumns the query selects only the first six columns, so the photo columns are
	 * absent and getContactFromCursor falls back to an empty photo and false. Contacts of all
	 * children go into one email-keyed map, so an email shared by several children keeps one
	 * entry.
	 */
	public Map<String, Contact> getAllChildrensContacts(boolean checkColumns) {
		// returns all of parents children's contacts
		Map<String, Contact> contacts = new HashMap<String, Contact>();
		String[] columns = null;
		if(checkColumns) {
			columns = new String[]{KEY_ID, KEY_CHILD_EMAIL, KEY_CONTACT_ID, KEY_CONTACT_NICKNAME, KEY_CONTACT_NAME, KEY_CONTACT_EMAIL};
		}
		// With a null selection the empty argument array binds nothing, so every row is returned.
		String[] whereArgs = new String[]{};
		Cursor cursor = DBHelper.getDB(mContext).query(DATABASE_TABLE_CHILD_CONTACTS, columns, null, whereArgs, null, null, null);
		try{
			if(cursor!=null){
				boolean hasNext = cursor.moveToFirst();
				if(hasNext) {
					Contact contact;
					while(hasNext) {
						contact = getContactFromCursor(cursor);
						if(DEBUG) Log.d(TAG, "getContacts(): cursor.moveToNext(): Contact: " + contact.toString());
						contacts.put(contact.getContactEmail(), contact);
						hasNext = cursor.moveToNext();
						if(!hasNext) if(DEBUG) Log.d(TAG,"getContacts(): cursor.moveToNext(): No more contacts");
					}
				} else {
					if(DEBUG) Log.d(TAG, "getContacts(): cursor.moveToFirst(): No contact cursor = " + cursor);
				}
			}
			if(cursor!=null) {
				if(DEBUG) Log.d(TAG, "getContacts(): disposing cursor");
				cursor.close();
			}
		}
		catch(IllegalStateException e){
			if(DEBUG) Log.e(TAG, "Caught getContacts: Illegal State Exception: " + e.getLocalizedMessage() + "\n\n");
			cursor.close();
			try{
				// On IllegalStateException the query runs again with the narrower column list,
				// which leaves out the photo data.
				contacts = getAllChildrensContacts(true);
			}
			catch(java.lang.StackOverflowError soE){
				if(DEBUG) Log.e(TAG, "Caught nested getContacts: Illegal State Exception: " + e.getLocalizedMessage() + "\n\n");
				cursor.close();
			}
		}

		return contacts;
	}
	
	/**
	 * Columns are read by fixed COL_* index. The photo columns are read in an inner try, so a
	 * cursor without them still gives a contact with an empty photo and false. An OutOfMemoryError
	 * gives an empty placeholder contact instead.
	 */
	private Contact getContactFromCursor(Cursor cursor) {
		Contact contact = null;
		try {
		int id = cursor.getInt(COL_ID);
		String contactId = cursor.getString(COL_CONTACT_ID);
		String contactNickname = cursor.getString(COL_CONTACT_NICKNAME);
		String contactName = cursor.getString(COL_CONTACT_NAME);
		String contactEmail = cursor.getString(COL_CONTACT_EMAIL);
		String photoStr = "";
		boolean childUpdatedPhoto = false;
		try {
			photoStr = cursor.getString(COL_PHOTO_STR);
			// SQLite keeps the boolean as an integer: 1 reads as true, and any other value as
			// false.
			childUpdatedPhoto = cursor.getInt(COL_CHILD_UPDATED_PHOTO) == 1;
			contact = new Contact(id, contactId, contactNickname, contactName, contactEmail, photoStr, childUpdatedPhoto);
		} 
		catch(Exception e) {
			// cursor may not contain the photo columns
			contact = new Contact(id, contactId, contactNickname, contactName, contactEmail, "", false);
		}
		
		} catch (OutOfMemoryError e) {	
			// The placeholder has id 0, empty name, email and photo, and a null contactId.
			contact = new Contact("", "", "");
		}
		if(DEBUG) Log.d(TAG, "cursorToContact: Cursor: id " + contact.getId() +
				"\ncontactId " + contact.getContactId() +
				"\ncontactName " + contact.getContactName() +
				"\ncontactEmail " + contact.getContactEmail() +
				"\ncontactPhotoStr " + ((contact.getContactPhoto() == null) ? "" : contact.getContactPhoto().substring(0, 20)));
		return contact;
	}
	
	/**
	 * insert returns the new row id, or -1 on failure. That value is cast to int and stored on the
	 * same Contact object, which is then returned.
	 */
	public Contact addContact(ChildAccount mChildAccount, Contact contact) {
		ContentValues values = getContentValues(mChildAccount, contact);
		int id = (int) DBHelper.getDB(mContext).insert(DATABASE_TABLE_CHILD_CONTACTS, null, values);
		contact.setId(id);
		if(DEBUG) Log.d(TAG, "addContact: " + contact.toString());
		return contact;
	}

	/**
	 * The child is keyed by username, and the contact email is lowercased with Locale.US before
	 * storage. The Boolean is stored as an integer, which getContactFromCursor reads back as 1 or
	 * 0.
	 */
	private ContentValues getContentValues(ChildAccount mChildAccount, Contact contact) {
		ContentValues values = new ContentValues();
		values.put(KEY_CHILD_EMAIL, mChildAccount.getUsername());
		values.put(KEY_CONTACT_ID, contact.getContactId());
		values.put(KEY_CONTACT_NICKNAME, contact.getContactNickname());
		values.put(KEY_CONTACT_NAME, contact.getContactNameRaw());
		values.put(KEY_CONTACT_EMAIL, contact.getContactEmail().toLowerCase(Locale.US));
		values.put(KEY_PHOTO_STR, contact.getContactPhoto());
		values.put(KEY_CHILD_UPDATED_PHOTO, Boolean.valueOf(contact.childUpdatedPhoto()));
		return values;
	}
	
	/**
	 * The email is matched lowercased, as it is stored. The method returns the number of rows
	 * changed, which is 0 when nothing matches.
	 */
	public int updateContact(ChildAccount mChildAccount, Contact contact) {
		ContentValues values = getContentValues(mChildAccount, contact);
		String[] whereArgs = new String[]{mChildAccount.getUsername(), contact.getContactEmail().toLowerCase(Locale.US)};
		return DBHelper.getDB(mContext).update(DATABASE_TABLE_CHILD_CONTACTS, values, KEY_CHILD_EMAIL + "=? AND " + KEY_CONTACT_EMAIL + "=?", whereArgs);
	}
	
	/**
	 * The email is matched lowercased, as it is stored. Returns the number of rows deleted, which
	 * is 0 if the contact was not stored.
	 */
	public int deleteContact(ChildAccount mChildAccount, Contact contact) {
		String[] whereArgs = new String[]{mChildAccount.getUsername(), contact.getContactEmail().toLowerCase(Locale.US)};
		return DBHelper.getDB(mContext).delete(DATABASE_TABLE_CHILD_CONTACTS, KEY_CHILD_EMAIL + "=? AND " + KEY_CONTACT_EMAIL + "=?", whereArgs);
	}
	
	/**
	 * Removes every row stored under this child's username and returns how many were deleted.
	 */
	public int deleteAllContactsForChildAccount(ChildAccount mChildAccount) {
		String[] whereArgs = new String[]{mChildAccount.getUsername()};
		return DBHelper.getDB(mContext).delete(DATABASE_TABLE_CHILD_CONTACTS, KEY_CHILD_EMAIL + "=?", whereArgs);
	}

}
