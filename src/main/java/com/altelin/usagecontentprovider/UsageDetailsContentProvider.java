/*
 * Exposes one SQLite table, usage_details, as an Android content provider whose URIs pick either
 * the whole table, one row by numeric _id, or the rows whose named column equals a value given as
 * the last path segment. A static UriMatcher turns each incoming URI into an integer code, and
 * query, getType, delete and update each switch on that code to choose a MIME type or an extra
 * WHERE term. Query, delete and update first pass the caller's selection string and arguments
 * through the Utils helpers, while insert passes its values through Utils.contentValuesWithUserId.
 * onCreate must run before any other call because it creates the DataHelper that every operation
 * asks for a database. Inserts, updates and deletes notify the content resolver so that cursors
 * registered by query can refresh.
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

import com.altelin.android.lib.utils.Utils;

import java.util.HashMap;

/**
 * The Class UsageDetailsContentProvider.
 */
public class UsageDetailsContentProvider extends ContentProvider {

    /** The dbHelper. */
    private DataHelper dbHelper;
    
    /** The Constant AUTHORITY. */
    private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.usagedetailscontentprovider";

    /** The Constant USAGE_DETAILS table name. */
    private static final String TABLE_NAME = "usage_details";

    /** The Constant CONTENT_URI. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
            + TABLE_NAME);
    
    /** The Constant _ID_FIELD_CONTENT_URI. */
    public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
    
    /** The Constant URI_FIELD_CONTENT_URI. */
    public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uri");
    
    /** The Constant DURATION_FIELD_CONTENT_URI. */
    public static final Uri DURATION_FIELD_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/duration");
    
    /** The Constant USER_ID_FIELD_CONTENT_URI. */
    public static final Uri USER_ID_FIELD_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/user_id");
    
    /** The Constant COUNT_FIELD_CONTENT_URI. */
    public static final Uri COUNT_FIELD_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/count");
    
    /** The Constant LAST_USED_TIME_FIELD_CONTENT_URI. */
    public static final Uri LAST_USED_TIME_FIELD_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/last_used_time");
    
    /** The Constant LAST_USED_DURATION_FIELD_CONTENT_URI. */
    public static final Uri LAST_USED_DURATION_FIELD_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/last_used_duration");
    
    /** The Constant EDIT_FIELD_CONTENT_URI. */
    public static final Uri EDIT_FIELD_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/edit");
    
    /** The Constant TIME_STAMP_FIELD_CONTENT_URI. */
    public static final Uri TIME_STAMP_FIELD_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/time_stamp");
    
    /** The Constant SYNC_FIELD_CONTENT_URI. */
    public static final Uri SYNC_FIELD_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/sync");

    /** The Constant DEFAULT_SORT_ORDER. */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    /** The Constant USAGE_DETAILS. */
    private static final int USAGE_DETAILS = 1;

    /** The Constant USAGE_DETAILS__ID. */
    private static final int USAGE_DETAILS__ID = 2;
    
    /** The Constant USAGE_DETAILS_URI. */
    private static final int USAGE_DETAILS_URI = 3;
    
    /** The Constant USAGE_DETAILS_DURATION. */
    private static final int USAGE_DETAILS_DURATION = 4;
    
    /** The Constant USAGE_DETAILS_USER_ID. */
    private static final int USAGE_DETAILS_USER_ID = 5;
    
    /** The Constant USAGE_DETAILS_COUNT. */
    private static final int USAGE_DETAILS_COUNT = 6;
    
    /** The Constant USAGE_DETAILS_LAST_USED_TIME. */
    private static final int USAGE_DETAILS_LAST_USED_TIME = 7;
    
    /** The Constant USAGE_DETAILS_LAST_USED_DURATION. */
    private static final int USAGE_DETAILS_LAST_USED_DURATION = 8;
    
    /** The Constant USAGE_DETAILS_EDIT. */
    private static final int USAGE_DETAILS_EDIT = 9;
    
