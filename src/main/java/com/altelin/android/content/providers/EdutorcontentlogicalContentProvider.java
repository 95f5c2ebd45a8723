/*
 * Answers read-only queries against a table stored in a per-book SQLite database, where the book
 * folder comes either from the catalog's current book or from a path appended after the bookpath
 * URI. For each query, `query` resolves that folder into the `bookPath` field and looks up or
 * creates a `ContentDataHelper` cached per folder; `createDb` reads `bookPath`, so it must run
 * after the field is set. `getCursor` then turns the matched URI into a `SQLiteQueryBuilder`
 * query. A URI selects the whole table, one numeric `_id`, or rows whose named column equals the
 * last path segment. The matcher codes, the column constants, the switch cases in `getCursor` and
 * `getType`, and the matcher registrations must stay in step with one another; insert, delete and
 * update always throw.
 */
package com.altelin.android.content.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.altelin.android.content.ContentDataHelper;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;

import java.io.File;
import java.util.HashMap;

/**
 * The platform creates one instance and calls `query` from binder threads, so the mutable fields
 * below are shared between calls and are only touched inside the synchronized `query`.
 */
public class EdutorcontentlogicalContentProvider extends ContentProvider {

	/**
	 * Folder of the book being queried, always ending in "/" when not null; it is recomputed at
	 * the start of every `query` and read by `createDb`, so it is only meaningful inside a single
	 * call.
	 */
	private String bookPath = null;
	/**
	 * Set from `bookPath` in `createDb` and passed to the helper as the database folder; no other
	 * method in this class reads it.
	 */
	private String dbPath = null;
	/**
	 * Cache of open helpers keyed by the `bookPath` string, so each folder's database is opened
	 * once; entries are only added, never removed, so a key lives as long as this provider
	 * instance.
	 */
	private final HashMap<String, ContentDataHelper> dataHelpers = new HashMap<String, ContentDataHelper>();

	@Override
	public boolean onCreate() {
		// No database is opened here, because the folder to open is only known once a query
		// arrives; returning true tells the platform the provider loaded.
		return true;
	}

	/**
	 * Opens a helper for the folder currently in `bookPath`, which the caller must set first; it
	 * returns null when the helper constructor throws.
	 */
	private ContentDataHelper createDb() {
		ContentDataHelper dataHelper = null;
		// The same file name is used for every book, so only the folder in `dbPath` tells one
		// book's database from another's.
		String dbName = "AltelinContent.db";
		dbPath = bookPath;  
		
		try {
			// The second argument is passed through unchanged; its meaning lies in
			// `ContentDataHelper`, not in this class.
			dataHelper = new ContentDataHelper(getContext(), true, dbName, dbPath);
		} catch (Exception e) {
			// The failure is only printed, and null goes back to `query`, which then returns a
			// null cursor and caches nothing, so the next query for the same folder tries again.
			e.printStackTrace();
		}		
		return dataHelper;
	}

