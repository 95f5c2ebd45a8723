/*
 * Serves one SQLite table through content URIs of three shapes: the bare table path, the table
 * path plus a numeric row id, and the table path plus a column name plus one value segment.
 * URL_MATCHER turns each incoming URI into an int code, and query, delete and update switch on
 * that code to build a WHERE condition from the path, which they join with the caller's own
 * selection; insert accepts only the bare table path. Query, insert, delete and update each take
 * the database from the shared dbHelper field first, replacing the helper when it hands back null.
 * Writes call notifyChange and query registers its cursor on the request URI, so observers of
 * these URIs see changes. Adding a column means adding its name constant, match code, pattern,
 * projection-map entry and a case in each switch.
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

import com.altelin.android.content.DynamicContentDataHelper;

import java.util.HashMap;

/**
 * Android calls onCreate before routing any query, insert, delete or update to the provider, so
 * dbHelper is already set when those methods first read it.
 */
public class EdutorcontentlogicaldynamicContentProvider extends ContentProvider {
	/**
	 * Shared by all data methods; when a database request returns null, the method builds a new
	 * helper and stores it here, so later calls use the replacement too.
	 */
	private DynamicContentDataHelper dbHelper;

	/**
	 * Both the public URIs below and every pattern in URL_MATCHER use this authority, so a URI
	 * with any other authority matches no pattern and the data methods throw
	 * IllegalArgumentException.
	 */
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.edutorcontentlogicaldynamiccontentprovider";
	/**
	 * Already lowercase, so the toLowerCase() calls below yield this same string and the matcher
	 * patterns agree with CONTENT_URI's path.
	 */
	private static final String TABLE_NAME = "edutorcontentlogicaldynamic";

