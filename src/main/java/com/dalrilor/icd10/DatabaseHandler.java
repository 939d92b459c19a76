/*
 * Wraps a SQLite database with two tables: favorites, holding name and type, and search_history,
 * holding name, each keyed by an integer id. Every public method opens the database, does one
 * insert, query or delete, and closes it again, so no connection is held between calls. Reads
 * return rows ordered by id. Adding never checks for duplicates; callers use Exists or
 * ExistsSearchHistory first when they want one row per name.
 */
package com.dalrilor.icd10;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrilor.icd10.common.Favorites;
import com.dalrilor.icd10.common.SearchName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores favorite codes and searched terms on the device.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this version makes onUpgrade drop both tables, which deletes all saved favorites and
	 * history.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "icdCodes";
	private static final String TABLE_FAVORITES = "favorites";
	private static final String TABLE_SEARCH_HISTORY = "search_history";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_TYPE = "type";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An INTEGER PRIMARY KEY column aliases SQLite's rowid, so an insert that leaves id out
		// gets a new number automatically.
		db.execSQL("CREATE TABLE " + TABLE_FAVORITES + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_NAME + " TEXT," + KEY_TYPE + " TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_SEARCH_HISTORY + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_NAME + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_HISTORY);
		onCreate(db);
	}

	/**
	 * The Favorites id is ignored here; the database assigns the row id.
	 */
	public void addFavorite(Favorites favorite) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, favorite.getName());
		values.put(KEY_TYPE, favorite.getType());
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_FAVORITES, null, values);
		db.close();
	}

	public List<Favorites> getAllFavorites() {
		List<Favorites> favoriteList = new ArrayList<Favorites>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_FAVORITES,
				new String[] { KEY_ID, KEY_NAME, KEY_TYPE }, null, null, null, null, KEY_ID);
		// Columns are read by index in the order of the projection above (0 id, 1 name, 2 type);
		// changing the projection means changing these indexes.
		while (cursor.moveToNext()) {
			Favorites favorite = new Favorites();
			favorite.setID(cursor.getInt(0));
			favorite.setName(cursor.getString(1));
			favorite.setType(cursor.getString(2));
			favoriteList.add(favorite);
		}
		cursor.close();
		db.close();
		return favoriteList;
	}

	/**
	 * Deletes by name alone, so every row saved for that code goes.
	 */
	public void deleteFavorite(Favorites favorite) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_FAVORITES, KEY_NAME + " = ?", new String[] { favorite.getName() });
		db.close();
	}

	/**
	 * Matches on name only, so a code saved under any type counts as present.
	 */
	public boolean Exists(String name) {
		return exists(TABLE_FAVORITES, name);
	}

	public void addSearchHistory(SearchName searchName) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, searchName.getName());
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_SEARCH_HISTORY, null, values);
		db.close();
	}

	public List<SearchName> getAllSearchHistory() {
		List<SearchName> searchList = new ArrayList<SearchName>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_SEARCH_HISTORY,
				new String[] { KEY_ID, KEY_NAME }, null, null, null, null, KEY_ID);
		while (cursor.moveToNext()) {
			SearchName searchName = new SearchName();
			searchName.setID(cursor.getInt(0));
			searchName.setName(cursor.getString(1));
			searchList.add(searchName);
		}
		cursor.close();
		db.close();
		return searchList;
	}

	public boolean ExistsSearchHistory(String name) {
		return exists(TABLE_SEARCH_HISTORY, name);
	}

	/**
	 * This shared test is true when at least one row in the table has exactly this name. The name
	 * is bound as a query argument, so quotes in it are matched literally.
	 */
	private boolean exists(String table, String name) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(table, new String[] { KEY_ID },
				KEY_NAME + " = ?", new String[] { name }, null, null, null);
		boolean found = cursor.getCount() > 0;
		cursor.close();
		db.close();
		return found;
	}
}