    /** The Constant USAGE_DETAILS_TIME_STAMP. */
    private static final int USAGE_DETAILS_TIME_STAMP = 10;    
    
    /** The Constant USAGE_DETAILS_SYNC. */
    private static final int USAGE_DETAILS_SYNC = 11;
    
    /** The Constant URL_MATCHER. */
    private static final UriMatcher URL_MATCHER;

    /** The USAGE_DETAILS_PROJECTION_MAP. */
    private static HashMap<String, String> USAGE_DETAILS_PROJECTION_MAP;

    /** The Constant _ID. */
    public static final String _ID = "_id";
    
    /** The Constant URI. */
    public static final String URI = "uri";
    
    /** The Constant DURATION. */
    public static final String DURATION = "duration";
    
    /** The Constant USER_ID. */
    public static final String USER_ID = "user_id";
    
    /** The Constant COUNT. */
    public static final String COUNT = "count";
    
    /** The Constant LAST_USED_TIME. */
    public static final String LAST_USED_TIME = "last_used_time";
    
    /** The Constant LAST_USED_DURATION. */
    public static final String LAST_USED_DURATION = "last_used_duration";
    
    /** The Constant EDIT. */
    public static final String EDIT = "edit";
    
    /** The Constant TIME_STAMP. */
    public static final String TIME_STAMP = "time_stamp";
    
    /** The Constant SYNC. */
    public static final String SYNC = "sync";

