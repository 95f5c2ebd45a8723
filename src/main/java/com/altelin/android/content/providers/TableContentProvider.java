package com.altelin.android.content.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * One table at its content URI (content://AUTHORITY/TABLE: query, insert, update, delete), kept in
 * the app's databases folder as TABLE.db, with an _id and the columns its callers name: the
 * providers the app reaches by authority alone (user status, acknowledgements, tips, workspace
 * apps, the firewall's access list, TimeService's sessions).
 */
public abstract class TableContentProvider extends ContentProvider {

    private final Uri contentUri;
    private final String table, columns;
    private SQLiteOpenHelper dbHelper;

    protected TableContentProvider(Uri contentUri, String columns) {
        this.contentUri = contentUri;
        this.table = contentUri.getLastPathSegment();
        this.columns = columns;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new SQLiteOpenHelper(getContext(), table + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private void check(Uri url) {
        if (!contentUri.equals(url)) {
            throw new IllegalArgumentException("Unknown URL " + url);
        }
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sort) {
        check(url);
        Cursor c = dbHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sort);
        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
    }

    @Override
    public String getType(Uri url) {
        check(url);
        return "vnd.android.cursor.dir/vnd." + contentUri.getAuthority() + "." + table;
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        check(url);
        long rowId = dbHelper.getWritableDatabase().insert(table, null, values);
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + url);
        }
        Uri row = ContentUris.withAppendedId(contentUri, rowId);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        check(url);
        int count = dbHelper.getWritableDatabase().update(table, values, where, whereArgs);
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        check(url);
        int count = dbHelper.getWritableDatabase().delete(table, where, whereArgs);
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
}
