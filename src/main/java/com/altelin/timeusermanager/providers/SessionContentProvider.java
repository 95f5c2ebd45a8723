package com.altelin.timeusermanager.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * TimeService's sessions (table session in sessions.db): one row per login (type 1) or logout
 * (type -1) with its time in ms, sync 1 until the server has confirmed the row's _id.
 */
public class SessionContentProvider extends ContentProvider {

    private static final String AUTHORITY = "com.altelin.timeusermanager.providers.sessioncontentprovider";
    private static final String TABLE_NAME = "session";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    private static final int SESSIONS = 1;
    private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME, SESSIONS);
    }

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new SQLiteOpenHelper(getContext(), "sessions.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT,"
                        + " time INTEGER, type INTEGER, sync INTEGER DEFAULT 1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static void check(Uri url) {
        if (URL_MATCHER.match(url) != SESSIONS) {
            throw new IllegalArgumentException("Unknown URL " + url);
        }
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sort) {
        check(url);
        Cursor c = dbHelper.getReadableDatabase().query(TABLE_NAME, projection, selection, selectionArgs, null, null,
                sort == null ? "_id ASC" : sort);
        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
    }

    @Override
    public String getType(Uri url) {
        check(url);
        return "vnd.android.cursor.dir/vnd.com.altelin.timeusermanager.session";
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        check(url);
        long rowId = dbHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + url);
        }
        Uri row = ContentUris.withAppendedId(CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        check(url);
        int count = dbHelper.getWritableDatabase().update(TABLE_NAME, values, where, whereArgs);
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        check(url);
        int count = dbHelper.getWritableDatabase().delete(TABLE_NAME, where, whereArgs);
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
}
