/*
 * Describes one row of the qr_info SQLite table, which links a QR code to a target GUID, an asset
 * type, a book and a user. The column-name constants feed CREATE_TABLE and both the @Column and
 * @SerializedName annotations, so table columns and JSON keys share the same names. The id field
 * is transient, so Gson leaves it out of toString() output and out of JSON parsing.
 */
package com.altelin.android.datamodels;

import annotations.Column;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class QrInfo {

    public static final String TABLE_NAME = "qr_info";
    public static final String COLUMN_ID  = "_id";
    public static final String COLUMN_QR_CODE  = "qr_code";
    public static final String COLUMN_TARGET_GUID  = "target_guid";
    public static final String COLUMN_ASSET_TYPE  = "asset_type";
    public static final String COLUMN_BOOK_ID  = "book_id";
    public static final String COLUMN_USER_ID  = "user_id";

    /**
     * IF NOT EXISTS makes re-running this statement a no-op. qr_code, target_guid and asset_type
     * must be non-null, while user_id and book_id may be null.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " ( "
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
            + COLUMN_USER_ID + " TEXT" + ", "
            + COLUMN_QR_CODE + " TEXT NOT NULL" + ", "
            + COLUMN_TARGET_GUID + " TEXT NOT NULL" + ", "
            + COLUMN_ASSET_TYPE + " TEXT NOT NULL" + ", "
            + COLUMN_BOOK_ID + " TEXT "
            + " )";

    public static enum QrAssetType {
        asset,
        book,
        course,
        licenseset,
        none
    }

    @Column(key = "PRIMARY_KEY_AUTO_INCREMENT", value = COLUMN_ID)
    public transient int id;

    @Column(COLUMN_USER_ID)
    @SerializedName(COLUMN_USER_ID)
    public String userId;

    @Column(COLUMN_QR_CODE)
    @SerializedName(COLUMN_QR_CODE)
    public String qrCode;

    @Column(COLUMN_TARGET_GUID)
    @SerializedName(COLUMN_TARGET_GUID)
    public String targetGuid;

    @Column(COLUMN_ASSET_TYPE)
    @SerializedName(COLUMN_ASSET_TYPE)
    public String assetType;

    @Column(COLUMN_BOOK_ID)
    @SerializedName(COLUMN_BOOK_ID)
    public String bookId;

    /**
     * Case-sensitive mapping from the stored asset_type text to the enum: "book" gives book, but
     * "Book" gives none. type must not be null.
     */
    public static QrAssetType getAssetType(String type) {
        if(type.equals("book")) {
            return QrAssetType.book;
        } else if(type.equals("asset")) {
            return QrAssetType.asset;
        } else if(type.equals("course")) {
            return QrAssetType.course;
        } else if(type.equals("licenseset")) {
            return QrAssetType.licenseset;
        } else {
            return QrAssetType.none;
        }
    }

    public QrInfo() {

    }

    @Override
    public String toString() {
        return new Gson().toJson(this, QrInfo.class);
    }

    /**
     * Two QrInfo objects are equal when bookId, targetGuid and qrCode are equal; id, userId and
     * assetType are ignored. Any other object falls back to Object's identity comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if( obj != null && obj instanceof QrInfo) {
            QrInfo qrInfo = (QrInfo) obj;
            return bookId.equals(qrInfo.bookId) && targetGuid.equals(qrInfo.targetGuid) && qrCode.equals(qrInfo.qrCode);
        } else {
            return super.equals(obj);
        }
    }
}
