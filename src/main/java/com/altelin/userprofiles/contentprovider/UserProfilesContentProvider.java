/*
 * Exposes a single SQLite table of user profile rows to other components through the Android
 * content-provider interface, getting a database handle from the helper made in onCreate on each
 * call. Each entry point first turns the incoming URI into an integer code with one shared static
 * UriMatcher: the bare table path means all rows, a numeric segment means one _id, and a column
 * name followed by one value segment means rows where that column equals the value. query, delete
 * and update turn the code into a WHERE fragment and put it before any clause the caller passes,
 * while insert accepts only the bare table path. Writes call notifyChange, and query cursors
 * register for notifications on their own URI, so open cursors learn about changes. A URI outside
 * the registered patterns makes every method throw IllegalArgumentException.
 */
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

public class UserProfilesContentProvider extends ContentProvider{
	/**
	 * Set in onCreate. query, insert, delete and update all use it to get a readable or writable
	 * database, so no data access happens before onCreate has run.
	 */
	private DataHelper dbHelper;


	
	/**
	 * Authority part of every URI built and matched below. It must equal the authority the
	 * provider is registered under, or resolver calls never reach this class.
	 */
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.userprofilescontentprovider";
	
	//Tables
	private static final String TABLE_NAME = "user_profiles";
	
	//Fields
	public static final String _ID = "_id";
	/**
	 * Column names of the table. Each is also a key and value in the projection map and the last
	 * fixed segment of its FIELD URI. The matcher patterns in the static block spell these names
	 * as literal text and do not use the constants, so a changed value must also be changed there,
	 * or its FIELD URI stops matching.
	 */
	public static final String EDUTORID = "edutorid";
	public static final String EMAIL = "email";
	public static final String ENCRYPTED_PASSWORD = "encrypted_password";
	public static final String RESET_PASSWORD_TOKEN = "reset_password_token";
	public static final String RESET_PASSWORD_SENT = "reset_password_sent";
	public static final String REMEMBER_CREATED = "remember_created";
	public static final String SIGN_IN_COUNT = "sign_in_count";
	public static final String CURRENT_SIGN_IN_AT = "current_sign_in_at";
	public static final String LAST_SIGN_IN_AT = "last_sign_in_at";
	public static final String CURRENT_SIGN_IN_IP = "current_sign_in_ip";
	public static final String LAST_SIGN_IN_IP = "last_sign_in_ip";
	public static final String CREATED_AT = "created_at";
	public static final String UPDATED_AT = "updated_at";
	public static final String INSTITUTION_ID = "institution_id";
	public static final String CENTER_ID = "center_id";
	public static final String ACADEMIC_CLASS_ID = "academic_class_id";
	public static final String SECTION_ID = "section_id";
	public static final String ROLLNO = "rollno";
	public static final String IS_ACTIVATED = "is_activated";
	public static final String ROLE_ID = "role_id";
	public static final String IS_GROUP = "is_group";
	public static final String IS_CLASS_TEACHER = "is_class_teacher";
	public static final String TYPE = "type";
	public static final String EXTRAS = "extras";
	public static final String SCHOOL_UID = "school_uid";
	public static final String DATE_OF_BIRTH = "date_of_birth";
	public static final String IS_ENROLLED = "is_enrolled";
	public static final String SYNC = "sync";
	
