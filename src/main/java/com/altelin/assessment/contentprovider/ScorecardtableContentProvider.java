/*
 * Exposes the SQLite table scorecardtable through an Android content provider, mapping content
 * URIs to whole-table, single-row and single-column-value operations. A static UriMatcher turns
 * each incoming URI into an integer code, and query, getType, delete and update switch on that
 * code to pick a WHERE clause built from the URI path, while insert accepts only the whole-table
 * URI. Every caller-supplied selection first passes through checkedSelection, which compiles it
 * against the table and wraps it in parentheses, and then through Utils helpers together with its
 * arguments before reaching the database. onCreate must run before the other methods, since they
 * all use the shared dbHelper. Writes call notifyChange on the ContentResolver so cursors
 * registered by query can refresh.
 */
package com.altelin.assessment.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import com.altelin.android.lib.utils.Utils;
import com.altelin.assessment.datahelper.DataHelper;

import java.util.HashMap;

/**
 * Provider whose URI space is a base path for the whole table, a numeric child for one row by _id,
 * and a two-segment child of the form column/value for rows whose column equals the given text.
 */
public class ScorecardtableContentProvider extends ContentProvider {
	/**
	 * Used both as the SQL table name and as the first URI path segment; it is already lowercase,
	 * so the toLowerCase calls below leave it unchanged.
	 */
	private static final String TABLE_NAME = "scorecardtable";
	/**
	 * Authority every URI is registered under in the matcher; a URI with any other authority gets
	 * NO_MATCH and each switch below throws IllegalArgumentException.
	 */
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.common.app.assessment.contentproviders.scorecardtablecontentprovider";
	/**
	 * Match codes returned by URL_MATCHER; each must be unique, because every switch in this class
	 * dispatches on them and a shared value would send two URI shapes down the same branch.
	 */
	private static final int SCORECARDTABLE = 1;
	/**
	 * Code for the base path followed by a numeric segment, which the handlers read as a row _id
	 * from path segment 1.
	 */
	private static final int SCORECARDTABLE__ID = 2;
	/**
	 * Codes from here to SCORECARDTABLE_SYNC each stand for a base/column/value URI, where path
	 * segment 2 carries the value compared against that column.
	 */
	private static final int SCORECARDTABLE_USER_ID = 3;
	private static final int SCORECARDTABLE_UID = 4;
	private static final int SCORECARDTABLE_PUBLISH_ID = 5;
	private static final int SCORECARDTABLE_VERSION_NUMBER = 6;
	private static final int SCORECARDTABLE_DISPLAY_NAME = 7;
	private static final int SCORECARDTABLE_URI = 8;
	private static final int SCORECARDTABLE_MARKS = 9;
	private static final int SCORECARDTABLE_ATTEMPT = 10;
	private static final int SCORECARDTABLE_CLASS = 11;
	private static final int SCORECARDTABLE_EDIT = 12;
	private static final int SCORECARDTABLE_LAST_MODIFIED = 13;
	private static final int SCORECARDTABLE_PERCENTAGE = 14;
	private static final int SCORECARDTABLE_TIME_TAKEN_PER_QUESTION = 15;
	private static final int SCORECARDTABLE_PLAY_ORDER = 16;
	private static final int SCORECARDTABLE_ATTEMPT_ORDER = 17;
	private static final int SCORECARDTABLE_PARAMS = 18;
	private static final int SCORECARDTABLE_BOOKID = 19;
	private static final int SCORECARDTABLE_QUESTIONS_ATTEMPT_DATA = 20;
	private static final int SCORECARDTABLE_EXTRAS1 = 21;
	private static final int SCORECARDTABLE_EXTRAS2 = 22;
	private static final int SCORECARDTABLE_SYNC = 23;

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	/**
	 * Same string as CONTENT_URI, because lowercasing the table name changes nothing; a caller
	 * appends a numeric id to reach the single-row match.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	public static final Uri USER_ID_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/user_id");
	public static final Uri UID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uid");
	public static final Uri PUBLISH_ID_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/publish_id");
	public static final Uri VERSION_NUMBER_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/version_number");
	public static final Uri DISPLAY_NAME_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/display_name");
	public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uri");
	public static final Uri MARKS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/marks");
	public static final Uri ATTEMPT_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/attempt");
	public static final Uri CLASS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/class");
	public static final Uri EDIT_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/edit");
	public static final Uri LAST_MODIFIED_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/last_modified");
	public static final Uri PERCENTAGE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/percentage");
	public static final Uri TIME_TAKEN_PER_QUESTION_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/time_taken_per_question");
	public static final Uri PLAY_ORDER_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/play_order");
	public static final Uri ATTEMPT_ORDER_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/attempt_order");
	public static final Uri PARAMS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/params");
	public static final Uri BOOKID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/bookid");
	public static final Uri QUESTIONS_ATTEMPT_DATA_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/questions_attempt_data");
	public static final Uri EXTRAS1_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/extras1");
	public static final Uri EXTRAS2_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/extras2");
	public static final Uri SYNC_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/sync");
	/**
	 * Built once in the static block; shared by all provider instances and read without locking,
	 * because UriMatcher is only queried after setup.
	 */
	private static final UriMatcher URL_MATCHER;
	/**
	 * Used by query when the caller passes a null or empty sort string.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";
	/**
	 * Identity column map set on the query builder only for the whole-table URI, so a projection
	 * that names a column missing from it is rejected there. Filled in the static block.
	 */
	private static HashMap<String, String> SCORECARDTABLE_PROJECTION_MAP;
	/**
	 * Column-name constants; each value matches a URI path segment registered in the static block
	 * and a key in SCORECARDTABLE_PROJECTION_MAP, so renaming one means changing all three places.
	 */
	public static final String _ID = "_id";
	public static final String USER_ID = "user_id";
	public static final String UID = "uid";
	public static final String PUBLISH_ID = "publish_id";
	public static final String VERSION_NUMBER = "version_number";
	public static final String DISPLAY_NAME = "display_name";
	public static final String URI = "uri";
	public static final String MARKS = "marks";
	public static final String ATTEMPT = "attempt";
	public static final String CLASS = "class";
	public static final String EDIT = "edit";
	public static final String LAST_MODIFIED = "last_modified";
	public static final String PERCENTAGE = "percentage";
	public static final String TIME_TAKEN_PER_QUESTION = "time_taken_per_question";
	public static final String PLAY_ORDER = "play_order";
	public static final String ATTEMPT_ORDER = "attempt_order";
	public static final String PARAMS = "params";
	public static final String BOOKID = "bookid";
	public static final String QUESTIONS_ATTEMPT_DATA = "questions_attempt_data";
	public static final String EXTRAS1 = "extras1";
	public static final String EXTRAS2 = "extras2";
	public static final String SYNC = "sync";

