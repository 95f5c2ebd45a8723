/*
 * Exposes one SQLite table through Android's content provider interface, so other components read
 * and change its rows by content URI. A static UriMatcher maps each incoming URI either to the
 * whole table, to one row id, or to a filter on one column whose value is the last path segment.
 * Every query, getType, insert, delete and update first resolves its URI through that matcher and
 * rejects an unmatched URI with IllegalArgumentException. Database handles come from the helper
 * created in onCreate, which must run before any other call. Writes notify observers of the
 * changed URI, and query cursors listen on the URI they were asked for.
 */
package com.altelin.userprofiles.contentprovider;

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

/**
 * PowerchipContentProvider is an implementation of the ContentProvider
 * native Android call interface definition.
 * 
 */
public class PowerchipContentProvider extends ContentProvider {

	/**
	 * Constants
	 */
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.powerchipcontentprovider";
	/**
	 * Used both as the SQLite table name and, lowercased, as the first path segment of every URI;
	 * it is already lowercase, so both forms are the same string.
	 */
	private static final String TABLE_NAME = "powerchip";
	/**
	 * Match codes returned by URL_MATCHER for each URI shape; every switch below branches on them,
	 * so each code must stay distinct from the others.
	 */
	private static final int POWERCHIP = 1;
	
	private static final int POWERCHIP_FREE_BLOCKS = 2;

	private static final int POWERCHIP_BLOCK_SIZE = 3;

	private static final int POWERCHIP_BLOCK_COUNT = 4;

	private static final int POWERCHIP_AVAILABLE_BLOCKS = 5;

	private static final int POWERCHIP_SERIAL = 6;

	/**
	 * Row-id code: a two-segment URI whose second segment is all digits.
	 */
	private static final int POWERCHIP__ID = 7;

