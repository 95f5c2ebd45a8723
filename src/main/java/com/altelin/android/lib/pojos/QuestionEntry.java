/*
 * Maps one question row between an assessment content provider table and a plain object. The same
 * table name is exposed under two authorities, and the two readers differ only in which of the two
 * URIs they query. Both readers build objects with the full constructor, while getContentValues
 * turns an object back into values for all twelve columns. toString renders the object as Gson
 * JSON.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class QuestionEntry implements Serializable {

	private static final long serialVersionUID = 4378479475119311257L;

	private static final String AUTHORITY = "com.b2c.cengage"
			+ ".com.altelin.common.app.assessment.contentproviders.questiontablecontentprovider";

	private static final String AUTHORITY_OPENFORMAT = "com.altelin"
			+ ".common.app.assessment.contentproviders.questiontablecontentprovider";

	private static final String TABLE_NAME = "questiontable";

	public static final Uri CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	/**
	 * Second URI for the same table name under the open-format authority; getQuestionsOpenFormat
	 * reads it, while getQuestionsNormal reads CONTENT_URI.
	 */
	public static final Uri CONTENT_URI_OPENFORMAT = Uri
			.parse("content://" + AUTHORITY_OPENFORMAT + "/" + TABLE_NAME);

	/**
	 * Text values meant for the status column.
	 */
	public static String STATUS_SAVED = "Question_saved";
	public static String STATUS_DELETED = "Question_deleted";

	/**
	 * All twelve columns, requested by both readers; PROJECTION lacks last_modified, extras2 and
	 * edit, which those readers fetch.
	 */
	public static String[] PROJECTION_ALL = { "question_no", "status", "uri",
			"last_modified", "skills", "difficulty", "score", "extras1",
			"extras2", "edit", "answer", "uid" };

	public static String[] PROJECTION = { "question_no", "status", "uri",
			"skills", "difficulty", "score", "extras1", "answer", "uid" };

	public String status;
	public String uri;
	public String skills;
	public int difficulty;
	public int score;
	public String extras1;
	public String extras2;
	public String answer;
	public String uid;
	public String edit;

	/**
	 * Private and transient, so it is hidden from Gson and Java serialization, yet it is still set
	 * by both constructors and written by getContentValues.
	 */
	private transient long last_modified;

	public int question_no;

	public QuestionEntry() {
	}

	/**
	 * Builds a new question: pContent_id is stored in uri and pExtras in extras1, last_modified is
	 * stamped with the current time in seconds by truncating division, and edit and extras2 stay
	 * null.
	 */
	public QuestionEntry(int pQuestion_no, String pContent_id, String pStatus,
			String pSkills, int pDifficulty, int pScore, String pExtras,
			String answer, String uid) {
		this.question_no = pQuestion_no;
		this.status = pStatus;
		this.uri = pContent_id;
		this.skills = pSkills;
		this.difficulty = pDifficulty;
		this.score = pScore;
		this.extras1 = pExtras;
		Calendar currentCalender = Calendar.getInstance();
		long currentTimeinmillis = currentCalender.getTimeInMillis();
		this.last_modified = currentTimeinmillis / 1000;
		this.answer = answer;
		this.uid = uid;
	}

	/**
	 * Full constructor used by the readers, taking every column including the stored
	 * last_modified.
	 */
	public QuestionEntry(String uid, int question_no, String uri,
			String skills, int difficulty, int score, String status,
			String edit, long last_modified, String answer, String extras1,
			String extras2) {
		super();
		this.uid = uid;
		this.question_no = question_no;
		this.uri = uri;
		this.skills = skills;
		this.difficulty = difficulty;
		this.score = score;
		this.status = status;
		this.edit = edit;
		this.last_modified = last_modified;
		this.answer = answer;
		this.extras1 = extras1;
		this.extras2 = extras2;
	}

	/**
	 * Writes all twelve columns, nulls included, so an update with these values overwrites every
	 * column of the matched rows.
	 */
	public static ContentValues getContentValues(QuestionEntry question) {
		ContentValues values = new ContentValues();

		values.put("question_no", question.question_no);
		values.put("status", question.status);
		values.put("uri", question.uri);
		values.put("skills", question.skills);
		values.put("difficulty", question.difficulty);
		values.put("score", question.score);
		values.put("last_modified", question.last_modified);
		values.put("answer", question.answer);
		values.put("uid", question.uid);
		values.put("edit", question.edit);
		values.put("extras1", question.extras1);
		values.put("extras2", question.extras2);

		return values;
	}

	/**
	 * Reads every row from CONTENT_URI; returns null when no cursor comes back and an empty list
	 * when the table is empty.
	 */
	public static ArrayList<QuestionEntry> getQuestionsNormal(
			Context context) {
		ArrayList<QuestionEntry> questions = null;
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
				PROJECTION_ALL, null, null, null);
		if (cursor == null) {
			return null;
		} else {
			questions = new ArrayList<QuestionEntry>();

			if (cursor.moveToFirst()) {

				do {
					QuestionEntry question = new QuestionEntry(
							cursor.getString(cursor.getColumnIndex("uid")),
							cursor.getInt(cursor.getColumnIndex("question_no")),
							cursor.getString(cursor.getColumnIndex("uri")),
							cursor.getString(cursor.getColumnIndex("skills")),
							cursor.getInt(cursor.getColumnIndex("difficulty")),
							cursor.getInt(cursor.getColumnIndex("score")),
							cursor.getString(cursor.getColumnIndex("status")),
							cursor.getString(cursor.getColumnIndex("edit")),
							cursor.getLong(cursor
									.getColumnIndex("last_modified")),
							cursor.getString(cursor.getColumnIndex("answer")),
							cursor.getString(cursor.getColumnIndex("extras1")),
							cursor.getString(cursor.getColumnIndex("extras2")));

					questions.add(question);
				} while (cursor.moveToNext());
			}
			cursor.close();

		}

		return questions;
	}
	
	/**
	 * Same as getQuestionsNormal but queries CONTENT_URI_OPENFORMAT.
	 */
	public static ArrayList<QuestionEntry> getQuestionsOpenFormat(
			Context context) {
		ArrayList<QuestionEntry> questions = null;
		Cursor cursor = context.getContentResolver().query(CONTENT_URI_OPENFORMAT,
				PROJECTION_ALL, null, null, null);
		if (cursor == null) {
			return null;
		} else {
			questions = new ArrayList<QuestionEntry>();

			if (cursor.moveToFirst()) {

				do {
					QuestionEntry question = new QuestionEntry(
							cursor.getString(cursor.getColumnIndex("uid")),
							cursor.getInt(cursor.getColumnIndex("question_no")),
							cursor.getString(cursor.getColumnIndex("uri")),
							cursor.getString(cursor.getColumnIndex("skills")),
							cursor.getInt(cursor.getColumnIndex("difficulty")),
							cursor.getInt(cursor.getColumnIndex("score")),
							cursor.getString(cursor.getColumnIndex("status")),
							cursor.getString(cursor.getColumnIndex("edit")),
							cursor.getLong(cursor
									.getColumnIndex("last_modified")),
							cursor.getString(cursor.getColumnIndex("answer")),
							cursor.getString(cursor.getColumnIndex("extras1")),
							cursor.getString(cursor.getColumnIndex("extras2")));

					questions.add(question);
				} while (cursor.moveToNext());
			}
			cursor.close();

		}

		return questions;
	}

	/**
	 * The Gson output leaves out last_modified because it is transient.
	 */
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);

	}
}
