package com.altelin.android.content.providers;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.altelin.android.content.BooksOpenHelper;

import java.io.FileNotFoundException;
import java.util.HashMap;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class KeysDynamicContentProvider extends ContentProvider {

    // Serves both as the SQL table name and as the first path segment of every URI this provider
    // matches.
    private static final String TABLE_NAME = "keys_dynamic";

    // Column names of keys_dynamic; apart from FILESIZE, each one also appears unchanged as the
    // second path segment of its per-field URI.
    public static final String SOURCE_FILE_PATH = "source_file_path";
    public static final String DESTINATION_FILE_PATH = "destination_file_path";
    public static final String MD5O = "md5o";
    public static final String MD5E = "md5e";
    public static final String MIMETYPE = "mimetype";
    // Mixed case, but the per-field URI and the filter built for it use the lowercased form
    // "filesize"; build per-field URIs from FILESIZE_FIELD_CONTENT_URI rather than from this
    // constant.
    public static final String FILESIZE = "fileSize";
    public static final String KEY = "key";
    public static final String SOURCE_PARENT_FILE_PATH = "source_parent_file_path";


    // Lists all eight columns in declaration order; inside query the parameter of the same name
    // hides it, so query uses whatever projection the caller passes.
    public static String[] projection = { SOURCE_FILE_PATH, DESTINATION_FILE_PATH, MD5O, MD5E, MIMETYPE, FILESIZE, KEY, SOURCE_PARENT_FILE_PATH };

    /*
     * Constants used by the Uri matcher to choose an action based on the pattern
     * of the incoming URI
     */
    // The incoming URI matches the main table URI pattern
    private static final int KEYS = 1;
    // The incoming URI matches one of the per-field value URI patterns
    private static final int KEYS_SOURCE_FILE_PATH = 2;
    private static final int KEYS_DESTINATION_FILE_PATH = 3;
    private static final int KEYS_MD5O = 4;
    private static final int KEYS_MD5E = 5;
    private static final int KEYS_MIMETYPE = 6;
    private static final int KEYS_FILESIZE = 7;
    private static final int KEYS_KEY = 8;
    private static final int KEYS_SOURCE_PARENT_FILE_PATH = 9;

    
    // Must equal the authority declared for this provider in the app manifest, or the URIs below
    // will not resolve to it.
    private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.keysdynamiccontentprovider";

    /**
     *  The content URI for the top-level
     * keys_dynamic table in the provider
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    // Base URIs for the per-field lookups; append the wanted value as one more path segment, e.g.
    // withAppendedPath(MD5O_FIELD_CONTENT_URI, "abc") becomes .../keys_dynamic/md5o/abc and
    // matches KEYS_MD5O.
    public static final Uri SOURCE_FILE_PATH_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"+ TABLE_NAME.toLowerCase() + "/" + SOURCE_FILE_PATH);
    public static final Uri DESTINATION_FILE_PATH_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"+ TABLE_NAME.toLowerCase() + "/" + DESTINATION_FILE_PATH);
    public static final Uri MD5O_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"+ TABLE_NAME.toLowerCase() + "/" + MD5O);
    public static final Uri MD5E_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"+ TABLE_NAME.toLowerCase() + "/" + MD5E);
    public static final Uri MIMETYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"+ TABLE_NAME.toLowerCase() + "/" + MIMETYPE);
    public static final Uri FILESIZE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"+ TABLE_NAME.toLowerCase() + "/" + FILESIZE.toLowerCase());
    public static final Uri KEY_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"+ TABLE_NAME.toLowerCase() + "/" + KEY);
    public static final Uri SOURCE_PARENT_FILE_PATH_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"+ TABLE_NAME.toLowerCase() + "/" + SOURCE_PARENT_FILE_PATH);

    
    /*
     * Creates and initializes the URI matcher
     */
    // Create a new instance
    private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    // Applied only to whole-table queries; the per-field cases set no projection map, so their
    // column names pass to SQL as given.
    private static HashMap<String, String> KEYS_PROJECTION_MAP;

    /*
     * Initializes the UriMatcher object, where a URI ending in the table name
     * corresponds to a request for all rows, and 'table/field/*' corresponds
     * to a request for the rows whose field has the given value.
     */
    static {
        // The "*" in the per-field patterns matches exactly one path segment, so a value reaches
        // query as segment index 2 only if any slash inside it is encoded.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), KEYS);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SOURCE_FILE_PATH + "/*", KEYS_SOURCE_FILE_PATH);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + DESTINATION_FILE_PATH + "/*", KEYS_DESTINATION_FILE_PATH);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MD5O + "/*", KEYS_MD5O);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MD5E + "/*", KEYS_MD5E);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MIMETYPE + "/*", KEYS_MIMETYPE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + FILESIZE.toLowerCase() + "/*", KEYS_FILESIZE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + KEY + "/*", KEYS_KEY);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()  + "/" + SOURCE_PARENT_FILE_PATH + "/*", KEYS_SOURCE_PARENT_FILE_PATH);


        
        // Create and initialize a projection map that returns all columns
        KEYS_PROJECTION_MAP = new HashMap<String, String>();
        KEYS_PROJECTION_MAP.put(SOURCE_FILE_PATH, SOURCE_FILE_PATH);
        KEYS_PROJECTION_MAP.put(DESTINATION_FILE_PATH, DESTINATION_FILE_PATH);
        KEYS_PROJECTION_MAP.put(MD5O, MD5O);
        KEYS_PROJECTION_MAP.put(MD5E, MD5E);
        KEYS_PROJECTION_MAP.put(MIMETYPE, MIMETYPE);
        // The FILESIZE key maps to lowercase "filesize"; SQLite column names ignore case, so both
        // spellings name the same column.
        KEYS_PROJECTION_MAP.put(FILESIZE, "filesize");
        KEYS_PROJECTION_MAP.put(KEY, KEY);
        KEYS_PROJECTION_MAP.put(SOURCE_PARENT_FILE_PATH, SOURCE_PARENT_FILE_PATH);
    }

    // Static so the native libraries load once per process rather than once per provider instance;
    // it stays false if loading throws, so a later onCreate tries again.
    private static boolean libLoaded = false;
    private BooksOpenHelper dbHelper;
    private String bookPath = null;
    public static final String DEFAULT_SORT_ORDER = SOURCE_FILE_PATH + " ASC";

    @Override
    public boolean onCreate() {
        boolean returnValue = true;
        // loadLibs has to succeed before BooksOpenHelper can open the encrypted database.
        if (!libLoaded) {
            try {
                SQLiteDatabase.loadLibs(getContext());
                libLoaded = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Closes any helper left from an earlier call before replacing it.
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = BooksOpenHelper.getDatabaseInstance(getContext());
        // Returning false tells the system the provider could not start, which happens when no
        // helper instance comes back.
        returnValue = dbHelper == null ? false : true;
        return returnValue;

    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c;
        SQLiteDatabase mDB = null;
        try {
            // getDatabase can throw FileNotFoundException, which query cannot declare, so it is
            // rethrown unchecked.
            mDB = dbHelper.getDatabase();
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("Database not available", e);
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Every case names the same table; the per-field cases also add a WHERE term that the
        // query builder joins with the caller's own selection.
        switch (URL_MATCHER.match(url)) {
        case KEYS:
            qb.setTables(TABLE_NAME);
            qb.setProjectionMap(KEYS_PROJECTION_MAP);
            break;
        case KEYS_SOURCE_FILE_PATH:
            qb.setTables(TABLE_NAME);
            // For .../keys_dynamic/source_file_path/a'b the path segments are keys_dynamic,
            // source_file_path and a'b; sqlEscapeString quotes segment 2 and doubles its
            // apostrophe, giving source_file_path='a''b'.
            qb.appendWhere(SOURCE_FILE_PATH + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;
        case KEYS_DESTINATION_FILE_PATH:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(DESTINATION_FILE_PATH + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;
        case KEYS_MD5O:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(MD5O + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;
        case KEYS_MD5E:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(MD5E + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;
        case KEYS_MIMETYPE:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(MIMETYPE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;
        case KEYS_FILESIZE:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(FILESIZE.toLowerCase() + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;
        case KEYS_KEY:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(KEY + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;
        case KEYS_SOURCE_PARENT_FILE_PATH:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(SOURCE_PARENT_FILE_PATH + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        // If no sort order is specified use the default
        String orderBy;
        // A null or empty sortOrder falls back to ascending source_file_path.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        // Get the database and run the query
        c = qb.query(mDB, projection, selection, selectionArgs, null, null, orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), url);

        return c;

    }

    @Override
    public String getType(Uri url) {
        String type = null;
        // The table URI is typed as a directory of rows and every per-field URI as a single item;
        // anything else is rejected like in query.
        switch (URL_MATCHER.match(url)) {

        case KEYS:
            type = "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.keys_dynamic";
            break;
        case KEYS_SOURCE_FILE_PATH:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys_dynamic";
            break;
        case KEYS_DESTINATION_FILE_PATH:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys_dynamic";
            break;
        case KEYS_MD5O:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys_dynamic";
            break;
        case KEYS_MD5E:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys_dynamic";
            break;
        case KEYS_MIMETYPE:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys_dynamic";
            break;
        case KEYS_FILESIZE:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys_dynamic";
            break;
        case KEYS_KEY:
            type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys_dynamic";
            break;
        case KEYS_SOURCE_PARENT_FILE_PATH:
             type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys_dynamic";
             break;
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }
        return type;
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {

        SQLiteDatabase mDB = null;
        try {
            mDB = dbHelper.getDatabase();
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("Database not available", e);
        }
        ContentValues values;

        // Copies the caller's values so the object the caller passed is left untouched; a null
        // argument becomes an empty set of values.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        long rowID;

        // Only the table URI accepts inserts
        switch (URL_MATCHER.match(url)) {

        // Only the bare table URI passes; per-field URIs are rejected here even though query
        // accepts them.
        case KEYS:
            break;

        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }
        // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written,
        // which the check below turns into an exception.
        rowID = mDB.insert(TABLE_NAME, null, values);

        // If everything worked, return a URI for the new record.
        if (rowID > 0) {
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }
        // Reached whenever insert reported no positive row id.
        throw new SQLException("Failed to insert row into " + url);

    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        return -1;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        return -1;

    }

}
