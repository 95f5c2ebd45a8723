/*
 * Exposes one SQLite table of message rows to other components through Android's ContentProvider
 * interface, addressing rows by URI. A static UriMatcher turns each incoming URI into one of
 * fifteen integer codes: the whole table, one row by numeric _id, or all rows whose named column
 * equals the text in the last path segment. query, getType, insert, delete and update each switch
 * on that code and build a WHERE fragment from the path. They run it against the database handed
 * out by the DataHelper created in onCreate, so onCreate must run before any data call. Writes
 * notify the content resolver, and query cursors watch their request URI, so open cursors learn of
 * changes.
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

/**
 * The only instance field is the helper set in onCreate; the matcher and projection map are static
 * and shared by every instance.
 */
public class MessagesContentProvider extends ContentProvider  {

  /**
   * Column names of the messages table. The same strings serve as URI path segments for field
   * lookups, as keys and values of the projection map, and as the left side of the generated WHERE
   * clauses, so changing one changes all of these places at once.
   */
  public static final String _ID = "_id";
  public static final String SENDER_ID = "sender_id";
  public static final String RECIPIENT_ID = "recipient_id";
  public static final String SUBJECT = "subject";
  public static final String BODY = "body";
  public static final String MESSAGE_TYPE = "message_type";
  public static final String SEVERITY = "severity";
  public static final String STATE = "state";
  public static final String LABEL = "label";
  public static final String CREATED_AT = "created_at";
  public static final String UPDATED_AT = "updated_at";
  public static final String ATTACHMENTS = "attachments";
  public static final String GROUP_ID = "group_id";
  public static final String MESSAGE_ID = "message_id";

  /**
   * Provider access information, part of the URI topology
   */
  private static final String AUTHORITY 
      = "com.b2c.cengage.com.altelin.android.content.providers.messagescontentprovider";

  /**
   * Name of the backing database table
   */
  private static final String TABLE_NAME = "messages";

  /**
   * Content Provider URI for this content
   */
  public static final Uri CONTENT_URI = Uri.parse("content://" 
      + AUTHORITY + "/" + TABLE_NAME);

