/*
 * Serves one SQLite table, whose columns are the string constants below, through Android's
 * ContentProvider interface. A static UriMatcher turns each incoming URI into a route code: the
 * whole table, one numeric row id, or a column name followed by a value. Each of query, getType,
 * insert, delete and update switches on that code and throws IllegalArgumentException for any URI
 * it does not handle. Column and id routes become an equality clause that is ANDed with the
 * caller's own selection. Database access goes through the DataHelper made in onCreate, and writes
 * call notifyChange so cursors set up by query can refresh.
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

public class AssetsContentProvider extends ContentProvider {
    /**
     * Created in onCreate and asked for a readable or writable database at the start of every
     * operation; it is the only per-instance state.
     */
    private DataHelper dbHelper;

    /**
     * Every URI constant and every match pattern below is built from this authority, so requests
     * only reach this provider when their authority equals it exactly.
     */
    private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.assetscontentprovider";

    private static final String TABLE_NAME = "assets";

    /**
     * Used by query only when the caller's sort is null or empty; a caller-supplied sort replaces
     * it entirely rather than being combined with it.
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    /**
     * Each column name here is used in several places: as a key in the projection map, as the
     * literal second path segment of its filter route, and in the matching switch cases of query,
     * getType, delete and update. Adding a column means touching all of them.
     */
    public static final String _ID = "_id";

    public static final String MESSAGE_ID = "message_id";

    public static final String ATTACHMENT_FILE_NAME = "attachment_file_name";

    public static final String ATTACHMENT_CONTENT_TYPE = "attachment_content_type";

    public static final String ATTACHMENT_FILE_SIZE = "attachment_file_size";

    public static final String CREATED_AT = "created_at";

    public static final String UPDATED_AT = "updated_at";

    public static final String ARCHIVE_ID = "archive_id";

    public static final String ARCHIVE_TYPE = "archive_type";

    public static final String SRC = "src";

    public static final String MIME_TYPE = "mime_type";

    public static final String NAV_LABELTEXT = "nav_labeltext";

    public static final String NAV_LABELIMAGE = "nav_labelimage";

    public static final String EXTRAS = "extras";

    /**
     * Collection URI; it is the only URI insert accepts, and new row URIs are formed by appending
     * the row id to it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());

    /**
     * Prefix for a filter route: append the value as one more path segment. For example, appending
     * "17" gives .../assets/message_id/17, and query then adds message_id='17' to the WHERE
     * clause, so the value is compared as a quoted string literal.
     */
    public static final Uri MESSAGE_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + MESSAGE_ID);

    public static final Uri ATTACHMENT_FILE_NAME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ATTACHMENT_FILE_NAME);

    public static final Uri ATTACHMENT_CONTENT_TYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ATTACHMENT_CONTENT_TYPE);

    public static final Uri ATTACHMENT_FILE_SIZE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ATTACHMENT_FILE_SIZE);

    public static final Uri CREATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CREATED_AT);

    public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + UPDATED_AT);

    public static final Uri ARCHIVE_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ARCHIVE_ID);

    public static final Uri ARCHIVE_TYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ARCHIVE_TYPE);

    public static final Uri SRC_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SRC);

    public static final Uri MIME_TYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + MIME_TYPE);

    public static final Uri NAV_LABELTEXT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + NAV_LABELTEXT);

    public static final Uri NAV_LABELIMAGE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + NAV_LABELIMAGE);

    public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + EXTRAS);

    /**
     * Route codes returned by URL_MATCHER. They must stay distinct. ASSETS is the whole table and
     * the only code insert accepts, ASSETS__ID is one row by primary key, and codes 3 to 15 each
     * filter on one column.
     */
    private static final int ASSETS = 1;

    private static final int ASSETS__ID = 2;

    private static final int ASSETS_MESSAGE_ID = 3;

    private static final int ASSETS_ATTACHMENT_FILE_NAME = 4;

    private static final int ASSETS_ATTACHMENT_CONTENT_TYPE = 5;

    private static final int ASSETS_ATTACHMENT_FILE_SIZE = 6;

    private static final int ASSETS_CREATED_AT = 7;

    private static final int ASSETS_UPDATED_AT = 8;

    private static final int ASSETS_ARCHIVE_ID = 9;

    private static final int ASSETS_ARCHIVE_TYPE = 10;

    private static final int ASSETS_SRC = 11;

    private static final int ASSETS_MIME_TYPE = 12;

    private static final int ASSETS_NAV_LABELTEXT = 13;

    private static final int ASSETS_NAV_LABELIMAGE = 14;

    private static final int ASSETS_EXTRAS = 15;

    /**
     * Built with NO_MATCH, so any unregistered URI yields that code and falls into the default
     * branch of every switch.
     */
    private static final UriMatcher URL_MATCHER;

    /**
     * Identity mapping from each column name to itself, installed only on the collection route of
     * query. There, a null projection expands to every mapped column, and a requested name missing
     * from the map makes the builder throw.
     */
    private static HashMap<String, String> ASSETS_PROJECTION_MAP;
    static {
        // The static block runs once when the class loads, so patterns and map are complete before
        // the system can call any provider method.
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), ASSETS);

        // "#" matches only an all-digit segment, so .../assets/42 lands here while .../assets/abc
        // matches no route at all.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", ASSETS__ID);

        // "*" matches any single segment, and the fixed column-name segment before it keeps these
        // routes from colliding with the "#" route. A value containing a further "/" adds a
        // segment and matches nothing.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MESSAGE_ID + "/*", ASSETS_MESSAGE_ID);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + ATTACHMENT_FILE_NAME + "/*", ASSETS_ATTACHMENT_FILE_NAME);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + ATTACHMENT_CONTENT_TYPE + "/*", ASSETS_ATTACHMENT_CONTENT_TYPE);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + ATTACHMENT_FILE_SIZE + "/*", ASSETS_ATTACHMENT_FILE_SIZE);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + CREATED_AT + "/*", ASSETS_CREATED_AT);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + UPDATED_AT + "/*", ASSETS_UPDATED_AT);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + ARCHIVE_ID + "/*", ASSETS_ARCHIVE_ID);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + ARCHIVE_TYPE + "/*", ASSETS_ARCHIVE_TYPE);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SRC + "/*", ASSETS_SRC);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MIME_TYPE + "/*", ASSETS_MIME_TYPE);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + NAV_LABELTEXT + "/*", ASSETS_NAV_LABELTEXT);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + NAV_LABELIMAGE + "/*", ASSETS_NAV_LABELIMAGE);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + EXTRAS + "/*", ASSETS_EXTRAS);

        // Keys are the names callers may request; values are the SQL expressions the builder puts
        // into the SELECT.
        ASSETS_PROJECTION_MAP = new HashMap<String, String>();

        ASSETS_PROJECTION_MAP.put(_ID, _ID);

        ASSETS_PROJECTION_MAP.put(MESSAGE_ID, MESSAGE_ID);

        ASSETS_PROJECTION_MAP.put(ATTACHMENT_FILE_NAME, ATTACHMENT_FILE_NAME);

        ASSETS_PROJECTION_MAP.put(ATTACHMENT_CONTENT_TYPE, ATTACHMENT_CONTENT_TYPE);

        ASSETS_PROJECTION_MAP.put(ATTACHMENT_FILE_SIZE, ATTACHMENT_FILE_SIZE);

        ASSETS_PROJECTION_MAP.put(CREATED_AT, CREATED_AT);

        ASSETS_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);

        ASSETS_PROJECTION_MAP.put(ARCHIVE_ID, ARCHIVE_ID);

        ASSETS_PROJECTION_MAP.put(ARCHIVE_TYPE, ARCHIVE_TYPE);

        ASSETS_PROJECTION_MAP.put(SRC, SRC);

        ASSETS_PROJECTION_MAP.put(MIME_TYPE, MIME_TYPE);

        ASSETS_PROJECTION_MAP.put(NAV_LABELTEXT, NAV_LABELTEXT);

        ASSETS_PROJECTION_MAP.put(NAV_LABELIMAGE, NAV_LABELIMAGE);

        ASSETS_PROJECTION_MAP.put(EXTRAS, EXTRAS);

    }

    @Override
    public boolean onCreate() {
        // Only the helper is constructed here; each operation requests the database itself through
        // getReadableDatabase or getWritableDatabase.
        dbHelper = new DataHelper(getContext(), true);

        // The reference was just assigned from a constructor call, so this returns true.
        return dbHelper != null;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, 
            String[] selectionArgs, String sort) {
        // Readable handle; query never writes, so it does not request the writable one.
        SQLiteDatabase mDB = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb= new SQLiteQueryBuilder();
        String orderBy;

        // The route fixes the table and an optional fixed condition. SQLiteQueryBuilder combines
        // appendWhere text with the caller's selection, e.g. .../assets/src/it's.png plus
        // selection "extras IS NULL" becomes WHERE (src='it''s.png') AND (extras IS NULL).
        switch (URL_MATCHER.match(url)) {
        case ASSETS:
            qb.setTables(TABLE_NAME);

            // Only this route installs the projection map; on the id and column routes the
            // caller's projection is passed to SQL as given.
            qb.setProjectionMap(ASSETS_PROJECTION_MAP);

            break;
        case ASSETS__ID:
            qb.setTables(TABLE_NAME);
            // Segment 1 is the id after "assets"; the "#" pattern guarantees it is digits, so it
            // is placed unquoted and compared as an integer, e.g. _id=42.
            qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));

            break;
        case ASSETS_MESSAGE_ID:
            qb.setTables(TABLE_NAME);
            // Segment 2 is the value after the column name. sqlEscapeString wraps it in single
            // quotes and doubles any embedded quote, so it stays a single string literal.
            qb.appendWhere(MESSAGE_ID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

            break;
        case ASSETS_ATTACHMENT_FILE_NAME:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(ATTACHMENT_FILE_NAME + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

            break;
        case ASSETS_ATTACHMENT_CONTENT_TYPE:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(ATTACHMENT_CONTENT_TYPE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

            break;
        case ASSETS_ATTACHMENT_FILE_SIZE:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(ATTACHMENT_FILE_SIZE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

            break;
        case ASSETS_CREATED_AT:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(CREATED_AT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

            break;
        case ASSETS_UPDATED_AT:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(UPDATED_AT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

            break;
        case ASSETS_ARCHIVE_ID:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(ARCHIVE_ID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

            break;
        case ASSETS_ARCHIVE_TYPE:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(ARCHIVE_TYPE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

            break;
        case ASSETS_SRC:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(SRC + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

            break;
        case ASSETS_MIME_TYPE:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(MIME_TYPE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

            break;
        case ASSETS_NAV_LABELTEXT:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(NAV_LABELTEXT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

            break;
        case ASSETS_NAV_LABELIMAGE:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(NAV_LABELIMAGE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

            break;
        case ASSETS_EXTRAS:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(EXTRAS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

            break;
        // Reached for NO_MATCH; the exception goes back to the caller instead of returning an
        // empty cursor.
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        // TextUtils.isEmpty treats null and "" alike, so both fall back to the default ascending
        // _id order.
        if (TextUtils.isEmpty(sort)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sort;
        }

        // No grouping or HAVING. selectionArgs bind only to "?" placeholders in the caller's
        // selection, since the route's value is already inlined as a literal.
        Cursor c = qb.query(mDB, projection, selection, selectionArgs, null, null, orderBy);

        // Ties the cursor to the requested URI so that a later notifyChange from insert, delete or
        // update can tell it to refresh.
        c.setNotificationUri(getContext().getContentResolver(), url);

        return c;
    }

    @Override
    public String getType(Uri url) {
        // Only the collection route reports the directory MIME type; the id route and every column
        // route report the single-item type.
        switch (URL_MATCHER.match(url)) {
        case ASSETS:
            return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.assets";
        case ASSETS__ID:
            return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.assets";
        case ASSETS_MESSAGE_ID:
            return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.assets";
        case ASSETS_ATTACHMENT_FILE_NAME:
            return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.assets";
        case ASSETS_ATTACHMENT_CONTENT_TYPE:
            return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.assets";
        case ASSETS_ATTACHMENT_FILE_SIZE:
            return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.assets";
        case ASSETS_CREATED_AT:
            return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.assets";
        case ASSETS_UPDATED_AT:
            return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.assets";
        case ASSETS_ARCHIVE_ID:
            return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.assets";
        case ASSETS_ARCHIVE_TYPE:
            return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.assets";
        case ASSETS_SRC:
            return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.assets";
        case ASSETS_MIME_TYPE:
            return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.assets";
        case ASSETS_NAV_LABELTEXT:
            return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.assets";
        case ASSETS_NAV_LABELIMAGE:
            return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.assets";
        case ASSETS_EXTRAS:
            return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.assets";
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        // Writable handle is needed even when no row ends up changing.
        SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        long rowID;
        ContentValues values;

        if (initialValues != null) {
            // Copying leaves the caller's object untouched, and a null argument becomes an empty
            // set of values rather than a NullPointerException.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // Only the collection URI is accepted; inserting through a row or column URI throws
        // IllegalArgumentException.
        switch (URL_MATCHER.match(url)) {
        case ASSETS:
            // _ID is passed as the null-column hack, so an empty values set still produces a valid
            // INSERT that writes NULL into _id. SQLiteDatabase.insert returns -1 on failure
            // instead of throwing.
            rowID = mDB.insert(TABLE_NAME, _ID, values);

            // On success the new row URI is built and announced, e.g. row 42 gives .../assets/42,
            // which matches ASSETS__ID and can be passed straight back to query, update or delete.
            if (rowID > 0) {
                Uri urlResult = ContentUris.withAppendedId(CONTENT_URI, rowID);

                getContext().getContentResolver().notifyChange(urlResult, null);

                return urlResult;
            }

            // Reached only when insert returned a non-positive id, turning the -1 failure code
            // into an exception for the caller.
            throw new SQLException("Failed to insert row into " + url);
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        int count;
        String id;

        switch (URL_MATCHER.match(url)) {
        case ASSETS:
            // The caller's where is used unchanged; a null where deletes every row in the table,
            // and the returned count reports how many went.
            count = mDB.delete(TABLE_NAME, where, whereArgs);
            break;
        case ASSETS__ID:
            id = url.getPathSegments().get(1);
            // The route condition comes first and the caller's where is wrapped in parentheses,
            // e.g. .../assets/7 with where "src=? OR src=?" becomes _id=7 AND (src=? OR src=?), so
            // an OR cannot widen the match beyond row 7.
            count = mDB.delete(TABLE_NAME, _ID + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_MESSAGE_ID:
            // Same escaping as in query, so the segment text is matched as a quoted literal;
            // whereArgs still bind only to the caller's placeholders.
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, MESSAGE_ID + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_ATTACHMENT_FILE_NAME:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, ATTACHMENT_FILE_NAME + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_ATTACHMENT_CONTENT_TYPE:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, ATTACHMENT_CONTENT_TYPE + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_ATTACHMENT_FILE_SIZE:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, ATTACHMENT_FILE_SIZE + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_CREATED_AT:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, CREATED_AT + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_UPDATED_AT:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, UPDATED_AT + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_ARCHIVE_ID:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, ARCHIVE_ID + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_ARCHIVE_TYPE:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, ARCHIVE_TYPE + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_SRC:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, SRC + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_MIME_TYPE:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, MIME_TYPE + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_NAV_LABELTEXT:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, NAV_LABELTEXT + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_NAV_LABELIMAGE:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, NAV_LABELIMAGE + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_EXTRAS:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, EXTRAS + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        // Notification uses the URI exactly as passed and is sent even when count is zero.
        getContext().getContentResolver().notifyChange(url, null);

        return count;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, 
            String[] whereArgs) {
        SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        int count;
        String id;

        switch (URL_MATCHER.match(url)) {
        case ASSETS:
            // Like delete, a null where updates every row; SQLiteDatabase.update throws
            // IllegalArgumentException when values is null or empty.
            count = mDB.update(TABLE_NAME, values, where, whereArgs);
            break;
        case ASSETS__ID:
            id = url.getPathSegments().get(1);
            // Built the same way as the delete clause: the numeric id is inlined unquoted and the
            // caller's where is ANDed inside parentheses.
            count = mDB.update(TABLE_NAME, values, _ID + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_MESSAGE_ID:
            // The column value is quoted by sqlEscapeString before being joined to the caller's
            // condition.
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, MESSAGE_ID + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_ATTACHMENT_FILE_NAME:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, ATTACHMENT_FILE_NAME + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_ATTACHMENT_CONTENT_TYPE:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, ATTACHMENT_CONTENT_TYPE + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_ATTACHMENT_FILE_SIZE:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, ATTACHMENT_FILE_SIZE + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_CREATED_AT:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, CREATED_AT + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_UPDATED_AT:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, UPDATED_AT + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_ARCHIVE_ID:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, ARCHIVE_ID + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_ARCHIVE_TYPE:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, ARCHIVE_TYPE + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_SRC:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, SRC + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_MIME_TYPE:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, MIME_TYPE + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_NAV_LABELTEXT:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, NAV_LABELTEXT + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_NAV_LABELIMAGE:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, NAV_LABELIMAGE + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        case ASSETS_EXTRAS:
            id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, EXTRAS + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        // Observers of this exact URI are told of the change even when no row matched, and the
        // affected-row count is then returned.
        getContext().getContentResolver().notifyChange(url, null);

        return count;
    }
}
