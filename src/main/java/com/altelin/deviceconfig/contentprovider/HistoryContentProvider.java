/*
 * Exposes one SQLite table of history rows through a ContentProvider. A static UriMatcher sorts
 * each incoming URI into one of three shapes: the whole table, one row by numeric _id, or the rows
 * where one named column equals the last path segment. query, delete and update each turn that
 * match into a fixed WHERE filter and combine it with the caller's own clause, while insert
 * accepts only the whole-table URI. Every method reads and writes through the helper built in
 * onCreate, and every write notifies the content resolver so cursors returned by query can learn
 * of changes.
 */
package com.altelin.deviceconfig.contentprovider;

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

public class HistoryContentProvider extends ContentProvider {
    /**
     * Column names of the history table; these strings serve both as SQL column names and as the
     * second path segment of the per-column URIs below.
     */
    public static final String _ID = "_id";
    public static final String EVENT_ID = "event_id";
    public static final String USER_ID = "user_id";
    public static final String TAG = "tag";
    public static final String BODY = "body";
    public static final String TYPE = "type";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String SYNC = "sync";
    private static final String TABLE_NAME = "history";

    /**
     * AUTHORITY is declared further down, but it is a compile-time constant and is referenced by
     * qualified name, so the forward reference is legal and its value is already in place here; if
     * it stopped being a constant expression, these URIs would be built with null.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + HistoryContentProvider.AUTHORITY + "/" + TABLE_NAME);
    /**
     * Same string as CONTENT_URI, because TABLE_NAME is already lower case.
     */
    public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + HistoryContentProvider.AUTHORITY + "/" + TABLE_NAME.toLowerCase());
    /**
     * Base URI for a column filter; the caller must append the value as a further segment (for
     * example .../history/event_id/abc), since the matcher needs that third segment to route these
     * URIs.
     */
    public static final Uri EVENT_ID_FIELD_CONTENT_URI = Uri.parse("content://" + HistoryContentProvider.AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + EVENT_ID);
    public static final Uri USER_ID_FIELD_CONTENT_URI = Uri.parse("content://" + HistoryContentProvider.AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + USER_ID);
    public static final Uri TAG_FIELD_CONTENT_URI = Uri.parse("content://" + HistoryContentProvider.AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + TAG);
    public static final Uri BODY_FIELD_CONTENT_URI = Uri.parse("content://" + HistoryContentProvider.AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + BODY);
    public static final Uri TYPE_FIELD_CONTENT_URI = Uri.parse("content://" + HistoryContentProvider.AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + TYPE);
    public static final Uri CREATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + HistoryContentProvider.AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CREATED_AT);
    public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + HistoryContentProvider.AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + UPDATED_AT);
    public static final Uri SYNC_FIELD_CONTENT_URI = Uri.parse("content://" + HistoryContentProvider.AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SYNC);

    private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.historycontentprovider";
    /**
     * Used by query whenever the caller passes a null or empty sort.
     */
    public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
    /**
     * Match codes returned by URL_MATCHER; query, getType, delete and update all switch on them,
     * so a new route needs a case in all four.
     */
    private static final int HISTORY = 1;
    private static final int HISTORY__ID = 2;
    private static final int HISTORY_EVENT_ID = 3;
    private static final int HISTORY_USER_ID = 4;
    private static final int HISTORY_TAG = 5;
    private static final int HISTORY_BODY = 6;
    private static final int HISTORY_TYPE = 7;
    private static final int HISTORY_CREATED_AT = 8;
    private static final int HISTORY_UPDATED_AT = 9;
    private static final int HISTORY_SYNC = 10;

    /**
     * URIs that were never registered match NO_MATCH, which reaches the default branches and
     * throws IllegalArgumentException.
     */
    private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // history with no further segment selects the whole table.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), HISTORY);
        // # accepts only a numeric segment, so history/42 maps to HISTORY__ID, while history/tag
        // without a value segment matches nothing.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", HISTORY__ID);
        // * accepts any text in the third segment, and the literal column name in the second
        // segment picks the code; for example, history/user_id/7 gives HISTORY_USER_ID.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + EVENT_ID + "/*", HISTORY_EVENT_ID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + USER_ID + "/*", HISTORY_USER_ID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + TAG + "/*", HISTORY_TAG);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + BODY + "/*", HISTORY_BODY);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + TYPE + "/*", HISTORY_TYPE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + CREATED_AT + "/*", HISTORY_CREATED_AT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + UPDATED_AT + "/*", HISTORY_UPDATED_AT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SYNC + "/*", HISTORY_SYNC);
    }

    /**
     * Maps each column name to itself; the query builder receives it only for the whole-table URI,
     * and the other routes pass the projection through without a map.
     */
    private static HashMap<String, String> HISTORY_PROJECTION_MAP;
    static {
        HISTORY_PROJECTION_MAP = new HashMap<String, String>();
        HISTORY_PROJECTION_MAP.put(_ID, _ID);
        HISTORY_PROJECTION_MAP.put(EVENT_ID, EVENT_ID);
        HISTORY_PROJECTION_MAP.put(USER_ID, USER_ID);
        HISTORY_PROJECTION_MAP.put(TAG, TAG);
        HISTORY_PROJECTION_MAP.put(BODY, BODY);
        HISTORY_PROJECTION_MAP.put(TYPE, TYPE);
        HISTORY_PROJECTION_MAP.put(CREATED_AT, CREATED_AT);
        HISTORY_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
        HISTORY_PROJECTION_MAP.put(SYNC, SYNC);
    }

    /**
     * Created in onCreate and used by every query and write, so none of them can run before
     * onCreate.
     */
    private DataHelper dbHelper;

    public boolean onCreate() {
        dbHelper = new DataHelper(getContext(), true);

        return (dbHelper == null) ? false : true;
    }

    /**
     * Builds a SELECT on the history table from the matched route, the caller's selection and
     * args, and a sort order, then ties the cursor to the requested URL for change notification.
     */
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sort) {
        SQLiteDatabase mDB = this.dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The match decides the table and any fixed row filter; the builder then ANDs the caller's
        // selection onto that filter, and selectionArgs fill only the caller's placeholders.
        switch (URL_MATCHER.match(url))
        {
            case HISTORY:
                qb.setTables(TABLE_NAME);
                qb.setProjectionMap(HISTORY_PROJECTION_MAP);
                break;
            case HISTORY__ID:
                qb.setTables(TABLE_NAME);
                // Segment 1 has already passed the numeric # pattern, so it is concatenated
                // unquoted; history/42 gives _id=42.
                qb.appendWhere("_id=" + url.getPathSegments().get(1));
                break;
            case HISTORY_EVENT_ID:
                qb.setTables(TABLE_NAME);
                // Segment 2 is free text, so sqlEscapeString wraps it in single quotes and doubles
                // any inner quote: history/event_id/a'b becomes event_id='a''b'. The cases below
                // follow the same pattern for their own columns.
                qb.appendWhere("event_id=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break;
            case HISTORY_USER_ID:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("user_id=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break;
            case HISTORY_TAG:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("tag=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break;
            case HISTORY_BODY:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("body=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break;
            case HISTORY_TYPE:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("type=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break;
            case HISTORY_CREATED_AT:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("created_at=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break;
            case HISTORY_UPDATED_AT:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("updated_at=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break;
            case HISTORY_SYNC:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("sync=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break;
            default:
                // Reached for NO_MATCH, so a malformed or foreign URI fails before any SQL runs.
                throw new IllegalArgumentException("Unknown URL " + url);
        }
        String orderBy;
        // A null or empty sort falls back to _id ASC.
        if (TextUtils.isEmpty(sort))
            orderBy = DEFAULT_SORT_ORDER;
        else
            orderBy = sort;

        Cursor c = qb.query(mDB, projection, selection, selectionArgs, null, null, orderBy);
        // Registers the cursor on the requested URL so the notifyChange calls in insert, delete
        // and update can reach its observers.
        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
    }

    /**
     * Reports a MIME type for each route that query, delete and update accept.
     */
    public String getType(Uri url) {
        switch (URL_MATCHER.match(url))
        {
            case HISTORY:
                // Only the whole-table URI reports the directory type; every other matched route
                // reports the item type, including the column filters that can match several rows.
                return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.history";
            case HISTORY__ID:
                return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.history";
            case HISTORY_EVENT_ID:
                return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.history";
            case HISTORY_USER_ID:
                return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.history";
            case HISTORY_TAG:
                return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.history";
            case HISTORY_BODY:
                return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.history";
            case HISTORY_TYPE:
                return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.history";
            case HISTORY_CREATED_AT:
                return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.history";
            case HISTORY_UPDATED_AT:
                return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.history";
            case HISTORY_SYNC:
                return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.history";
        }
        // Unmatched URIs fall out of the switch and fail here, just as they do in the other
        // methods.
        throw new IllegalArgumentException("Unknown URL " + url);
    }

    /**
     * Adds one row and returns its URI.
     */
    public Uri insert(Uri url, ContentValues initialValues) {
        SQLiteDatabase mDB = this.dbHelper.getWritableDatabase();
        ContentValues values;
        // Copying leaves the caller's ContentValues untouched; a null argument becomes an empty
        // set, so the insert below still runs.
        if (initialValues != null)
            values = new ContentValues(initialValues);
        else {
            values = new ContentValues();
        }
        // Only the whole-table URI is accepted; an id or column URI is rejected before anything is
        // written.
        if (URL_MATCHER.match(url) != HISTORY) {
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        // Passing _ID as the null-column hack lets an empty values set still insert a row, with
        // _id given as NULL so SQLite assigns one. SQLiteDatabase.insert returns -1 on error,
        // which fails the rowID > 0 test and ends in the SQLException below.
        long rowID = mDB.insert(TABLE_NAME, _ID, values);
        if (rowID > 0L) {
            // For example, rowID 42 yields CONTENT_URI/42, which URL_MATCHER resolves to
            // HISTORY__ID for later queries, updates or deletes.
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        throw new SQLException("Failed to insert row into " + url);
    }

    /**
     * Deletes the rows selected by the route's fixed filter and the caller's where clause, and
     * returns how many were removed.
     */
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase mDB = this.dbHelper.getWritableDatabase();
        int count;
        switch (URL_MATCHER.match(url))
        {
            case HISTORY:
                // The caller's where is used as given; a null where removes every row in the
                // table.
                count = mDB.delete(TABLE_NAME, where, whereArgs);
                break;
            case HISTORY__ID:
                // segment is declared in this case and only assigned in the later ones, because
                // all cases share the scope of the switch block; removing this case means moving
                // the declaration.
                String segment = url.getPathSegments().get(1);
                // The fixed filter comes first and the caller's clause is parenthesised and ANDed,
                // so an OR inside it cannot widen the match; history/42 with where sync=? becomes
                // _id=42 AND (sync=?).
                count = mDB.delete(TABLE_NAME, "_id=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case HISTORY_EVENT_ID:
                // Quoted as in query; history/event_id/a'b filters on event_id='a''b'.
                segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, "event_id=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case HISTORY_USER_ID:
                segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, "user_id=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case HISTORY_TAG:
                segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, "tag=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case HISTORY_BODY:
                segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, "body=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case HISTORY_TYPE:
                segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, "type=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case HISTORY_CREATED_AT:
                segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, "created_at=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case HISTORY_UPDATED_AT:
                segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, "updated_at=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case HISTORY_SYNC:
                segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, "sync=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
        // Notifies on the requested URL even when count is 0.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    /**
     * Applies values to the rows selected the same way as in delete, and returns the number of
     * rows changed.
     */
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase mDB = this.dbHelper.getWritableDatabase();
        int count;
        switch (URL_MATCHER.match(url))
        {
            case HISTORY:
                // A null where applies the values to every row.
                count = mDB.update(TABLE_NAME, values, where, whereArgs);
                break;
            case HISTORY__ID:
                // Same scheme as delete: the unquoted numeric id, then the caller's clause in
                // parentheses joined with AND.
                String segment = url.getPathSegments().get(1);
                count = mDB.update(TABLE_NAME, values, "_id=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case HISTORY_EVENT_ID:
                // The value segment is quoted and escaped before it is placed in the filter, as in
                // query and delete.
                segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, "event_id=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case HISTORY_USER_ID:
                segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, "user_id=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case HISTORY_TAG:
                segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, "tag=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case HISTORY_BODY:
                segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, "body=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case HISTORY_TYPE:
                segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, "type=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case HISTORY_CREATED_AT:
                segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, "created_at=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case HISTORY_UPDATED_AT:
                segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, "updated_at=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case HISTORY_SYNC:
                segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, "sync=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
        // Fires for every matched route, whatever the count, so cursors registered by query on
        // this URL hear of the change.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

}