	/**
	 * Match codes returned by URL_MATCHER: 1 for the whole table, 2 for one row by id, and 3 to 20
	 * one per column in the order of the column-name constants. They must stay distinct because
	 * each switch in query, getType, delete and update picks its branch by them.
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

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME);

    /**
     * Used by query whenever the caller passes a null or empty sort string.
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";

	/**
	 * Column names; each appears as a projection-map key, in the path-built WHERE conditions and
	 * as the second path segment of a column URI.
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
	 * Since TABLE_NAME is already lowercase and no column segment is added, this equals
	 * CONTENT_URI and matches the whole-table code, not the row-id code; a single row needs its id
	 * appended.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	/**
	 * None of these column URIs matches a pattern on its own: each pattern needs one more segment
	 * for the value. Appending one, e.g. Uri.withAppendedPath(NAME_FIELD_CONTENT_URI, "Intro"),
	 * gives .../edutorcontentlogicaldynamic/name/Intro, which matches code 16 and selects rows
	 * where name='Intro'. The value must form a single path segment.
	 */
	public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + URI);
	public static final Uri DESCRIPTION_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + DESCRIPTION);
	public static final Uri POST_REQUISITE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + POST_REQUISITE);
	public static final Uri PRE_REQUISITE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PRE_REQUISITE);
	public static final Uri ACL_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ACL);
	public static final Uri PASSWD_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PASSWD);
	public static final Uri IS_LOCKED_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + IS_LOCKED);
	public static final Uri CLASS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CLASS);
	public static final Uri RATING_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + RATING);
	public static final Uri PLAY_ORDER_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PLAY_ORDER);
	public static final Uri PARAMS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PARAMS);
	public static final Uri STATUS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + STATUS);
	public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + EXTRAS);
	public static final Uri NAME_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + NAME);
	public static final Uri UID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + UID);
	public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + UPDATED_AT);
	public static final Uri PRICE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PRICE);
	public static final Uri TAGS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + TAGS);

	/**
	 * Built once in the static block below; match() returns UriMatcher.NO_MATCH for any
	 * unregistered path, and that lands in the default branch of each switch.
	 */
	private static final UriMatcher URL_MATCHER;

	static {
		// NO_MATCH as the root code means a URI that walks no registered path reports no match
		// instead of a valid code.
		URL_MATCHER = new UriMatcher(
				UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(),
				EDUTORCONTENTLOGICALDYNAMIC);
		// "#" accepts only a segment of digits, so .../7 gives code 2 while .../abc matches
		// nothing; query, delete and update read that digit segment as path segment 1.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", EDUTORCONTENTLOGICALDYNAMIC__ID);
		// "*" accepts any one segment; the data methods read it as path segment 2, after segment 0
		// (table) and segment 1 (column name).
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + URI+"/*", EDUTORCONTENTLOGICALDYNAMIC_URI);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + DESCRIPTION+"/*", EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + POST_REQUISITE+"/*", EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PRE_REQUISITE+"/*", EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + ACL+"/*", EDUTORCONTENTLOGICALDYNAMIC_ACL);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PASSWD+"/*", EDUTORCONTENTLOGICALDYNAMIC_PASSWD);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + IS_LOCKED+"/*", EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + CLASS+"/*", EDUTORCONTENTLOGICALDYNAMIC_CLASS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + RATING+"/*", EDUTORCONTENTLOGICALDYNAMIC_RATING);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PLAY_ORDER+"/*", EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PARAMS+"/*", EDUTORCONTENTLOGICALDYNAMIC_PARAMS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + STATUS+"/*", EDUTORCONTENTLOGICALDYNAMIC_STATUS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + EXTRAS+"/*", EDUTORCONTENTLOGICALDYNAMIC_EXTRAS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + NAME+"/*", EDUTORCONTENTLOGICALDYNAMIC_NAME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + UID+"/*", EDUTORCONTENTLOGICALDYNAMIC_UID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + UPDATED_AT+"/*", EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PRICE+"/*", EDUTORCONTENTLOGICALDYNAMIC_PRICE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + TAGS+"/*", EDUTORCONTENTLOGICALDYNAMIC_TAGS);
	}

	/**
	 * Maps each column name to itself. Query installs it on the builder, so a projection naming a
	 * column outside these keys is rejected, and a null projection selects all of them;
	 * isValidSortOrder also uses its keys as the list of sortable columns.
	 */
	private static HashMap<String, String> EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP;

	static {
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP = new HashMap<String, String>();
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(_ID, _ID);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(URI, URI);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(DESCRIPTION, DESCRIPTION);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(POST_REQUISITE, POST_REQUISITE);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PRE_REQUISITE, PRE_REQUISITE);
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
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PRICE, PRICE);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(TAGS, TAGS);

	}
	/**
	 * Builds the helper from the provider's context with a true flag; a freshly constructed object
	 * is never null, so this returns true unless the constructor throws.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new DynamicContentDataHelper(getContext(), true);
		
		return (null == dbHelper) ? false : true;
	}

	/**
	 * Resolves the URI to a table and an optional path condition, checks the sort order, then runs
	 * the query and ties the cursor to the URI for change notification. Unknown URIs and
	 * unaccepted sort strings throw IllegalArgumentException before any SQL runs.
	 */
	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {

		SQLiteDatabase mDB = dbHelper.getReadableDatabase();
	
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// The helper is rebuilt and asked once more when it hands back no database.
		if(null == mDB) {
			dbHelper = new DynamicContentDataHelper(getContext(), true);
			mDB = dbHelper.getReadableDatabase();
		}
		
		switch (URL_MATCHER.match(url)) {
		
			// Whole-table URI: no path condition is added, so the caller's selection alone filters
			// rows.
			case EDUTORCONTENTLOGICALDYNAMIC:
				qb.setTables(TABLE_NAME);
				qb.setProjectionMap(EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP);
				break;

			// Segment 1 is the row id; the "#" pattern guarantees it is digits, so .../7 with
			// selection "rating=?" becomes WHERE (_id=7) AND (rating=?) once the builder joins
			// appendWhere with the selection.
			case EDUTORCONTENTLOGICALDYNAMIC__ID:
				qb.setTables(TABLE_NAME);
                String id = url.getPathSegments().get(1);
                qb.appendWhere(_ID + "=" + id);
				break;

			// Column cases escape the value with sqlEscapeString, which wraps it in single quotes
			// and doubles inner quotes: a segment O'Neil becomes 'O''Neil'. Every column case
			// below follows this same pattern, and the comparison is always against a quoted text
			// literal.
			case EDUTORCONTENTLOGICALDYNAMIC_URI:
				qb.setTables(TABLE_NAME);
                String uri = url.getPathSegments().get(2);
                qb.appendWhere(URI + "=" + DatabaseUtils.sqlEscapeString(uri));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION:
				qb.setTables(TABLE_NAME);
                String description = url.getPathSegments().get(2);
                qb.appendWhere(DESCRIPTION + "=" + DatabaseUtils.sqlEscapeString(description));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE:
				qb.setTables(TABLE_NAME);
                String post_requisite = url.getPathSegments().get(2);
                qb.appendWhere(POST_REQUISITE + "=" + DatabaseUtils.sqlEscapeString(post_requisite));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE:
				qb.setTables(TABLE_NAME);
                String pre_requisite = url.getPathSegments().get(2);
                qb.appendWhere(PRE_REQUISITE + "=" + DatabaseUtils.sqlEscapeString(pre_requisite));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_ACL:
				qb.setTables(TABLE_NAME);
                String acl = url.getPathSegments().get(2);
                qb.appendWhere(ACL + "=" + DatabaseUtils.sqlEscapeString(acl));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PASSWD:
				qb.setTables(TABLE_NAME);
                String passwd = url.getPathSegments().get(2);
                qb.appendWhere(PASSWD + "=" + DatabaseUtils.sqlEscapeString(passwd));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED:
				qb.setTables(TABLE_NAME);
                String is_locked = url.getPathSegments().get(2);
                qb.appendWhere(IS_LOCKED + "=" + DatabaseUtils.sqlEscapeString(is_locked));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_CLASS:
				qb.setTables(TABLE_NAME);
                // Named with a trailing underscore because class is a Java keyword.
                String class_ = url.getPathSegments().get(2);
                qb.appendWhere(CLASS + "=" + DatabaseUtils.sqlEscapeString(class_));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_RATING:
				qb.setTables(TABLE_NAME);
                String rating = url.getPathSegments().get(2);
                qb.appendWhere(RATING + "=" + DatabaseUtils.sqlEscapeString(rating));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER:
				qb.setTables(TABLE_NAME);
                String play_order = url.getPathSegments().get(2);
                qb.appendWhere(PLAY_ORDER + "=" + DatabaseUtils.sqlEscapeString(play_order));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PARAMS:
				qb.setTables(TABLE_NAME);
                String params = url.getPathSegments().get(2);
                qb.appendWhere(PARAMS + "=" + DatabaseUtils.sqlEscapeString(params));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_STATUS:
				qb.setTables(TABLE_NAME);
                String status = url.getPathSegments().get(2);
                qb.appendWhere(STATUS + "=" + DatabaseUtils.sqlEscapeString(status));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_EXTRAS:
				qb.setTables(TABLE_NAME);
                String extras = url.getPathSegments().get(2);
                qb.appendWhere(EXTRAS + "=" + DatabaseUtils.sqlEscapeString(extras));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_NAME:
				qb.setTables(TABLE_NAME);
                String name = url.getPathSegments().get(2);
                qb.appendWhere(NAME + "=" + DatabaseUtils.sqlEscapeString(name));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_UID:
				qb.setTables(TABLE_NAME);
                String uid = url.getPathSegments().get(2);
                qb.appendWhere(UID + "=" + DatabaseUtils.sqlEscapeString(uid));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT:
				qb.setTables(TABLE_NAME);
                String updated_at = url.getPathSegments().get(2);
                qb.appendWhere(UPDATED_AT + "=" + DatabaseUtils.sqlEscapeString(updated_at));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PRICE:
				qb.setTables(TABLE_NAME);
                String price = url.getPathSegments().get(2);
                qb.appendWhere(PRICE + "=" + DatabaseUtils.sqlEscapeString(price));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_TAGS:
				qb.setTables(TABLE_NAME);
                String tags = url.getPathSegments().get(2);
                qb.appendWhere(TAGS + "=" + DatabaseUtils.sqlEscapeString(tags));
				break;

			// Reached for NO_MATCH, such as a bare column URI with no value segment.
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		
		// Applied after the switch so the row-id and column cases get the same column checks as
		// the whole-table case.
		qb.setProjectionMap(EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP);
		// Strict mode makes SQLiteQueryBuilder check the caller's selection on its own before
		// running the combined statement, so a selection cannot break out of the parentheses that
		// keep it separate from the path condition.
		qb.setStrict(true);

		String orderBy;

		// Empty or null sort falls back to "_id ASC"; a non-empty one must pass isValidSortOrder,
		// e.g. "play_order DESC, name" is accepted while "name COLLATE NOCASE" has three parts and
		// throws.
		if (TextUtils.isEmpty(sort)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else if (isValidSortOrder(sort)) {
			orderBy = sort;
		} else {
			throw new IllegalArgumentException("Invalid sort order " + sort);
		}

		// No GROUP BY or HAVING; selectionArgs bind to the "?" placeholders in the caller's
		// selection only, since the path values are inlined as literals.
		Cursor c = qb.query(mDB, projection, selection, selectionArgs, null, null,
				orderBy);

		// Cursor observers cover descendants, so a cursor on the table URI hears insert's row URI
		// and any delete or update under the table path, while a cursor on a column URI hears only
		// changes notified on that path or below it.
		c.setNotificationUri(getContext().getContentResolver(), url);
		
		return c;
	}

	/**
	 * Splits the sort string on commas and each trimmed term on runs of whitespace; a term passes
	 * only as a known column name, optionally followed by ASC or DESC in any letter case. Column
	 * names must match exactly: "PLAY_ORDER" fails. Trailing empty terms vanish in split, so
	 * "name," passes, but ",name" yields an empty first term whose only part is "" and not a
	 * column, so it returns false.
	 */
	private static boolean isValidSortOrder(String sort) {
		for (String term : sort.split(",")) {
			String[] parts = term.trim().split("\\s+");
			if (parts.length == 0 || parts.length > 2
					|| !EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.containsKey(parts[0])) {
				return false;
			}
			// The second word may only be a direction; "name up" is refused here although "name"
			// itself is a known column.
			if (parts.length == 2 && !"ASC".equalsIgnoreCase(parts[1])
					&& !"DESC".equalsIgnoreCase(parts[1])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gives the MIME type for a URI: the directory type for the whole table and the single-item
	 * type for the row-id URI and for every column URI alike; unknown URIs throw rather than
	 * returning null.
	 */
	@Override
	public String getType(Uri url) {
		String uri_type = "";
		switch (URL_MATCHER.match(url)) {
			case EDUTORCONTENTLOGICALDYNAMIC:
				uri_type = "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";

				break;
			case EDUTORCONTENTLOGICALDYNAMIC__ID:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_URI:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_ACL:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_PASSWD:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_CLASS:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_RATING:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_PARAMS:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_STATUS:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_EXTRAS:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_NAME:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_UID:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_PRICE:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			case EDUTORCONTENTLOGICALDYNAMIC_TAGS:
				uri_type = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		
		return uri_type;
	}

	/**
	 * Only the whole-table URI is accepted; the row-id and column URIs fall to the default branch
	 * and throw. The returned URI is the new row's id appended to CONTENT_URI.
	 */
	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		
		if(null == mDB) {
			dbHelper = new DynamicContentDataHelper(getContext(), true);
			mDB = dbHelper.getWritableDatabase();
		}
		
		ContentValues values;

		// Null values become an empty ContentValues; otherwise the caller's values are copied into
		// a new object before use.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		long rowID;
		switch (URL_MATCHER.match(url)) {
			case EDUTORCONTENTLOGICALDYNAMIC:
					// SQLiteDatabase.insert reports failure by returning -1 rather than throwing,
					// which the check below turns into an exception.
					rowID = mDB.insert(TABLE_NAME, TABLE_NAME, values);
				break;

			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}

		// A positive row id means success: id 12 yields .../edutorcontentlogicaldynamic/12,
		// notified and then returned. Any other result falls through to the SQLException.
		if (rowID > 0) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);

			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		throw new SQLException("Failed to insert row into " + url);
	}

	/**
	 * Deletes rows selected by the path condition joined with the caller's where, and returns how
	 * many rows went. On the whole-table URI a null where removes every row.
	 */
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		if(null == mDB) {
			dbHelper = new DynamicContentDataHelper(getContext(), true);
			mDB = dbHelper.getWritableDatabase();
		}
		
		int count;
		
		// Holds the raw digit id in the row-id case and the quoted, escaped value in each column
		// case before it is spliced into the where string.
		String segment = "";

		switch (URL_MATCHER.match(url)) {
			
			case EDUTORCONTENTLOGICALDYNAMIC:
					count = mDB.delete(TABLE_NAME, where, whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC__ID:
					// Segment 1 is used unescaped; the "#" pattern has already limited it to
					// digits.
					segment = url.getPathSegments().get(1);
					count = mDB.delete(TABLE_NAME, _ID + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_URI:
					// Same shape as the row-id case, but the value segment is escaped first:
					// .../status/done with where "rating=?" gives status='done' AND (rating=?).
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, URI + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, DESCRIPTION + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, POST_REQUISITE + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, PRE_REQUISITE + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_ACL:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, ACL + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PASSWD:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, PASSWD + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, IS_LOCKED + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_CLASS:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, CLASS + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_RATING:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, RATING + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, PLAY_ORDER + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PARAMS:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, PARAMS + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_STATUS:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, STATUS + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_EXTRAS:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, EXTRAS + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_NAME:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, NAME + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_UID:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, UID + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, UPDATED_AT + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PRICE:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, PRICE + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_TAGS:
					segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
					count = mDB.delete(TABLE_NAME, TAGS + "="
						+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		
		// Notifies on the request URI after any matched URI, even when no row was deleted.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	/**
	 * Applies values to rows chosen exactly as in delete: path condition, then the caller's where
	 * in parentheses, with whereArgs bound to its placeholders. Returns the number of rows
	 * changed; on the whole-table URI a null where changes every row.
	 */
	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		if(null == mDB) {
			dbHelper = new DynamicContentDataHelper(getContext(), true);
			mDB = dbHelper.getWritableDatabase();
		}
		int count;
		String segment = "";

		switch (URL_MATCHER.match(url)) {
			case EDUTORCONTENTLOGICALDYNAMIC:
				count = mDB.update(TABLE_NAME, values, where, whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC__ID:
				// Raw digit id from segment 1, as in delete; only the "#" pattern keeps it
				// numeric.
				segment = url.getPathSegments().get(1);
				count = mDB.update(TABLE_NAME, values, _ID + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_URI:
				// Escaped value from segment 2: .../uid/abc gives the condition uid='abc', plus "
				// AND (" + where + ")" when a where is given.
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, URI + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, DESCRIPTION + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, POST_REQUISITE + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, PRE_REQUISITE + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_ACL:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, ACL + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PASSWD:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, PASSWD + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, IS_LOCKED + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_CLASS:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, CLASS + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_RATING:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, RATING + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, PLAY_ORDER + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PARAMS:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, PARAMS + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_STATUS:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, STATUS + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_EXTRAS:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, EXTRAS + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_NAME:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, NAME + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_UID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, UID + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, UPDATED_AT + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PRICE:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, PRICE + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_TAGS:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, TAGS + "="
					+ segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Sent for every matched URI whatever the count, so observers of this URI and of its
		// ancestor paths are told to requery.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
}
