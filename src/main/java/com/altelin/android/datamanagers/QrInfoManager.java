/*
 * Keeps scanned QR code entries in the qr_info table for the current user and looks them up either
 * by code alone or by code, target guid and book. insertAndGetRecord first calls getFirst with
 * those three values, so a repeated scan returns the stored entry instead of adding another row.
 */
package com.altelin.android.datamanagers;

import android.content.ContentValues;

import com.altelin.android.datamodels.QrInfo;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * General class to handle qrInfo related operations
 * 
 */
public class QrInfoManager extends AbstractDataManager {

    private static final String TAG = "QrInfoManager";
    
    /**
     * insert new record
     */
    public static QrInfo insertAndGetRecord(QrInfo qrInfo) {
        // Column values are built before the duplicate check and are unused when a match is found.
        QrInfo insertedRecord = null;
        // general
        ContentValues values = getContentValues(qrInfo);
        // set user id
        values.put("user_id", DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG));
        // check record is exist for this content
        insertedRecord = getFirst(qrInfo);
        // A match on code, target and book for this user is returned unchanged without inserting.
        if (insertedRecord == null) {
            // insert
            try {
                SQLiteDatabase dp = getDatabase();
                long newRow = dp.insertOrThrow("qr_info", null, values);
                if (newRow > 0) {
                    // The row id is narrowed to int for the model; a non-positive result leaves id
                    // as it was.
                    qrInfo.id = (int) newRow;
                }
                insertedRecord = qrInfo;
            } catch (Exception e) {
                e.printStackTrace();
                // Any insert failure yields null, the same result a caller would otherwise only
                // see when nothing was stored.
                insertedRecord = null;
            }
        }
        return insertedRecord;
    }

    /**
     * get any record for this info to detect if we insert before or not
     */
    public static QrInfo getFirst(QrInfo qrInfo) {
        QrInfo data = null;
        String where = " qr_code = ? and target_guid = ? and book_id = ?";
        String[] selectionArgs = { qrInfo.qrCode, qrInfo.targetGuid, qrInfo.bookId };
        List<QrInfo> dataList = null;
        try {
            dataList = executeWithUserId( QrInfo.class, "qr_info", null, where, selectionArgs, null, null, null);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        // executeWithUserId returns null for no matches, so both null and empty are checked before
        // taking the first row.
        if (dataList != null && !dataList.isEmpty()) {
            data = dataList.get(0);
        }
        return data;
    }
    
    /**
     * get any record for this qr code to detect if we insert before or not
     */
    public static QrInfo getFirst(String qrCode) {
        QrInfo data = null;
        String where = " qr_code = ? ";
        String[] selectionArgs = { qrCode };
        List<QrInfo> dataList = null;
        try {
            dataList = executeWithUserId( QrInfo.class, "qr_info", null, where, selectionArgs, null, null, null);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        if (dataList != null && !dataList.isEmpty()) {
            data = dataList.get(0);
        }
        return data;
    }    

    /**
     * The empty list is replaced by the query's result, which is null when the user has no rows;
     * it stays empty only if the query throws.
     */
    public static List<QrInfo> getAllRecords() {
        List<QrInfo> data = new ArrayList<QrInfo>();
        try {
            data = executeWithUserId( QrInfo.class, "qr_info", null, null, null, null, null, null );
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return data;
    }

}
