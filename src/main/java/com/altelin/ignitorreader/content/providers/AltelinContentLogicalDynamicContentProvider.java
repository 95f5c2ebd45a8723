/*
 * Serves read-only lookups on a per-book table through content URIs, with each book's rows held in
 * its own SQLite file. The caller passes the book's folder name in the sort-order argument of
 * query. That name is checked against the books directory, the book's toc.db is copied once into a
 * cache directory, and the copy is opened read-only. The URI is then matched to a table scan, an
 * _id lookup or a single-column equality filter. The returned cursor owns the open database and
 * closes it when the cursor is closed. Insert, update and delete change nothing.
 */
package com.altelin.ignitorreader.content.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.altelin.ignitorreader.android.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class AltelinContentLogicalDynamicContentProvider extends ContentProvider {

	/**
	 * Authority for every URI below; the UriMatcher is registered against it, so a URI with any
	 * other authority falls to the unknown-URL branch.
	 */
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.edutorcontentlogicaldynamiccontentprovider";
	private static final String TABLE_NAME = "edutorcontentlogicaldynamic";

	/**
	 * TABLE_NAME is already lower case, so CONTENT_URI and _ID_FIELD_CONTENT_URI resolve to the
	 * same URI, which matches the whole-table case.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	/**
	 * For a single-row lookup, append a numeric segment, e.g. .../edutorcontentlogicaldynamic/42,
	 * which the matcher maps to the _id case.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uri");
	public static final Uri DESCRIPTION_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/description");
	public static final Uri POST_REQUISITE_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/post_requisite");
	public static final Uri PRE_REQUISITE_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/pre_requisite");
	public static final Uri ACL_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/acl");
	public static final Uri PASSWD_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/passwd");
	public static final Uri IS_LOCKED_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/is_locked");
	public static final Uri CLASS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/class");
	public static final Uri RATING_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/rating");
	public static final Uri PLAY_ORDER_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/play_order");
	public static final Uri PARAMS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/params");
	public static final Uri STATUS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/status");
	public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/extras");
	public static final Uri NAME_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/name");
	public static final Uri UID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uid");
	public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/updated_at");
	public static final Uri PRICE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/price");
	public static final Uri TAGS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/tags");

	/**
	 * Column names used in WHERE clauses and in the projection map; they must match the columns of
	 * the table inside each book's toc.db.
	 */
	public static final String _ID = "_id";
	public static final String URI = "uri";
	public static final String DESCRIPTION = "description";
	public static final String POST_REQUISITE = "post_requisite";
	public static final String PRE_REQUISITE = "pre_requisite";
	public static final String ACL = "acl";
	public static final String PASSWD = "passwd";
	public static final String IS_LOCKED = "is_locked";
	public static final String CLASS = "class";
	public static final String RATING = "rating";
	public static final String PLAY_ORDER = "play_order";
	public static final String PARAMS = "params";
	public static final String STATUS = "status";
	public static final String EXTRAS = "extras";
	public static final String NAME = "name";
	public static final String UID = "uid";
	public static final String UPDATED_AT = "updated_at";
	public static final String PRICE = "price";
	public static final String TAGS = "tags";

	/**
	 * Always used as the ORDER BY of query, because the sortOrder parameter is taken over for the
	 * book file name.
	 */
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

	/**
	 * Match codes returned by URL_MATCHER; query and getType switch on them, so a new code needs a
	 * case in both.
	 */
	private static final int EDUTORCONTENTLOGICALDYNAMIC = 1;
	private static final int EDUTORCONTENTLOGICALDYNAMIC__ID = 2;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_URI = 3;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION = 4;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE = 5;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE = 6;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_ACL = 7;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_PASSWD = 8;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED = 9;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_CLASS = 10;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_RATING = 11;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER = 12;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_PARAMS = 13;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_STATUS = 14;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_EXTRAS = 15;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_NAME = 16;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_UID = 17;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT = 18;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_PRICE = 19;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_TAGS = 20;

	private static final UriMatcher URL_MATCHER;

	static {
		// NO_MATCH makes unregistered paths return -1, which reaches the default branches and
		// throws IllegalArgumentException.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(),
				EDUTORCONTENTLOGICALDYNAMIC);
		// "#" matches only a numeric segment, so the _id value later read from path segment 1 is
		// always digits.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#",
				EDUTORCONTENTLOGICALDYNAMIC__ID);
		// "*" matches any single segment, so the value is read as path segment 2, after the table
		// name and the column name.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/uri/*",
				EDUTORCONTENTLOGICALDYNAMIC_URI);
		URL_MATCHER.addURI(AUTHORITY,
				TABLE_NAME.toLowerCase() + "/description/*",
				EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION);
		URL_MATCHER.addURI(AUTHORITY,
				TABLE_NAME.toLowerCase() + "/post_requisite/*",
				EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE);
		URL_MATCHER.addURI(AUTHORITY,
				TABLE_NAME.toLowerCase() + "/pre_requisite/*",
				EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/acl/*",
				EDUTORCONTENTLOGICALDYNAMIC_ACL);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/passwd/*",
				EDUTORCONTENTLOGICALDYNAMIC_PASSWD);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/is_locked/*",
				EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/class/*",
				EDUTORCONTENTLOGICALDYNAMIC_CLASS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/rating/*",
				EDUTORCONTENTLOGICALDYNAMIC_RATING);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/play_order/*",
				EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/params/*",
				EDUTORCONTENTLOGICALDYNAMIC_PARAMS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/status/*",
				EDUTORCONTENTLOGICALDYNAMIC_STATUS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/extras/*",
				EDUTORCONTENTLOGICALDYNAMIC_EXTRAS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/name/*",
				EDUTORCONTENTLOGICALDYNAMIC_NAME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/uid/*",
				EDUTORCONTENTLOGICALDYNAMIC_UID);
		URL_MATCHER.addURI(AUTHORITY,
				TABLE_NAME.toLowerCase() + "/updated_at/*",
				EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/price/*",
				EDUTORCONTENTLOGICALDYNAMIC_PRICE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/tags/*",
				EDUTORCONTENTLOGICALDYNAMIC_TAGS);
	}

	/**
	 * Identity mapping from each exposed column to itself; query applies it only in the
	 * whole-table case.
	 */
	private static HashMap<String, String> EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP;

	static {
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP = new HashMap<String, String>();
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(_ID, _ID);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(URI, URI);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(DESCRIPTION,
				DESCRIPTION);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(POST_REQUISITE,
				POST_REQUISITE);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PRE_REQUISITE,
				PRE_REQUISITE);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(ACL, ACL);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PASSWD, PASSWD);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(IS_LOCKED, IS_LOCKED);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(CLASS, CLASS);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(RATING, RATING);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PLAY_ORDER, PLAY_ORDER);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PARAMS, PARAMS);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(STATUS, STATUS);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(EXTRAS, EXTRAS);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(NAME, NAME);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(UID, UID);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(UPDATED_AT,
				UPDATED_AT);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PRICE, PRICE);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(TAGS, TAGS);
	}

	/**
	 * Nothing is set up here; each query opens and later closes its own database.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Resolves fileName against the canonical books directory and accepts it only if the result
	 * lies strictly below that directory. For example, "book1" gives base/book1, which starts with
	 * base plus the separator, so the result is true; "../other" canonicalises outside base, so
	 * the result is false. A name that resolves to base itself is rejected, because its path lacks
	 * the trailing separator.
	 */
	private static boolean isInsideBooksFolder(String fileName) {
		try {
			File base = new File("/data/data/com.b2c.cengage/books").getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// The sort order argument carries the book's file name; its toc.db is
	// copied out of the book folder on first use and opened read-only.
	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String fileName) {
		// A missing file name gives a null cursor rather than an exception.
		if(fileName==null) return null;
		if(!isInsideBooksFolder(fileName)) return null;
		Cursor c=null;
		
		// The cached copy's name comes from FileUtils.md5 of the book name, so the same name
		// always maps to the same cached file.
		String tocDbPath="/data/data/com.b2c.cengage/toc_databases/"+FileUtils.md5(fileName)+".db";
		SQLiteDatabase db=null;
		try{
			// The copy happens only when no cached file exists; later queries reuse it without
			// checking the source again.
			if(!(new File(tocDbPath)).exists()){
				try{
					// Uses the same books directory that isInsideBooksFolder checked the name
					// against.
					String outputFolder ="/data/data/com.b2c.cengage/books/" + fileName;
					File sourceTocDb=new File(outputFolder + File.separator + "toc.db");
					if(sourceTocDb.exists()){
						FileUtils.copyFile(sourceTocDb.getAbsolutePath(), tocDbPath);
					}else{
						// A book without a toc.db yields a null cursor.
						return null;
					}
				}catch(Exception e){
					// A copy error is only printed; the existence check below decides whether to
					// go on.
					e.printStackTrace();
				}
				// Covers a copy that threw before creating the target file.
				if((new File(tocDbPath)).exists()==false){
					return null;	
				}
			}
			System.out.println("toc db length = "+new File(tocDbPath).length());
			// The database is opened before the URI is matched, so every path that leaves after
			// this point must close it.
			db = SQLiteDatabase.openDatabase(tocDbPath, null,
					SQLiteDatabase.OPEN_READONLY,null);
		}catch(Exception e){
			// Deletes a cached copy that could not be opened, so the next query copies it again
			// from the book folder.
			new File(tocDbPath).delete();
			e.printStackTrace();
			return null;
		}
		// All branches set the same table; they differ only in the WHERE fragment appended.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (URL_MATCHER.match(url)) {
		case EDUTORCONTENTLOGICALDYNAMIC:
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP);
			break;
		// For .../edutorcontentlogicaldynamic/42, path segments are [edutorcontentlogicaldynamic,
		// 42], so the clause is _id=42.
		case EDUTORCONTENTLOGICALDYNAMIC__ID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_URI:
			qb.setTables(TABLE_NAME);
			// For .../uri/intro, segment 2 is intro, and sqlEscapeString quotes it as 'intro' and
			// doubles any apostrophe, giving uri='intro'.
			qb.appendWhere(URI + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(DESCRIPTION + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(POST_REQUISITE + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(PRE_REQUISITE + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_ACL:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(ACL + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_PASSWD:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(PASSWD + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(IS_LOCKED + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_CLASS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(CLASS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_RATING:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(RATING + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(PLAY_ORDER + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_PARAMS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(PARAMS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_STATUS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(STATUS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_EXTRAS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(EXTRAS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_NAME:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(NAME + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_UID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(UID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(UPDATED_AT + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_PRICE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(PRICE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case EDUTORCONTENTLOGICALDYNAMIC_TAGS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(TAGS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		default:
			// Closes the database opened above, since nothing else will own it once the exception
			// propagates.
			db.close();
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Final copy so the anonymous wrapper below can capture the database.
		final SQLiteDatabase openDb = db;
		try {
			// Any caller selection is ANDed with the WHERE fragment from the switch; the sort
			// order is always DEFAULT_SORT_ORDER.
			c = new CursorWrapper(qb.query(db, projection, selection, selectionArgs, null, null,
					DEFAULT_SORT_ORDER)) {
				@Override
				public void close() {
					// The cursor is closed first and then the database, so the database stays open
					// for as long as the caller reads rows.
					super.close();
					openDb.close();
				}
			};
		} catch (RuntimeException e) {
			// If the query throws, no wrapper exists to close the database, so it is closed here
			// before rethrowing.
			db.close();
			throw e;
		}
		// Lets observers of this URI be told of changes through the content resolver.
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	/**
	 * No row is added; callers always receive null.
	 */
	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		return null;
	}

	/**
	 * The whole-table URI reports a directory type; every other matched URI reports the item type,
	 * including column filters that may match several rows.
	 */
	@Override
	public String getType(Uri url) {
		switch (URL_MATCHER.match(url)) {
		case EDUTORCONTENTLOGICALDYNAMIC:
			return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC__ID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_URI:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_ACL:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_PASSWD:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_CLASS:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_RATING:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_PARAMS:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_STATUS:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_EXTRAS:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_NAME:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_UID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_PRICE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		case EDUTORCONTENTLOGICALDYNAMIC_TAGS:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
		// Same unknown-URL behaviour as query, but no database is open here.
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
	}

	/**
	 * Nothing is deleted; -1 is returned whatever the URI or arguments.
	 */
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		return -1;
	}

	/**
	 * Nothing is updated; -1 is returned whatever the values or selection.
	 */
	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		return -1;
	}
}
