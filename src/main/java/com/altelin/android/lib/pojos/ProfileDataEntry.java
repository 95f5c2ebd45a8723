/*
 * Maps one profile row between a content provider table and a plain object, and holds static
 * helpers that query, insert and update those rows through the context's ContentResolver. Readers
 * build objects with the full constructor from columns fetched by PROJECTION. Writers turn an
 * object into ContentValues through getContentValues, whose type code picks which columns are
 * written. updateProfile ties these together: it looks the user up by user_id, inserts or updates
 * the row, and on update may queue a download of the profile photo into DownloadEntry's provider.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class ProfileDataEntry implements Serializable {

	private static final long serialVersionUID = -665429336616705656L;

	/**
	 * Provider authority; joined with TABLE_NAME it forms CONTENT_URI, the only URI this class
	 * queries, inserts into or updates.
	 */
	private static final String AUTHORITY = "com.b2c.cengage"
			+ ".com.altelin.android.content.providers.profiledatacontentprovider";

	private static final String TABLE_NAME = "profile_data";

	public static final Uri CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	
	/**
	 * Base prepended to web_screen_name in createImageDownload to build the photo's download
	 * source.
	 */
	private static final String URL_PREFIX = "http://203.0.113.10";
	
	/**
	 * Columns requested by every query here. The column names web_screenname and device_screenname
	 * map to the fields web_screen_name and device_screen_name, so renaming a column means
	 * changing this array, the readers and getContentValues together.
	 */
	public static String[] PROJECTION = { "_id", "surname", "middlename",
			"firstname", "gender", "address", "parent_email", "height",
			"weight", "blood_group", "user_id", "created_at", "updated_at",
			"photo_file_name", "photo_content_type", "photo_file_size",
			"photo_updated_at", "parent_mobile", "alternateemail", "website",
			"phone", "web_screenname", "device_screenname" };
	
	/**
	 * Type code for getContentValues that writes every column; codes 1, 2 and 3 are passed as bare
	 * literals and write the personal, contact and photo groups.
	 */
	private static final int PROFILE_CONTENT_VALUES_ALL = 99;

	public String photo_content_type;
	public float photo_file_size;
	public long photo_updated_at;
	public String surname;
	public String firstname;
	public String middlename;
	public int user_id;
	public String address;
	public String gender;
	public String parent_email;
	public float height;
	public float weight;
	public String blood_group;
	public String parent_mobile;
	public String alternateemail;
	public String website;
	public String phone;
	public String web_screen_name;
	public String device_screen_name;

	/**
	 * Transient fields are skipped by Java serialization and by Gson in toString, but are still
	 * read from and written to the provider.
	 */
	public transient long created_at;
	public transient long updated_at;
	public transient String photo_file_name;

	int _id;

	public ProfileDataEntry() {
	}

	/**
	 * Full constructor used by the cursor readers; the argument order must match the order in
	 * which they read columns, and web_screenname and device_screenname land in the
	 * underscore-named fields.
	 */
	public ProfileDataEntry(String surname, String middlename,
			String firstname, String gender, String address,
			String parent_email, float height, float weight,
			String blood_group, int user_id, long created_at,
			long updated_at, String photo_file_name,
			String photo_content_type, float photo_file_size,
			long photo_updated_at, String parent_mobile,
			String alternateemail, String website, String phone,
			String web_screenname, String device_screenname) {
		super();
		this.surname = surname;
		this.middlename = middlename;
		this.firstname = firstname;
		this.gender = gender;
		this.address = address;
		this.parent_email = parent_email;
		this.height = height;
		this.weight = weight;
		this.blood_group = blood_group;
		this.user_id = user_id;
		this.created_at = created_at;
		this.updated_at = updated_at;
		this.photo_file_name = photo_file_name;
		this.photo_content_type = photo_content_type;
		this.photo_file_size = photo_file_size;
		this.photo_updated_at = photo_updated_at;
		this.parent_mobile = parent_mobile;
		this.alternateemail = alternateemail;
		this.website = website;
		this.phone = phone;
		this.web_screen_name = web_screenname;
		this.device_screen_name = device_screenname;
	}
	
	/**
	 * Builds a profile from list-style data: the class or section name goes into surname, the user
	 * id's text becomes device_screen_name, created_at is stamped with the current time in
	 * seconds, and updated_at stays 0.
	 */
	public ProfileDataEntry(int pUserId, String classSectionName, String student_name, String parent_email, String parent_mobile) {
		this.user_id = pUserId;
		this.surname = classSectionName;
		// First word is the first name, the remaining words form the middle name
		if(student_name!=null){
			// Splits on single spaces, so "Asha Rani Devi" gives firstname "Asha" and middlename
			// "Rani Devi"; a one-word name leaves middlename null rather than empty, and a double
			// space yields an empty token, so "A  B" gives middlename " B".
			String[] names = student_name.split(" ");
			
			this.firstname = names[0];
			
			for(int i=1;i<names.length;i++){
				if(this.middlename==null){
					this.middlename = names[i];
				}else{
					this.middlename += " " + names[i];
				}
			}
		}else{
			this.firstname = "";
			this.middlename = "";
		}
		
		
		this.created_at = getCurrentTimeinSeconds();
		this.parent_email = parent_email;
		this.parent_mobile = parent_mobile;
		this.website = null;
		this.device_screen_name = ""+pUserId;
		this.phone = null;
	}

	/**
	 * Builds ContentValues for an insert or update. Type 1 writes personal fields, 2 contact
	 * fields, 3 photo fields, PROFILE_CONTENT_VALUES_ALL every column, and any other code a
	 * minimal set of names, parent contact and user_id. After the switch, created_at and
	 * web_screenname are added for every type, so even a partial update rewrites those two
	 * columns.
	 */
	public static ContentValues getContentValues(
			ProfileDataEntry userProfile, int type) {
		ContentValues values = new ContentValues();

		switch (type) {
		case 1:
			values.put("surname", userProfile.surname);
			values.put("middlename", userProfile.middlename);
			values.put("firstname", userProfile.firstname);
			values.put("gender", userProfile.gender);
			values.put("height", userProfile.height);
			values.put("weight", userProfile.weight);
			values.put("blood_group", userProfile.blood_group);
			values.put("device_screenname", userProfile.device_screen_name);
			break;
		case 2:
			values.put("address", userProfile.address);
			values.put("parent_email", userProfile.parent_email);
			// updated_at comes from the clock, not from the object's field, so writing back a
			// profile that was just read still refreshes the timestamp.
			values.put("updated_at", getCurrentTimeinSeconds());
			values.put("parent_mobile", userProfile.parent_mobile);
			values.put("alternateemail", userProfile.alternateemail);
			values.put("website", userProfile.website);
			values.put("phone", userProfile.phone);
			break;
		case 3:
			values.put("photo_file_name", userProfile.photo_file_name);
			values.put("photo_content_type", userProfile.photo_content_type);
			values.put("photo_file_size", userProfile.photo_file_size);
			values.put("photo_updated_at", userProfile.photo_updated_at);
			break;
		// This case has no break and falls through into default, which puts surname, the names,
		// parent contact and user_id again; ContentValues keeps one value per key, so the result
		// matches this case alone.
		case PROFILE_CONTENT_VALUES_ALL :
			values.put("surname", userProfile.surname);
			values.put("middlename", userProfile.middlename);
			values.put("firstname", userProfile.firstname);
			values.put("gender", userProfile.gender);
			values.put("height", userProfile.height);
			values.put("weight", userProfile.weight);
			values.put("blood_group", userProfile.blood_group);
			values.put("device_screenname", userProfile.device_screen_name);
			values.put("address", userProfile.address);
			values.put("parent_email", userProfile.parent_email);
			values.put("updated_at", getCurrentTimeinSeconds());
			values.put("parent_mobile", userProfile.parent_mobile);
			values.put("alternateemail", userProfile.alternateemail);
			values.put("website", userProfile.website);
			values.put("phone", userProfile.phone);
			values.put("photo_file_name", userProfile.photo_file_name);
			values.put("photo_content_type", userProfile.photo_content_type);
			values.put("photo_file_size", userProfile.photo_file_size);
			values.put("photo_updated_at", userProfile.photo_updated_at);
			values.put("created_at", userProfile.created_at);
			values.put("web_screenname", userProfile.web_screen_name);
			values.put("user_id", userProfile.user_id);
		default:
			values.put("surname", userProfile.surname);
			values.put("middlename", userProfile.middlename);
			values.put("firstname", userProfile.firstname);
			values.put("parent_email", userProfile.parent_email);
			values.put("parent_mobile", userProfile.parent_mobile);
			values.put("user_id", userProfile.user_id);
		}
		values.put("created_at", userProfile.created_at);
		values.put("web_screenname", userProfile.web_screen_name);
		return values;
	}

	/**
	 * Reads every profile row in provider order. Returns null when the provider gives no cursor
	 * and an empty list when it has no rows; the cursor is closed once iteration ends.
	 */
	public static ArrayList<ProfileDataEntry> getUserProfiles(
			Context context) {
		ArrayList<ProfileDataEntry> userProfiles = null;
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
				PROJECTION, null, null, null);
		if (cursor == null) {
			return null;
		} else {
			userProfiles = new ArrayList<ProfileDataEntry>();

			if (cursor.moveToFirst()) {

				do {
					// photo_file_size is read with getInt and widened to float for the
					// constructor, so any fractional part stored in that column is dropped.
					ProfileDataEntry userProfile = new ProfileDataEntry(
							cursor.getString(cursor
									.getColumnIndex("surname")),
							cursor.getString(cursor
									.getColumnIndex("middlename")),
							cursor.getString(cursor
									.getColumnIndex("firstname")),
							cursor.getString(cursor.getColumnIndex("gender")),
							cursor.getString(cursor.getColumnIndex("address")),
							cursor.getString(cursor
									.getColumnIndex("parent_email")),
							cursor.getFloat(cursor.getColumnIndex("height")),
							cursor.getFloat(cursor.getColumnIndex("weight")),
							cursor.getString(cursor
									.getColumnIndex("blood_group")),
							cursor.getInt(cursor.getColumnIndex("user_id")),
							cursor.getLong(cursor
									.getColumnIndex("created_at")),
							cursor.getLong(cursor
									.getColumnIndex("updated_at")),
							cursor.getString(cursor
									.getColumnIndex("photo_file_name")),
							cursor.getString(cursor
									.getColumnIndex("photo_content_type")),
							cursor.getInt(cursor
									.getColumnIndex("photo_file_size")),
							cursor.getLong(cursor
									.getColumnIndex("photo_updated_at")),
							cursor.getString(cursor
									.getColumnIndex("parent_mobile")),
							cursor.getString(cursor
									.getColumnIndex("alternateemail")),
							cursor.getString(cursor
									.getColumnIndex("website")), cursor
									.getString(cursor.getColumnIndex("phone")),
							cursor.getString(cursor
									.getColumnIndex("web_screenname")), cursor
									.getString(cursor
											.getColumnIndex("device_screenname")));

					userProfiles.add(userProfile);
				} while (cursor.moveToNext());
			}
			cursor.close();

		}

		return userProfiles;
	}
	
	/**
	 * Returns the first row whose user_id matches, or null when no row matches or no cursor is
	 * returned. The id goes in as a selection argument rather than being spliced into the clause.
	 */
	public static ProfileDataEntry getUserProfile(
			Context context, int pUserID) {
		
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
				PROJECTION, "user_id=?", new String[]{""+pUserID}, null);
		if (cursor == null) {
			return null;
		} else {
			

			if (cursor.moveToFirst()) {
				ProfileDataEntry userProfile = new ProfileDataEntry(
						cursor.getString(cursor.getColumnIndex("surname")),
						cursor.getString(cursor.getColumnIndex("middlename")),
						cursor.getString(cursor.getColumnIndex("firstname")),
						cursor.getString(cursor.getColumnIndex("gender")),
						cursor.getString(cursor.getColumnIndex("address")),
						cursor.getString(cursor.getColumnIndex("parent_email")),
						cursor.getFloat(cursor.getColumnIndex("height")),
						cursor.getFloat(cursor.getColumnIndex("weight")),
						cursor.getString(cursor.getColumnIndex("blood_group")),
						cursor.getInt(cursor.getColumnIndex("user_id")), cursor
								.getLong(cursor.getColumnIndex("created_at")),
						cursor.getLong(cursor.getColumnIndex("updated_at")),
						cursor.getString(cursor
								.getColumnIndex("photo_file_name")),
						cursor.getString(cursor
								.getColumnIndex("photo_content_type")),
						cursor.getInt(cursor.getColumnIndex("photo_file_size")),
						cursor.getLong(cursor
								.getColumnIndex("photo_updated_at")),
						cursor.getString(cursor.getColumnIndex("parent_mobile")),
						cursor.getString(cursor.getColumnIndex("alternateemail")),
						cursor.getString(cursor.getColumnIndex("website")),
						cursor.getString(cursor.getColumnIndex("phone")),
						cursor.getString(cursor.getColumnIndex("web_screenname")),
						cursor.getString(cursor.getColumnIndex("device_screenname"))
						);

				cursor.close();
				return userProfile;
			}
			cursor.close();

		}

		return null;
	}
	
	/**
	 * Returns the number of profile rows, or -1 if the query returned no cursor.
	 */
	public static int getNumOfRows(
			Context context) {
		// Stays 0 if the query or getCount throws, so callers get 0 rather than -1 in that case;
		// the finally block closes any cursor that was obtained, including on the early -1 return.
		int count = 0;
		Cursor cursor = null;
		try{
			cursor = context.getContentResolver().query(CONTENT_URI,
				PROJECTION, null, null, null);
			if (cursor == null) {
				return -1;
			} else {
				count = cursor.getCount();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		

		return count;
	}
	
	/**
	 * Returns the user_id of the first row whose firstname equals class_name, or -1 when none
	 * matches or no cursor is returned; getClassNames reads the same firstname column back by id.
	 */
	public static int getClassId(Context context, String class_name){
		int id = -1;
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
				PROJECTION,"firstname=?", new String[]{class_name}, null);
		
		if(cursor!=null){
			if (cursor.moveToFirst()) {
				
				id = cursor.getInt(cursor.getColumnIndex("user_id"));
				cursor.close();
			}else{
				cursor.close();
			}
		}
		
		return id;
	}
	
	/**
	 * Same lookup as getClassId, matching section_name against firstname; both methods search the
	 * same column, so a class and a section with equal names give the same id.
	 */
	public static int getSectionId(Context context, String section_name){
		int id = -1;
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
				PROJECTION,"firstname=?", new String[]{section_name}, null);
		
		if(cursor!=null){
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("user_id");
				id = cursor.getInt(index);
				cursor.close();
			}else{
				cursor.close();
			}
		}
		
		return id;
	}
	
	/**
	 * Maps each id to the firstname of its row, keeping input order. An id with no row leaves a
	 * null slot; if any query throws or returns no cursor, the whole result becomes null and later
	 * ids are not looked up. An empty array returns an empty array without querying.
	 */
	public static String[] getClassNames(Context context, int[] classIDs){
		String[] classNames = new String[classIDs.length];
		for(int i=0;i<classIDs.length;i++){
			Cursor cursor = null;
			try{
				cursor = context.getContentResolver().query(CONTENT_URI,
					PROJECTION, "user_id=?", new String[]{""+classIDs[i]}, null);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if (cursor == null) {
				classNames = null;
				break;
			} else {
				if (cursor.moveToFirst()) {
					classNames[i] = cursor.getString(cursor.getColumnIndex("firstname"));
				}
				cursor.close();
			}
		}
		
		return classNames;
	}
	
	/**
	 * Same as getClassNames for section ids, with the same null rules.
	 */
	public static String[] getSectionNames(Context context, int[] sectionIDs){
		String[] sectionNames = new String[sectionIDs.length];
		for(int i=0;i<sectionIDs.length;i++){
			Cursor cursor = null;
			try{
				cursor = context.getContentResolver().query(CONTENT_URI,
						PROJECTION, "user_id=?", new String[]{""+sectionIDs[i]}, null);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if (cursor == null) {
				sectionNames = null;
				break;
			} else {
				if (cursor.moveToFirst()) {
					sectionNames[i] = cursor.getString(cursor.getColumnIndex("firstname"));
				}
				cursor.close();
			}
		}
		
		return sectionNames;
	}
	
	/**
	 * Inserts the profile when no row has its user_id, otherwise updates that row with every
	 * column. Only the update path compares the stored photo and may queue a download; the insert
	 * path never does.
	 */
	public static void updateProfile(Context context, ProfileDataEntry profile){
		ProfileDataEntry mProfile = ProfileDataEntry.getUserProfile(context, profile.user_id);
		if(mProfile==null){
			try{
				// A null or empty device_screen_name is replaced by the user id's text before
				// insert, matching what the list-style constructor sets.
				if(profile.device_screen_name == null || profile.device_screen_name.equalsIgnoreCase("")){
					profile.device_screen_name = Integer.toString(profile.user_id);
				}
				context.getContentResolver().insert(CONTENT_URI, getContentValues(profile, PROFILE_CONTENT_VALUES_ALL));
			}catch(Exception e){
				e.fillInStackTrace();
				e.printStackTrace();
			}
		}else{
			// The update call sits outside any try, so a provider failure here reaches the caller,
			// whereas on the insert path it is caught and printed.
			context.getContentResolver().update(CONTENT_URI, getContentValues(profile, PROFILE_CONTENT_VALUES_ALL), "user_id=?", new String[]{""+profile.user_id});
		
			File imageFile = new File("/data/data/com.b2c.cengage", "profile.jpg");
			try{
				// The long file length is widened to float for the comparison, so any mismatch
				// triggers the path check; a missing file has length 0, so against a size of
				// 2048.0 it counts as a mismatch.
				if(imageFile.length()!=profile.photo_file_size){
					// The size compared, the path check and the download all use the new
					// profile. A null web_screen_name throws here and
					// is caught by the outer try.
					if(profile.web_screen_name.startsWith("/avatars")){
						try{
					createImageDownload(context, profile);
					}catch(Exception e){
						e.printStackTrace();
					}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Queues the profile photo by inserting a DownloadEntry row into its provider, with file name
	 * profile.jpg, a source of URL_PREFIX plus web_screen_name, and the device id from
	 * DeviceUtils. This method only inserts that row and does not wait for or check the download.
	 */
	private static void createImageDownload(Context context, ProfileDataEntry mProfile) {
		DownloadEntry downloadEntry = new DownloadEntry(
				0,
				"-9",
				"profile.jpg",
				"image",
				(long)mProfile.photo_file_size,
				0L,
				0L,
				URL_PREFIX+mProfile.web_screen_name,
				mProfile.photo_content_type,
				null,
				"start_download",
				DeviceUtils.getDeviceId(context),
				"false",
				0,
				0L,
				null, "/data/data/com.b2c.cengage", (long)mProfile.photo_file_size);
		
		// Logs the destination directory, source and file name at error level under the
		// ProfileDownload tag.
		Log.e("ProfileDownload", "------------------------download_dir:"+downloadEntry.destination_dir+"****src:"+downloadEntry.src+"======download_filename:"+downloadEntry.download_file_name+"==");
		
		ContentValues values = downloadEntry.getVlaues();
		
		context.getContentResolver().insert(DownloadEntry.CONTENT_URI, values);
	}

	/**
	 * Get current time in seconds
	 */
	private static long getCurrentTimeinSeconds() {

		// Integer division truncates toward zero, so 12,999 ms gives 12 seconds.
		long currentTimeInmillis = Calendar.getInstance().getTimeInMillis();
		currentTimeInmillis = currentTimeInmillis / 1000;

		return currentTimeInmillis;
	}

	/**
	 * Gson leaves out the transient fields, while _id and all other fields appear in the JSON.
	 */
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);

	}
}
