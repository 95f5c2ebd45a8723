/*
 * Exposes one SQLCipher-backed table, book_details, as an Android content provider. Each incoming
 * URI is matched to one of 16 route codes: the whole table, a row by numeric _id, or an equality
 * filter on one column whose value is the last path segment. query, delete and update turn the
 * route into a WHERE term and combine it with the caller's selection, after passing selection,
 * arguments and values through the Utils helpers. They run it on the database from the
 * BooksOpenHelper set in onCreate, so onCreate must run before any other call. Changes are
 * announced through the content resolver so observers of the URI can requery.
 */
package com.altelin.android.content.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.altelin.android.content.BooksOpenHelper;
import com.altelin.android.lib.utils.Utils;

import java.io.FileNotFoundException;
import java.util.HashMap;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * Callers address rows through CONTENT_URI and the per-column URIs below, and read results with
 * the public column-name constants.
 */
public class BookDetailsContentProvider extends ContentProvider {

	/**
	 * Static, so the SQLCipher native libraries load once per process for every instance; it stays
	 * false if loading throws, so the next onCreate tries again.
	 */
	private static boolean libLoaded = false;

	// Uri Information
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers."
			+ "bookdetailscontentprovider";
	/**
	 * Already lower case, so each TABLE_NAME.toLowerCase() below yields the same "book_details"
	 * segment, and _ID_FIELD_CONTENT_URI ends up equal to CONTENT_URI.
	 */
	private static final String TABLE_NAME = "book_details";
	/**
	 * Base URI for the whole table; insert also builds the URI it returns by appending the new row
	 * id to it, so row 42 gives .../book_details/42.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);

	// Uri for the selected columns of interest
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	/**
	 * These per-column URIs end at the column name and match no route on their own, because the
	 * matcher wants one more segment holding the value: appending "7" to USER_ID_FIELD_CONTENT_URI
	 * gives .../book_details/user_id/7, which selects rows whose user_id equals '7'.
	 */
	public static final Uri USER_ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/user_id");
	public static final Uri BOOK_ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/book_id");
	public static final Uri NAME_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/name");
	public static final Uri URL_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/url");
	public static final Uri HASH_VALUE_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/hash_value");
	public static final Uri SIZE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/size");
	public static final Uri KEY_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/key");
	public static final Uri START_DATE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/start_date");
	public static final Uri END_DATE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/end_date");
	public static final Uri LICENSE_STATUS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/license_status");
	public static final Uri BOOK_STATUS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/book_status");
	public static final Uri BOOK_PATH_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/book_path");
	public static final Uri IS_NEW_BOOK_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/is_new_book");
	public static final Uri PURCHASED_AT_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/purchased_at");

	/**
	 * Used by query whenever the caller passes a null or empty sort string.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	/**
	 * Match codes returned by URL_MATCHER; the switches in query, getType, delete and update
	 * branch on them, and insert accepts only BOOK_DETAILS.
	 */
	private static final int BOOK_DETAILS = 1;
	private static final int BOOK_DETAILS__ID = 2;
	private static final int BOOK_DETAILS_USER_ID = 3;
	private static final int BOOK_DETAILS_BOOK_ID = 4;
	private static final int BOOK_DETAILS_NAME = 5;
	private static final int BOOK_DETAILS_URL = 6;
	private static final int BOOK_DETAILS_HASH_VALUE = 7;
	private static final int BOOK_DETAILS_SIZE = 8;
	private static final int BOOK_DETAILS_KEY = 9;
	private static final int BOOK_DETAILS_START_DATE = 10;
	private static final int BOOK_DETAILS_END_DATE = 11;
	private static final int BOOK_DETAILS_LICENSE_STATUS = 12;
	private static final int BOOK_DETAILS_BOOK_STATUS = 13;
	private static final int BOOK_DETAILS_BOOK_PATH = 14;
	private static final int BOOK_DETAILS_IS_NEW_BOOK = 15;
	private static final int BOOK_DETAILS_PURCHASED_AT = 16;

