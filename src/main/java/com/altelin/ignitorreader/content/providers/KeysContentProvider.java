/*
 * Serves read-only lookups of one key record from a per-book SQLite database. A URI is matched
 * either to the whole keys table or to one column plus a value segment, and query turns that into
 * an escaped equality filter. It then opens the book's database read-only, reads the first row by
 * column position and copies it into a KeysCursor before closing both the cursor and the database.
 * A missing database file, an empty result or any exception gives null, and insert, update and
 * delete write nothing.
 */
package com.altelin.ignitorreader.content.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.altelin.android.content.providers.KeysCursor;
import com.altelin.ignitorreader.android.lib.utils.FileUtils;

import java.io.File;
import java.util.HashMap;

public class KeysContentProvider extends ContentProvider {
  /**
   * Both the public URIs and URL_MATCHER are built from this authority, so it must be the one the
   * provider is registered under.
   */
  private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.keyscontentprovider";

  public static final String SOURCE_FILE_PATH = "source_file_path";
  public static final String DESTINATION_FILE_PATH = "destination_file_path";
  public static final String MD5O = "md5o";
  public static final String MD5E = "md5e";
  public static final String MIMETYPE = "mimetype";
  public static final String FILESIZE = "fileSize";
  public static final String KEY = "key";

  public static final String DEFAULT_SORT_ORDER = "source_file_path ASC";

  private static final String TABLE_NAME = "keys";

  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
  
  public static final Uri SOURCE_FILE_PATH_FIELD_CONTENT_URI = Uri.parse("content://"
      + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SOURCE_FILE_PATH);
  
  public static final Uri DESTINATION_FILE_PATH_FIELD_CONTENT_URI = Uri.parse("content://"
      + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + DESTINATION_FILE_PATH);
  
  public static final Uri MD5O_FIELD_CONTENT_URI = Uri.parse("content://"
      + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + MD5O);
  
  public static final Uri MD5E_FIELD_CONTENT_URI = Uri.parse("content://"
      + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + MD5E);
  
  public static final Uri MIMETYPE_FIELD_CONTENT_URI = Uri.parse("content://"
      + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + MIMETYPE);
  
