package com.altelin.userprofiles.contentprovider;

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

import java.util.HashMap;

/**
 * Content Provider implementation handling operations on profile_data table
 * defined in DataHelper class.
 * 
 */

public class ProfileDataContentProvider extends ContentProvider {
	// Stores the authority for this provider
	// This string should be kept in line with the android:authorities element
	// in this app's AndroidManifest file.
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.profiledatacontentprovider";

	// The database table name used for managing profile_data
	private static final String TABLE_NAME = "profile_data";

	/** Literal definitions for the database table fields */
	public static final String _ID = "_id";

	/**
	 * Each of these names serves both as the table column in SQL and as a path segment of its
	 * field URI. Renaming one changes the column read and written, and also the URI callers must
	 * build.
	 */
	public static final String SURNAME = "surname";

	public static final String MIDDLENAME = "middlename";

	public static final String FIRSTNAME = "firstname";

	public static final String GENDER = "gender";

	public static final String ADDRESS = "address";

	public static final String PARENT_EMAIL = "parent_email";

	public static final String HEIGHT = "height";

	public static final String WEIGHT = "weight";

	public static final String BLOOD_GROUP = "blood_group";

	public static final String USER_ID = "user_id";

	public static final String CREATED_AT = "created_at";

	public static final String UPDATED_AT = "updated_at";

	public static final String PHOTO_FILE_NAME = "photo_file_name";

	public static final String PHOTO_CONTENT_TYPE = "photo_content_type";

	public static final String PHOTO_FILE_SIZE = "photo_file_size";

	public static final String PHOTO_UPDATED_AT = "photo_updated_at";

	public static final String PARENT_MOBILE = "parent_mobile";

	public static final String ALTERNATEEMAIL = "alternateemail";

	public static final String WEBSITE = "website";

	public static final String PHONE = "phone";

	public static final String WEB_SCREENNAME = "web_screenname";

	public static final String DEVICE_SCREENNAME = "device_screenname";

	public static final String SYNC = "sync";

