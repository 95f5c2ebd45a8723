/*
 * Serves a key/value configuration table through a ContentProvider backed by a DataHelper
 * database. A static UriMatcher maps each request Uri to a code: the whole table, one row by
 * numeric _id, or rows whose key, value, type, extras or sync column equals the last path segment.
 * query, delete and update turn that code into a WHERE clause. insert accepts only the whole-table
 * Uri, and every write notifies observers of the Uri it was given.
 */
package com.altelin.deviceconfig.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class ConfigContentProvider extends ContentProvider {

    private static final String   AUTHORITY            = "com.b2c.cengage.com.altelin.android.content.providers.configcontentprovider";
    private static final String   TABLE_NAME           = "config";
    public static final Uri       CONTENT_URI          = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    
    /**
     * Equals CONTENT_URI because the table name is already lower case; the field Uris below need a
     * value appended as one more segment before they match.
     */
    public static final Uri        _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
    public static final Uri        KEY_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/key");
	public static final Uri        VALUE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() +"/value");
	public static final Uri        TYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() +"/type");
	public static final Uri        EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() +"/extras");
    public static final Uri        SYNC_FIELD_CONTENT_URI = 	Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() +"/sync");
  
    public static final String     DEFAULT_SORT_ORDER   = "_id ASC";
    public static final String     _ID                  = "_id";
    public static final String     KEY             	= "key";
    public static final String     VALUE          		= "value";
    public static final String     TYPE             	= "type";
    public static final String     EXTRAS             	= "extras";
    public static final String     SYNC                 = "sync";

    /**
     * Match codes returned by URL_MATCHER; each has a case in query, getType, delete and update,
     * while insert handles only CONFIG.
     */
    private static final int       CONFIG               = 1;
    private static final int       CONFIG__ID           = 2;
    private static final int       CONFIG_KEY           = 3;
    private static final int 	   CONFIG_VALUE			= 4;
    private static final int 	   CONFIG_TYPE			= 5;
    private static final int 	   CONFIG_EXTRAS		= 6;
    private static final int 	   CONFIG_SYNC			= 7;
    private static final UriMatcher URL_MATCHER         = new UriMatcher(UriMatcher.NO_MATCH);

    static {
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), CONFIG);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", CONFIG__ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/key/*", CONFIG_KEY);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/value/*", CONFIG_VALUE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/type/*", CONFIG_TYPE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/extras/*", CONFIG_EXTRAS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/sync/*", CONFIG_SYNC);
    }
    private DataHelper            dbHelper             = null;

    /**
     * Maps each column name to itself; query applies it only for the whole-table Uri, through
     * setProjectionMap.
     */
    private static HashMap<String, String> CONFIG_PROJECTION_MAP = new HashMap<String, String>();

    static {
    	CONFIG_PROJECTION_MAP.put(_ID, _ID);
    	CONFIG_PROJECTION_MAP.put(KEY, KEY);
    	CONFIG_PROJECTION_MAP.put(VALUE, VALUE);
    	CONFIG_PROJECTION_MAP.put(TYPE, TYPE);
    	CONFIG_PROJECTION_MAP.put(EXTRAS, EXTRAS);
    	CONFIG_PROJECTION_MAP.put(SYNC, SYNC);
    }
    @Override
    public boolean onCreate() {
		dbHelper = new DataHelper(getContext(), true);
		return dbHelper != null ? true : false;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sort) {
    	
    	SQLiteDatabase mDB = dbHelper.getReadableDatabase();
    	
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// An unmatched Uri throws IllegalArgumentException before any query runs.
		switch (URL_MATCHER.match(url)) {
		    case CONFIG:
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(CONFIG_PROJECTION_MAP);
			break;
		    case CONFIG__ID:
			qb.setTables(TABLE_NAME);
			// The _id segment is appended unquoted because "#" only matched digits for this code.
			qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
			break;		    
		    case CONFIG_KEY:
			qb.setTables(TABLE_NAME);
			// sqlEscapeString wraps the segment in single quotes and doubles any quote inside, so
			// a key of it's becomes 'it''s' in the WHERE clause.
			qb.appendWhere(KEY + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		    case CONFIG_VALUE:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(VALUE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
		    case CONFIG_TYPE:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(TYPE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
		    case CONFIG_EXTRAS:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(EXTRAS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
		    case CONFIG_SYNC:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(SYNC + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
		    default:
		    	throw new IllegalArgumentException("Unknown URL " + url);
		}

		String orderBy;
		// A null or empty sort falls back to ascending _id.
		if (TextUtils.isEmpty(sort)) {
		    orderBy = DEFAULT_SORT_ORDER;
		} else {
		    orderBy = sort;
		}

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		Cursor c = qb.query(mDB, projection, selection, selectionArgs, null,
		 null, orderBy);
		// Registers the request Uri so that observers of this cursor are told when notifyChange is
		// called for that Uri or one below it.
		c.setNotificationUri(getContext().getContentResolver(), url);
		
		return c;
    }

    @Override
    public String getType(Uri url) {
		String result;
	    switch (URL_MATCHER.match(url)) {
		    case CONFIG:
				result = "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.config";
				break;
		    case CONFIG__ID:
		    	result = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.config";
		    	break;
		    case CONFIG_KEY:
				result = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.config";
				break;
		    case CONFIG_VALUE:
				result = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.config";
				break;
		    case CONFIG_TYPE:
				result = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.config";
				break;
		    case CONFIG_EXTRAS:
				result = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.config";
				break;
		    case CONFIG_SYNC:
				result = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.config";
				break;
		    default:
		    	throw new IllegalArgumentException("Unknown URL " + url);
	    }
	    return result;
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
    	SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		long rowID;
		ContentValues values;
		// Copying into a new ContentValues leaves the caller's object untouched, and a null
		// argument becomes an empty set of values.
		if (initialValues != null) {
		    values = new ContentValues(initialValues);
		} else {
		    values = new ContentValues();
		}
		Uri uri = null;
		
		switch (URL_MATCHER.match(url)) {
		case CONFIG:
			// The second argument is the null-column hack that SQLiteDatabase.insert needs when
			// values is empty; insert returns -1 on failure, which the check below turns into an
			// SQLException.
			rowID = mDB.insert(TABLE_NAME,TABLE_NAME , values);
			// If record is added successfully
		    if (rowID > 0) {
		    	uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
		    	getContext().getContentResolver().notifyChange(uri, null);
		    } else{
		    	throw new SQLException("Failed to insert row into " + url);
		    }
			break;
		default:
		    // Any Uri other than the whole table, including a row or column Uri, is refused for
		    // insert.
		    throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Return a URI to the newly inserted row on success.
		return uri;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
    	SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		int count;
		switch (URL_MATCHER.match(url)) {
			case CONFIG:
			    // With a null where, SQLiteDatabase.delete removes every row of the table.
			    count = mDB.delete(TABLE_NAME,where, whereArgs);
			    break; 
			case CONFIG__ID:
			    String segment = url.getPathSegments().get(1);
			    // The caller's where is ANDed in parentheses, so _id 3 with a where of key=?
			    // becomes _id=3 AND (key=?), and whereArgs still fill its placeholders.
			    count = mDB.delete(TABLE_NAME,_ID + "="+segment+(!TextUtils.isEmpty(where) ? " AND ("+ where + ')' : ""),whereArgs);
			    break;
			case CONFIG_KEY:
			    // segment was declared in the CONFIG__ID case; all switch cases share one scope,
			    // so the later cases assign that same variable.
			    segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			    count = mDB.delete(TABLE_NAME,KEY + "="+segment+(!TextUtils.isEmpty(where) ? " AND ("+ where + ')' : ""),whereArgs);
			    break;
			case CONFIG_VALUE:
			    segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			    count = mDB.delete(TABLE_NAME,VALUE + "="+segment+(!TextUtils.isEmpty(where) ? " AND ("+ where + ')' : ""),whereArgs);
			    break;
			case CONFIG_TYPE:
			    segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			    count = mDB.delete(TABLE_NAME,TYPE + "="+segment+(!TextUtils.isEmpty(where) ? " AND ("+ where + ')' : ""),whereArgs);
			    break;
			case CONFIG_EXTRAS:
			    segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			    count = mDB.delete(TABLE_NAME,EXTRAS + "="+segment+(!TextUtils.isEmpty(where) ? " AND ("+ where + ')' : ""),whereArgs);
			    break;
			case CONFIG_SYNC:
			    segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			    count = mDB.delete(TABLE_NAME,SYNC + "="+segment+(!TextUtils.isEmpty(where) ? " AND ("+ where + ')' : ""),whereArgs);
			    break;
			default:
			    throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Observers of the request Uri are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
    }

    @Override
    public int update(Uri url, ContentValues values, String where,String[] whereArgs) {
    	// Builds the same WHERE clauses as delete, then applies values to each matching row and
    	// returns how many rows were affected.
    	SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		int count;
		switch (URL_MATCHER.match(url)) {
		    case CONFIG:
			// With a null where, every row receives values.
			count = mDB.update(TABLE_NAME, values, where, whereArgs);
			break;
		    case CONFIG__ID:
			String segment = url.getPathSegments().get(1);
			count = mDB.update(TABLE_NAME, values, _ID + "="+segment+(!TextUtils.isEmpty(where) ? " AND ("+ where + ')' : ""),whereArgs);
			break;
			case CONFIG_KEY:
			    segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			    count = mDB.update(TABLE_NAME,values,KEY + "="+segment+(!TextUtils.isEmpty(where) ? " AND ("+ where + ')' : ""),whereArgs);
			    break;
			case CONFIG_VALUE:
			    segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			    count = mDB.update(TABLE_NAME,values,VALUE + "="+segment+(!TextUtils.isEmpty(where) ? " AND ("+ where + ')' : ""),whereArgs);
			    break;
			case CONFIG_TYPE:
			    segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			    count = mDB.update(TABLE_NAME,values,TYPE + "="+segment+(!TextUtils.isEmpty(where) ? " AND ("+ where + ')' : ""),whereArgs);
			    break;
			case CONFIG_EXTRAS:
			    segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			    count = mDB.update(TABLE_NAME,values,EXTRAS + "="+segment+(!TextUtils.isEmpty(where) ? " AND ("+ where + ')' : ""),whereArgs);
			    break;
			case CONFIG_SYNC:
			    segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			    count = mDB.update(TABLE_NAME,values,SYNC + "="+segment+(!TextUtils.isEmpty(where) ? " AND ("+ where + ')' : ""),whereArgs);
			    break;
		    default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// As in delete, notification uses the request Uri rather than each changed row's own Uri.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
    }
}