    static {
        // Starting from NO_MATCH means any URI outside the patterns added below matches as
        // NO_MATCH, which lands in the default branches that throw IllegalArgumentException, or
        // fails insert's check against USAGE_DETAILS.
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URL_MATCHER
                .addURI(AUTHORITY, TABLE_NAME.toLowerCase(), USAGE_DETAILS);
        // The "#" wildcard matches only a segment made of digits, so usage_details/42 gives
        // USAGE_DETAILS__ID while usage_details/abc matches nothing; this is why the id segment
        // can later be concatenated into SQL without quoting.
        URL_MATCHER
                .addURI(AUTHORITY, TABLE_NAME.toLowerCase()
                        + "/#", USAGE_DETAILS__ID);
        // The "*" wildcard matches any single segment, so usage_details/uri/abc gives
        // USAGE_DETAILS_URI with the value "abc" at path segment index 2; each handler reads that
        // index.
        URL_MATCHER
        .addURI(AUTHORITY, TABLE_NAME.toLowerCase()
                + "/uri/*", USAGE_DETAILS_URI);
        // The remaining patterns follow the same column/value layout, giving codes 4 to 11; a new
        // column route needs a pattern here, a case in each switch below, and a matching public
        // URI constant.
        URL_MATCHER
        .addURI(AUTHORITY, TABLE_NAME.toLowerCase()
                + "/duration/*", USAGE_DETAILS_DURATION);
        URL_MATCHER
        .addURI(AUTHORITY, TABLE_NAME.toLowerCase()
                + "/user_id/*", USAGE_DETAILS_USER_ID);
        URL_MATCHER
        .addURI(AUTHORITY, TABLE_NAME.toLowerCase()
                + "/count/*", USAGE_DETAILS_COUNT);
        URL_MATCHER
        .addURI(AUTHORITY, TABLE_NAME.toLowerCase()
                + "/last_used_time/*", USAGE_DETAILS_LAST_USED_TIME);
        URL_MATCHER
        .addURI(AUTHORITY, TABLE_NAME.toLowerCase()
                + "/last_used_duration/*", USAGE_DETAILS_LAST_USED_DURATION);
        URL_MATCHER
        .addURI(AUTHORITY, TABLE_NAME.toLowerCase()
                + "/edit/*", USAGE_DETAILS_EDIT);
        URL_MATCHER
        .addURI(AUTHORITY, TABLE_NAME.toLowerCase()
                + "/time_stamp/*", USAGE_DETAILS_TIME_STAMP);
        URL_MATCHER
        .addURI(AUTHORITY, TABLE_NAME.toLowerCase()
                + "/sync/*", USAGE_DETAILS_SYNC);

        // Each column maps to itself, so requested projection names pass through
        // SQLiteQueryBuilder unchanged, and a null projection selects every value in this map; a
        // column added to the table must also be added here before a query can return it.
        USAGE_DETAILS_PROJECTION_MAP = new HashMap<String, String>();
        USAGE_DETAILS_PROJECTION_MAP.put(
                UsageDetailsContentProvider._ID,
                UsageDetailsContentProvider._ID);
        USAGE_DETAILS_PROJECTION_MAP.put(
                UsageDetailsContentProvider.URI,
                UsageDetailsContentProvider.URI);
        USAGE_DETAILS_PROJECTION_MAP.put(
                UsageDetailsContentProvider.DURATION,
                UsageDetailsContentProvider.DURATION);
        USAGE_DETAILS_PROJECTION_MAP.put(
                UsageDetailsContentProvider.USER_ID,
                UsageDetailsContentProvider.USER_ID);      
        USAGE_DETAILS_PROJECTION_MAP.put(
                UsageDetailsContentProvider.COUNT,
                UsageDetailsContentProvider.COUNT);
        USAGE_DETAILS_PROJECTION_MAP.put(
                UsageDetailsContentProvider.LAST_USED_TIME,
                UsageDetailsContentProvider.LAST_USED_TIME);
        USAGE_DETAILS_PROJECTION_MAP.put(
                UsageDetailsContentProvider.LAST_USED_DURATION,
                UsageDetailsContentProvider.LAST_USED_DURATION);
        USAGE_DETAILS_PROJECTION_MAP.put(
                UsageDetailsContentProvider.EDIT,
                UsageDetailsContentProvider.EDIT);
        USAGE_DETAILS_PROJECTION_MAP.put(
                UsageDetailsContentProvider.TIME_STAMP,
                UsageDetailsContentProvider.TIME_STAMP);
        USAGE_DETAILS_PROJECTION_MAP.put(
                UsageDetailsContentProvider.SYNC,
                UsageDetailsContentProvider.SYNC);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        // Builds the helper that every later operation uses to open the database for reading or
        // writing.
        dbHelper = new DataHelper(getContext(), true);
        // The new expression cannot yield null, so this returns true unless the DataHelper
        // constructor throws.
        return (dbHelper == null) ? false : true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#query(android.net.Uri,
     * java.lang.String[], java.lang.String, java.lang.String[],
     * java.lang.String)
     */
    @Override
    public Cursor query(Uri url, String[] projection, String selection,
            String[] selectionArgs, String sort) {
        // Queries need only read access; the write paths below ask for getWritableDatabase
        // instead.
        SQLiteDatabase mDB = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        
        // The selection and its arguments are rewritten together by the Utils helpers, so that the
        // placeholders in the returned string stay aligned with the returned argument array when
        // both reach qb.query.
        String selectionWithUserId = Utils.selectionStringWithUserId(selection);
    	String [] selectionArgsWithUserId = Utils.selectionArgsWithUserId(selectionArgs);

        // Setting the projection map before the switch means every matched route resolves columns
        // through it, not only the collection route.
        qb.setProjectionMap(USAGE_DETAILS_PROJECTION_MAP);

        // The matched code decides the table and whether an extra equality term is added; the
        // caller's selection is still applied afterwards in every case.
        switch (URL_MATCHER.match(url)) {
        case USAGE_DETAILS:
            qb.setTables(TABLE_NAME);
            qb.setProjectionMap(USAGE_DETAILS_PROJECTION_MAP);
            break;

        case USAGE_DETAILS__ID:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(UsageDetailsContentProvider._ID + "="
                    + url.getPathSegments().get(1));
            break;
            
        case USAGE_DETAILS_URI:
            qb.setTables(TABLE_NAME);
            // For usage_details/uri/O'Neil, get(2) is "O'Neil" and sqlEscapeString wraps it in
            // single quotes with the inner quote doubled, giving uri='O''Neil', so the value stays
            // a string literal.
            qb.appendWhere(UsageDetailsContentProvider.URI + "="
                    + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;
            
        case USAGE_DETAILS_DURATION:
            qb.setTables(TABLE_NAME);
            // Values from the path always arrive as text, so even numeric columns such as duration
            // are compared against a quoted literal, for example duration='30'.
            qb.appendWhere(UsageDetailsContentProvider.DURATION + "="
                    + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;
        
        case USAGE_DETAILS_USER_ID:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(UsageDetailsContentProvider.USER_ID + "="
                    + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;
            
        case USAGE_DETAILS_COUNT:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(UsageDetailsContentProvider.COUNT + "="
                    + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;
            
        case USAGE_DETAILS_LAST_USED_TIME:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(UsageDetailsContentProvider.LAST_USED_TIME + "="
                    + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;
            
        case USAGE_DETAILS_LAST_USED_DURATION:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(UsageDetailsContentProvider.LAST_USED_DURATION + "="
                    + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;
            
        case USAGE_DETAILS_EDIT:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(UsageDetailsContentProvider.EDIT + "="
                    + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;
            
        case USAGE_DETAILS_TIME_STAMP:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(UsageDetailsContentProvider.TIME_STAMP + "="
                    + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;
            
        case USAGE_DETAILS_SYNC:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(UsageDetailsContentProvider.SYNC + "="
                    + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;

        // A URI that matched none of the registered patterns reaches here, so callers get an
        // IllegalArgumentException rather than a cursor.
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        String orderBy;

        // TextUtils.isEmpty treats both null and "" as empty, so either falls back to "_id ASC",
        // and rows come back in insertion-id order unless the caller supplies a sort.
        if (TextUtils.isEmpty(sort)) {
            orderBy = UsageDetailsContentProvider.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sort;
        }

        // SQLiteQueryBuilder combines the appendWhere term and the selection with AND, so
        // usage_details/42 with selection "sync=?" reads rows where _id=42 AND the rewritten
        // selection holds.
        Cursor cursor = qb.query(mDB, projection, selectionWithUserId, selectionArgsWithUserId,
                null, null, orderBy);

        // Registering the request URI on the cursor lets observers of that URI be told when
        // insert, update or delete calls notifyChange on it.
        cursor.setNotificationUri(getContext().getContentResolver(), url);

        return cursor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri url) {
        String type;

        // The MIME type is chosen from the same match codes as query, so any URI query rejects is
        // rejected here as well.
        switch (URL_MATCHER.match(url)) {
        // The bare table URI names a set of rows, so it reports the cursor.dir type.
        case USAGE_DETAILS:
            type = "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.usage_details";
            break;
            
        // The _id route and every column/value route that follows all report the same cursor.item
        // type string.
        case USAGE_DETAILS__ID:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.usage_details";
            break;

        case USAGE_DETAILS_URI:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.usage_details";
            break;
            
        case USAGE_DETAILS_DURATION:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.usage_details";
            break;
            
        case USAGE_DETAILS_USER_ID:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.usage_details";
            break;
            
        case USAGE_DETAILS_COUNT:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.usage_details";
            break;
            
        case USAGE_DETAILS_LAST_USED_TIME:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.usage_details";
            break;
            
        case USAGE_DETAILS_LAST_USED_DURATION:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.usage_details";
            break;
            
        case USAGE_DETAILS_EDIT:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.usage_details";
            break;
            
        case USAGE_DETAILS_TIME_STAMP:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.usage_details";
            break;
            
        case USAGE_DETAILS_SYNC:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.usage_details";
            break;

        // As in query, an unmatched URI throws IllegalArgumentException instead of returning null.
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        return type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.ContentProvider#insert(android.net.Uri,
     * android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        // Inserts need a writable database; the matcher check below runs only after this call and
        // after the values are built.
        SQLiteDatabase mDB = dbHelper.getWritableDatabase();

        ContentValues values;

        // Copying into a new ContentValues means the later rewriting by Utils works on this copy,
        // not the caller's object; null input starts from an empty set.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // The rewritten values replace the local copy, so whatever Utils.contentValuesWithUserId
        // returns is exactly what gets inserted.
        values = Utils.contentValuesWithUserId(values);
        
        // Only the bare table URI is accepted for inserts; a row or column/value URI throws
        // IllegalArgumentException here.
        if (URL_MATCHER.match(url) != USAGE_DETAILS) {
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long rowID = mDB.insert(TABLE_NAME, TABLE_NAME, values);

        // The rowID > 0 test separates success from the -1 failure result; a failed insert falls
        // through to the SQLException below.
        if (rowID > 0) {
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);

            // Notifies observers of the new row's URI, so cursors that registered this row URI can
            // re-query.
            getContext().getContentResolver().notifyChange(uri, null);

            return (uri);
        }

        // Reached only when insert returned an id of zero or below, so callers see an exception
        // rather than a null URI.
        throw new SQLException("Failed to insert row into " + url);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#delete(android.net.Uri,
     * java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        // Deletes need a writable database; the where clause and its arguments are rewritten below
        // exactly as query rewrites them.
        SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        int count;
    	String _id;
    	// The rewritten where string and argument array must stay paired, because every branch
    	// below passes the same argument array with the combined clause.
    	String selectionWithUserId = Utils.selectionStringWithUserId(where);
    	String [] selectionArgsWithUserId = Utils.selectionArgsWithUserId(whereArgs);

        switch (URL_MATCHER.match(url)) {
        // The bare table route deletes whatever the rewritten selection matches, with no extra
        // term added.
        case USAGE_DETAILS:
            count = mDB.delete(TABLE_NAME, selectionWithUserId,
                    selectionArgsWithUserId);
            break;

        case USAGE_DETAILS__ID:
            // Segment 1 of usage_details/42 is "42"; the "#" pattern ensures it is digits, so it
            // is concatenated without quoting.
            _id = url.getPathSegments().get(1);

            // The clause is built as _id=42, and when the rewritten selection is non-empty, " AND
            // (" + selection + ")" is appended; the parentheses keep an OR inside the caller's
            // selection from escaping the id restriction.
            count = mDB
                    .delete(
                            TABLE_NAME,
                            UsageDetailsContentProvider._ID
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_URI:
        	// Although the variable is named _id, here it holds the quoted uri value from segment
        	// 2, for example 'abc' for usage_details/uri/abc.
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            // Produces uri='abc', optionally followed by AND (rewritten selection), so the path
            // value and the caller's filter must both hold for a row to be deleted.
            count = mDB
                    .delete(
                            TABLE_NAME,
                            UsageDetailsContentProvider.URI
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_DURATION:
        	// Each remaining case repeats this pattern with its own column: the value from segment
        	// 2 is escaped, compared for equality, and combined with the rewritten selection
        	// through AND.
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .delete(
                            TABLE_NAME,
                            UsageDetailsContentProvider.DURATION
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_USER_ID:
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .delete(
                            TABLE_NAME,
                            UsageDetailsContentProvider.USER_ID
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_COUNT:
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .delete(
                            TABLE_NAME,
                            UsageDetailsContentProvider.COUNT
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_LAST_USED_TIME:
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .delete(
                            TABLE_NAME,
                            UsageDetailsContentProvider.LAST_USED_TIME
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_LAST_USED_DURATION:
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .delete(
                            TABLE_NAME,
                            UsageDetailsContentProvider.LAST_USED_DURATION
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_EDIT:
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .delete(
                            TABLE_NAME,
                            UsageDetailsContentProvider.EDIT
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_TIME_STAMP:
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .delete(
                            TABLE_NAME,
                            UsageDetailsContentProvider.TIME_STAMP
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_SYNC:
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .delete(
                            TABLE_NAME,
                            UsageDetailsContentProvider.SYNC
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;

        // Unmatched URIs throw before anything is deleted or any notification is sent.
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        // The notification goes to the URI as given, even when count is zero, so observers
        // registered on that URI are told to refresh after every matched delete.
        getContext().getContentResolver().notifyChange(url, null);

        // The result is the number of rows SQLiteDatabase.delete reports as removed.
        return count;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#update(android.net.Uri,
     * android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri url, ContentValues values, String where,
            String[] whereArgs) {
        // Updates need a writable database and reuse the same selection rewriting as delete.
        SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        int count;
    	String _id;
    	String selectionWithUserId = Utils.selectionStringWithUserId(where);
    	String [] selectionArgsWithUserId = Utils.selectionArgsWithUserId(whereArgs);

        switch (URL_MATCHER.match(url)) {
        // The values are passed unchanged, without the Utils rewriting that insert applies;
        // SQLiteDatabase.update throws IllegalArgumentException when values is null or empty.
        case USAGE_DETAILS:
            count = mDB.update(TABLE_NAME, values, selectionWithUserId,
                    selectionArgsWithUserId);
            break;

        case USAGE_DETAILS__ID:
            // As in delete, segment 1 is the digits-only row id from the "#" pattern.
            _id = url.getPathSegments().get(1);

            // For usage_details/42 with a non-empty rewritten selection, the rows updated are
            // those where _id=42 AND (selection) holds; with an empty selection the clause is just
            // _id=42.
            count = mDB
                    .update(
                            TABLE_NAME,
                            values,
                            UsageDetailsContentProvider._ID
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_URI:
        	// The escaped value from segment 2 is compared as a quoted string literal, so
        	// usage_details/uri/abc restricts the update to rows whose uri is 'abc'.
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .update(
                            TABLE_NAME,
                            values,
                            UsageDetailsContentProvider.URI
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_DURATION:
        	// The duration case and the column cases after it build their clauses the same way,
        	// changing only the column name placed before the equals sign.
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .update(
                            TABLE_NAME,
                            values,
                            UsageDetailsContentProvider.DURATION
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_USER_ID:
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .update(
                            TABLE_NAME,
                            values,
                            UsageDetailsContentProvider.USER_ID
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_COUNT:
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .update(
                            TABLE_NAME,
                            values,
                            UsageDetailsContentProvider.COUNT
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_LAST_USED_TIME:
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .update(
                            TABLE_NAME,
                            values,
                            UsageDetailsContentProvider.LAST_USED_TIME
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_LAST_USED_DURATION:
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .update(
                            TABLE_NAME,
                            values,
                            UsageDetailsContentProvider.LAST_USED_DURATION
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_EDIT:
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .update(
                            TABLE_NAME,
                            values,
                            UsageDetailsContentProvider.EDIT
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_TIME_STAMP:
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .update(
                            TABLE_NAME,
                            values,
                            UsageDetailsContentProvider.TIME_STAMP
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;
            
        case USAGE_DETAILS_SYNC:
        	_id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

            count = mDB
                    .update(
                            TABLE_NAME,
                            values,
                            UsageDetailsContentProvider.SYNC
                                    + "="
                                    + _id
                                    + (!TextUtils.isEmpty(selectionWithUserId) ? " AND ("
                                            + selectionWithUserId
                                            + ")"
                                            : ""), selectionArgsWithUserId);
            break;

        // Unmatched URIs throw before any row is changed.
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        // As in delete, observers of the request URI are notified after every matched update,
        // whether or not any row changed.
        getContext().getContentResolver().notifyChange(url, null);

        // Returns the number of rows that SQLiteDatabase.update reports as affected.
        return count;
    }
}
