/*
 * Serves single rows of the "keys" table, read from a file named enc_keys.db that KDataHelper
 * opens with the SQLCipher database classes. Before each query the helper is rebuilt in one of two
 * ways: from a path and book id carried by a URI that starts with SSF.CONTENT_PATH_CONTENT_URI
 * (createDb), or by rerunning onCreate, which reopens only when the current catalog book's package
 * location differs from bookPath. bookPath, dbHelper and the static libLoaded flag are the state
 * these steps share. The first matching row is copied into an in-memory KeysCursor and the
 * database cursor is closed; insert, update and delete change nothing.
 */
package com.altelin.android.content.providers;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import c3.e1.w0.SSF;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.KDataHelper;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class KeysContentProvider extends ContentProvider {
	// Authority part of every URI built below and of every pattern registered in URL_MATCHER.
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers"
			+ ".keyscontentprovider";

	private static final String TABLE_NAME = "keys"; // <key database table
														// name>

	public static final String SOURCE_FILE_PATH = "source_file_path";
	public static final String DESTINATION_FILE_PATH = "destination_file_path";
	public static final String MD5O = "md5o";
	public static final String MD5E = "md5e";
	public static final String MIMETYPE = "mimetype";
	// The constant is camel-case "fileSize", while the URI path and the SQL column used in queries
	// are lower-case "filesize"; KEYS_PROJECTION_MAP bridges the two names.
	public static final String FILESIZE = "fileSize";
	public static final String KEY = "key";

	// query always sorts by this, whatever sortOrder the caller passes.
	public static final String DEFAULT_SORT_ORDER = SOURCE_FILE_PATH + " ASC";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "" + "/" + TABLE_NAME);

	public static final Uri SOURCE_FILE_PATH_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME.toLowerCase() + "/" + SOURCE_FILE_PATH);
	public static final Uri DESTINATION_FILE_PATH_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME.toLowerCase() + "/" + DESTINATION_FILE_PATH);
	public static final Uri MD5O_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME.toLowerCase() + "/" + MD5O);
	public static final Uri MD5E_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME.toLowerCase() + "/" + MD5E);
	public static final Uri MIMETYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME.toLowerCase() + "/" + MIMETYPE);
	public static final Uri FILESIZE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME.toLowerCase() + "/filesize");
	public static final Uri KEY_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME.toLowerCase() + "/" + KEY);

	// Static so the SQLCipher native libraries are loaded once per process; it stays false if
	// loadLibs throws, so the next open tries again.
	private static boolean libLoaded = false;

	// Location of the book package last used to build dbHelper; onCreate compares against it to
	// skip a reopen, and createDb overwrites it.
	private String bookPath = null;

	// Match codes returned by URL_MATCHER; query and getType switch on them.
	private static final int KEYS = 1;
	private static final int KEYS_SOURCE_FILE_PATH = 2;
	private static final int KEYS_DESTINATION_FILE_PATH = 3;
	private static final int KEYS_MD5O = 4;
	private static final int KEYS_MD5E = 5;
	private static final int KEYS_MIMETYPE = 6;
	private static final int KEYS_FILESIZE = 7;
	private static final int KEYS_KEY = 8;

	private static final UriMatcher URL_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	// Applied only for the KEYS match; every other match runs without a projection map.
	private static HashMap<String, String> KEYS_PROJECTION_MAP;

	// Replaced by onCreate and createDb, each of which closes the previous helper first.
	private KDataHelper dbHelper;

	static {
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), KEYS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SOURCE_FILE_PATH + "/*",
				KEYS_SOURCE_FILE_PATH);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + DESTINATION_FILE_PATH + "/*",
				KEYS_DESTINATION_FILE_PATH);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MD5O + "/*",
				KEYS_MD5O);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MD5E + "/*",
				KEYS_MD5E);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MIMETYPE + "/*",
				KEYS_MIMETYPE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/filesize/*",
				KEYS_FILESIZE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + KEY + "/*",
				KEYS_KEY);

		KEYS_PROJECTION_MAP = new HashMap<String, String>();
		KEYS_PROJECTION_MAP.put(SOURCE_FILE_PATH, SOURCE_FILE_PATH);
		KEYS_PROJECTION_MAP.put(DESTINATION_FILE_PATH, DESTINATION_FILE_PATH);
		KEYS_PROJECTION_MAP.put(MD5O, MD5O);
		KEYS_PROJECTION_MAP.put(MD5E, MD5E);
		KEYS_PROJECTION_MAP.put(MIMETYPE, MIMETYPE);
		// A projection naming "fileSize" is rewritten to the lower-case SQL column "filesize".
		KEYS_PROJECTION_MAP.put("fileSize", "filesize");
		KEYS_PROJECTION_MAP.put(KEY, KEY);
	}

	// Called by the framework and again by query before every query that is not an attach request.
	// It returns false when the catalog has no current book, and returns true without touching
	// dbHelper when the package location equals bookPath. Example: bookPath is "/a" and the
	// current book now lives at "/b", so bookPath becomes "/b" and a new helper is opened on
	// "/b/enc_keys.db".
	@Override
	public boolean onCreate() {
		boolean r = true;
		String book_id = null;
		AltelinBook mAltelinBook = AltelinCatalog.getinstance().getCurrentBook();
		if (mAltelinBook != null) {
			book_id = mAltelinBook.getBookId();
		} else {
			return false;
		}

		String bp = AssetManager.getInstance().getBookPackageLocation(book_id);

		if (bookPath == null || !bookPath.equals(bp)) {
			bookPath = bp;
		} else {
			return r;
		}

		// When this flag is false, bookPath is still updated but no helper is built, and the
		// method returns true.
		if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
			if (!libLoaded) {
				try {
					SQLiteDatabase.loadLibs(getContext());
					libLoaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The mount point is used only when the package location came back null.
			String DB_PATH = DeviceUtils.getEduchipMountPoint(getContext());
			if (bookPath != null) {
				DB_PATH = bookPath;
			}
			DB_PATH = DB_PATH + "/enc_keys.db";

			// Closing before replacing keeps the old database from staying open alongside the new
			// one.
			if (dbHelper != null)
				this.dbHelper.close();
			this.dbHelper = new KDataHelper(DB_PATH, mAltelinBook.getBookId(),
					getContext());
			if (dbHelper == null) {
				r = false;
			}
		}
		return r;
	}

	// Same open sequence as onCreate, but takes the path and id from the caller and sets bookPath
	// unconditionally. Because of that, a later onCreate reopens whenever the current book's
	// location differs from this path.
	private boolean createDb(String contentPath, String book_id) {
		boolean r = true;
		bookPath = contentPath;

		if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
			if (!libLoaded) {
				try {
					SQLiteDatabase.loadLibs(getContext());
					libLoaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String DB_PATH = DeviceUtils.getEduchipMountPoint(getContext());
			if (bookPath != null) {
				DB_PATH = bookPath;
			}
			DB_PATH = DB_PATH + "/enc_keys.db";

			if (dbHelper != null)
				this.dbHelper.close();
			this.dbHelper = new KDataHelper(DB_PATH, book_id, getContext());
			if (dbHelper == null) {
				r = false;
			}
		}
		return r;
	}

	// Synchronized so that the swaps of bookPath and dbHelper in createDb and onCreate cannot
	// interleave with another query. It returns null when there is no current book, the database
	// file is missing, no row matches, or any exception is thrown.
	@Override
	public synchronized Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.e("DB_COPY", "DB query");
		Long start = Calendar.getInstance().getTimeInMillis();
		Cursor c = null;
		String field = null;
		String urlstr = url.toString();

		// if its an attach request, we use dbHelper created using the book_id
		// provided in the URL
		if (urlstr.startsWith(SSF.CONTENT_PATH_CONTENT_URI.toString())) {
			// The text left after removing the prefix becomes the database directory, and the book
			// id is taken from the last segment of the original url.
			urlstr = urlstr.replace(SSF.CONTENT_PATH_CONTENT_URI.toString(), "");

			File f = new File(urlstr);
			bookPath = f.getPath();
			String book_id = url.getLastPathSegment();
			if (!createDb(bookPath, book_id)) {
				return null;
			}
		}
		// the following if else condition makes you use current dbHelper if the book
		// path is not changed since the onCreate.
		// else dbHelper is recreated using the current book details.
		else {
			if (!onCreate()) {
				return null;
			}
		}

		Uri uri = SSF.CONTENT_URI;
		SQLiteDatabase mDB;
		
		// A missing database file gives a null result rather than an exception for the caller.
		try {
			mDB = dbHelper.getReadableDatabase();
		} catch (FileNotFoundException e) {

			return null;
		}
		if (mDB == null) {
			return null;
		}

		try {

			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

			// Each field case adds a single equality on path segment 2, and only source_file_path
			// is URL-decoded first. An unknown match throws inside this try, is caught below, and
			// ends as null.
			switch (URL_MATCHER.match(uri)) {
			case KEYS_SOURCE_FILE_PATH:
				qb.setTables(TABLE_NAME);
				field = uri.getPathSegments().get(2);
				field = URLDecoder.decode(field);
				qb.appendWhere(SOURCE_FILE_PATH + "='" + field + "'");
				break;
			case KEYS_DESTINATION_FILE_PATH:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(DESTINATION_FILE_PATH + "='"
						 + uri.getPathSegments().get(2) + "'");
				break;
			case KEYS_MD5O:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(MD5O + "='"
						 + uri.getPathSegments().get(2) + "'");
				break;
			case KEYS_MD5E:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(MD5E + "='"
						 + uri.getPathSegments().get(2) + "'");
				break;
			case KEYS_MIMETYPE:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(MIMETYPE + "='"
						 + uri.getPathSegments().get(2) + "'");
				break;
			case KEYS_FILESIZE:
				qb.setTables(TABLE_NAME);
				qb.appendWhere("filesize='"
						 + uri.getPathSegments().get(2) + "'");
				break;
			case KEYS_KEY:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(KEY + "='"
						 + uri.getPathSegments().get(2) + "'");
				break;
			case KEYS:
				qb.setTables(TABLE_NAME);
				qb.setProjectionMap(KEYS_PROJECTION_MAP);
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
			}

			Long start2 = Calendar.getInstance().getTimeInMillis();

			// Decodes the caller's array in place, so the caller sees the decoded values
			// afterwards.
			if (selectionArgs != null) {
				for (int i = 0; i < selectionArgs.length; i++) {
					selectionArgs[i] = URLDecoder.decode(selectionArgs[i]);
				}
			}

			c = qb.query(mDB, projection, selection, selectionArgs, null, null,
					KeysContentProvider.DEFAULT_SORT_ORDER);

			// Columns are read by position, so the projection must list source path, destination
			// path, md5o, md5e, mimetype, file size and key in that order. Only the first row is
			// kept.
			if (c != null && c.moveToFirst()) {
				String sfp = c.getString(0);
				String dfp = c.getString(1);
				String md5o = c.getString(2);
				String md5e = c.getString(3);
				String mimetype = c.getString(4);
				long fileSize = c.getLong(5);
				byte[] key = c.getBlob(6);

				Long start3 = Calendar.getInstance().getTimeInMillis();

				Log.e("time", "start---------" + (start3 - start));
				Log.e("time", "query---------" + (start3 - start2));

				KeysCursor kc = new KeysCursor(sfp, dfp, md5o, md5e, mimetype,
						fileSize, key);

				// The database cursor is closed here; on other paths the finally block closes it
				// if it is still open.
				c.close();

				Long start4 = Calendar.getInstance().getTimeInMillis();
				Log.e("time", "---key cursor------" + (start4 - start3));
				Log.e("time", "---total time------" + (start4 - start));

				return kc;

			} else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// closing cursor.
			try {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;

	}

	// Returns the dir type for the whole table and the item type for every field lookup; other
	// URIs throw.
	@Override
	public String getType(Uri url) {
		int match = URL_MATCHER.match(url);

		switch (match) {
		case KEYS:
			return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.keys";
		case KEYS_SOURCE_FILE_PATH:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys";
		case KEYS_DESTINATION_FILE_PATH:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys";
		case KEYS_MD5O:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys";
		case KEYS_MD5E:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys";
		case KEYS_MIMETYPE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys";
		case KEYS_FILESIZE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys";
		case KEYS_KEY:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys";
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

	}

	// Every write method leaves the table unchanged: delete and update report -1 and insert
	// reports null.
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return -1;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		return -1;
	}

}
