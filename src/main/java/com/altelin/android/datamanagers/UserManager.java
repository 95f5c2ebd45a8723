/*
 * Reads and writes user rows in the altelin_user_details SQLite table through the database that
 * AbstractDataManager provides. Incoming server JSON goes through getUserContentValues into a
 * ContentValues row. insertIntoUsersTable adds that row, and insertOrUpdateIntoUsersTable adds it
 * or overwrites the existing row with the same altelin_id. The profile column holds a JSON object
 * as text: getProfileJson reads it, setGradeSelectionDetails, getProfileDetails and getProfileName
 * parse it, and the updateProfileJson overloads write it back. The accessors without an id
 * parameter take the id from Preferences, so they only find data once that user's row has been
 * stored.
 */
package com.altelin.android.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.altelin.android.lib.pojos.AltelinUser;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the altelin_user_details table. Rows are looked up by altelin_id, and the
 * profile-related methods use the id stored in Preferences.
 */
public class UserManager extends AbstractDataManager {


    /**
     * Plain insert with no existence check. A failure from insertOrThrow, such as a constraint
     * violation, is printed and reported as false. Parsing runs before the try block, so an
     * exception from getUserContentValues reaches the caller instead.
     */
    public static boolean insertIntoUsersTable(JSONObject jsonObject) {

        boolean isInserted = false;

        ContentValues userContentValues = getUserContentValues(jsonObject);

        try {
            long id = getDatabase().insertOrThrow("altelin_user_details", null, userContentValues);
            // insertOrThrow returns the new row id, and only a positive id counts as success.
            if (id > 0) {
                isInserted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isInserted;
    }

    /**
     * Parses the JSON into AltelinUser with Gson and copies each field into the column of the same
     * name. Precondition: login_mode and profile must be non-null after parsing, because
     * toString() is called on both and their text is what gets stored.
     */
    private static ContentValues getUserContentValues(JSONObject jsonObject) {

        AltelinUser user;

        Gson gson = new Gson();
        // Turning the JSONObject back into text lets Gson map it onto AltelinUser; Gson ignores
        // JSON keys that have no matching field.
        user = gson.fromJson(jsonObject.toString(), AltelinUser.class);

        ContentValues cv = new ContentValues();

        cv.put("academic_class_id", user.academic_class_id);
        cv.put("academic_class_name", user.academic_class_name);
        cv.put("center_id", user.center_id);
        cv.put("center_name", user.center_name);
        cv.put("created_at", user.created_at);
        cv.put("altelin_id", user.altelin_id);
        cv.put("email", user.email);
        cv.put("extras", user.extras);
        cv.put("institute_id", user.institute_id);
        cv.put("institute_name", user.institute_name);
        cv.put("is_activated", user.is_activated);
        cv.put("last_content_purchased", user.last_content_purchased);
        cv.put("last_sign_out_at", user.last_sign_out_at);
        cv.put("rollno", user.rollno);
        cv.put("section_id", user.section_id);
        cv.put("section_name", user.section_name);
        cv.put("updated_at", user.updated_at);
        cv.put("phone_number", user.phone_number);
        cv.put("login_mode", user.login_mode.toString());
        cv.put("profile", user.profile.toString());

        return cv;
    }

    /**
     * Returns the profile text from the first row with this altelin_id. It returns an empty string
     * when no row exists or the column is null. Callers that pass the result to new JSONObject get
     * a JSONException for the empty string, and each of them catches it.
     */
    public static String getProfileJson(String altelin_id) {

        String[] params = { altelin_id };
        String query = "SELECT * FROM altelin_user_details WHERE altelin_id = ?";
        Cursor cursor = getDatabase().rawQuery(query, params);

        if (cursor != null && cursor.moveToFirst()) {
            String jsonProfile = cursor.getString(cursor.getColumnIndex("profile"));
            if (jsonProfile != null) {
                close(cursor);
                return jsonProfile;
            }
        }

        // Reached when the row is missing or its profile is null. close accepts a null cursor from
        // rawQuery.
        close(cursor);

        return "";
    }

    /**
     * Same lookup as getProfileJson, but for the login_mode column, which holds the toString()
     * text written by getUserContentValues. Returns an empty string when the row or value is
     * absent.
     */
    public static String getLoginMode(String altelin_id) {

        String[] params = { altelin_id };
        String query = "SELECT * FROM altelin_user_details WHERE altelin_id = ?";
        Cursor cursor = getDatabase().rawQuery(query, params);

        if (cursor != null && cursor.moveToFirst()) {
            String loginMode = cursor.getString(cursor.getColumnIndex("login_mode"));
            if (loginMode != null) {
                close(cursor);
                return loginMode;
            }
        }

        close(cursor);

        return "";
    }

    /**
     * Overwrites both email and profile on the row whose altelin_id is the one in Preferences. The
     * update count is only logged: when no row has that id, nothing is written and no row is
     * inserted.
     */
    public static void updateProfileJson(String jsonProfile, String emailID) {
        String selection = "altelin_id = ?";
        String[] selectionArgs = { Preferences.getInstance(IgnitorApplication.getContext()).getAltelinId() };

        ContentValues values = new ContentValues();
        values.put("email", emailID);
        values.put("profile", jsonProfile);

        int row = getDatabase().update("altelin_user_details", values, selection, selectionArgs);
        Log.d("updateProfileJson", "row : "+ row);
    }

    /**
     * Profile-only variant, used by setGradeSelectionDetails. Other columns, including email, are
     * left as they are.
     */
    public static void updateProfileJson(String jsonProfile) {

        String selection = "altelin_id = ?";
        String[] selectionArgs = { Preferences.getInstance(IgnitorApplication.getContext()).getAltelinId() };

        ContentValues values = new ContentValues();
        values.put("profile", jsonProfile);
        int row = getDatabase().update("altelin_user_details", values, selection, selectionArgs);
        Log.d("updateProfileJson", "row : "+ row);
    }

    /**
     * Closes quietly so the lookup methods can call it on every path, including when rawQuery
     * returned null. A failure while closing is only printed.
     */
    protected static void close(Cursor cr) {
        if (cr != null) {
            try {
                cr.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Read-modify-write of the stored profile: only first_name (set from content) and grade are
     * replaced, and every other key in the JSON object is kept. If the stored profile is empty or
     * not a JSON object, the JSONException is printed and nothing is written.
     */
    public static void setGradeSelectionDetails(String content, String grade) {

        String altelinId = Preferences.getInstance(IgnitorApplication.getContext()).getAltelinId();
        String jsonProfile = UserManager.getProfileJson(altelinId);

        try {
            JSONObject jsonObject = new JSONObject(jsonProfile);

            jsonObject.put("first_name", content);
            jsonObject.put("grade", grade);

            UserManager.updateProfileJson(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {first_name, grade} from the stored profile, each defaulting to an empty string.
     * Both keys are read before either slot is filled. So if the profile has first_name but no
     * grade, getString throws and both entries stay empty.
     */
    public static String[] getProfileDetails() {

        String altelinId = Preferences.getInstance(IgnitorApplication.getContext()).getAltelinId();
        String jsonProfile = UserManager.getProfileJson(altelinId);

        String[] profileDetails = new String[2];

        profileDetails[0] = "";
        profileDetails[1] = "";

        try {
            JSONObject jsonObject = new JSONObject(jsonProfile);

            String fname = jsonObject.getString("first_name");
            String grade = jsonObject.getString("grade");

            if (fname != null) {
                profileDetails[0] = fname;
            }

            if (grade != null) {
                profileDetails[1] = grade;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return profileDetails;
    }

    /**
     * Returns first_name from the stored profile. It returns an empty string when there is no
     * profile row, the text is not a JSON object, or the key is missing.
     */
    public static String getProfileName() {

        String altelinId = Preferences.getInstance(IgnitorApplication.getContext()).getAltelinId();
        String jsonProfile = UserManager.getProfileJson(altelinId);

        String profileName = "";

        try {
            JSONObject jsonObject = new JSONObject(jsonProfile);
            profileName = jsonObject.getString("first_name");
            if (profileName == null) {
                profileName = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return profileName;
    }


    /**
     * Reads phone_number from the current user's row. Unlike the profile getters, it falls back to
     * "-" rather than an empty string.
     */
    public static String getProfilePhoneNumber() {

        String altelin_id = Preferences.getInstance(IgnitorApplication.getContext()).getAltelinId();
        String[] params = { altelin_id };
        String query = "SELECT * FROM altelin_user_details WHERE altelin_id = ?";
        Cursor cursor = getDatabase().rawQuery(query, params);

        if (cursor != null && cursor.moveToFirst()) {
            String phone_number = cursor.getString(cursor.getColumnIndex("phone_number"));
            if (phone_number != null) {
                close(cursor);
                return phone_number;
            }
        }

        close(cursor);

        return "-";
    }

    /**
     * Email from the current user's row; updateProfileJson(String, String) also writes this
     * column. Returns "-" when the row or value is missing.
     */
    public static String getProfileEmail() {

        String altelin_id = Preferences.getInstance(IgnitorApplication.getContext()).getAltelinId();
        String[] params = { altelin_id };
        String query = "SELECT * FROM altelin_user_details WHERE altelin_id = ?";
        Cursor cursor = getDatabase().rawQuery(query, params);

        if (cursor != null && cursor.moveToFirst()) {
            String email = cursor.getString(cursor.getColumnIndex("email"));
            if (email != null) {
                close(cursor);
                return email;
            }
        }

        close(cursor);

        return "-";
    }

    /**
     * Roll number from the current user's row, as written from the rollno field by
     * getUserContentValues. Returns "-" when missing.
     */
    public static String getProfileRollno() {

        String altelin_id = Preferences.getInstance(IgnitorApplication.getContext()).getAltelinId();
        String[] params = { altelin_id };
        String query = "SELECT * FROM altelin_user_details WHERE altelin_id = ?";
        Cursor cursor = getDatabase().rawQuery(query, params);

        if (cursor != null && cursor.moveToFirst()) {
            String rollno = cursor.getString(cursor.getColumnIndex("rollno"));
            if (rollno != null) {
                close(cursor);
                return rollno;
            }
        }

        close(cursor);

        return "-";
    }


    /**
     * Update-or-insert keyed by the altelin_id parsed from the JSON. Returns false when no rows are
     * updated or the insert fails or throws.
     */
    public static boolean insertOrUpdateIntoUsersTable(JSONObject jsonObject) {

        boolean isInserted = true;

        ContentValues userContentValues = getUserContentValues(jsonObject);

        // The lookup key comes from the parsed row itself, so the same JSON both finds its row
        // and, if found, overwrites it.
        String[] selectionArgs = { userContentValues.getAsString("altelin_id") };
        String queryToFindContentID = "SELECT * FROM altelin_user_details WHERE altelin_id = ?";

        Cursor cursor = getDatabase().rawQuery(queryToFindContentID, selectionArgs);

        // Any matching row counts as existing. The cursor is used only for its count, so it is
        // closed before the update runs.
        if (cursor != null && cursor.getCount() > 0) {
            //update
            close(cursor);

            int updatedRows = updateIntoUsersTable(userContentValues);
            if (updatedRows > 0) {
                isInserted = true;
            } else {
                isInserted = false;
            }
        } else {
            //insert
            try {
                long id = getDatabase().insertOrThrow("altelin_user_details", null, userContentValues);
                if (id > 0) {
                    isInserted = true;
                } else {
                    isInserted = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isInserted = false;
            } finally {
                // In this branch the cursor may be null or empty; close handles both.
                close(cursor);
            }

        }

        return isInserted;
    }

    /**
     * Only the row whose altelin_id matches the one in the values is updated.
     * Exceptions are printed and reported as 0 rows.
     */
    private static int updateIntoUsersTable(ContentValues contentValues) {

        int row = 0;
        try {

            String[] selectionArgs = { contentValues.getAsString("altelin_id") };
            // Every column from the parsed JSON is written, including altelin_id with its
            // unchanged value. A field that is null after parsing therefore replaces the stored
            // value with NULL.
            row = getDatabase().update("altelin_user_details", contentValues, "altelin_id = ?", selectionArgs);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }
}
