/*
 * Read-only ContentProvider over the estimator table of a planner database kept at the chip mount
 * point. onCreate locates the database file, resolving its path through NCIS when
 * Constants.CHIP_TYPE_OPEN_ENCRYPTED is set, and builds a PlannerDataHelper; query repeats that
 * setup while dbHelper is null. URIs match the whole table, a numeric _id or a uri value. insert
 * returns null and update and delete return 0 without touching data.
 */
package com.altelin.android.content.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.PlannerDataHelper;
import com.altelin.android.lib.pojos.Powerchip;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * Read-only content provider for the planner estimator data.
 */
public class AltelinPlannerEstimatorContentProvider extends ContentProvider {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.edutorplannerestimatorcontentprovider";

	/** The Constant EDUTORPLANNER. */
	private static final int EDUTORPLANNER = 1;

	/** The Constant EDUTORPLANNER_ID. */
	private static final int EDUTORPLANNER_ID = 2;

	/** The Constant EDUTORPLANNER_URI. */
	private static final int EDUTORPLANNER_URI = 3;

	/** The Constant _ID. */
	public static final String _ID = "_id";

	/** The Constant URI. */
	public static final String URI = "uri";

	/** The Constant DURATION. */
	public static final String DURATION = "durationInSec";

	/** The Constant DEFAULT_SORT_ORDER. */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	// ===========================================================
	// Fields
	// ===========================================================

	/** The Constant URL_MATCHER. */
	private static final UriMatcher URL_MATCHER;

	/** The estimator table's projection map. */
	private static HashMap<String, String> ESTIMATOR_PROJECTION_MAP;

	/**
	 * The table name, in lower case, also forms the URI paths.
	 */
	private static final String TABLE_NAME = "estimator";

	/**
	 * Stays null until onCreate succeeds; query treats null as a cue to retry setup.
	 */
	private PlannerDataHelper dbHelper;

	static {

		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), EDUTORPLANNER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", EDUTORPLANNER_ID);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/uri/*", EDUTORPLANNER_URI);


		// Maps each exposed column to itself; query applies it only for the whole-table match.
		ESTIMATOR_PROJECTION_MAP = new HashMap<String, String>();
		ESTIMATOR_PROJECTION_MAP.put(_ID, _ID);

		ESTIMATOR_PROJECTION_MAP.put(URI, URI);

		ESTIMATOR_PROJECTION_MAP.put(DURATION, DURATION);

	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		final String ALTELIN_DB_NAME = "PlanEstimator.db";
		boolean isDBCreated = false;

		// Setup returns false when there is no mount point or the chip fails isValidPowerchip, and
		// query can try again later.
		String mMountPoint = DeviceUtils.getEduchipMountPoint(getContext());
		if(mMountPoint == null || !Powerchip.isValidPowerchip(getContext(), false)) {
			return isDBCreated;
		}

		String mDBPath = mMountPoint +"/";
		String mDBName = ALTELIN_DB_NAME;

		try {
			// When the file exists, its path is replaced by getOfsFilePath and split into
			// directory and name for PlannerDataHelper; for /mnt/x/plan.db the name is plan.db and
			// the path /mnt/x/. If the file is absent, the mount-point path and default name stay.
			if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
				File mDB = new File(mDBPath + ALTELIN_DB_NAME);
				if (mDB.exists()) {
					EncContentInfo eci = NCIS.handleNCISFilePath(mDB, getContext());
					mDBPath = eci.getOfsFilePath();

					String[] strings = mDBPath.split("/");
					int length = strings.length;

					mDBName = strings[length - 1];
					mDBPath = mDBPath.replace(mDBName, "");

				}


			}
		} catch(FileNotFoundException fne) {
			// A FileNotFoundException during path resolution ends setup with false and leaves
			// dbHelper null.
			Log.d("Estimator", "Planner estimator Db file not found");
			if(Constants.DEBUG) {
				fne.printStackTrace();
			}
			return isDBCreated;
		}

		dbHelper = new PlannerDataHelper(getContext(), true, mDBName, mDBPath);
		// A constructor never yields null, so reaching this point makes onCreate return true.
		if (dbHelper != null) isDBCreated = true;
		return isDBCreated;
	}

@Override
public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sort)
{

	Cursor c = null;

	// onCreate runs only while dbHelper is null; if it still fails, query returns null instead of
	// a cursor.
	if (dbHelper != null || onCreate()) {
		final SQLiteDatabase mDB = dbHelper.getReadableDatabase();
		if (mDB != null) {
			// Logs each table name from sqlite_master as a diagnostic; the result does not affect
			// the query.
			Cursor cursor = mDB.rawQuery("SELECT * FROM sqlite_master", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Log.d("Estimator", "Count: " + cursor.getString(cursor.getColumnIndex("tbl_name")));
				} while (cursor.moveToNext());
				cursor.close();
			} else {
				Log.d("Estimator", "cursor null");
			}


			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();


			switch (URL_MATCHER.match(url)) {
				case EDUTORPLANNER:
					qb.setTables(TABLE_NAME);
					qb.setProjectionMap(ESTIMATOR_PROJECTION_MAP);
					break;

				case EDUTORPLANNER_ID:
					qb.setTables(TABLE_NAME);
					// For estimator/5 the segments are estimator and 5, so this appends _id=5; the
					// # pattern guarantees digits.
					qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
					break;


				case EDUTORPLANNER_URI:
					qb.setTables(TABLE_NAME);
					qb.appendWhere(URI + "=");
					// For estimator/uri/abc, segment 2 is abc, appended as an escaped SQL string
					// literal.
					qb.appendWhereEscapeString(url.getPathSegments().get(2));
					break;
				default:
					throw new IllegalArgumentException("Unknown URL " + url);
			}

			// If no sort order is specified use the default
			String orderBy;
			// A null or empty sort falls back to _id ASC.
			if (TextUtils.isEmpty(sort)) {
				orderBy = DEFAULT_SORT_ORDER;
			} else {
				orderBy = sort;
			}

			c = qb.query(mDB, projection, selection, selectionArgs, null, null, orderBy);

			// Tell the cursor what uri to watch, so it knows when its source data changes
			c.setNotificationUri(getContext().getContentResolver(), url);
		}
	}


	return c;
}

	// ===========================================================
	// Methods
	// ===========================================================

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Delete removes nothing and always reports 0 rows.
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri url) {
		// The whole-table match reports a dir type; id and uri matches report an item type.
		switch (URL_MATCHER.match(url)) {
			case EDUTORPLANNER:
				return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.edutorcontentlogical";

			case EDUTORPLANNER_ID:
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";

			case EDUTORPLANNER_URI:
				return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri url, ContentValues values) {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update (Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
