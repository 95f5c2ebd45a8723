package com.altelin.android.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * The planner's PlanEstimator.db on the content card, behind
 * AltelinPlannerEstimatorContentProvider: how long each item (by its uri) takes to study.
 */
public class PlannerDataHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	/** Whether onCreate lays out the table when the file is new; the provider passes true. */
	private final boolean createTables;

	/**
	 * @param dbName file name, e.g. PlanEstimator.db
	 * @param dbPath the folder holding it (the card's mount point)
	 */
	public PlannerDataHelper(Context context, boolean createTables, String dbName, String dbPath) {
		super(context, dbPath == null ? dbName : new File(dbPath, dbName).getAbsolutePath(), null, DATABASE_VERSION);
		this.createTables = createTables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (!createTables) {
			return;
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS estimator (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT NOT NULL,"
				+ " durationInSec INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
