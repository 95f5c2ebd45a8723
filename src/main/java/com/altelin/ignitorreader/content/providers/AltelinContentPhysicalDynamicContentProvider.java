/*
 * Serves read-only queries over a per-book SQLite database that holds the table
 * edutorcontentphysicaldynamic. On first use, query copies the book's toc.db from its book folder
 * into a cache folder, then opens the cached copy read-only. A UriMatcher maps the request URI to
 * one of three shapes: the whole table, a row by numeric _id, or the rows whose named column
 * equals the last path segment. The returned cursor owns the opened database and closes it when
 * the cursor is closed, so callers must close every cursor. getType maps the same URIs to MIME
 * types, and insert, delete and update change nothing.
 */
package com.altelin.ignitorreader.content.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.altelin.ignitorreader.android.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class AltelinContentPhysicalDynamicContentProvider extends ContentProvider
{

    /**
     * Route codes returned by URL_MATCHER. They must stay distinct because query and getType both
     * switch on them.
     */
    private static final int EDUTORCONTENTPHYSICALDYNAMIC = 1;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC__ID = 2;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_URI = 3;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_SRC = 4;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE = 5;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT = 6;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG = 7;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS = 8;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_UID = 9;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID = 10;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT = 11;
    private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.edutorcontentphysicaldynamiccontentprovider";
    private static final String TABLE_NAME = "edutorcontentphysicaldynamic";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
    public static final String _ID = "_id";
    /**
     * Each per-column URI needs one more value segment to reach its route. For example,
     * SRC_FIELD_CONTENT_URI plus "/a.html" selects rows where src is a.html.
     */
    public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uri");
    public static final String URI = "uri";
    public static final Uri SRC_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/src");
    public static final String SRC = "src";
    public static final Uri MIME_TYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/mime_type");
    public static final String MIME_TYPE = "mime_type";
    public static final Uri NAV_LABELTEXT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/nav_labeltext");
    public static final String NAV_LABELTEXT = "nav_labeltext";
    public static final Uri NAV_LABELIMG_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/nav_labelimg");
    public static final String NAV_LABELIMG = "nav_labelimg";
    public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/extras");
    public static final String EXTRAS = "extras";
    public static final Uri UID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uid");
    public static final String UID = "uid";
    public static final Uri PUBLISHER_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/publisher_id");
    public static final String PUBLISHER_ID = "publisher_id";
    public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/updated_at");
    public static final String UPDATED_AT = "updated_at";
    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

    private static final UriMatcher URL_MATCHER;

    static
    {
        // With NO_MATCH, an unregistered URI yields -1, which falls to the default case and throws
        // in both query and getType.
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), EDUTORCONTENTPHYSICALDYNAMIC);
        // "#" matches only a numeric segment, so ".../5" reaches the _id route, while ".../src/x"
        // has three segments and reaches a column route.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", EDUTORCONTENTPHYSICALDYNAMIC__ID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + URI + "/*", EDUTORCONTENTPHYSICALDYNAMIC_URI);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SRC + "/*", EDUTORCONTENTPHYSICALDYNAMIC_SRC);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MIME_TYPE + "/*", EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + NAV_LABELTEXT + "/*", EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + NAV_LABELIMG + "/*", EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + EXTRAS + "/*", EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + UID + "/*", EDUTORCONTENTPHYSICALDYNAMIC_UID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PUBLISHER_ID + "/*", EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + UPDATED_AT + "/*", EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT);
    }


    /**
     * Identity map of the ten readable columns. Only the whole-table route installs it on the
     * query builder, so only that route checks requested projection columns against it.
     */
    private static HashMap<String, String> EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP;

    static
    {
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP = new HashMap<>();
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(_ID, _ID);
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(URI, URI);
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(SRC, SRC);
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(MIME_TYPE, MIME_TYPE);
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(NAV_LABELTEXT, NAV_LABELTEXT);
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(NAV_LABELIMG, NAV_LABELIMG);
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(EXTRAS, EXTRAS);
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(UID, UID);
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(PUBLISHER_ID, PUBLISHER_ID);
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
    }

    @Override
    public boolean onCreate()
    {
        // Nothing is opened here; each query call opens and later closes its own database.
        return true;
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. The trailing separator stops
     * "/a/books2/x" from passing for base "/a/books", and "/a/books/../other/toc.db" becomes
     * "/a/other/toc.db" and fails. getCanonicalPath can throw IOException.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException
    {
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String bookUid)
    {
        // The fifth argument, which callers fill in the sort order slot, is read as the book uid.
        // Without it no database can be chosen, so the caller gets a null cursor.
        if(bookUid == null)
        {
            return null;
        }
        // The cache file is named from the FileUtils.md5 value of bookUid. An existing file is
        // reused as is and is not copied again.
        String md5Db = "/data/data/com.b2c.cengage/toc_databases/" + FileUtils.md5(bookUid) + ".db";
        SQLiteDatabase db;
        try {
            File dbFile = new File(md5Db);
            if (dbFile.exists() == false) {
                try {
                    //Copy toc db to app file dir
                    String booksDir = "/data/data/com.b2c.cengage/books/";
                    String opfPath = booksDir + bookUid;
                    File tocDb = new File(opfPath + File.separator + "toc.db");
                    // Containment is checked before existence, so a uid that leads outside
                    // booksDir returns null without probing the file. An IOException from the
                    // check is caught below and leaves the cache absent.
                    if(!isInsideFolder(new File(booksDir), tocDb) || tocDb.exists() == false)
                    {
                        return null;
                    }

                    FileUtils.copyFile(tocDb.getAbsolutePath(), md5Db);
                } catch (Exception e) {
                    // Copy failures are only logged. The existence recheck that follows decides
                    // whether the query goes on.
                    e.printStackTrace();
                }
                dbFile = new File(md5Db);
                if(dbFile.exists() == false)
                {
                    return null;
                }
            }
            // Read-only, because this provider never writes to the cached copy.
            db = SQLiteDatabase.openDatabase(md5Db, null, SQLiteDatabase.OPEN_READONLY, null);
        }catch (Exception e)
        {
            // Any failure to open deletes the cache file, so the next call copies a fresh one from
            // the book folder.
            new File(md5Db).delete();
            e.printStackTrace();
            return null;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch(URL_MATCHER.match(url))
        {
        case EDUTORCONTENTPHYSICALDYNAMIC:
            qb.setTables(TABLE_NAME);
            qb.setProjectionMap(EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP);
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC__ID:
            qb.setTables(TABLE_NAME);
            // Path segments here are [table, id]. For ".../edutorcontentphysicaldynamic/7" this
            // appends "_id=7". The "#" pattern has already ensured the segment is numeric.
            qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
            break;

        case EDUTORCONTENTPHYSICALDYNAMIC_URI:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(URI + "=");
            // Path segments are [table, column, value]. The value is quoted with embedded quotes
            // doubled, so "it's" becomes 'it''s' and cannot end the literal early.
            qb.appendWhereEscapeString(url.getPathSegments().get(2));
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC_SRC:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(SRC + "=");
            qb.appendWhereEscapeString(url.getPathSegments().get(2));
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(MIME_TYPE + "=");
            qb.appendWhereEscapeString(url.getPathSegments().get(2));
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(NAV_LABELTEXT + "=");
            qb.appendWhereEscapeString(url.getPathSegments().get(2));
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(NAV_LABELIMG + "=");
            qb.appendWhereEscapeString(url.getPathSegments().get(2));
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(EXTRAS + "=");
            qb.appendWhereEscapeString(url.getPathSegments().get(2));
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC_UID:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(UID + "=");
            qb.appendWhereEscapeString(url.getPathSegments().get(2));
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(PUBLISHER_ID + "=");
            qb.appendWhereEscapeString(url.getPathSegments().get(2));
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(UPDATED_AT + "=");
            qb.appendWhereEscapeString(url.getPathSegments().get(2));
            break;
        default:
            // No cursor will take ownership, so the database is closed before the exception
            // leaves.
            db.close();
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        Cursor c;
        try {
            // The caller's selection is combined with the appended condition by the builder.
            // Sorting is always DEFAULT_SORT_ORDER, by _id ascending.
            c = qb.query(db, projection, selection, selectionArgs, null, null, DEFAULT_SORT_ORDER);
        } catch (RuntimeException e) {
            // Closes the database on a query failure too, then rethrows so the caller sees the
            // original error.
            db.close();
            throw e;
        }
        // Observers registered on this exact URL are notified through the content resolver of any
        // change reported for it.
        c.setNotificationUri(getContext().getContentResolver(), url);

        final SQLiteDatabase queryDb = db;
        // The wrapper ties the database's lifetime to the cursor's, because the rows are read
        // lazily from the open database.
        return new CrossProcessCursorWrapper(c)
        {
            @Override
            public void close()
            {
                // The cursor is closed before its database, since closing the cursor may still
                // touch the database.
                super.close();
                queryDb.close();
            }
        };
    }

    @Override
    public String getType(Uri url)
    {
        String result;
        switch(URL_MATCHER.match(url))
        {
        case EDUTORCONTENTPHYSICALDYNAMIC:
            // Only the bare table URI reports a directory type; every other route reports the item
            // type below.
            result = "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC__ID:
            result = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
            break;

        case EDUTORCONTENTPHYSICALDYNAMIC_URI:
            result = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC_SRC:
            result = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE:
            result = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT:
            result = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG:
            result = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS:
            result = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC_UID:
            result = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID:
            result = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
            break;
        case EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT:
            result = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }
        return result;
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues)
    {
        // Rows cannot be added, so no row URI is ever returned.
        return null;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs)
    {
        // Returns -1 without opening any database.
        return -1;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs)
    {
        // Also returns -1 and writes nothing.
        return -1;
    }
}
