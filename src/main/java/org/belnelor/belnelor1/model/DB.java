/*
 * Stores child accounts in one SQLite table and maps rows to ChildAccount objects and back. Every
 * public method gets its connection from the DBHelper singleton, which creates or upgrades the
 * schema on first open. Reads go through getChildAccountFromCursor, which relies on the COL_*
 * positions matching the column order of DATABASE_CREATE_CHILD_ACCOUNTS. Writes go through
 * getContentValues, so adding a column means changing the create statement, the COL_* constants,
 * and both mapping methods together. getAllChildAccounts has two recovery paths: it rereads rows
 * without photos when they are too big to load, and it rebuilds the table when the file is
 * corrupt.
 */
package org.belnelor.belnelor1.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DB {
	public static final String TAG = "DB";

	public static final String DATABASE_NAME = "ChildAccountDatabase.db";
	/**
	 * Raising this makes DBHelper run onUpgrade on the next open, which rebuilds the table and
	 * copies over the columns the old and new schemas share.
	 */
	public static final int DATABASE_VERSION = 8;

	public static final String DATABASE_TABLE_CHILD_ACCOUNTS = "tbl_child_accounts";

	public static final String KEY_ID = "_id";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_PASSWORD_REQUIRED = "password_required";
	public static final String KEY_PHOTO_STR = "photo_str";
	public static final String KEY_REAL_NAME = "real_name";
	public static final String KEY_DISPLAY_NAME = "display_name";
	public static final String KEY_CAN_EDIT_CONTACTS = "can_edit_contacts";
	public static final String KEY_CAN_ONLY_SEND_CONTACTS = "can_only_send_contacts";
	public static final String KEY_HIDDEN = "hidden";
	public static final String KEY_EMAIL = "email";

	public static final String DATABASE_DROP = "drop table if exists " + DATABASE_TABLE_CHILD_ACCOUNTS;

	public static final String DATABASE_CREATE_CHILD_ACCOUNTS =
			"create table if not exists " + DATABASE_TABLE_CHILD_ACCOUNTS + " ("
					+ KEY_ID + " integer primary key autoincrement, "
					+ KEY_USERNAME + " text, " + KEY_PASSWORD + " text, "
					+ KEY_PASSWORD_REQUIRED + " boolean, "
					+ KEY_PHOTO_STR + " text, "
					+ KEY_REAL_NAME + " text, "
					+ KEY_DISPLAY_NAME + " text, "
					+ KEY_CAN_EDIT_CONTACTS + " text, "
					+ KEY_CAN_ONLY_SEND_CONTACTS + " text, "
					+ KEY_HIDDEN + " text, "
					+ KEY_EMAIL + " text"
					+ ");";

	// Then the column field numbers [0 .. num cols - 1]
	// For querying the cursor for all fields with some filtering
	public static final int COL_ID = 0;
	public static final int COL_USERNAME = 1;
	public static final int COL_PASSWORD = 2;
	public static final int COL_PASSWORD_REQUIRED = 3;
	public static final int COL_PHOTO_STR = 4;
	public static final int COL_REAL_NAME = 5;
	public static final int COL_DISPLAY_NAME = 6;
	public static final int COL_CAN_EDIT_CONTACTS = 7;
	public static final int COL_CAN_ONLY_SEND_CONTACTS = 8;
	public static final int COL_HIDDEN = 9;
	public static final int COL_EMAIL = 10;

	private Context mContext;

	public DB (Context context) {
		mContext = context;
	}

	/**
	 * Looks up by username only, so if several rows share a username the first row the cursor
	 * returns wins. Returns null when there is no match.
	 */
	public ChildAccount getChildAccount (ChildAccountSerial account) {
		String where =  KEY_USERNAME + "=?";
		String[] args = { account.getUsername() };
		ChildAccount childAccount = null;
		Cursor cursor = DBHelper.getDB(mContext).query(DATABASE_TABLE_CHILD_ACCOUNTS, null, where, args,
				null, null, null);

		if (cursor.moveToFirst()) {
			childAccount = getChildAccountFromCursor(cursor);
		}

		if (cursor != null) {
			cursor.close();
		}

		return childAccount;
	}

	/**
	 * Builds on getAllChildAccounts and filters the fresh list in place with Iterator.remove, so
	 * the caller gets its own list without hidden accounts.
	 */
	public List<ChildAccount> getActiveChildAccounts () {
		List<ChildAccount> accounts = getAllChildAccounts();

		Iterator<ChildAccount> it = accounts.iterator();

		while (it.hasNext()) {
			ChildAccount account = it.next();

			if (account.isHidden()) {
				it.remove();
			}
		}

		return accounts;
	}

	/**
	 * Reads every row in table order. If a read fails partway, the rows already read are kept and
	 * the recovery path decides what is returned.
	 */
	public List<ChildAccount> getAllChildAccounts () {
		List<ChildAccount> accounts = new ArrayList<>();
		Cursor cursor = DBHelper.getDB(mContext).query(DATABASE_TABLE_CHILD_ACCOUNTS, null, null, null,
				null, null, null);

		if (cursor != null) {
			try {
				for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
					ChildAccount account = getChildAccountFromCursor(cursor);
					accounts.add(account);
				}

				cursor.close();
			} catch (IllegalStateException | SQLiteFullException | SQLiteBlobTooBigException ex) {
				// An IllegalStateException, SQLiteFullException or SQLiteBlobTooBigException here
				// usually means a row, typically its photo, was too large for the cursor window. The
				// recovery pass reads the rows not read yet without the photo column.
				accounts = handleDbTooBig(cursor, accounts);
			} catch (SQLiteDatabaseCorruptException ex) {
				// Force the database to be rebuilt through the upgrade path
				cursor.close();
				SQLiteDatabase db = DBHelper.getDB(mContext);
				// Passing oldVersion 1 makes oldVersion differ from newVersion, so onUpgrade runs
				// upgradeTable. If that also fails, it drops the table and recreates it empty. The
				// accounts read before the failure are still returned.
				DBHelper.getInstance(mContext).onUpgrade(db, 1, DATABASE_VERSION);
			}
		}

		return accounts;
	}

	/**
	 * 1. Try to retrieve the children not read yet WITHOUT photos.
	 * 2. For each of them, save to database again
	 */
	private List<ChildAccount> handleDbTooBig (Cursor cursor, List<ChildAccount> accounts) {
		cursor.close();
		//Retrieve the children WITHOUT photos (the photo column is replaced by an empty text).
		String[] columns = new String[]{KEY_ID, KEY_USERNAME, KEY_PASSWORD, KEY_PASSWORD_REQUIRED,
				"'' AS " + KEY_PHOTO_STR, KEY_REAL_NAME, KEY_DISPLAY_NAME, KEY_CAN_EDIT_CONTACTS,
				KEY_CAN_ONLY_SEND_CONTACTS, KEY_HIDDEN, KEY_EMAIL};
		// The column array has the same length and order as the COL_* constants, so
		// getChildAccountFromCursor can still read it. The empty text sits in the COL_PHOTO_STR
		// slot.
		cursor = DBHelper.getDB(mContext).query(DATABASE_TABLE_CHILD_ACCOUNTS,
				columns, null, null, null, null, null);
		// The rows already read, with their photos, are kept and skipped.
		int read = accounts.size();

		try {
			if (cursor != null) {
				for (boolean hasItem = cursor.moveToPosition(read); hasItem; hasItem = cursor.moveToNext()) {
					ChildAccount account = getChildAccountFromCursor(cursor);
					accounts.add(account);
				}

				cursor.close();
			}
		} catch (IllegalStateException ex) {
			cursor.close();
		}

		// Write every record read without its photo back to the database
		for (ChildAccount account : accounts.subList(read, accounts.size())) {
			// Each account is written back by id with getContentValues, so the stored photo column
			// is replaced by the empty text read in its place.
			updateChildAccountById(account);
		}

		return accounts;
	}

	private ChildAccount getChildAccountFromCursor (Cursor cursor) {
		ChildAccount account;

		// Booleans are stored as 1/0 by ContentValues.put(Boolean), so they are read with getInt
		// and compared with 1. Any other value, such as null read as 0, means false.
		int id = cursor.getInt(COL_ID);
		String username = cursor.getString(COL_USERNAME);
		String password = cursor.getString(COL_PASSWORD);
		String email = cursor.getString(COL_EMAIL);
		int passwordRequired = cursor.getInt(COL_PASSWORD_REQUIRED);
		String photoStr = "";
		try {
			// A photo string too large to allocate raises OutOfMemoryError. In that case the
			// account keeps the empty-string default instead of failing the whole read.
			photoStr = cursor.getString(COL_PHOTO_STR);
		} catch (OutOfMemoryError ex) {
			// Leave the photo empty if it is too large to load.
		}
		String realName = cursor.getString(COL_REAL_NAME);
		String displayName = cursor.getString(COL_DISPLAY_NAME);
		String canEditContacts = cursor.getString(COL_CAN_EDIT_CONTACTS);
		String canOnlySendToContacts = cursor.getString(COL_CAN_ONLY_SEND_CONTACTS);
		int hidden = cursor.getInt(COL_HIDDEN);

		account = new ChildAccount(id, username, password, email, (passwordRequired == 1),
				photoStr, realName, displayName, canEditContacts, canOnlySendToContacts, (hidden == 1));

		return account;
	}

	public long addChildAccount (ChildAccount account) {
		ContentValues contentValues = getContentValues(account);
		// SQLiteDatabase.insert returns the new row id, or -1 on error. That value is stored on
		// the account either way, so the caller should check the returned id.
		long id = DBHelper.getDB(mContext).insert(DATABASE_TABLE_CHILD_ACCOUNTS, null, contentValues);
		account.setId(id);
		return id;
	}

	/**
	 * Leaves out KEY_ID, so inserts get an autoincrement id and updates never change a row's id.
	 */
	private ContentValues getContentValues (ChildAccount account) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_USERNAME, account.getUsername());
		contentValues.put(KEY_PASSWORD, account.getPassword());
		contentValues.put(KEY_EMAIL, account.getEmail());
		contentValues.put(KEY_PASSWORD_REQUIRED, account.isPasswordRequired());
		contentValues.put(KEY_PHOTO_STR, account.getBase64Photo());
		contentValues.put(KEY_REAL_NAME, account.getRealName());
		contentValues.put(KEY_DISPLAY_NAME, account.getDisplayName());
		contentValues.put(KEY_CAN_EDIT_CONTACTS, account.getCanEditContacts());
		contentValues.put(KEY_CAN_ONLY_SEND_CONTACTS, account.getCanOnlySendToContacts());
		contentValues.put(KEY_HIDDEN, account.isHidden());
		return contentValues;
	}

	/**
	 * Returns the number of rows changed: 0 if no row has the account's id.
	 */
	public int updateChildAccountById (ChildAccount account) {
		ContentValues contentValues = getContentValues(account);

		String where = KEY_ID + "=?";
		String[] args = new String[]{String.valueOf(account.getId())};
		int rowsAffected = DBHelper.getDB(mContext).update(DATABASE_TABLE_CHILD_ACCOUNTS, contentValues,
				where, args);
		return rowsAffected;
	}

	public int updateChildAccountByUsername (ChildAccount account) {
		ContentValues contentValues = getContentValues(account);
		String where = KEY_USERNAME + "=?";
		String[] args = new String[]{account.getUsername()};
		// A null username would bind a null argument, so the update is skipped and 0 is returned.
		// A SQLiteException is logged and also yields 0.
		if (account.getUsername() != null) {
			try {
				return DBHelper.getDB(mContext).update(DATABASE_TABLE_CHILD_ACCOUNTS, contentValues, where,
						args);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Removes every row with this username, not just one, and returns how many were removed.
	 */
	public int deleteChildAccountByUsername (ChildAccount account) {
		String where = KEY_USERNAME + "=?";
		String [] args = new String[]{ account.getUsername() };
		int rowsAffected = DBHelper.getDB(mContext).delete(DATABASE_TABLE_CHILD_ACCOUNTS, where, args);
		return rowsAffected;
	}

	public int deleteChildAccountById (ChildAccount account) {
		String where = KEY_ID + "=?";
		String [] args = new String[]{ String.valueOf(account.getId()) };
		int rowAffected = DBHelper.getDB(mContext).delete(DATABASE_TABLE_CHILD_ACCOUNTS, where, args);
		return rowAffected;
	}



	/**
	 * Keeps one helper per process, built from the application context so it does not hold on to
	 * an Activity. SQLiteOpenHelper calls onCreate or onUpgrade inside getWritableDatabase when
	 * the on-disk version differs from DATABASE_VERSION.
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		private static DBHelper mInstance;

		/**
		 * Maintain the one and only DBHelper instance in the app.
		 * getWritableDatabase will return a database that is created or upgraded if needed.
		 */
		public static SQLiteDatabase getDB (Context context) {
			return getInstance(context).getWritableDatabase();
		}

		public static DBHelper getInstance (Context context) {
			if (mInstance == null) {
				mInstance = new DBHelper(context.getApplicationContext());
			}
			return mInstance;
		}

		private DBHelper (Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate (SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_CHILD_ACCOUNTS);
		}

		@Override
		public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
			// The elapsed time is measured in nanoseconds and divided by 1,000,000 for
			// milliseconds. For example, 25,000,000 ns logs 25ms. The fallback branch returns
			// before this log.
			Log.i(TAG, "Upgrading DB from version " + oldVersion + " to " + newVersion);
			long time = System.nanoTime();
			if (oldVersion != newVersion) {
				try {
					upgradeTable(db);
				} catch (SQLiteException ex) {
					Log.e(TAG, "onUpgrade: SQLiteException, recreating db. ", ex);

					Log.e(TAG, "(oldVersion was " + oldVersion + ")");

					// Drop the table and recreate it empty
					dropTables(db);
					onCreate(db);
					return;
				}
			}
			time = (System.nanoTime() - time);
			Log.d(TAG, "Database upgrade took " + (time / 1000000) + "ms");
		}

		private void upgradeTable (SQLiteDatabase db) {
			// Rebuilds the table in the current schema while keeping data. It renames the old
			// table to temp_, creates the new table, copies the shared columns, and drops the temp
			// table.
			List<String> oldColumns = getColumns(db, DATABASE_TABLE_CHILD_ACCOUNTS);

			db.execSQL("ALTER table " + DATABASE_TABLE_CHILD_ACCOUNTS + " RENAME TO temp_" +
					DATABASE_TABLE_CHILD_ACCOUNTS);
			// The old table has already been renamed at this point, so this "if exists" drop only
			// clears any leftover table under the live name before onCreate.
			dropTables(db);
			onCreate(db);

			List<String> newColumns = getColumns(db, DATABASE_TABLE_CHILD_ACCOUNTS);
			// retainAll keeps the old table's column order and drops columns the new schema no
			// longer has. Columns that exist only in the new schema get null in the copied rows.
			oldColumns.retainAll(newColumns);

			String cols = join(oldColumns, ",");
			// For example, if the old table had only _id, username and password, both lists are
			// "_id,username,password", and _id values are copied as they were.
			db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", DATABASE_TABLE_CHILD_ACCOUNTS,
					cols, cols, DATABASE_TABLE_CHILD_ACCOUNTS));
			db.execSQL("DROP table temp_" + DATABASE_TABLE_CHILD_ACCOUNTS);
		}

		private void dropTables (SQLiteDatabase db) {
			db.execSQL(DATABASE_DROP);
		}

		// Reads the column names of the table; returns null if the query fails.
		public static List<String> getColumns (SQLiteDatabase db, String table) {
			ArrayList<String> ar = null;
			Cursor c = null;
			try {
				// A limit-1 select still carries the full column list even when the table has no
				// rows, so only the names are used.
				c = db.rawQuery("select * from " + table + " limit 1", null);
				if (c != null) {
					ar = new ArrayList<>(Arrays.asList(c.getColumnNames()));
				}
			} catch (Exception e) {
				Log.v(table, e.getMessage(), e);
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return ar;
		}

		/**
		 * Joins with the delimiter between items only. For example, ["a","b","c"] with "," gives
		 * "a,b,c", and an empty list gives "".
		 */
		public static String join (List<String> list, String delim) {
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
}
