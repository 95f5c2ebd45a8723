/*
 * Builds a subject row from one comma-separated line holding a date, a period and a subject name.
 * The subject name is resolved to an id in the subjects provider, and a new subject is inserted
 * when none matches. The context constructor stamps the metadata and runs processLine, whose third
 * token triggers the provider lookup through getSubjectId. getContextValues then turns the parsed
 * fields into a row for another table, keyed by subject_id.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class SubjectEntry {

	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.subjectscontentprovider";
	private static final String TABLE_NAME = "subjects";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	
	public String subjectName;
	public String period;
	/**
	 * Milliseconds since the epoch for the parsed date, or null when the first token was missing
	 * or could not be parsed.
	 */
	public Long timeInMillis;
	public int subjectId = 0;
	//metadata colums 
	public int user_id;
	public long createdAt;
	public long updatedAt;
	public Integer edit;
	public String extras;

	private Context mContext;
	
	public SubjectEntry()
	{
		super();
	}
	
	public SubjectEntry(Context mContext, String csvLine, int userId) {
		
		this.user_id = userId;
		// Seconds, not milliseconds, since the epoch.
		this.createdAt = (Calendar.getInstance().getTimeInMillis()/1000);
		this.updatedAt = 0;
		this.edit = 0;
		this.extras = null;
	
		this.mContext = mContext;

		if (csvLine != null) {
			processLine(csvLine);
		}
		
	}
	
	/**
	 * Tokens are read by position: first the date, second the period, third the subject name; any
	 * further tokens are ignored. StringTokenizer skips empty fields, so "01-11-2013,,Maths"
	 * yields only two tokens and Maths lands in period. Reaching a third token needs mContext,
	 * which only the context constructor sets.
	 */
	public void processLine(String csvLine) {
		StringTokenizer st = new StringTokenizer(csvLine, ",");
		int placeHolder = 0;
		while (st.hasMoreElements()) {
			placeHolder++;
			String nextToken = st.nextToken();
			switch (placeHolder) {
			case 1: {
				Calendar c = getCalendarDate(nextToken);
				if(c != null){
					long ll = c.getTimeInMillis();
					timeInMillis = new Long(ll);
				}
				break;
			}
			case 2: {
				this.period = nextToken;
				break;
			}
			case 3: {
				this.subjectName = nextToken;
				ContentResolver cr = mContext.getContentResolver();
				int ret = getSubjectId(cr);
				// With no matching subject, insert one and then query again, so that subjectId
				// holds the id the provider assigned.
				if(ret == -1){
					ContentValues values = new ContentValues();
					values.put("subject_name", subjectName);
					values.put("teacher_name", "altelin");
					cr.insert(CONTENT_URI, values);
					ret = getSubjectId(cr);
					subjectId = ret;
				}else{
					subjectId = ret;
				}
				break;
			}
			}
		}

	}

	/**
	 * Returns the _id of the first row whose subject_name matches, or -1 when the cursor is null
	 * or reading it fails, as on an empty result.
	 */
	private int getSubjectId(ContentResolver cr) {
		String[] projection = { "_id", "subject_name", "teacher_name" };
		String selection = "subject_name =?";
		String[] selectionArgs = { subjectName };

		int ret = -1;
		Cursor c = cr.query(CONTENT_URI, projection, selection, selectionArgs, null);
		if (c != null) {
			try {
				c.moveToFirst();
				ret = c.getInt(0);
			} catch (Exception e) {
				ret = -1;
			} finally {
				c.close();
			}
		}
		return ret;
	}


	public ContentValues getContextValues(){
		ContentValues values = new ContentValues();
		values.put("user_id", user_id);
		values.put("edit", 0);
		values.put("date", timeInMillis);
		try{
			// A null or non-numeric period falls back to 1.
			values.put("period", Integer.parseInt(period));
		}catch(Exception ex){
			values.put("period", 1);
		}
		values.put("subject_id", subjectId);
		values.put("_type", 1);
	
		return values;
	}
	public Calendar getCalendarDate(String date){
		Calendar calendar = null;
		try{
		// Format: 01-11-2013
			String[] us = date.split("-");
			int year = new Integer(us[2]);
			// Calendar months are zero-based, so "11" becomes 10, which is November.
			int month = new Integer(us[1])-1;
			int day = new Integer(us[0]);
			calendar = GregorianCalendar.getInstance();
			// Clearing first zeroes the time fields, so the result is midnight in the default time
			// zone rather than carrying the current time of day.
			calendar.clear();
			calendar.set(year, month, day);
		}catch(Exception ex){
			calendar = null;
		}
		
		return calendar;
	}

}
