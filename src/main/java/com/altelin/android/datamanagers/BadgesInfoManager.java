/*
 * Stores badge records per user, book and content guid in the badges_info table, creating the
 * table when a manager is constructed. Reads go through executeWithUserId; insert, update and
 * delete tie their rows to the current user id from DeviceUtils, while drop clears the table for
 * all users.
 */
package com.altelin.android.datamanagers;

import android.content.ContentValues;

import com.altelin.android.datamodels.BadgesInfo;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * General class to handle badgesInfo related operations
 * 
 */
public class BadgesInfoManager extends AbstractDataManager {

    public static final String TAG = "BadgesInfoManager";

    /** The badges table is not in BooksOpenHelper's schema; it is laid out on first use. */
    public BadgesInfoManager() {
        // IF NOT EXISTS makes repeated construction harmless; the UNIQUE clause makes a second
        // insert of the same user, badge, guid and book fail.
        getDatabase().execSQL("CREATE TABLE IF NOT EXISTS badges_info ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " user_id TEXT, badge_name TEXT, guid TEXT, book_id TEXT, is_notified INTEGER, UNIQUE (user_id, badge_name, guid, book_id) )");
    }

    public List<BadgesInfo> getBadges(String bookId) {
        String where = "book_id  = ? ";
        List<BadgesInfo> dataList = new ArrayList<BadgesInfo>();

        String[] selectionArgs = { bookId };

        try {
            // Returns null when the user has no badges for the book; the empty list set above is
            // kept only if the query throws.
            dataList = executeWithUserId(BadgesInfo.class, "badges_info", null, where, selectionArgs, null, null, null);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return dataList;
    }

    /**
     * insert new object
     */
    public boolean insert(BadgesInfo d) {
        long row = -1;
        boolean inserted = false;
        // The id is set on the model before conversion so getContentValues picks it up with the
        // other columns.
        d.userId = DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG);
        ContentValues values = getContentValues(d);
        try {
            SQLiteDatabase dp = getDatabase();
            // insertOrThrow throws on a UNIQUE violation; the catch turns that into false.
            row = dp.insertOrThrow("badges_info", null, values);
            if (row > 0)
                inserted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inserted;
    }

    /**
     * update data object
     */
    public boolean update(BadgesInfo data) {
        boolean updated = false;
        // Rows are matched on both _id and user_id, so a record cannot change another user's row.
        if (data.id >= 0) {
            String where = " _id = ? and user_id = ? ";
            String[] whereArgs = { "" + data.id, DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG) };
            int affectedRow = getDatabase().update("badges_info", getContentValues(data), where, whereArgs);
            if (affectedRow > 0) {
                updated = true;
            }

        }

        return updated;
    }

    public boolean delete(String contentGuid) {
        boolean delete = false;
        String where = "guid = ? and user_id = ? ";
        // Concatenating with "" turns a null guid into the text "null".
        String[] whereArgs = { "" + contentGuid, DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG) };
        int deleteCount = getDatabase().delete("badges_info", where, whereArgs);
        if (deleteCount > 0) {
            delete = true;
        }
        return delete;
    }
    
    
    public void drop(){
        SQLiteDatabase db = getDatabase();
        // Removes every row of every user; the table itself remains.
        String sql = "delete from badges_info";
        db.execSQL(sql);
    }
}
