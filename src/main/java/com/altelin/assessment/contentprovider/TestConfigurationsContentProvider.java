/*
 * Exposes one SQLite table of test configurations to other components through the ContentResolver
 * query, insert, update, delete and getType calls. A static UriMatcher turns each incoming URI
 * into an integer code. The code selects one of three forms: the whole table, one row by numeric
 * _id, or every row whose named column equals a value taken from the last path segment. Each
 * operation switches on that code, builds a WHERE clause from the URI and any caller clause, and
 * runs it on a database opened through the helper that onCreate builds. Writes notify observers of
 * the URI, and cursors returned by query watch that same URI, so open cursors learn about later
 * changes.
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

public class TestConfigurationsContentProvider extends ContentProvider
{
	/**
	 * The resolver routes a URI to this provider only when its authority matches this string.
	 * Every public URI constant and every matcher pattern below is built from it.
	 */
	private static final String                 AUTHORITY                                                      = "com.b2c.cengage.com.altelin.common.app" +
	                                                                                                                               ".assessment.contentproviders.testconfigurationscontentprovider";

	/**
	 * Already lower case, so the toLowerCase calls below leave it unchanged. CONTENT_URI and the
	 * matcher patterns therefore name the same path.
	 */
	private static final String                 TABLE_NAME                                                     = "test_configurations";
	/**
	 * Codes returned by URL_MATCHER. 1 is the whole table, 2 is one row by numeric _id, and 3 to
	 * 17 each filter on one column named in the path. Each switch below relies on these staying
	 * distinct.
	 */
	private static final int                    TEST_CONFIGURATIONS                                            = 1;
	private static final int                    TEST_CONFIGURATIONS__ID                                        = 2;
	private static final int                    TEST_CONFIGURATIONS_CONTENT_ID                                 = 3;
	private static final int                    TEST_CONFIGURATIONS_GROUP_ID                                   = 4;
	private static final int                    TEST_CONFIGURATIONS_START_TIME                                 = 5;
	private static final int                    TEST_CONFIGURATIONS_END_TIME                                   = 6;
	private static final int                    TEST_CONFIGURATIONS_TOPPER_MARK                                = 7;
	private static final int                    TEST_CONFIGURATIONS_CLASS_AVERAGE                              = 8;
	private static final int                    TEST_CONFIGURATIONS_STATUS                                     = 9;
	private static final int                    TEST_CONFIGURATIONS_CREATED_AT                                 = 10;
	private static final int                    TEST_CONFIGURATIONS_UPDATED_AT                                 = 11;
	private static final int                    TEST_CONFIGURATIONS_PUBLISHED                                  = 12;
	private static final int                    TEST_CONFIGURATIONS_CREATED_BY                                 = 13;
	private static final int                    TEST_CONFIGURATIONS_BODY_MESSAGE                               = 14;
	private static final int                    TEST_CONFIGURATIONS_UID                                        = 15;
	private static final int                    TEST_CONFIGURATIONS_TEST_TYPE                                  = 16;
	private static final int                    TEST_CONFIGURATIONS_URI                                        = 17;

	/**
	 * Applied by query whenever the caller passes a null or empty sort, so rows come back in
	 * ascending _id order.
	 */
	public static final String                  DEFAULT_SORT_ORDER                                             = "_id" + " ASC";
	/**
	 * Built once in the static block. It maps URIs to the codes above, and NO_MATCH (-1) reaches
	 * each switch's default branch.
	 */
	private static final UriMatcher             URL_MATCHER;

	/**
	 * Set in onCreate. Every operation opens its database through it, so no operation may run
	 * before onCreate.
	 */
	private DataHelper                          dbHelper;
	/**
	 * Identity map from each exposed column name to itself. query installs it only for the
	 * whole-table code, where it limits caller projections to these sixteen columns.
	 */
	private static HashMap<String, String>      TEST_CONFIGURATIONS_PROJECTION_MAP;

	public static final String                  _ID                                                            = "_id";
	public static final String                  CONTENT_ID                                                     = "content_id";
	public static final String                  GROUP_ID                                                       = "group_id";
	public static final String                  START_TIME                                                     = "start_time";
	public static final String                  END_TIME                                                       = "end_time";
	public static final String                  TOPPER_MARK                                                    = "topper_mark";
	public static final String                  CLASS_AVERAGE                                                  = "class_average";
	public static final String                  STATUS                                                         = "status";
	public static final String                  CREATED_AT                                                     = "created_at";
	public static final String                  UPDATED_AT                                                     = "updated_at";
	public static final String                  PUBLISHED                                                      = "published";
	public static final String                  CREATED_BY                                                     = "created_by";
	public static final String                  BODY_MESSAGE                                                   = "body_message";
	public static final String                  UID                                                            = "uid";
	public static final String                  TEST_TYPE                                                      = "test_type";
	public static final String                  URI                                                            = "uri";

	/**
	 * Base URI for the whole table. insert appends the new row id to it to build the URI it
	 * returns.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	/**
	 * Same string as CONTENT_URI because TABLE_NAME is already lower case. Appending a numeric id
	 * gives the single-row form, for example .../test_configurations/7.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	/**
	 * Per-column filter base. A caller appends one encoded value segment, such as
	 * .../test_configurations/content_id/abc, and the URI then matches code 3.
	 */
	public static final Uri CONTENT_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CONTENT_ID);
	public static final Uri GROUP_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + GROUP_ID);
	public static final Uri START_TIME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + START_TIME);
	public static final Uri END_TIME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + END_TIME);
	public static final Uri TOPPER_MARK_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + TOPPER_MARK);
	public static final Uri CLASS_AVERAGE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CLASS_AVERAGE);
	public static final Uri STATUS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + STATUS);
	public static final Uri CREATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CREATED_AT);
	public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + UPDATED_AT);
	public static final Uri PUBLISHED_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PUBLISHED);
	public static final Uri CREATED_BY_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CREATED_BY);
	public static final Uri BODY_MESSAGE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + BODY_MESSAGE);
	public static final Uri UID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + UID);
	public static final Uri TEST_TYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + TEST_TYPE);
	public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + URI);

	static
	{
		// NO_MATCH is returned for any URI that fits none of the patterns, so those URIs fall to
		// the IllegalArgumentException branches.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		// The bare table path, with no further segment, selects the whole table.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), TEST_CONFIGURATIONS);
		// "#" matches only digits in one segment, so .../test_configurations/42 becomes code 2,
		// while a non-numeric segment such as .../test_configurations/status does not match this
		// pattern.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", TEST_CONFIGURATIONS__ID);
		// "*" matches any text in exactly one segment. The column name is path segment 1 and the
		// filter value is segment 2. Each operation reads segment 2 by this layout.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + CONTENT_ID + "/*", TEST_CONFIGURATIONS_CONTENT_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + GROUP_ID + "/*", TEST_CONFIGURATIONS_GROUP_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + START_TIME + "/*", TEST_CONFIGURATIONS_START_TIME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + END_TIME + "/*", TEST_CONFIGURATIONS_END_TIME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + TOPPER_MARK + "/*", TEST_CONFIGURATIONS_TOPPER_MARK);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + CLASS_AVERAGE + "/*", TEST_CONFIGURATIONS_CLASS_AVERAGE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + STATUS + "/*", TEST_CONFIGURATIONS_STATUS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + CREATED_AT + "/*", TEST_CONFIGURATIONS_CREATED_AT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + UPDATED_AT + "/*", TEST_CONFIGURATIONS_UPDATED_AT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PUBLISHED + "/*", TEST_CONFIGURATIONS_PUBLISHED);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + CREATED_BY + "/*", TEST_CONFIGURATIONS_CREATED_BY);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + BODY_MESSAGE + "/*", TEST_CONFIGURATIONS_BODY_MESSAGE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + UID + "/*", TEST_CONFIGURATIONS_UID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + TEST_TYPE + "/*", TEST_CONFIGURATIONS_TEST_TYPE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + URI + "/*", TEST_CONFIGURATIONS_URI);

		// The map is rebuilt only here, once per class load, and is shared by all provider
		// instances.
		TEST_CONFIGURATIONS_PROJECTION_MAP = new HashMap<String, String>();
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(_ID, _ID);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(CONTENT_ID, CONTENT_ID);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(GROUP_ID, GROUP_ID);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(START_TIME, START_TIME);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(END_TIME, END_TIME);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(TOPPER_MARK, TOPPER_MARK);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(CLASS_AVERAGE, CLASS_AVERAGE);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(STATUS, STATUS);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(CREATED_AT, CREATED_AT);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(PUBLISHED, PUBLISHED);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(CREATED_BY, CREATED_BY);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(BODY_MESSAGE, BODY_MESSAGE);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(UID, UID);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(TEST_TYPE, TEST_TYPE);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(URI, URI);
	}

	/**
	 * Runs once when the system creates the provider and before any other operation here, so the
	 * helper must be set before any call needs a database.
	 */
	@Override
	public boolean onCreate()
	{
		dbHelper = new DataHelper(getContext(), true);

		// dbHelper was just assigned from a constructor call, so this evaluates to true unless the
		// constructor threw first.
		return dbHelper != null ? true : false;
	}

	/**
	 * Returns a cursor over the rows selected by the URI and the caller's selection. The URI's own
	 * filter is AND-ed with the selection by SQLiteQueryBuilder. An unknown URI throws
	 * IllegalArgumentException before any SQL runs.
	 */
	@Override
	public Cursor query(Uri url, String[] projection, String selection,
	                    String[] selectionArgs, String sort)
	{
		// Opened on every call, not cached in a field. The helper decides whether an existing
		// connection is reused.
		final SQLiteDatabase mDB = dbHelper.getReadableDatabase();
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (URL_MATCHER.match(url))
		{
			// Whole-table case. This is the only branch that installs the projection map; the
			// other branches pass the caller's projection through as given.
			case TEST_CONFIGURATIONS:
			{
				qb.setTables(TABLE_NAME);
				qb.setProjectionMap(TEST_CONFIGURATIONS_PROJECTION_MAP);
				break;
			}
			// The "#" pattern guarantees that segment 1 is all digits, so it goes into the clause
			// unquoted. For example, .../test_configurations/7 gives "_id=7".
			case TEST_CONFIGURATIONS__ID:
			{
				qb.setTables(TABLE_NAME);
				qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
				break;

			}
			case TEST_CONFIGURATIONS_CONTENT_ID:
			{
				qb.setTables(TABLE_NAME);
				// sqlEscapeString wraps the value in single quotes and doubles any quote inside
				// it. For example, a segment of it's becomes content_id='it''s', so the value
				// stays one SQL string literal. The other column branches build their clauses the
				// same way.
				qb.appendWhere(CONTENT_ID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			}
			case TEST_CONFIGURATIONS_GROUP_ID:
			{
				qb.setTables(TABLE_NAME);
				qb.appendWhere(GROUP_ID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			}
			case TEST_CONFIGURATIONS_START_TIME:
			{
				qb.setTables(TABLE_NAME);
				qb.appendWhere(START_TIME + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			}
			case TEST_CONFIGURATIONS_END_TIME:
			{
				qb.setTables(TABLE_NAME);
				qb.appendWhere(END_TIME + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			}
			case TEST_CONFIGURATIONS_TOPPER_MARK:
			{
				qb.setTables(TABLE_NAME);
				qb.appendWhere(TOPPER_MARK + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			}
			case TEST_CONFIGURATIONS_CLASS_AVERAGE:
			{
				qb.setTables(TABLE_NAME);
				qb.appendWhere(CLASS_AVERAGE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			}
			case TEST_CONFIGURATIONS_STATUS:
			{
				qb.setTables(TABLE_NAME);
				qb.appendWhere(STATUS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			}
			case TEST_CONFIGURATIONS_CREATED_AT:
			{
				qb.setTables(TABLE_NAME);
				qb.appendWhere(CREATED_AT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			}
			case TEST_CONFIGURATIONS_UPDATED_AT:
			{
				qb.setTables(TABLE_NAME);
				qb.appendWhere(UPDATED_AT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			}
			case TEST_CONFIGURATIONS_PUBLISHED:
			{
				qb.setTables(TABLE_NAME);
				qb.appendWhere(PUBLISHED + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			}
			case TEST_CONFIGURATIONS_CREATED_BY:
			{
				qb.setTables(TABLE_NAME);
				qb.appendWhere(CREATED_BY + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			}
			case TEST_CONFIGURATIONS_BODY_MESSAGE:
			{
				qb.setTables(TABLE_NAME);
				qb.appendWhere(BODY_MESSAGE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			}
			case TEST_CONFIGURATIONS_UID:
			{
				qb.setTables(TABLE_NAME);
				qb.appendWhere(UID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			}
			case TEST_CONFIGURATIONS_TEST_TYPE:
			{
				qb.setTables(TABLE_NAME);
				qb.appendWhere(TEST_TYPE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			}
			case TEST_CONFIGURATIONS_URI:
			{
				qb.setTables(TABLE_NAME);
				qb.appendWhere(URI + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			}
			// Any URI that is not one of the seventeen registered patterns is rejected here.
			default:
			{
				throw new IllegalArgumentException("Unknown URL " + url);
			}
		}

		// If no sort order is specified use the default
		String orderBy;

		// TextUtils.isEmpty treats both null and "" as empty, so either one falls back to "_id
		// ASC".
		if (TextUtils.isEmpty(sort))
		{
			orderBy = DEFAULT_SORT_ORDER;
		} else
		{
			orderBy = sort;
		}

		// Run the query
		final Cursor c = qb.query(mDB, projection, selection, selectionArgs,
				null, null, orderBy);
		// Tell the cursor what uri to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), url);

		// The cursor is returned unread. The caller owns it and must close it.
		return c;
	}

	/**
	 * Returns a MIME string for the matched URI. Only the whole-table code gets the
	 * vnd.android.cursor.dir form. The single-row code and all fifteen column-filter codes get the
	 * item form, even though a column filter can match many rows.
	 */
	@Override
	public String getType(Uri url)
	{
		int match = URL_MATCHER.match(url);
		
		String s;
		
		switch (match)
		{
			// The directory type marks a URI that can yield any number of rows.
			case TEST_CONFIGURATIONS:
			{
				s = "vnd.android.cursor.dir/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			// The item type is repeated unchanged in every following case, and only the prefix
			// after vnd.android.cursor differs from the dir case.
			case TEST_CONFIGURATIONS__ID:
			{
				s = "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			case TEST_CONFIGURATIONS_CONTENT_ID:
			{
				s = "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			case TEST_CONFIGURATIONS_GROUP_ID:
			{
				s = "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			case TEST_CONFIGURATIONS_START_TIME:
			{
				s = "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			case TEST_CONFIGURATIONS_END_TIME:
			{
				s = "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			case TEST_CONFIGURATIONS_TOPPER_MARK:
			{
				s = "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			case TEST_CONFIGURATIONS_CLASS_AVERAGE:
			{
				s = "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			case TEST_CONFIGURATIONS_STATUS:
			{
				s = "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			case TEST_CONFIGURATIONS_CREATED_AT:
			{
				s = "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			case TEST_CONFIGURATIONS_UPDATED_AT:
			{
				s = "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			case TEST_CONFIGURATIONS_PUBLISHED:
			{
				s = "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			case TEST_CONFIGURATIONS_CREATED_BY:
			{
				s = "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			case TEST_CONFIGURATIONS_BODY_MESSAGE:
			{
				s = "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			case TEST_CONFIGURATIONS_UID:
			{
				s = "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			case TEST_CONFIGURATIONS_TEST_TYPE:
			{
				s = "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			case TEST_CONFIGURATIONS_URI:
			{
				s = "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.test_configurations";
				break;
			}
			// Like query, an unrecognized URI throws IllegalArgumentException instead of returning
			// null.
			default:
			{
				throw new IllegalArgumentException("Unknown URL " + url);
			}
		}
		
		return s;
	}

	/**
	 * Adds one row and returns its URI. Only the whole-table URI is accepted; a row URI or
	 * column-filter URI throws IllegalArgumentException.
	 */
	@Override
	public Uri insert(Uri url, ContentValues initialValues)
	{
		// The database is opened before the URI is checked, so even a rejected URI opens a
		// writable connection first.
		final SQLiteDatabase mDB = dbHelper.getWritableDatabase();

		ContentValues values;
		// A null argument becomes an empty ContentValues, so an insert with no values still
		// reaches SQLite.
		if (initialValues != null)
		{
			values = new ContentValues(initialValues);
		} else
		{
			values = new ContentValues();
		}

		Uri insertionUri;

		switch (URL_MATCHER.match(url))
		{
			// Whole-table insert is the only form this method supports.
			case TEST_CONFIGURATIONS:
			{
				// When values is empty, SQLiteDatabase writes NULL into this column so the INSERT
				// stays valid. With _id as the key column, SQLite then assigns the id itself.
				String nullColumnHack = _ID;

				// SQLiteDatabase.insert returns -1 when the row cannot be written, so a
				// non-positive id is treated as failure below.
				long rowID = mDB.insert(TABLE_NAME, nullColumnHack, values);

				// If we did not have a valid id, throw an exception
				if (rowID > 0)
				{
					insertionUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
				} else
				{
					// Throwing here skips notifyChange, so observers are told only about rows that
					// were actually written.
					throw new SQLException("Failed to insert row into " + url);
				}
				break;
			}
			default:
			{
				throw new IllegalArgumentException("Unknown URL " + url);
			}
		}
		// Observers registered on the table URI with descendants enabled also receive this
		// row-level change.
		getContext().getContentResolver().notifyChange(insertionUri, null);
		
		return insertionUri;
	}

	/**
	 * Deletes the rows selected by the URI, AND-ed with the caller's where clause, and returns how
	 * many were removed. whereArgs bind only to "?" placeholders in the caller's clause, because
	 * the URI part is written as literal text.
	 */
	@Override
	public int delete(Uri url, String where, String[] whereArgs)
	{
		final SQLiteDatabase mDB = dbHelper.getWritableDatabase();

		int count;

		String primaryId;

		switch (URL_MATCHER.match(url))
		{
			// No URI filter applies here, so the caller's where clause alone decides which rows
			// go.
			case TEST_CONFIGURATIONS:
			{
				// SQLiteDatabase.delete removes every row when where is null, and still returns
				// the number of rows it removed.
				count = mDB.delete(TABLE_NAME, where, whereArgs);
				break;
			}
			// The caller clause is wrapped in parentheses so any OR inside it cannot escape the id
			// test. For example, id 7 with "status=? OR published=?" gives "_id=7 AND (status=? OR
			// published=?)".
			case TEST_CONFIGURATIONS__ID:
			{
				// Segment 1 holds only digits because of the "#" pattern, so the value is used
				// unquoted.
				primaryId = url.getPathSegments().get(1);
				count = mDB.delete(TABLE_NAME,
				        _ID
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			// Column-filter form. The value is always the third path segment, index 2, after the
			// table name and the column name.
			case TEST_CONFIGURATIONS_CONTENT_ID:
			{
				// The escaped, quoted literal is spliced into the clause, as in query. The
				// fourteen cases that follow differ only in the column tested.
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// For example, .../content_id/abc with no caller clause gives "content_id='abc'".
				// With "status=?" it gives "content_id='abc' AND (status=?)".
				count = mDB.delete(TABLE_NAME,
				        CONTENT_ID
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_GROUP_ID:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME,
				        GROUP_ID
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_START_TIME:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME,
				        START_TIME
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_END_TIME:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME,
				        END_TIME
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_TOPPER_MARK:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME,
				        TOPPER_MARK
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_CLASS_AVERAGE:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME,
				        CLASS_AVERAGE
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_STATUS:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME,
				        STATUS
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_CREATED_AT:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME,
				        CREATED_AT
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_UPDATED_AT:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME,
				        UPDATED_AT
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_PUBLISHED:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME,
				        PUBLISHED
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_CREATED_BY:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME,
				        CREATED_BY
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_BODY_MESSAGE:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME,
				        BODY_MESSAGE
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_UID:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME,
				        UID
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_TEST_TYPE:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME,
				        TEST_TYPE
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_URI:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME,
				        URI
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			// Unknown URIs throw before any row is touched and before any notification is sent.
			default:
			{
				throw new IllegalArgumentException("Unknown URL " + url);
			}
		}
		
		// The notification uses the request URI, not per-row URIs. It is sent even when count is
		// zero.
		getContext().getContentResolver().notifyChange(url, null);
		
		return count;
	}

	/**
	 * Applies values to the rows selected by the URI, AND-ed with the caller's where clause, and
	 * returns the number of rows changed. The URI forms and clause building match those of delete.
	 */
	@Override
	public int update(Uri url, ContentValues values, String where,
	                  String[] whereArgs)
	{
		final SQLiteDatabase mDB = dbHelper.getWritableDatabase();

		int count;

		String primaryId;

		switch (URL_MATCHER.match(url))
		{
			// Whole-table form. Only the caller's clause limits the rows.
			case TEST_CONFIGURATIONS:
			{
				// SQLiteDatabase.update changes every row when where is null.
				count = mDB.update(TABLE_NAME, values, where, whereArgs);
				break;
			}
			// Single-row form. The unquoted numeric id is combined with the caller clause in
			// parentheses, exactly as in delete.
			case TEST_CONFIGURATIONS__ID:
			{
				primaryId = url.getPathSegments().get(1);
				count = mDB.update(TABLE_NAME, values,
				        _ID
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			// Column-filter form. The quoted literal from segment 2 forms the condition, and each
			// following case changes only the column name.
			case TEST_CONFIGURATIONS_CONTENT_ID:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// For example, updating through .../status/draft with where null gives the clause
				// "status='draft'", so every row with that status receives the new values.
				count = mDB.update(TABLE_NAME, values,
				        CONTENT_ID
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_GROUP_ID:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values,
				        GROUP_ID
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_START_TIME:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values,
				        START_TIME
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_END_TIME:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values,
				        END_TIME
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_TOPPER_MARK:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values,
				        TOPPER_MARK
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_CLASS_AVERAGE:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values,
				        CLASS_AVERAGE
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_STATUS:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values,
				        STATUS
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_CREATED_AT:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values,
				        CREATED_AT
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_UPDATED_AT:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values,
				        UPDATED_AT
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_PUBLISHED:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values,
				        PUBLISHED
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_CREATED_BY:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values,
				        CREATED_BY
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_BODY_MESSAGE:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values,
				        BODY_MESSAGE
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_UID:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values,
				        UID
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_TEST_TYPE:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values,
				        TEST_TYPE
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			case TEST_CONFIGURATIONS_URI:
			{
				primaryId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values,
				        URI
				        + "="
				        + primaryId
				        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				        whereArgs);

				break;
			}
			default:
			{
				throw new IllegalArgumentException("Unknown URL " + url);
			}
		}
		
		// Observers of the request URI are told of the update even when no row changed. As in
		// delete, an unknown URI throws before this point.
		getContext().getContentResolver().notifyChange(url, null);
		
		// The number of rows SQLite reports as changed, possibly zero.
		return count;
	}
}