  /**
   * Specific URIs, allowing individual field searches
   */
  public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" 
	          + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
  public static final Uri SENDER_ID_FIELD_CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SENDER_ID);
  public static final Uri RECIPIENT_ID_FIELD_CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + RECIPIENT_ID);
  public static final Uri SUBJECT_FIELD_CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SUBJECT);
  public static final Uri BODY_FIELD_CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + BODY);
  public static final Uri MESSAGE_TYPE_FIELD_CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + MESSAGE_TYPE);
  public static final Uri SEVERITY_FIELD_CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SEVERITY);
  public static final Uri STATE_FIELD_CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + STATE);
  public static final Uri LABEL_FIELD_CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + LABEL);
  public static final Uri CREATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CREATED_AT);
  public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + UPDATED_AT);
  public static final Uri ATTACHMENTS_FIELD_CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ATTACHMENTS);
  public static final Uri GROUP_ID_FIELD_CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + GROUP_ID);
  public static final Uri MESSAGE_ID_FIELD_CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + MESSAGE_ID);

  /**
   * Default sort order for queries
   */
  public static final String DEFAULT_SORT_ORDER = "_id ASC";

  /**
   * Integer constant to identify the requested operation
   */
  private static final int MESSAGES = 1;

  /**
   * These codes are what URL_MATCHER returns and what every operation switches on. Each must stay
   * distinct from the others and from UriMatcher.NO_MATCH (-1), or two URI shapes would take the
   * same branch.
   */
  private static final int MESSAGES__ID = 2;

  /**
   * There is one code per column lookup, in the same order as the column constants and the addURI
   * calls below. A new column needs a constant, a code, a pattern, a projection entry and a case
   * in query, getType, delete and update.
   */
  private static final int MESSAGES_SENDER_ID = 3;
  private static final int MESSAGES_RECIPIENT_ID = 4;
  private static final int MESSAGES_SUBJECT = 5;
  private static final int MESSAGES_BODY = 6;
  private static final int MESSAGES_MESSAGE_TYPE = 7;
  private static final int MESSAGES_SEVERITY = 8;
  private static final int MESSAGES_STATE = 9;
  private static final int MESSAGES_LABEL = 10;
  private static final int MESSAGES_CREATED_AT = 11;
  private static final int MESSAGES_UPDATED_AT = 12;
  private static final int MESSAGES_ATTACHMENTS = 13;
  private static final int MESSAGES_GROUP_ID = 14;
  private static final int MESSAGES_MESSAGE_ID = 15;

  /**
   * <p>
   * Content UriMatcher mapped to public URI fields. When performing a query operation this
   * is used to determine between full table query, a particular _ID query, or a query
   * on a single field value.
   * </p>
   */
  private static final UriMatcher URL_MATCHER;

  /**
   * Map for all columns of DB, used if columns are specified in a Query request
   * @link public Cursor query() of this Content Provider
   */
  private static HashMap<String, String> MESSAGES_PROJECTION_MAP;

  /**
   * Static initializer for the UriMatcher and HashMap
   */
  static {

    // Create and initialize URI matcher.
    URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    // The bare table path yields MESSAGES. With the # wildcard, messages/42 yields MESSAGES__ID,
    // while a non-numeric second segment such as messages/abc matches nothing and is rejected.
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), MESSAGES);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", MESSAGES__ID);

    // The * wildcard accepts any single text segment, so messages/sender_id/abc yields
    // MESSAGES_SENDER_ID with abc in path segment 2. A value holding an unencoded slash would
    // split into two segments and fail to match.
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
                                  + "/" + SENDER_ID + "/*", MESSAGES_SENDER_ID);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
    		+ "/" + RECIPIENT_ID + "/*", MESSAGES_RECIPIENT_ID);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
    		+ "/" + SUBJECT + "/*", MESSAGES_SUBJECT);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
    		+ "/" + BODY + "/*", MESSAGES_BODY);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
    		+ "/" + MESSAGE_TYPE + "/*", MESSAGES_MESSAGE_TYPE);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
    		+ "/" + SEVERITY + "/*", MESSAGES_SEVERITY);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
    		+ "/" + STATE + "/*", MESSAGES_STATE);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
    		+ "/" + LABEL + "/*", MESSAGES_LABEL);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
    		+ "/" + CREATED_AT + "/*", MESSAGES_CREATED_AT);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
    		+ "/" + UPDATED_AT + "/*", MESSAGES_UPDATED_AT);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
    		+ "/" + ATTACHMENTS + "/*", MESSAGES_ATTACHMENTS);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
    		+ "/" + GROUP_ID + "/*", MESSAGES_GROUP_ID);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
    		+ "/" + MESSAGE_ID + "/*", MESSAGES_MESSAGE_ID);

    // Maps each column name a caller may request to the same column name. When a query builder
    // holds this map, requested columns not listed in it are rejected by the builder instead of
    // being sent to SQLite.
    MESSAGES_PROJECTION_MAP = new HashMap<String, String>();
    MESSAGES_PROJECTION_MAP.put(_ID, _ID);
    MESSAGES_PROJECTION_MAP.put(SENDER_ID, SENDER_ID);
    MESSAGES_PROJECTION_MAP.put(RECIPIENT_ID, RECIPIENT_ID);
    MESSAGES_PROJECTION_MAP.put(SUBJECT, SUBJECT);
    MESSAGES_PROJECTION_MAP.put(BODY, BODY);
    MESSAGES_PROJECTION_MAP.put(MESSAGE_TYPE, MESSAGE_TYPE);
    MESSAGES_PROJECTION_MAP.put(SEVERITY, SEVERITY);
    MESSAGES_PROJECTION_MAP.put(STATE, STATE);
    MESSAGES_PROJECTION_MAP.put(LABEL, LABEL);
    MESSAGES_PROJECTION_MAP.put(CREATED_AT, CREATED_AT);
    MESSAGES_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
    MESSAGES_PROJECTION_MAP.put(ATTACHMENTS, ATTACHMENTS);
    MESSAGES_PROJECTION_MAP.put(GROUP_ID, GROUP_ID);
    MESSAGES_PROJECTION_MAP.put(MESSAGE_ID, MESSAGE_ID);
  }

  /**
   * Data Helper class, using SQL Lite.
   * @link DataHelper to communicate with SQL Lite Data Source
   */
  private DataHelper dbHelper;

  /**
   * Callback method for when this ContentProvider is created.
   * @see android.content.ContentProvider
   * @link #onCreate()
   */
  @Override
  public boolean onCreate() {
    // The helper is built with the provider's context, and every data method asks it for a
    // database handle, so this must run before query, insert, delete or update.
    dbHelper = new DataHelper(getContext(), true);
    // Returns true whenever the constructor produced an object, which tells the platform the
    // provider loaded.
    return (dbHelper == null) ? false : true;
  }

  /**
   * Builds the query in two parts. The URI adds a fixed condition through appendWhere, and the
   * builder joins the caller's selection and selectionArgs to it with AND, so a selection narrows
   * a URI lookup further. Every match targets the messages table; an unmatched URI throws
   * IllegalArgumentException before any SQL runs.
   */
  @Override
  public Cursor query(Uri url, String[] projection, String selection,
      String[] selectionArgs, String sort) {

    SQLiteDatabase mDB = dbHelper.getReadableDatabase();
    // A fresh builder per call keeps the table, where and projection map settings of one query
    // from carrying into another.
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    switch (URL_MATCHER.match(url)) {
    case MESSAGES:
      qb.setTables(TABLE_NAME);
      // Only this branch installs the projection map, so only full-table queries check requested
      // columns against it; the other branches hand the projection to SQLite as given.
      qb.setProjectionMap(MESSAGES_PROJECTION_MAP);
      break;
    case MESSAGES__ID:
      qb.setTables(TABLE_NAME);
      // Segment 0 is the table name and segment 1 is the id the # wildcard has already limited to
      // digits, so the path messages/42 gives the condition _id=42.
      qb.appendWhere("_id=" + url.getPathSegments().get(1));
      break;

    case MESSAGES_SENDER_ID:
      qb.setTables(TABLE_NAME);
      // Segment 2 holds the value. sqlEscapeString wraps it in single quotes and doubles any quote
      // inside, so a value of it's becomes the literal 'it''s' in sender_id='it''s'.
      qb.appendWhere(SENDER_ID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case MESSAGES_RECIPIENT_ID:
      qb.setTables(TABLE_NAME);
      qb.appendWhere(RECIPIENT_ID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case MESSAGES_SUBJECT:
      qb.setTables(TABLE_NAME);
      // Every field branch compares with =, so the match is exact: a subject or body lookup needs
      // the whole stored text, not a fragment of it.
      qb.appendWhere(SUBJECT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case MESSAGES_BODY:
      qb.setTables(TABLE_NAME);
      qb.appendWhere(BODY + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case MESSAGES_MESSAGE_TYPE:
      qb.setTables(TABLE_NAME);
      qb.appendWhere(MESSAGE_TYPE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case MESSAGES_SEVERITY:
      qb.setTables(TABLE_NAME);
      qb.appendWhere(SEVERITY + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case MESSAGES_STATE:
      qb.setTables(TABLE_NAME);
      qb.appendWhere(STATE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case MESSAGES_LABEL:
      qb.setTables(TABLE_NAME);
      qb.appendWhere(LABEL + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case MESSAGES_CREATED_AT:
      qb.setTables(TABLE_NAME);
      qb.appendWhere(CREATED_AT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case MESSAGES_UPDATED_AT:
      qb.setTables(TABLE_NAME);
      qb.appendWhere(UPDATED_AT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case MESSAGES_ATTACHMENTS:
      qb.setTables(TABLE_NAME);
      qb.appendWhere(ATTACHMENTS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case MESSAGES_GROUP_ID:
      qb.setTables(TABLE_NAME);
      qb.appendWhere(GROUP_ID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;
    case MESSAGES_MESSAGE_ID:
      qb.setTables(TABLE_NAME);
      qb.appendWhere(MESSAGE_ID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
      break;

    // Unmatched URIs end here, including field URIs without a value segment, and no query is run.
    default:
      throw new IllegalArgumentException("Unknown URL " + url);
    }

    // If no sort order is specified use the default
    String orderBy;
    // TextUtils.isEmpty is true for both null and "", so either falls back to ascending _id; any
    // other sort string goes to SQL unchanged.
    if (TextUtils.isEmpty(sort)) {
      orderBy = DEFAULT_SORT_ORDER;
    } else {
      orderBy = sort;
    }

    // Run the query
    Cursor c = qb.query(mDB, projection, selection, selectionArgs,
        null, null, orderBy);

    // Tell the cursor what uri to watch, so it knows when its source data changes
    c.setNotificationUri(getContext().getContentResolver(), url);
    // The cursor is registered on the request URI, so a later notifyChange on that URI, or on one
    // beneath it such as messages/7 under messages, marks the cursor's data as changed.
    return c;
  }

  /**
   * Returns a MIME type string: the dir form for the whole table and the item form for every other
   * match, all ending in the same vendor prefix plus .messages. An unmatched URI throws instead of
   * returning null.
   */
  @Override
  public String getType(Uri url)
  {
    String s;

    switch (URL_MATCHER.match(url)) {
    case MESSAGES:
      s = "vnd.android.cursor.dir/"         // start Directory
          + "vnd.com.altelin.android.content.providers"
          + "." + TABLE_NAME.toLowerCase(); // end Directory
      break;
    // The numeric _id form names one row, so it takes the item form.
    case MESSAGES__ID:
      s = "vnd.android.cursor.item/"        // start Item
          + "vnd.com.altelin.android.content.providers"
          + "." + TABLE_NAME.toLowerCase(); // end Item
      break;

    // Each field lookup reports the same item form as a single _id lookup, whatever number of rows
    // its value matches.
    case MESSAGES_SENDER_ID:
      s = "vnd.android.cursor.item/"        // start Item
          + "vnd.com.altelin.android.content.providers"
          + "." + TABLE_NAME.toLowerCase(); // end Item
      break;
    case MESSAGES_RECIPIENT_ID:
      s = "vnd.android.cursor.item/"        // start Item
          + "vnd.com.altelin.android.content.providers"
          + "." + TABLE_NAME.toLowerCase(); // end Item
      break;
    case MESSAGES_SUBJECT:
      s = "vnd.android.cursor.item/"        // start Item
          + "vnd.com.altelin.android.content.providers"
          + "." + TABLE_NAME.toLowerCase(); // end Item
      break;
    case MESSAGES_BODY:
      s = "vnd.android.cursor.item/"        // start Item
          + "vnd.com.altelin.android.content.providers"
          + "." + TABLE_NAME.toLowerCase(); // end Item
      break;
    case MESSAGES_MESSAGE_TYPE:
      s = "vnd.android.cursor.item/"        // start Item
          + "vnd.com.altelin.android.content.providers"
          + "." + TABLE_NAME.toLowerCase(); // end Item
      break;
    case MESSAGES_SEVERITY:
      s = "vnd.android.cursor.item/"        // start Item
          + "vnd.com.altelin.android.content.providers"
          + "." + TABLE_NAME.toLowerCase(); // end Item
      break;
    case MESSAGES_STATE:
      s = "vnd.android.cursor.item/"        // start Item
          + "vnd.com.altelin.android.content.providers"
          + "." + TABLE_NAME.toLowerCase(); // end Item
      break;
    case MESSAGES_LABEL:
      s = "vnd.android.cursor.item/"        // start Item
          + "vnd.com.altelin.android.content.providers"
          + "." + TABLE_NAME.toLowerCase(); // end Item
      break;
    case MESSAGES_CREATED_AT:
      s = "vnd.android.cursor.item/"        // start Item
          + "vnd.com.altelin.android.content.providers"
          + "." + TABLE_NAME.toLowerCase(); // end Item
      break;
    case MESSAGES_UPDATED_AT:
      s = "vnd.android.cursor.item/"        // start Item
          + "vnd.com.altelin.android.content.providers"
          + "." + TABLE_NAME.toLowerCase(); // end Item
      break;
    case MESSAGES_ATTACHMENTS:
      s = "vnd.android.cursor.item/"        // start Item
          + "vnd.com.altelin.android.content.providers"
          + "." + TABLE_NAME.toLowerCase(); // end Item
      break;
    case MESSAGES_GROUP_ID:
      s = "vnd.android.cursor.item/"        // start Item
          + "vnd.com.altelin.android.content.providers"
          + "." + TABLE_NAME.toLowerCase(); // end Item
      break;
    case MESSAGES_MESSAGE_ID:
      s = "vnd.android.cursor.item/"        // start Item
          + "vnd.com.altelin.android.content.providers"
          + "." + TABLE_NAME.toLowerCase(); // end Item
      break;

    default:
      throw new IllegalArgumentException("Unknown URL " + url);
    }

    return s;
  }

  /**
   * Accepts only the bare table URI; an id or field URI throws IllegalArgumentException. On
   * success it returns the URI of the new row.
   */
  @Override
  public Uri insert(Uri url, ContentValues initialValues)
  {
    SQLiteDatabase mDB = dbHelper.getWritableDatabase();
    // The caller's values are copied into a new ContentValues, and a null argument becomes an
    // empty set, so the insert below always receives a non-null object.
    ContentValues values = (initialValues != null)
                         ? new ContentValues(initialValues)
                         : new ContentValues();

    // Only allow inserts into the main messages table
    if (URL_MATCHER.match(url) != MESSAGES) {
      throw new IllegalArgumentException("Unknown URL " + url);
    }

    // Passing _id as the null column lets SQLite insert a row even when values is empty, by
    // writing NULL into _id. SQLiteDatabase.insert returns the new row id, or -1 on error.
    long rowID = mDB.insert(TABLE_NAME, _ID, values);

    // If record is added successfully
    if (rowID > 0) {
      // A new row id of 7 yields CONTENT_URI with /7 appended. That URI is announced to observers
      // and then returned.
      Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
      getContext().getContentResolver().notifyChange(uri, null);
      return uri;
    }

    // Any result of 0 or less, including the -1 error value, reaches this throw, so callers get an
    // exception instead of a null URI.
    throw new SQLException("Failed to insert row into " + url);
  }

  /**
   * Returns the number of rows removed. The URI supplies a fixed condition, and a non-empty caller
   * where clause is added in parentheses with AND. whereArgs bind only to ? placeholders in that
   * caller clause, since the URI value is written into the SQL as a literal.
   */
  @Override
  public int delete(Uri url, String where, String[] whereArgs)
  {
    int count;
    // The writable database is obtained before the URI is checked, so it is opened even for a URI
    // that is then rejected.
    SQLiteDatabase mDB = dbHelper.getWritableDatabase();

    switch (URL_MATCHER.match(url)) {
    case MESSAGES:
      // With a null where, SQLiteDatabase.delete removes every row in the table and returns how
      // many there were.
      count = mDB.delete(TABLE_NAME, where, whereArgs);
      break;

    case MESSAGES__ID:
      String segment = url.getPathSegments().get(1);
      // For messages/42 with where state=? this builds _id=42 AND (state=?). The parentheses keep
      // an OR inside the caller's clause grouped apart from the id condition.
      count = mDB.delete(TABLE_NAME, _ID + "=" + segment
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;

    case MESSAGES_SENDER_ID:
      // The value is quoted and escaped as in query before being joined into the SQL, so a quote
      // in the path stays inside the literal.
      String segment_MESSAGES_SENDER_ID = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, SENDER_ID + "=" + segment_MESSAGES_SENDER_ID
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_RECIPIENT_ID:
      String segment_MESSAGES_RECIPIENT_ID = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, RECIPIENT_ID + "=" + segment_MESSAGES_RECIPIENT_ID
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_SUBJECT:
      String segment_MESSAGES_SUBJECT = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, SUBJECT + "=" + segment_MESSAGES_SUBJECT
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_BODY:
      String segment_MESSAGES_BODY = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, BODY + "=" + segment_MESSAGES_BODY
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_MESSAGE_TYPE:
      String segment_MESSAGES_MESSAGE_TYPE = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, MESSAGE_TYPE + "=" + segment_MESSAGES_MESSAGE_TYPE
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_SEVERITY:
      String segment_MESSAGES_SEVERITY = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, SEVERITY + "=" + segment_MESSAGES_SEVERITY
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_STATE:
      String segment_MESSAGES_STATE = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, STATE + "=" + segment_MESSAGES_STATE
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_LABEL:
      String segment_MESSAGES_LABEL = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, LABEL + "=" + segment_MESSAGES_LABEL
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_CREATED_AT:
      String segment_MESSAGES_CREATED_AT = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, CREATED_AT + "=" + segment_MESSAGES_CREATED_AT
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_UPDATED_AT:
      String segment_MESSAGES_UPDATED_AT = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, UPDATED_AT + "=" + segment_MESSAGES_UPDATED_AT
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_ATTACHMENTS:
      String segment_MESSAGES_ATTACHMENTS = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, ATTACHMENTS + "=" + segment_MESSAGES_ATTACHMENTS
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_GROUP_ID:
      String segment_MESSAGES_GROUP_ID = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, GROUP_ID + "=" + segment_MESSAGES_GROUP_ID
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_MESSAGE_ID:
      String segment_MESSAGES_MESSAGE_ID = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.delete(TABLE_NAME, MESSAGE_ID + "=" + segment_MESSAGES_MESSAGE_ID
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;

    default:
      // Unmatched URIs throw before any row is touched and before any notification.
      throw new IllegalArgumentException("Unknown URL " + url);
    }

    // The change is announced on the request URI after every matched delete, even when count is 0.
    getContext().getContentResolver().notifyChange(url, null);
    return count;
  }

  /**
   * Follows the same scheme as delete, with the same URI conditions and the same AND-joined caller
   * clause, but sets the given values on the matching rows. Returns the number of rows changed.
   */
  @Override
  public int update(Uri url, ContentValues values, String where, String[] whereArgs)
  {
    int count;
    SQLiteDatabase mDB = dbHelper.getWritableDatabase();

    switch (URL_MATCHER.match(url)) {
    case MESSAGES:
      // A null where makes SQLiteDatabase.update change every row in the table.
      count = mDB.update(TABLE_NAME, values, where, whereArgs);
      break;

    case MESSAGES__ID:
      String segment = url.getPathSegments().get(1);
      count = mDB.update(TABLE_NAME, values, _ID + "=" + segment
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;

    case MESSAGES_SENDER_ID:
      String segment_MESSAGES_SENDER_ID = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, SENDER_ID + "=" + segment_MESSAGES_SENDER_ID
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_RECIPIENT_ID:
      String segment_MESSAGES_RECIPIENT_ID = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, RECIPIENT_ID + "=" + segment_MESSAGES_RECIPIENT_ID
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_SUBJECT:
      String segment_MESSAGES_SUBJECT = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, SUBJECT + "=" + segment_MESSAGES_SUBJECT
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_BODY:
      String segment_MESSAGES_BODY = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, BODY + "=" + segment_MESSAGES_BODY
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_MESSAGE_TYPE:
      String segment_MESSAGES_MESSAGE_TYPE = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, MESSAGE_TYPE + "=" + segment_MESSAGES_MESSAGE_TYPE
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_SEVERITY:
      String segment_MESSAGES_SEVERITY = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, SEVERITY + "=" + segment_MESSAGES_SEVERITY
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_STATE:
      String segment_MESSAGES_STATE = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      // For messages/state/read with a null where, this updates only rows whose state equals
      // 'read'. Adding where label=? with one argument narrows it to state='read' AND (label=?).
      count = mDB.update(TABLE_NAME, values, STATE + "=" + segment_MESSAGES_STATE
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_LABEL:
      String segment_MESSAGES_LABEL = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, LABEL + "=" + segment_MESSAGES_LABEL
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_CREATED_AT:
      String segment_MESSAGES_CREATED_AT = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, CREATED_AT + "=" + segment_MESSAGES_CREATED_AT
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_UPDATED_AT:
      String segment_MESSAGES_UPDATED_AT = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, UPDATED_AT + "=" + segment_MESSAGES_UPDATED_AT
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_ATTACHMENTS:
      String segment_MESSAGES_ATTACHMENTS = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, ATTACHMENTS + "=" + segment_MESSAGES_ATTACHMENTS
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_GROUP_ID:
      String segment_MESSAGES_GROUP_ID = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, GROUP_ID + "=" + segment_MESSAGES_GROUP_ID
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    case MESSAGES_MESSAGE_ID:
      String segment_MESSAGES_MESSAGE_ID = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
      count = mDB.update(TABLE_NAME, values, MESSAGE_ID + "=" + segment_MESSAGES_MESSAGE_ID
        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;

    default:
      // Unmatched URIs throw here, so no rows are written and no change is announced.
      throw new IllegalArgumentException("Unknown URL " + url);
    }

    // As in delete, observers of the request URI are notified whatever the count, including 0.
    getContext().getContentResolver().notifyChange(url, null);
    return count;
  }
}
