/*
 * Holds one row of a user's usage of a content item within a book and moves it to and from the
 * productive_usages content provider. Lookups and updates key rows by user id, uri and book_id,
 * with the user id always taken from DeviceUtils.getAltelinID rather than from the user_id field.
 * updateProductiveUsage looks up the existing row first and then either inserts or updates, and
 * both writes build their values through getContentValues. Milestones are kept as a JSON string
 * that getMileStone turns back into a Session with Gson.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.lib.utils.DeviceUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class ProductiveUsageEntry implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.productiveusagescontentprovider";
	private static final String TABLE_NAME = "productive_usages";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	/**
	 * The order here fixes the cursor indexes used below: index 8 is sync, which is skipped, and
	 * book_id is read from index 9.
	 */
	public static final String[] PROJECTION = { "_id", "uri", "user_id",
		"app_name", "status", "mile_stones", "view_count", "duration" ,"sync","book_id"};

	public int _id;
	public String uri;
	public String user_id;
	public String app_name;
	/**
	 * A completion percentage rounded to at most two decimals, e.g. 66.67.
	 */
	public float status;
	public String mile_stones;
	public long view_count;
	public long duration;
	public String book_id;

	public ProductiveUsageEntry(int _id, String uri, String user_id,
			String app_name, float status, String mile_stones,
			long view_count, long duration,String book_id) {
		super();
		this._id = _id;
		this.uri = uri;
		this.user_id = user_id;
		this.app_name = app_name;
		this.status = status;
		this.mile_stones = mile_stones;
		this.view_count = view_count;
		this.duration = duration;
		this.book_id=book_id;
	}

	/**
	 * Leaves every field at its default: strings null, numbers zero.
	 */
	public ProductiveUsageEntry(Context context) {
	}

	/**
	 * With no selection this returns rows for all users; a null cursor gives null, while a query
	 * with no rows gives an empty list.
	 */
	public  ArrayList<ProductiveUsageEntry> getUsages(Context context){
		ArrayList<ProductiveUsageEntry> productiveUsageEntries=null;
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION,null,null,null);
		if(cursor==null){
			return productiveUsageEntries;
		}else{
			productiveUsageEntries = new ArrayList<ProductiveUsageEntry>();
			if(cursor.moveToFirst()){
				do{
					ProductiveUsageEntry productiveUsageEntry = new ProductiveUsageEntry(cursor.getInt(0),cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getFloat(4), cursor.getString(5), cursor.getLong(6), cursor.getLong(7),cursor.getString(9));
					productiveUsageEntries.add(productiveUsageEntry);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		return productiveUsageEntries;
	}

	public static ProductiveUsageEntry getProductiveUsage(Context context,String uri,String book_id){
		ProductiveUsageEntry productiveUsageEntry=null;
		String userId  = DeviceUtils.getAltelinID(context, "NEW_CONTENT");
		// Only the first matching row is used, and null is returned when there is none or the
		// cursor is null.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "user_id =? and uri=? and book_id=?", new String[]{userId,uri,book_id}, null);
		if(cursor==null){
			return productiveUsageEntry;
		}else{
			if(cursor.moveToFirst()){
				productiveUsageEntry = new ProductiveUsageEntry(cursor.getInt(0),cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getFloat(4), cursor.getString(5), cursor.getLong(6), cursor.getLong(7),cursor.getString(9));
			}
			cursor.close();
		}
		return productiveUsageEntry;
	}
	/**
	 * Returns null when no milestones are stored; malformed JSON in mile_stones makes Gson throw.
	 */
	public Session getMileStone(){
		Session session = null;
		if(mile_stones==null){
			return session;
		}else{
			Gson g = new Gson();
			session = g.fromJson(mile_stones, Session.class);
		}
		return session;
	}

	/**
	 * Always inserts without checking for an existing row, with status forced to 100 and the other
	 * fields left as they are.
	 */
	public void updateDefaultProductiveUsage(Context context,String uri,String book_id){
		this.uri = uri;
		this.book_id=book_id;
		this.status = 100;
		String userId  = DeviceUtils.getAltelinID(context, "NEW_CONTENT");
		context.getContentResolver().insert(CONTENT_URI, getContentValues(userId));
	}


	public void updateProductiveUsage(Context context,Session session,String book_id) {
		// The lookup uses this.uri, so uri must be set before calling; the update below uses the
		// same three keys.
		ProductiveUsageEntry  productiveUsageEntry=ProductiveUsageEntry.getProductiveUsage(context, uri,book_id);
		String userId  = DeviceUtils.getAltelinID(context, "NEW_CONTENT");
		mile_stones  = session.toString();
		// Example: total duration 20 against duration 30 gives 66.666…, rounded below to 66.67. A
		// zero duration makes the ratio non-finite.
		status = ((float)session.getTotal_duration()/(float)duration)*100f;
		status = roundTwoDecimals(status);
		// Each call counts as one more view, both on the insert and on the update path.
		view_count = view_count +1;
		if(productiveUsageEntry==null){
			context.getContentResolver().insert(CONTENT_URI, getContentValues(userId));
		}else{
			context.getContentResolver().update(CONTENT_URI, getContentValues(userId), "user_id = ? and uri=? and book_id=?", new String[]{userId,this.uri,book_id});
		}
	}

	/**
	 * Formatting with "#.##" keeps at most two decimals, e.g. 12.3456 becomes "12.35", then
	 * 12.35f; a value that fails to parse back leaves 0.
	 */
	private float roundTwoDecimals(float d) {
		float rounded=0f;
		// Locale-independent symbols so the formatted text parses back with Float.valueOf
		DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		try {
			rounded = Float.valueOf(twoDForm.format(d));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return rounded;
	}

	/**
	 * _id and sync are left out, and user_id comes from the argument rather than the field, so
	 * rows written here carry the current user.
	 */
	public ContentValues getContentValues(String userId){
		ContentValues contentValues = new ContentValues();
		contentValues.put("uri", uri);
		contentValues.put("status", status);
		contentValues.put("mile_stones", mile_stones);
		contentValues.put("view_count", view_count);
		contentValues.put("user_id", userId);
		contentValues.put("app_name", app_name);
		contentValues.put("duration", duration);
		contentValues.put("book_id", book_id);
		return contentValues;
	}
	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}



}
