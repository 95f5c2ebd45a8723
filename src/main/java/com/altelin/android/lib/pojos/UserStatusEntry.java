/*
 * Maps rows of the user_status content provider table to plain objects and back, keyed by
 * altelin_id. The readers getUser, getUsers and getUserforScreenname query CONTENT_URI with
 * PROJECTION and build entries by column name. The writers turn an entry into ContentValues with
 * getContentValues. updateUserStatus is the path for changing who is logged in: it inserts or
 * overwrites the given user's row, sets login_status to 0 on rows with a different altelin_id,
 * then has DeviceUtils reload user data. setLoginStatus goes through that path, while
 * setScreennameUse writes its single row directly.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.altelin.android.lib.utils.DeviceUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the user_status table behind CONTENT_URI. The static helpers move rows between the
 * provider and this object, keyed by altelin_id.
 */
public class UserStatusEntry implements Serializable
{

	/**
	 * _id is listed in PROJECTION, but none of the readers copy it, so loaded entries keep 0 here.
	 */
	int _id;
	String altelin_id;
	String screenname;
	/**
	 * use_screenname and login_status hold 1 or 0 when they are set through setScreennameUse and
	 * setLoginStatus.
	 */
	int use_screenname;
	int login_status;

	private static final long serialVersionUID = -8957774451461586885L;
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.userstatuscontentprovider";
	private static final String TABLE_NAME = "user_status";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	/**
	 * Readers look columns up by name with getColumnIndex, so the order here does not matter, but
	 * each column a reader asks for must be listed.
	 */
	public static String[] PROJECTION = new String[] { BaseColumns._ID, "altelin_id", "screenname", "login_status", "use_screenname" };

	public UserStatusEntry()
	{

	}

	/**
	 * Argument order is login_status before use_screenname, the reverse of the field order; every
	 * reader passes the cursor values in this order.
	 */
	public UserStatusEntry(
	    String altelin_id,
	    String screenname,
	    int login_status,
	    int use_screenname)
	{
		this.altelin_id = altelin_id;
		this.screenname = screenname;
		this.use_screenname = use_screenname;
		this.login_status = login_status;
	}

