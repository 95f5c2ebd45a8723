package com.altelin.assessment.datahelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The assessment database behind QuestiontableContentProvider (saved questions),
 * ScorecardtableContentProvider (test results, sent to the server while sync is 1) and
 * TestConfigurationsContentProvider (test windows received with messages).
 */
public class DataHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "assessment.db";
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
		db.execSQL("CREATE TABLE questiontable (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, question_no INTEGER,"
				+ " uri TEXT NOT NULL, skills TEXT, difficulty INTEGER, score INTEGER, status TEXT, edit TEXT,"
				+ " last_modified INTEGER, answer TEXT, extras1 TEXT, extras2 TEXT)");
		db.execSQL("CREATE TABLE scorecardtable (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, uid TEXT,"
				+ " publish_id TEXT, version_number REAL, display_name TEXT, uri TEXT NOT NULL, marks REAL,"
				+ " attempt TEXT, class TEXT, edit TEXT, last_modified INTEGER, percentage REAL,"
				+ " time_taken_per_question TEXT, play_order TEXT, attempt_order TEXT, params TEXT, bookid TEXT,"
				+ " questions_attempt_data TEXT, extras1 TEXT, extras2 TEXT, sync INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE test_configurations (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT,"
				+ " group_id TEXT, start_time TEXT, end_time TEXT, topper_mark TEXT, class_average TEXT, status TEXT,"
				+ " created_at TEXT, updated_at TEXT, published TEXT, created_by TEXT, body_message TEXT, uid TEXT,"
				+ " test_type TEXT, uri TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
