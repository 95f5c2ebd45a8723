/*
 * Exposes one SQLite table of usage records through Android's ContentProvider interface.
 * URL_MATCHER maps each content URI to one of thirteen codes: the whole table, one row by numeric
 * _id, or the rows whose named column equals the URI's last path segment. Query, update and delete
 * turn that code into a WHERE condition, while insert accepts only the whole-table URI. Query,
 * insert, update and delete first pass the caller's selection, arguments or values through Utils
 * helpers, and each write then notifies content observers so that cursors set up by query can
 * refresh. onCreate must run before the other methods, because it creates the dbHelper they all
 * open databases from.
 */
package com.altelin.usagecontentprovider;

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
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.altelin.android.lib.utils.Utils;

import java.util.HashMap;

public class DetailUsagesContentProvider extends ContentProvider{

	/**
	 * The authority is the two literals joined; URL_MATCHER and every URI below use this exact
	 * string, so a URI with any other authority matches nothing and each method throws
	 * IllegalArgumentException.
	 */
	private static final String AUTHORITY = "com.b2c.cengage."
	+ "com.altelin.android.content.detailusagescontentprovider";

	/**
	 * Used by query only when the caller's sort is null or empty; it orders rows by ascending row
	 * id.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	/**
	 *  Table name
	 */
	private static final String TABLE_NAME = "detail_usages";

	/**
	 * Detail_usages table content uri
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);

	/**
	 * Detail_usages table field content uris
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	/**
	 * Each field URI is the table path plus a column name, and callers append a value, e.g.
	 * .../detail_usages/app_name/reader matches DETAIL_USAGES_APP_NAME with "reader" as path
	 * segment 2. The bare field URI has no value segment and matches nothing. toLowerCase leaves
	 * the already lowercase table name as it is, so _ID_FIELD_CONTENT_URI equals CONTENT_URI.
	 */
	public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uri");
	public static final Uri START_TIME_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/start_time");
	public static final Uri END_TIME_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/end_time");
	public static final Uri USER_ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/user_id");
	public static final Uri SYNC_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/sync");	
	public static final Uri APP_NAME_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/app_name");
	public static final Uri BOOK_ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/book_id");
	public static final Uri DURATION_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/duration");
	public static final Uri CLASS_TYPE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/class_type");
	public static final Uri FILE_TYPE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/file_type");
	public static final Uri TIME_ZONE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/time_zone");
	
	/**
	 * Query uris for provider table
	 */
	private static final int DETAIL_USAGES = 1;
	/**
	 * The match codes only need to differ from each other and from UriMatcher.NO_MATCH (-1); every
	 * switch below dispatches on them.
	 */
	private static final int DETAIL_USAGES__ID = 2;
	private static final int DETAIL_USAGES_URI = 3;
	private static final int DETAIL_USAGES_START_TIME = 4;
	private static final int DETAIL_USAGES_END_TIME = 5;
	private static final int DETAIL_USAGES_USER_ID = 6;
	private static final int DETAIL_USAGES_SYNC = 7;
	private static final int DETAIL_USAGES_APP_NAME = 8;
	private static final int DETAIL_USAGES_BOOK_ID = 9;
	private static final int DETAIL_USAGES_DURATION = 10;
	private static final int DETAIL_USAGES_CLASS_TYPE = 11;
	private static final int DETAIL_USAGES_FILE_TYPE = 12;
	private static final int DETAIL_USAGES_TIME_ZONE = 13;

