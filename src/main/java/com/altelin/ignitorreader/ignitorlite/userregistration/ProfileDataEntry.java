/*
 * Models one row of the profile_data table behind a content provider, together with the static
 * calls that read and write that table through the app's ContentResolver. Reads query CONTENT_URI
 * with PROJECTION and copy each cursor column into the all-fields constructor. Writes go through
 * getContentValues, which maps fields back to column names; the fields web_screen_name and
 * device_screen_name map to the columns web_screenname and device_screenname. updateProfile joins
 * the two paths: it reads by user_id and then inserts or updates. The id and name lookups reuse
 * the same table, matching on firstname or user_id, and times are kept as whole seconds.
 */
package com.altelin.ignitorreader.ignitorlite.userregistration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A user profile row stored through the profile data content provider.
 */
public class ProfileDataEntry implements Serializable {

	/**
	 * Joined with TABLE_NAME to form CONTENT_URI; it must match the authority the provider is
	 * registered under for the resolver to reach it.
	 */
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.profiledatacontentprovider";

    final private static String TABLE_NAME = "profile_data";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME);

    /**
     * Lists 23 columns, with the provider _id first. The readers look columns up by name, so order
     * does not matter, but every name read below must appear here.
     */
    public static String[] PROJECTION = { BaseColumns._ID,
            "surname",
            "middlename",
            "firstname",
            "gender",
			"address",
            "parent_email",
            "height",
            "weight",
            "blood_group",
            "user_id",
            "created_at",
            "updated_at",
            "photo_file_name",
            "photo_content_type",
            "photo_file_size",
            "photo_updated_at",
			"parent_mobile",
            "alternateemail",
            "website",
			"phone",
			"web_screenname",
            "device_screenname"};

    // Content values type that selects every profile column.
    private static final int PROFILE_CONTENT_VALUES_ALL = 99;



	/**
	 * No constructor or reader here assigns it, so it stays 0 unless code in the same package sets
	 * it.
	 */
	int _id;

    public String surname;

    public String middlename;

    public String firstname;

    public String gender;

    public String address;

    public String parent_email;

    public float height;

    public float weight;

    public String blood_group;

    /**
     * Key used by getUserProfile, updateProfile and the name lookups to pick a row.
     */
    public int user_id;

    /**
     * Like updated_at and photo_file_name, this field is transient, so Java serialization and Gson
     * in toString skip it; a deserialized copy holds 0 or null here.
     */
    public transient long created_at;

    public transient long updated_at;

    public transient String photo_file_name;

    public String photo_content_type;

    public float photo_file_size;

    public long photo_updated_at;

    public String parent_mobile;

    public String alternateemail;

    public String website;

    public String phone;

    /**
     * Read from and written to the column web_screenname, without the second underscore.
     */
    public String web_screen_name;

    /**
     * Read from and written to the column device_screenname.
     */
    public String device_screen_name;


	/**
	 * Must stay unchanged for instances serialized earlier to deserialize into this class.
	 */
	private static final long serialVersionUID = -665429336616705656L;


    /**
     * Leaves every field at its Java default: null, 0 or 0f.
     */
    public ProfileDataEntry(){

    }

    /**
     * Builds an entry from registration input. Gender, address, height, weight, blood group, the
     * photo fields and updated_at keep their defaults.
     */
    public ProfileDataEntry(int userid, String organizationAffiliation, String fullname,
                            String parent_email_address, String parent_mobile_number){
        this.user_id = userid;
        // The organizationAffiliation argument goes into surname, so entries made here store it in
        // that column.
        this.surname = organizationAffiliation;

		if(fullname != null) {
			// Splitting on single spaces means "Ada Mary Lee" gives firstname "Ada" and middlename
			// "Mary Lee", with parts joined by a space. A one-word name leaves middlename
			// null, and a double space yields an empty part.
			String[] names_array = fullname.split(" ");
			// More edge cases: "" gives firstname "", and " Ada" gives firstname "" with
			// middlename "Ada". String.split drops trailing empty parts, so "Ada " gives firstname
			// "Ada" and a null middlename.
			this.firstname = names_array[0];
			// Remaining name parts are joined into the middle name.
			for (int i = 1; i < names_array.length; i++) {
				if (this.middlename == null) {
					this.middlename = names_array[i];
				} else {
					this.middlename = this.middlename + " " + names_array[i];
				}

			}
		} else {
			// A null name yields empty strings for both parts, whereas a one-word name leaves
			// middlename null, so null checks on middlename tell these cases apart.
			this.firstname = "";
			this.middlename = "";
		}
        this.created_at = getCurrentTimeinSeconds();
        this.parent_email = parent_email_address;
        this.parent_mobile = parent_mobile_number;
        this.website = null;
        // The screen name defaults to the user id as text; userid 42 gives "42".
        this.device_screen_name = userid+"";
        this.phone = null;
    }

    /**
     * Instantiates a new profile data entry.
     */
    public ProfileDataEntry( String surname, String middlename,
                             String firstname, String gender, String address, String parent_email, float height,
                             float weight, String blood_group, int user_id, long created_at, long updated_at,
                             String photo_file_name, String photo_content_type, float photo_file_size,
                             long photo_updated_at, String parent_mobile, String alternateemail, String website,
                             String phone, String web_screen_name, String device_screen_name){

        // _id is not a parameter and stays 0; the readers below pass every projected column except
        // _id.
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
        this.web_screen_name = web_screen_name;
        this.device_screen_name = device_screen_name;


    }

    /***
     * Get ContentValues for insert action or update action.
     * @param data_type is PROFILE_CONTENT_VALUES_ALL, when there
     *                  is insert or update request.
     * @return ContentValues
     */
    public static ContentValues getContentValues(ProfileDataEntry pd, int data_type){

        // Builds a new map on each call. Each case adds a subset of columns, and the two puts
        // after the switch add created_at and web_screenname to every result.
        ContentValues contentValues = new ContentValues();

        switch (data_type) {

            // Types 1 to 3 each cover one group of columns, and none of them adds user_id.
            case 1:{
                // Device level data
                contentValues.put("surname", pd.surname);
                contentValues.put("middlename", pd.middlename);
                contentValues.put("firstname", pd.firstname);
                contentValues.put("gender", pd.gender);
                contentValues.put("height", pd.height);
                contentValues.put("weight", pd.weight);
                contentValues.put("blood_group", pd.blood_group);
                contentValues.put("device_screenname", pd.device_screen_name);
                break;
            }
            case 2:{
                // Profile Data
                contentValues.put("address", pd.address);
                contentValues.put("parent_email", pd.parent_email);
                // updated_at is taken from the clock when the map is built; pd.updated_at is never
                // written by this method.
                contentValues.put("updated_at", getCurrentTimeinSeconds());
                contentValues.put("parent_mobile", pd.parent_mobile);
                contentValues.put("alternateemail", pd.alternateemail);
                contentValues.put("website", pd.website);
                contentValues.put("phone", pd.phone);
                break;
            }
            case 3:{

                // Photo Data
                contentValues.put("photo_file_name", pd.photo_file_name);
                contentValues.put("photo_content_type", pd.photo_content_type);
                contentValues.put("photo_file_size", pd.photo_file_size);
                contentValues.put("photo_updated_at", pd.photo_updated_at);
                break;
            }
            // Puts all 22 projected columns except _id, and is the type updateProfile uses for
            // both insert and update.
            case PROFILE_CONTENT_VALUES_ALL:{
                contentValues.put("surname", pd.surname);
                contentValues.put("middlename", pd.middlename);
                contentValues.put("firstname", pd.firstname);
                contentValues.put("gender", pd.gender);
                contentValues.put("height", pd.height);
                contentValues.put("weight", pd.weight);
                contentValues.put("blood_group", pd.blood_group);
                contentValues.put("device_screenname", pd.device_screen_name);
                contentValues.put("address", pd.address);
                contentValues.put("parent_email", pd.parent_email);
                contentValues.put("updated_at", getCurrentTimeinSeconds());
                contentValues.put("parent_mobile", pd.parent_mobile);
                contentValues.put("alternateemail", pd.alternateemail);
                contentValues.put("website", pd.website);
                contentValues.put("phone", pd.phone);
                contentValues.put("photo_file_name", pd.photo_file_name);
                contentValues.put("photo_content_type", pd.photo_content_type);
                contentValues.put("photo_file_size", pd.photo_file_size);
                contentValues.put("photo_updated_at", pd.photo_updated_at);
                contentValues.put("created_at", pd.created_at);
                contentValues.put("web_screenname", pd.web_screen_name);
                contentValues.put("user_id", pd.user_id);
            }
            // Any type other than 1, 2, 3 or 99, for example 0, writes the names, the parent
            // contacts and user_id.
            default:{
                contentValues.put("surname", pd.surname);
                contentValues.put("middlename", pd.middlename);
                contentValues.put("firstname", pd.firstname);
                contentValues.put("parent_email", pd.parent_email);
                contentValues.put("parent_mobile", pd.parent_mobile);
                contentValues.put("user_id", pd.user_id);
                break;
            }
        }

        // put replaces an earlier value under the same key, so created_at always comes from
        // pd.created_at. An update therefore rewrites the stored creation time with the entry's
        // value, which is 0 for an entry built with the no-arg constructor.
        contentValues.put("created_at", pd.created_at);
        contentValues.put("web_screenname", pd.web_screen_name);

        return contentValues;
    }


    /**
     * Gets all stored user profiles.
     *
     * @param context the context
     * @return the profile list, or null if the query failed
     */
    public static ArrayList<ProfileDataEntry> getUserProfiles(Context context){

        // No selection, so every row in the table is returned.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                ProfileDataEntry.PROJECTION, null, null, null);
        // A null cursor yields null rather than an empty list, so callers must tell a failed query
        // apart from a table with no profiles.
        if (cursor == null) {
            return null;
        } else {
            ArrayList<ProfileDataEntry> entries = new ArrayList<ProfileDataEntry>();
            // moveToFirst is false on an empty result, which leaves the list empty.
            if(cursor.moveToFirst()){
                do{
                    // photo_file_size is read with getInt and widened to the float parameter, so
                    // only its integer part reaches the field.
                    ProfileDataEntry profile_data = new ProfileDataEntry(
                            cursor.getString(cursor.getColumnIndex("surname"))
                            ,cursor.getString(cursor.getColumnIndex("middlename"))
                            ,cursor.getString(cursor.getColumnIndex("firstname"))
                            ,cursor.getString(cursor.getColumnIndex("gender"))
                            ,cursor.getString(cursor.getColumnIndex("address"))
                            ,cursor.getString(cursor.getColumnIndex("parent_email"))
                            ,cursor.getFloat(cursor.getColumnIndex("height"))
                            ,cursor.getFloat(cursor.getColumnIndex("weight"))
                            ,cursor.getString(cursor.getColumnIndex("blood_group"))
                            ,cursor.getInt(cursor.getColumnIndex("user_id"))
                            ,cursor.getLong(cursor.getColumnIndex("created_at"))
                            ,cursor.getLong(cursor.getColumnIndex("updated_at"))
                            ,cursor.getString(cursor.getColumnIndex("photo_file_name"))
                            ,cursor.getString(cursor.getColumnIndex("photo_content_type"))
                            ,cursor.getInt(cursor.getColumnIndex("photo_file_size"))
                            ,cursor.getLong(cursor.getColumnIndex("photo_updated_at"))
                            ,cursor.getString(cursor.getColumnIndex("parent_mobile"))
                            ,cursor.getString(cursor.getColumnIndex("alternateemail"))
                            ,cursor.getString(cursor.getColumnIndex("website"))
                            ,cursor.getString(cursor.getColumnIndex("phone"))
                            ,cursor.getString(cursor.getColumnIndex("web_screenname"))
                            ,cursor.getString(cursor.getColumnIndex("device_screenname")));
                    entries.add(profile_data);

                }while (cursor.moveToNext());

            }

            // Closed only after the loop has copied every row into the list.
            cursor.close();
            return entries;
        }
    }

	public static ProfileDataEntry getUserProfile(Context context, int user_id){
		// The id is bound as a string argument, so 7 becomes "7" in the user_id=? clause.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
							 	ProfileDataEntry.PROJECTION, "user_id="+"?",
							 	new String[]{user_id+""}, null);
		if (cursor == null) {
			return null;
		} else if(cursor.moveToFirst()){
			// Only the first matching row is used; any other rows with the same user_id are
			// ignored.
			ProfileDataEntry profile_data = new ProfileDataEntry(
					cursor.getString(cursor.getColumnIndex("surname"))
					,cursor.getString(cursor.getColumnIndex("middlename"))
					,cursor.getString(cursor.getColumnIndex("firstname"))
					,cursor.getString(cursor.getColumnIndex("gender"))
					,cursor.getString(cursor.getColumnIndex("address"))
					,cursor.getString(cursor.getColumnIndex("parent_email"))
					,cursor.getFloat(cursor.getColumnIndex("height"))
					,cursor.getFloat(cursor.getColumnIndex("weight"))
					,cursor.getString(cursor.getColumnIndex("blood_group"))
					,cursor.getInt(cursor.getColumnIndex("user_id"))
					,cursor.getLong(cursor.getColumnIndex("created_at"))
					,cursor.getLong(cursor.getColumnIndex("updated_at"))
					,cursor.getString(cursor.getColumnIndex("photo_file_name"))
					,cursor.getString(cursor.getColumnIndex("photo_content_type"))
					,cursor.getInt(cursor.getColumnIndex("photo_file_size"))
					,cursor.getLong(cursor.getColumnIndex("photo_updated_at"))
					,cursor.getString(cursor.getColumnIndex("parent_mobile"))
					,cursor.getString(cursor.getColumnIndex("alternateemail"))
					,cursor.getString(cursor.getColumnIndex("website"))
					,cursor.getString(cursor.getColumnIndex("phone"))
					,cursor.getString(cursor.getColumnIndex("web_screenname"))
					,cursor.getString(cursor.getColumnIndex("device_screenname")));
			cursor.close();
			return profile_data;
		}else{
			// When no row matches, the method returns null, the same as a failed query, so callers
			// cannot tell the two apart.
			cursor.close();
			return null;
		}
	}


    /**
     * Returns the row count, -1 when the resolver gives a null cursor, or 0 when the query throws.
     */
    public static int getNumOfRows(Context context){
		int nRows = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CONTENT_URI,
					ProfileDataEntry.PROJECTION, null, null, null);
			if (cursor == null) {
				// The finally block still runs after this return, but the cursor is null here, so
				// nothing is closed.
				return -1;
			} else{
			   nRows = cursor.getCount();
			}
		} catch (Exception e){
			// After an exception nRows stays 0, so a thrown query reports zero rows rather than
			// -1.
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}

		}
		return nRows;
	}

	/***
	 * Get the user id of the first profile whose first name matches class_name.
	 */
	public static int getClassId(Context context, String class_name){
        // -1 stays as the result when the cursor is null or no row matches.
        int class_auto_id = -1;
		// Matches on firstname and returns the user_id of the first row with that first name, in
		// whatever order the provider returns rows, since no sort order is given.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                ProfileDataEntry.PROJECTION, "firstname=?",
				new String[]{class_name}, null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				class_auto_id = cursor.getInt(cursor.getColumnIndex("user_id"));
				cursor.close();
			}else{
				cursor.close();
			}
		}
		return class_auto_id;
	}

    /***
     * Get the user id of the first profile whose first name matches section_name.
     */
    public static int getSectionId(Context context, String section_name){
		// Same lookup as getClassId: the first row whose firstname equals section_name supplies
		// user_id, and -1 means no match or a null cursor.
		int section_auto_id = -1;
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                ProfileDataEntry.PROJECTION, "firstname=?",
				new String[]{section_name}, null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				section_auto_id = cursor.getInt(cursor.getColumnIndex("user_id"));
				cursor.close();
			}else{
				cursor.close();
			}
		}
		return section_auto_id;
	}

    /***
     * Get the Class Names provided the class IDs.
     */
    public static String[] getClassNames(Context context, int[] class_ids){
		// The result runs parallel to class_ids. For ids {5, 9}, where only 5 has a row, the
		// result is {firstname of 5, null}; an empty id array gives an empty array.
		String[] class_names = new String[class_ids.length];
		for(int i=0; i<class_ids.length; i++){
			Cursor cursor=null;
			try{
				cursor = context.getContentResolver().query(CONTENT_URI,
						ProfileDataEntry.PROJECTION, "user_id=?",
						new String[]{class_ids[i]+""}, null);
			}catch (Exception e){
				// A thrown query leaves cursor null, which the check below handles.
				e.printStackTrace();
			}
			if(cursor == null){
				// A single failed query discards the names already found, and the whole call
				// returns null.
				class_names = null;
				break;
			}else{
				if(cursor.moveToFirst()){
					// An id with no row leaves null at its position.
					class_names[i] = cursor.getString(cursor.getColumnIndex("firstname"));
				}
				cursor.close();
			}
		}
		return class_names;
	}

    /***
     * Get the Section Names provided the section IDs.
     */
    public static String[] getSectionNames(Context context, int[] section_ids){
		// Works like getClassNames: the result is parallel to section_ids, null entries mark ids
		// with no row, and a null cursor makes the whole result null.
		String[] section_names = new String[section_ids.length];
		for(int i=0; i<section_ids.length; i++){
			Cursor cursor=null;
			try{
				cursor = context.getContentResolver().query(CONTENT_URI,
						ProfileDataEntry.PROJECTION, "user_id=?",
						new String[]{section_ids[i]+""}, null);
			}catch (Exception e){
				e.printStackTrace();
			}
			if(cursor == null){
				section_names = null;
				break;
			}else{
				if(cursor.moveToFirst()){
					section_names[i] = cursor.getString(cursor.getColumnIndex("firstname"));
				}
				cursor.close();
			}
		}
		return section_names;
	}

    /**
     * Inserts the profile, or updates the stored row with the same user id.
     * @param context the context
     * @param pd the profile to store
     */
    public static void updateProfile(Context context, ProfileDataEntry pd){
		// The existence check reads the full row. A missing row and a failed query both return
		// null, and both lead to an insert.
		ProfileDataEntry data = getUserProfile(context, pd.user_id);
		if(data == null){
			context.getContentResolver().insert(ProfileDataEntry.CONTENT_URI,
					getContentValues(pd, PROFILE_CONTENT_VALUES_ALL));
		}else{
			// Updates every row that has this user_id, writing all non-_id columns from pd.
			context.getContentResolver().update(ProfileDataEntry.CONTENT_URI,
					getContentValues(pd, PROFILE_CONTENT_VALUES_ALL),
					"user_id=?", new String[]{pd.user_id+""});
		}

	}
	
	private static long getCurrentTimeinSeconds() {

		// Integer division drops the milliseconds; 12345678 ms gives 12345 s.
		return Calendar.getInstance().getTimeInMillis()/1000;
		
    }

	@Override
	public String toString(){
		// Gson writes non-static, non-transient fields under their Java names, so the JSON
		// includes _id and web_screen_name and leaves out created_at, updated_at and
		// photo_file_name.
		Gson gson = new Gson();
		String resp_json = gson.toJson(this);
		return resp_json;
	}

}
