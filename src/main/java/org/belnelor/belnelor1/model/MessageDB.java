/*
 * Caches messages per child account in a local SQLite table, keyed by the child's username and the
 * server mail id. Each public method gets the writable database from one shared DBHelper and runs
 * a single query, insert, update or delete. It maps rows to and from Message along the way. Each
 * row also stores the post date as milliseconds, which orders reads, drives age-based deletion and
 * decides which rows the trigger keeps after each insert. Raising DATABASE_VERSION makes DBHelper
 * rebuild the table and copy over the columns that the old and new schemas share.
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
import java.util.List;
import java.util.TreeSet;

import org.belnelor.belnelor1.util.UtilsFormat;
import org.belnelor.belnelor1.util.UtilsModel;

public class MessageDB {
	
	public static final boolean DEBUG = false;
	public static final String TAG = MessageDB.class.getSimpleName();
    /**
     * Used only inside the trigger SQL, where the cap applies to the whole table, counting every
     * child account's rows together.
     */
    public static final int MAX_MESSAGES_CACHED = 100;

    // database
	public static final String DATABASE_NAME = "MessageDatabase.db";
    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * rebuilds the table and keeps only columns whose names appear in both schemas.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_TABLE_MESSAGES = "tbl_child_messages";

    // database columns
    public static final String KEY_ID = "_id";
    /**
     * The COL_ constants are positional indexes into cursors from queries that select all columns,
     * so each must match the column's place in DATABASE_CREATE_MESSAGES; inserting a column
     * anywhere but the end shifts every later index.
     */
    public static final int COL_ID = 0;

    public static final String KEY_CHILD_EMAIL = "child_email";
    public static final int COL_CHILD_EMAIL = 1;
    
    public static final String KEY_MAIL_ID = "mail_id";
    public static final int COL_MAIL_ID = 2;
    
    public static final String KEY_MAIL_TO = "mail_to";
    public static final int COL_MAIL_TO = 3;
    
    public static final String KEY_MAIL_FROM = "mail_from";
    public static final int COL_MAIL_FROM = 4;
    
    public static final String KEY_SENDER_NAME = "sender_name";
    public static final int COL_SENDER_NAME = 5;
    
    public static final String KEY_MAIL_SUBJECT = "mail_subject";
    public static final int COL_MAIL_SUBJECT = 6;
    
    public static final String KEY_MAIL_ATTACHMENT = "mail_attachment";
    public static final int COL_MAIL_ATTACHMENT = 7;
    
    public static final String KEY_MAIL_MESSAGE = "mail_message";
    public static final int COL_MAIL_MESSAGE = 8;
    
    public static final String KEY_POST_DATE = "post_date";
    public static final int COL_POST_DATE = 9;
    
    public static final String KEY_MAIL_CC = "mail_cc";
    public static final int COL_MAIL_CC = 10;
    
    public static final String KEY_MAIL_READ = "mail_read";
    public static final int COL_MAIL_READ = 11;
    
    public static final String KEY_MAIL_REPLIED = "mail_replied";
    public static final int COL_MAIL_REPLIED = 12;
    
    public static final String KEY_LAST_REPLIED_DATE = "last_replied_date";
    public static final int COL_LAST_REPLIED_DATE = 13;
    
    public static final String KEY_FORWARD_DATE = "forward_date";
    public static final int COL_FORWARD_DATE = 14;
    
    /**
     * Numeric form of post_date, filled by getContentValues; reads, deleteMessagesOlderThan and
     * the limit trigger all compare this column, never the text date.
     */
    public static final String KEY_POST_DATE_MILLIS = "post_date_millis";
    public static final int COL_POST_DATE_MILLIS = 15;

    // create db command
	public static final String DATABASE_CREATE_MESSAGES = "create table "
			+ DATABASE_TABLE_MESSAGES + " (" + KEY_ID
			+ " integer primary key autoincrement, " + KEY_CHILD_EMAIL
			+ " text, " + KEY_MAIL_ID + " text, " + KEY_MAIL_TO + " text, "
			+ KEY_MAIL_FROM + " text, " + KEY_SENDER_NAME + " text, "
			+ KEY_MAIL_SUBJECT + " text, " + KEY_MAIL_ATTACHMENT + " text, "
			+ KEY_MAIL_MESSAGE + " text, " + KEY_POST_DATE + " text, "
			+ KEY_MAIL_CC + " text, " + KEY_MAIL_READ + " text, "
			+ KEY_MAIL_REPLIED + " text, " + KEY_LAST_REPLIED_DATE + " text, "
			+ KEY_FORWARD_DATE + " text, " + KEY_POST_DATE_MILLIS
			+ " integer);";
	
	/**
	 * The trigger counts and trims across all child accounts at once, deleting every row outside
	 * the 100 with the highest post_date_millis, so one busy account can push out another
	 * account's older messages.
	 */
	public static final String LIMIT_TRIGGER_NAME = "my_limit_trigger";
	
	// keeps only the newest MAX_MESSAGES_CACHED messages after each insert
	public static final String DATABASE_TRIGGER_LIMIT = "CREATE TRIGGER " + LIMIT_TRIGGER_NAME + " AFTER INSERT ON " + DATABASE_TABLE_MESSAGES
			+ " WHEN (SELECT COUNT(*) FROM " + DATABASE_TABLE_MESSAGES + ") > " + String.valueOf(MAX_MESSAGES_CACHED)
			+ " BEGIN"
			+ " DELETE FROM " + DATABASE_TABLE_MESSAGES + " WHERE " + KEY_ID + " NOT IN ( "
			+ " SELECT " + KEY_ID + " FROM " + DATABASE_TABLE_MESSAGES
			+ " ORDER BY post_date_millis DESC LIMIT " + String.valueOf(MAX_MESSAGES_CACHED)
			+ " ); END;";

	/**
	 * Used by dropTables during an upgrade; "if exists" keeps it from failing once the table has
	 * been renamed away.
	 */
	public static final String DATABASE_DROP = "drop table if exists " + DATABASE_TABLE_MESSAGES;

	/**
	 * Kept only to reach DBHelper, which itself holds the application context.
	 */
	private Context mContext;

    public MessageDB(Context context) {
        mContext = context;
	}
	
    /**
     * Returns the first row matching both the child's username and mailId, or null when none
     * matches.
     */
    public Message getMessage(ChildAccount childAccount, String mailId) {
		Message m = null;
		SQLiteDatabase db = DBHelper.getDB(mContext);
		String[] whereArgs = new String[]{childAccount.getUsername(), mailId};
		Cursor c = db.query(DATABASE_TABLE_MESSAGES, null, KEY_CHILD_EMAIL + "=? AND " + KEY_MAIL_ID + "=?", whereArgs, null, null, null);
		if (c.moveToFirst()) {
			m = getMessageFromCursor(c);
        }
        if(c!=null)
        	c.close();
		return m;
	}

	/**
	 * Passes -1, which getMessagesForChildAccount turns into no LIMIT clause.
	 */
	public TreeSet<Message> getAllMessagesForChildAccount(ChildAccount childAccount) {
		return getMessagesForChildAccount(childAccount, -1);
	}
	
	/**
	 * Reads rows newest first by post_date_millis and takes at most limit of them, e.g. limit 20
	 * returns the 20 newest. The set's final order and which rows count as duplicates come from
	 * UtilsModel's comparator. TreeSet.add keeps the first of two equal elements, so the newer row
	 * survives.
	 */
	public TreeSet<Message> getMessagesForChildAccount(ChildAccount childAccount, int limit) {
		TreeSet<Message> messages = new TreeSet<Message>(UtilsModel.getMessageTreeSetComparator());
		SQLiteDatabase db = DBHelper.getDB(mContext);
		String[] whereArgs = new String[]{childAccount.getUsername()};
		Cursor c = db.query(DATABASE_TABLE_MESSAGES, null, KEY_CHILD_EMAIL + "=?", whereArgs, null, null, KEY_POST_DATE_MILLIS + " DESC", (limit==-1)?null:String.valueOf(limit));
		if(c!=null) {
			// An IllegalStateException while reading stops the loop and the messages gathered so
			// far are returned; the cursor is closed either way.
			try {
				for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
					Message m = getMessageFromCursor(c);
					messages.add(m);
				}
			} catch (IllegalStateException e) {
			}
			finally {
				c.close();
			}
		}
		return messages;
	}
	
	/**
	 * Counts by fetching every column of the account's rows and taking the cursor size; returns 0
	 * if no cursor comes back.
	 */
	private int getMessageCountForChildAccount(ChildAccount childAccount) {
		SQLiteDatabase db = DBHelper.getDB(mContext);
		String[] whereArgs = new String[]{childAccount.getUsername()};
		Cursor c = db.query(DATABASE_TABLE_MESSAGES, null, KEY_CHILD_EMAIL + "=?", whereArgs, null, null, null, null);
		int messageCount = 0;
		if(c!=null) {
			messageCount = c.getCount();
			c.close();
		}
		return messageCount;
	}

	/**
	 * Reads by position only, so the cursor must include all columns in table order; the child
	 * email and millis columns are not carried into the Message.
	 */
	private Message getMessageFromCursor(Cursor c) {
		String mailId = c.getString(COL_MAIL_ID);
		String mailTo = c.getString(COL_MAIL_TO);
		String mailFrom = c.getString(COL_MAIL_FROM);
		String senderName = c.getString(COL_SENDER_NAME);
		String mailSubject = c.getString(COL_MAIL_SUBJECT);
		String mailAttachment = c.getString(COL_MAIL_ATTACHMENT);
		String mailMessage = c.getString(COL_MAIL_MESSAGE);
		String postDate = c.getString(COL_POST_DATE);
		String mailCC = c.getString(COL_MAIL_CC);
		String mailRead = c.getString(COL_MAIL_READ);
		String mailReplied = c.getString(COL_MAIL_REPLIED);
		String lastRepliedDate = c.getString(COL_LAST_REPLIED_DATE);
		String forwardDate = c.getString(COL_FORWARD_DATE);
		Message m = new Message(mailId, mailTo, mailFrom, senderName, mailSubject, mailAttachment, mailMessage, postDate, mailCC, mailRead, mailReplied, lastRepliedDate, forwardDate);
		return m;
	}
	
	/**
	 * Rebuilds the database file to reclaim space left by deleted rows; SQLite refuses VACUUM
	 * inside an open transaction.
	 */
	private void vacuum() {
		SQLiteDatabase db = DBHelper.getDB(mContext);
		db.execSQL("VACUUM");
	}
	
    /**
     * Returns the new row id, or -1 if SQLite rejects the insert; the limit trigger then runs and
     * may delete rows, including this one if it is not among the 100 newest.
     */
    public long addMessage(ChildAccount childAccount, Message message) {
		SQLiteDatabase db = DBHelper.getDB(mContext);
		ContentValues cv = getContentValues(childAccount, message);
		long id = db.insert(DATABASE_TABLE_MESSAGES, null, cv);
		return id;
	}

	/**
	 * Builds the full row for both insert and update; post_date_millis is derived from the same
	 * post date string by UtilsFormat, so the text and numeric dates come from one value.
	 */
	private ContentValues getContentValues(ChildAccount childAccount, Message message) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_CHILD_EMAIL, childAccount.getUsername());
		cv.put(KEY_MAIL_ID, message.getMailId());
		cv.put(KEY_MAIL_TO, message.getMailTo());
		cv.put(KEY_MAIL_FROM, message.getMailFrom());
		cv.put(KEY_SENDER_NAME, message.getSenderName());
		cv.put(KEY_MAIL_SUBJECT, message.getMailSubject());
		cv.put(KEY_MAIL_ATTACHMENT, message.getMailAttachment());
		cv.put(KEY_MAIL_MESSAGE, message.getMailMessage());
		cv.put(KEY_POST_DATE, message.getPostDateStr());
		cv.put(KEY_MAIL_CC, message.getMailCC());
		cv.put(KEY_MAIL_READ, message.getMailRead());
		cv.put(KEY_MAIL_REPLIED, message.getMailReplied());
		cv.put(KEY_LAST_REPLIED_DATE, message.getLastRepliedDate());
		cv.put(KEY_FORWARD_DATE, message.getForwardDate());
		cv.put(KEY_POST_DATE_MILLIS, Long.valueOf(UtilsFormat.getMillisFromServerFormat(message.getPostDateStr())));
		return cv;
	}
	
	/**
	 * Rewrites every column of the rows matching username and mail id and returns how many
	 * changed; 0 means no such row, and nothing is inserted in that case.
	 */
	public int updateMessage(ChildAccount childAccount, Message message) {
		SQLiteDatabase db = DBHelper.getDB(mContext);
		ContentValues cv = getContentValues(childAccount, message);
		String[] whereArgs = new String[]{childAccount.getUsername(), message.getMailId()};
		int rowsUpdated = db.update(DATABASE_TABLE_MESSAGES, cv, KEY_CHILD_EMAIL + "=? AND " + KEY_MAIL_ID + "=?", whereArgs);
		return rowsUpdated;
	}
	
	/**
	 * Matches on username and mail id only, so every duplicate row for the same mail is removed;
	 * returns the count.
	 */
	public int deleteMessage(ChildAccount childAccount, Message message) {
		SQLiteDatabase db = DBHelper.getDB(mContext);
		String[] whereArgs = new String[]{childAccount.getUsername(), message.getMailId()};
		int rowsDeleted = db.delete(DATABASE_TABLE_MESSAGES, KEY_CHILD_EMAIL + "=? AND " + KEY_MAIL_ID + "=?", whereArgs);
		return rowsDeleted;
	}
	
	/**
	 * Removes the account's rows strictly older than oldestMillis; a message posted exactly at
	 * oldestMillis is kept.
	 */
	public int deleteMessagesOlderThan(ChildAccount childAccount, long oldestMillis) {
		SQLiteDatabase db = DBHelper.getDB(mContext);
		String[] whereArgs = new String[]{childAccount.getUsername(), String.valueOf(oldestMillis)};
		int rowsDeleted = db.delete(DATABASE_TABLE_MESSAGES, KEY_CHILD_EMAIL + "=? AND " + KEY_POST_DATE_MILLIS + "<?", whereArgs);
		return rowsDeleted;
	}
	
	public int deleteAllMessagesForChildAccount(ChildAccount childAccount) {
		SQLiteDatabase db = DBHelper.getDB(mContext);
		String[] whereArgs = new String[]{childAccount.getUsername()};
		int rowsDeleted = db.delete(DATABASE_TABLE_MESSAGES, KEY_CHILD_EMAIL + "=?", whereArgs);
		return rowsDeleted;
	}
	
    /**
     * Holds one static instance so every MessageDB shares one SQLiteOpenHelper and its open
     * database; it is built with the application context so the static field holds no activity.
     */
    private static class DBHelper extends SQLiteOpenHelper {

    	private static DBHelper mInstance = null;
    	
		public static SQLiteDatabase getDB(Context context) {
			DBHelper dbHelper = getInstance(context);
			// getWritableDatabase opens the file, running onCreate or onUpgrade first when the
			// file is new or its version differs.
			return dbHelper.getWritableDatabase();
		}
		
		private static DBHelper getInstance(Context context) {
			if(mInstance == null)
				mInstance = new DBHelper(context.getApplicationContext());
			return mInstance;
		}
		
		private DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The table must exist before the trigger, which refers to it.
            db.execSQL(DATABASE_CREATE_MESSAGES);
            db.execSQL(DATABASE_TRIGGER_LIMIT);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldv, int newv) {
            Log.i(TAG, "Upgrading DB from version " + oldv + " to " + newv);
            long t = System.nanoTime();
            // Any Database structure update that is not supposed to erase the current data must be done using ALTER commands inside this if.
            if (oldv != newv) {
                // On any SQLiteException during the copy the table is dropped and recreated empty,
                // so cached messages are lost but the database stays usable; the early return
                // skips the timing log.
                try {
                    upgradeTable(database);
                } catch (SQLiteException e) {
                    Log.e(TAG, "onUpgrade: SQLiteException, recreating db. ", e);
                    Log.e(TAG, "(oldVersion was "+oldv+")");
                    dropTables(database);
                    onCreate(database);
                    return;
                }
            }
            // Divides nanoseconds by 1,000,000 to log whole milliseconds.
            Log.d(TAG, "Database upgrade took " + (System.nanoTime()-t)/1000000 + "ms");
        }

        /**
         * Copies the current data to a temporary table, allowing arbitrary SQL commands.
         * Create table code must be in onCreate(). Table names cannot change between versions.
         * 
         * If the structure was changed in a way that is incompatible with the old data (i.e., removing columns)
         * the old data will be IRREVOCABLY lost with no warnings!
         */
        private void upgradeTable(SQLiteDatabase db) {
        	// get old schema
        	List<String> oldSchema = getColumns(db, DATABASE_TABLE_MESSAGES);
			// rename old table to TemporaryTable
        	db.execSQL("ALTER table "+DATABASE_TABLE_MESSAGES+" RENAME TO temp_"+DATABASE_TABLE_MESSAGES);
			// drop tables
			dropTables(db);
			// create new tables
			onCreate(db);
			// get schema again
			List<String> newSchema = getColumns(db, DATABASE_TABLE_MESSAGES);
			// obsolete columns have been removed.
			
			// create list from the actual intersection between the old and new schemas
			oldSchema.retainAll(newSchema);
			// copy old data to the new table
			String cols = join(oldSchema, ",");
			// INSERT INTO TemporaryTable (col1, col2, ...) FROM ... (inherit table name down below)
			db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", DATABASE_TABLE_MESSAGES, cols, cols, DATABASE_TABLE_MESSAGES));
			// remove TemporaryTable, leaving a pristine table with the new schema
			db.execSQL("DROP table temp_"+DATABASE_TABLE_MESSAGES);
		}
        
    	// ====== Upgrade helpers =====================================================================
        
        /**
         * Drops the messages table, and the limit trigger, which a renamed table keeps.
         */
        private void dropTables(SQLiteDatabase db) {
        	db.execSQL(DATABASE_DROP);
        	db.execSQL("DROP TRIGGER IF EXISTS " + LIMIT_TRIGGER_NAME);
        }

        /**
         * Returns the column names of tableName by running a one-row select; the cursor carries
         * names even when the table has no rows. Any exception is logged and null is returned.
         */
        public static final List<String> getColumns(SQLiteDatabase db, String tableName) {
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
                if (c != null)
                    c.close();
            }
            return ar;
        }

        /** joins a list of strings */
        public static String join(List<String> list, String delim) {
            // Places delim only between elements: ["_id", "child_email", "mail_id"] with "," gives
            // "_id,child_email,mail_id", and an empty list gives "".
            StringBuilder buf = new StringBuilder();
            int num = list.size();
            for (int i = 0; i < num; i++) {
                if (i != 0)
                    buf.append(delim);
                buf.append(list.get(i));
            }
            return buf.toString();
        }
    }
}
