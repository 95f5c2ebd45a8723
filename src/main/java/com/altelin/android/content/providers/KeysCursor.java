/*
 * An in-memory, one-row Cursor that holds the values KeysContentProvider copies out of one keys
 * row: five strings at indices 0–4, the file size at 5 and the key bytes at 6. Reads go through
 * getString, getLong and getBlob by index, and getType and getColumnNames describe the same
 * layout. Many other methods log a line and return a fixed value such as 0, false or null. close
 * only logs, so the values stay readable after it.
 */
package com.altelin.android.content.providers;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.altelin.android.lib.utils.Log;

public class KeysCursor implements Cursor {
	/**
	 * Holds columns 0–4 in the order given by getColumnNames.
	 */
	String data[] = new String[5];
	long fileSize;
	byte[] keyBlob;
	
	/**
	 * count becomes 1 in the constructor; position starts at -1, before the only row.
	 */
	int count = 0;
	int position = -1;

	/**
	 * The argument order fixes the column indices, from sfp at 0 to key at 6.
	 */
	public KeysCursor(String sfp, String dfp, String md5o, String md5e,
			String mimetype, long fileSize, byte[] key) {
		data[0] = sfp;
		data[1] = dfp;
		data[2] = md5o;
		data[3] = md5e;
		data[4] = mimetype;
		this.fileSize = fileSize;
		this.keyBlob = key;
		count = 1;
	}

	public void close() {
		Log.e("cursortest", "close ");
	}

	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		Log.e("cursortest", "copyStringToBuffer");
	}

	@Deprecated
	public void deactivate() {
		Log.e("cursortest", "deactivate");
	}

	/**
	 * Only index 6 yields the key bytes; any other index gives null.
	 */
	public byte[] getBlob(int columnIndex) { 
		if (columnIndex==6) {
			return keyBlob;
		}
		return null;
	}

	public int getColumnCount() {
		Log.e("cursortest", "getColumnCount");
		return 7;
	}

	/**
	 * Always -1, so name lookups that need a real index must use getColumnIndexOrThrow.
	 */
	public int getColumnIndex(String columnName) {
		Log.e("cursortest", "getColumnIndex");
		return -1;
	}

	public int getColumnIndexOrThrow(String columnName)
			throws IllegalArgumentException {
		Log.e("cursortest", "getColumnIndexOrThrow");
		// The comparison is case-sensitive: "fileSize" gives 5, but "filesize" throws.
		String names[] = getColumnNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(columnName))
				return i;
		}
		throw new IllegalArgumentException("column '" + columnName + "' does not exist");
	}

	public String getColumnName(int columnIndex) {
		Log.e("cursortest", "getColumnName");
		return null;
	}

	public String[] getColumnNames() {
		Log.e("cursortest", "getColumnNames");
		String ret[] = { "source_file_path", "destination_file_path", "md5o",
				"md5e", "mimetype", "fileSize", "key" };
		return ret;
	}

	public int getCount() {
		Log.e("cursortest", "getCount");
		return count;
	}

	public double getDouble(int columnIndex) {
		Log.e("cursortest", "getDouble");
		return 0;
	}

	public Bundle getExtras() {
		Log.e("cursortest", "getExtras");
		return null;
	}

	public float getFloat(int columnIndex) {
		Log.e("cursortest", "getFloat");
		return 0;
	}

	public int getInt(int columnIndex) {
		Log.e("cursortest", "getInt");
		return 0;
	}

	/**
	 * Only index 5 yields the stored size; every other index gives 0.
	 */
	public long getLong(int columnIndex) {
		Log.e("cursortest", "getLong");
		if (columnIndex==5){
			return fileSize;
		}
		return 0;
	}

	/**
	 * Always 0, whatever the position field holds.
	 */
	public int getPosition() {
		Log.e("cursortest", "getPosition");
		return 0;
	}

	public short getShort(int columnIndex) {
		Log.e("cursortest", "getShort");
		return 0;
	}

	/**
	 * Indices 0–4 return stored strings and 5 or 6 return null; a negative index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getString(int columnIndex) {
		Log.e("cursortest", "getString "+columnIndex);
		if(columnIndex<5)
			return data[columnIndex];
		
		return null;
	}

	/**
	 * Matches the storage layout: strings at 0–4, integer at 5, blob at 6, null type beyond that.
	 */
	public int getType(int columnIndex) {
		Log.e("cursortest", "getType "+columnIndex);
		if(columnIndex<5)
			return Cursor.FIELD_TYPE_STRING;
		else if (columnIndex==5) {
			return Cursor.FIELD_TYPE_INTEGER;
		} else if (columnIndex==6) {
			return Cursor.FIELD_TYPE_BLOB;
		}
		return Cursor.FIELD_TYPE_NULL;
	}

	public boolean getWantsAllOnMoveCalls() {
		Log.e("cursortest", "getWantsAllOnMoveCalls");
		return false;
	}

	public boolean isAfterLast() {
		Log.e("cursortest", "isAfterLast");
		return false;
	}

	public boolean isBeforeFirst() {
		Log.e("cursortest", "isBeforeFirst");
		return false;
	}

	public boolean isClosed() {
		Log.e("cursortest", "isClosed");
		return false;
	}

	public boolean isFirst() {
		Log.e("cursortest", "isFirst");
		return false;
	}

	public boolean isLast() {
		Log.e("cursortest", "isLast");
		return true;
	}

	public boolean isNull(int columnIndex) {
		Log.e("cursortest", "isNull");
		return false;
	}

	public boolean move(int offset) {
		Log.e("cursortest", "move");
		return false;
	}

	public boolean moveToFirst() {
		Log.e("cursortest", "moveToFirst");
		position = 0;
		return true;
	}

	public boolean moveToLast() {
		Log.e("cursortest", "moveToLast");
		return false;
	}

	/**
	 * With count 1, the first call moves from -1 to 0 and returns true, and the next call finds 1
	 * >= 1 and returns false, so a while loop sees the row once.
	 */
	public boolean moveToNext() {
		Log.e("cursortest", "moveToNext");
		if (position + 1 >= count)
			return false;
		position++;
		return true;
	}

	/**
	 * Returns true for any position and leaves the position field unchanged.
	 */
	public boolean moveToPosition(int position) {
		Log.e("cursortest", "moveToPosition "+position);
		return true;
	}

	public boolean moveToPrevious() {
		Log.e("cursortest", "moveToPrevious");
		return false;
	}

	/**
	 * Observers are not stored, so none are ever notified.
	 */
	public void registerContentObserver(ContentObserver observer) {
		Log.e("cursortest", "registerContentObserver");

	}

	public void registerDataSetObserver(DataSetObserver observer) {
		Log.e("cursortest", "registerDataSetObserver");

	}

	@Deprecated
	public boolean requery() {
		Log.e("cursortest", "requery");
		return false;
	}

	public Bundle respond(Bundle extras) {
		Log.e("cursortest", "respond");
		return null;
	}

	public void setExtras(Bundle extras) {

	}

	public Uri getNotificationUri() {
		return null;
	}

	public void setNotificationUri(ContentResolver cr, Uri uri) {
		Log.e("cursortest", "setNotificationUri");

	}

	public void unregisterContentObserver(ContentObserver observer) {
		Log.e("cursortest", "unregisterContentObserver");

	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		Log.e("cursortest", "unregisterDataSetObserver");

	}

}