	/**
	 * Synchronized because `bookPath` and `dataHelpers` are instance state written here and read
	 * in `createDb`; without it, two concurrent queries could open or cache a helper under the
	 * other call's folder. It returns null when there is no current book, the folder is not a
	 * directory, or the helper could not be created.
	 */
	@Override
	public synchronized Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sort) {
		Cursor cursor = null;
		// The catalog's current book is the default source of the folder; a trailing "/" is added
		// so the key has the same form as the URI branch below, e.g. "/books/b1" becomes
		// "/books/b1/".
		AltelinBook book = AltelinCatalog.getinstance().getCurrentBook();
		if(book != null){
			bookPath = book.getBookFilePath() + "/";
		}else{
			bookPath = null;
		}
		
		//Match against a BOOK_PATH content uri, and get bookPath from URI
		String urlPath = url.toString();
		// A URI that begins with `BOOK_PATH_CONTENT_URI` overrides the current book: everything
		// after that prefix is taken as the folder path.
		if(urlPath.startsWith(BOOK_PATH_CONTENT_URI.toString())){
			// For example, with the prefix ".../edutorcontentlogical/bookpath", the URI
			// ".../edutorcontentlogical/bookpath/sdcard/books/b1/" leaves "/sdcard/books/b1/".
			bookPath = urlPath.replace(BOOK_PATH_CONTENT_URI.toString(), "");
			// `java.io.File` normalises the path, dropping repeated and trailing separators, so
			// "/sdcard/books//b1/" becomes "/sdcard/books/b1" and the same folder always yields
			// one cache key.
			bookPath = new File(bookPath).getPath();
			// Restores the trailing "/" that `getPath` removed, keeping keys in the same "/.../"
			// form as the catalog branch.
			if(!bookPath.endsWith("/"))
				bookPath = bookPath + "/";	
			// The bookpath URI is not registered with the matcher, so it is swapped for the
			// whole-table URI; the caller's selection, arguments and sort still apply to it.
			url = CONTENT_URI;
		}		
			
		// a book not on the device yet has no folder, so nothing to list (and no table to open)
		if (bookPath != null && new File(bookPath).isDirectory()) {
			// A hit reuses the already opened helper; a miss creates one from the `bookPath` set
			// above, which is why the folder must be resolved before this lookup.
			ContentDataHelper dataHelper = dataHelpers.get(bookPath);
			if (dataHelper == null) {
				dataHelper = createDb();
				// Only a successfully built helper is cached, so a failed open is retried on the
				// next query rather than remembered as null.
				if (dataHelper != null) {
					dataHelpers.put(bookPath, dataHelper);
				}
			}
			if (dataHelper != null) {
				// An unregistered URI only reaches the matcher, and so only throws, when the
				// folder exists and a helper was built; otherwise the caller gets null.
				cursor = getCursor(dataHelper, url, projection, selection, selectionArgs, sort);
			}
		}
		// Callers must handle a null cursor, which stands for "no book folder or no database", not
		// for an empty result.
		return cursor;
	}

	// Builds and runs the query for the matched URI
	private Cursor getCursor(ContentDataHelper dataHelper, Uri url, String[] projection, String selection, String[] selectionArgs, String sort) {

		Cursor c = null;
		// Every query goes through the readable database; no write path exists in this provider.
		SQLiteDatabase mDB = dataHelper.getReadableDatabase();

		if (mDB != null) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			
			// The matched code chooses the WHERE fragment; `SQLiteQueryBuilder` joins fragments
			// added with `appendWhere` to the caller's `selection` with AND.
			switch (URL_MATCHER.match(url)) {

			// The whole-table URI is the only case that sets the projection map. With a null
			// projection, the builder selects every value in the map, and that includes
			// `file_type`.
			case EDUTORCONTENTLOGICAL:
				qb.setTables(TABLE_NAME);
				qb.setProjectionMap(EDUTORCONTENTLOGICAL_PROJECTION_MAP);
				break;
			// "#" in the matcher accepts only digits, so the id segment is appended without
			// quoting. For ".../edutorcontentlogical/42", the segments are
			// ["edutorcontentlogical", "42"] and the clause is "_id=42".
			case EDUTORCONTENTLOGICAL__ID:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
				break;
			// Column filters take the value from the third path segment and quote it with
			// `sqlEscapeString`. For example, ".../edutorcontentlogical/guid/a'b" gives segments
			// [table, "guid", "a'b"] and the clause "guid='a''b'". The same pattern repeats for
			// each column case below.
			case EDUTORCONTENTLOGICAL_URI:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(URI + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_DESCRIPTION:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(DESCRIPTION + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_POST_REQUISITE:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(POST_REQUISITE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_PRE_REQUISITE:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(PRE_REQUISITE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_ACL:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(ACL + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_PASSWD:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(PASSWD + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_IS_LOCKED:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(IS_LOCKED + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_CLASS:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(CLASS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_RATING:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(RATING + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_PLAY_ORDER:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(PLAY_ORDER + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_PARAMS:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(PARAMS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_STATUS:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(STATUS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_EXTRAS:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(EXTRAS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_NAME:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(NAME + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_UID:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(UID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_UPDATED_AT:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(UPDATED_AT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_PRICE:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(PRICE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_TAGS:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(TAGS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_BOOK_ID:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(BOOK_ID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_IS_CONTENT:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(IS_CONTENT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_IS_ASSESSMENT:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(IS_ASSESSMENT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_IS_HOMEWORK:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(IS_HOMEWORK + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_SHOW_IN_LIVE_PAGE:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(SHOW_IN_LIVE_PAGE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_SHOW_IN_TOC:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(SHOW_IN_TOC + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_GLOSSARY_MEANING:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(GLOSSARY_MEANING + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_GUID:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(GUID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_TARGET_GUID:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(TARGET_GUID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_PARENT_GUID:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(PARENT_GUID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_SRC:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(SRC + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case EDUTORCONTENTLOGICAL_IS_STREAMABLE:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(IS_STREAMABLE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			// Reached by any URI that the matcher maps to `NO_MATCH`, including a URI whose column
			// segment is not one of the registered names.
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
			}

			String orderBy;
			// Both null and "" fall back to `DEFAULT_SORT_ORDER`, so rows come back by ascending
			// `_id` unless the caller asks otherwise.
			if (TextUtils.isEmpty(sort)) {
				orderBy = DEFAULT_SORT_ORDER;
			} else {
				orderBy = sort;
			}

			// The query has no GROUP BY and no HAVING, and no row limit is passed.
			c = qb.query(mDB, projection, selection, selectionArgs, null /*
																 * no group
																 */, null /*
																 * no filter
																 */, orderBy);
			// The cursor watches the matched URI; for a bookpath query that is `CONTENT_URI`,
			// because `query` has already replaced the caller's URI.
			c.setNotificationUri(getContext().getContentResolver(), url);
		}
		return c;
	}

	@Override
	public String getType(Uri url) {
		// `getType` does not rewrite bookpath URIs the way `query` does, so calling it with one
		// ends in the default branch and throws.
		int match = URL_MATCHER.match(url);
		switch (match) {
		// The whole-table URI reports the directory MIME type.
		case EDUTORCONTENTLOGICAL: {
				return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		// The id URI and every column-filter URI below report the single-item MIME type.
		case EDUTORCONTENTLOGICAL__ID: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_URI: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_DESCRIPTION: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_POST_REQUISITE: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_PRE_REQUISITE: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_ACL: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_PASSWD: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_IS_LOCKED: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_CLASS: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_RATING: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_PLAY_ORDER: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_PARAMS: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_STATUS: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_EXTRAS: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_NAME: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_UID: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_UPDATED_AT: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_PRICE: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_TAGS: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_BOOK_ID: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_IS_CONTENT: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_IS_ASSESSMENT: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_IS_HOMEWORK: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_SHOW_IN_LIVE_PAGE: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_SHOW_IN_TOC: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_GLOSSARY_MEANING: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_GUID: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_TARGET_GUID: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_PARENT_GUID: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_SRC: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		case EDUTORCONTENTLOGICAL_IS_STREAMABLE: {
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			}
		// Unregistered URIs throw rather than return null.
		default: {
			throw new IllegalArgumentException("Unknown URL " + url);
		}
	}
	}

	/**
	 * Each write entry point throws `UnsupportedOperationException` back to the caller, so `query`
	 * is the only method that touches the database.
	 */
	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		// This is a read only provider.
		throw new UnsupportedOperationException("Our toc db is supposed to be read only.");
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		// This is a read only provider.
		throw new UnsupportedOperationException("Our toc db is supposed to be read only.");
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		// This is a read only provider.
		throw new UnsupportedOperationException("Our toc db is supposed to be read only.");
	}

	// The authority is the symbolic name for our provider
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.edutorcontentlogicalcontentprovider";
	/**
	 * This value serves both as the SQL table name in `getCursor` and as the first segment of
	 * every content URI. The matcher registrations repeat the same literal, so renaming one means
	 * editing the other too.
	 */
	private static final String TABLE_NAME = "edutorcontentlogical";
	/**
	 * The segment that marks a query carrying its own book folder; `query` matches it only by
	 * string prefix, never through the matcher.
	 */
	private static final String PATH_BOOKPATH = "bookpath";
	
	// This is the actual content URI
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	// This is the URI to push BookPath into Provider
	public static final Uri BOOK_PATH_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, PATH_BOOKPATH);
	
	// For querying individual _id fields.
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	
	// For querying individual uri fields.
	public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uri");
	// For querying individual description fields.
	public static final Uri DESCRIPTION_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/description");
	// For querying individual post_requisite fields.
	public static final Uri POST_REQUISITE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/post_requisite");
	// For querying individual pre_requisite fields.
	public static final Uri PRE_REQUISITE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/pre_requisite");
	// For querying individual acl fields.
	public static final Uri ACL_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/acl");
	// For querying individual passwd fields.
	public static final Uri PASSWD_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/passwd");
	// For querying individual is_locked fields.
	public static final Uri IS_LOCKED_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/is_locked");
	// For querying individual class fields.
	public static final Uri CLASS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/class");
	// For querying individual rating fields.
	public static final Uri RATING_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/rating");
	// For querying individual play_order fields.
	public static final Uri PLAY_ORDER_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/play_order");
	// For querying individual params fields.
	public static final Uri PARAMS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/params");
	// For querying individual status fields.
	public static final Uri STATUS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/status");
	// For querying individual extras fields.
	public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/extras");
	// For querying individual name fields.
	public static final Uri NAME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/name");
	// For querying individual uid fields.
	public static final Uri UID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uid");
	// For querying individual updated_at fields.
	public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/updated_at");
	// For querying individual price fields.
	public static final Uri PRICE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/price");
	// For querying individual tags fields.
	public static final Uri TAGS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/tags");
	// For querying individual book_id fields.
	public static final Uri BOOK_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/book_id");
	// For querying individual is_content fields.
	public static final Uri IS_CONTENT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/is_content");
	// For querying individual is_assessment fields.
	public static final Uri IS_ASSESSMENT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/is_assessment");
	// For querying individual is_homework fields.
	public static final Uri IS_HOMEWORK_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/is_homework");
	// For querying individual show_in_live_page fields.
	public static final Uri SHOW_IN_LIVE_PAGE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/show_in_live_page");
	// For querying individual show_in_toc fields.
	public static final Uri SHOW_IN_TOC_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/show_in_toc");
	// For querying individual glossary_meaning fields.
	public static final Uri GLOSSARY_MEANING_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/glossary_meaning");
	// For querying individual guid fields.
	public static final Uri GUID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/guid");
	// For querying individual target_guid fields.
	public static final Uri TARGET_GUID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/target_guid");
	// For querying individual parent_guid fields.
	public static final Uri PARENT_GUID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/parent_guid");
	// For querying individual src fields.
	public static final Uri SRC_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/src");
	// For querying individual is_streamable fields.
	public static final Uri IS_STREAMABLE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/is_streamable");
	
	// Used to differentiate between returning all rows or just a
	// specific row when using the passed uri.
	private static final int EDUTORCONTENTLOGICAL = 1;
	/**
	 * Each code must be unique and must have a case in both switch statements; a code registered
	 * without a case falls through to the "Unknown URL" branch.
	 */
	private static final int EDUTORCONTENTLOGICAL__ID = 2;
	private static final int EDUTORCONTENTLOGICAL_URI = 3;
	private static final int EDUTORCONTENTLOGICAL_DESCRIPTION = 4;
	private static final int EDUTORCONTENTLOGICAL_POST_REQUISITE = 5;
	private static final int EDUTORCONTENTLOGICAL_PRE_REQUISITE = 6;
	private static final int EDUTORCONTENTLOGICAL_ACL = 7;
	private static final int EDUTORCONTENTLOGICAL_PASSWD = 8;
	private static final int EDUTORCONTENTLOGICAL_IS_LOCKED = 9;
	private static final int EDUTORCONTENTLOGICAL_CLASS = 10;
	private static final int EDUTORCONTENTLOGICAL_RATING = 11;
	private static final int EDUTORCONTENTLOGICAL_PLAY_ORDER = 12;
	private static final int EDUTORCONTENTLOGICAL_PARAMS = 13;
	private static final int EDUTORCONTENTLOGICAL_STATUS = 14;
	private static final int EDUTORCONTENTLOGICAL_EXTRAS = 15;
	private static final int EDUTORCONTENTLOGICAL_NAME = 16;
	private static final int EDUTORCONTENTLOGICAL_UID = 17;
	private static final int EDUTORCONTENTLOGICAL_UPDATED_AT = 18;
	private static final int EDUTORCONTENTLOGICAL_PRICE = 19;
	private static final int EDUTORCONTENTLOGICAL_TAGS = 20;
	private static final int EDUTORCONTENTLOGICAL_BOOK_ID = 21;
	private static final int EDUTORCONTENTLOGICAL_IS_CONTENT = 22;
	private static final int EDUTORCONTENTLOGICAL_IS_ASSESSMENT = 23;
	private static final int EDUTORCONTENTLOGICAL_IS_HOMEWORK = 24;
	private static final int EDUTORCONTENTLOGICAL_SHOW_IN_LIVE_PAGE = 25;
	private static final int EDUTORCONTENTLOGICAL_SHOW_IN_TOC = 26;
	private static final int EDUTORCONTENTLOGICAL_GLOSSARY_MEANING = 27;
	private static final int EDUTORCONTENTLOGICAL_GUID = 28;
	private static final int EDUTORCONTENTLOGICAL_TARGET_GUID = 29;
	private static final int EDUTORCONTENTLOGICAL_PARENT_GUID = 30;
	private static final int EDUTORCONTENTLOGICAL_SRC = 31;
	private static final int EDUTORCONTENTLOGICAL_IS_STREAMABLE = 32;

	/**
	 * Built once when the class loads and only read afterwards, so concurrent `query` and
	 * `getType` calls can share it.
	 */
	private static final UriMatcher URL_MATCHER;

	static {
		// The root answers `NO_MATCH`, so any URI not added below, such as one with a different
		// authority, hits the default branches and throws.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase(), EDUTORCONTENTLOGICAL);
		// "#" matches exactly one segment made only of digits, which is what allows the unquoted
		// `_id` clause in `getCursor`.
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/#", EDUTORCONTENTLOGICAL__ID);
		// "*" matches exactly one segment of any text, so each column URI must carry the value as
		// a single third segment; a missing value or extra segments fail to match.
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/uri/*", EDUTORCONTENTLOGICAL_URI);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/description/*", EDUTORCONTENTLOGICAL_DESCRIPTION);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/post_requisite/*", EDUTORCONTENTLOGICAL_POST_REQUISITE);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/pre_requisite/*", EDUTORCONTENTLOGICAL_PRE_REQUISITE);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/acl/*", EDUTORCONTENTLOGICAL_ACL);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/passwd/*", EDUTORCONTENTLOGICAL_PASSWD);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/is_locked/*", EDUTORCONTENTLOGICAL_IS_LOCKED);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/class/*", EDUTORCONTENTLOGICAL_CLASS);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/rating/*", EDUTORCONTENTLOGICAL_RATING);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/play_order/*", EDUTORCONTENTLOGICAL_PLAY_ORDER);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/params/*", EDUTORCONTENTLOGICAL_PARAMS);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/status/*", EDUTORCONTENTLOGICAL_STATUS);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/extras/*", EDUTORCONTENTLOGICAL_EXTRAS);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/name/*", EDUTORCONTENTLOGICAL_NAME);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/uid/*", EDUTORCONTENTLOGICAL_UID);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/updated_at/*", EDUTORCONTENTLOGICAL_UPDATED_AT);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/price/*", EDUTORCONTENTLOGICAL_PRICE);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/tags/*", EDUTORCONTENTLOGICAL_TAGS);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/book_id/*", EDUTORCONTENTLOGICAL_BOOK_ID);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/is_content/*", EDUTORCONTENTLOGICAL_IS_CONTENT);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/is_assessment/*", EDUTORCONTENTLOGICAL_IS_ASSESSMENT);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/is_homework/*", EDUTORCONTENTLOGICAL_IS_HOMEWORK);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/show_in_live_page/*", EDUTORCONTENTLOGICAL_SHOW_IN_LIVE_PAGE);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/show_in_toc/*", EDUTORCONTENTLOGICAL_SHOW_IN_TOC);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/glossary_meaning/*", EDUTORCONTENTLOGICAL_GLOSSARY_MEANING);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/guid/*", EDUTORCONTENTLOGICAL_GUID);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/target_guid/*", EDUTORCONTENTLOGICAL_TARGET_GUID);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/parent_guid/*", EDUTORCONTENTLOGICAL_PARENT_GUID);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/src/*", EDUTORCONTENTLOGICAL_SRC);
		URL_MATCHER.addURI(AUTHORITY, "edutorcontentlogical".toLowerCase() + "/is_streamable/*", EDUTORCONTENTLOGICAL_IS_STREAMABLE);
	}

	/**
	 * These names are placed directly into the WHERE fragments and the projection map, so they
	 * must equal the real column names of the book database's table.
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
	public static final String BOOK_ID = "book_id";
	public static final String IS_CONTENT = "is_content";
	public static final String IS_ASSESSMENT = "is_assessment";
	public static final String IS_HOMEWORK = "is_homework";
	public static final String SHOW_IN_LIVE_PAGE = "show_in_live_page";
	public static final String SHOW_IN_TOC = "show_in_toc";
	public static final String GLOSSARY_MEANING = "glossary_meaning";
	public static final String GUID = "guid";
	public static final String TARGET_GUID = "target_guid";
	public static final String PARENT_GUID = "parent_guid";
	public static final String SRC = "src";
	public static final String IS_STREAMABLE = "is_streamable";
	/**
	 * Has no URI filter or matcher code; it appears only in the projection map used by whole-table
	 * queries.
	 */
	public static final String FILE_TYPE = "file_type";

	// The default sort order for this table
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	/**
	 * An identity map from requested column to table column, applied only to whole-table queries;
	 * other cases pass the caller's projection through unmapped.
	 */
	private static HashMap<String, String> EDUTORCONTENTLOGICAL_PROJECTION_MAP;

	static {
		// Runs once when the class loads; every column constant above has an entry here, and
		// `file_type` is the one entry that has no URI filter.
		EDUTORCONTENTLOGICAL_PROJECTION_MAP = new HashMap<String, String>();
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(_ID, _ID);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(URI, URI);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(DESCRIPTION, DESCRIPTION);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(POST_REQUISITE, POST_REQUISITE);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(PRE_REQUISITE, PRE_REQUISITE);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(ACL, ACL);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(PASSWD, PASSWD);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(IS_LOCKED, IS_LOCKED);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(CLASS, CLASS);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(RATING, RATING);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(PLAY_ORDER, PLAY_ORDER);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(PARAMS, PARAMS);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(STATUS, STATUS);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(EXTRAS, EXTRAS);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(NAME, NAME);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(UID, UID);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(PRICE, PRICE);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(TAGS, TAGS);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(BOOK_ID, BOOK_ID);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(IS_CONTENT, IS_CONTENT);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(IS_ASSESSMENT, IS_ASSESSMENT);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(IS_HOMEWORK, IS_HOMEWORK);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(SHOW_IN_LIVE_PAGE, SHOW_IN_LIVE_PAGE);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(SHOW_IN_TOC, SHOW_IN_TOC);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(GLOSSARY_MEANING, GLOSSARY_MEANING);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(GUID, GUID);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(TARGET_GUID, TARGET_GUID);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(PARENT_GUID, PARENT_GUID);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(SRC, SRC);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(IS_STREAMABLE, IS_STREAMABLE);
		// Because the map holds this entry, a whole-table query with a null projection also asks
		// the table for `file_type`.
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(FILE_TYPE, FILE_TYPE);
	}
		

}
