/*
 * Exposes one SQLite table through an Android ContentProvider. A static UriMatcher turns each
 * incoming URI into an integer code. The code selects the whole table, one row by numeric _id, or
 * the rows whose named column equals the URI's last path segment. query, update and delete all
 * build their WHERE clause from that code, while insert accepts only the whole-table URI. Each
 * operation first gets a database from dbHelper, and if that returns null it builds a new helper
 * and asks once more. Writes notify the ContentResolver so that cursors returned by query, which
 * are registered on their request URI, can refresh.
 */
package com.altelin.android.content.providers;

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

import com.altelin.android.content.DynamicContentDataHelper;

import java.util.HashMap;

/**
 * Every public method dispatches on URL_MATCHER.match and throws IllegalArgumentException for
 * codes it does not handle.
 */
public class EdutorcontentphysicaldynamicContentProvider extends ContentProvider {

	/**
	 * Serves both as the SQL table name and, lower-cased, as the first path segment in every URI.
	 * The string is already lower case, so toLowerCase leaves it unchanged and CONTENT_URI matches
	 * the matcher paths.
	 */
	private static final String TABLE_NAME = "edutorcontentphysicaldynamic";
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.edutorcontentphysicaldynamiccontentprovider";

	/**
	 * Match codes returned by URL_MATCHER. 1 is the whole table, 2 is one row by _id, and 3 to 11
	 * each filter on one column. The switch statements depend on these values being distinct.
	 */
	private static final int EDUTORCONTENTPHYSICALDYNAMIC = 1;
	private static final int EDUTORCONTENTPHYSICALDYNAMIC__ID = 2;
	private static final int EDUTORCONTENTPHYSICALDYNAMIC_URI = 3;
	private static final int EDUTORCONTENTPHYSICALDYNAMIC_SRC = 4;
	private static final int EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE = 5;
	private static final int EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT = 6;
	private static final int EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG = 7;
	private static final int EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS = 8;
	private static final int EDUTORCONTENTPHYSICALDYNAMIC_UID = 9;
	private static final int EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID = 10;
	private static final int EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT = 11;
	private static final UriMatcher URL_MATCHER;

	/**
	 * A content URI for the edutorcontentphysicaldynamic table.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);

	/**
	 * The default sort order for this table
	 */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	/**
	 * Column names. Each *_FIELD_CONTENT_URI, followed by a value as the last
	 * path segment, addresses the rows whose column equals that value.
	 */
	public static final String _ID = "_id";

	/**
	 * Has the same path as CONTENT_URI, so appending a numeric id, for example
	 * .../edutorcontentphysicaldynamic/42, matches code 2 rather than code 1.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()); 

	public static final String URI = "uri";

	/**
	 * Appending one value segment, for example .../uri/abc, matches code 3 and addresses the rows
	 * where uri = 'abc'. The value must fill exactly one path segment, because the pattern ends in
	 * a single "*".
	 */
	public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uri"); 

	public static final String SRC = "src";

	public static final Uri SRC_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/src"); 

	public static final String MIME_TYPE = "mime_type";

	public static final Uri MIME_TYPE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/mime_type"); 

	public static final String NAV_LABELTEXT = "nav_labeltext";

	public static final Uri NAV_LABELTEXT_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/nav_labeltext"); 

	public static final String NAV_LABELIMG = "nav_labelimg";

	public static final Uri NAV_LABELIMG_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/nav_labelimg"); 

	public static final String EXTRAS = "extras";

	public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/extras"); 

	public static final String UID = "uid";

	public static final Uri UID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uid"); 

	public static final String PUBLISHER_ID = "publisher_id";

	public static final Uri PUBLISHER_ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/publisher_id"); 

	public static final String UPDATED_AT = "updated_at";

	public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/updated_at"); 
	/**
	 * Created in onCreate and replaced inside query, insert, delete or update whenever it hands
	 * back a null database.
	 */
	private DynamicContentDataHelper dbHelper;

	static {
		// NO_MATCH is returned for any URI not added below, and each switch sends that to its
		// default branch.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		// Bare table path, with no further segment, gives code 1.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), EDUTORCONTENTPHYSICALDYNAMIC);

		// "#" matches digits only, so for code 2 the segment at index 1 is always numeric when
		// query, delete and update join it into SQL without quotes.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#",
				EDUTORCONTENTPHYSICALDYNAMIC__ID);

