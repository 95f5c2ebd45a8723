/*
 * Opens the local vdo_offline.db database through SQLiteOpenHelper, which calls onCreate to build
 * the schema the first time the file is opened at version 1. The schema has two tables:
 * offline_vdos holds per-media file, metadata, status and fragment columns, and vdo_queue holds a
 * per-media cancel flag, dlspec and extras.
 */
package com.ralronia.aegis.player;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class VdoDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "vdo_offline.db";

    /**
     * The null argument selects the default cursor factory.
     */
    public VdoDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Declaring _id as INTEGER PRIMARY KEY makes it an alias of the SQLite rowid; mediaId has
        // no unique constraint, so one media id can appear in several rows.
        final String SQL_CREATE_TABLE_OFFLINE_VDOS = "CREATE TABLE offline_vdos (" +
                "_id INTEGER PRIMARY KEY," +
                "mediaId TEXT," +
                "filePath TEXT," +
                "title TEXT," +
                "description TEXT," +
                "duration INTEGER," +
                "cancelled INTEGER," +
                "downloadStatus INTEGER," +
                "status INTEGER," +
                "error TEXT," +
                "mobileReso INTEGER," +
                "keyId TEXT," +
                "extras TEXT," +
                "fragmentCount INTEGER," +
                "fragmentsDownloaded INTEGER," +
                "timesArray TEXT," +
                "fragLenArray TEXT" +
                " )";

        final String SQL_CREATE_TABLE_VDO_QUEUE = "CREATE TABLE vdo_queue (" +
                "_id INTEGER PRIMARY KEY," +
                "mediaId TEXT," +
                "cancelled INTEGER," +
                "dlspec TEXT," +
                "extras TEXT" +
                " )";

        db.execSQL(SQL_CREATE_TABLE_OFFLINE_VDOS);
        db.execSQL(SQL_CREATE_TABLE_VDO_QUEUE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