	// Column Names
	public static final String _ID = "_id";
	/**
	 * Each column name here equals the path word used for its route in the static block, so the
	 * same string names the column in URIs, projections and WHERE terms.
	 */
	public static final String USER_ID = "user_id";
	public static final String BOOK_ID = "book_id";
	public static final String NAME = "name";
	public static final String URL = "url";
	public static final String HASH_VALUE = "hash_value";
	public static final String SIZE = "size";

	public static final String KEY = "key";
	public static final String START_DATE = "start_date";
	public static final String END_DATE = "end_date";
	public static final String LICENSE_STATUS = "license_status";
	public static final String BOOK_STATUS = "book_status";
	public static final String BOOK_PATH = "book_path";
	public static final String IS_NEW_BOOK = "is_new_book";
	public static final String PURCHASED_AT = "purchased_at";
	/**
	 * updated_at appears in the projection and the projection map but has no filter route in
	 * URL_MATCHER, so rows cannot be selected by it through a URI path.
	 */
	public static final String UPDATED_AT = "updated_at";

	// Projection Key
	public static String[] projection = new String[] { USER_ID, BOOK_ID, NAME,
			URL, HASH_VALUE, SIZE, KEY, START_DATE, END_DATE, LICENSE_STATUS,
			BOOK_STATUS, BOOK_PATH, IS_NEW_BOOK, PURCHASED_AT, UPDATED_AT };

	/**
	 * Unlike projection above, which lists fifteen columns and leaves out _id, this one holds only
	 * the name column.
	 */
	public static String[] projection_names = new String[] { NAME };

	/**
	 * Starts from NO_MATCH, so any URI not added in the static block returns that code and falls
	 * into the default branches, which throw IllegalArgumentException.
	 */
	private static final UriMatcher URL_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	/**
	 * Filled once in the static block; query applies it only for the whole-table route.
	 */
	private static HashMap<String, String> BOOK_DETAILS_PROJECTION_MAP;
	static {

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(),
				BOOK_DETAILS);
		// "#" matches a single segment of digits, so .../book_details/42 maps here and the code
		// reads the id from path segment 1; a non-numeric segment such as .../book_details/abc
		// matches no route at all.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/#", BOOK_DETAILS__ID);

		// "*" matches any single segment, so each column route has three path segments and every
		// method reads the value from segment 2.
		URL_MATCHER.addURI(AUTHORITY,
				TABLE_NAME.toLowerCase() + "/user_id/*", BOOK_DETAILS_USER_ID);
		URL_MATCHER.addURI(AUTHORITY,
				TABLE_NAME.toLowerCase() + "/book_id/*", BOOK_DETAILS_BOOK_ID);
		URL_MATCHER
				.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/name/*", BOOK_DETAILS_NAME);
		URL_MATCHER
				.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/url/*", BOOK_DETAILS_URL);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/hash_value/*", BOOK_DETAILS_HASH_VALUE);

		URL_MATCHER
				.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/size/*", BOOK_DETAILS_SIZE);
		URL_MATCHER
				.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/key/*", BOOK_DETAILS_KEY);
		URL_MATCHER
				.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/start_date/*", BOOK_DETAILS_START_DATE);

		URL_MATCHER
				.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/end_date/*", BOOK_DETAILS_END_DATE);
		URL_MATCHER
				.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/license_status/*", BOOK_DETAILS_LICENSE_STATUS);
		URL_MATCHER
				.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/book_status/*", BOOK_DETAILS_BOOK_STATUS);
		URL_MATCHER
		.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/book_path/*", BOOK_DETAILS_BOOK_PATH);
		URL_MATCHER
		.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/is_new_book/*", BOOK_DETAILS_IS_NEW_BOOK);
		URL_MATCHER
		.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/purchased_at/*", BOOK_DETAILS_PURCHASED_AT);

		// Identity map: each of the 16 column names maps to itself, so a whole-table query
		// resolves each requested column through this map.
		BOOK_DETAILS_PROJECTION_MAP = new HashMap<String, String>();
		BOOK_DETAILS_PROJECTION_MAP.put(_ID, _ID);
		BOOK_DETAILS_PROJECTION_MAP.put(USER_ID, USER_ID);
		BOOK_DETAILS_PROJECTION_MAP.put(BOOK_ID, BOOK_ID);
		BOOK_DETAILS_PROJECTION_MAP.put(NAME, NAME);
		BOOK_DETAILS_PROJECTION_MAP.put(URL, URL);
		BOOK_DETAILS_PROJECTION_MAP.put(HASH_VALUE, HASH_VALUE);
		BOOK_DETAILS_PROJECTION_MAP.put(SIZE, SIZE);
		BOOK_DETAILS_PROJECTION_MAP.put(KEY, KEY);
		BOOK_DETAILS_PROJECTION_MAP.put(START_DATE, START_DATE);
		BOOK_DETAILS_PROJECTION_MAP.put(END_DATE, END_DATE);
		BOOK_DETAILS_PROJECTION_MAP.put(LICENSE_STATUS, LICENSE_STATUS);
		BOOK_DETAILS_PROJECTION_MAP.put(BOOK_STATUS, BOOK_STATUS);
		BOOK_DETAILS_PROJECTION_MAP.put(BOOK_PATH, BOOK_PATH);
		BOOK_DETAILS_PROJECTION_MAP.put(IS_NEW_BOOK, IS_NEW_BOOK);
		BOOK_DETAILS_PROJECTION_MAP.put(PURCHASED_AT, PURCHASED_AT);
		BOOK_DETAILS_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
	}

	/**
	 * Set in onCreate; every CRUD method asks it for the database on each call rather than keeping
	 * a database reference.
	 */
	private BooksOpenHelper dbHelper;
	