	private static final int POWERCHIP_CID = 8;
	/**
	 * URI to access the powerchip table.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + 
	        AUTHORITY + "/" + TABLE_NAME);
    
	/**
     * Field URI for the Powerchip's free blocks
     */
	public static final Uri FREE_BLOCKS_FIELD_CONTENT_URI = Uri.parse("content://" + 
			AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/free_blocks");
	
	/**
	 * Field URI for Powerchip's block size
	 */
	public static final Uri BLOCK_SIZE_FIELD_CONTENT_URI = Uri.parse("content://" + 
			AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/block_size");
    
	/**
	 * Field URI for Powerchip's block count
	 */
	public static final Uri BLOCK_COUNT_FIELD_CONTENT_URI = Uri.parse("content://" + 
        	AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/block_count");
    
	/**
	 * Field URI for Powerchip's available blocks
	 */
	public static final Uri AVAILABLE_BLOCKS_FIELD_CONTENT_URI = Uri.parse("content://" + 
        	AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/available_blocks");
    
	/**
	 * Field URI for Powerchip's serial number
	 */
	public static final Uri SERIAL_FIELD_CONTENT_URI = Uri.parse("content://" + 
        	AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/serial");
    
	/**
	 * Field URI for Powerchip's database row
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + 
        	AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	
	/**
	 * Field URI for Powerchip's CID
	 */
	public static final Uri CID_FIELD_CONTENT_URI = Uri.parse("content://" + 
        	AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/cid");
    
	/**
	 * The number of free blocks on the Powerchip
	 */
	public static final String FREE_BLOCKS = "free_blocks";

	/**
	 * The size of each block on the Powerchip
	 */
	public static final String BLOCK_SIZE = "block_size";

	/**
	 * The number of blocks on the Powerchip
	 */
	public static final String BLOCK_COUNT = "block_count";

	/**
	 * The number of available blocks on the Powerchip
	 */
	public static final String AVAILABLE_BLOCKS = "available_blocks";

	/**
	 * Serial number of the Powerchip
	 */
	public static final String SERIAL = "serial";

	/**
     * The row ID
     */
	public static final String _ID = "_id";

	/**
     * The CID of the Powerchip
     */
	public static final String CID = "cid";
	
    /**
	 * The default sort order for this table
	 */
	public static final String DEFAULT_SORT_ORDER = FREE_BLOCKS + " ASC";

	/**
	 * Shared by all instances and built once in the static block; for "powerchip/serial/abc" the
	 * path segments are [powerchip, serial, abc], so filter values sit at index 2.
	 */
	private static final UriMatcher URL_MATCHER;
	
	/**
	 * Used only for the whole-table URI in query; SQLiteQueryBuilder rejects a requested column
	 * that has no entry here.
	 */
	private static HashMap<String, String> POWERCHIP_PROJECTION_MAP;
	
	//Handle to the database helper.
	private DataHelper dbHelper;

	static {
		// NO_MATCH is the root's code, so any URI not added below yields it and falls to the
		// default branches that throw.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), POWERCHIP);
		// "*" matches exactly one segment of any text, so a value containing a slash gives an
		// extra segment and does not match.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/free_blocks/*", POWERCHIP_FREE_BLOCKS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/block_size/*", POWERCHIP_BLOCK_SIZE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/block_count/*", POWERCHIP_BLOCK_COUNT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/available_blocks/*", POWERCHIP_AVAILABLE_BLOCKS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/serial/*", POWERCHIP_SERIAL);
		// "#" matches digits only, so "powerchip/cid" with no value fits neither this pattern nor
		// the three-segment cid one, and is rejected as unknown.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", POWERCHIP__ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/cid/*", POWERCHIP_CID);

		// Create and initialize a projection map that returns all columns
		POWERCHIP_PROJECTION_MAP = new HashMap<String, String>();
		// Identity entries expose each column under its own name; a new column readable through
		// the whole-table URI needs its own entry here.
		POWERCHIP_PROJECTION_MAP.put(FREE_BLOCKS, FREE_BLOCKS);
		POWERCHIP_PROJECTION_MAP.put(BLOCK_SIZE, BLOCK_SIZE);
		POWERCHIP_PROJECTION_MAP.put(BLOCK_COUNT, BLOCK_COUNT);
		POWERCHIP_PROJECTION_MAP.put(AVAILABLE_BLOCKS, AVAILABLE_BLOCKS);
		POWERCHIP_PROJECTION_MAP.put(SERIAL, SERIAL);
		POWERCHIP_PROJECTION_MAP.put(_ID , _ID);
		POWERCHIP_PROJECTION_MAP.put(CID, CID);
	}

	@Override
	public boolean onCreate() {
		// No database is opened here; each operation requests its own handle from dbHelper when it
		// runs.
		dbHelper = new DataHelper(getContext(), true);
		return (dbHelper != null);
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
	String[] selectionArgs, String sort) {
		// A readable handle is enough because query never writes.
		SQLiteDatabase mDB = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		// Every branch sets the same table and differs only in the WHERE fragment it adds, which
		// SQLiteQueryBuilder combines with the caller's selection.
		switch(URL_MATCHER.match(url))
		{
			case POWERCHIP:
				qb.setTables(TABLE_NAME);
				qb.setProjectionMap(POWERCHIP_PROJECTION_MAP);
				break;
			case POWERCHIP_FREE_BLOCKS:
				qb.setTables(TABLE_NAME);
				// sqlEscapeString wraps the value in single quotes and doubles any inner quote, so
				// "powerchip/free_blocks/12" yields free_blocks='12', compared as a quoted
				// literal.
				qb.appendWhere(FREE_BLOCKS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case POWERCHIP_BLOCK_SIZE:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(BLOCK_SIZE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case POWERCHIP_BLOCK_COUNT:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(BLOCK_COUNT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case POWERCHIP_AVAILABLE_BLOCKS:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(AVAILABLE_BLOCKS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case POWERCHIP_SERIAL:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(SERIAL + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case POWERCHIP__ID:
				qb.setTables(TABLE_NAME);
				// Segment 1 is the digits matched by "#", appended without quotes, so
				// "powerchip/5" yields _id=5.
				qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
				break;
			case POWERCHIP_CID:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(CID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		
		// If no sort order is specified use the default
		String orderBy;
		// isEmpty treats null and "" alike, so either falls back to free_blocks ascending.
		if (TextUtils.isEmpty(sort)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sort;
		}
		// groupBy and having are always null; the caller's selection and selectionArgs are applied
		// together with any WHERE added above.
		Cursor c = qb.query(mDB, projection, selection, selectionArgs, 
        null, null, orderBy);
		// The cursor listens on the queried URI and its descendants, so a cursor from the
		// whole-table URI also reacts to the row URI that insert notifies.
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	@Override
	public String getType(Uri url) {
		// The whole-table URI gets the directory type; every other matched URI gets the
		// single-item type, even a column filter that can select many rows.
		switch (URL_MATCHER.match(url)) {
			case POWERCHIP:
				return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.powerchip";
			case POWERCHIP_FREE_BLOCKS:
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.powerchip";
			case POWERCHIP_BLOCK_SIZE:
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.powerchip";
			case POWERCHIP_BLOCK_COUNT:
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.powerchip";
			case POWERCHIP_AVAILABLE_BLOCKS:
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.powerchip";
			case POWERCHIP_SERIAL:
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.powerchip";
			case POWERCHIP__ID:
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.powerchip";
			case POWERCHIP_CID:
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.powerchip";
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		ContentValues values;
		// A null argument becomes an empty set, so the call still reaches the database.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
        } else {
			values = new ContentValues();
        }

		// Only the whole-table URI accepts inserts; a filtered or row URI throws here.
		if (URL_MATCHER.match(url) != POWERCHIP) {
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Passing _id as the null-column hack lets an empty values set still insert a row, with
		// _id given as NULL.
		long rowID = mDB.insert(TABLE_NAME, _ID, values);
		// If record is added successfully
		if (rowID > 0) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}
		throw new SQLException("Failed to insert row into " + url);
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		// Stays 0 only if the delete call itself reports no rows; every unmatched URI throws
		// before reaching the notify call.
		int count = 0;
		switch (URL_MATCHER.match(url)) {
			case POWERCHIP:
				// The caller's where passes straight through, and SQLiteDatabase.delete removes
				// every row when where is null.
				count = mDB.delete(TABLE_NAME, where, whereArgs);
				break;
			case POWERCHIP_FREE_BLOCKS:
				String free_blocks = url.getPathSegments().get(2);
				// Builds "column='value'" and, if where is non-empty, appends " AND (where)"; the
				// parentheses keep an OR in the caller's clause inside, so "a=1 OR b=2" gives
				// free_blocks='x' AND (a=1 OR b=2).
				count = mDB.delete(TABLE_NAME, FREE_BLOCKS 
					+ "=" + DatabaseUtils.sqlEscapeString(free_blocks) 
					+ (!TextUtils.isEmpty(where) ? " AND (" 
					+ where + ')' : ""), whereArgs);
				break;
			case POWERCHIP_BLOCK_SIZE:
				String block_size = url.getPathSegments().get(2);
				count = mDB.delete(TABLE_NAME, BLOCK_SIZE 
					+ "=" + DatabaseUtils.sqlEscapeString(block_size) 
					+ (!TextUtils.isEmpty(where) ? " AND (" 
					+ where + ')' : ""), whereArgs);
				break;
			case POWERCHIP_BLOCK_COUNT:
				String block_count = url.getPathSegments().get(2);
				count = mDB.delete(TABLE_NAME, BLOCK_COUNT 
					+ "=" + DatabaseUtils.sqlEscapeString(block_count) 
					+ (!TextUtils.isEmpty(where) ? " AND (" 
					+ where + ')' : ""), whereArgs);
				break;
			case POWERCHIP_AVAILABLE_BLOCKS:
				String avb_blocks = url.getPathSegments().get(2);
				count = mDB.delete(TABLE_NAME, AVAILABLE_BLOCKS 
					+ "=" + DatabaseUtils.sqlEscapeString(avb_blocks) 
					+ (!TextUtils.isEmpty(where) ? " AND (" 
					+ where + ')' : ""), whereArgs);
				break;
			case POWERCHIP_SERIAL:
				String serial = url.getPathSegments().get(2);
				count = mDB.delete(TABLE_NAME, SERIAL 
					+ "=" + DatabaseUtils.sqlEscapeString(serial) 
					+ (!TextUtils.isEmpty(where) ? " AND (" 
					+ where + ')' : ""), whereArgs);
				break;
			case POWERCHIP__ID:
				// Row id comes from segment 1, the digits matched by "#", and is used unquoted
				// like in query.
				String row_id = url.getPathSegments().get(1);
				count = mDB.delete(TABLE_NAME, _ID
					+ "=" + row_id  
					+ (!TextUtils.isEmpty(where) ? " AND (" 
					+ where + ')' : ""), whereArgs);
				break;
			case POWERCHIP_CID:
				String card_id = url.getPathSegments().get(2);
				count = mDB.delete(TABLE_NAME, CID
					+ "=" + DatabaseUtils.sqlEscapeString(card_id) 
					+ (!TextUtils.isEmpty(where) ? " AND (" 
					+ where + ')' : ""), whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Observers are notified even when count is 0, and on the request URI rather than on each
		// deleted row.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public int update(Uri url, ContentValues values, 
		String where, String[] whereArgs) {
		// Clause building mirrors delete: the URI's column filter ANDed with the caller's
		// parenthesised where, while values carries the new column contents.
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		int count = 0;
		switch (URL_MATCHER.match(url)) {
			case POWERCHIP:
				// A null where updates every row in the table.
				count = mDB.update(TABLE_NAME, values, where, whereArgs);
				break;
			case POWERCHIP_FREE_BLOCKS:
				String free_blocks = url.getPathSegments().get(2);
				count = mDB.update(TABLE_NAME, values, FREE_BLOCKS 
					+ "=" + DatabaseUtils.sqlEscapeString(free_blocks) 
					+ (!TextUtils.isEmpty(where) ? " AND (" 
					+ where + ')' : ""), whereArgs);
				break;
			case POWERCHIP_BLOCK_SIZE:
				String block_size = url.getPathSegments().get(2);
				count = mDB.update(TABLE_NAME, values, BLOCK_SIZE 
					+ "=" + DatabaseUtils.sqlEscapeString(block_size) 
					+ (!TextUtils.isEmpty(where) ? " AND (" 
					+ where + ')' : ""), whereArgs);
				break;
			case POWERCHIP_BLOCK_COUNT:
				String block_count = url.getPathSegments().get(2);
				count = mDB.update(TABLE_NAME, values, BLOCK_COUNT 
					+ "=" + DatabaseUtils.sqlEscapeString(block_count) 
					+ (!TextUtils.isEmpty(where) ? " AND (" 
					+ where + ')' : ""), whereArgs);
				break;
			case POWERCHIP_AVAILABLE_BLOCKS:
				String avb_blocks = url.getPathSegments().get(2);
				count = mDB.update(TABLE_NAME, values, AVAILABLE_BLOCKS 
					+ "=" + DatabaseUtils.sqlEscapeString(avb_blocks) 
					+ (!TextUtils.isEmpty(where) ? " AND (" 
					+ where + ')' : ""), whereArgs);
				break;
			case POWERCHIP_SERIAL:
				String serial = url.getPathSegments().get(2);
				count = mDB.update(TABLE_NAME, values, SERIAL 
					+ "=" + DatabaseUtils.sqlEscapeString(serial) 
					+ (!TextUtils.isEmpty(where) ? " AND (" 
					+ where + ')' : ""), whereArgs);
				break;
			case POWERCHIP__ID:
				// Same unquoted row-id clause as delete, for example _id=5 for "powerchip/5".
				String row_id = url.getPathSegments().get(1);
				count = mDB.update(TABLE_NAME, values, _ID
					+ "=" + row_id 
					+ (!TextUtils.isEmpty(where) ? " AND (" 
					+ where + ')' : ""), whereArgs);
				break;
			case POWERCHIP_CID:
				String card_id = url.getPathSegments().get(2);
				count = mDB.update(TABLE_NAME, values, CID
					+ "=" + DatabaseUtils.sqlEscapeString(card_id) 
					+ (!TextUtils.isEmpty(where) ? " AND (" 
					+ where + ')' : ""), whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		// As in delete, the notification goes to the request URI, sent whether or not any row
		// changed.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
		
}