	public static ArrayList< UserStatusEntry > getUsers(Context context)
	{
		// Stays null only when the query returns no cursor; a table with no rows gives an empty
		// list instead.
		ArrayList< UserStatusEntry > user = null;
		// No selection and no sort order, so the list holds every row in the provider's default
		// order.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, null);
		if (cursor != null) {
			user = new ArrayList< UserStatusEntry >();
			if (cursor.moveToFirst()) {
				do {
					UserStatusEntry tempuser = new UserStatusEntry(
					    cursor.getString(cursor.getColumnIndex("altelin_id")),
					    cursor.getString(cursor.getColumnIndex("screenname")),
					    cursor.getInt(cursor.getColumnIndex("login_status")),
					    cursor.getInt(cursor.getColumnIndex("use_screenname")));

					user.add(tempuser);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return user;
	}

	public static UserStatusEntry getUser(Context context, String altelin_id)
	{
		UserStatusEntry user = null;
		// A null id returns null without querying the provider.
		if (altelin_id != null) {
			Cursor cursor = context.getContentResolver()
			    .query(CONTENT_URI, PROJECTION, "altelin_id=?", new String[] { altelin_id }, null);

			if (cursor != null) {
				// If several rows share the id, only the first one is read.
				if (cursor.moveToFirst()) {

					UserStatusEntry tempuser = new UserStatusEntry(
					    cursor.getString(cursor.getColumnIndex("altelin_id")),
					    cursor.getString(cursor.getColumnIndex("screenname")),
					    cursor.getInt(cursor.getColumnIndex("login_status")),
					    cursor.getInt(cursor.getColumnIndex("use_screenname")));

					user = tempuser;
					cursor.close();
				} else {
					cursor.close();
				}
			}
		}

		return user;

	}

	public static int getNumOfRows(Context context)
	{
		Cursor cursor = null;
		int returnint = 0;
		try {
			cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, null);
			if (cursor != null) {
				// The count is read before the finally block closes the cursor, so the close does
				// not affect the returned value.
				return cursor.getCount();

			} else {
				// -1 separates "no cursor" from an empty table, which returns 0.
				return -1;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Reached only when the query throws; the exception is printed and 0 is returned.
		return returnint;

	}

	/**
	 * Precondition: a row for altelin_id exists, because getUser returns null otherwise. Going
	 * through updateUserStatus also resets every other user's login_status to 0 and reloads user
	 * data.
	 */
	public static boolean setLoginStatus(Context context, String altelin_id, boolean value)
	{

		UserStatusEntry user = getUser(context, altelin_id);
		// true stores 1 and false stores 0; the method returns true in either case.
		if (value) {
			user.setLogin_status(1);
		} else {
			user.setLogin_status(0);
		}
		updateUserStatus(context, user);
		return true;
	}

	public static boolean setScreennameUse(Context context, String altelin_id, boolean value)
	{
		UserStatusEntry user = getUser(context, altelin_id);
		if (value) {
			user.setUse_screenname(1);
		} else {
			user.setUse_screenname(0);
		}
		// Unlike setLoginStatus, this updates only the matching row. It leaves other rows'
		// login_status alone and does not reload user data. It needs an existing row for
		// altelin_id, because getUser returns null otherwise.
		context.getContentResolver().update(CONTENT_URI, getContentValues(user), "altelin_id=?", new String[] { altelin_id });
		return true;
	}

	public static void updateUserStatus(Context context, UserStatusEntry user)
	{

		// Insert or update this user, then mark every other user as logged out
		if (getUser(context, user.altelin_id) == null) {
			// getContentValues leaves out _id, so the provider assigns it on insert.
			context.getContentResolver().insert(CONTENT_URI, getContentValues(user));
			context.getContentResolver().update(CONTENT_URI, getContentValuesOfOtherRow(), "altelin_id!=?", new String[] { user.altelin_id });

		} else {
			// Overwrites all four columns of the existing row with this object's values, not just
			// login_status.
			context.getContentResolver().update(CONTENT_URI, getContentValues(user), "altelin_id=?", new String[] { user.altelin_id });
			// Example: row A has login_status 1 and row B has 0; calling this for B with
			// login_status 1 leaves B at 1 and sets A to 0.
			context.getContentResolver().update(CONTENT_URI, getContentValuesOfOtherRow(), "altelin_id!=?", new String[] { user.altelin_id });

		}
		// Runs after both writes, so the reload works against the updated rows.
		DeviceUtils.loadChangedUserData(context);

	}

	public static ContentValues getContentValuesOfOtherRow()
	{
		ContentValues values = new ContentValues();

		// Only login_status is set, so the bulk update leaves the other columns of the matched
		// rows as they were.
		values.put("login_status", 0);
		return values;

	}

	public static UserStatusEntry getUserforScreenname(Context context, String screenname)
	{
		Cursor cursor = context.getContentResolver()
		    .query(CONTENT_URI, PROJECTION, "screenname=?", new String[] { screenname }, null);
		UserStatusEntry user = null;
		if (cursor != null) {
			// If several rows share the screenname, the first row returned is used.
			if (cursor.moveToFirst()) {
				user = new UserStatusEntry(
				    cursor.getString(cursor.getColumnIndex("altelin_id")),
				    cursor.getString(cursor.getColumnIndex("screenname")),
				    cursor.getInt(cursor.getColumnIndex("login_status")),
				    cursor.getInt(cursor.getColumnIndex("use_screenname")));

			}
			cursor.close();
		}
		return user;
	}

	public static ContentValues getContentValues(UserStatusEntry user)
	{
		ContentValues values = new ContentValues();
		values.put("altelin_id", user.altelin_id);
		values.put("screenname", user.screenname);
		values.put("use_screenname", user.use_screenname);
		values.put("login_status", user.login_status);
		return values;
	}

	public String getScreenname()
	{
		return screenname;
	}

	public void setScreenname(String screenname)
	{
		this.screenname = screenname;
	}

	public int getUse_screenname()
	{
		return use_screenname;
	}

	public void setUse_screenname(int use_screenname)
	{
		this.use_screenname = use_screenname;
	}

	public int getLogin_status()
	{
		return login_status;
	}

	public void setLogin_status(int login_status)
	{
		this.login_status = login_status;
	}

	public String getAltelin_id()
	{
		return altelin_id;
	}

	public void setAltelin_id(String altelin_id)
	{
		this.altelin_id = altelin_id;
	}

	@Override
	public String toString()
	{
		// Serializes the instance fields, _id included, to JSON through Gson reflection; the
		// static constants are skipped.
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