  /**
   * The path segment here and the column in the WHERE clause are lowercase filesize, not the
   * camel-case FILESIZE value; KEYS_PROJECTION_MAP links the two for whole-table queries.
   */
  public static final Uri FILESIZE_FIELD_CONTENT_URI = Uri.parse("content://"
      + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/filesize");
  
  public static final Uri KEY_FIELD_CONTENT_URI = Uri.parse("content://"
      + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + KEY);

  /**
   * query and getType switch on these match codes; NO_MATCH (-1) falls to their default branches,
   * which throw.
   */
  private static final int KEYS = 1;
  private static final int KEYS_SOURCE_FILE_PATH = 2;
  private static final int KEYS_DESTINATION_FILE_PATH = 3;
  private static final int KEYS_MD5O = 4;
  private static final int KEYS_MD5E = 5;
  private static final int KEYS_MIMETYPE = 6;
  private static final int KEYS_FILESIZE = 7;
  private static final int KEYS_KEY = 8;

  private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  /**
   * Maps requested column names to table columns; query installs it only for the whole-table URI.
   */
  private static HashMap<String, String> KEYS_PROJECTION_MAP;

  static {
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), KEYS);
    // The trailing * matches exactly one path segment, e.g. keys/md5o/abc but not keys/md5o or
    // keys/md5o/a/b; that segment is the value query filters on.
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SOURCE_FILE_PATH + "/*", KEYS_SOURCE_FILE_PATH);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + DESTINATION_FILE_PATH + "/*", KEYS_DESTINATION_FILE_PATH);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MD5O + "/*", KEYS_MD5O);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MD5E + "/*", KEYS_MD5E);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MIMETYPE + "/*", KEYS_MIMETYPE);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/filesize/*", KEYS_FILESIZE);
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + KEY + "/*", KEYS_KEY);
    
    KEYS_PROJECTION_MAP = new HashMap<String, String>();
    KEYS_PROJECTION_MAP.put(SOURCE_FILE_PATH, SOURCE_FILE_PATH);
    KEYS_PROJECTION_MAP.put(DESTINATION_FILE_PATH, DESTINATION_FILE_PATH);
    KEYS_PROJECTION_MAP.put(MD5O, MD5O);
    KEYS_PROJECTION_MAP.put(MD5E, MD5E);
    KEYS_PROJECTION_MAP.put(MIMETYPE, MIMETYPE);
    KEYS_PROJECTION_MAP.put(FILESIZE, "filesize");
    KEYS_PROJECTION_MAP.put(KEY, KEY);
  }

  /**
   * delete and update report -1 and insert returns null, without opening any database.
   */
  @Override
  public int delete(Uri url, String where, String[] whereArgs) {
    return -1;
  }

  @Override
  public String getType(Uri url) {
    // The whole table gets the directory MIME type and each single-column lookup gets the item
    // type; an unmatched URI throws rather than returning null.
    int match = URL_MATCHER.match(url);
    switch (match) {
    case KEYS:
      return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers." + TABLE_NAME.toLowerCase();

    case KEYS_SOURCE_FILE_PATH:
      return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME.toLowerCase();
      
    case KEYS_DESTINATION_FILE_PATH:
      return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME.toLowerCase();
    
    case KEYS_MD5O:
      return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME.toLowerCase();
      
    case KEYS_MD5E:
      return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME.toLowerCase();
    
    case KEYS_MIMETYPE:
      return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME.toLowerCase();
      
    case KEYS_FILESIZE:
      return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME.toLowerCase();
      
    case KEYS_KEY:
      return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME.toLowerCase();
    
    default:
      throw new IllegalArgumentException("Unknown URL " + url);
    }
  }

  @Override
  public Uri insert(Uri url, ContentValues initialValues) {
    return null;
  }

  @Override
  public boolean onCreate() {
    // Nothing is set up here; each query opens and closes its own database, so no connection is
    // held between calls.
    return true;
  }

  // The sort order argument carries the book identifier; its md5 names the per-book database.
  @Override
  public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String book) {
    SQLiteDatabase mDB = null;
    try {
      // The hashed identifier names the database file; if that file does not exist the method
      // returns null before opening anything.
      String dbFilePath = "/data/data/com.b2c.cengage/books/" + FileUtils.md5(book) + ".db";
      if(!(new File(dbFilePath)).exists()) {
        return null;
      }
      try {
        // An open failure is only logged and leaves mDB null.
        mDB = SQLiteDatabase.openDatabase(dbFilePath,  null, SQLiteDatabase.OPEN_READONLY, null);
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

      int match = URL_MATCHER.match(url);

      switch (match) {
      case KEYS:
        qb.setTables(TABLE_NAME);
        qb.setProjectionMap(KEYS_PROJECTION_MAP);
        break;
        
      case KEYS_SOURCE_FILE_PATH:
        qb.setTables(TABLE_NAME);
          qb.appendWhere(SOURCE_FILE_PATH + "=");
          qb.appendWhereEscapeString(url.getPathSegments().get(2));
          break;

      case KEYS_DESTINATION_FILE_PATH:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(DESTINATION_FILE_PATH + "=");
        qb.appendWhereEscapeString(url.getPathSegments().get(2));
        break;
      
      case KEYS_MD5O:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(MD5O + "=");
        qb.appendWhereEscapeString(url.getPathSegments().get(2));
        break;
      
      case KEYS_MD5E:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(MD5E + "=");
        qb.appendWhereEscapeString(url.getPathSegments().get(2));
        break;
      
      case KEYS_MIMETYPE:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(MIMETYPE + "=");
        qb.appendWhereEscapeString(url.getPathSegments().get(2));
        break;
      
      case KEYS_FILESIZE:
        qb.setTables(TABLE_NAME);
        qb.appendWhere("filesize=");
        qb.appendWhereEscapeString(url.getPathSegments().get(2));
        break;

      case KEYS_KEY:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(KEY + "=");
        qb.appendWhereEscapeString(url.getPathSegments().get(2));
        break;
        
      default:
        throw new IllegalArgumentException("Unknown URL " + url);
      }

      // The caller's sort argument is not used for ordering here, so matches come back by
      // source_file_path ascending; SQLiteQueryBuilder ANDs the caller's selection with the URI's
      // equality filter.
      Cursor c = qb.query(mDB, projection, selection, selectionArgs, null, null, DEFAULT_SORT_ORDER);
      if (c == null) {
        return null;
      }

      // No match closes the cursor and returns null, the same result callers get for a missing
      // database.
      if (c.getCount() == 0) {
        c.close();
        return null;
      }

      String sourceFilePath = null;
      String destinationFilePath = null;
      String md5o = null;
      String md5e = null;
      String mimetype = null;
      long filesize = 0; 
      byte[] keyBlob = null;
      
      KeysCursor keysCursor = null;
      
      try {
        // Only the first row, the lowest source_file_path among matches, is read. Columns are
        // taken by position, so the projection, or the table's own order when projection is null,
        // must be source, destination, md5o, md5e, mimetype, filesize, key.
        c.moveToFirst();
        sourceFilePath = c.getString(0);
        destinationFilePath = c.getString(1);
        md5o = c.getString(2);
        md5e = c.getString(3);
        mimetype = c.getString(4);
        filesize = c.getLong(5);
        keyBlob = c.getBlob(6);
        keysCursor  = new KeysCursor(sourceFilePath, destinationFilePath, md5o, md5e, mimetype, filesize, keyBlob);
      }
      finally {
        // KeysCursor is given copied values rather than c, so closing c here does not affect the
        // returned cursor.
        c.close();
      }
      return keysCursor;
    }
    catch(Exception ex) {
      ex. printStackTrace();
    }
    finally {
      // Runs after the return value is computed, so a database that was opened is closed on every
      // path.
      try {
        if(mDB != null && mDB.isOpen()) {
          mDB.close();
        }
      }
      catch(Exception ex) {
        ex. printStackTrace();
      }
    }
    return null;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return -1;
  }
}
