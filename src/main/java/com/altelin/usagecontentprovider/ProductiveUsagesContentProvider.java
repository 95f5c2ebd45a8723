/*
 * Exposes one SQLite table of usage records through Android's ContentProvider interface, so other
 * components read and change rows by URI rather than by SQL. A static UriMatcher turns each
 * incoming URI into a code: the bare table path means all rows, a numeric segment means one row by
 * _id, and a column name followed by a value means rows whose column equals that value. query,
 * delete and update switch on that code to build a WHERE clause, combine it with any caller
 * selection, and run it on a database from the helper made in onCreate, which must run before any
 * of them. insert accepts only the table URI. After a write, observers of the affected URI are
 * notified, and query registers its cursor for the URI it was asked for.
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
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Every public URI and column constant below is built from AUTHORITY and the table name, and the
 * matcher in the static block alone decides which URI shapes the methods accept.
 */
public class ProductiveUsagesContentProvider extends ContentProvider {
  /**
   * Authority shared by every content URI and matcher rule; a URI with any other authority matches
   * no rule and is rejected.
   */
  private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.productiveusagescontentprovider";
  /**
   * Match codes returned by URL_MATCHER. The values 1 to 11 are distinct so each switch can tell
   * the URI shapes apart, while UriMatcher.NO_MATCH (-1) falls through to the default branches.
   */
  private static final int PRODUCTIVE_USAGES = 1;
  private static final int PRODUCTIVE_USAGES__ID = 2;
  /**
   * Codes 3 to 11 each pair with one column; a URI of the form table/column/value selects the rows
   * where that column equals the value.
   */
  private static final int PRODUCTIVE_USAGES_URI = 3;
  private static final int PRODUCTIVE_USAGES_USER_ID = 4;
  private static final int PRODUCTIVE_USAGES_APP_NAME = 5;
  private static final int PRODUCTIVE_USAGES_STATUS = 6;
  private static final int PRODUCTIVE_USAGES_MILE_STONES = 7;
  private static final int PRODUCTIVE_USAGES_VIEW_COUNT = 8;
  private static final int PRODUCTIVE_USAGES_DURATION = 9;
  private static final int PRODUCTIVE_USAGES_SYNC = 10;
  private static final int PRODUCTIVE_USAGES_BOOK_ID = 11;
  private static final String TABLE_NAME = "productive_usages";
  /**
   * Used by query whenever the caller passes a null or empty sort, so results come back in
   * ascending _id order.
   */
  public static final java.lang.String DEFAULT_SORT_ORDER = "_id ASC";
  private static final UriMatcher URL_MATCHER;
  /**
   * Identity map from each exposed column name to itself, filled once in the static block; query
   * installs it only for the whole-table URI.
   */
  private static HashMap<String, String> PRODUCTIVE_USAGES_PROJECTION_MAP;
  /**
   * Created in onCreate. Every query, insert, delete and update asks it for a database at the
   * start of the call.
   */
  private DataHelper dbHelper;
  /**
   * The content URI for this table
   */
  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
      + "/productive_usages");
  /**
   * The content URI for field _id This is partial URI
   */
  public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"
      + AUTHORITY + "/" + "productive_usages".toLowerCase());
  /**
   * The content URI for field uri This is partial URI
   */
  public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://"
      + AUTHORITY + "/" + "productive_usages".toLowerCase() + "/uri");
  /**
   * The content URI for field user_id This is partial URI
   */
  public static final Uri USER_ID_FIELD_CONTENT_URI = Uri.parse("content://"
      + AUTHORITY + "/" + "productive_usages".toLowerCase() + "/user_id");
  /**
   * The content URI for field app_name This is partial URI
   */
  public static final Uri APP_NAME_FIELD_CONTENT_URI = Uri.parse("content://"
      + AUTHORITY + "/" + "productive_usages".toLowerCase() + "/app_name");
  /**
   * The content URI for field status This is partial URI
   */
  public static final Uri STATUS_FIELD_CONTENT_URI = Uri.parse("content://"
      + AUTHORITY + "/" + "productive_usages".toLowerCase() + "/status");
  /**
   * The content URI for field mile_stones This is partial URI
   */
  public static final Uri MILE_STONES_FIELD_CONTENT_URI = Uri
      .parse("content://" + AUTHORITY + "/" + "productive_usages".toLowerCase()
          + "/mile_stones");
  /**
   * The content URI for field view_count This is partial URI
   */
  public static final Uri VIEW_COUNT_FIELD_CONTENT_URI = Uri
      .parse("content://" + AUTHORITY + "/" + "productive_usages".toLowerCase()
          + "/view_count");
  /**
   * The content URI for field duration This is partial URI
   */
  public static final Uri DURATION_FIELD_CONTENT_URI = Uri
      .parse("content://" + AUTHORITY + "/" + "productive_usages".toLowerCase()
          + "/duration");
  /**
   * The content URI for field sync This is partial URI
   */
  public static final Uri SYNC_FIELD_CONTENT_URI = Uri.parse("content://"
      + AUTHORITY + "/" + "productive_usages".toLowerCase() + "/sync");
  /**
   * The content URI for field book_id This is partial URI
   */
  public static final Uri BOOK_ID_FIELD_CONTENT_URI = Uri.parse("content://"
      + AUTHORITY + "/" + "productive_usages".toLowerCase() + "/book_id");
  /**
   * Column definition of column uri in table productive_usages
   */
  public static final java.lang.String URI = "uri";
  /**
   * Column definition of column user_id in table productive_usages
   */
  public static final java.lang.String USER_ID = "user_id";
  /**
   * Column definition of column app_name in table productive_usages
   */
  public static final java.lang.String APP_NAME = "app_name";
  /**
   * Column definition of column status in table productive_usages
   */
  public static final java.lang.String STATUS = "status";
  /**
   * Column definition of column mile_stones in table productive_usages
   */
  public static final java.lang.String MILE_STONES = "mile_stones";
  /**
   * Column definition of column view_count in table productive_usages
   */
  public static final java.lang.String VIEW_COUNT = "view_count";
  /**
   * Column definition of column duration in table productive_usages
   */
  public static final java.lang.String DURATION = "duration";
  /**
   * Column definition of column sync in table productive_usages
   */
  public static final java.lang.String SYNC = "sync";
  /**
   * Column definition of column _id in table productive_usages
   */
  public static final java.lang.String _ID = "_id";
  /**
   * Column definition of column book_id in table productive_usages
   */
  public static final java.lang.String BOOK_ID = "book_id";

  static {
    // With NO_MATCH as the root code, any URI not registered below yields -1, which every switch
    // sends to its IllegalArgumentException branch.
    URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    // toLowerCase leaves the already lowercase table name unchanged; this rule matches CONTENT_URI
    // itself, with no further segments.
    URL_MATCHER.addURI(AUTHORITY, "productive_usages".toLowerCase(),
        PRODUCTIVE_USAGES);
    URL_MATCHER.addURI(AUTHORITY, "productive_usages".toLowerCase() + "/#",
        PRODUCTIVE_USAGES__ID);
    // '*' matches any single segment, so a field URI such as URI_FIELD_CONTENT_URI matches only
    // once a value segment is appended; the bare field URI matches no rule.
    URL_MATCHER.addURI(AUTHORITY,
        "productive_usages".toLowerCase() + "/uri/*", PRODUCTIVE_USAGES_URI);
    URL_MATCHER.addURI(AUTHORITY, 
        "productive_usages".toLowerCase() + "/user_id/*",
        PRODUCTIVE_USAGES_USER_ID);
    URL_MATCHER.addURI(AUTHORITY,
        "productive_usages".toLowerCase() + "/app_name/*",
        PRODUCTIVE_USAGES_APP_NAME);
    URL_MATCHER.addURI(AUTHORITY,
        "productive_usages".toLowerCase() + "/status/*",
        PRODUCTIVE_USAGES_STATUS);
    URL_MATCHER.addURI(AUTHORITY, 
        "productive_usages".toLowerCase() + "/mile_stones/*",
        PRODUCTIVE_USAGES_MILE_STONES);
    URL_MATCHER.addURI(AUTHORITY, 
        "productive_usages".toLowerCase() + "/view_count/*",
        PRODUCTIVE_USAGES_VIEW_COUNT);
    URL_MATCHER.addURI(AUTHORITY, 
        "productive_usages".toLowerCase() + "/duration/*",
        PRODUCTIVE_USAGES_DURATION);
    URL_MATCHER.addURI(AUTHORITY,
        "productive_usages".toLowerCase() + "/sync/*", PRODUCTIVE_USAGES_SYNC);
    URL_MATCHER.addURI(AUTHORITY, 
        "productive_usages".toLowerCase() + "/book_id/*",
        PRODUCTIVE_USAGES_BOOK_ID);
    // Each key maps to the same name, so projections that use these columns pass through
    // unchanged; all ten column constants are covered.
    PRODUCTIVE_USAGES_PROJECTION_MAP = new HashMap<String, String>();
    PRODUCTIVE_USAGES_PROJECTION_MAP.put(_ID, _ID);
    PRODUCTIVE_USAGES_PROJECTION_MAP.put(URI, URI);
    PRODUCTIVE_USAGES_PROJECTION_MAP.put(USER_ID, USER_ID);
    PRODUCTIVE_USAGES_PROJECTION_MAP.put(APP_NAME, APP_NAME);
    PRODUCTIVE_USAGES_PROJECTION_MAP.put(STATUS, STATUS);
    PRODUCTIVE_USAGES_PROJECTION_MAP.put(MILE_STONES, MILE_STONES);
    PRODUCTIVE_USAGES_PROJECTION_MAP.put(VIEW_COUNT, VIEW_COUNT);
    PRODUCTIVE_USAGES_PROJECTION_MAP.put(DURATION, DURATION);
    PRODUCTIVE_USAGES_PROJECTION_MAP.put(SYNC, SYNC);
    PRODUCTIVE_USAGES_PROJECTION_MAP.put(BOOK_ID, BOOK_ID);
  }

  /**
   * The result of a constructor is never null, so this returns true whenever the DataHelper
   * constructor does not throw.
   */
  public boolean onCreate() {
    dbHelper = new com.altelin.usagecontentprovider.DataHelper(getContext(),true);
    return dbHelper == null ? false : true;
  }

  /**
   * Chooses a WHERE fragment from the URI, and SQLiteQueryBuilder joins it with AND to the
   * caller's selection and selectionArgs before querying the table.
   */
  public Cursor query(Uri url, String[] projection, String selection,
      String[] selectionArgs, String sort) {
    SQLiteDatabase mDB = dbHelper.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    // Strict mode makes SQLiteQueryBuilder validate the caller-supplied selection before the query
    // runs.
    qb.setStrict(true);
    switch (URL_MATCHER.match(url)) {
    case PRODUCTIVE_USAGES:
      qb.setTables(TABLE_NAME);
      // The projection map is set only on this branch; the other branches leave the builder
      // without one.
      qb.setProjectionMap(PRODUCTIVE_USAGES_PROJECTION_MAP);
      break;
    case PRODUCTIVE_USAGES__ID:
      qb.setTables(TABLE_NAME);
      qb.appendWhere("_id=" + url.getPathSegments().get(1));
      break;
    case PRODUCTIVE_USAGES_URI:
      qb.setTables(TABLE_NAME);
      // Segment 2 is the value after the column name. sqlEscapeString wraps it in single quotes
      // and doubles any quote inside, so a value it's becomes 'it''s' and the clause reads
      // uri='it''s'. The branches below repeat this pattern for their own column.
      qb.appendWhere("uri=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case PRODUCTIVE_USAGES_USER_ID:
      qb.setTables(TABLE_NAME);
      qb.appendWhere("user_id=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case PRODUCTIVE_USAGES_APP_NAME:
      qb.setTables(TABLE_NAME);
      qb.appendWhere("app_name=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case PRODUCTIVE_USAGES_STATUS:
      qb.setTables(TABLE_NAME);
      qb.appendWhere("status=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case PRODUCTIVE_USAGES_MILE_STONES:
      qb.setTables(TABLE_NAME);
      qb.appendWhere("mile_stones=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case PRODUCTIVE_USAGES_VIEW_COUNT:
      qb.setTables(TABLE_NAME);
      qb.appendWhere("view_count=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case PRODUCTIVE_USAGES_DURATION:
      qb.setTables(TABLE_NAME);
      qb.appendWhere("duration=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case PRODUCTIVE_USAGES_SYNC:
      qb.setTables(TABLE_NAME);
      qb.appendWhere("sync=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case PRODUCTIVE_USAGES_BOOK_ID:
      qb.setTables(TABLE_NAME);
      qb.appendWhere("book_id=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    default:
      // Any URI that matched no rule, including a bare field URI without a value, ends here before
      // a query runs.
      throw new IllegalArgumentException("Unknown URL " + url);
    }
    // If no sort order is specified use the default
    String orderBy;
    // TextUtils.isEmpty treats both null and the empty string as no sort.
    if (TextUtils.isEmpty(sort)) {
      orderBy = DEFAULT_SORT_ORDER;
    } else {
      orderBy = sort;
    }
    // Run the query
    Cursor c = qb.query(mDB, projection, selection, selectionArgs, null, null,
        orderBy);
    // Tell the cursor what uri to watch, so it knows when its source data
    // changes
    c.setNotificationUri(getContext().getContentResolver(), url);
    // setNotificationUri watches descendant URIs as well, so a cursor opened on CONTENT_URI is
    // told about the row URI that insert notifies, and about deletes or updates made through the
    // same URI.
    return c;
  }

  /**
   * Returns the directory MIME type only for the whole-table URI; every other matched shape,
   * including the column-value URIs, reports the single-item type.
   */
  public String getType(Uri url) {
    String s;
    switch (URL_MATCHER.match(url)) {
    case PRODUCTIVE_USAGES:
      s = "vnd.android.cursor.dir/vnd.com.altelin.android.content.productive_usages";
      break;
    case PRODUCTIVE_USAGES__ID:
      s = "vnd.android.cursor.item/vnd.com.altelin.android.content.productive_usages";
      break;
    case PRODUCTIVE_USAGES_URI:
      s = "vnd.android.cursor.item/vnd.com.altelin.android.content.productive_usages";
      break;
    case PRODUCTIVE_USAGES_USER_ID:
      s = "vnd.android.cursor.item/vnd.com.altelin.android.content.productive_usages";
      break;
    case PRODUCTIVE_USAGES_APP_NAME:
      s = "vnd.android.cursor.item/vnd.com.altelin.android.content.productive_usages";
      break;
    case PRODUCTIVE_USAGES_STATUS:
      s = "vnd.android.cursor.item/vnd.com.altelin.android.content.productive_usages";
      break;
    case PRODUCTIVE_USAGES_MILE_STONES:
      s = "vnd.android.cursor.item/vnd.com.altelin.android.content.productive_usages";
      break;
    case PRODUCTIVE_USAGES_VIEW_COUNT:
      s = "vnd.android.cursor.item/vnd.com.altelin.android.content.productive_usages";
      break;
    case PRODUCTIVE_USAGES_DURATION:
      s = "vnd.android.cursor.item/vnd.com.altelin.android.content.productive_usages";
      break;
    case PRODUCTIVE_USAGES_SYNC:
      s = "vnd.android.cursor.item/vnd.com.altelin.android.content.productive_usages";
      break;
    case PRODUCTIVE_USAGES_BOOK_ID:
      s = "vnd.android.cursor.item/vnd.com.altelin.android.content.productive_usages";
      break;
    default:
      throw new IllegalArgumentException("Unknown URL " + url);
    }
    return s;
  }

  /**
   * Accepts only CONTENT_URI. The values are copied first so the caller's ContentValues is not
   * modified, and a null argument becomes an empty set.
   */
  public Uri insert(Uri url, ContentValues initialValues) {
    SQLiteDatabase mDB = dbHelper.getWritableDatabase();
    long rowID;
    ContentValues values;
    if (initialValues != null) {
      values = new ContentValues(initialValues);
    } else {
      values = new ContentValues();
    }
    // Any other shape, including a row URI such as productive_usages/7 or a column-value URI, is
    // rejected before anything is written.
    if (URL_MATCHER.match(url) != PRODUCTIVE_USAGES) {
      throw new IllegalArgumentException("Unknown URL " + url);
    }
    // The second argument is the null-column hack that SQLiteDatabase.insert uses when values is
    // empty; insert returns the new row id, or -1 when the insert fails.
    rowID = mDB.insert(TABLE_NAME, "productive_usages", values);
    if (rowID > 0) {
      Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
      getContext().getContentResolver().notifyChange(uri, null);
      return uri;
    }
    // A failed insert surfaces as SQLException rather than as a null return.
    throw new SQLException("Failed to insert row into " + url);
  }

  /**
   * Deletes the rows chosen by the URI, ANDed with an optional caller clause, and returns the
   * number of rows removed.
   */
  public int delete(Uri url, String where, String[] whereArgs) {
    int count;
    String segment;
    SQLiteDatabase mDB = dbHelper.getWritableDatabase();
    switch (URL_MATCHER.match(url)) {
    case PRODUCTIVE_USAGES:
      // On the whole-table URI the caller's where is used alone, and SQLiteDatabase.delete with a
      // null where removes every row.
      count = mDB.delete(TABLE_NAME, where, whereArgs);
      break;
    case PRODUCTIVE_USAGES__ID:
      segment = url.getPathSegments().get(1);
      // The caller's clause is wrapped in parentheses so that an OR inside it cannot widen the
      // match: /7 with where sync=0 OR status='x' becomes _id=7 AND (sync=0 OR status='x'). An
      // empty or null where adds nothing.
      count = mDB.delete(TABLE_NAME, "_id=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_URI:
      // Here the value is escaped before concatenation: .../status/done with where sync=0 gives
      // status='done' AND (sync=0), and whereArgs still bind to any ? in the caller's part.
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, "uri=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_USER_ID:
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, "user_id=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_APP_NAME:
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, "app_name=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_STATUS:
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, "status=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_MILE_STONES:
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, "mile_stones=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_VIEW_COUNT:
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, "view_count=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_DURATION:
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, "duration=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_SYNC:
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, "sync=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_BOOK_ID:
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, "book_id=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    default:
      throw new IllegalArgumentException("Unknown URL " + url);
    }
    // Notification goes to the URI that was passed, even when count is zero.
    getContext().getContentResolver().notifyChange(url, null);
    return count;
  }

  /**
   * Follows delete: the same URI shapes build the same WHERE clauses, and the columns in values
   * are written to every row those clauses select.
   */
  public int update(Uri url, ContentValues values, String where,
      String[] whereArgs) {
    int count;
    String segment;
    SQLiteDatabase mDB = dbHelper.getWritableDatabase();
    switch (URL_MATCHER.match(url)) {
    case PRODUCTIVE_USAGES:
      // On the whole-table URI with a null where, every row is updated.
      count = mDB.update(TABLE_NAME, values, where, whereArgs);
      break;
    case PRODUCTIVE_USAGES__ID:
      segment = url.getPathSegments().get(1);
      // The unquoted _id clause and the parenthesised caller filter are built exactly as in
      // delete.
      count = mDB.update(TABLE_NAME, values, "_id=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_URI:
      // As in query and delete, the value segment is quoted and escaped, so .../book_id/b1 becomes
      // book_id='b1'.
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, "uri=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_USER_ID:
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, "user_id=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_APP_NAME:
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, "app_name=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_STATUS:
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, "status=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_MILE_STONES:
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, "mile_stones=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_VIEW_COUNT:
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, "view_count=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_DURATION:
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, "duration=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_SYNC:
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, "sync=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    case PRODUCTIVE_USAGES_BOOK_ID:
      segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, "book_id=" + segment
          + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
          whereArgs);
      break;
    default:
      throw new IllegalArgumentException("Unknown URL " + url);
    }
    // As in delete, observers of the given URI are notified whatever the count, and the number of
    // rows changed is returned.
    getContext().getContentResolver().notifyChange(url, null);
    return count;
  }
}