		// "*" matches any single segment. For these column patterns getPathSegments gives index 0
		// as the table, 1 as the column name and 2 as the value.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/uri" + "/*",
				EDUTORCONTENTPHYSICALDYNAMIC_URI);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/src" + "/*",
				EDUTORCONTENTPHYSICALDYNAMIC_SRC);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/mime_type" + "/*",
				EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/nav_labeltext" + "/*",
				EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/nav_labelimg" + "/*",
				EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/extras" + "/*",
				EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/uid" + "/*",
				EDUTORCONTENTPHYSICALDYNAMIC_UID);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/publisher_id" + "/*",
				EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/updated_at" + "/*",
				EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT);

	}

	/**
	 * Projection map for queries on the whole table.
	 */
	private static HashMap<String, String> EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP;

	static {
		// Maps each column to itself. SQLiteQueryBuilder uses the map to translate the requested
		// projection, and a requested column missing from it makes the query throw. query installs
		// the map only for code 1, so the other codes pass the projection through unchanged.
		EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP = new HashMap<String, String>();
		EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(_ID, _ID);
		EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(URI, URI);
		EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(SRC, SRC);
		EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(MIME_TYPE,
				MIME_TYPE);
		EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(NAV_LABELTEXT,
				NAV_LABELTEXT);
		EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(NAV_LABELIMG,
				NAV_LABELIMG);
		EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(EXTRAS, EXTRAS);
		EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(UID, UID);
		EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(PUBLISHER_ID,
				PUBLISHER_ID);
		EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(UPDATED_AT,
				UPDATED_AT);
	}

	@Override
	public boolean onCreate() {
		// The helper is built eagerly here, but the database itself is only opened later by
		// get*Database calls.
		dbHelper = new DynamicContentDataHelper(getContext(),true);
		// A constructor never yields null, so this returns true whenever construction does not
		// throw.
		return (dbHelper == null) ? false : true;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		// If the helper hands back null, it is replaced once and asked again. The second result is
		// used without any further check.
		SQLiteDatabase mDB = dbHelper.getReadableDatabase();

		if (mDB == null) {
			dbHelper = new DynamicContentDataHelper(getContext(),true);
			mDB = dbHelper.getReadableDatabase();
		}

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Every branch sets the same table. The branches differ only in the WHERE fragment added
		// to the query, which SQLiteQueryBuilder joins to the caller's selection with AND.
		switch (URL_MATCHER.match(url)) {
		case EDUTORCONTENTPHYSICALDYNAMIC:
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC__ID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("_id=" + url.getPathSegments().get(1));
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_URI:
			qb.setTables(TABLE_NAME);
			// sqlEscapeString wraps the value in single quotes and doubles any embedded quote. For
			// example, segment O'x becomes uri='O''x', so the value stays a string literal.
			qb.appendWhere("uri=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_SRC:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("src=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("mime_type=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("nav_labeltext="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("nav_labelimg="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("extras=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_UID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("uid=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("publisher_id="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("updated_at=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;

		// Reached for NO_MATCH and for any code without a branch.
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		String orderBy;

		// isEmpty is true for both null and "", so either falls back to ordering by _id ascending.
		if (TextUtils.isEmpty(sort)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sort;
		}

		// groupBy and having are null. selectionArgs bind only the caller's placeholders, because
		// the URI-derived fragments are already literal SQL.
		Cursor c = qb.query(mDB, projection, selection, selectionArgs, null,
				null, orderBy);

		// The cursor watches the request URI and its descendants. A cursor from CONTENT_URI
		// therefore also sees insert's notification on CONTENT_URI/<id>.
		c.setNotificationUri(getContext().getContentResolver(), url);

		return c;
	}

	@Override
	public String getType(Uri url) {
		String type;

		// Only the whole-table URI reports a dir type. Every other matched URI reports an item
		// type, including the column filters, which can match several rows.
		switch (URL_MATCHER.match(url)) {
		case EDUTORCONTENTPHYSICALDYNAMIC:
			type = "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC__ID:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_URI:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_SRC:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_UID:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		return type;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		// Gets the writable database with the same null-retry step as query.
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();

		if (mDB == null) {
			dbHelper = new DynamicContentDataHelper(getContext(),true);
			mDB = dbHelper.getWritableDatabase();
		}

		ContentValues values;

		if (initialValues != null) {
			// Works on a copy of the caller's values, and a null argument becomes an empty set of
			// values.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// Only code 1 is accepted. The _id and column-filter URIs are rejected here even though
		// query, delete and update accept them.
		if (URL_MATCHER.match(url) != EDUTORCONTENTPHYSICALDYNAMIC) {
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// The second argument names the column that SQLiteDatabase sets to NULL when values is
		// empty. SQLiteDatabase.insert returns -1 when the insert fails.
		long rowID = mDB.insert(TABLE_NAME, TABLE_NAME, values);

		if (rowID > 0) {
			// For example, rowID 7 gives CONTENT_URI/7, which matches code 2 and can be passed
			// back to query, update or delete.
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		// Reached when rowID is not positive, including the -1 failure result.
		throw new SQLException("Failed to insert row into " + url);
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		// Gets the writable database with the same null-retry step as query.
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();

		if (mDB == null) {
			dbHelper = new DynamicContentDataHelper(getContext(),true);
			mDB = dbHelper.getWritableDatabase();
		}

		int count;
		String segment;

		switch (URL_MATCHER.match(url)) {
		case EDUTORCONTENTPHYSICALDYNAMIC:
			// where and whereArgs go straight to SQLiteDatabase, so a null where removes every row
			// and the count of removed rows is returned.
			count = mDB.delete(TABLE_NAME, where, whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC__ID:
			// The numeric segment from the "#" pattern is joined without quoting.
			segment = url.getPathSegments().get(1);
			// The caller's where is wrapped in parentheses so that an OR inside it cannot widen
			// the id filter. For example, id 5 with "a=1 OR b=2" gives _id=5 AND (a=1 OR b=2).
			count = mDB
					.delete(TABLE_NAME, _ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_URI:
			// The escaped value is already quoted, so whereArgs only fill placeholders in the
			// caller's where.
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.delete(TABLE_NAME, URI
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_SRC:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.delete(TABLE_NAME, SRC
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.delete(TABLE_NAME, MIME_TYPE
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.delete(TABLE_NAME, NAV_LABELTEXT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.delete(TABLE_NAME, NAV_LABELIMG
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.delete(TABLE_NAME, EXTRAS
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_UID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.delete(TABLE_NAME, UID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.delete(TABLE_NAME, PUBLISHER_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.delete(TABLE_NAME, UPDATED_AT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		// Same fallback as in query: unmatched URIs throw before anything is deleted.
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Fires after every matched delete, even when count is 0, and notifies the URI that was
		// passed in rather than each deleted row's URI.
		getContext().getContentResolver().notifyChange(url, null);

		return count;
	}

	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		// Gets the writable database with the same null-retry step as query.
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();

		if (mDB == null) {
			dbHelper = new DynamicContentDataHelper(getContext(),true);
			mDB = dbHelper.getWritableDatabase();
		}

		int count;
		String segment;

		switch (URL_MATCHER.match(url)) {
		case EDUTORCONTENTPHYSICALDYNAMIC:
			// Whole-table update with a null where changes every row. The returned count comes
			// from SQLiteDatabase.update.
			count = mDB.update(TABLE_NAME, values, where, whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC__ID:
			// Same WHERE construction as delete's _id branch. For example, .../9 with no where
			// gives _id=9.
			segment = url.getPathSegments().get(1);
			count = mDB
					.update(TABLE_NAME, values, _ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_URI:
			// Same escaping as in query and delete. For example, segment abc gives uri='abc', and
			// a caller's where is appended as AND (where).
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.update(TABLE_NAME, values, URI
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_SRC:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.update(TABLE_NAME, values, SRC
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.update(TABLE_NAME, values, MIME_TYPE
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.update(TABLE_NAME, values, NAV_LABELTEXT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.update(TABLE_NAME, values, NAV_LABELIMG
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.update(TABLE_NAME, values, EXTRAS
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_UID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.update(TABLE_NAME, values, UID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.update(TABLE_NAME, values, PUBLISHER_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.update(TABLE_NAME, values, UPDATED_AT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		// Unmatched URIs throw before any row is changed.
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Like delete, this notifies the request URI after every matched update, including updates
		// that changed zero rows.
		getContext().getContentResolver().notifyChange(url, null);

		return count;
	}
}
