/*
 * Exposes one SQLCipher table, content_dynamic, through Android's content provider interface, so
 * other components read and change its rows by URI instead of SQL. A static UriMatcher turns each
 * URI into an integer code: the bare table path, the table path plus a numeric row id, or the
 * table path plus a column name and a value. query, delete and update switch on that code to build
 * a WHERE term, while insert accepts only the bare table path. onCreate must run first, because it
 * loads the SQLCipher native libraries and obtains the BooksOpenHelper that every other data
 * method asks for its database. Writes report changes through notifyChange, and query registers
 * its URI on the returned cursor so observers see them.
 */
package com.altelin.android.content.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.altelin.android.content.BooksOpenHelper;

import java.io.FileNotFoundException;
import java.util.HashMap;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ContentDynamicContentProvider extends ContentProvider {

	/**
	 * Set in onCreate and read by query, insert, delete and update; if those run while it is still
	 * null, dbHelper.getDatabase() throws a NullPointerException.
	 */
	private BooksOpenHelper dbHelper;
	/**
	 * The matcher recognizes only URIs with this authority, so a URI built with any other
	 * authority falls to the default branch of each switch and raises IllegalArgumentException.
	 */
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.contentdynamiccontentprovider";
	/**
	 * Already lower case, so the TABLE_NAME.toLowerCase() calls below yield the same text, and
	 * CONTENT_URI and _ID_FIELD_CONTENT_URI hold the same URI.
	 */
	private static final String TABLE_NAME = "content_dynamic";
	/**
	 * Each column name is also the second path segment of its column-filter URI, so renaming a
	 * constant changes both the SQL column and the public URI built from it.
	 */
	public static final String USER_ID = "user_id";
	public static final String BOOK_ID = "book_id";
	public static final String URI = "uri";
	public static final String CLASS = "class";
	public static final String PARAMETERS = "parameters";
	public static final String NAME = "name";
	public static final String IS_CONTENT = "is_content";
	public static final String IS_ASSESSMENT = "is_assessment";
	public static final String IS_HOMEWORK = "is_homework";
	public static final String SHOW_IN_LIVE_PAGE = "show_in_live_page";
	public static final String SHOW_IN_TOC = "show_in_toc";
	public static final String GLOSSARY_MEANING = "glossary_meaning";
	public static final String PASSWD = "passwd";
	public static final String SRC = "src";
	public static final String PARENT_PATH = "parent_path";
	public static final String IS_NEW_CONTENT = "is_new_content";
	public static final String FILE_TYPE = "file_type";
	public static final String _ID = "_id";
	/**
	 * Used by query whenever the caller passes a null or empty sort string.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	/**
	 * Codes returned by URL_MATCHER and switched on by query, delete, update and getType: 1 is the
	 * whole table, 2 one row by numeric id, and 3 through 18 one code per filterable column.
	 * FILE_TYPE has no code, so no filter URI exists for it.
	 */
	private static final int CONTENT_DYNAMIC = 1;
	private static final int CONTENT_DYNAMIC__ID = 2;
	private static final int CONTENT_DYNAMIC_USER_ID = 3;
	private static final int CONTENT_DYNAMIC_BOOK_ID = 4;
	private static final int CONTENT_DYNAMIC_URI = 5;
	private static final int CONTENT_DYNAMIC_CLASS = 6;
	private static final int CONTENT_DYNAMIC_PARAMETERS = 7;
	private static final int CONTENT_DYNAMIC_NAME = 8;
	private static final int CONTENT_DYNAMIC_IS_CONTENT = 9;
	private static final int CONTENT_DYNAMIC_IS_ASSESSMENT = 10;
	private static final int CONTENT_DYNAMIC_IS_HOMEWORK = 11;
	private static final int CONTENT_DYNAMIC_SHOW_IN_LIVE_PAGE = 12;
	private static final int CONTENT_DYNAMIC_SHOW_IN_TOC = 13;
	private static final int CONTENT_DYNAMIC_GLOSSARY_MEANING = 14;
	private static final int CONTENT_DYNAMIC_PASSWD = 15;
	private static final int CONTENT_DYNAMIC_SRC = 16;
	private static final int CONTENT_DYNAMIC_PARENT_PATH = 17;
	private static final int CONTENT_DYNAMIC_IS_NEW_CONTENT = 18;

	/**
	 * Insert accepts only this form, and the URI it returns is this one with the new row id
	 * appended.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	/**
	 * Same text as CONTENT_URI; appending a row id to it, as ContentUris.withAppendedId does,
	 * gives a URI matched by CONTENT_DYNAMIC__ID.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase());
	/**
	 * Column-filter prefixes: a caller appends the wanted value as one more path segment, e.g.
	 * Uri.withAppendedPath(BOOK_ID_FIELD_CONTENT_URI, "42") gives .../content_dynamic/book_id/42,
	 * which matches CONTENT_DYNAMIC_BOOK_ID. Used without a value, a prefix has two segments and
	 * matches no pattern.
	 */
	public static final Uri USER_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + USER_ID);
	public static final Uri BOOK_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + BOOK_ID);
	public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
			+ "/" + URI);
	public static final Uri CLASS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + CLASS);
	public static final Uri PARAMETERS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + PARAMETERS);
	public static final Uri NAME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + NAME);
	public static final Uri IS_CONTENT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + IS_CONTENT);
	public static final Uri IS_ASSESSMENT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + IS_ASSESSMENT);
	public static final Uri IS_HOMEWORK_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + IS_HOMEWORK);
	public static final Uri SHOW_IN_LIVE_PAGE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + SHOW_IN_LIVE_PAGE);
	public static final Uri SHOW_IN_TOC__FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + SHOW_IN_TOC);
	public static final Uri GLOSSARY_MEANING_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + GLOSSARY_MEANING);
	public static final Uri PASSWD_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + PASSWD);
	public static final Uri SRC_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
			+ "/" + SRC);
	public static final Uri PARENT_PATH_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + PARENT_PATH);
	public static final Uri IS_NEW_CONTENT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + IS_NEW_CONTENT);

	/**
	 * Maps each column name a caller may request to the same name; query installs it only for the
	 * whole-table URI. Besides the constants above it lists guid, is_streamable, target_guid and
	 * parent_guid, which have no constant of their own.
	 */
	private static HashMap<String, String> CONTENT_DYNAMIC_PROJECTION_MAP;

	/**
	 * Filled once in the static block and shared by every instance; after that it is only read
	 * through match().
	 */
	private static final UriMatcher URL_MATCHER;

	static {
		// NO_MATCH is the root code, so a URI not added below yields -1 and reaches the default
		// branch of each switch.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), CONTENT_DYNAMIC);
		// "#" matches one segment made only of digits, so .../content_dynamic/17 gives
		// CONTENT_DYNAMIC__ID while .../content_dynamic/abc matches nothing. query, delete and
		// update place this segment into SQL unquoted, and the pattern is what limits it to
		// digits.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", CONTENT_DYNAMIC__ID);
		// "*" matches any single segment, so the value is the third segment, index 2 of
		// getPathSegments(). A value holding a slash must be percent-encoded, as withAppendedPath
		// does; getPathSegments() decodes it, so "a/b" reaches the SQL as 'a/b'. Left unencoded,
		// the slash adds a segment and the URI matches nothing.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + USER_ID + "/*", CONTENT_DYNAMIC_USER_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + BOOK_ID + "/*", CONTENT_DYNAMIC_BOOK_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + URI + "/*", CONTENT_DYNAMIC_URI);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + CLASS + "/*", CONTENT_DYNAMIC_CLASS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PARAMETERS + "/*", CONTENT_DYNAMIC_PARAMETERS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + NAME + "/*", CONTENT_DYNAMIC_NAME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + IS_CONTENT + "/*", CONTENT_DYNAMIC_IS_CONTENT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + IS_ASSESSMENT + "/*",
				CONTENT_DYNAMIC_IS_ASSESSMENT);
		URL_MATCHER
				.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + IS_HOMEWORK + "/*", CONTENT_DYNAMIC_IS_HOMEWORK);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SHOW_IN_LIVE_PAGE + "/*",
				CONTENT_DYNAMIC_SHOW_IN_LIVE_PAGE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SHOW_IN_TOC + "/*",
				CONTENT_DYNAMIC_SHOW_IN_TOC);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + GLOSSARY_MEANING + "/*",
				CONTENT_DYNAMIC_GLOSSARY_MEANING);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PASSWD + "/*", CONTENT_DYNAMIC_PASSWD);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SRC + "/*", CONTENT_DYNAMIC_SRC);
		URL_MATCHER
				.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PARENT_PATH + "/*", CONTENT_DYNAMIC_PARENT_PATH);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + IS_NEW_CONTENT + "/*",
				CONTENT_DYNAMIC_IS_NEW_CONTENT);

		// Keys and values are identical, so the builder passes requested names through unchanged
		// for whole-table queries.
		CONTENT_DYNAMIC_PROJECTION_MAP = new HashMap<String, String>();
		CONTENT_DYNAMIC_PROJECTION_MAP.put(_ID, _ID);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(USER_ID, USER_ID);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(BOOK_ID, BOOK_ID);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(URI, URI);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(CLASS, CLASS);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(PARAMETERS, PARAMETERS);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(NAME, NAME);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(IS_CONTENT, IS_CONTENT);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(IS_ASSESSMENT, IS_ASSESSMENT);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(IS_HOMEWORK, IS_HOMEWORK);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(SHOW_IN_LIVE_PAGE, SHOW_IN_LIVE_PAGE);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(SHOW_IN_TOC, SHOW_IN_TOC);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(GLOSSARY_MEANING, GLOSSARY_MEANING);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(PASSWD, PASSWD);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(SRC, SRC);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(PARENT_PATH, PARENT_PATH);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(IS_NEW_CONTENT, IS_NEW_CONTENT);
		CONTENT_DYNAMIC_PROJECTION_MAP.put(FILE_TYPE, FILE_TYPE);
		CONTENT_DYNAMIC_PROJECTION_MAP.put("guid", "guid");
		CONTENT_DYNAMIC_PROJECTION_MAP.put("is_streamable", "is_streamable");
		CONTENT_DYNAMIC_PROJECTION_MAP.put("target_guid", "target_guid");
		CONTENT_DYNAMIC_PROJECTION_MAP.put("parent_guid", "parent_guid");

	}

	/**
	 * Static, so all instances in the process share it and the native libraries load at most once.
	 * It becomes true only after loadLibs returns, so a failed load is tried again on the next
	 * onCreate.
	 */
	private static boolean libLoaded = false;
	/**
	 * Holds 21 names: every projection-map key except _id. Inside query a parameter with the same
	 * name hides this field, so the caller's array is the one passed to the builder there.
	 */
	public static final String[] projection = { USER_ID, BOOK_ID, URI, CLASS, PARAMETERS, NAME, IS_CONTENT,
			IS_ASSESSMENT, IS_HOMEWORK, SHOW_IN_LIVE_PAGE, SHOW_IN_TOC, GLOSSARY_MEANING, PASSWD, SRC, PARENT_PATH,
			IS_NEW_CONTENT, "guid", "is_streamable", "target_guid", "parent_guid", "file_type" };

	/**
	 * Loads SQLCipher's native code before any database is opened, then replaces dbHelper with the
	 * instance from BooksOpenHelper.getDatabaseInstance. A load failure is only printed, so this
	 * can still return true. It returns false, which tells the platform the provider did not
	 * start, only when the helper is null.
	 */
	public boolean onCreate() {
		if (!libLoaded) {
			try {
				net.sqlcipher.database.SQLiteDatabase.loadLibs(getContext());
				libLoaded = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Closes a helper left by an earlier onCreate before the field is overwritten.
		if (dbHelper != null) {
			dbHelper.close();
		}
		dbHelper = BooksOpenHelper.getDatabaseInstance(this.getContext());
		return dbHelper == null ? false : true;
	}

	/**
	 * Picks the table and an extra WHERE term from the URI, then lets SQLiteQueryBuilder join that
	 * term to the caller's selection with AND. For .../content_dynamic/name/Intro with selection
	 * "is_homework=?" and args {"1"}, the rows must satisfy both name='Intro' and is_homework=?.
	 * The selection args bind only to the caller's placeholders, since the URI term has none.
	 */
	public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sort) {

		Cursor c = null;
		SQLiteDatabase mDB = null;
		try {
			// getDatabase can throw FileNotFoundException; it is rethrown as net.sqlcipher's
			// SQLException carrying the message, so the overridden method needs no throws clause.
			// insert, delete and update open the database the same way.
			mDB = dbHelper.getDatabase();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			throw new SQLException("Cannot open database: " + e1.getMessage());
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (URL_MATCHER.match(url)) {
		case CONTENT_DYNAMIC:
			qb.setTables(TABLE_NAME);
			// The map is installed only in this branch; the filtered branches below hand the
			// caller's projection to the builder as given.
			qb.setProjectionMap(CONTENT_DYNAMIC_PROJECTION_MAP);
			break;
		case CONTENT_DYNAMIC__ID:
			qb.setTables(TABLE_NAME);
			// Segment 1 holds the digits matched by "#", e.g. .../content_dynamic/17 gives the
			// term _id=17.
			qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
			break;
		case CONTENT_DYNAMIC_USER_ID:
			qb.setTables(TABLE_NAME);
			// sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so
			// a value a'b becomes user_id='a''b'. Segment 2 is the value, after the table and
			// column segments; the branches below repeat this for their own column.
			qb.appendWhere(USER_ID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case CONTENT_DYNAMIC_BOOK_ID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(BOOK_ID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case CONTENT_DYNAMIC_URI:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(URI + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case CONTENT_DYNAMIC_CLASS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(CLASS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case CONTENT_DYNAMIC_PARAMETERS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(PARAMETERS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case CONTENT_DYNAMIC_NAME:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(NAME + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case CONTENT_DYNAMIC_IS_CONTENT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(IS_CONTENT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case CONTENT_DYNAMIC_IS_ASSESSMENT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(IS_ASSESSMENT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case CONTENT_DYNAMIC_IS_HOMEWORK:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(IS_HOMEWORK + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case CONTENT_DYNAMIC_SHOW_IN_LIVE_PAGE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(SHOW_IN_LIVE_PAGE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case CONTENT_DYNAMIC_SHOW_IN_TOC:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(SHOW_IN_TOC + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case CONTENT_DYNAMIC_GLOSSARY_MEANING:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(GLOSSARY_MEANING + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case CONTENT_DYNAMIC_PASSWD:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(PASSWD + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case CONTENT_DYNAMIC_SRC:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(SRC + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case CONTENT_DYNAMIC_PARENT_PATH:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(PARENT_PATH + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case CONTENT_DYNAMIC_IS_NEW_CONTENT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(IS_NEW_CONTENT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		default:
			// Unmatched URIs stop here before any SQL runs, though the database was already opened
			// above.
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// If no sort order is specified, use the default
		String orderBy;
		// isEmpty is true for both null and "", so either one falls back to "_id ASC".
		if (TextUtils.isEmpty(sort)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sort;
		}

		try {
			// groupBy and having are null, so no grouping is applied to the result.
			c = qb.query(mDB, projection, selection, selectionArgs, null, null, orderBy);

			// Tell the cursor what uri to watch, so it knows when its source
			// data changes
			c.setNotificationUri(getContext().getContentResolver(), url);
		} catch (SQLiteException e) {
			// Only this exception type is caught; c then stays null and null is returned, so
			// callers have to check the cursor before use. Other exceptions propagate to the
			// caller.
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Gives the dir type for the bare table path and for the numeric-id path, and the item type
	 * for each column-filter path; an unmatched URI throws like the other methods.
	 */
	public String getType(Uri url) {
		String type;
		switch (URL_MATCHER.match(url)) {
		case CONTENT_DYNAMIC_USER_ID:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		case CONTENT_DYNAMIC_BOOK_ID:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		case CONTENT_DYNAMIC__ID:
			type = "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		case CONTENT_DYNAMIC_URI:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		case CONTENT_DYNAMIC_CLASS:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		case CONTENT_DYNAMIC_PARAMETERS:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		case CONTENT_DYNAMIC_NAME:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		case CONTENT_DYNAMIC_IS_CONTENT:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		case CONTENT_DYNAMIC_IS_ASSESSMENT:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		case CONTENT_DYNAMIC_IS_HOMEWORK:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		case CONTENT_DYNAMIC_SHOW_IN_LIVE_PAGE:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		case CONTENT_DYNAMIC_SHOW_IN_TOC:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		case CONTENT_DYNAMIC_GLOSSARY_MEANING:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		case CONTENT_DYNAMIC_PASSWD:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		case CONTENT_DYNAMIC_SRC:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		case CONTENT_DYNAMIC_PARENT_PATH:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		case CONTENT_DYNAMIC_IS_NEW_CONTENT:
			type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;

		case CONTENT_DYNAMIC:
			type = "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers." + TABLE_NAME;
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		return type;
	}

	/**
	 * Accepts only the bare table URI and returns it with the new row id appended, e.g.
	 * .../content_dynamic/5. Observers are notified on that id URI, not on the URI passed in. A
	 * failed insert throws instead of returning null.
	 */
	public Uri insert(Uri url, ContentValues initialValues) {
		// Validate the requested uri
		SQLiteDatabase mDB = null;
		try {
			mDB = dbHelper.getDatabase();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			throw new SQLException("Cannot open database: " + e1.getMessage());
		}
		ContentValues values;
		// The row is built from a copy, so the caller's ContentValues is left as passed; a null
		// argument becomes an empty set of values.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		// The check runs after the database is opened, so an unknown URI still opens it before
		// IllegalArgumentException is thrown.
		if (URL_MATCHER.match(url) != CONTENT_DYNAMIC) {
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		long rowID = mDB.insert(TABLE_NAME, null, values);
		// mDB.insert returns the new row id, or -1 when the insert fails; only a positive id
		// counts as success, and anything else reaches the SQLException below.
		if (rowID > 0) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		throw new SQLException("Failed to insert row into " + url);
	}

	/**
	 * Deletes the rows the URI selects, narrowed by the caller's where, and returns the count
	 * removed. For .../content_dynamic/book_id/42 with where "is_new_content=?" the clause is
	 * book_id='42' AND (is_new_content=?); the parentheses keep an OR inside the caller's clause
	 * from widening the match.
	 */
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase mDB = null;
		try {
			mDB = dbHelper.getDatabase();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			throw new SQLException("Cannot open database: " + e1.getMessage());
		}
		int count;
		String segment;
		switch (URL_MATCHER.match(url)) {
		case CONTENT_DYNAMIC:
			// For the bare table URI the caller's where is used alone; a null where deletes every
			// row of the table.
			count = mDB.delete(TABLE_NAME, where, whereArgs);
			break;

		case CONTENT_DYNAMIC__ID:
			segment = url.getPathSegments().get(1);
			// The digits from the "#" pattern go in unquoted, e.g. _id=17, or _id=17 AND (...)
			// when a where is given.
			count = mDB.delete(TABLE_NAME, _ID + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_USER_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, USER_ID + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_BOOK_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, BOOK_ID + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_URI:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, URI + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_CLASS:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, CLASS + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_PARAMETERS:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, PARAMETERS + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_NAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, NAME + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_IS_CONTENT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, IS_CONTENT + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_IS_ASSESSMENT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, IS_ASSESSMENT + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_IS_HOMEWORK:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, IS_HOMEWORK + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_SHOW_IN_LIVE_PAGE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, SHOW_IN_LIVE_PAGE + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_SHOW_IN_TOC:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, SHOW_IN_TOC + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_GLOSSARY_MEANING:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, GLOSSARY_MEANING + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_PASSWD:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, PASSWD + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_SRC:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, SRC + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_PARENT_PATH:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, PARENT_PATH + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_IS_NEW_CONTENT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, IS_NEW_CONTENT + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Every matched URI is announced, even when count is 0; observers registered on it, or on
		// an ancestor URI with descendants enabled, are notified.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	/**
	 * Handles URIs as delete does: the path term is joined by AND to the caller's where in
	 * parentheses, values holds the columns to change, and the result is the number of rows
	 * updated. For .../content_dynamic/parent_path/ch1 with values {is_new_content=0} and a null
	 * where, each row whose parent_path is 'ch1' gets is_new_content 0.
	 */
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase mDB = null;
		try {
			mDB = dbHelper.getDatabase();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			throw new SQLException("Cannot open database: " + e1.getMessage());
		}

		int count;
		String segment;
		switch (URL_MATCHER.match(url)) {
		case CONTENT_DYNAMIC:
			// For the bare table URI values are applied with only the caller's where; a null where
			// updates every row.
			count = mDB.update(TABLE_NAME, values, where, whereArgs);
			break;

		case CONTENT_DYNAMIC__ID:
			segment = url.getPathSegments().get(1);
			// The id comes from the "#" pattern, so the clause is _id=17 AND (...) when where is
			// given and plain _id=17 otherwise.
			count = mDB.update(TABLE_NAME, values, _ID + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_USER_ID:
			// Quoted and escaped as in query, so the value is compared as a text literal.
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, USER_ID + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_BOOK_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, BOOK_ID + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_URI:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, URI + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_CLASS:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, CLASS + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_PARAMETERS:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, PARAMETERS + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_NAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, NAME + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_IS_CONTENT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, IS_CONTENT + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_IS_ASSESSMENT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, IS_ASSESSMENT + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_IS_HOMEWORK:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, IS_HOMEWORK + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_SHOW_IN_LIVE_PAGE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, SHOW_IN_LIVE_PAGE + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_SHOW_IN_TOC:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, SHOW_IN_TOC + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_GLOSSARY_MEANING:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, GLOSSARY_MEANING + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_PASSWD:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, PASSWD + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_SRC:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, SRC + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_PARENT_PATH:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, PARENT_PATH + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CONTENT_DYNAMIC_IS_NEW_CONTENT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, IS_NEW_CONTENT + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Observers of the matched URI are notified after each update, including one that changed
		// no rows.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
}