	/**
	 * The native libraries are loaded first because the SQLCipher database classes need them
	 * before the helper can open a database.
	 */
	@Override
	public boolean onCreate() {
		// SQLCipher native libraries are loaded once per process
		if (!libLoaded) {
			try {
				SQLiteDatabase.loadLibs(getContext());
				libLoaded = true;
			} catch (Exception e) {
				// The failure is only printed; onCreate still goes on to fetch the helper, and
				// libLoaded stays false.
				e.printStackTrace();
			}
		}
		// If onCreate runs again on the same instance, the previous helper is closed before a new
		// one is fetched.
		if (dbHelper != null)
			dbHelper.close();
		dbHelper = BooksOpenHelper.getDatabaseInstance(getContext());
		// Reports success exactly when getDatabaseInstance returned a non-null helper.
		return !(dbHelper == null);
	}

	/**
	 * Builds the query in three steps: the matched route sets the table and any WHERE term taken
	 * from the path, the sort falls back to DEFAULT_SORT_ORDER, and the caller's selection and
	 * arguments are rewritten by the Utils helpers before SQLiteQueryBuilder combines them with
	 * the appended term. The projection parameter shadows the static projection array of the same
	 * name. Returns null when the database could not be opened or the query threw.
	 */
	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		SQLiteDatabase mDB = null;
		try {
			// On FileNotFoundException mDB stays null, yet matching still runs, so an unknown URI
			// still throws while a known one skips the query and returns null.
			mDB = dbHelper.getDatabase();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Every known route sets the same table; the routes differ only in the WHERE term appended
		// from the path.
		switch (URL_MATCHER.match(url)) {
		case BOOK_DETAILS:
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(BOOK_DETAILS_PROJECTION_MAP);
			break;

		case BOOK_DETAILS__ID:
			qb.setTables(TABLE_NAME);
			// Segment 1 can only be digits under the "#" pattern, so it is appended unquoted:
			// .../book_details/42 gives _id=42.
			qb.appendWhere("_id=" + url.getPathSegments().get(1));
			break;

		case BOOK_DETAILS_NAME:
			qb.setTables(TABLE_NAME);
			// getPathSegments returns decoded segments, and sqlEscapeString wraps the value in
			// single quotes and doubles any inner quote, so a segment it's becomes name='it''s'.
			qb.appendWhere(NAME + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
			
		case BOOK_DETAILS_USER_ID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(USER_ID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
			
		case BOOK_DETAILS_BOOK_ID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(BOOK_ID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
			
		case BOOK_DETAILS_URL:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(URL + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case BOOK_DETAILS_HASH_VALUE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(HASH_VALUE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case BOOK_DETAILS_SIZE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(SIZE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case BOOK_DETAILS_KEY:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(KEY + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case BOOK_DETAILS_START_DATE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(START_DATE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case BOOK_DETAILS_END_DATE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(END_DATE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case BOOK_DETAILS_LICENSE_STATUS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(LICENSE_STATUS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case BOOK_DETAILS_BOOK_STATUS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(BOOK_STATUS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case BOOK_DETAILS_BOOK_PATH:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(BOOK_PATH + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case BOOK_DETAILS_IS_NEW_BOOK:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(IS_NEW_BOOK + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case BOOK_DETAILS_PURCHASED_AT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(PURCHASED_AT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		String orderBy;
		// TextUtils.isEmpty treats both null and "" as empty, so either one gives "_id ASC".
		if (TextUtils.isEmpty(sort))
			orderBy = DEFAULT_SORT_ORDER;
		else
			orderBy = sort;
		// Reassigning the parameters means the builder sees only the rewritten selection and
		// arguments; the route's term from appendWhere is joined with them by SQLiteQueryBuilder,
		// not by these helpers.
		selection = Utils.selectionStringWithAltelinId(selection);
		selectionArgs = Utils.selectionArgsWithAltelinId(selectionArgs);
		Cursor c = null;
		// Errors from the query itself are printed and swallowed, which leaves c null.
		if (mDB != null){
			try{
				// No GROUP BY or HAVING is used; rows come back in orderBy order.
				c = qb.query(mDB, projection, selection, selectionArgs, null,
						null, orderBy);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Registers the cursor on the requested URI, so later notifyChange calls on that URI reach
		// the cursor's observers.
		if(c != null)
			c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	/**
	 * Returns the directory type only for the whole-table route; the _id route and every
	 * column-filter route return the item type, and an unknown URI throws instead of returning
	 * null.
	 */
	@Override
	public String getType(Uri uri) {
		switch (URL_MATCHER.match(uri)) {

		case BOOK_DETAILS:
			return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
		case BOOK_DETAILS__ID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
		//Item type
		case BOOK_DETAILS_USER_ID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
		case BOOK_DETAILS_BOOK_ID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
		case BOOK_DETAILS_NAME:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
		case BOOK_DETAILS_URL:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
		case BOOK_DETAILS_HASH_VALUE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
		case BOOK_DETAILS_SIZE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
		case BOOK_DETAILS_KEY:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
		case BOOK_DETAILS_START_DATE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
		case BOOK_DETAILS_END_DATE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
		case BOOK_DETAILS_LICENSE_STATUS:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
		case BOOK_DETAILS_BOOK_STATUS:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
		case BOOK_DETAILS_BOOK_PATH:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
		case BOOK_DETAILS_IS_NEW_BOOK:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
		case BOOK_DETAILS_PURCHASED_AT:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

	}

	/**
	 * Accepts only the whole-table URI: copies the caller's values so the Utils rewrite works on a
	 * copy, inserts one row, and returns .../book_details/<rowId>.
	 */
	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		SQLiteDatabase mDB = null;
		try {
			mDB = dbHelper.getDatabase();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Unlike query, a missing database file ends insert early with null, before the URI is
			// even checked.
			return null;
		}
		ContentValues values;
		// A null values argument becomes an empty set, which still goes through the Utils helper
		// and the insert.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		// The helper's result replaces the copy, so what is inserted is whatever the helper
		// returns.
		values = Utils.contentValuesWithAltelinId(values);

		long rowID = 0;
		// Only BOOK_DETAILS is routed here; inserting through an _id or column URI throws
		// IllegalArgumentException.
		switch (URL_MATCHER.match(url)) {
		case BOOK_DETAILS:
			rowID = mDB.insert(TABLE_NAME, null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// SQLiteDatabase.insert returns -1 on failure, so a positive row id means success, and
		// only then is the new row's URI announced to observers.
		if (rowID > 0) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}
		// A failed insert surfaces as SQLCipher's SQLException rather than a null return.
		throw new SQLException("Failed to insert row into " + url);
	}

	/**
	 * Deletes the rows matched by the route's column term and, when present, the caller's where
	 * clause, returning the count from SQLiteDatabase.delete, or 0 when the database file is
	 * missing.
	 */
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase mDB = null;
		try {
			mDB = dbHelper.getDatabase();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
		where = Utils.selectionStringWithAltelinId(where);
		whereArgs = Utils.selectionArgsWithAltelinId(whereArgs);

		// By this point where and whereArgs are the rewritten ones from the Utils helpers, so the
		// clause joined below is the rewritten text, and its arguments bind to the ? placeholders
		// inside it.
		int count = 0;
		String segment = null;
		switch (URL_MATCHER.match(url)) {
		case BOOK_DETAILS:
			count = mDB.delete(TABLE_NAME, where, whereArgs);
			break;
		case BOOK_DETAILS__ID:
			// Taken raw from segment 1 because the "#" route admits digits only.
			segment = url.getPathSegments().get(1);
			// The route term comes first and the caller's clause is wrapped in parentheses after
			// AND, so an OR inside it cannot widen the match: where "a=? OR b=?" with
			// .../book_details/42 becomes _id=42 AND (a=? OR b=?), and an empty where leaves just
			// _id=42.
			count = mDB.delete(
					TABLE_NAME,
					_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_USER_ID:
			// Quoted the same way as in query, so .../user_id/7 gives user_id='7', followed by the
			// caller's clause as in the _id case.
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					USER_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_BOOK_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					BOOK_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_NAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					NAME
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_URL:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					URL
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_HASH_VALUE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					HASH_VALUE
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_SIZE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					SIZE
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;			
		case BOOK_DETAILS_KEY:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					KEY
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_START_DATE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					START_DATE
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_END_DATE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					END_DATE
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_LICENSE_STATUS:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					LICENSE_STATUS
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_BOOK_STATUS:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					BOOK_STATUS
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_BOOK_PATH:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					BOOK_PATH
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_IS_NEW_BOOK:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					IS_NEW_BOOK
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_PURCHASED_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					PURCHASED_AT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Observers of the requested URI are notified after every delete that reaches this point,
		// including one that removed no rows.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	/**
	 * Uses the same routes and WHERE composition as delete, but the values also pass through the
	 * Utils helper before SQLiteDatabase.update writes them to the matched rows; returns the
	 * number of rows changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// A missing database file makes update report zero rows.
		SQLiteDatabase mDB = null;
		try{
			mDB = dbHelper.getDatabase();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
		// values is replaced by the helper's result, so the update writes what the helper returns.
		values = Utils.contentValuesWithAltelinId(values);
		where = Utils.selectionStringWithAltelinId(where);
		whereArgs = Utils.selectionArgsWithAltelinId(whereArgs);
		int count = 0;
		String segment = null;
		switch (URL_MATCHER.match(uri)) {
		case BOOK_DETAILS:
			// No route term here; the rewritten where alone chooses the rows to change.
			count = mDB.update(TABLE_NAME, values, where, whereArgs);
			break;
		case BOOK_DETAILS__ID:
			// Digits only under the "#" route, so it is used unquoted: .../book_details/42 with an
			// empty where updates the rows where _id=42.
			segment = uri.getPathSegments().get(1);
			count = mDB.update(
					TABLE_NAME,
					values,
					_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_USER_ID:
			// The quoted value from segment 2 goes before the caller's clause:
			// .../book_details/book_status/2 with where "x=?" gives book_status='2' AND (x=?).
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					USER_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_BOOK_ID:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					BOOK_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_NAME:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					NAME
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_URL:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					URL
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_HASH_VALUE:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					HASH_VALUE
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_SIZE:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					SIZE
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;			
		case BOOK_DETAILS_KEY:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					KEY
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_START_DATE:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					START_DATE
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_END_DATE:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					END_DATE
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_LICENSE_STATUS:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					LICENSE_STATUS
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_BOOK_STATUS:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					BOOK_STATUS
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_BOOK_PATH:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					BOOK_PATH
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_IS_NEW_BOOK:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					IS_NEW_BOOK
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		case BOOK_DETAILS_PURCHASED_AT:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					PURCHASED_AT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// As in delete, observers of the requested URI hear of the change even when count is 0,
		// while insert notifies on the new row's URI instead.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	
}
