/*
 * Exposes one SQLite table of download records through Android's ContentProvider interface, with
 * query, type lookup, insert, delete and update all routed by a shared static UriMatcher. A URI
 * either names the whole table, a single row by numeric id, or a column plus one value segment,
 * and each match becomes an equality condition in SQL. Query, delete and update turn the matched
 * URI into a WHERE clause and AND it with any caller condition, while insert accepts only the
 * whole-table URI. Each method gets its database from the helper created in onCreate, rebuilding
 * the helper if no database comes back. Each successful write notifies the ContentResolver so that
 * cursors registered by query can refresh.
 */
package com.altelin.downloadmanager.contentprovider;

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
 A Content Provider for the table downloads
 */
public class DownloadsContentProvider extends ContentProvider {

    /**
     * Column names of the downloads table, used as keys in ContentValues, in projections and in
     * the WHERE clauses built below; each one also appears as a path segment in the matching field
     * URI further down.
     */
    public static final String _ID = "_id";
    public static final String REQUEST_ID = "request_id";
    public static final String DOWNLOAD_FILE_NAME = "download_file_name";
    public static final String DOWNLOAD_CONTENT_TYPE = "download_content_type";
    public static final String FILE_SIZE = "file_size";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String SRC = "src";
    public static final String MIME_TYPE = "mime_type";
    public static final String EXTRAS = "extras";
    public static final String STATUS = "status";
    public static final String USER_ID = "user_id";
    public static final String AFTER_COMMAND = "after_command";
    public static final String PRIORITY = "priority";
    public static final String DOWNLOADED_AT = "downloaded_at";
    public static final String ENCRYPTED = "encrypted";
    public static final String DESTINATION_DIR = "destination_dir";
    public static final String DOWNLOADED_FILE_SIZE = "downloaded_file_size";
    public static final String PASSWD = "passwd";
    public static final String EXTRACT_DES_DIR = "extract_des_dir";
    public static final String BROADCAST_INTENT = "broadcast_intent";
    public static final String BROADCAST_PERMISSIONS = "broadcast_permissions";