	private static final UriMatcher URL_MATCHER;
	static {
		// With NO_MATCH as the root code, any URI not registered below yields -1, which each
		// switch sends to its default branch.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), DETAIL_USAGES);
		// The # wildcard matches only a numeric segment, so .../detail_usages/42 yields
		// DETAIL_USAGES__ID with "42" as path segment 1; a non-numeric single segment matches
		// nothing.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", DETAIL_USAGES__ID);
		// The * wildcard matches any one segment. Segment 0 is the table, segment 1 the column
		// name and segment 2 the value that the methods compare against.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/uri/*", DETAIL_USAGES_URI);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/start_time/*", DETAIL_USAGES_START_TIME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/end_time/*", DETAIL_USAGES_END_TIME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/user_id/*", DETAIL_USAGES_USER_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/sync/*", DETAIL_USAGES_SYNC);	
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/app_name/*", DETAIL_USAGES_APP_NAME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/book_id/*", DETAIL_USAGES_BOOK_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/duration/*", DETAIL_USAGES_DURATION);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/class_type/*", DETAIL_USAGES_CLASS_TYPE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/file_type/*", DETAIL_USAGES_FILE_TYPE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/time_zone/*", DETAIL_USAGES_TIME_ZONE);
	}

	/**
	 * Maps each of the twelve exposed columns to itself. Only the whole-table query branch
	 * installs it, and there SQLiteQueryBuilder rejects a requested column that is missing from
	 * the map.
	 */
	private static HashMap<String, String> DETAIL_USAGES_PROJECTION_MAP;
	static {
		DETAIL_USAGES_PROJECTION_MAP = new HashMap<String, String>();
		DETAIL_USAGES_PROJECTION_MAP.put("_id", "_id");
		DETAIL_USAGES_PROJECTION_MAP.put("uri", "uri");
		DETAIL_USAGES_PROJECTION_MAP.put("start_time", "start_time");
		DETAIL_USAGES_PROJECTION_MAP.put("end_time", "end_time");
		DETAIL_USAGES_PROJECTION_MAP.put("user_id", "user_id");		
		DETAIL_USAGES_PROJECTION_MAP.put("sync", "sync");
		DETAIL_USAGES_PROJECTION_MAP.put("app_name", "app_name");
		DETAIL_USAGES_PROJECTION_MAP.put("book_id", "book_id");
		DETAIL_USAGES_PROJECTION_MAP.put("duration", "duration");
		DETAIL_USAGES_PROJECTION_MAP.put("class_type", "class_type");
		DETAIL_USAGES_PROJECTION_MAP.put("file_type", "file_type");
		DETAIL_USAGES_PROJECTION_MAP.put("time_zone", "time_zone");
	}

	/**
	 * Created once in onCreate and shared by every later call; each method asks it for a readable
	 * or writable database on each call.
	 */
	private DataHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DataHelper(getContext(), true);
		// A Java constructor never yields null, so this returns true whenever the DataHelper
		// constructor does not throw.
		return (dbHelper == null) ? false : true;
	}

