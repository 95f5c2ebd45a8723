/*
 * Exposes the edutorcontentphysical SQLite table as a content provider, routing each URI through
 * UriMatcher codes to the whole table, to one row by numeric _id, or to the rows whose named
 * column equals the last path segment. query first reads the current book from the catalog, then
 * calls onCreate again. onCreate keeps the open helper when dbPath already equals bookPath;
 * otherwise it closes the helper and opens a new ContentDataHelper at the newly resolved location,
 * going through the encrypted path lookup when that constant is set. insert, delete and update use
 * whichever helper was built last, without looking up the book again, and each notifies the
 * content resolver after a successful write. bookPath, dbPath and dbHelper are shared instance
 * state; onCreate and query are synchronized on the provider, but the three write methods are not.
 */
package com.altelin.android.content.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.ContentDataHelper;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class EdutorcontentphysicalContentProvider extends ContentProvider {
	/**
	 * Every URI in URL_MATCHER and every public content URI is built on this authority, so a URI
	 * with any other authority matches nothing and is rejected as an unknown URL.
	 */
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.edutorcontentphysicalcontentprovider";
	private static final String TABLE_NAME = "edutorcontentphysical";
	/**
	 * Filled once in the static block at the bottom; query, getType, insert, delete and update all
	 * switch on the codes it returns.
	 */
	private static final UriMatcher URL_MATCHER;
	/**
	 * Collection URI for the table; insert only accepts this form and appends the new row id to
	 * it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/edutorcontentphysical");
	/**
	 * Match codes returned by URL_MATCHER: 1 is the whole table, 2 is a single numeric _id, and 3
	 * to 11 each filter on the column named in the second path segment.
	 */
	private static final int EDUTORCONTENTPHYSICAL = 1;
	private static final int EDUTORCONTENTPHYSICAL__ID = 2;
	private static final int EDUTORCONTENTPHYSICAL_URI = 3;
	private static final int EDUTORCONTENTPHYSICAL_SRC = 4;
	private static final int EDUTORCONTENTPHYSICAL_MIME_TYPE = 5;
	private static final int EDUTORCONTENTPHYSICAL_NAV_LABELTEXT = 6;
	private static final int EDUTORCONTENTPHYSICAL_NAV_LABELIMG = 7;
	private static final int EDUTORCONTENTPHYSICAL_EXTRAS = 8;
	private static final int EDUTORCONTENTPHYSICAL_UID = 9;
	private static final int EDUTORCONTENTPHYSICAL_PUBLISHER_ID = 10;
	private static final int EDUTORCONTENTPHYSICAL_UPDATED_AT = 11;
	/**
	 * Identity map from every column name to itself, used only for whole-table queries; the
	 * filtered query cases set no projection map.
	 */
	private static HashMap<String, String> EDUTORCONTENTPHYSICAL_PROJECTION_MAP;
	/**
	 * Column names of the table; each one except _id also names the path segment of its
	 * field-filter URI.
	 */
	public static final String _ID = "_id";
	public static final String URI = "uri";
	public static final String SRC = "src";
	public static final String MIME_TYPE = "mime_type";
	public static final String NAV_LABELTEXT = "nav_labeltext";
	public static final String NAV_LABELIMG = "nav_labelimg";
	public static final String EXTRAS = "extras";
	public static final String UID = "uid";
	public static final String PUBLISHER_ID = "publisher_id";
	public static final String UPDATED_AT = "updated_at";
	/**
	* The default sort order for this table
	*/
	public static final String DEFAULT_SORT_ORDER = "_id ASC";
	/**
	* The _id field of the table specific content uri
	*/
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase());
	/**
	* The uri field of the table specific content uri
	*/
	public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/uri");
	/**
	* The src field of the table specific content uri
	*/
	public static final Uri SRC_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/src");
	/**
	* The mime_type field of the table specific content uri
	*/
	public static final Uri MIME_TYPE_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/mime_type");
	/**
	* The nav_labeltext field of the table specific content uri
	*/
	public static final Uri NAV_LABELTEXT_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/nav_labeltext");
	/**
	* The nav_labelimg field of the table specific content uri
	*/
	public static final Uri NAV_LABELIMG_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/nav_labelimg");
	/**
	* The extras field of the table specific content uri
	*/
	public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/extras");
	/**
	* The uid field of the table specific content uri
	*/
	public static final Uri UID_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/uid");
	/**
	* The publisher_id field of the table specific content uri
	*/
	public static final Uri PUBLISHER_ID_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/publisher_id");
	/**
	* The updated_at field of the table specific content uri
	*/
	public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/updated_at");	

	/**
	 * Built and replaced only by onCreate; every other method reads it as it was left by the last
	 * onCreate call.
	 */
	private ContentDataHelper dbHelper;
	/**
	 * Set by query from the current book's file path with a trailing slash; onCreate compares it
	 * with dbPath to decide whether the helper can be reused.
	 */
	private String bookPath = null;
        /**
         * Directory passed to ContentDataHelper; stays null when no book path is known yet, and
         * onCreate sets it back to null when the encrypted lookup throws FileNotFoundException.
         */
        private String dbPath = null;

	/**
	 * Called by the platform at provider start, when bookPath is still null, and again at the
	 * start of every query, so it acts as a reopen-if-changed check as well as the initial setup.
	 */
	@Override
	public synchronized boolean onCreate(){
                // Stays false on the FileNotFoundException path; otherwise it becomes true once a
                // helper has been built.
                boolean db_created = false;
                // Default file name; the encrypted branch may replace it with the last segment of
                // the resolved path.
                String dbname = "AltelinContent.db";
                // Early return when the book has not changed. For example, bookPath "/books/b1/"
                // and dbPath "/books/b1/" reuse the open helper. In the encrypted branch dbPath
                // becomes the directory of the resolved file, so the early return fires only when
                // that directory equals bookPath.
                if(bookPath!=null && dbPath!=null && dbPath.equals(bookPath)){
                    return true;
                }
                
                // dbPath is set before the encrypted branch and the helper are tried. After a
                // FileNotFoundException, dbPath is cleared so a later call with the same book
                // path tries again.
                dbPath = bookPath;
                
                try{
                	// When this constant is false the helper is opened with dbname
                	// "AltelinContent.db" directly in the directory dbPath, which is bookPath
                	// here.
                	if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
                		File eFile = new File(dbname);
						// Hands the bare file name and the context to NCIS, which returns an
						// EncContentInfo whose getOfsFilePath gives the full path used in place of
						// bookPath.
						EncContentInfo eCInfo = NCIS.handleNCISFilePath(eFile, getContext());
						
						dbPath = eCInfo.getOfsFilePath();
						// The path is split into directory and file name for the helper. For
						// example, "/books/b1/AltelinContent.db" gives dbname "AltelinContent.db"
						// and dbPath "/books/b1/".
						String[] dbpaths = dbPath.split("/");
						// The last element after splitting on "/" is the file name; a path ending
						// in "/" would give an empty name here, because split drops trailing empty
						// strings.
						dbname = dbpaths[dbpaths.length - 1];
						// Removing the file name from the full path leaves the directory with its
						// trailing slash, which is the form bookPath has, so the comparison at the
						// top of onCreate can succeed on the next call.
						dbPath = dbPath.replace(dbname, "");			
					}
                }catch(FileNotFoundException e){           
                    // Returns false without touching dbHelper, so query returns a null cursor and
                    // the previous helper, if any, stays in place.
                    e.printStackTrace();
                    dbPath = null;
                    return db_created;
                }

                // The old helper is closed before it is replaced, so its database is released when
                // the book changes rather than left open.
                if(dbHelper != null)
                    dbHelper.close();

		// The helper receives the file name and directory resolved above; with the encryption
		// constant off and no current book, dbPath is null at this point.
		dbHelper = new ContentDataHelper(getContext(), true, dbname, dbPath);

                if(dbHelper != null)
                    db_created = true;
                return db_created;
	}

    /**
     * Returns null instead of throwing when onCreate fails or no readable database is available,
     * so callers must check for a null cursor; an unmatched URI still throws.
     */
    @Override
	public synchronized Cursor query(Uri url, String[] projection, String selection,
                        String[] selectionArgs, String sort)
	{
        // The current book is read on every query, so switching books in the catalog moves the
        // next query to that book's database.
        AltelinBook book = AltelinCatalog.getinstance().getCurrentBook();
        if(book!=null){
            // The trailing slash matches the directory form that onCreate compares against, for
            // example "/books/b1" becomes "/books/b1/".
            bookPath = book.getBookFilePath()+"/";
        }


		SQLiteDatabase mDB;
		Cursor c = null;
                // Calling onCreate here either reuses the helper or reopens it for the new
                // bookPath before the database is read.
                if(onCreate()){
                    mDB = dbHelper.getReadableDatabase();

                    if(mDB!=null){
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			// Path segments exclude the authority. For ".../edutorcontentphysical/42" they are
			// [edutorcontentphysical, 42], so the id is segment 1; for
			// ".../edutorcontentphysical/uid/abc" they are [edutorcontentphysical, uid, abc], so
			// the value is segment 2.
			switch (URL_MATCHER.match(url)) {
			case EDUTORCONTENTPHYSICAL:
				qb.setTables(TABLE_NAME);
				// With this map, a requested column that is not in the map makes the builder
				// throw, and a null projection selects every mapped column.
				qb.setProjectionMap(EDUTORCONTENTPHYSICAL_PROJECTION_MAP);
				break;
			case EDUTORCONTENTPHYSICAL__ID:      
				qb.setTables(TABLE_NAME);                   
				// The id is appended without quoting; the "/#" pattern in the matcher only matches
				// a segment of digits, so this case only receives a number.
				qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
				break;
			case EDUTORCONTENTPHYSICAL_URI:      
				qb.setTables(TABLE_NAME);                   
				qb.appendWhere(URI + "=");
				// appendWhereEscapeString quotes the segment as an SQL string literal and doubles
				// any single quote, so "O'Neil" becomes 'O''Neil'.
				qb.appendWhereEscapeString(url.getPathSegments().get(2));
				break;
			case EDUTORCONTENTPHYSICAL_SRC:      
				qb.setTables(TABLE_NAME);                   
				qb.appendWhere(SRC + "=");
				qb.appendWhereEscapeString(url.getPathSegments().get(2));
				break;
			case EDUTORCONTENTPHYSICAL_MIME_TYPE:      
				qb.setTables(TABLE_NAME);                   
				qb.appendWhere(MIME_TYPE + "=");
				qb.appendWhereEscapeString(url.getPathSegments().get(2));
				break;
			case EDUTORCONTENTPHYSICAL_NAV_LABELTEXT:      
				qb.setTables(TABLE_NAME);                   
				qb.appendWhere(NAV_LABELTEXT + "=");
				qb.appendWhereEscapeString(url.getPathSegments().get(2));
				break;
			case EDUTORCONTENTPHYSICAL_NAV_LABELIMG:      
				qb.setTables(TABLE_NAME);                   
				qb.appendWhere(NAV_LABELIMG + "=");
				qb.appendWhereEscapeString(url.getPathSegments().get(2));
				break;
			case EDUTORCONTENTPHYSICAL_EXTRAS:      
				qb.setTables(TABLE_NAME);                   
				qb.appendWhere(EXTRAS + "=");
				qb.appendWhereEscapeString(url.getPathSegments().get(2));
				break;
			case EDUTORCONTENTPHYSICAL_UID:      
				qb.setTables(TABLE_NAME);                   
				qb.appendWhere(UID + "=");
				qb.appendWhereEscapeString(url.getPathSegments().get(2));
				break;
			case EDUTORCONTENTPHYSICAL_PUBLISHER_ID:      
				qb.setTables(TABLE_NAME);                   
				qb.appendWhere(PUBLISHER_ID + "=");
				qb.appendWhereEscapeString(url.getPathSegments().get(2));
				break;
			case EDUTORCONTENTPHYSICAL_UPDATED_AT:      
				qb.setTables(TABLE_NAME);                   
				qb.appendWhere(UPDATED_AT + "=");
				qb.appendWhereEscapeString(url.getPathSegments().get(2));
				break;
			// Reached for any URI with another authority or path, including deeper paths such as
			// ".../uid/a/b", since each pattern matches an exact number of segments.
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
			}
                        
			String orderBy;
			// A null or empty sort falls back to "_id ASC"; any other value is passed to SQLite as
			// given.
			if (TextUtils.isEmpty(sort)) {
				orderBy = DEFAULT_SORT_ORDER;
			} else {
				orderBy = sort;
			}
			// Any caller selection is ANDed with the where clause set by the matched case, and the
			// row filter on the URI always applies as well.
			c = qb.query(mDB, projection, selection,
                                     selectionArgs, null, null, orderBy);
			// The cursor watches the queried URI and its descendants, so the notifyChange calls in
			// insert, delete and update on the same URI, or on a row URI under the collection,
			// reach it.
			c.setNotificationUri(getContext().getContentResolver(), url);
                    }
                }
		// Stays null when onCreate returned false or getReadableDatabase returned null.
		return c;
	}

    /**
     * The type depends only on the URI shape, not on the database, so it works before any book is
     * open.
     */
    @Override
	public String getType(Uri url)
	{
		int match = URL_MATCHER.match(url);
		switch (match) {
		case EDUTORCONTENTPHYSICAL:
			// The collection URI is the only one reported as a directory type.
			return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.edutorcontentphysical";
		case EDUTORCONTENTPHYSICAL__ID:
			// Every other match, including the column-filter URIs that can match several rows,
			// reports the same single-item type.
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysical";
		case EDUTORCONTENTPHYSICAL_URI:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysical";
		case EDUTORCONTENTPHYSICAL_SRC:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysical";
		case EDUTORCONTENTPHYSICAL_MIME_TYPE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysical";
		case EDUTORCONTENTPHYSICAL_NAV_LABELTEXT:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysical";
		case EDUTORCONTENTPHYSICAL_NAV_LABELIMG:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysical";
		case EDUTORCONTENTPHYSICAL_EXTRAS:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysical";
		case EDUTORCONTENTPHYSICAL_UID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysical";
		case EDUTORCONTENTPHYSICAL_PUBLISHER_ID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysical";
		case EDUTORCONTENTPHYSICAL_UPDATED_AT:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysical";
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
	}

    /**
     * Accepts only the collection URI; it does not call onCreate first, so it writes through the
     * helper left by the last onCreate or query call.
     */
    @Override
	public Uri insert(Uri url, ContentValues initialValues)
	{
		// Taken before the URI is checked, so an unknown URI still opens the writable database
		// before it throws.
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		ContentValues values;
		if (initialValues != null) {
			// Works on a copy, so the caller's ContentValues object is never modified by the
			// insert; null input becomes an empty set of values.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		String tableName;
		Uri contentUri;
		// Any row or column-filter URI falls to the default and throws, because a new row can only
		// be added to the table as a whole.
		switch (URL_MATCHER.match(url)) {
		case EDUTORCONTENTPHYSICAL:
			tableName = TABLE_NAME;
			contentUri = CONTENT_URI;
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// SQLiteDatabase.insert returns the new row id, or -1 on failure; the table name is passed
		// as the null-column argument, which SQLite uses only when values is empty.
		long rowID = mDB.insert(tableName, TABLE_NAME, values);
		// On success the returned URI is CONTENT_URI with the id appended, for example
		// ".../edutorcontentphysical/17" for row 17, and observers are told about that row.
		if (rowID > 0) {
			url = ContentUris.withAppendedId(contentUri, rowID);
			getContext().getContentResolver().notifyChange(url, null);
			return url;
		}
		// A failed insert throws SQLException with the requested URI, instead of returning null.
		throw new SQLException("Failed to insert row into " + url);
	}

    /**
     * Returns the number of rows removed; like insert, it uses the existing helper without
     * checking the current book.
     */
    @Override
	public int delete(Uri url, String where, String[] whereArgs)
	{
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		int count;
		String match;
		switch (URL_MATCHER.match(url)) {
		case EDUTORCONTENTPHYSICAL:
			// On the collection URI the caller's where clause is used as given; a null where
			// deletes every row.
			count = mDB.delete(TABLE_NAME, where, whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL__ID:
			// Taken unquoted; the "/#" pattern has already limited this segment to digits.
			match = url.getPathSegments().get(1);
			// The caller's where is wrapped in parentheses and ANDed with the id test. For
			// ".../edutorcontentphysical/5" and where "uid=?", the clause is "_id=5 AND (uid=?)",
			// and whereArgs fill only the caller's placeholders.
			count = mDB.delete(TABLE_NAME, _ID + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                               whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_URI:
			// sqlEscapeString turns the segment into a quoted literal, so ".../uri/a'b" builds the
			// clause uri='a''b'.
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, URI + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                               whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_SRC:
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, SRC + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                               whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_MIME_TYPE:
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, MIME_TYPE + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                               whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_NAV_LABELTEXT:
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, NAV_LABELTEXT + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                               whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_NAV_LABELIMG:
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, NAV_LABELIMG + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                               whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_EXTRAS:
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, EXTRAS + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                               whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_UID:
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, UID + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                               whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_PUBLISHER_ID:
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, PUBLISHER_ID + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                               whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_UPDATED_AT:
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(TABLE_NAME, UPDATED_AT + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                               whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Notifies on the URI that was passed in, even when the count is 0.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

    /**
     * Same URI routing and where-clause merging as delete, but it changes the given values in the
     * matched rows and returns the number of rows changed.
     */
    @Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs)
	{
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		int count;
		String match;
		switch (URL_MATCHER.match(url)) {
		case EDUTORCONTENTPHYSICAL:
			// On the collection URI the caller's where applies as given; a null where updates
			// every row.
			count = mDB.update(TABLE_NAME, values, where, whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL__ID:
			// Digits only, guaranteed by the "/#" pattern; merged as "_id=<n> AND (where)" when a
			// where is given.
			match = url.getPathSegments().get(1);
			count = mDB.update(TABLE_NAME, values, _ID + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_URI:
			// The quoted column value is merged with the caller's where, for example "uri='x' AND
			// (src=?)".
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, URI + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_SRC:
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, SRC + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_MIME_TYPE:
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, MIME_TYPE + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_NAV_LABELTEXT:
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, NAV_LABELTEXT + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_NAV_LABELIMG:
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, NAV_LABELIMG + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_EXTRAS:
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, EXTRAS + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_UID:
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, UID + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_PUBLISHER_ID:
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, PUBLISHER_ID + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case EDUTORCONTENTPHYSICAL_UPDATED_AT:
			match = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(TABLE_NAME, values, UPDATED_AT + "=" + match +
                               (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Observers of this URI are notified whether or not any row changed.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	static {
		// With NO_MATCH as the root code, match returns -1 for anything not added below, which
		// every switch in this class routes to its default case.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(AUTHORITY,
			"edutorcontentphysical".toLowerCase(), 
			EDUTORCONTENTPHYSICAL);
		// "#" matches a segment made only of digits, so ".../edutorcontentphysical/42" gives code
		// 2, while ".../edutorcontentphysical/abc" matches nothing.
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentphysical".toLowerCase() + "/#", EDUTORCONTENTPHYSICAL__ID);
		// "*" matches any single segment, so ".../edutorcontentphysical/uri/x" gives code 3; these
		// two-level patterns cannot clash with the one-level "/#" pattern above.
		URL_MATCHER.addURI(AUTHORITY,
			"edutorcontentphysical".toLowerCase() + "/uri/*", 
			EDUTORCONTENTPHYSICAL_URI);
		URL_MATCHER.addURI(AUTHORITY,
			"edutorcontentphysical".toLowerCase() + "/src/*", 
			EDUTORCONTENTPHYSICAL_SRC);
		URL_MATCHER.addURI(AUTHORITY,
			"edutorcontentphysical".toLowerCase() + "/mime_type/*", 
			EDUTORCONTENTPHYSICAL_MIME_TYPE);
		URL_MATCHER.addURI(AUTHORITY,
			"edutorcontentphysical".toLowerCase() + "/nav_labeltext/*", 
			EDUTORCONTENTPHYSICAL_NAV_LABELTEXT);
		URL_MATCHER.addURI(AUTHORITY,
			"edutorcontentphysical".toLowerCase() + "/nav_labelimg/*", 
			EDUTORCONTENTPHYSICAL_NAV_LABELIMG);
		URL_MATCHER.addURI(AUTHORITY,
			"edutorcontentphysical".toLowerCase() + "/extras/*", 
			EDUTORCONTENTPHYSICAL_EXTRAS);
		URL_MATCHER.addURI(AUTHORITY,
			"edutorcontentphysical".toLowerCase() + "/uid/*", 
			EDUTORCONTENTPHYSICAL_UID);
		URL_MATCHER.addURI(AUTHORITY,
			"edutorcontentphysical".toLowerCase() + "/publisher_id/*", 
			EDUTORCONTENTPHYSICAL_PUBLISHER_ID);
		URL_MATCHER.addURI(AUTHORITY,
			"edutorcontentphysical".toLowerCase() + "/updated_at/*", 
			EDUTORCONTENTPHYSICAL_UPDATED_AT);
		// Maps each column to the same name, so whole-table queries can request exactly these
		// columns and no others.
		EDUTORCONTENTPHYSICAL_PROJECTION_MAP = new HashMap<String, String> ();
		EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(_ID, _ID);
		EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(URI, URI);
		EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(SRC, SRC);
		EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(MIME_TYPE, MIME_TYPE);
		EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(NAV_LABELTEXT, NAV_LABELTEXT);
		EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(NAV_LABELIMG, NAV_LABELIMG);
		EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(EXTRAS, EXTRAS);
		EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(UID, UID);
		EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(PUBLISHER_ID, PUBLISHER_ID);
		EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
	}

}