    /**
     * Used by query whenever the caller passes a null or empty sort, so rows come back in
     * ascending _id order.
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";
    private static final String TABLE_NAME = "downloads";
    private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.downloadmanager.download.providers.downloadscontentprovider";
    /**
     * Base URI for the whole table; insert builds its result by appending the new row id to it,
     * and only a URI matching this path is accepted by insert.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * TABLE_NAME is already lowercase, so this URI has the same text as CONTENT_URI and matches
     * the whole-table code rather than a single row; a row id has to be appended for it to match
     * the by-id pattern.
     */
    public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
    /**
     * Each field URI ends at the column name, so it matches nothing on its own; one more path
     * segment holding the value must be appended, for example REQUEST_ID_FIELD_CONTENT_URI plus
     * "/abc" selects rows whose request_id equals 'abc'.
     */
    public static final Uri REQUEST_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + REQUEST_ID);
    public static final Uri DOWNLOAD_FILE_NAME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + DOWNLOAD_FILE_NAME);
    public static final Uri DOWNLOAD_CONTENT_TYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + DOWNLOAD_CONTENT_TYPE);
    public static final Uri FILE_SIZE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + FILE_SIZE);
    public static final Uri CREATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CREATED_AT);
    public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + UPDATED_AT);
    public static final Uri SRC_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SRC);
    public static final Uri MIME_TYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + MIME_TYPE);
    public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + EXTRAS);
    public static final Uri STATUS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + STATUS);
    public static final Uri USER_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + USER_ID);
    public static final Uri AFTER_COMMAND_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + AFTER_COMMAND);
    public static final Uri PRIORITY_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PRIORITY);
    public static final Uri DOWNLOADED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + DOWNLOADED_AT);
    public static final Uri ENCRYPTED_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ENCRYPTED);
    public static final Uri DESTINATION_DIR_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + DESTINATION_DIR);
    public static final Uri DOWNLOADED_FILE_SIZE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + DOWNLOADED_FILE_SIZE);
    public static final Uri PASSWD_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PASSWD);
    public static final Uri EXTRACT_DES_DIR_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + EXTRACT_DES_DIR);
    public static final Uri BROADCAST_INTENT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + BROADCAST_INTENT);
    public static final Uri BROADCAST_PERMISSIONS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + BROADCAST_PERMISSIONS);
    /**
     * Match codes returned by URL_MATCHER: 1 is the whole table, 2 is a single row by numeric id,
     * and 3 through 23 are one per column, in the same order as the column constants above; each
     * switch below relies on these values being distinct.
     */
    private static final int DOWNLOADS = 1;
    private static final int DOWNLOADS__ID = 2;
    private static final int DOWNLOADS_REQUEST_ID = 3;
    private static final int DOWNLOADS_DOWNLOAD_FILE_NAME = 4;
    private static final int DOWNLOADS_DOWNLOAD_CONTENT_TYPE = 5;
    private static final int DOWNLOADS_FILE_SIZE = 6;
    private static final int DOWNLOADS_CREATED_AT = 7;
    private static final int DOWNLOADS_UPDATED_AT = 8;
    private static final int DOWNLOADS_SRC = 9;
    private static final int DOWNLOADS_MIME_TYPE = 10;
    private static final int DOWNLOADS_EXTRAS = 11;
    private static final int DOWNLOADS_STATUS = 12;
    private static final int DOWNLOADS_USER_ID = 13;
    private static final int DOWNLOADS_AFTER_COMMAND = 14;
    private static final int DOWNLOADS_PRIORITY = 15;
    private static final int DOWNLOADS_DOWNLOADED_AT = 16;
    private static final int DOWNLOADS_ENCRYPTED = 17;
    private static final int DOWNLOADS_DESTINATION_DIR = 18;
    private static final int DOWNLOADS_DOWNLOADED_FILE_SIZE = 19;
    private static final int DOWNLOADS_PASSWD = 20;
    private static final int DOWNLOADS_EXTRACT_DES_DIR = 21;
    private static final int DOWNLOADS_BROADCAST_INTENT = 22;
    private static final int DOWNLOADS_BROADCAST_PERMISSIONS = 23;

    /**
     * Shared by query, getType, insert, delete and update; it is filled once in the static block
     * and only read afterwards.
     */
    private static final UriMatcher URL_MATCHER;

    /**
     * Identity mapping from each column name to itself; only the whole-table query case installs
     * it, so there a requested column outside this map makes SQLiteQueryBuilder reject the query,
     * while the other cases pass the projection through as given.
     */
    private static HashMap<String, String> DOWNLOADS_PROJECTION_MAP;

    static {
        // Built with NO_MATCH as the root code, so any URI not registered below makes match return
        // -1, which every switch sends to its default branch and an IllegalArgumentException.
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // TABLE_NAME is already lowercase, so toLowerCase leaves it unchanged; the registered path
        // is plain "downloads".
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), DOWNLOADS);
        // The "#" wildcard accepts a single segment made only of digits, so "downloads/7" matches
        // code 2 while "downloads/abc" matches nothing; delete and update rely on this when they
        // put the id into SQL without quoting.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", DOWNLOADS__ID);
        // The "*" wildcard accepts any one segment, so "downloads/request_id/x" matches but
        // "downloads/request_id" with no value or with two extra segments does not; the value
        // later comes from path segment index 2.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/request_id/*", DOWNLOADS_REQUEST_ID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/download_file_name/*", DOWNLOADS_DOWNLOAD_FILE_NAME);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/download_content_type/*", DOWNLOADS_DOWNLOAD_CONTENT_TYPE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/file_size/*", DOWNLOADS_FILE_SIZE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/created_at/*", DOWNLOADS_CREATED_AT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/updated_at/*", DOWNLOADS_UPDATED_AT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/src/*", DOWNLOADS_SRC);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/mime_type/*", DOWNLOADS_MIME_TYPE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/extras/*", DOWNLOADS_EXTRAS);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/status/*", DOWNLOADS_STATUS);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/user_id/*", DOWNLOADS_USER_ID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/after_command/*", DOWNLOADS_AFTER_COMMAND);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/priority/*", DOWNLOADS_PRIORITY);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/downloaded_at/*", DOWNLOADS_DOWNLOADED_AT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/encrypted/*", DOWNLOADS_ENCRYPTED);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/destination_dir/*", DOWNLOADS_DESTINATION_DIR);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/downloaded_file_size/*", DOWNLOADS_DOWNLOADED_FILE_SIZE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/passwd/*", DOWNLOADS_PASSWD);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/extract_des_dir/*", DOWNLOADS_EXTRACT_DES_DIR);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/broadcast_intent/*", DOWNLOADS_BROADCAST_INTENT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/broadcast_permissions/*", DOWNLOADS_BROADCAST_PERMISSIONS);

        // Filled with every column name mapped to itself, so a whole-table query without an
        // explicit projection can expand to all of these columns.
        DOWNLOADS_PROJECTION_MAP = new HashMap<String, String>();
        DOWNLOADS_PROJECTION_MAP.put(_ID, _ID);
        DOWNLOADS_PROJECTION_MAP.put(REQUEST_ID, REQUEST_ID);
        DOWNLOADS_PROJECTION_MAP.put(DOWNLOAD_FILE_NAME, DOWNLOAD_FILE_NAME);
        DOWNLOADS_PROJECTION_MAP.put(DOWNLOAD_CONTENT_TYPE, DOWNLOAD_CONTENT_TYPE);
        DOWNLOADS_PROJECTION_MAP.put(FILE_SIZE, FILE_SIZE);
        DOWNLOADS_PROJECTION_MAP.put(CREATED_AT, CREATED_AT);
        DOWNLOADS_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
        DOWNLOADS_PROJECTION_MAP.put(SRC, SRC);
        DOWNLOADS_PROJECTION_MAP.put(MIME_TYPE, MIME_TYPE);
        DOWNLOADS_PROJECTION_MAP.put(EXTRAS, EXTRAS);
        DOWNLOADS_PROJECTION_MAP.put(STATUS, STATUS);
        DOWNLOADS_PROJECTION_MAP.put(USER_ID, USER_ID);
        DOWNLOADS_PROJECTION_MAP.put(AFTER_COMMAND, AFTER_COMMAND);
        DOWNLOADS_PROJECTION_MAP.put(PRIORITY, PRIORITY);
        DOWNLOADS_PROJECTION_MAP.put(DOWNLOADED_AT, DOWNLOADED_AT);
        DOWNLOADS_PROJECTION_MAP.put(ENCRYPTED, ENCRYPTED);
        DOWNLOADS_PROJECTION_MAP.put(DESTINATION_DIR, DESTINATION_DIR);
        DOWNLOADS_PROJECTION_MAP.put(DOWNLOADED_FILE_SIZE, DOWNLOADED_FILE_SIZE);
        DOWNLOADS_PROJECTION_MAP.put(PASSWD, PASSWD);
        DOWNLOADS_PROJECTION_MAP.put(EXTRACT_DES_DIR, EXTRACT_DES_DIR);
        DOWNLOADS_PROJECTION_MAP.put(BROADCAST_INTENT, BROADCAST_INTENT);
        DOWNLOADS_PROJECTION_MAP.put(BROADCAST_PERMISSIONS, BROADCAST_PERMISSIONS);

    }

    /**
     * Source of every database handle used here; created in onCreate and replaced inside query,
     * insert, delete or update when it hands back a null database.
     */
    private DownloadDataHelper dbHelper;

    /**
     * Builds the helper with the provider's context; the null test can only be false after a
     * constructor returns, so the method returns true whenever construction does not throw.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DownloadDataHelper(getContext(), true);
        return (dbHelper == null) ? false : true;
    }

    /**
     * Answers a read by picking the table and an extra equality condition from the URI, then runs
     * SQLiteQueryBuilder with the caller's projection, selection, arguments and sort. For example
     * "downloads/status/2" adds status='2', which the builder ANDs with any selection the caller
     * passed.
     */
    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sort) {
        // If the helper returns null, a new helper with the same arguments is built and asked once
        // more; no further null check follows, so a second null would surface as an exception at
        // the query call.
        SQLiteDatabase mDB = dbHelper.getReadableDatabase();
        if (mDB == null) {
            dbHelper = new DownloadDataHelper(getContext(), true);
            mDB = dbHelper.getReadableDatabase();
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Every case sets the same table; only the by-id case and the per-column cases add a WHERE
        // fragment, and unregistered URIs throw before any SQL runs.
        switch (URL_MATCHER.match(url)) {
            case DOWNLOADS:
                qb.setTables(TABLE_NAME);
                // The projection map is installed only for the whole-table URI, which also has no
                // URI-derived condition.
                qb.setProjectionMap(DOWNLOADS_PROJECTION_MAP);
                break;
            case DOWNLOADS__ID:
                qb.setTables(TABLE_NAME);
                // Segment 1 of "downloads/7" is "7"; the "#" pattern has already limited it to
                // digits, so it is appended unquoted, giving _id=7.
                qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
                break;
            case DOWNLOADS_REQUEST_ID:
                qb.setTables(TABLE_NAME);
                // The column name and "=" go in first, then appendWhereEscapeString adds the value
                // in single quotes with inner quotes doubled, so segment "O'Hara" becomes
                // request_id='O''Hara'.
                qb.appendWhere(REQUEST_ID + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_DOWNLOAD_FILE_NAME:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(DOWNLOAD_FILE_NAME + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_DOWNLOAD_CONTENT_TYPE:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(DOWNLOAD_CONTENT_TYPE + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_FILE_SIZE:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(FILE_SIZE + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_CREATED_AT:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(CREATED_AT + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_UPDATED_AT:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(UPDATED_AT + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_SRC:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(SRC + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_MIME_TYPE:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(MIME_TYPE + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_EXTRAS:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(EXTRAS + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_STATUS:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(STATUS + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_USER_ID:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(USER_ID + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_AFTER_COMMAND:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(AFTER_COMMAND + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_PRIORITY:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(PRIORITY + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_DOWNLOADED_AT:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(DOWNLOADED_AT + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_ENCRYPTED:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(ENCRYPTED + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_DESTINATION_DIR:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(DESTINATION_DIR + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_DOWNLOADED_FILE_SIZE:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(DOWNLOADED_FILE_SIZE + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            // Same pattern as the other column cases: the value taken from segment index 2 is
            // quoted before being compared.
            case DOWNLOADS_PASSWD:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(PASSWD + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_EXTRACT_DES_DIR:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(EXTRACT_DES_DIR + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_BROADCAST_INTENT:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(BROADCAST_INTENT + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case DOWNLOADS_BROADCAST_PERMISSIONS:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(BROADCAST_PERMISSIONS + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            // Reached for any URI that URL_MATCHER returned -1 for, including a column path with
            // no value segment.
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        String orderBy;
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to
        // ascending _id.
        if (TextUtils.isEmpty(sort)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sort;
        }

        // groupBy and having are always null here; the builder combines the URI condition built
        // above with the caller's selection and binds selectionArgs only to placeholders in that
        // selection.
        Cursor c = qb.query(mDB, projection, selection, selectionArgs, null, null, orderBy);
        // Registers the request URI on the cursor so that a notifyChange on this URI from insert,
        // delete or update can tell observers of the cursor to reload.
        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
    }

    /**
     * Maps each match code to a MIME type string: the whole-table URI reports a directory type,
     * and the by-id URI and every column-value URI report the single-item type, even though a
     * column value may match several rows.
     */
    @Override
    public String getType(Uri url) {
        int match = URL_MATCHER.match(url);
        String s;
        switch (match) {
            // Only code 1 yields the "dir" form; codes 2 through 23 all share the same "item"
            // string.
            case DOWNLOADS:
                s = "vnd.android.cursor.dir/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS__ID:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_REQUEST_ID:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_DOWNLOAD_FILE_NAME:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_DOWNLOAD_CONTENT_TYPE:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_FILE_SIZE:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_CREATED_AT:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_UPDATED_AT:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_SRC:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_MIME_TYPE:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_EXTRAS:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_STATUS:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_USER_ID:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_AFTER_COMMAND:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_PRIORITY:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_DOWNLOADED_AT:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_ENCRYPTED:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_DESTINATION_DIR:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_DOWNLOADED_FILE_SIZE:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_PASSWD:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_EXTRACT_DES_DIR:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_BROADCAST_INTENT:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            case DOWNLOADS_BROADCAST_PERMISSIONS:
                s = "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
                break;
            // Unregistered URIs throw here as in query, rather than returning null.
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
        return s;
    }

    /**
     * Adds one row, returns its content URI, and accepts only the whole-table URI; any by-id or
     * column URI is rejected before the insert runs.
     */
    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        // Same helper rebuild as in query, but asking for a writable database.
        SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        if (mDB == null) {
            dbHelper = new DownloadDataHelper(getContext(), true);
            mDB = dbHelper.getWritableDatabase();
        }
        ContentValues values;
        // Copies the caller's values into a new ContentValues, so the caller's object is not
        // touched by the insert; a null argument becomes an empty set of values.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // The URI check comes after the database has been opened, so an invalid URI still opens
        // the database before the exception.
        if (URL_MATCHER.match(url) != DOWNLOADS) {
            throw new IllegalArgumentException("Unknown URL " + url);
        }
        // Passing _ID as the null-column hack lets an empty ContentValues still produce a valid
        // INSERT statement, with _id written as NULL.
        long rowID = mDB.insert(TABLE_NAME, _ID, values);
        // SQLiteDatabase.insert returns -1 on failure; any result that is not positive falls
        // through to the SQLException below.
        if (rowID > 0) {
            // A new row id of 7 gives CONTENT_URI followed by "/7", which is the by-id form this
            // provider also accepts for query, delete and update.
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
            // The notification goes to the new row's URI, not to the table URI the caller passed
            // in.
            getContext().getContentResolver().
                    notifyChange(uri, null);
            return uri;
        }
        // Reached only when the insert did not return a positive row id.
        throw new SQLException("Failed to insert row into " + url);
    }

    /**
     * Removes rows selected by the URI and the caller's condition, then notifies observers of the
     * request URI and returns how many rows were deleted.
     */
    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        if (mDB == null) {
            dbHelper = new DownloadDataHelper(getContext(), true);
            mDB = dbHelper.getWritableDatabase();
        }
        // arg holds the URI value already turned into an SQL literal before it is joined into the
        // WHERE clause.
        int count = 0;
        String arg = null;
        switch (URL_MATCHER.match(url)) {
            // The caller's where and whereArgs go through unchanged; a null where deletes every
            // row in the table.
            case DOWNLOADS:
                count = mDB.delete(TABLE_NAME, where, whereArgs);
                break;
            case DOWNLOADS__ID:
                // The "#" pattern has already limited this segment to digits, so it is joined
                // without quoting; a caller where is ANDed inside parentheses, giving for example
                // _id=7 AND (status=?).
                arg = url.getPathSegments().get(1);
                count = mDB.delete(TABLE_NAME, _ID + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_REQUEST_ID:
                // sqlEscapeString wraps the value in single quotes and doubles inner quotes;
                // "downloads/status/2" with where "user_id=?" becomes status='2' AND (user_id=?),
                // and with an empty where just status='2'.
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, REQUEST_ID + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DOWNLOAD_FILE_NAME:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, DOWNLOAD_FILE_NAME + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DOWNLOAD_CONTENT_TYPE:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, DOWNLOAD_CONTENT_TYPE + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_FILE_SIZE:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, FILE_SIZE + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_CREATED_AT:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, CREATED_AT + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_UPDATED_AT:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, UPDATED_AT + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_SRC:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, SRC + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_MIME_TYPE:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, MIME_TYPE + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_EXTRAS:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, EXTRAS + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_STATUS:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, STATUS + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_USER_ID:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, USER_ID + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_AFTER_COMMAND:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, AFTER_COMMAND + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_PRIORITY:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, PRIORITY + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DOWNLOADED_AT:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, DOWNLOADED_AT + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_ENCRYPTED:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, ENCRYPTED + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DESTINATION_DIR:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, DESTINATION_DIR + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DOWNLOADED_FILE_SIZE:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, DOWNLOADED_FILE_SIZE + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            // As in the other column cases, the value from segment index 2 is quoted before it is
            // compared with the passwd column.
            case DOWNLOADS_PASSWD:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, PASSWD + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_EXTRACT_DES_DIR:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, EXTRACT_DES_DIR + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_BROADCAST_INTENT:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, BROADCAST_INTENT + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_BROADCAST_PERMISSIONS:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, BROADCAST_PERMISSIONS + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            // Unknown URIs throw before anything is deleted or any notification is sent.
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
        // The notification is sent on the request URI after every matched delete, including one
        // that removed no rows.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    /**
     * Changes rows selected by the URI and the caller's condition, using the same WHERE
     * construction as delete, then notifies observers of the request URI and returns the count of
     * rows changed.
     */
    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        if (mDB == null) {
            dbHelper = new DownloadDataHelper(getContext(), true);
            mDB = dbHelper.getWritableDatabase();
        }
        int count = 0;
        String arg;
        switch (URL_MATCHER.match(url)) {
            case DOWNLOADS:
                // The caller's where goes through unchanged; a null where applies the values to
                // every row in the table.
                count = mDB.update(TABLE_NAME, values, where, whereArgs);
                break;
            case DOWNLOADS__ID:
                // The digit-only id segment is joined unquoted, so "downloads/7" with where
                // "status=?" updates rows matching _id=7 AND (status=?).
                arg = url.getPathSegments().get(1);
                count = mDB.update(TABLE_NAME, values, _ID + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_REQUEST_ID:
                // The value is turned into a quoted SQL literal before being joined; a request id
                // segment "a'b" becomes request_id='a''b'.
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, REQUEST_ID + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DOWNLOAD_FILE_NAME:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, DOWNLOAD_FILE_NAME + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DOWNLOAD_CONTENT_TYPE:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, DOWNLOAD_CONTENT_TYPE + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_FILE_SIZE:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, FILE_SIZE + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_CREATED_AT:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, CREATED_AT + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_UPDATED_AT:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, UPDATED_AT + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_SRC:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, SRC + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_MIME_TYPE:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, MIME_TYPE + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_EXTRAS:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, EXTRAS + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_STATUS:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, STATUS + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_USER_ID:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, USER_ID + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_AFTER_COMMAND:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, AFTER_COMMAND + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_PRIORITY:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, PRIORITY + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DOWNLOADED_AT:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, DOWNLOADED_AT + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_ENCRYPTED:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, ENCRYPTED + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DESTINATION_DIR:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, DESTINATION_DIR + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DOWNLOADED_FILE_SIZE:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, DOWNLOADED_FILE_SIZE + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            // Rows are chosen by equality on the passwd column, using the quoted value from
            // segment index 2.
            case DOWNLOADS_PASSWD:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, PASSWD + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_EXTRACT_DES_DIR:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, EXTRACT_DES_DIR + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_BROADCAST_INTENT:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, BROADCAST_INTENT + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_BROADCAST_PERMISSIONS:
                arg = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.update(TABLE_NAME, values, BROADCAST_PERMISSIONS + "=" + arg + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            // Unregistered URIs throw before any row is changed.
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
        // The notification is sent on the request URI after every matched update, even when the
        // returned count is 0.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
}
