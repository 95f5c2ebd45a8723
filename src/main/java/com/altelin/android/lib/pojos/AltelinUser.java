/*
 * Describes one locally stored user row. The string constants name the columns, CREATE_TABLE
 * builds the table from them, and the public fields mirror those columns one for one. The nested
 * profile and login-mode values are not split into columns: each inner class renders itself as
 * JSON text through toString, a form that fits the TEXT columns for profile and login_mode.
 * Nothing here reads or writes the database itself; callers combine the constants and fields.
 */
package com.altelin.android.lib.pojos;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User details stored in altelin_user_details. profile and login_mode are nested objects, kept in
 * TEXT columns.
 */
public class AltelinUser {

    public static final String TABLE_NAME = "altelin_user_details";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ALTELIN_ID = "altelin_id";
    public static final String COLUMN_PHONE_NUMBER = "phone_number";
    public static final String COLUMN_CREATED_AT = "created_at";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_EXTRAS = "extras";
    public static final String COLUMN_IS_ACTIVATED = "is_activated";
    public static final String COLUMN_LAST_CONTENT_PURCHASED = "last_content_purchased";
    public static final String COLUMN_ROLLNO = "rollno";
    public static final String COLUMN_UPDATED_AT = "updated_at";
    public static final String COLUMN_LOGIN_MODE = "login_mode";
    public static final String COLUMN_PROFILE = "profile";
    public static final String COLUMN_INSTITUTE_ID = "institute_id";
    public static final String COLUMN_INSTITUTE_NAME = "institute_name";
    public static final String COLUMN_SECTION_ID = "section_id";
    public static final String COLUMN_SECTION_NAME = "section_name";
    public static final String COLUMN_ACADEMIC_CLASS_NAME = "academic_class_name";
    public static final String COLUMN_ACADEMIC_CLASS_ID = "academic_class_id";
    public static final String COLUMN_CENTER_ID = "center_id";
    public static final String COLUMN_CENTER_NAME = "center_name";
    public static final String COLUMN_LAST_SIGN_OUT_AT = "last_sign_out_at";
    /**
     * Because of IF NOT EXISTS, running this on a database that already has the table changes
     * nothing, so a column added here will not appear in a table created earlier. The integer ids
     * and timestamps get INTEGER columns and the nested objects get TEXT.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_ACADEMIC_CLASS_ID + " INTEGER, " + COLUMN_ACADEMIC_CLASS_NAME + " TEXT, " + COLUMN_CENTER_ID + " INTEGER, " + COLUMN_CENTER_NAME + " TEXT, " + COLUMN_CREATED_AT + " TEXT, " + COLUMN_ALTELIN_ID + " TEXT, " + COLUMN_EMAIL + " TEXT, " + COLUMN_EXTRAS + " TEXT, " + COLUMN_INSTITUTE_ID + " INTEGER, " + COLUMN_INSTITUTE_NAME + " TEXT, " + COLUMN_IS_ACTIVATED + " BOOL, " + COLUMN_LAST_CONTENT_PURCHASED + " INTEGER, " + COLUMN_LAST_SIGN_OUT_AT + " INTEGER, " + COLUMN_ROLLNO + " TEXT, " + COLUMN_SECTION_ID + " INTEGER, " + COLUMN_SECTION_NAME + " TEXT, " + COLUMN_UPDATED_AT + " TEXT, " + COLUMN_PHONE_NUMBER + " TEXT, "

    + COLUMN_LOGIN_MODE + " TEXT, "

    + COLUMN_PROFILE + " TEXT )";

    /**
     * Holds the _id primary key that AUTOINCREMENT assigns, not altelin_id.
     */
    public int id;
    public String altelin_id;
    public String phone_number;
    public String email;
    public String extras;
    public boolean is_activated;
    public long last_content_purchased;
    public long last_sign_out_at;
    public String rollno;
    public String created_at;
    public String updated_at;
    public int institute_id;
    public String institute_name;
    public int section_id;
    public String section_name;
    public int academic_class_id;
    public String academic_class_name;
    public int center_id;
    public String center_name;
    /**
     * Being an inner-class instance, a profile has to be created through an existing user, as in
     * user.new AltelinUserProfile().
     */
    public AltelinUserProfile profile;
    /**
     * Created the same way through an enclosing user, as in user.new LoginMode().
     */
    public LoginMode login_mode;
    
    /**
     * This is a non-static inner class, so every instance is bound to an enclosing AltelinUser.
     */
    public class LoginMode {

        public String mode;
        public boolean password;

        /**
         * Builds a two-key JSON object, so mode "email" with password true gives
         * {"mode":"email","password":true}. With org.json, putting a null value removes the key,
         * so a null mode leaves only the password key.
         */
        public String toString() {

            JSONObject modeObj = new JSONObject();

            try {
                modeObj.put("mode", mode);
                modeObj.put("password", password);
            }
            catch (JSONException e) {
                // The error is only printed, and the keys added before it are still returned.
                e.printStackTrace();
            
            }

            return modeObj.toString();
        }

    }
    
    /**
     * Non-static like LoginMode, so each profile is tied to the AltelinUser that created it.
     */
    public class AltelinUserProfile {

        public String location;
        public String alternateemail;
        public String first_name;
        public String gender;
        public int id;
        public String middle_name;
        public String phone;
        public String photo;
        public String surname;
        public long updated_at;
        public String user_id;
        public String grade;
        public String board;

        /**
         * Writes every field except id, so that value is lost in the JSON text. Null string fields
         * are dropped by org.json's put, so a profile with only first_name set yields just
         * first_name and updated_at.
         */
        public String toString() {

            JSONObject returnVal = new JSONObject();

            try {

                returnVal.put("location", location);
                returnVal.put("alternateemail", alternateemail);
                returnVal.put("first_name", first_name);
                returnVal.put("gender", gender);
                returnVal.put("middle_name", middle_name);
                returnVal.put("phone", phone);
                returnVal.put("surname", surname);
                // updated_at is a primitive long, so it is always written, as 0 when never set.
                returnVal.put("updated_at", updated_at);
                returnVal.put("user_id", user_id);
                
                returnVal.put("grade", grade);
                returnVal.put("board", board);
                
                returnVal.put("photo", photo);
                

            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            return returnVal.toString();
        }
    }
}
