/*
 * Exposes one SQLite table through Android content URIs, with DataHelper supplying the database. A
 * static UriMatcher sorts each URI into three shapes: the bare table path, the table path plus a
 * numeric row id, or the table path plus a column name and a value to match. query, update and
 * delete switch on that match code and turn the id or value into a WHERE condition, which is ANDed
 * with any selection the caller passes. insert accepts only the bare table URI. The write methods
 * notify observers through the ContentResolver, and query registers its cursor for the requested
 * URI so those observers see the changes.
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
import android.net.Uri;
import android.text.TextUtils;

import com.altelin.assessment.datahelper.DataHelper;

import java.util.HashMap;

public class QuestiontableContentProvider extends ContentProvider {

	// the SQLite database helper to manage the raw database
	private DataHelper dbHelper;
	
	// constants to identify the fields in the database
	private static final String TABLE_NAME = "questiontable";
	/**
	 * Row key column: the default sort uses it, the numeric URI form matches on it, and insert
	 * passes it as the null-column hack.
	 */
	public static final String _ID = "_id";	
	public static final String UID = "uid";	
	public static final String QUESTION_NO = "question_no";	
	public static final String URI = "uri";	
	public static final String SKILLS = "skills";	
	public static final String DIFFICULTY = "difficulty";	
	public static final String SCORE = "score";	
	public static final String STATUS = "status";	
	public static final String EDIT = "edit";	
	public static final String LAST_MODIFIED = "last_modified";	
	public static final String ANSWER = "answer";
	public static final String EXTRAS1 = "extras1";
	public static final String EXTRAS2 = "extras2";


	
	// sorting order for the contents of the database
	public static final String DEFAULT_SORT_ORDER = "_id ASC";
	
	// uri authority and prefix for this table
	private static final String AUTHORITY =
		"com.b2c.cengage.com.altelin.common.app.assessment.contentproviders.questiontablecontentprovider";
	
	/**
	 * The table name is already lower case, so the path segment is the table name itself; matching
	 * URIs and SQL both depend on that.
	 */
	private static final String BASE_PATH = TABLE_NAME.toLowerCase();
	private static final String URI_PREFIX = "content://" + AUTHORITY + "/" +
		BASE_PATH;
	
	// the public content URI for this table
	public static final Uri CONTENT_URI = Uri.parse(URI_PREFIX);
		
	/**
	 * This URI is identical to CONTENT_URI, so it matches the whole-table case and not the
	 * single-row case; to address one row, append the numeric id.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse(URI_PREFIX);	
	public static final Uri UID_FIELD_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + UID);	
	public static final Uri QUESTION_NO_FIELD_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + QUESTION_NO);	
	public static final Uri URI_FIELD_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + URI);	
	public static final Uri SKILLS_FIELD_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + SKILLS);	
	public static final Uri DIFFICULTY_FIELD_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + DIFFICULTY);	
	public static final Uri SCORE_FIELD_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + SCORE);	
	public static final Uri STATUS_FIELD_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + STATUS);	
	public static final Uri EDIT_FIELD_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + EDIT);	
	public static final Uri LAST_MODIFIED_FIELD_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + LAST_MODIFIED);	
	public static final Uri ANSWER_FIELD_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + ANSWER);
	public static final Uri EXTRAS1_FIELD_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + EXTRAS1);
	public static final Uri EXTRAS2_FIELD_CONTENT_URI = Uri.parse(URI_PREFIX + "/" + EXTRAS2);

	// constants and data structures to be used in URI matching
	private static final int QUESTIONTABLE =1;
	/**
	 * Match codes returned by URL_MATCHER. Each must be distinct, because the switch statements in
	 * query, getType, delete and update dispatch on them.
	 */
	private static final int QUESTIONTABLE__ID =2;
	private static final int QUESTIONTABLE_UID =3;
	private static final int QUESTIONTABLE_QUESTION_NO =4;
	private static final int QUESTIONTABLE_URI =5;
	private static final int QUESTIONTABLE_SKILLS =6;
	private static final int QUESTIONTABLE_DIFFICULTY =7;
	private static final int QUESTIONTABLE_SCORE =8;
	private static final int QUESTIONTABLE_STATUS =9;
	private static final int QUESTIONTABLE_EDIT =10;
	private static final int QUESTIONTABLE_LAST_MODIFIED =11;
	private static final int QUESTIONTABLE_ANSWER =12;
	private static final int QUESTIONTABLE_EXTRAS1 =13;
	private static final int QUESTIONTABLE_EXTRAS2 =14;


	/**
	 * Built once in the static block and shared by every method, so adding a column means adding a
	 * constant, a pattern, a match code and a case in each switch.
	 */
	private static final UriMatcher URL_MATCHER;
	/**
	 * Maps each public column name to the same SQL column name; query applies it only for the
	 * whole-table URI.
	 */
	private static HashMap<String, String> QUESTIONTABLE_PROJECTION_MAP;
		
	static {
		// URIs that fit no registered pattern return NO_MATCH, which falls into the default branch
		// of each switch and throws IllegalArgumentException.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(AUTHORITY, BASE_PATH, QUESTIONTABLE);
		// "#" matches only a numeric segment, so for ".../questiontable/7" the path segments are
		// [questiontable, 7] and the id is read with get(1).
		URL_MATCHER.addURI(AUTHORITY, BASE_PATH + "/#", QUESTIONTABLE__ID);
		// "*" matches any text. For ".../questiontable/uid/abc" the segments are [questiontable,
		// uid, abc], so every column case reads its value with get(2).
		URL_MATCHER.addURI(AUTHORITY, BASE_PATH + "/uid" + "/*", QUESTIONTABLE_UID);
		URL_MATCHER.addURI(AUTHORITY, BASE_PATH + "/question_no" + "/*", QUESTIONTABLE_QUESTION_NO);
		URL_MATCHER.addURI(AUTHORITY, BASE_PATH + "/uri" + "/*", QUESTIONTABLE_URI);
		URL_MATCHER.addURI(AUTHORITY, BASE_PATH + "/skills" + "/*", QUESTIONTABLE_SKILLS);
		URL_MATCHER.addURI(AUTHORITY, BASE_PATH + "/difficulty" + "/*", QUESTIONTABLE_DIFFICULTY);
		URL_MATCHER.addURI(AUTHORITY, BASE_PATH + "/score" + "/*", QUESTIONTABLE_SCORE);
		URL_MATCHER.addURI(AUTHORITY, BASE_PATH + "/status" + "/*", QUESTIONTABLE_STATUS);
		URL_MATCHER.addURI(AUTHORITY, BASE_PATH + "/edit" + "/*", QUESTIONTABLE_EDIT);
		URL_MATCHER.addURI(AUTHORITY, BASE_PATH + "/last_modified" + "/*", QUESTIONTABLE_LAST_MODIFIED);
		URL_MATCHER.addURI(AUTHORITY, BASE_PATH + "/answer" + "/*", QUESTIONTABLE_ANSWER);
		URL_MATCHER.addURI(AUTHORITY, BASE_PATH + "/extras1" + "/*", QUESTIONTABLE_EXTRAS1);
		URL_MATCHER.addURI(AUTHORITY, BASE_PATH + "/extras2" + "/*", QUESTIONTABLE_EXTRAS2);
		
		// The identity mapping limits the whole-table query projection to the listed columns; the
		// filtered cases set no map and pass the projection through as given.
		QUESTIONTABLE_PROJECTION_MAP = new HashMap<String, String>();
		QUESTIONTABLE_PROJECTION_MAP.put(_ID, _ID);
		QUESTIONTABLE_PROJECTION_MAP.put(UID, UID);
		QUESTIONTABLE_PROJECTION_MAP.put(QUESTION_NO, QUESTION_NO);
		QUESTIONTABLE_PROJECTION_MAP.put(URI, URI);
		QUESTIONTABLE_PROJECTION_MAP.put(SKILLS, SKILLS);
		QUESTIONTABLE_PROJECTION_MAP.put(DIFFICULTY, DIFFICULTY);
		QUESTIONTABLE_PROJECTION_MAP.put(SCORE, SCORE);
		QUESTIONTABLE_PROJECTION_MAP.put(STATUS, STATUS);
		QUESTIONTABLE_PROJECTION_MAP.put(EDIT, EDIT);
		QUESTIONTABLE_PROJECTION_MAP.put(LAST_MODIFIED, LAST_MODIFIED);
		QUESTIONTABLE_PROJECTION_MAP.put(ANSWER, ANSWER);
		QUESTIONTABLE_PROJECTION_MAP.put(EXTRAS1, EXTRAS1);
		QUESTIONTABLE_PROJECTION_MAP.put(EXTRAS2, EXTRAS2);

	}
	
	// method from ContentProvider
	@Override
	public boolean onCreate() {
		// Runs before any query or write; every other method dereferences dbHelper.
		dbHelper= new DataHelper(getContext(),true);

		// The result of a constructor call is never null, so this returns true whenever the
		// constructor does not throw.
		return (dbHelper == null) ? false : true;
	}
	
	// method from ContentProvider
	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		// open the database
		SQLiteDatabase mDB = dbHelper.getReadableDatabase();		
		// The builder holds the table and the URI-derived WHERE fragment; the caller's selection
		// is ANDed onto that fragment when the query runs.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		// restrict the query according to the matched uri
		switch (URL_MATCHER.match(url)) {
		// No URI condition here, so the caller's selection alone filters the rows.
		case QUESTIONTABLE :
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(QUESTIONTABLE_PROJECTION_MAP);			
			break;		

		case QUESTIONTABLE__ID:
			qb.setTables(TABLE_NAME);
			// The "#" pattern admits only digits, so the id goes into the SQL unquoted, e.g.
			// "_id=7".
			qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));			
			break;

		case QUESTIONTABLE_UID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(UID + "=");
			// The value is added as a quoted SQL string literal, so ".../uid/abc" yields the
			// condition uid='abc' and quotes inside the value cannot end the literal.
			qb.appendWhereEscapeString(url.getPathSegments().get(2));			
			break;

		case QUESTIONTABLE_QUESTION_NO:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(QUESTION_NO + "=");
			qb.appendWhereEscapeString(url.getPathSegments().get(2));			
			break;

		case QUESTIONTABLE_URI:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(URI + "=");
			qb.appendWhereEscapeString(url.getPathSegments().get(2));			
			break;

		case QUESTIONTABLE_SKILLS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(SKILLS + "=");
			qb.appendWhereEscapeString(url.getPathSegments().get(2));			
			break;

		case QUESTIONTABLE_DIFFICULTY:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(DIFFICULTY + "=");
			qb.appendWhereEscapeString(url.getPathSegments().get(2));			
			break;

		case QUESTIONTABLE_SCORE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(SCORE + "=");
			// The value is compared as a string literal here too: ".../score/5" yields score='5'.
			qb.appendWhereEscapeString(url.getPathSegments().get(2));			
			break;

		case QUESTIONTABLE_STATUS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(STATUS + "=");
			qb.appendWhereEscapeString(url.getPathSegments().get(2));			
			break;

		case QUESTIONTABLE_EDIT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(EDIT + "=");
			qb.appendWhereEscapeString(url.getPathSegments().get(2));			
			break;

		case QUESTIONTABLE_LAST_MODIFIED:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(LAST_MODIFIED + "=");
			qb.appendWhereEscapeString(url.getPathSegments().get(2));			
			break;

		case QUESTIONTABLE_ANSWER:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(ANSWER + "=");
			qb.appendWhereEscapeString(url.getPathSegments().get(2));			
			break;
		case QUESTIONTABLE_EXTRAS1:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(EXTRAS1 + "=");
			qb.appendWhereEscapeString(url.getPathSegments().get(2));			
			break;
		case QUESTIONTABLE_EXTRAS2:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(EXTRAS2 + "=");
			qb.appendWhereEscapeString(url.getPathSegments().get(2));			
			break;

		// Any URI outside the registered patterns is rejected before the database is queried.
		default: throw new IllegalArgumentException("Unknown URL " + url);
		}

		// if no sort is provided then use default
		String orderBy;
		// A null or empty sort falls back to "_id ASC", so rows come back in ascending row-key
		// order.
		if (TextUtils.isEmpty(sort)) {
			orderBy = DEFAULT_SORT_ORDER;
		}
		else {
			orderBy = sort;
		}

		// perform the query
		Cursor cursor = qb.query(mDB, projection, selection, selectionArgs,
				null, null, orderBy);
		
		// set the content URI for the query
		cursor.setNotificationUri(getContext().getContentResolver(), url);
		
		// return a cursor
		return cursor;
	}
	
	// method from ContentProvider
	@Override
	public String getType(Uri url) {
		String mimeType ;

		// Only the bare table URI reports the directory type; the id URI and every column-value
		// URI report the item type, even though a column value can match more than one row.
		switch (URL_MATCHER.match(url)) {
		case QUESTIONTABLE :
			mimeType = "vnd.android.cursor.dir/" +
			"vnd.com.altelin.common.app.assessment.contentproviders.questiontable";
			break;
		case QUESTIONTABLE__ID:
			mimeType = "vnd.android.cursor.item/" +
			"vnd.com.altelin.common.app.assessment.contentproviders.questiontable";
			break;
		case QUESTIONTABLE_UID:
			mimeType = "vnd.android.cursor.item/" +
			"vnd.com.altelin.common.app.assessment.contentproviders.questiontable";
			break;
		case QUESTIONTABLE_QUESTION_NO:
			mimeType = "vnd.android.cursor.item/" +
			"vnd.com.altelin.common.app.assessment.contentproviders.questiontable";
			break;
		case QUESTIONTABLE_URI:
			mimeType = "vnd.android.cursor.item/" +
			"vnd.com.altelin.common.app.assessment.contentproviders.questiontable";
			break;
		case QUESTIONTABLE_SKILLS:
			mimeType = "vnd.android.cursor.item/" +
			"vnd.com.altelin.common.app.assessment.contentproviders.questiontable";
			break;
		case QUESTIONTABLE_DIFFICULTY:
			mimeType = "vnd.android.cursor.item/" +
			"vnd.com.altelin.common.app.assessment.contentproviders.questiontable";
			break;
		case QUESTIONTABLE_SCORE:
			mimeType = "vnd.android.cursor.item/" +
			"vnd.com.altelin.common.app.assessment.contentproviders.questiontable";
			break;
		case QUESTIONTABLE_STATUS:
			mimeType = "vnd.android.cursor.item/" +
			"vnd.com.altelin.common.app.assessment.contentproviders.questiontable";
			break;
		case QUESTIONTABLE_EDIT:
			mimeType = "vnd.android.cursor.item/" +
			"vnd.com.altelin.common.app.assessment.contentproviders.questiontable";
			break;
		case QUESTIONTABLE_LAST_MODIFIED:
			mimeType = "vnd.android.cursor.item/" +
			"vnd.com.altelin.common.app.assessment.contentproviders.questiontable";
			break;
		case QUESTIONTABLE_ANSWER:
			mimeType = "vnd.android.cursor.item/" +
			"vnd.com.altelin.common.app.assessment.contentproviders.questiontable";
			break;
		case QUESTIONTABLE_EXTRAS1:
			mimeType = "vnd.android.cursor.item/" +
			"vnd.com.altelin.common.app.assessment.contentproviders.questiontable";
			break;
		case QUESTIONTABLE_EXTRAS2:
			mimeType = "vnd.android.cursor.item/" +
			"vnd.com.altelin.common.app.assessment.contentproviders.questiontable";
			break;
		// Same rejection as in query, so callers learn of an unsupported URI before they try to
		// use it.
		default: throw new IllegalArgumentException("Unknown URL " + url);
		}
		
		// The string is always "vnd.android.cursor.dir/" or "vnd.android.cursor.item/" followed by
		// the same vendor-specific subtype.
		return mimeType;
	}
	
	// method from ContentProvider
	@Override
	public Uri insert(Uri url,ContentValues initialValues) {
		// open the database
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		long rowID;
		
		// validate the requested uri
		if (URL_MATCHER.match(url) != QUESTIONTABLE) {
			// Inserts go only to the bare table URI; id or column URIs are refused because the new
			// row's id is not known in advance.
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		
		ContentValues values;
		// Copying lets the insert proceed without changing the caller's object; null input becomes
		// an empty set of values.
		if (initialValues != null) {
			values = new ContentValues(initialValues);

		}
		else { 
			values = new ContentValues();
		}

		// Passing _ID as the null-column hack lets an empty ContentValues still produce a valid
		// INSERT that sets only _id to NULL.
		rowID = mDB.insert(TABLE_NAME, _ID, values);
		
		// SQLiteDatabase.insert returns -1 on failure, which goes to the SQLException branch
		// instead of producing a row URI.
		if (rowID > 0) {
			// The returned URI, e.g. ".../questiontable/7", has the numeric form that query,
			// update and delete accept, and notification goes to that row URI.
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(uri, null); 
			return uri;
		}
		else {
			throw new SQLException("Failed to insert row into " + url);
		}
	}
	
	// method from ContentProvider
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		// open the database
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();		
		// Every case below assigns count before the break, and the default branch throws, so the
		// value is set wherever it is read.
		int count;
		
		switch (URL_MATCHER.match(url)) {
		case QUESTIONTABLE :
			// With a null or empty where, SQLiteDatabase.delete removes every row in the table.
			count = mDB.delete(TABLE_NAME, where, whereArgs);
			break;			

		case QUESTIONTABLE__ID:
			// Taken from get(1) unescaped, because "#" guarantees the segment is numeric.
			String segment = url.getPathSegments().get(1);

			// The caller's clause is wrapped in parentheses so an OR inside it cannot widen the
			// URI condition: id 7 with where "status=?" becomes "_id=7 AND (status=?)".
			count = mDB.delete(TABLE_NAME, _ID + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_UID:
			// sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so
			// ".../uid/abc" becomes uid='abc'.
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.delete(TABLE_NAME, UID + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_QUESTION_NO:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.delete(TABLE_NAME, QUESTION_NO + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_URI:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.delete(TABLE_NAME, URI + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_SKILLS:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.delete(TABLE_NAME, SKILLS + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_DIFFICULTY:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.delete(TABLE_NAME, DIFFICULTY + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_SCORE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.delete(TABLE_NAME, SCORE + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_STATUS:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.delete(TABLE_NAME, STATUS + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_EDIT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.delete(TABLE_NAME, EDIT + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_LAST_MODIFIED:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.delete(TABLE_NAME, LAST_MODIFIED + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_ANSWER:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			// The same pattern applies to every column case: quoted URI value, then the optional
			// caller clause in parentheses.
			count = mDB.delete(TABLE_NAME, ANSWER + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case QUESTIONTABLE_EXTRAS1:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, EXTRAS1 + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case QUESTIONTABLE_EXTRAS2:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, EXTRAS2 + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
			
		default:
			// Unmatched URIs throw before anything is deleted or any notification is sent.
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		
		// notify all listeners of changes and return the number of deleted rows
		getContext().getContentResolver().notifyChange(url, null);
		// Observers of the request URI are notified even when count is 0.
		return count;
	}
	
	// method from ContentProvider
	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		// open the database
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();		
		// Assigned in every case that does not throw, like count in delete.
		int count;
		
		switch (URL_MATCHER.match(url)) {

		case QUESTIONTABLE :
			// With no where clause every row is updated; SQLiteDatabase.update throws
			// IllegalArgumentException if values is null or empty, whatever the URI.
			count = mDB.update(TABLE_NAME, values, where, whereArgs);
			break;			

		case QUESTIONTABLE__ID:
			// Numeric by the "#" pattern, so it is appended as is, e.g. "_id=7".
			String segment = url.getPathSegments().get(1);

			// Same combination as delete: URI condition first, then the caller's clause in
			// parentheses, with whereArgs binding only the "?" marks in that clause.
			count = mDB.update(TABLE_NAME, values, _ID + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_UID:
			// Escaped the same way as in delete, so the match is an exact string comparison on the
			// column.
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.update(TABLE_NAME, values, UID + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_QUESTION_NO:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.update(TABLE_NAME, values, QUESTION_NO + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_URI:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.update(TABLE_NAME, values, URI + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_SKILLS:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.update(TABLE_NAME, values, SKILLS + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_DIFFICULTY:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.update(TABLE_NAME, values, DIFFICULTY + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_SCORE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.update(TABLE_NAME, values, SCORE + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_STATUS:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.update(TABLE_NAME, values, STATUS + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_EDIT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.update(TABLE_NAME, values, EDIT + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_LAST_MODIFIED:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			count = mDB.update(TABLE_NAME, values, LAST_MODIFIED + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case QUESTIONTABLE_ANSWER:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, ANSWER + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case QUESTIONTABLE_EXTRAS1:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, EXTRAS1 + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case QUESTIONTABLE_EXTRAS2:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, EXTRAS2 + "=" + segment +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
			
		default:
			// Unmatched URIs throw before anything is updated or any notification is sent.
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		
		
		// notify all listeners of changes and return the number of updated rows
		getContext().getContentResolver().notifyChange(url, null);
		// Returns the number of rows SQLite reports as changed, after observers of the request URI
		// are notified.
		return count;
	}
}
