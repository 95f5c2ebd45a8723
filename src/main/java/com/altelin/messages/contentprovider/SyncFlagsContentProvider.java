/*
 * Exposes one SQLite table of sync flags, where each row holds name, time and flag columns, to
 * other components through content URIs. Every operation first passes the incoming URI to the
 * static matcher. The matcher selects one of three targets: the whole table, one row by rowid, or
 * the rows whose name, time or flag equals the last path segment. Each branch then narrows the
 * caller's own where clause to that target. The database comes from the helper built in onCreate,
 * so onCreate must run before any operation. Writes notify observers, and query registers its
 * cursor on the requested URI so that it receives those notifications.
 */
package com.altelin.messages.contentprovider;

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

public class SyncFlagsContentProvider extends ContentProvider {

	/**
	 * Every URI built and matched in this class is rooted on this authority, so it has to match
	 * the authority the provider is registered under.
	 */
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.syncflagscontentprovider";
	private static final String TABLE_NAME = "sync_flags";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);

	public static final String NAME = "name";
	public static final String TIME = "time";
	public static final String FLAG = "flag";

	/**
	 * These are base URIs for the field filters; the caller appends the value as one more segment,
	 * so NAME_FIELD_CONTENT_URI plus "/x" matches SYNC_FLAGS_NAME with "x" as path segment 2.
	 */
	public static final Uri NAME_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + NAME);
	public static final Uri TIME_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + TIME);
	public static final Uri FLAG_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + FLAG);

	/**
	 * query builds its own "name ASC" default and does not read this constant.
	 */
	public static final String DEFAULT_SORT_ORDER = NAME + " ASC";

	/**
	 * These are the match codes that URL_MATCHER returns; only their distinctness matters.
	 */
	private static final int SYNC_FLAGS = 1;
	private static final int SYNC_FLAGS_NAME = 2;
	private static final int SYNC_FLAGS_TIME = 3;
	private static final int SYNC_FLAGS_FLAG = 4;
	private static final int SYNC_FLAGS_ID = 5;

	private DataHelper dbHelper;

	private static final UriMatcher URL_MATCHER;

	static {

		// "#" matches only a numeric segment and "*" matches any segment, so sync_flags/5 reaches
		// SYNC_FLAGS_ID while sync_flags/name/5 reaches SYNC_FLAGS_NAME. A URI that fits no
		// pattern yields NO_MATCH and falls to each method's default branch, which throws.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), SYNC_FLAGS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#",
				SYNC_FLAGS_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + NAME
				+ "/*", SYNC_FLAGS_NAME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + TIME
				+ "/*", SYNC_FLAGS_TIME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + FLAG
				+ "/*", SYNC_FLAGS_FLAG);
	}

	/**
	 * Maps each exposed column to itself and is set only for the whole-table query. There, a null
	 * projection returns just these three columns, and a requested column outside the map is
	 * rejected by the builder.
	 */
	private static HashMap<String, String> SYNC_FLAGS_PROJECTION_MAP;

	static {
		SYNC_FLAGS_PROJECTION_MAP = new HashMap<String, String>();
		SYNC_FLAGS_PROJECTION_MAP.put(NAME, NAME);
		SYNC_FLAGS_PROJECTION_MAP.put(TIME, TIME);
		SYNC_FLAGS_PROJECTION_MAP.put(FLAG, FLAG);
	}

	@Override
	public boolean onCreate() {
		// Only the helper is created here. Each operation opens the database on demand through
		// getReadableDatabase or getWritableDatabase.
		dbHelper = new DataHelper(getContext(), true);
		return (dbHelper == null) ? false : true;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {

		SQLiteDatabase mDB = this.dbHelper.getReadableDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String orderBy;

		// For a rowid URI, the id is bound as an argument appended after the caller's own
		// arguments, which matches the order in which concatenateWhere joins the clauses. For a
		// field URI, the value is escaped into the builder's fixed where part instead.
		switch (URL_MATCHER.match(url)) {
		case SYNC_FLAGS:
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(SYNC_FLAGS_PROJECTION_MAP);
			break;

		case SYNC_FLAGS_ID:
			qb.setTables(TABLE_NAME);
			selection = DatabaseUtils.concatenateWhere(selection, "rowid=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { url.getPathSegments().get(1) });
			break;

		case SYNC_FLAGS_NAME:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(NAME + "=");
			qb.appendWhereEscapeString(url.getPathSegments().get(2));
			break;

		case SYNC_FLAGS_TIME:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(TIME + "=");
			qb.appendWhereEscapeString(url.getPathSegments().get(2));
			break;

		case SYNC_FLAGS_FLAG:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(FLAG + "=");
			qb.appendWhereEscapeString(url.getPathSegments().get(2));
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// A null or empty sort falls back to ascending order by name.
		if (TextUtils.isEmpty(sort)) {
			orderBy = NAME + " ASC";
		} else {
			orderBy = sort;
		}

		Cursor c = qb.query(mDB, projection, selection, selectionArgs, null,
				null, orderBy);

		// Ties the cursor to the requested URI, so notifyChange calls on that URI from the write
		// methods reach it.
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	@Override
	public String getType(Uri url) {

		String s = "";

		// The whole-table URI reports a directory type; every other matched URI reports the item
		// type.
		switch (URL_MATCHER.match(url)) {
		case SYNC_FLAGS:
			s = "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.sync_flags";
			break;

		case SYNC_FLAGS_NAME:
		case SYNC_FLAGS_TIME:
		case SYNC_FLAGS_FLAG:
		case SYNC_FLAGS_ID:
			s = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.sync_flags";
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		return s;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {

		SQLiteDatabase mDB = this.dbHelper.getWritableDatabase();
		ContentValues values;
		if (initialValues != null) {
			// Copies the caller's values so that the insert does not alter them; a null argument
			// becomes an empty set.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		long rowID;
		switch (URL_MATCHER.match(url)) {
		case SYNC_FLAGS:
			// The second argument is SQLite's nullColumnHack, which is consulted only when values
			// is empty.
			rowID = mDB.insert(TABLE_NAME, TABLE_NAME, values);
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// insert returns -1 on failure, so a non-positive id ends in SQLException. On success, row
		// 7 yields CONTENT_URI plus "/7", which itself matches SYNC_FLAGS_ID.
		if (rowID > 0) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		throw new SQLException("Failed to insert row into " + url);
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {

		SQLiteDatabase mDB = this.dbHelper.getWritableDatabase();
		int count = 0;
		switch (URL_MATCHER.match(url)) {
		case SYNC_FLAGS:
			count = mDB.delete(TABLE_NAME, where, whereArgs);
			break;

		case SYNC_FLAGS_ID:
			count = mDB.delete(TABLE_NAME, DatabaseUtils.concatenateWhere(where, "rowid=?"),
					DatabaseUtils.appendSelectionArgs(whereArgs, new String[] { url.getPathSegments().get(1) }));
			break;

		case SYNC_FLAGS_NAME:

			// The value is quoted with sqlEscapeString, and the caller's where is wrapped in
			// parentheses after AND, so whereArgs bind only to the caller's placeholders. For
			// example, name/x with where "time<?" becomes name='x' AND (time<?).
			String nameValue = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.delete(TABLE_NAME,
							NAME
									+ "="
									+ nameValue
									+ (!TextUtils.isEmpty(where) ? " AND ("
											+ where + ')' : ""), whereArgs);
			break;

		case SYNC_FLAGS_TIME:
			String timeValue = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.delete(TABLE_NAME,
							TIME
									+ "="
									+ timeValue
									+ (!TextUtils.isEmpty(where) ? " AND ("
											+ where + ')' : ""), whereArgs);
			break;

		case SYNC_FLAGS_FLAG:
			String flagValue = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.delete(TABLE_NAME,
							FLAG
									+ "="
									+ flagValue
									+ (!TextUtils.isEmpty(where) ? " AND ("
											+ where + ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Observers of the given URI are notified even when count is zero.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {

		SQLiteDatabase mDB = this.dbHelper.getWritableDatabase();
		int count = 0;
		switch (URL_MATCHER.match(url)) {
		case SYNC_FLAGS:
			count = mDB.update(TABLE_NAME, values, where, whereArgs);
			break;

		case SYNC_FLAGS_ID:
			// Row and field URIs narrow the caller's where exactly as in delete: the rowid is
			// appended as a bound argument, and field values are escaped inline.
			count = mDB.update(TABLE_NAME, values, DatabaseUtils.concatenateWhere(where, "rowid=?"),
					DatabaseUtils.appendSelectionArgs(whereArgs, new String[] { url.getPathSegments().get(1) }));
			break;

		case SYNC_FLAGS_NAME:
			String nameValue = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.update(TABLE_NAME,
							values,
							NAME
									+ "="
									+ nameValue
									+ (!TextUtils.isEmpty(where) ? " AND ("
											+ where + ')' : ""), whereArgs);
			break;

		case SYNC_FLAGS_TIME:
			String timeValue = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.update(TABLE_NAME,
							values,
							TIME
									+ "="
									+ timeValue
									+ (!TextUtils.isEmpty(where) ? " AND ("
											+ where + ')' : ""), whereArgs);
			break;

		case SYNC_FLAGS_FLAG:
			String flagValue = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB
					.update(TABLE_NAME,
							values,
							FLAG
									+ "="
									+ flagValue
									+ (!TextUtils.isEmpty(where) ? " AND ("
											+ where + ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Notifies on the URI as given, so cursors registered on that URI are told to refresh.
		getContext().getContentResolver().notifyChange(url, null);
		return count;

	}
}
