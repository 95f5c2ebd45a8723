package com.altelin.userprofiles.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user database behind UserProfilesContentProvider, ProfileDataContentProvider and
 * PowerchipContentProvider. A user row is keyed by its edutorid (the altelin id).
 */
public class DataHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "userprofiles.db";
	private static final int DATABASE_VERSION = 1;

	/** Whether onCreate lays out the tables of a new database file; the providers pass true. */
	private final boolean createTables;

	public DataHelper(Context context, boolean createTables) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.createTables = createTables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (!createTables) {
			return;
		}
		db.execSQL("CREATE TABLE user_profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, edutorid TEXT NOT NULL,"
				+ " email TEXT, encrypted_password TEXT, reset_password_token TEXT, reset_password_sent INTEGER,"
				+ " remember_created INTEGER, sign_in_count INTEGER, current_sign_in_at INTEGER, last_sign_in_at INTEGER,"
				+ " current_sign_in_ip TEXT, last_sign_in_ip TEXT, created_at INTEGER, updated_at INTEGER,"
				+ " institution_id INTEGER, center_id INTEGER, academic_class_id INTEGER, section_id INTEGER, rollno TEXT,"
				+ " is_activated INTEGER, role_id INTEGER, is_group INTEGER, is_class_teacher INTEGER, type TEXT,"
				+ " extras TEXT, school_uid TEXT, date_of_birth TEXT, is_enrolled INTEGER, sync INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE profile_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, surname TEXT, middlename TEXT,"
				+ " firstname TEXT, gender TEXT, address TEXT, parent_email TEXT, height REAL, weight REAL,"
				+ " blood_group TEXT, user_id INTEGER, created_at INTEGER, updated_at INTEGER, photo_file_name TEXT,"
				+ " photo_content_type TEXT, photo_file_size REAL, photo_updated_at INTEGER, parent_mobile TEXT,"
				+ " alternateemail TEXT, website TEXT, phone TEXT, web_screenname TEXT, device_screenname TEXT,"
				+ " sync INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE powerchip (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, serial TEXT,"
				+ " available_blocks INTEGER, block_count INTEGER, block_size INTEGER, free_blocks INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