	/**
	 * Set in onCreate and used by every CRUD method to open the database afresh on each call.
	 */
	private DataHelper dbHelper;

	/**
	 * The second DataHelper argument is passed through unchanged. A constructor never yields null,
	 * so this returns true unless the constructor throws.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new DataHelper(getContext(), true);
		return (dbHelper == null) ? false : true;
	}

	/**
	 * Builds a strict SQLiteQueryBuilder whose table and fixed WHERE part come from the matched
	 * URI, adds the checked caller selection, and returns a cursor that watches the request URI.
	 * Unknown URIs throw IllegalArgumentException before the database is touched beyond opening
	 * it.
	 */
	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {

		SQLiteDatabase mDB = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Strict mode makes the builder validate the assembled query, which guards the appendWhere
		// text and the caller selection from being mixed in unexpected ways.
		qb.setStrict(true);
		switch (URL_MATCHER.match(url)) {

		// Only this branch installs the projection map; the row and column branches below pass the
		// caller's projection straight to SQL.
		case SCORECARDTABLE:
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(SCORECARDTABLE_PROJECTION_MAP);
			break;
		case SCORECARDTABLE__ID:
			qb.setTables(TABLE_NAME);
			// The "#" pattern in the matcher guarantees this segment is all digits, which is why
			// it is concatenated without quoting; /scorecardtable/7 yields _id=7.
			qb.appendWhere("_id=" + url.getPathSegments().get(1));
			break;
		case SCORECARDTABLE_USER_ID:
			qb.setTables(TABLE_NAME);
			// sqlEscapeString wraps the value in single quotes and doubles any inner quote, so
			// /scorecardtable/user_id/ab'c becomes user_id='ab''c'. Every column branch below
			// follows this pattern and compares as a quoted literal, so numeric columns are
			// matched against text.
			qb.appendWhere("user_id=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_UID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("uid=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_PUBLISH_ID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("publish_id=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_VERSION_NUMBER:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("version_number="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_DISPLAY_NAME:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("display_name=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_URI:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("uri=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_MARKS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("marks=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_ATTEMPT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("attempt=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_CLASS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("class=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_EDIT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("edit=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_LAST_MODIFIED:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("last_modified="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_PERCENTAGE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("percentage=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_TIME_TAKEN_PER_QUESTION:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("time_taken_per_question="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_PLAY_ORDER:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("play_order=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_ATTEMPT_ORDER:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("attempt_order="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_PARAMS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("params=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_BOOKID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("bookid=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_QUESTIONS_ATTEMPT_DATA:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("questions_attempt_data="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_EXTRAS1:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("extras1=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_EXTRAS2:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("extras2=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case SCORECARDTABLE_SYNC:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("sync=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		default:
			// Reached for any URI not registered in the static block, including a column URI
			// without its value segment.
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		String orderBy;
		// TextUtils.isEmpty treats both null and "" as empty, so either falls back to "_id ASC".
		if (TextUtils.isEmpty(sort)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sort;
		}

		// The selection is checked and parenthesised before Utils.selectionStringWithUserId sees
		// it, and the arguments go through Utils.selectionArgsWithUserId separately; the two
		// helpers must stay paired so placeholder count and argument count agree. Group-by and
		// having are not supported here.
		Cursor c = qb.query(mDB, projection, Utils.selectionStringWithUserId(checkedSelection(mDB, selection)), Utils.selectionArgsWithUserId(selectionArgs), null,null, orderBy);
		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), url);
		// The caller owns the cursor and must close it.
		return c;
	}

	/**
	 * Returns the directory MIME type only for the whole-table URI; the row URI and every
	 * column/value URI report the item type, even though a column match can return many rows.
	 */
	@Override
	public String getType(Uri url) {
		switch (URL_MATCHER.match(url)) {

		case SCORECARDTABLE:
			return "vnd.android.cursor.dir/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE__ID:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_USER_ID:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_UID:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_PUBLISH_ID:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_VERSION_NUMBER:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_DISPLAY_NAME:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_URI:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_MARKS:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_ATTEMPT:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_CLASS:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_EDIT:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_LAST_MODIFIED:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_PERCENTAGE:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_TIME_TAKEN_PER_QUESTION:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_PLAY_ORDER:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_ATTEMPT_ORDER:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_PARAMS:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_BOOKID:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_QUESTIONS_ATTEMPT_DATA:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_EXTRAS1:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_EXTRAS2:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		case SCORECARDTABLE_SYNC:
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";
		default:
			// Unknown URIs throw rather than return null, so callers must register only the URIs
			// listed in the static block.
			throw new IllegalArgumentException("Unknown URL " + url);
		}
	}

	/**
	 * Inserts one row and returns its item URI; only the whole-table URI is accepted, and any row
	 * or column URI throws IllegalArgumentException.
	 */
	@Override
	public Uri insert(Uri url, ContentValues initialValues) {

		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		ContentValues values;
		// Copying protects the caller's ContentValues from the changes made below; a null argument
		// becomes an empty set.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// Values are replaced by whatever Utils.contentValuesWithUserId returns, so any column
		// that helper sets reaches the database alongside the caller's values.
		values = Utils.contentValuesWithUserId(values);

		long rowID;
		switch (URL_MATCHER.match(url)) {
		case SCORECARDTABLE:

			// SQLiteDatabase.insert returns -1 on failure; only a positive row id is treated as
			// success.
			rowID = mDB.insert(TABLE_NAME, TABLE_NAME, values);
			if (rowID > 0) {
				Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
				// Observers are notified on the new row's URI rather than on the request URI.
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			}
			// Falling out of the switch means the insert gave no positive id, which ends in the
			// SQLException below.
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Thrown for a failed insert so the caller never receives a URI for a row that was not
		// written.
		throw new SQLException("Failed to insert row into " + url);
	}

	/**
	 * Deletes rows chosen by the URI plus the checked caller selection and returns how many rows
	 * were removed, notifying observers of the request URI afterwards.
	 */
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {

		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		// Setting default values for user id to prevent
		// deletions of data for some other user
		int count;
		// Holds the raw _id digits or the quoted column value taken from the path for the branch
		// that runs.
		String segment = "";

		where=Utils.selectionStringWithUserId(checkedSelection(mDB, where));
		// The rewrite happens before the switch, so every branch, including the row and column
		// ones, receives the already checked and parenthesised clause.
		whereArgs=Utils.selectionArgsWithUserId(whereArgs);
		
		switch (URL_MATCHER.match(url)) {
		case SCORECARDTABLE:
			// For the base URI the caller's clause is the whole filter; when it comes back empty
			// from the helpers, SQLiteDatabase.delete removes all rows.
			count = mDB.delete(TABLE_NAME, where, whereArgs);
			break;
		case SCORECARDTABLE__ID:

			// Safe to concatenate unquoted because the "#" match admits only digits.
			segment = url.getPathSegments().get(1);
			// With segment 7 and a rewritten where of "(marks>?)" the clause is _id=7 AND
			// ((marks>?)); an empty where leaves just _id=7, and whereArgs bind only to
			// placeholders inside the caller part.
			count = mDB.delete(
					TABLE_NAME,
					"_id=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_USER_ID:

			// Quoted as a literal, so /scorecardtable/user_id/u1 builds user_id='u1'; every column
			// branch below repeats this shape with its own column name.
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"user_id=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_UID:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"uid=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_PUBLISH_ID:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"publish_id=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_VERSION_NUMBER:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"version_number=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_DISPLAY_NAME:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"display_name=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_URI:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"uri=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_MARKS:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"marks=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_ATTEMPT:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"attempt=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_CLASS:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"class=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_EDIT:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"edit=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_LAST_MODIFIED:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"last_modified=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_PERCENTAGE:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"percentage=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_TIME_TAKEN_PER_QUESTION:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"time_taken_per_question=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_PLAY_ORDER:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"play_order=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_ATTEMPT_ORDER:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"attempt_order=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_PARAMS:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"params=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_BOOKID:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"bookid=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_QUESTIONS_ATTEMPT_DATA:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"questions_attempt_data=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_EXTRAS1:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"extras1=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_EXTRAS2:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"extras2=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_SYNC:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"sync=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Notification is sent even when count is zero, so observers may refresh without any row
		// having changed.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	/**
	 * Mirrors delete: the URI picks a fixed clause, the checked caller selection is ANDed after
	 * it, and the number of changed rows is returned.
	 */
	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {

		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		// Setting default values for user id to prevent
		// updations of data for some other user
		int count;
		String segment = "";

		where=Utils.selectionStringWithUserId(checkedSelection(mDB, where));
		// As in delete, both selection and arguments are rewritten before dispatch so all branches
		// share the same caller filter.
		whereArgs=Utils.selectionArgsWithUserId(whereArgs);
		
		switch (URL_MATCHER.match(url)) {
		case SCORECARDTABLE:
			// With an empty rewritten clause, SQLiteDatabase.update changes every row in the
			// table.
			count = mDB.update(TABLE_NAME, values, where, whereArgs);
			break;
		case SCORECARDTABLE__ID:

			// Digits only, guaranteed by the "#" match, so unquoted concatenation yields a numeric
			// comparison.
			segment = url.getPathSegments().get(1);
			// The values argument is passed as given; unlike insert, it does not go through
			// Utils.contentValuesWithUserId.
			count = mDB.update(TABLE_NAME, values, "_id=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_USER_ID:

			// Same quoting as in delete, for example update via /scorecardtable/uid/x9 filters on
			// uid='x9' plus the caller clause.
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "user_id=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_UID:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "uid=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_PUBLISH_ID:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "publish_id=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_VERSION_NUMBER:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "version_number=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_DISPLAY_NAME:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "display_name=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_URI:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "uri=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_MARKS:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "marks=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_ATTEMPT:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "attempt=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_CLASS:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "class=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_EDIT:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "edit=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_LAST_MODIFIED:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "last_modified=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_PERCENTAGE:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "percentage=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_TIME_TAKEN_PER_QUESTION:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values,
					"time_taken_per_question=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_PLAY_ORDER:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "play_order=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_ATTEMPT_ORDER:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "attempt_order=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_PARAMS:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "params=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_BOOKID:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "bookid=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_QUESTIONS_ATTEMPT_DATA:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values,
					"questions_attempt_data=" + segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_EXTRAS1:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "extras1=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_EXTRAS2:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "extras2=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case SCORECARDTABLE_SYNC:

			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, "sync=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// As in delete, observers of the request URI are notified regardless of how many rows
		// changed.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	/**
	 * Compiles SELECT COUNT(*) FROM scorecardtable WHERE (selection) to make SQLite parse the
	 * clause against the real table; a clause that does not parse makes compileStatement throw
	 * before any query, delete or update runs. The statement is closed unexecuted. Null or empty
	 * input comes back unchanged, otherwise the parenthesised form is returned.
	 */
	private static String checkedSelection(SQLiteDatabase db, String selection) {
		if (TextUtils.isEmpty(selection)) {
			return selection;
		}
		// Parentheses keep the clause one unit when later joined with AND, so "a=1 OR b=2" becomes
		// "(a=1 OR b=2)" and the OR cannot escape the fixed _id or column condition.
		String wrapped = "(" + selection + ")";
		SQLiteStatement statement = db.compileStatement("SELECT COUNT(*) FROM "
				+ TABLE_NAME + " WHERE " + wrapped);
		statement.close();
		return wrapped;
	}

	static {
		// NO_MATCH is the code returned for unregistered URIs, which every switch sends to its
		// default branch.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), SCORECARDTABLE);
		// "#" matches a single all-digit segment; the column patterns below use "*", which matches
		// any single segment, so a value containing "/" will not match.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#",
				SCORECARDTABLE__ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/user_id/*",
				SCORECARDTABLE_USER_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/uid/*",
				SCORECARDTABLE_UID);
		URL_MATCHER.addURI(AUTHORITY,
				TABLE_NAME.toLowerCase() + "/publish_id/*",
				SCORECARDTABLE_PUBLISH_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/version_number/*", SCORECARDTABLE_VERSION_NUMBER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/display_name/*", SCORECARDTABLE_DISPLAY_NAME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/uri/*",
				SCORECARDTABLE_URI);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/marks/*",
				SCORECARDTABLE_MARKS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/attempt/*",
				SCORECARDTABLE_ATTEMPT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/class/*",
				SCORECARDTABLE_CLASS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/edit/*",
				SCORECARDTABLE_EDIT);
		URL_MATCHER.addURI(AUTHORITY,
				TABLE_NAME.toLowerCase() + "/last_modified/*",
				SCORECARDTABLE_LAST_MODIFIED);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/percentage/*", SCORECARDTABLE_PERCENTAGE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/time_taken_per_question/*",
				SCORECARDTABLE_TIME_TAKEN_PER_QUESTION);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/play_order/*", SCORECARDTABLE_PLAY_ORDER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/attempt_order/*", SCORECARDTABLE_ATTEMPT_ORDER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/params/*",
				SCORECARDTABLE_PARAMS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/bookid/*",
				SCORECARDTABLE_BOOKID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/questions_attempt_data/*",
				SCORECARDTABLE_QUESTIONS_ATTEMPT_DATA);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/extras1/*",
				SCORECARDTABLE_EXTRAS1);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/extras2/*",
				SCORECARDTABLE_EXTRAS2);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/sync/*",
				SCORECARDTABLE_SYNC);
		// Maps every column to itself, so projections on the whole-table URI may name only these
		// columns and no aliases or expressions.
		SCORECARDTABLE_PROJECTION_MAP = new HashMap<String, String>();
		SCORECARDTABLE_PROJECTION_MAP.put("_id", "_id");
		SCORECARDTABLE_PROJECTION_MAP.put("user_id", "user_id");
		SCORECARDTABLE_PROJECTION_MAP.put("uid", "uid");
		SCORECARDTABLE_PROJECTION_MAP.put("publish_id", "publish_id");
		SCORECARDTABLE_PROJECTION_MAP.put("version_number", "version_number");
		SCORECARDTABLE_PROJECTION_MAP.put("display_name", "display_name");
		SCORECARDTABLE_PROJECTION_MAP.put("uri", "uri");
		SCORECARDTABLE_PROJECTION_MAP.put("marks", "marks");
		SCORECARDTABLE_PROJECTION_MAP.put("attempt", "attempt");
		SCORECARDTABLE_PROJECTION_MAP.put("class", "class");
		SCORECARDTABLE_PROJECTION_MAP.put("edit", "edit");
		SCORECARDTABLE_PROJECTION_MAP.put("last_modified", "last_modified");
		SCORECARDTABLE_PROJECTION_MAP.put("percentage", "percentage");
		SCORECARDTABLE_PROJECTION_MAP.put("time_taken_per_question",
				"time_taken_per_question");
		SCORECARDTABLE_PROJECTION_MAP.put("play_order", "play_order");
		SCORECARDTABLE_PROJECTION_MAP.put("attempt_order", "attempt_order");
		SCORECARDTABLE_PROJECTION_MAP.put("params", "params");
		SCORECARDTABLE_PROJECTION_MAP.put("bookid", "bookid");
		SCORECARDTABLE_PROJECTION_MAP.put("questions_attempt_data",
				"questions_attempt_data");
		SCORECARDTABLE_PROJECTION_MAP.put("extras1", "extras1");
		SCORECARDTABLE_PROJECTION_MAP.put("extras2", "extras2");
		// Last entry; a column added to the table must also be added here or it cannot be
		// projected through the whole-table URI.
		SCORECARDTABLE_PROJECTION_MAP.put("sync", "sync");
	}
}
