/*
 * Represents one score card row, mapping provider rows to objects, objects back to ContentValues,
 * and objects to JSON. The two query methods read every row with PROJECTION_ALL, look up each
 * column by name, and pass the values to the full constructor in its parameter order.
 * getContentValues reverses that mapping for writes. The constructor copies last_modified into
 * submission_time, and getContentValues writes submission_time back to the last_modified column,
 * so the stored timestamp round-trips through submission_time.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class TestResultEntry implements Serializable {
	private static final long serialVersionUID = -7225084989032405464L;
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.common.app.assessment.contentproviders.scorecardtablecontentprovider";
	private static final String TABLE_NAME = "scorecardtable";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	/**
	 * Built from the same authority and table as CONTENT_URI, so both query methods read the same
	 * rows.
	 */
	public static final Uri CONTENT_URI_OPENFORMAT = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	public int user_id;
	public String uri;
	/**
	 * Private, so here it is set only through the constructor and read only by getContentValues.
	 */
	private float marks;
	public String attempt;
	public String test_type;
	public float percentage;
	/**
	 * Transient, so Java serialization and the Gson output of toString carry this timestamp only
	 * through submission_time.
	 */
	public transient long last_modified;
	public long submission_time;              
	public String time_taken_per_question;
	public String publish_id;       
	public transient String edit;
	public String uid;
	public double version_number;
	public String play_order;
	public String params = "";
	public transient String bookid = "";
	public transient String questions_attempt_data = "";
	public String extras1;
	public transient String extras2;
	public String attempt_order;

	/**
	 * Column names for queries. test_type is stored in the class column, and display_name is
	 * requested but not read into any field.
	 */
	public static String[] PROJECTION_ALL = { "user_id", "uri", "marks", "attempt", "class", "percentage",
			"time_taken_per_question", "last_modified", "display_name", "edit", "uid", "version_number", "play_order",
			"params", "bookid", "questions_attempt_data", "extras1", "extras2", "attempt_order", "publish_id" };
	
	TestResultEntry() {

	}

	/**
	 * The arguments follow the order in which both query methods pass cursor columns, so changing
	 * this order means changing both call sites.
	 */
	public TestResultEntry(int user_id, String uri, float marks, String attempt, String test_type, float percentage,
			long last_modified, String time_taken_per_question,
			String edit, String uid, double version_number, String play_order, String params, String bookid,
			String questions_attempt_data, String extras1, String extras2, String attempt_order, String publish_id) {
		super();
		this.user_id = user_id;
		this.uri = uri;
		this.marks = marks;
		this.attempt = attempt;
		this.test_type = test_type;
		this.percentage = percentage;
		this.last_modified = last_modified;
		this.submission_time = last_modified;
		this.time_taken_per_question = time_taken_per_question;
		this.edit = edit;
		this.uid = uid;
		this.version_number = version_number;
		this.play_order = play_order;
		this.params = params;
		this.bookid = bookid;
		this.questions_attempt_data = questions_attempt_data;
		this.extras1 = extras1;
		this.extras2 = extras2;
		this.attempt_order = attempt_order;
		this.publish_id = publish_id;

	}

	public static ContentValues getContentValues(TestResultEntry sde) {
		ContentValues scoreValues = new ContentValues();
		scoreValues.put("user_id", sde.user_id);
		scoreValues.put("uri", sde.uri);
		scoreValues.put("marks", sde.marks);
		scoreValues.put("attempt", sde.attempt);
		// The test_type field maps to the column named class.
		scoreValues.put("class", sde.test_type);

		// A null edit is stored as the literal string "edit".
		if (sde.edit != null) {
			scoreValues.put("edit", sde.edit);
		} else {
			scoreValues.put("edit", "edit");
		}

		scoreValues.put("percentage", sde.percentage);
		scoreValues.put("time_taken_per_question", sde.time_taken_per_question);

		scoreValues.put("uid", sde.uid);
		scoreValues.put("version_number", sde.version_number);
		scoreValues.put("play_order", sde.play_order);
		
		scoreValues.put("params", sde.params);
		scoreValues.put("bookid", sde.bookid);
		scoreValues.put("questions_attempt_data", sde.questions_attempt_data);
		scoreValues.put("extras1", sde.extras1);
		scoreValues.put("extras2", sde.extras2);
		scoreValues.put("attempt_order", sde.attempt_order);
		scoreValues.put("publish_id", sde.publish_id);

		// last_modified is written from submission_time, which the constructor set from that same
		// column's value.
		scoreValues.put("last_modified", sde.submission_time);

		return scoreValues;
	}

	/**
	 * Returns null when the provider gives no cursor and an empty list when it has no rows.
	 * Otherwise it returns one entry per row, in cursor order.
	 */
	public static ArrayList<TestResultEntry> getTestScoresNormal(Context mContext) {

		ContentResolver cr = mContext.getContentResolver();

		// query all scores
		Cursor c = cr.query(CONTENT_URI, PROJECTION_ALL, null, null, null);
		ArrayList<TestResultEntry> scores;

		if (c == null) {
			scores = null;
		} else {
			scores = new ArrayList<TestResultEntry>();

			// moveToFirst returns false on an empty cursor, so the do-while body runs only when at
			// least one row exists.
			if (c.moveToFirst()) {
				do {
					TestResultEntry sc = new TestResultEntry(c.getInt(c
							.getColumnIndex("user_id")), c.getString(c
							.getColumnIndex("uri")), c.getFloat(c
							.getColumnIndex("marks")), c.getString(c
							.getColumnIndex("attempt")), c.getString(c
							.getColumnIndex("class")), c.getFloat(c
							.getColumnIndex("percentage")), c.getLong(c
							.getColumnIndex("last_modified")), c.getString(c
							.getColumnIndex("time_taken_per_question")), c
							.getString(c.getColumnIndex("edit")), c.getString(c
							.getColumnIndex("uid")), c.getDouble(c
							.getColumnIndex("version_number")), c.getString(c
							.getColumnIndex("play_order")),
					
							c.getString(c
							.getColumnIndex("params")),
								c.getString(c
							.getColumnIndex("bookid")),
								c.getString(c
							.getColumnIndex("questions_attempt_data")),
								c.getString(c
							.getColumnIndex("extras1")),
								c.getString(c
							.getColumnIndex("extras2")), c.getString(c
							.getColumnIndex("attempt_order")),
							c.getString(c
							.getColumnIndex("publish_id")));

					scores.add(sc);
				} while (c.moveToNext());
			}
			c.close();
		}
		return scores;
	}
	
	/**
	 * Same mapping as getTestScoresNormal, but the query goes through CONTENT_URI_OPENFORMAT.
	 */
	public static ArrayList<TestResultEntry> getTestScoresOpenFormat(Context mContext) {

		ContentResolver cr = mContext.getContentResolver();

		// query all scores
		Cursor c = cr.query(CONTENT_URI_OPENFORMAT, PROJECTION_ALL, null, null, null);
		ArrayList<TestResultEntry> scores;

		if (c == null) {
			scores = null;
		} else {
			scores = new ArrayList<TestResultEntry>();

			if (c.moveToFirst()) {
				do {
					TestResultEntry sc = new TestResultEntry(c.getInt(c
							.getColumnIndex("user_id")), c.getString(c
							.getColumnIndex("uri")), c.getFloat(c
							.getColumnIndex("marks")), c.getString(c
							.getColumnIndex("attempt")), c.getString(c
							.getColumnIndex("class")), c.getFloat(c
							.getColumnIndex("percentage")), c.getLong(c
							.getColumnIndex("last_modified")), c.getString(c
							.getColumnIndex("time_taken_per_question")), c
							.getString(c.getColumnIndex("edit")), c.getString(c
							.getColumnIndex("uid")), c.getDouble(c
							.getColumnIndex("version_number")), c.getString(c
							.getColumnIndex("play_order")),
					
							c.getString(c
							.getColumnIndex("params")),
								c.getString(c
							.getColumnIndex("bookid")),
								c.getString(c
							.getColumnIndex("questions_attempt_data")),
								c.getString(c
							.getColumnIndex("extras1")),
								c.getString(c
							.getColumnIndex("extras2")), c.getString(c
							.getColumnIndex("attempt_order")),
							c.getString(c
							.getColumnIndex("publish_id")));

					scores.add(sc);
				} while (c.moveToNext());
			}
			c.close();
		}
		return scores;
	}
	
	/**
	 * Returns the row count, or -1 when the provider returns no cursor. It returns 0 when the
	 * query throws, since the exception is only printed.
	 */
	public static int getNumOfRows(Context mContext){
		int numOfRows = 0;
		ContentResolver cr = mContext.getContentResolver();
		
		Cursor c = null;
		try{
			c = cr.query(CONTENT_URI, PROJECTION_ALL, null, null, null);
		
			if(c==null){
				numOfRows = -1;
			}else{
				numOfRows = c.getCount();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null) c.close();
		}
		return numOfRows;
	}
	/**
	 * Gson includes private fields but skips transient ones. So marks appears, while
	 * last_modified, edit, bookid, questions_attempt_data and extras2 do not.
	 */
	public String toString(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