	/** The content:// style URL for this table */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);

	/** The content URL for the profile_data field _id */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase());

	/** The content URL for the profile_data field SURNAME */
	public static final Uri SURNAME_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SURNAME);

	/** The content URL for the profile_data field MIDDLENAME */
	public static final Uri MIDDLENAME_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + MIDDLENAME);

	/** The content URL for the profile_data field FIRSTNAME */
	public static final Uri FIRSTNAME_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + FIRSTNAME);

	/** The content URL for the profile_data field GENDER */
	public static final Uri GENDER_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + GENDER);

	/** The content URL for the profile_data field ADDRESS */
	public static final Uri ADDRESS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ADDRESS);

	/** The content URL for the profile_data field PARENT_EMAIL */
	public static final Uri PARENT_EMAIL_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + PARENT_EMAIL);

	/** The content URL for the profile_data field HEIGHT */
	public static final Uri HEIGHT_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + HEIGHT);

	/** The content URL for the profile_data field WEIGHT */
	public static final Uri WEIGHT_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + WEIGHT);

	/** The content URL for the profile_data field BLOOD_GROUP */
	public static final Uri BLOOD_GROUP_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + BLOOD_GROUP);

	/** The content URL for the profile_data field USER_ID */
	public static final Uri USER_ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + USER_ID);

	/** The content URL for the profile_data field CREATED_AT */
	public static final Uri CREATED_AT_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + CREATED_AT);

	/** The content URL for the profile_data field UPDATED_AT */
	public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + UPDATED_AT);

	/** The content URL for the profile_data field PHOTO_FILE_NAME */
	public static final Uri PHOTO_FILE_NAME_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + PHOTO_FILE_NAME);

	/** The content URL for the profile_data field PHOTO_CONTENT_TYPE */
	public static final Uri PHOTO_CONTENT_TYPE_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + PHOTO_CONTENT_TYPE);

	/** The content URL for the profile_data field PHOTO_FILE_SIZE */
	public static final Uri PHOTO_FILE_SIZE_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + PHOTO_FILE_SIZE);

	/** The content URL for the profile_data field PHOTO_UPDATED_AT */
	public static final Uri PHOTO_UPDATED_AT_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + PHOTO_UPDATED_AT);

	/** The content URL for the profile_data field PARENT_MOBILE */
	public static final Uri PARENT_MOBILE_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + PARENT_MOBILE);

	/** The content URL for the profile_data field ALTERNATEEMAIL */
	public static final Uri ALTERNATEEMAIL_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + ALTERNATEEMAIL);

	/** The content URL for the profile_data field WEBSITE */
	public static final Uri WEBSITE_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + WEBSITE);

	/** The content URL for the profile_data field PHONE */
	public static final Uri PHONE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PHONE);

	/** The content URL for the profile_data field WEB_SCREENNAME */
	public static final Uri WEB_SCREENNAME_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + WEB_SCREENNAME);

	/** The content URL for the profile_data field DEVICE_SCREENNAME */
	public static final Uri DEVICE_SCREENNAME_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + DEVICE_SCREENNAME);

	/** The content URL for the profile_data field SYNC */
	public static final Uri SYNC_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + SYNC);

	/** The default sort order for this table */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	/** A UriMatcher instance */
	private static final UriMatcher URL_MATCHER;

	// Integer constants for quick access to the operations using the
	// UriMatcher.
	private static final int PROFILE_DATA = 1;

	/**
	 * Match codes must differ from each other and from UriMatcher.NO_MATCH (-1). Code 1 is the
	 * whole table, 2 is a single row by id, and 3 to 25 are one per field URI, in the order the
	 * fields are declared.
	 */
	private static final int PROFILE_DATA__ID = 2;

	private static final int PROFILE_DATA_SURNAME = 3;

	private static final int PROFILE_DATA_MIDDLENAME = 4;

	private static final int PROFILE_DATA_FIRSTNAME = 5;

	private static final int PROFILE_DATA_GENDER = 6;

	private static final int PROFILE_DATA_ADDRESS = 7;

	private static final int PROFILE_DATA_PARENT_EMAIL = 8;

	private static final int PROFILE_DATA_HEIGHT = 9;

	private static final int PROFILE_DATA_WEIGHT = 10;

	private static final int PROFILE_DATA_BLOOD_GROUP = 11;

	private static final int PROFILE_DATA_USER_ID = 12;

	private static final int PROFILE_DATA_CREATED_AT = 13;

	private static final int PROFILE_DATA_UPDATED_AT = 14;

	private static final int PROFILE_DATA_PHOTO_FILE_NAME = 15;

	private static final int PROFILE_DATA_PHOTO_CONTENT_TYPE = 16;

	private static final int PROFILE_DATA_PHOTO_FILE_SIZE = 17;

	private static final int PROFILE_DATA_PHOTO_UPDATED_AT = 18;

	private static final int PROFILE_DATA_PARENT_MOBILE = 19;

	private static final int PROFILE_DATA_ALTERNATEEMAIL = 20;

	private static final int PROFILE_DATA_WEBSITE = 21;

	private static final int PROFILE_DATA_PHONE = 22;

	private static final int PROFILE_DATA_WEB_SCREENNAME = 23;

	private static final int PROFILE_DATA_DEVICE_SCREENNAME = 24;

	private static final int PROFILE_DATA_SYNC = 25;

	// A projection map used to select columns from the database
	private static HashMap<String, String> PROFILE_DATA_PROJECTION_MAP;

	static {
		// Creates and initializes the URI matcher.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

		// Add a pattern that routes the main URL to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), PROFILE_DATA);

		// Add a pattern that routes _ID field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#",
				PROFILE_DATA__ID);

		// Add a pattern that routes SURNAME field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SURNAME
				+ "/*", PROFILE_DATA_SURNAME);

		// Add a pattern that routes MIDDLENAME field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ MIDDLENAME + "/*", PROFILE_DATA_MIDDLENAME);

		// Add a pattern that routes FIRSTNAME field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ FIRSTNAME + "/*", PROFILE_DATA_FIRSTNAME);

		// Add a pattern that routes GENDER field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + GENDER
				+ "/*", PROFILE_DATA_GENDER);

		// Add a pattern that routes ADDRESS field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + ADDRESS
				+ "/*", PROFILE_DATA_ADDRESS);

		// Add a pattern that routes PARENT_EMAIL field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ PARENT_EMAIL + "/*", PROFILE_DATA_PARENT_EMAIL);

		// Add a pattern that routes HEIGHT field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + HEIGHT
				+ "/*", PROFILE_DATA_HEIGHT);

		// Add a pattern that routes WEIGHT field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + WEIGHT
				+ "/*", PROFILE_DATA_WEIGHT);

		// Add a pattern that routes BLOOD_GROUP field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ BLOOD_GROUP + "/*", PROFILE_DATA_BLOOD_GROUP);

		// Add a pattern that routes USER_ID field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + USER_ID
				+ "/*", PROFILE_DATA_USER_ID);

		// Add a pattern that routes CREATED_AT field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ CREATED_AT + "/*", PROFILE_DATA_CREATED_AT);

		// Add a pattern that routes UPDATED_AT field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ UPDATED_AT + "/*", PROFILE_DATA_UPDATED_AT);

		// Add a pattern that routes PHOTO_FILE_NAME field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ PHOTO_FILE_NAME + "/*", PROFILE_DATA_PHOTO_FILE_NAME);

		// Add a pattern that routes PHOTO_CONTENT_TYPE field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ PHOTO_CONTENT_TYPE + "/*", PROFILE_DATA_PHOTO_CONTENT_TYPE);

		// Add a pattern that routes PHOTO_FILE_SIZE field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ PHOTO_FILE_SIZE + "/*", PROFILE_DATA_PHOTO_FILE_SIZE);

		// Add a pattern that routes PHOTO_UPDATED_AT field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ PHOTO_UPDATED_AT + "/*", PROFILE_DATA_PHOTO_UPDATED_AT);

		// Add a pattern that routes PARENT_MOBILE field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ PARENT_MOBILE + "/*", PROFILE_DATA_PARENT_MOBILE);

		// Add a pattern that routes ALTERNATEEMAIL field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ ALTERNATEEMAIL + "/*", PROFILE_DATA_ALTERNATEEMAIL);

		// Add a pattern that routes WEBSITE field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + WEBSITE
				+ "/*", PROFILE_DATA_WEBSITE);

		// Add a pattern that routes PHONE field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PHONE
				+ "/*", PROFILE_DATA_PHONE);

		// Add a pattern that routes WEB_SCREENNAME field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ WEB_SCREENNAME + "/*", PROFILE_DATA_WEB_SCREENNAME);

		// Add a pattern that routes DEVICE_SCREENNAME field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ DEVICE_SCREENNAME + "/*", PROFILE_DATA_DEVICE_SCREENNAME);

		// Add a pattern that routes SYNC field to Content Provider
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SYNC
				+ "/*", PROFILE_DATA_SYNC);

		// Maps each requested column name to the table column of the same name
		PROFILE_DATA_PROJECTION_MAP = new HashMap<String, String>();
		// Identity mapping: on the table URI, callers can request only the columns listed here. A
		// column added to the table needs an entry here as well, or table-URI queries that name it
		// are rejected.
		PROFILE_DATA_PROJECTION_MAP.put(_ID, _ID);
		PROFILE_DATA_PROJECTION_MAP.put(SURNAME, SURNAME);
		PROFILE_DATA_PROJECTION_MAP.put(MIDDLENAME, MIDDLENAME);
		PROFILE_DATA_PROJECTION_MAP.put(FIRSTNAME, FIRSTNAME);
		PROFILE_DATA_PROJECTION_MAP.put(GENDER, GENDER);
		PROFILE_DATA_PROJECTION_MAP.put(ADDRESS, ADDRESS);
		PROFILE_DATA_PROJECTION_MAP.put(PARENT_EMAIL, PARENT_EMAIL);
		PROFILE_DATA_PROJECTION_MAP.put(HEIGHT, HEIGHT);
		PROFILE_DATA_PROJECTION_MAP.put(WEIGHT, WEIGHT);
		PROFILE_DATA_PROJECTION_MAP.put(BLOOD_GROUP, BLOOD_GROUP);
		PROFILE_DATA_PROJECTION_MAP.put(USER_ID, USER_ID);
		PROFILE_DATA_PROJECTION_MAP.put(CREATED_AT, CREATED_AT);
		PROFILE_DATA_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
		PROFILE_DATA_PROJECTION_MAP.put(PHOTO_FILE_NAME, PHOTO_FILE_NAME);
		PROFILE_DATA_PROJECTION_MAP.put(PHOTO_CONTENT_TYPE, PHOTO_CONTENT_TYPE);
		PROFILE_DATA_PROJECTION_MAP.put(PHOTO_FILE_SIZE, PHOTO_FILE_SIZE);
		PROFILE_DATA_PROJECTION_MAP.put(PHOTO_UPDATED_AT, PHOTO_UPDATED_AT);
		PROFILE_DATA_PROJECTION_MAP.put(PARENT_MOBILE, PARENT_MOBILE);
		PROFILE_DATA_PROJECTION_MAP.put(ALTERNATEEMAIL, ALTERNATEEMAIL);
		PROFILE_DATA_PROJECTION_MAP.put(WEBSITE, WEBSITE);
		PROFILE_DATA_PROJECTION_MAP.put(PHONE, PHONE);
		PROFILE_DATA_PROJECTION_MAP.put(WEB_SCREENNAME, WEB_SCREENNAME);
		PROFILE_DATA_PROJECTION_MAP.put(DEVICE_SCREENNAME, DEVICE_SCREENNAME);
		PROFILE_DATA_PROJECTION_MAP.put(SYNC, SYNC);

	}

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private DataHelper dbHelper;

	/**
	 * Runs when the provider is created and only builds the helper object. No database file is
	 * touched until a later call asks for a readable or writable database.
	 */
	@Override
	public boolean onCreate() {
		/**
		 * Creates a new helper object. Note that the database itself isn't
		 * opened until getWritableDatabase or getReadableDatabase is called.
		 */
		dbHelper = new DataHelper(getContext(), true);

		// A constructor never yields null, so this is always true. The database is opened lazily,
		// so any error opening it surfaces in the first query, insert, update or delete that asks
		// for it.
		return (dbHelper == null) ? false : true;
	}

	/**
	 * Queries the main table, a single row by ID, or rows matching a value of
	 * one of the individual fields
	 **/
	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		// Opens the database object in read mode
		SQLiteDatabase mDB = dbHelper.getReadableDatabase();

		// Constructs a new query builder and sets its table name
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Only the table URI installs the projection map. On row and field URIs, the requested
		// columns are passed to SQLite as given. In every case, SQLiteQueryBuilder ANDs the
		// caller's selection with the condition appended here, so it can only narrow the rows the
		// URI chooses.
		switch (URL_MATCHER.match(url)) {
		case PROFILE_DATA:
			qb.setTables(TABLE_NAME); // If URL is main table URL,

			// With this map set, a plain column name that is missing from the map makes the query
			// throw. A null projection selects every mapped column.
			qb.setProjectionMap(PROFILE_DATA_PROJECTION_MAP); // set projection
			break;
		case PROFILE_DATA__ID:
			qb.setTables(TABLE_NAME); // If URL is a row ID URL,

			qb.appendWhere(_ID + "=" + url.getPathSegments().get(1)); // select
																		// _ID
			break;
		// "*" matches exactly one path segment. A value containing '/' must be percent-encoded;
		// otherwise the URI has four segments and matches no pattern.
		case PROFILE_DATA_SURNAME:
			qb.setTables(TABLE_NAME);

			// Field URIs have three path segments (table, column, value), so the value is at index
			// 2. For .../profile_data/surname/O%27Neil the decoded value O'Neil is escaped to
			// 'O''Neil', giving surname='O''Neil'. Every field case below follows the same rule. A
			// bare field constant such as SURNAME_FIELD_CONTENT_URI has no value segment, so it
			// matches no pattern and ends in the default branch.
			qb.appendWhere(SURNAME + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_MIDDLENAME:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(MIDDLENAME + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_FIRSTNAME:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(FIRSTNAME + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_GENDER:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(GENDER + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_ADDRESS:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(ADDRESS + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_PARENT_EMAIL:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(PARENT_EMAIL + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_HEIGHT:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(HEIGHT + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_WEIGHT:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(WEIGHT + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_BLOOD_GROUP:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(BLOOD_GROUP + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_USER_ID:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(USER_ID + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_CREATED_AT:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(CREATED_AT + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_UPDATED_AT:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(UPDATED_AT + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_PHOTO_FILE_NAME:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(PHOTO_FILE_NAME + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_PHOTO_CONTENT_TYPE:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(PHOTO_CONTENT_TYPE + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_PHOTO_FILE_SIZE:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(PHOTO_FILE_SIZE + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_PHOTO_UPDATED_AT:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(PHOTO_UPDATED_AT + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_PARENT_MOBILE:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(PARENT_MOBILE + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_ALTERNATEEMAIL:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(ALTERNATEEMAIL + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_WEBSITE:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(WEBSITE + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_PHONE:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(PHONE + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_WEB_SCREENNAME:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(WEB_SCREENNAME + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_DEVICE_SCREENNAME:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(DEVICE_SCREENNAME + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case PROFILE_DATA_SYNC:
			qb.setTables(TABLE_NAME);

			qb.appendWhere(SYNC + "="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		default:
			// If the URI doesn't match any of the known patterns, throw an
			// exception.
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// If no sort order is specified, uses the default
		String orderBy;
		// TextUtils.isEmpty treats null and "" alike, so both fall back to ordering by _id
		// ascending.
		if (TextUtils.isEmpty(sort)) {
			orderBy = ProfileDataContentProvider.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sort;
		}

		// Runs the query and gets a cursor object containing a Cursor pointer
		// to the result set from the database
		Cursor c = qb.query(mDB, // The database to query
				projection, // The columns to return from the query
				selection, // The columns for the where clause
				selectionArgs, // The values for the where clause
				null, // don't group the rows
				null, // don't filter by row groups
				orderBy // The sort order
		);

		// Tells the Cursor what URI to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), url);
		// The caller owns the returned cursor and must close it. It is registered on the request
		// URL, so a notifyChange on that URL from update or delete tells it the rows changed.
		return c;

	}

	/**
	 * getType() function for URI pattern for main table and all individual item
	 * fields URLs
	 **/
	@Override
	public String getType(Uri url) {
		String sType = null;
		// Uses the same matcher as query, so any URI that query accepts also has a type here, and
		// an unknown URI throws the same way.
		switch (URL_MATCHER.match(url)) {

		// The table URI reports the directory type. Every other matched URI, field URIs included,
		// reports the single-item type, whatever number of rows its value matches.
		case PROFILE_DATA:
			sType = "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA__ID:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_SURNAME:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_MIDDLENAME:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_FIRSTNAME:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_GENDER:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_ADDRESS:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_PARENT_EMAIL:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_HEIGHT:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_WEIGHT:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_BLOOD_GROUP:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_USER_ID:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_CREATED_AT:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_UPDATED_AT:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_PHOTO_FILE_NAME:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_PHOTO_CONTENT_TYPE:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_PHOTO_FILE_SIZE:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_PHOTO_UPDATED_AT:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_PARENT_MOBILE:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_ALTERNATEEMAIL:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_WEBSITE:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_PHONE:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_WEB_SCREENNAME:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_DEVICE_SCREENNAME:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		case PROFILE_DATA_SYNC:
			sType = "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
			break;
		default:
			// If the URI pattern doesn't match any permitted patterns, throws
			// an exception.
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Never null here: every matched code assigns sType, and the default branch throws.
		return sType;
	}

	/**
	 * insert() function to perform new rows insertion.
	 **/
	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		// Assigned only on the success path; every other path in this method throws.
		Uri insertedRowUrl;

		// Opens the database object in "write" mode.
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();

		ContentValues values;

		// If the incoming values map is not null, uses it for the new values.
		if (initialValues != null) {
			// A null incoming map is replaced by an empty one below, so the insert call always
			// receives a non-null map.
			values = new ContentValues(initialValues);

		} else {
			// Otherwise, create a new value map
			values = new ContentValues();
		}

		// Insert routes on the same matcher as query, but only the table code is handled.
		switch (URL_MATCHER.match(url)) {
		// Only the table URI accepts inserts. Row and field URIs fall through to the default
		// branch and throw.
		case PROFILE_DATA:
			// If URL is main table URL then perform insert operation.
			long rowID = mDB.insert(TABLE_NAME, _ID, values);

			// SQLiteDatabase.insert returns -1 when the row cannot be written. That case, and a
			// zero id, become an SQLException here rather than a returned URI, and no change
			// notification is sent.
			if (rowID > 0) {
				insertedRowUrl = ContentUris.withAppendedId(CONTENT_URI, rowID);

				// The change is announced on the new row's URI rather than on the table URI.
				getContext().getContentResolver().notifyChange(insertedRowUrl,
						null);
				return insertedRowUrl;
			} else {
				throw new SQLException("Failed to insert row into " + url);
			}

		default:
			// If the URI doesn't match any of the known patterns, throw an
			// exception.
			throw new IllegalArgumentException("Unknown URL " + url);
		}

	}

	/**
	 * delete() function to perform deletion of all rows or specific row either
	 * directly or based on selection where clauses passed in as parameter
	 **/
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		// Holds the escaped, quoted value for field URIs but the raw digits for the row URI.
		String segment = null;

		// Opens the database object in "write" mode.
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		String finalWhere;

		int count;

		// Every branch either assigns count or throws, so the notification below is never sent for
		// an unknown URL.
		switch (URL_MATCHER.match(url)) {
		// On the table URI the caller's where is used on its own, so a null or empty where deletes
		// every row in the table.
		case PROFILE_DATA:
			// If URL is main table URL, delete the records matching the where
			// clause

			count = mDB.delete(TABLE_NAME, where, whereArgs);
			break;
		case PROFILE_DATA__ID:
			// From the incoming URL, get the ID of the row to delete
			segment = url.getPathSegments().get(1);

			// Form the whereclause for appropriate row deletion
			finalWhere = _ID + "=" + segment + (!TextUtils.isEmpty(where) ? " AND ("
					+ where + ')' : "");

			// Perform the deletion query
			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_SURNAME:
			// The value is escaped into a quoted SQL literal before concatenation, so a quote
			// inside the value cannot end the string early or add SQL of its own.
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			// The caller's where clause is wrapped in parentheses and joined with AND, so an OR
			// inside it can only narrow the rows picked by the URI value. With where "sync=?" the
			// clause becomes surname='O''Neil' AND (sync=?). The whereArgs bind only to
			// placeholders in the caller's clause, because the URI part carries none. A null or
			// empty where leaves just the URI condition. Every field case below builds its clause
			// this way.
			finalWhere = SURNAME + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_MIDDLENAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = MIDDLENAME + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_FIRSTNAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = FIRSTNAME + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_GENDER:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = GENDER + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_ADDRESS:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = ADDRESS + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_PARENT_EMAIL:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = PARENT_EMAIL + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_HEIGHT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = HEIGHT + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_WEIGHT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = WEIGHT + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_BLOOD_GROUP:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = BLOOD_GROUP + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_USER_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = USER_ID + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_CREATED_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = CREATED_AT + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_UPDATED_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = UPDATED_AT + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_PHOTO_FILE_NAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = PHOTO_FILE_NAME + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_PHOTO_CONTENT_TYPE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = PHOTO_CONTENT_TYPE + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_PHOTO_FILE_SIZE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = PHOTO_FILE_SIZE + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_PHOTO_UPDATED_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = PHOTO_UPDATED_AT + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_PARENT_MOBILE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = PARENT_MOBILE + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_ALTERNATEEMAIL:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = ALTERNATEEMAIL + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_WEBSITE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = WEBSITE + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_PHONE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = PHONE + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_WEB_SCREENNAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = WEB_SCREENNAME + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_DEVICE_SCREENNAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = DEVICE_SCREENNAME + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_SYNC:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));

			finalWhere = SYNC + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			count = mDB.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
		default:
			// If the URI pattern doesn't match any permitted patterns, throw an
			// exception.
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Reached only after a matched delete, and it runs even when count is 0. The change is
		// announced on the request URL, so a cursor returned by query for the same URL learns that
		// its data changed.
		getContext().getContentResolver().notifyChange(url, null);

		return count;

	}

	/**
	 * update() function to perform updation of all rows or specific row either
	 * directly or based on selection where clauses passed in as parameter
	 **/
	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		String segment = null;

		// Opens the database object in "write" mode.
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		String finalWhere;
		int count;

		// Same routing as delete. Table URI: caller's where alone. Row URI: unquoted digits. Field
		// URIs: an escaped value at index 2.
		switch (URL_MATCHER.match(url)) {
		// If URL is main table URL, update the records matching the where
		// clause
		case PROFILE_DATA:
			// On the table URI the caller's where is used on its own, so a null where updates
			// every row. On every branch, SQLiteDatabase.update rejects null or empty values by
			// throwing.
			count = mDB.update(TABLE_NAME, values, where, whereArgs);
			break;
		case PROFILE_DATA__ID:
			// Same row-id rule as in delete: index 1, digits only, inserted unquoted.
			segment = url.getPathSegments().get(1);
			finalWhere = _ID + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_SURNAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			// Built exactly as in delete. The escaped URI value comes first, and the caller's
			// where is ANDed in parentheses, so it can only narrow the rows the URI selects.
			finalWhere = SURNAME + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_MIDDLENAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = MIDDLENAME + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_FIRSTNAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = FIRSTNAME + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_GENDER:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = GENDER + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_ADDRESS:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = ADDRESS + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_PARENT_EMAIL:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = PARENT_EMAIL + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_HEIGHT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = HEIGHT + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_WEIGHT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = WEIGHT + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_BLOOD_GROUP:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = BLOOD_GROUP + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_USER_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = USER_ID + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_CREATED_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = CREATED_AT + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_UPDATED_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = UPDATED_AT + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_PHOTO_FILE_NAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = PHOTO_FILE_NAME + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_PHOTO_CONTENT_TYPE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = PHOTO_CONTENT_TYPE + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_PHOTO_FILE_SIZE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = PHOTO_FILE_SIZE + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_PHOTO_UPDATED_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = PHOTO_UPDATED_AT + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_PARENT_MOBILE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = PARENT_MOBILE + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_ALTERNATEEMAIL:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = ALTERNATEEMAIL + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_WEBSITE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = WEBSITE + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_PHONE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = PHONE + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_WEB_SCREENNAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = WEB_SCREENNAME + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_DEVICE_SCREENNAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = DEVICE_SCREENNAME + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		case PROFILE_DATA_SYNC:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			finalWhere = SYNC + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: "");

			// Perform the update using where clause forming code above
			count = mDB.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
		default:
			// If the URI pattern doesn't match any permitted patterns, throw an
			// exception.
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Reached only after a matched update, even when count is 0. The change is announced on
		// the request URL, as in delete.
		getContext().getContentResolver().notifyChange(url, null);

		return count;
	}

}