	//Urls
	public static final  Uri CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME);
	
	/**
	 * Has no field segment, so it is the same path as CONTENT_URI and matches the whole-table
	 * code, not the single-row code. A single row is addressed by appending a numeric id, for
	 * example ContentUris.withAppendedId(CONTENT_URI, 42).
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	public static final Uri EDUTORID_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + EDUTORID);
	public static final Uri EMAIL_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + EMAIL);
	public static final Uri ENCRYPTED_PASSWORD_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ENCRYPTED_PASSWORD);
	public static final Uri RESET_PASSWORD_TOKEN_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + RESET_PASSWORD_TOKEN);
	public static final Uri RESET_PASSWORD_SENT_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + RESET_PASSWORD_SENT);
	public static final Uri REMEMBER_CREATED_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + REMEMBER_CREATED);
	public static final Uri SIGN_IN_COUNT_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SIGN_IN_COUNT);
	public static final Uri CURRENT_SIGN_IN_AT_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CURRENT_SIGN_IN_AT);
	public static final Uri LAST_SIGN_IN_AT_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + LAST_SIGN_IN_AT);
	public static final Uri CURRENT_SIGN_IN_IP_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CURRENT_SIGN_IN_IP);
	public static final Uri LAST_SIGN_IN_IP_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + LAST_SIGN_IN_IP);
	public static final Uri CREATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CREATED_AT);
	public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + UPDATED_AT);
	public static final Uri INSTITUTION_ID_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + INSTITUTION_ID);
	public static final Uri CENTER_ID_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CENTER_ID);
	public static final Uri ACADEMIC_CLASS_ID_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ACADEMIC_CLASS_ID);
	public static final Uri SECTION_ID_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SECTION_ID);
	public static final Uri ROLLNO_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ROLLNO);
	public static final Uri IS_ACTIVATED_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + IS_ACTIVATED);
	public static final Uri ROLE_ID_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ROLE_ID);
	public static final Uri IS_GROUP_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + IS_GROUP);
	public static final Uri IS_CLASS_TEACHER_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + IS_CLASS_TEACHER);
	public static final Uri TYPE_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + TYPE);
	public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + EXTRAS);
	public static final Uri SCHOOL_UID_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SCHOOL_UID);
	public static final Uri DATE_OF_BIRTH_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + DATE_OF_BIRTH);
	public static final Uri IS_ENROLLED_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + IS_ENROLLED);
	public static final Uri SYNC_FIELD_CONTENT_URI = Uri.parse("content://" 
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SYNC);
		
	
	/**
	 * query uses this when the caller passes a null or empty sort string, so results come back in
	 * ascending _id order by default.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";
	
	//URI MATCHER
	private static final UriMatcher URL_MATCHER;
	
	/**
	 * Maps each column name a caller may request to the same name. Filled once in the static block
	 * and not changed afterwards here, and query installs it only for the whole-table URI.
	 */
	private static HashMap<String, String> USER_PROFILES_PROJECTION_MAP;
	
	/**
	 * Codes returned by URL_MATCHER. Each one picks a switch case in query, getType, delete and
	 * update, and insert takes only USER_PROFILES. They must stay distinct from each other and
	 * from UriMatcher.NO_MATCH.
	 */
	private static final int USER_PROFILES = 1;
	private static final int USER_PROFILES__ID = 2;
	private static final int USER_PROFILES_EDUTORID = 3;
	private static final int USER_PROFILES_EMAIL = 4;
	private static final int USER_PROFILES_ENCRYPTED_PASSWORD = 5;
	private static final int USER_PROFILES_RESET_PASSWORD_TOKEN = 6;
	private static final int USER_PROFILES_RESET_PASSWORD_SENT = 7;
	private static final int USER_PROFILES_REMEMBER_CREATED = 8;
	private static final int USER_PROFILES_SIGN_IN_COUNT = 9;
	private static final int USER_PROFILES_CURRENT_SIGN_IN_AT = 10;
	private static final int USER_PROFILES_LAST_SIGN_IN_AT = 11;
	private static final int USER_PROFILES_CURRENT_SIGN_IN_IP = 12;
	private static final int USER_PROFILES_LAST_SIGN_IN_IP = 13;
	private static final int USER_PROFILES_CREATED_AT = 14;
	private static final int USER_PROFILES_UPDATED_AT = 15;
	private static final int USER_PROFILES_INSTITUTION_ID = 16;
	private static final int USER_PROFILES_CENTER_ID = 17;
	private static final int USER_PROFILES_ACADEMIC_CLASS_ID = 18;
	private static final int USER_PROFILES_SECTION_ID = 19;
	private static final int USER_PROFILES_ROLLNO = 20;
	private static final int USER_PROFILES_IS_ACTIVATED = 21;
	private static final int USER_PROFILES_ROLE_ID = 22;
	private static final int USER_PROFILES_IS_GROUP = 23;
	private static final int USER_PROFILES_IS_CLASS_TEACHER = 24;
	private static final int USER_PROFILES_TYPE = 25;
	private static final int USER_PROFILES_EXTRAS = 26;
	private static final int USER_PROFILES_SCHOOL_UID = 27;
	private static final int USER_PROFILES_DATE_OF_BIRTH = 28;
	private static final int USER_PROFILES_IS_ENROLLED = 29;
	private static final int USER_PROFILES_SYNC = 30;
	
	
	
	
	
	static {
		// Using NO_MATCH as the root code means a URI that fits no pattern yields NO_MATCH. No
		// switch has a case for NO_MATCH, so it falls into the default branch and throws.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), USER_PROFILES);
		// # accepts only a segment made of digits, so user_profiles/42 gets the single-row code
		// and user_profiles/abc matches nothing. The _id cases depend on this when they splice the
		// segment into SQL without quoting it.
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/#",USER_PROFILES__ID);
		// * accepts any one segment, so user_profiles/edutorid/X gets USER_PROFILES_EDUTORID for
		// any X. The value is the third path segment, read later with getPathSegments().get(2).
		// Every field pattern below has this same three-segment shape.
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/edutorid/*",USER_PROFILES_EDUTORID);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/email/*",USER_PROFILES_EMAIL);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/encrypted_password/*",USER_PROFILES_ENCRYPTED_PASSWORD);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/reset_password_token/*",USER_PROFILES_RESET_PASSWORD_TOKEN);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/reset_password_sent/*",USER_PROFILES_RESET_PASSWORD_SENT);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/remember_created/*",USER_PROFILES_REMEMBER_CREATED);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/sign_in_count/*",USER_PROFILES_SIGN_IN_COUNT);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/current_sign_in_at/*",USER_PROFILES_CURRENT_SIGN_IN_AT);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/last_sign_in_at/*",USER_PROFILES_LAST_SIGN_IN_AT);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/current_sign_in_ip/*",USER_PROFILES_CURRENT_SIGN_IN_IP);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/last_sign_in_ip/*",USER_PROFILES_LAST_SIGN_IN_IP);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/created_at/*",USER_PROFILES_CREATED_AT);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/updated_at/*",USER_PROFILES_UPDATED_AT);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/institution_id/*",USER_PROFILES_INSTITUTION_ID);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/center_id/*",USER_PROFILES_CENTER_ID);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/academic_class_id/*",USER_PROFILES_ACADEMIC_CLASS_ID);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/section_id/*",USER_PROFILES_SECTION_ID);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/rollno/*",USER_PROFILES_ROLLNO);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/is_activated/*",USER_PROFILES_IS_ACTIVATED);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/role_id/*",USER_PROFILES_ROLE_ID);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/is_group/*",USER_PROFILES_IS_GROUP);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/is_class_teacher/*",USER_PROFILES_IS_CLASS_TEACHER);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/type/*",USER_PROFILES_TYPE);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/extras/*",USER_PROFILES_EXTRAS);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/school_uid/*",USER_PROFILES_SCHOOL_UID);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/date_of_birth/*",USER_PROFILES_DATE_OF_BIRTH);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/is_enrolled/*",USER_PROFILES_IS_ENROLLED);
		URL_MATCHER.addURI(AUTHORITY,	TABLE_NAME.toLowerCase() + "/sync/*",USER_PROFILES_SYNC);
		
		
		
		
		
		// Identity mapping in which every key maps to itself. A projection passed through this map
		// selects the same column names the caller asked for, and a null projection selects the
		// listed columns.
		USER_PROFILES_PROJECTION_MAP = new HashMap<String, String>();
		USER_PROFILES_PROJECTION_MAP.put(_ID, _ID);
		USER_PROFILES_PROJECTION_MAP.put(EDUTORID, EDUTORID);
		USER_PROFILES_PROJECTION_MAP.put(EMAIL, EMAIL);
		USER_PROFILES_PROJECTION_MAP.put(ENCRYPTED_PASSWORD, ENCRYPTED_PASSWORD);
		USER_PROFILES_PROJECTION_MAP.put(RESET_PASSWORD_TOKEN, RESET_PASSWORD_TOKEN);
		USER_PROFILES_PROJECTION_MAP.put(RESET_PASSWORD_SENT, RESET_PASSWORD_SENT);
		USER_PROFILES_PROJECTION_MAP.put(REMEMBER_CREATED, REMEMBER_CREATED);
		USER_PROFILES_PROJECTION_MAP.put(SIGN_IN_COUNT, SIGN_IN_COUNT);
		USER_PROFILES_PROJECTION_MAP.put(CURRENT_SIGN_IN_AT, CURRENT_SIGN_IN_AT);
		USER_PROFILES_PROJECTION_MAP.put(LAST_SIGN_IN_AT, LAST_SIGN_IN_AT);
		USER_PROFILES_PROJECTION_MAP.put(CURRENT_SIGN_IN_IP, CURRENT_SIGN_IN_IP);
		USER_PROFILES_PROJECTION_MAP.put(LAST_SIGN_IN_IP, LAST_SIGN_IN_IP);
		USER_PROFILES_PROJECTION_MAP.put(CREATED_AT, CREATED_AT);
		USER_PROFILES_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
		USER_PROFILES_PROJECTION_MAP.put(INSTITUTION_ID, INSTITUTION_ID);
		USER_PROFILES_PROJECTION_MAP.put(CENTER_ID, CENTER_ID);
		USER_PROFILES_PROJECTION_MAP.put(ACADEMIC_CLASS_ID, ACADEMIC_CLASS_ID);
		USER_PROFILES_PROJECTION_MAP.put(SECTION_ID, SECTION_ID);
		USER_PROFILES_PROJECTION_MAP.put(ROLLNO, ROLLNO);
		USER_PROFILES_PROJECTION_MAP.put(IS_ACTIVATED, IS_ACTIVATED);
		USER_PROFILES_PROJECTION_MAP.put(ROLE_ID, ROLE_ID);
		USER_PROFILES_PROJECTION_MAP.put(IS_GROUP, IS_GROUP);
		USER_PROFILES_PROJECTION_MAP.put(IS_CLASS_TEACHER, IS_CLASS_TEACHER);
		USER_PROFILES_PROJECTION_MAP.put(TYPE, TYPE);
		USER_PROFILES_PROJECTION_MAP.put(EXTRAS, EXTRAS);
		USER_PROFILES_PROJECTION_MAP.put(SCHOOL_UID, SCHOOL_UID);
		USER_PROFILES_PROJECTION_MAP.put(DATE_OF_BIRTH, DATE_OF_BIRTH);
		USER_PROFILES_PROJECTION_MAP.put(IS_ENROLLED, IS_ENROLLED);
		USER_PROFILES_PROJECTION_MAP.put(SYNC, SYNC);
		

	}
	
	/**
	 * Only builds the helper. The null test cannot fail after a successful new, so this returns
	 * true unless the constructor throws.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new DataHelper(getContext(), true);
		return (dbHelper == null) ? false : true;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		// A handle is fetched on every call and not kept in a field. No database work happens
		// before the URI has been matched, because the switch only configures the builder.
		SQLiteDatabase mDB = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Each matched case sets the same single table. The cases differ only in the WHERE
		// fragment they append, and in whether the projection map is installed.
		switch (URL_MATCHER.match(url)) {
		case USER_PROFILES:
			qb.setTables(TABLE_NAME);
			// Only the whole-table case installs the projection map. The filtered cases leave it
			// unset, so their projection goes to SQL as the caller gave it.
			qb.setProjectionMap(USER_PROFILES_PROJECTION_MAP);
			break;

		case USER_PROFILES__ID:
			qb.setTables(TABLE_NAME);
			// Segment 1 is the id after user_profiles. It is joined unquoted, which relies on the
			// # pattern having admitted digits only. For user_profiles/42 the fragment is _id=42.
			qb.appendWhere("_id="+url.getPathSegments().get(1));
			break;
		case USER_PROFILES_EDUTORID:
			qb.setTables(TABLE_NAME);
			// Segment 2 is the value after the field name. getPathSegments returns it decoded, so
			// a%40b arrives as a@b. sqlEscapeString wraps the value in single quotes and doubles
			// any quote inside, so O'Neil becomes 'O''Neil' and the fragment edutorid='O''Neil'
			// stays one literal. Each field case below follows this shape with its own column.
			qb.appendWhere(EDUTORID+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_EMAIL:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(EMAIL+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_ENCRYPTED_PASSWORD:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(ENCRYPTED_PASSWORD+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_RESET_PASSWORD_TOKEN:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(RESET_PASSWORD_TOKEN+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_RESET_PASSWORD_SENT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(RESET_PASSWORD_SENT+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_REMEMBER_CREATED:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(REMEMBER_CREATED+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_SIGN_IN_COUNT:
			qb.setTables(TABLE_NAME);
			// The value from the URI is always compared as a quoted string literal, including for
			// count and id columns such as this one and the ones that follow.
			qb.appendWhere(SIGN_IN_COUNT+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_CURRENT_SIGN_IN_AT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(CURRENT_SIGN_IN_AT+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_LAST_SIGN_IN_AT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(LAST_SIGN_IN_AT+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_CURRENT_SIGN_IN_IP:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(CURRENT_SIGN_IN_IP+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_LAST_SIGN_IN_IP:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(LAST_SIGN_IN_IP+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_CREATED_AT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(CREATED_AT+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_UPDATED_AT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(UPDATED_AT+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_INSTITUTION_ID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(INSTITUTION_ID+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_CENTER_ID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(CENTER_ID+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_ACADEMIC_CLASS_ID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(ACADEMIC_CLASS_ID+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_SECTION_ID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(SECTION_ID+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_ROLLNO:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(ROLLNO+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_IS_ACTIVATED:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(IS_ACTIVATED+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_ROLE_ID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(ROLE_ID+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_IS_GROUP:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(IS_GROUP+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_IS_CLASS_TEACHER:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(IS_CLASS_TEACHER+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_TYPE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(TYPE+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_EXTRAS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(EXTRAS+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_SCHOOL_UID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(SCHOOL_UID+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_DATE_OF_BIRTH:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(DATE_OF_BIRTH+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_IS_ENROLLED:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(IS_ENROLLED+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILES_SYNC:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(SYNC+"="+DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		// Reached for NO_MATCH and for any code without a case here. Nothing has been read yet, so
		// the throw has no side effects on the database.
		default:
			throw new IllegalArgumentException("Unknown URL "
					+ url);
		}

		String orderBy;

		// TextUtils.isEmpty treats null and "" alike, so both fall back to DEFAULT_SORT_ORDER. Any
		// other string is passed through untouched as the ORDER BY clause.
		if (TextUtils.isEmpty(sort)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sort;
		}

		// The two nulls are GROUP BY and HAVING. The caller's selectionArgs bind only the
		// placeholders in the caller's selection, because the URI fragment holds its value as a
		// literal and has no placeholder.
		Cursor c = qb.query(mDB, projection, selection, selectionArgs, null,
				null, orderBy);

		// A cursor that registers its URI is flagged when notifyChange targets that URI, an
		// ancestor of it, or a descendant of it. So a cursor on CONTENT_URI hears inserts, which
		// notify CONTENT_URI/<id>, while a cursor on a field URI such as user_profiles/email/x
		// does not hear them.
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	/**
	 * Reports the MIME type for a URI without touching the database. The whole-table path gets the
	 * dir type, and the _id path and each field-value path get the item type, all with the same
	 * subtype. Unknown URIs throw, as in the other methods.
	 */
	@Override
	public String getType(Uri url) {
		switch (URL_MATCHER.match(url)) {
		case USER_PROFILES:
			return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.user_profiles";

		// The single-id case and every field case return this same item string, so changing the
		// type means editing each case.
		case USER_PROFILES__ID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_EDUTORID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_EMAIL:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_ENCRYPTED_PASSWORD:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_RESET_PASSWORD_TOKEN:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_RESET_PASSWORD_SENT:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_REMEMBER_CREATED:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_SIGN_IN_COUNT:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_CURRENT_SIGN_IN_AT:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_LAST_SIGN_IN_AT:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_CURRENT_SIGN_IN_IP:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_LAST_SIGN_IN_IP:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_CREATED_AT:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_UPDATED_AT:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_INSTITUTION_ID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_CENTER_ID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_ACADEMIC_CLASS_ID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_SECTION_ID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_ROLLNO:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_IS_ACTIVATED:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_ROLE_ID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_IS_GROUP:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_IS_CLASS_TEACHER:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_TYPE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_EXTRAS:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_SCHOOL_UID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_DATE_OF_BIRTH:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_IS_ENROLLED:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		case USER_PROFILES_SYNC:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";
		default:
			throw new IllegalArgumentException("Unknown URL "
					+ url);
		}
	}

	/**
	 * Adds one row and returns the URI of the new row. Only the whole-table URI is accepted.
	 * Posting to an id or field URI throws before anything is written, though the writable handle
	 * has already been fetched.
	 */
	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		ContentValues values;
		long rowID ;
		
		// The caller's ContentValues is copied instead of passed on, and a null argument becomes
		// an empty set, so values is never null in the switch below.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		switch (URL_MATCHER.match(url)) {
		case USER_PROFILES:
			// SQLiteDatabase.insert reports failure by returning -1, not by throwing, and the
			// check after the switch relies on that. The second argument is the database's
			// nullColumnHack parameter.
			rowID = mDB.insert(TABLE_NAME, TABLE_NAME, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		if (rowID > 0) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		// A non-positive id, including the -1 failure value, ends here. No change notification is
		// sent for a failed insert.
		throw new SQLException("Failed to insert row into " + url);
	}

	/**
	 * Removes the rows the URI selects, optionally narrowed by the caller's where clause, and
	 * returns how many were removed. For id and field URIs the URI condition comes first, and the
	 * caller's clause follows in parentheses after AND, so an OR inside it cannot widen the match.
	 * For example, user_profiles/42 with where email=? OR role_id=? becomes _id=42 AND (email=? OR
	 * role_id=?), and whereArgs bind only those two placeholders.
	 */
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		int count;
		String segment = "";
		switch (URL_MATCHER.match(url)) {
		case USER_PROFILES:
			// For the whole-table URI the caller's where goes to the database unchanged, so a null
			// where removes every row in the table.
			count = mDB.delete(TABLE_NAME, where, whereArgs);
			break;
		case USER_PROFILES__ID:
			// As in query, the id segment is joined unquoted because the # pattern admits only
			// digits. An empty where adds nothing, giving just _id=42.
			segment = url.getPathSegments().get(1);
			count = mDB.delete(
					TABLE_NAME,
					_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_EDUTORID:
			// The field value is quoted and escaped before it is joined. For example,
			// user_profiles/edutorid/X with no where deletes rows matching edutorid='X'. Each
			// field case that follows repeats this with its own column.
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					EDUTORID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_EMAIL:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					EMAIL
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_ENCRYPTED_PASSWORD:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					ENCRYPTED_PASSWORD
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_RESET_PASSWORD_TOKEN:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					RESET_PASSWORD_TOKEN
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_RESET_PASSWORD_SENT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					RESET_PASSWORD_SENT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_REMEMBER_CREATED:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					REMEMBER_CREATED
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_SIGN_IN_COUNT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					SIGN_IN_COUNT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_CURRENT_SIGN_IN_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					CURRENT_SIGN_IN_AT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_LAST_SIGN_IN_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					LAST_SIGN_IN_AT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_CURRENT_SIGN_IN_IP:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					CURRENT_SIGN_IN_IP
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_LAST_SIGN_IN_IP:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					LAST_SIGN_IN_IP
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_CREATED_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					CREATED_AT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_UPDATED_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					UPDATED_AT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_INSTITUTION_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					INSTITUTION_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_CENTER_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					CENTER_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_ACADEMIC_CLASS_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					ACADEMIC_CLASS_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_SECTION_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					SECTION_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_ROLLNO:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			// A URI value containing a quote, such as 12'A, becomes rollno='12''A', so the quote
			// cannot end the literal early and change the clause.
			count = mDB.delete(
					TABLE_NAME,
					ROLLNO
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_IS_ACTIVATED:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					IS_ACTIVATED
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_ROLE_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					ROLE_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_IS_GROUP:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					IS_GROUP
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_IS_CLASS_TEACHER:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					IS_CLASS_TEACHER
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_TYPE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					TYPE
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_EXTRAS:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					EXTRAS
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_SCHOOL_UID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					SCHOOL_UID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_DATE_OF_BIRTH:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					DATE_OF_BIRTH
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_IS_ENROLLED:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					IS_ENROLLED
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_SYNC:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					SYNC
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		// Throws before any row is touched, so no notification is sent for an unrecognised URI.
		default:
			throw new IllegalArgumentException("Unknown URL "
					+ url);
		}

		// Sent after every matched delete, even when count is 0. It targets the request URI, so
		// cursors registered on it, on its ancestors such as CONTENT_URI, or on its descendants
		// are flagged to refresh.
		getContext().getContentResolver().notifyChange(url, null);

		// This is the count the database reports for the delete, so for a field URI it can be more
		// than one, and 0 when nothing matched.
		return count;

	}

	/**
	 * Changes the columns in values for the rows the URI selects, and returns how many rows
	 * changed. It builds its WHERE the same way delete does, so the URI condition is ANDed with
	 * the caller's parenthesised clause. values must not be null or empty, because
	 * SQLiteDatabase.update throws IllegalArgumentException in that case.
	 */
	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();

		int count;
		String segment = "";
		switch (URL_MATCHER.match(url)) {
		case USER_PROFILES:
			// For the whole-table URI the caller's where is used as it is, so a null where applies
			// values to every row.
			count = mDB.update(TABLE_NAME, values, where, whereArgs);
			break;
		case USER_PROFILES__ID:
			// The id is joined unquoted, as in query and delete, and the # pattern keeps it
			// numeric. For user_profiles/42 with a where of sync=? the clause is _id=42 AND
			// (sync=?).
			segment = url.getPathSegments().get(1);
			count = mDB.update(
					TABLE_NAME,
					values,
					_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_EDUTORID:
			// The field value is escaped and quoted before it is joined, the same as in delete.
			// Each field case below differs only in the column named before the = sign.
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					EDUTORID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_EMAIL:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					EMAIL
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_ENCRYPTED_PASSWORD:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					ENCRYPTED_PASSWORD
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_RESET_PASSWORD_TOKEN:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					RESET_PASSWORD_TOKEN
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_RESET_PASSWORD_SENT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					RESET_PASSWORD_SENT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_REMEMBER_CREATED:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					REMEMBER_CREATED
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_SIGN_IN_COUNT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					SIGN_IN_COUNT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_CURRENT_SIGN_IN_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					CURRENT_SIGN_IN_AT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_LAST_SIGN_IN_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					LAST_SIGN_IN_AT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_CURRENT_SIGN_IN_IP:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					CURRENT_SIGN_IN_IP
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_LAST_SIGN_IN_IP:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					LAST_SIGN_IN_IP
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_CREATED_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					CREATED_AT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_UPDATED_AT:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					UPDATED_AT
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_INSTITUTION_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					INSTITUTION_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_CENTER_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					CENTER_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_ACADEMIC_CLASS_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					ACADEMIC_CLASS_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_SECTION_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					SECTION_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_ROLLNO:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					ROLLNO
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_IS_ACTIVATED:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					IS_ACTIVATED
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_ROLE_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					ROLE_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_IS_GROUP:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					IS_GROUP
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_IS_CLASS_TEACHER:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					IS_CLASS_TEACHER
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_TYPE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					TYPE
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_EXTRAS:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					EXTRAS
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_SCHOOL_UID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					SCHOOL_UID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_DATE_OF_BIRTH:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					DATE_OF_BIRTH
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_IS_ENROLLED:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					IS_ENROLLED
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILES_SYNC:
			// This last field case has the same shape as the others. A new field needs a matching
			// code constant, a matcher pattern, and a case in query, getType, delete and update,
			// or its URI throws in the method that lacks the case.
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					SYNC
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		// Throws before any write, so an unrecognised URI changes nothing and sends no
		// notification.
		default:
			throw new IllegalArgumentException("Unknown URL "
					+ url);
		}

		// As in delete, the request URI is notified after every matched update, even when no row
		// changed.
		getContext().getContentResolver().notifyChange(url, null);

		// This is the number of rows the database reports as changed, which for a field URI can be
		// more than one.
		return count;
	}

}