	/**
	 * Builds a single-table query from the matched URI. The whole-table code applies the
	 * projection map, the _id code appends an id comparison, and each field code appends column =
	 * escaped segment, which SQLiteQueryBuilder ANDs with the caller's selection.
	 */
	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {

		SQLiteDatabase mDB = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Strict mode makes SQLiteQueryBuilder check the caller's selection before combining it
		// with the appendWhere text set in the switch.
		qb.setStrict(true);

		switch (URL_MATCHER.match(url)) {
		case DETAIL_USAGES:
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(DETAIL_USAGES_PROJECTION_MAP);
			break;
		case DETAIL_USAGES__ID:
			qb.setTables(TABLE_NAME);
			// The id is inserted unquoted; the # pattern has already limited it to digits, e.g.
			// .../detail_usages/7 gives _id=7.
			qb.appendWhere(BaseColumns._ID + "=" + url.getPathSegments().get(1));
			break;
		case DETAIL_USAGES_URI:
			qb.setTables(TABLE_NAME);
			// sqlEscapeString wraps the value in single quotes and doubles any embedded quote, so
			// it's becomes 'it''s'. Each field branch below repeats this step for its own column.
			qb.appendWhere("uri" + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case DETAIL_USAGES_START_TIME:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("start_time" + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case DETAIL_USAGES_END_TIME:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("end_time" + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case DETAIL_USAGES_USER_ID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("user_id" + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case DETAIL_USAGES_SYNC:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("sync" + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case DETAIL_USAGES_APP_NAME:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("app_name" + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case DETAIL_USAGES_BOOK_ID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("book_id" + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case DETAIL_USAGES_DURATION:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("duration" + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case DETAIL_USAGES_CLASS_TYPE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("class_type" + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case DETAIL_USAGES_FILE_TYPE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("file_type" + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case DETAIL_USAGES_TIME_ZONE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("time_zone" + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// The query runs with the Utils results, not the caller's originals, and the builder ANDs
		// them with the URI condition appended above.
		selection = Utils.selectionStringWithUserId(selection);
		selectionArgs = Utils.selectionArgsWithUserId(selectionArgs);
		// If no sort order is specified use the default
		String orderBy;
		if (TextUtils.isEmpty(sort)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sort;
		}

		Cursor c = qb.query(mDB,
				projection,
				selection, 
				selectionArgs,
				null,  // No grouping
				null,  // No filter
				orderBy);

		// Tell the cursor what URI to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), url);
		// The returned cursor is open and belongs to the caller, who must close it.
		return c;
	}

	/**
	 * Only the whole-table URI reports a directory type; the _id URI and every field URI report
	 * the single-item type, even though a field value can match several rows.
	 */
	@Override
	public String getType(Uri url) {
		switch (URL_MATCHER.match(url)) {
		case DETAIL_USAGES:
			return "vnd.android.cursor.dir/" + "vnd.com.altelin.android.content.providers." + TABLE_NAME;
		case DETAIL_USAGES__ID:
			return "vnd.android.cursor.item/" + "vnd.com.altelin.android.content.providers." + TABLE_NAME;
		case DETAIL_USAGES_URI:
			return "vnd.android.cursor.item/" + "vnd.com.altelin.android.content.providers." + TABLE_NAME;
		case DETAIL_USAGES_START_TIME:
			return "vnd.android.cursor.item/" + "vnd.com.altelin.android.content.providers." + TABLE_NAME;
		case DETAIL_USAGES_END_TIME:
			return "vnd.android.cursor.item/" + "vnd.com.altelin.android.content.providers." + TABLE_NAME;
		case DETAIL_USAGES_USER_ID:
			return "vnd.android.cursor.item/" + "vnd.com.altelin.android.content.providers." + TABLE_NAME;
		case DETAIL_USAGES_SYNC:
			return "vnd.android.cursor.item/" + "vnd.com.altelin.android.content.providers." + TABLE_NAME;
		case DETAIL_USAGES_APP_NAME:
		case DETAIL_USAGES_BOOK_ID:
		case DETAIL_USAGES_DURATION:
		case DETAIL_USAGES_CLASS_TYPE:
		case DETAIL_USAGES_FILE_TYPE:
		case DETAIL_USAGES_TIME_ZONE:
			return "vnd.android.cursor.item/" + "vnd.com.altelin.android.content.providers." + TABLE_NAME;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
	}

	/**
	 * Copies the values, passes them through Utils.contentValuesWithUserId and inserts them. The
	 * new row's URI is CONTENT_URI with the row id appended, e.g. id 15 gives
	 * .../detail_usages/15, and observers of that URI are notified.
	 */
	@Override
	public Uri insert(Uri url, ContentValues initialValues) 
	throws SQLException {

		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (initialValues != null) {
			// The copy means the caller's own ContentValues object is not the one handed to Utils.
			values = new ContentValues(initialValues);
		}
		values =Utils.contentValuesWithUserId(values);

		Uri rowUri;
		long rowID;

		// Every URI except the whole-table one, including _id and field URIs, is rejected here,
		// after the values have already been rewritten.
		switch (URL_MATCHER.match(url)) {
		case DETAIL_USAGES:
			// insertOrThrow raises SQLException on a constraint or other failure instead of
			// returning -1.
			rowID = mDB.insertOrThrow(TABLE_NAME, TABLE_NAME, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// A row id of zero or less never yields a URI; the method throws instead.
		if (rowID > 0) {
			rowUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + url);
	}

	/**
	 * Rewrites where and whereArgs through Utils, then builds a WHERE condition from the URI and
	 * returns the number of rows removed. The _id code and the uri through app_name codes put
	 * column = literal first and AND the caller's clause in parentheses. The book_id through
	 * time_zone codes take the column from segment 1 and bind the value to a ? placeholder.
	 */
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		int count;
		where = Utils.selectionStringWithUserId(where);
		whereArgs = Utils.selectionArgsWithUserId(whereArgs);

		switch (URL_MATCHER.match(url)) {
		case DETAIL_USAGES:
			count = mDB.delete(TABLE_NAME,
					where,
					whereArgs);
			break;
		case DETAIL_USAGES__ID:
			String segment = url.getPathSegments().get(1);
			// The parentheses keep an OR in the caller's clause from loosening the id condition;
			// an empty clause adds nothing, leaving just _id=7.
			count = mDB.delete(TABLE_NAME,
					BaseColumns._ID + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_URI:
			// The value is inlined as an escaped literal, so the caller's whereArgs fill only the
			// placeholders in the caller's own clause.
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME,
					"uri" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_START_TIME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME,
					"start_time" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_END_TIME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME,
					"end_time" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_USER_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME,
					"user_id" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_SYNC:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME,
					"sync" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_APP_NAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME,
					"app_name" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_BOOK_ID:
		case DETAIL_USAGES_DURATION:
		case DETAIL_USAGES_CLASS_TYPE:
		case DETAIL_USAGES_FILE_TYPE:
		case DETAIL_USAGES_TIME_ZONE:
			// The column name comes from segment 1 and the value is bound rather than inlined.
			// appendSelectionArgs puts the value first to line up with the leading ?, e.g.
			// .../book_id/9 with whereArgs {"x"} binds {"9","x"}.
			count = mDB.delete(TABLE_NAME,
					url.getPathSegments().get(1) + "=?"
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					DatabaseUtils.appendSelectionArgs(new String[] {url.getPathSegments().get(2)}, whereArgs));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Observers of the request URI are notified even when count is zero.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	/**
	 * Uses the same URI-to-WHERE scheme as delete, except that the book_id through time_zone codes
	 * also inline column = escaped literal. values reach SQLiteDatabase.update as given, without
	 * the Utils step that insert applies, and the method returns the number of rows changed.
	 */
	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		int count;

		where = Utils.selectionStringWithUserId(where);
		// The rewrite happens before the switch, so the caller's clause ANDed in each branch is
		// the rewritten one.
		whereArgs = Utils.selectionArgsWithUserId(whereArgs);

		switch (URL_MATCHER.match(url)) {
		case DETAIL_USAGES:
			// SQLiteDatabase.update throws IllegalArgumentException when values is null or empty,
			// so every branch needs at least one column to set.
			count = mDB.update(TABLE_NAME,
					values,
					where,
					whereArgs);
			break;
		case DETAIL_USAGES__ID:
			String segment = url.getPathSegments().get(1);
			count = mDB.update(TABLE_NAME,
					values,
					BaseColumns._ID + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_URI:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME,
					values,
					"uri" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_START_TIME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME,
					values,
					"start_time" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_END_TIME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME,
					values,
					"end_time" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_USER_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME,
					values,
					"user_id" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_SYNC:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME,
					values,
					"sync" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
			break;	
		case DETAIL_USAGES_APP_NAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME,
					values,
					"app_name" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);		
			break;	
		case DETAIL_USAGES_BOOK_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME,
					values,
					"book_id" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);		
			break;	
		case DETAIL_USAGES_DURATION:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME,
					values,
					"duration" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);		
			break;	
		case DETAIL_USAGES_CLASS_TYPE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME,
					values,
					"class_type" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);		
			break;
		case DETAIL_USAGES_FILE_TYPE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME,
					values,
					"file_type" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);		
			break;
		case DETAIL_USAGES_TIME_ZONE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME,
					values,
					"time_zone" + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);		
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Notifying the request URI lets cursors that query registered on that same URI refresh;
		// this happens even when no row changed.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

}
