package com.altelin.android.helpers;

import android.database.Cursor;

import com.altelin.android.constants.FileType;
import com.google.gson.Gson;

/**
 * The fields of one logical content row (ContentLogicalEntry.PROJECTION) that are needed to find
 * and launch its asset.
 */
public class ContentLogicalHelper {

    public String src;
    public String bookId;
    public String targetGuid;
    public String guid;
    public String uri;
    public String classType;
    public FileType fileType;
    public boolean isStreamable;

    /** Reads the row the cursor is on. */
    public ContentLogicalHelper(Cursor cursor) {
        src = cursor.getString(cursor.getColumnIndex("src"));
        bookId = cursor.getString(cursor.getColumnIndex("book_id"));
        targetGuid = cursor.getString(cursor.getColumnIndex("target_guid"));
        guid = cursor.getString(cursor.getColumnIndex("guid"));
        uri = cursor.getString(cursor.getColumnIndex("uri"));
        classType = cursor.getString(cursor.getColumnIndex("class"));
        fileType = FileType.getEnum(cursor.getString(cursor.getColumnIndex("file_type")));
        isStreamable = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_streamable")));
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
