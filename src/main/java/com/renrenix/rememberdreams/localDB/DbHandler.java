package com.renrenix.rememberdreams.localDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renrenix.rememberdreams.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * Local SQLite store for dreams and friends. One writable connection is opened lazily by whichever
 * method runs first and then kept in the db field and reused.
 */
public class DbHandler extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, so every
	 * schema change needs a matching step there.
	 */
	private static final int DATABASE_VERSION = 6;
	// Database Name
	private static final String DATABASE_NAME = "dreams";

	// Variables for dreams table
	private static final String KEY_ID = "_id";
	private static final String KEY_TITLE = "title";
	private static final String KEY_BODY = "body";
	private static final String KEY_LANG = "lang";
	private static final String KEY_DATE = "date";
	private static final String KEY_PUBLIC = "public";
	private static final String KEY_DREAMID = "dreamid";
	private static final String KEY_UPLOADED = "uploaded";
	private static final String KEY_MEANING = "meaning";
	
	// Table Names
	private static final String TABLE_DREAM = "dream";
	/**
	 * Used both by onCreate and by onUpgrade, so fresh installs and upgraded installs end up with
	 * the same friends table.
	 */
	String CREATE_TABLE_FRIENDS = "CREATE TABLE friends"
			+ "(_id INTEGER PRIMARY KEY,username TEXT,user_id INTEGER)";
	
	// Variables for Friends table
	private static final String KEY_FRIEND_ID = "_id";
	private static final String KEY_FRIEND_NAME = "username";
	private static final String KEY_FRIEND_UID = "user_id";
	private static final String TABLE_FRIENDS = "friends";

	
	private static final String tag = "com.renrenix.rdreams";

	SQLiteDatabase db = null;
	ArrayList<Dream> dreams = new ArrayList<Dream>();
	

	public DbHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creating Tables
		String CREATE_TABLE_DREAM = "CREATE TABLE " + TABLE_DREAM + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_TITLE + " TEXT,"
				+ KEY_BODY + " TEXT,"+ KEY_LANG + " TEXT,"
				+ KEY_DATE + " TEXT,"+ KEY_PUBLIC +" INTEGER DEFAULT 0," + KEY_DREAMID + " TEXT DEFAULT 'uniden',"
				+ KEY_UPLOADED + " INTEGER DEFAULT 0,"+ KEY_MEANING + " TEXT" +")";

		// Each table is created in its own try block, so a failure on the dream table does not
		// stop the friends table from being created.
		try {
			db.execSQL(CREATE_TABLE_DREAM);
			Log.d(tag, "Table dreams created");
		} catch (Exception e) {
			Log.d(tag, "Table dreams exists");
		}
		
		try {
			db.execSQL(CREATE_TABLE_FRIENDS);
			Log.d(tag, "Table friends created");
		} catch (Exception e) {
			Log.d(tag, "Table friends already exists");
		}
	}
	


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Keep a reference to the database being upgraded
		try{
			// Reuses the connection the helper passed in, so later calls on this instance skip
			// opening the database again.
			this.db = db;
			Log.d(tag, "Number of saved dreams: " + dreams.size());
		}catch(Exception e){
			
		}
		
		
		
		// Add column "meaning" to TABLE DREAM and create TABLE FRIENDS
		if (oldVersion < newVersion) {
			// Every upgrade to version 6 or lower runs both steps. When the column or the table is
			// already there, the statement throws and is only logged, so running them again does
			// no harm.
			if (newVersion <= 6) {
				try {
					db.execSQL("ALTER TABLE dream ADD COLUMN meaning TEXT");
					Log.e(tag, "TABLE UPDATED CORRECTLY");
				} catch (Exception e) {
					Log.e(tag, "Error updating table");
					e.printStackTrace();
				}
				try {
					db.execSQL(CREATE_TABLE_FRIENDS);
					Log.e(tag, "TABLE FRIENDS CREATED CORRECTLY");
				} catch (Exception e) {
					Log.e(tag, "Error creating table friends");
					e.printStackTrace();
				}
			}
			
			// Coming from version 4 or older: mark all dreams as not uploaded
			if (oldVersion <= 4) {
				try {
					db.execSQL("UPDATE dream SET uploaded = 0");
					Log.d(tag, "UPDATED ALL PREVIOUS UPLOADED");
				} catch (Exception e) {
					Log.e(tag, "Error creating table friends");
					e.printStackTrace();
				}
			}
		}
	}
	
	// ------------------------ "friends" table methods ----------------//
	/*
	 * Add new friend
	 */
	public void addFriend(Friend friend) {
		// Only this method and addDream reopen a connection that was closed. The other methods
		// reopen only when db is null.
		if(db==null || !db.isOpen())
			db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();

		values.put(KEY_FRIEND_NAME, friend.name);
		values.put(KEY_FRIEND_UID, friend.user_id);

		// Inserting Row
		db.insert(TABLE_FRIENDS, null, values);
		Log.d(tag, "Friend added succesfully");


	}

	/*
	 * Add new dream
	 */
	public void addDream(Dream dream) {
		if(db==null || !db.isOpen())
			db = this.getWritableDatabase();
		
		// Grab the information to be stored in the database
		ContentValues values = new ContentValues();

		values.put(KEY_BODY, dream.getBody());
		values.put(KEY_TITLE, dream.getTitle());
		values.put(KEY_LANG, dream.getLang());
		// The stored date is the time of insertion taken from MainActivity, not a date held on the
		// Dream object.
		values.put(KEY_DATE, MainActivity.getDate());
		values.put(KEY_PUBLIC, dream.getShareDream());
		values.put(KEY_DREAMID, dream.getDreamId());
		values.put(KEY_UPLOADED, dream.getUploaded());
		values.put(KEY_MEANING, dream.getMeaning());

		// Inserting Row
		db.insert(TABLE_DREAM, null, values);
		Log.d(tag, "Dream added succesfully");


	}
	
	/*
	 * Obtain all the friends stored in database
	 */
	public ArrayList<Friend> getFriends()
	{
		if(db==null)
			db = this.getWritableDatabase(); //We open database
		// Newest friends come first, because _id increases with each insert.
		String query = "SELECT  * FROM " +TABLE_FRIENDS+ " ORDER by _id DESC";
		Cursor c = db.rawQuery(query, null);
		
		return parseCursorFriend(c);
	}
	
	/*
	 * Obtain a friend by his name
	 */
	public ArrayList<Friend> findFriend(String name)
	{
		String query = "SELECT  * FROM friends WHERE username = ?";
		if(db==null)
			db = this.getWritableDatabase(); //We open database
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(name) });
		
		return parseCursorFriend(c);
	}
	
	/*
	 * Obtain a friend by his ID
	 */
	public ArrayList<Friend> findFriend(int user_id)
	{
		String query = "SELECT  * FROM friends WHERE user_id = "+user_id;
		if(db==null)
			db = this.getWritableDatabase(); //We open database
		Cursor c = db.rawQuery(query, null);
		
		return parseCursorFriend(c);
	}
	

	/*
	 * Obtain all the dreams stored in database
	 */
	public ArrayList<Dream> getAllDreams() {
		if(db==null)
			db = this.getWritableDatabase();

		// Leaves out rows marked deleted (uploaded = 2). The remaining rows are sorted by Dream's
		// own compareTo, not by the SQL query.
		String query = "SELECT  * FROM " + TABLE_DREAM + " WHERE uploaded != 2";

		Cursor c = db.rawQuery(query, null);

		ArrayList<Dream> dreams = parseCursor(c);
		Collections.sort(dreams);
		return dreams;
	}
	
	/*
	 * Obtain all the dreams stored in database which we shared
	 */
	public ArrayList<Dream> getSharedDreams() {
		if(db==null)
			db = this.getWritableDatabase();

		// Shared dreams that are not uploaded yet. This is the set still waiting to be sent.
		String query = "SELECT  * FROM "+ TABLE_DREAM + " WHERE public = 1 AND uploaded = 0";
		
		Cursor c = db.rawQuery(query, null);
				
		return parseCursor(c);
	}
	
	/*
	 * Obtain all the dreams stored in database which are marked as deleted
	 */
	public ArrayList<Dream> getDeletedDreams() {
		if(db==null)
			db = this.getWritableDatabase();

		// Rows marked deleted are kept in the table until deleteDream removes them for good.
		String query = "SELECT  * FROM "+ TABLE_DREAM + " WHERE uploaded = 2";
		
		Cursor c = db.rawQuery(query, null);
				
		return parseCursor(c);
	}

	/*
	 * Delete a friend stored in database
	 */
	public void deleteFriend(Friend f1)
	{
		if(db==null)
			db = this.getWritableDatabase();
		db.delete(TABLE_FRIENDS, KEY_ID + " = ?",
				new String[] { String.valueOf (f1._id)});
	}
	
	/*
	 * Delete a dream stored in database
	 */
	public void deleteDream(Dream d1)
	{
		if(db==null)
			db = this.getWritableDatabase();
		db.delete(TABLE_DREAM, KEY_ID + " = ?",
				new String[] { String.valueOf(d1.getId())});
	}

	/*
	 * Return a dream with its ID
	 */
	public Dream getDream(int _id) {
		Dream d1 = null;
		String selectQuery = "SELECT  * FROM " + TABLE_DREAM + " WHERE "
				+ KEY_ID + " LIKE " + _id;
		
		if(db==null)
			db = this.getWritableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			d1 = new Dream();
			// The column positions follow the order of the CREATE TABLE statement in onCreate.
			// Adding or reordering columns moves every index here and in parseCursor.
			d1.setId(Integer.parseInt(c.getString(0)));
			d1.setTitle(String.valueOf(c.getString(1)));
			d1.setBody(String.valueOf(c.getString(2)));
			d1.setLang(c.getString(3));
			d1.setDate(c.getString(4));
			d1.setShareDream(c.getInt(5));
			d1.setDreamId(c.getString(6));
			d1.setUploaded(c.getInt(7));
			d1.setMeaning(c.getString(8));
		}
		c.close();
		return d1;
	}

	/*
	 * Update dream
	 */
	public void updateDream(Dream dream) {
		
		if(db==null)
			db = this.getWritableDatabase();
		// A dream gets a random UUID the first time it is updated while it still has the
		// placeholder id. The new id is also set on the Dream object the caller passed in.
		if(dream.getDreamId().equals("uniden")){
			// GENERATE A UNIQUE DREAM ID TO OUR BRAND NEW DREAM
			UUID uuid = UUID.randomUUID();
			dream.setDreamId(uuid.toString());
		}
		
		// Grab the information to be stored in the database
		ContentValues values = new ContentValues();
		// The date is not included, so an update never changes the date recorded at insert.
		values.put(KEY_PUBLIC, dream.getShareDream());
		values.put(KEY_TITLE, dream.getTitle());
		values.put(KEY_BODY, dream.getBody());
		values.put(KEY_LANG, dream.getLang());
		values.put(KEY_DREAMID, dream.getDreamId());
		values.put(KEY_UPLOADED, dream.getUploaded());
		values.put(KEY_MEANING, dream.getMeaning());

		db.update(TABLE_DREAM, values, KEY_ID + "=" + dream.id, null);

	}
	/*
	 * Update friend
	 */
	public void updateFriend(Friend friend) {
		
		if(db==null)
			db = this.getWritableDatabase();
		
		// Grab the information to be stored in the database
		ContentValues values = new ContentValues();
		values.put(KEY_FRIEND_NAME, friend.name);
		values.put(KEY_FRIEND_UID, friend.user_id);

		db.update(TABLE_FRIENDS, values, KEY_FRIEND_ID + "=" + friend._id, null);

	}

	/*
	 * Find dreams based on a word Find in title and body
	 */
	public ArrayList<Dream> findDreams(String word) {
		String selectQuery = "SELECT  * FROM " + TABLE_DREAM + " WHERE ("
			+ KEY_BODY + " LIKE ? OR " + KEY_TITLE
			+ " LIKE ?) AND uploaded != 2";
		// Matches the word anywhere in the title or the body, leaving out rows marked deleted, as
		// getAllDreams does. An empty word gives "%%", which matches every non-null row. The word
		// is not escaped, so any % or _ in it act as wildcards.
		String pattern = "%" + word + "%";
		
		if(db==null)
			db = this.getWritableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { pattern, pattern });
		
		return parseCursor(c);
	}

	/*
	 * Parse the cursor that we obtain from database to return an ArrayList, and close it
	 */
	private ArrayList<Dream> parseCursor(Cursor c) {
		// A row that fails to parse is skipped without any log. Only a failure while reading
		// meaning is logged, and that row is still added, with no meaning set.
		ArrayList<Dream> dreams = new ArrayList<Dream>();
		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				try {
					Dream d1 = new Dream();
					d1.setId(Integer.parseInt(c.getString(0)));
					d1.setTitle(String.valueOf(c.getString(1)));
					d1.setBody(String.valueOf(c.getString(2)));
					d1.setLang(c.getString(3));
					d1.setDate(c.getString(4));
					d1.setShareDream(c.getInt(5));
					d1.setDreamId(c.getString(6));
					d1.setUploaded(c.getInt(7));
					try{
						d1.setMeaning(c.getString(8));
					}catch(Exception e){
						e.printStackTrace();
					}
					// adding to dream list
					dreams.add(d1);
				} catch (Exception e) {
				}
			} while (c.moveToNext());
		}
		c.close();
		return dreams;
	}
	
	/**
	 * Friend columns, in order: _id, username, user_id. A row that fails to parse is logged and
	 * skipped. The cursor is closed.
	 */
	private ArrayList<Friend> parseCursorFriend(Cursor c) {
		ArrayList<Friend> friends = new ArrayList<Friend>();
		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				try {
					Friend f1 = new Friend();
					f1._id = c.getInt(0);
					f1.name = String.valueOf(c.getString(1));
					f1.user_id = c.getInt(2);
					// adding to friend list
					friends.add(f1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (c.moveToNext());
		}
		c.close();
		return friends;
	}

}
