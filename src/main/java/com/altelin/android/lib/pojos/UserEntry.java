/*
 * Maps rows of a user-profiles content provider table to UserEntry objects and back, and wraps the
 * common queries and writes on that table as static helpers. Reads go through getUser or getUsers,
 * which build each object column by column from the cursor through the full constructor. Writes go
 * through getContentValues, which flattens an object into column values for an insert or an update
 * keyed by edutorid. The status helpers activateStatus, enrollStatus and signInLog share one
 * read-modify-write order: fetch with getUser, change fields, stamp updated_at in epoch seconds,
 * then rewrite the matching row. Transient fields are skipped by Java serialization and by Gson's
 * defaults, so serialized copies and toString's JSON carry only the non-transient fields.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.lib.utils.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class UserEntry implements Serializable {
    /**
     * Repeats the authority and table name as literals rather than using AUTHORITY and TABLE_NAME,
     * so a change to either constant must be copied here by hand.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://" + "com.b2c.cengage.com.altelin.android.content.providers.userprofilescontentprovider" + "/user_profiles");
    private final static String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.userprofilescontentprovider";
    /**
     * Pinned so that serialized instances stay readable across builds; changing it makes
     * previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = -6701061216603038191L;
    private final static String TABLE_NAME = "user_profiles";
    /**
     * Every query in this class requests these columns, and getUser and getUsers then look each
     * one up by name. A column removed from this array makes its getColumnIndex lookup return -1,
     * and reading that index fails. The encrypted_password column has no field of the same name
     * and is carried by plain_password.
     */
    public static String[] PROJECTION = {
            "_id",
            "edutorid",
            "email",
            "encrypted_password",
            "reset_password_token",
            "reset_password_sent",
            "remember_created",
            "sign_in_count",
            "current_sign_in_at",
            "last_sign_in_at",
            "current_sign_in_ip",
            "last_sign_in_ip",
            "created_at",
            "updated_at",
            "institution_id",
            "center_id",
            "academic_class_id",
            "section_id",
            "rollno",
            "date_of_birth",
            "is_activated",
            "role_id",
            "is_group",
            "is_class_teacher",
            "type",
            "extras",
            "school_uid",
            "is_enrolled"
    };
    /**
     * Neither constructor sets this, so it stays 0 on every object built here; only get_IDs reads
     * the _id column, and it returns the values directly.
     */
    public transient int _id;
    public String edutorid;
    public String email;
    /**
     * Carries the value of the encrypted_password column in both directions: read into this field
     * by getUser and getUsers, and written back to that column by getContentValues.
     */
    public String plain_password;
    public transient String reset_password_token;
    public transient long reset_password_sent;
    public transient long remember_created;
    public transient int sign_in_count;
    public transient long current_sign_in_at;
    public transient long last_sign_in_at;
    public transient String current_sign_in_ip;
    public transient String last_sign_in_ip;
    public transient long created_at;
    public transient long updated_at;
    public long institution_id;
    public long center_id;
    public long academic_class_id;
    public long section_id;
    public String rollno;
    public String date_of_birth;
    /**
     * isActive treats only the value 1 as active; any other value, including the constructor
     * default of 0, counts as inactive.
     */
    public transient int is_activated;
    public transient long role_id;
    public transient int is_group;
    public transient int is_class_teacher;
    @SerializedName("user_type")
    public transient String type;
    public String extras;
    public String school_uid;
    public transient int is_enrolled;

    public UserEntry() {
    }

    /**
     * Assigns every field except _id. getUser and getUsers pass arguments in exactly this order,
     * and because many neighbouring parameters share a type (long or String), a swapped argument
     * still compiles and silently stores a value in the wrong field.
     */
    public UserEntry(String edutorid, String email, String plain_password, String reset_password_token,
                     long reset_password_sent, long remember_created, int sign_in_count, long current_sign_in_at, long last_sign_in_at, String current_sign_in_ip, String last_sign_in_ip, long created_at,
                     long updated_at, long institution_id, long center_id, long academic_class_id, long section_id, String rollno, String date_of_birth, int is_activated, long role_id, int is_group, int is_class_teacher, String type, String extras, String school_uid, int is_enrolled) {
        this.edutorid = edutorid;
        this.email = email;
        this.plain_password = plain_password;
        this.reset_password_token = reset_password_token;
        this.reset_password_sent = reset_password_sent;
        this.remember_created = remember_created;
        this.sign_in_count = sign_in_count;
        this.current_sign_in_at = current_sign_in_at;
        this.last_sign_in_at = last_sign_in_at;
        this.current_sign_in_ip = current_sign_in_ip;
        this.last_sign_in_ip = last_sign_in_ip;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.institution_id = institution_id;
        this.center_id = center_id;
        this.academic_class_id = academic_class_id;
        this.section_id = section_id;
        this.rollno = rollno;
        this.date_of_birth = date_of_birth;
        this.is_activated = is_activated;
        this.role_id = role_id;
        this.is_group = is_group;
        this.is_class_teacher = is_class_teacher;
        this.type = type;
        this.extras = extras;
        this.school_uid = school_uid;
        this.is_enrolled = is_enrolled;
    }


    /**
     * Creates an inactive entry with default sign-in values.
     */
    public UserEntry(String edutorid, String encrypted_password, long institution_id, long center_id, long academic_class_id, long section_id, String rollno, String email) {
        this.edutorid = edutorid;
        this.email = email;
        // The argument lands in plain_password, which getContentValues writes to the
        // encrypted_password column unchanged.
        this.plain_password = encrypted_password;
        this.reset_password_token = "NONE";
        this.reset_password_sent = 0;
        this.remember_created = 0;
        // A sign-in count of 1 together with current_sign_in_at set to now makes creation count as
        // the first sign-in. last_sign_in_at of -1 and a null last_sign_in_ip mean there was no
        // earlier one; signInLog later moves the current values into these.
        this.sign_in_count = 1;
        // Three separate clock reads are made for current_sign_in_at, created_at and updated_at,
        // so they can differ by one second if a second boundary falls between them.
        this.current_sign_in_at = getCurrentTimeinSeconds();
        this.last_sign_in_at = -1;
        this.current_sign_in_ip = NetworkUtils.getipAddress();
        this.last_sign_in_ip = null;
        this.created_at = getCurrentTimeinSeconds();
        this.updated_at = getCurrentTimeinSeconds();
        this.institution_id = institution_id;
        this.center_id = center_id;
        this.academic_class_id = academic_class_id;
        this.section_id = section_id;
        this.rollno = rollno;
        this.date_of_birth = null;
        this.is_activated = 0;
        this.role_id = 0;
        this.is_group = 1;
        this.is_class_teacher = 0;
        this.type = null;
        this.extras = null;
        this.school_uid = null;
        this.is_enrolled = 0;
    }

    /**
     * Counts only rows whose section_id is above zero, so rows with section_id 0 are left out. A
     * null cursor yields 0, unlike getNumOfRows, which counts every row and returns -1 for a null
     * cursor.
     */
    public static int getNumOfUsers(Context context) {
        int numOfUserEntries = 0;
        String selection = "section_id" + ">?";
        String[] selectionArgs = {"0"};
        Cursor cursor = context.getContentResolver().query(UserEntry.CONTENT_URI, UserEntry.PROJECTION, selection, selectionArgs, null);
        if (cursor != null) {
            numOfUserEntries = cursor.getCount();
            cursor.close();
        }
        return numOfUserEntries;
    }

    /**
     * Selects rows in the given center whose academic_class_id is 0. The class id is read from the
     * second '-'-separated part of each row's edutorid; for example, "C-7" gives 7. If an edutorid
     * has no '-' or a non-numeric second part, the split or the parseInt throws out of this
     * method.
     */
    public static int[] getClassIDs(Context context, int center_id) {
        int[] classIDs = null;
        String selection = "center_id" + "=? AND " + "academic_class_id" + "=?";
        String[] selectionArgs = {center_id + "", 0 + ""};
        Cursor cursor = context.getContentResolver().query(UserEntry.CONTENT_URI, UserEntry.PROJECTION, selection, selectionArgs, null);
        if (cursor != null) {
            // The array is sized to the row count, so an empty result gives an empty array. Only a
            // null cursor makes the method return null.
            classIDs = new int[cursor.getCount()];
            int i = 0;
            if (cursor.moveToFirst()) {
                do {
                    String altelinId = cursor.getString(cursor.getColumnIndex("edutorid"));
                    int classID = Integer.parseInt(altelinId.split("-")[1]);
                    classIDs[i++] = classID;
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return classIDs;
    }

    /**
     * Selects rows in the given center and class whose section_id is 0, and parses each section id
     * from the second '-'-separated part of edutorid, the same way getClassIDs does. The result is
     * null for a null cursor and empty when no rows match.
     */
    public static int[] getSectionIDs(Context context, int center_id, int class_id) {
        int[] sectionIDs = null;
        String selection = "academic_class_id" + "=? AND " + "center_id" + "=? AND " + "section_id" + "=?";
        String[] selectionArgs = {class_id + "", center_id + "", 0 + ""};
        Cursor cursor = context.getContentResolver().query(UserEntry.CONTENT_URI, UserEntry.PROJECTION, selection, selectionArgs, null);
        if (cursor == null) return sectionIDs;
        sectionIDs = new int[cursor.getCount()];
        int i = 0;
        if (cursor.moveToFirst()) {
            do {
                String altelinId = cursor.getString(cursor.getColumnIndex("edutorid"));
                int sectionID = Integer.parseInt(altelinId.split("-")[1]);
                sectionIDs[i++] = sectionID;
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        return sectionIDs;
    }

    /**
     * Runs one query per input id, matching edutorid exactly against the id's decimal text; for
     * example, 42 is bound as "42". The result array lines up index for index with user_ids. An id
     * with no matching row leaves a 0 in its slot, and the first null cursor makes the whole call
     * return null, discarding any ids already resolved.
     */
    public static int[] get_IDs(Context context, int[] user_ids) {
        int[] _ids = new int[user_ids.length];
        Cursor cursor = null;
        for (int i = 0; i < user_ids.length; i++) {
            try {
                cursor = context.getContentResolver().query(UserEntry.CONTENT_URI, UserEntry.PROJECTION, "edutorid" + "=?", new String[]{user_ids[i] + ""}, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A query that threw leaves cursor null, so a failed query also ends the method with
            // null here.
            if (cursor == null) return null;
            if (cursor.moveToFirst()) {
                _ids[i] = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            cursor.close();
            // Resetting the cursor means that if the next query throws, the check above sees null
            // instead of this already closed cursor.
            cursor = null;
        }
        return _ids;
    }

    /**
     * getUser matches the argument against edutorid, rollno or email, so any of the three can
     * identify the user. A missing user reports false, the same as an inactive one.
     */
    public static boolean isActive(Context context, String altelinId) {
        UserEntry userEntry = UserEntry.getUser(context, altelinId);
        if (userEntry != null && userEntry.is_activated == 1) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean activateStatus(Context context, String altelinId, int status) {
        boolean done;
        UserEntry userEntry = UserEntry.getUser(context, altelinId);
        if (userEntry != null) {
            // getUser may have matched on rollno or email, so the key is swapped for the row's
            // real edutorid before it is used in the update's WHERE clause below.
            altelinId = userEntry.edutorid;
            userEntry.is_activated = status;
            userEntry.updated_at = getCurrentTimeinSeconds();
            // getContentValues writes every column, so the row is rewritten with the values just
            // read and only is_activated and updated_at change. done reflects whether a row was
            // found, not the count that update returns.
            context.getContentResolver().update(CONTENT_URI, getContentValues(userEntry), "edutorid" + "=?", new String[]{altelinId});
            done = true;
        } else {
            done = false;
        }
        return done;
    }

    /**
     * Same read-modify-write steps as activateStatus, changing is_enrolled instead of
     * is_activated.
     */
    public static boolean enrollStatus(Context context, String altelin_id,int status) {
        boolean done;
        UserEntry userEntry = UserEntry.getUser(context, altelin_id);
        if (userEntry != null) {
            altelin_id = userEntry.edutorid;
            userEntry.is_enrolled = status;
            userEntry.updated_at = getCurrentTimeinSeconds();
            context.getContentResolver().update(CONTENT_URI, getContentValues(userEntry), "edutorid" + "=?", new String[]{altelin_id});
            done = true;
        } else {
            done = false;
        }
        return done;
    }

    /**
     * Counts all rows with no filter. It returns -1 when the provider gives a null cursor and 0
     * when the query throws, since count is still at its initial value then.
     */
    public static int getNumOfRows(Context context) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, null);
            if (cursor == null) return -1;
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return count;
    }

    /**
     * Rolls the sign-in record forward. For example, a count of 3 with current_sign_in_at T
     * becomes a count of 4, with last_sign_in_at T and current_sign_in_at set to now; the IP
     * addresses shift the same way.
     */
    public static boolean signInLog(Context context, String altelin_id) {
        boolean done;
        UserEntry userEntry = UserEntry.getUser(context, altelin_id);
        if (userEntry != null) {
            altelin_id = userEntry.edutorid;
            userEntry.sign_in_count++;
            // The current values must be copied into the last_* fields before they are
            // overwritten, or the previous sign-in would be lost.
            userEntry.last_sign_in_at = userEntry.current_sign_in_at;
            userEntry.current_sign_in_at = getCurrentTimeinSeconds();
            userEntry.last_sign_in_ip = userEntry.current_sign_in_ip;
            userEntry.current_sign_in_ip = NetworkUtils.getipAddress();
            userEntry.updated_at = getCurrentTimeinSeconds();
            context.getContentResolver().update(CONTENT_URI, getContentValues(userEntry), "edutorid" + "=?", new String[]{altelin_id});
            done = true;
        } else {
            done = false;
        }
        return done;
    }

    /**
     * Returns null for a null cursor and an empty list when there are no rows. If reading a row
     * throws, the exception is caught and the rows built so far are returned.
     */
    public static ArrayList<UserEntry> getUsers(Context context) {
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, null);
        if (cursor == null) return null;
        ArrayList<UserEntry> users = null;
        try {
            users = new ArrayList<UserEntry>();
            if (cursor.moveToFirst()) {
                do {
                    UserEntry mUser = new UserEntry(
                            cursor.getString(cursor.getColumnIndex("edutorid")),
                            cursor.getString(cursor.getColumnIndex("email")),
                            cursor.getString(cursor.getColumnIndex("encrypted_password")),
                            cursor.getString(cursor.getColumnIndex("reset_password_token")),
                            cursor.getLong(cursor.getColumnIndex("reset_password_sent")),
                            cursor.getLong(cursor.getColumnIndex("remember_created")),
                            cursor.getInt(cursor.getColumnIndex("sign_in_count")),
                            cursor.getLong(cursor.getColumnIndex("current_sign_in_at")),
                            cursor.getLong(cursor.getColumnIndex("last_sign_in_at")),
                            cursor.getString(cursor.getColumnIndex("current_sign_in_ip")),
                            cursor.getString(cursor.getColumnIndex("last_sign_in_ip")),
                            cursor.getLong(cursor.getColumnIndex("created_at")),
                            cursor.getLong(cursor.getColumnIndex("updated_at")),
                            cursor.getLong(cursor.getColumnIndex("institution_id")),
                            cursor.getLong(cursor.getColumnIndex("center_id")),
                            cursor.getLong(cursor.getColumnIndex("academic_class_id")),
                            cursor.getLong(cursor.getColumnIndex("section_id")),
                            cursor.getString(cursor.getColumnIndex("rollno")),
                            cursor.getString(cursor.getColumnIndex("date_of_birth")),
                            cursor.getInt(cursor.getColumnIndex("is_activated")),
                            cursor.getLong(cursor.getColumnIndex("role_id")),
                            cursor.getInt(cursor.getColumnIndex("is_group")),
                            cursor.getInt(cursor.getColumnIndex("is_class_teacher")),
                            cursor.getString(cursor.getColumnIndex("type")),
                            cursor.getString(cursor.getColumnIndex("extras")),
                            cursor.getString(cursor.getColumnIndex("school_uid")),
                            cursor.getInt(cursor.getColumnIndex("is_enrolled"))
                    );
                    users.add(mUser);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return users;
    }

    /**
     * Finds the logged-in user in two steps. First it takes the altelin_id of the first
     * UserStatusEntry row whose login_status is 1. Then it scans every user, skipping the edutorid
     * "ES-unregistered" and any row with section_id of 0 or less, and returns the first whose
     * edutorid equals that id, ignoring case. It returns null when there is no such status row or
     * no user qualifies.
     */
    public static UserEntry getUsersForAutoLogin(Context context) {
        UserEntry userEntryAutoLogin = null;
        String temp_id = null;
        Cursor cursor = context.getContentResolver().query(UserStatusEntry.CONTENT_URI, UserStatusEntry.PROJECTION, "login_status" + "=?", new String[]{"1"}, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                temp_id = cursor.getString(cursor.getColumnIndex("altelin_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        // No row had login_status 1, or its altelin_id was null, so there is no user to look up.
        if (temp_id == null) return null;
        try {
            // If getUsers returns null, the loop throws, the exception is caught below, and the
            // method returns null.
            ArrayList<UserEntry> users = getUsers(context);
            for (UserEntry user : users) {
                if (!user.edutorid.equalsIgnoreCase("ES-unregistered")) {
                    if (user.section_id > 0) {
                        if (user.edutorid.equalsIgnoreCase(temp_id)) {
                            userEntryAutoLogin = user;
                            break;
                        }
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return userEntryAutoLogin;
    }

    /**
     * @param context
     * @param edutorid could be a altelinID or rollno or email
     * @return the first matching user, or null
     */
    public static UserEntry getUser(Context context, String edutorid) {
        UserEntry user = null;
        if (edutorid == null) return null;
        // Escapes the LIKE wildcards so the input is matched literally. The backslash must be
        // doubled first, or the backslashes added for % and _ would be doubled as well. For
        // example, "a_b%" becomes "a\_b\%".
        String pattern = edutorid.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        // The same escaped pattern is bound three times, so a row matches if its edutorid, rollno
        // or email equals the input. With no wildcards left, LIKE acts as equality, but SQLite's
        // LIKE ignores ASCII case by default. Only the first returned row is used, and no sort
        // order is requested.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "edutorid" + " like ? ESCAPE '\\' OR " + "rollno" + " like ? ESCAPE '\\' OR " + "email" + " like ? ESCAPE '\\'", new String[]{pattern,pattern,pattern}, null);
        if (cursor == null) return user;
        try {
            if (cursor.moveToFirst()) {
                user = new UserEntry(
                        cursor.getString(cursor.getColumnIndex("edutorid")),
                        cursor.getString(cursor.getColumnIndex("email")),
                        cursor.getString(cursor.getColumnIndex("encrypted_password")),
                        cursor.getString(cursor.getColumnIndex("reset_password_token")),
                        cursor.getLong(cursor.getColumnIndex("reset_password_sent")),
                        cursor.getLong(cursor.getColumnIndex("remember_created")),
                        cursor.getInt(cursor.getColumnIndex("sign_in_count")),
                        cursor.getLong(cursor.getColumnIndex("current_sign_in_at")),
                        cursor.getLong(cursor.getColumnIndex("last_sign_in_at")),
                        cursor.getString(cursor.getColumnIndex("current_sign_in_ip")),
                        cursor.getString(cursor.getColumnIndex("last_sign_in_ip")),
                        cursor.getLong(cursor.getColumnIndex("created_at")),
                        cursor.getLong(cursor.getColumnIndex("updated_at")),
                        cursor.getLong(cursor.getColumnIndex("institution_id")),
                        cursor.getLong(cursor.getColumnIndex("center_id")),
                        cursor.getLong(cursor.getColumnIndex("academic_class_id")),
                        cursor.getLong(cursor.getColumnIndex("section_id")),
                        cursor.getString(cursor.getColumnIndex("rollno")),
                        cursor.getString(cursor.getColumnIndex("date_of_birth")),
                        cursor.getInt(cursor.getColumnIndex("is_activated")),
                        cursor.getLong(cursor.getColumnIndex("role_id")),
                        cursor.getInt(cursor.getColumnIndex("is_group")),
                        cursor.getInt(cursor.getColumnIndex("is_class_teacher")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("extras")),
                        cursor.getString(cursor.getColumnIndex("school_uid")),
                        cursor.getInt(cursor.getColumnIndex("is_enrolled"))
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return user;
    }

    /**
     * @return current time in seconds
     */
    private static long getCurrentTimeinSeconds() {
        // Integer division drops the milliseconds; for example, 12345 ms becomes 12 seconds.
        return (Calendar.getInstance().getTimeInMillis() / 1000);
    }

    /**
     * _id is not written, so the provider assigns it on insert and an update leaves it unchanged.
     * Null String fields other than plain_password are put as null and clear their columns.
     */
    public static ContentValues getContentValues(UserEntry userEntry) {
        ContentValues values = new ContentValues();
        values.put("edutorid", userEntry.edutorid);
        values.put("email", userEntry.email);

        // Leaving encrypted_password out when plain_password is null means an update keeps the
        // stored value rather than clearing it.
        if(userEntry.plain_password!=null){
            values.put("encrypted_password", userEntry.plain_password);
        }

        values.put("reset_password_token", userEntry.reset_password_token);
        values.put("reset_password_sent", userEntry.reset_password_sent);
        values.put("remember_created", userEntry.remember_created);
        values.put("sign_in_count", userEntry.sign_in_count);
        values.put("current_sign_in_at", userEntry.current_sign_in_at);
        values.put("last_sign_in_at", userEntry.last_sign_in_at);
        values.put("current_sign_in_ip", userEntry.current_sign_in_ip);
        values.put("last_sign_in_ip", userEntry.last_sign_in_ip);
        values.put("created_at", userEntry.created_at);
        values.put("updated_at", userEntry.updated_at);
        values.put("institution_id", userEntry.institution_id);
        values.put("center_id", userEntry.center_id);
        values.put("academic_class_id", userEntry.academic_class_id);
        values.put("section_id", userEntry.section_id);
        values.put("rollno", userEntry.rollno);
        values.put("date_of_birth", userEntry.date_of_birth);
        values.put("is_activated", userEntry.is_activated);
        values.put("role_id", userEntry.role_id);
        values.put("is_group", userEntry.is_group);
        values.put("is_class_teacher", userEntry.is_class_teacher);
        values.put("type", userEntry.type);
        values.put("extras", userEntry.extras);
        values.put("school_uid", userEntry.school_uid);
        values.put("is_enrolled", userEntry.is_enrolled);

        return values;
    }

    /**
     * Matches edutorid with plain equality, unlike getUser's LIKE over three columns. It returns
     * the first matching row's encrypted_password, or null when nothing matches or the cursor is
     * null.
     */
    public static String getUserPassaword(Context context, String user) {
        String password = null;
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "edutorid" + "=?", new String[]{user}, null);
        if (cursor == null) return null;
        if (cursor.moveToFirst())
            password = cursor.getString(cursor.getColumnIndex("encrypted_password"));
        cursor.close();
        return password;
    }

    /**
     * It uses the edutorid contained in the userEntry object and queries the content provider.
     * If found, it updates the row with the updated values, else inserts as a new row.
     * @param context
     * @param userEntry with updated values
     */
    public static void updateUser(Context context, UserEntry userEntry) {
        String edutorid = userEntry.edutorid;
        // Whether the row exists is decided by getUser's LIKE match on edutorid, rollno or email,
        // while the update below matches edutorid exactly.
        UserEntry entry = getUser(context, edutorid);
        if (entry == null) {
            context.getContentResolver().insert(CONTENT_URI, getContentValues(userEntry));
        } else {
            context.getContentResolver().update(CONTENT_URI, getContentValues(userEntry), "edutorid" + "=?", new String[]{edutorid});
        }
    }


    @Override
    public String toString(){
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }
}
