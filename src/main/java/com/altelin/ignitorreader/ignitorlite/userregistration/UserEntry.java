/*
 * UserEntry maps one row of the provider's user_profiles table to a Java object and offers static
 * helpers that query, insert and update that table through the ContentResolver. Reads go through
 * PROJECTION and the full constructor, which copy columns into fields. Writes go through
 * getContentValues, which turns the fields back into a column map. signInLog, activateStatus and
 * enrollStatus each follow the same order: load the row with getUser, change a few fields and
 * updated_at, then update the row matched by edutorid. The counting and id helpers read only row
 * counts, the _id column or the second dash-separated token of edutorid, and all timestamps are
 * whole seconds.
 */
package com.altelin.ignitorreader.ignitorlite.userregistration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.ignitorreader.android.lib.utils.NetworkUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Java serialization keeps only the non-transient fields: edutorid, email, plain_password, the
 * four hierarchy ids, rollno and date_of_birth. Gson also skips transient fields by default, so
 * toString shows the same subset.
 */
public class UserEntry implements Serializable {

    /**
     * Joined with TABLE_NAME to form CONTENT_URI, the single URI that every query, insert and
     * update in this class targets.
     */
    private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.userprofilescontentprovider";

    private static final String TABLE_NAME = "user_profiles";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME);


    /**
     * A fixed version id lets serialized instances be read back as long as the serializable fields
     * still match.
     */
    private static final long serialVersionUID = -6701061216603038191L;

    /**
     * Row id assigned by the provider; neither constructor sets it, so objects built by getUser or
     * getUsers keep 0 here. Only get_IDs reads _id, straight from the cursor.
     */
    public transient int _id;

    public String edutorid;
    public String email;
    /**
     * Holds the value of the encrypted_password column. The full constructor, getContentValues and
     * getUserPassaword all map between that column and this field.
     */
    public String plain_password;
    public transient String reset_password_token;
    /**
     * Time fields here and below hold seconds since the epoch, as produced by
     * getCurrentTimeinSeconds.
     */
    public transient long reset_password_sent;
    public transient long remember_created;
    public transient int sign_in_count;
    public transient long current_sign_in_at;
    public transient long last_sign_in_at;
    public transient String current_sign_in_ip;
    public transient String last_sign_in_ip;
    public transient long created_at;
    public transient long updated_at;
    /**
     * A row whose academic_class_id is 0 is read by getClassIDs as a class entry of its center. A
     * row whose section_id is 0 is read by getSectionIDs as a section entry of its class.
     */
    public long institution_id;
    public long center_id;
    public long academic_class_id;
    public long section_id;
    public String rollno;
    public String date_of_birth;
    public transient int is_activated; // 0 - not activated, 1 - activated
    public transient long role_id;
    public transient int is_group;
    public transient int is_class_teacher;
    public transient String type;
    public transient String extras;
    public transient int is_enrolled;

    public UserEntry(){
    }

    /**
     * Takes every PROJECTION column except _id in the same order; getUser and getUsers call it
     * with cursor values. The encrypted_password argument is stored in plain_password.
     */
    public UserEntry(String edutorid, String email, String encrypted_password, String reset_password_token, long reset_password_sent,
                     long remember_created, int sign_in_count, long current_sign_in_at, long last_sign_in_at, String current_sign_in_ip,
                     String last_sign_in_ip, long created_at, long updated_at, long institution_id, long center_id,
                     long academic_class_id, long section_id, String rollno, String date_of_birth, int is_activated,
                     long role_id, int is_group, int is_class_teacher, String type,
                     String extras, int is_enrolled) {
        this.edutorid = edutorid;
        this.email = email;
        this.plain_password = encrypted_password;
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
        this.is_enrolled = is_enrolled;
    }

    /**
     * Builds a newly registered user. Creation counts as the first sign-in, so sign_in_count
     * starts at 1 and current_sign_in_at and current_sign_in_ip are filled. The last_* fields
     * start as -1 and null until signInLog shifts the current values into them. Each timestamp
     * comes from its own clock read.
     */
    public UserEntry(String altelin_id, String _password, long institution_id, long center_id, long academic_class_id,
                     long section_id, String roll_number, String predefined_email) {

        this.edutorid = altelin_id;
        this.email = predefined_email;
        this.plain_password = _password;

        // The literal NONE is stored instead of null.
        this.reset_password_token = "NONE";
        this.reset_password_sent = 0;
        this.remember_created = 0;
        this.sign_in_count = 1;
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
        this.rollno = roll_number;
        this.date_of_birth = null;
        // A new user starts not activated and not enrolled; activateStatus and enrollStatus change
        // these later.
        this.is_activated = 0;
        this.role_id = 0;
        this.is_group = 1;
        this.is_class_teacher = 0;
        this.type = null;
        this.extras = null;
        this.is_enrolled = 0;
    }

    /**
     * Counts rows whose section_id is greater than 0. Returns 0 when the provider gives a null
     * cursor.
     */
    public static int getNumOfUsers(Context context){
        //Number corresponds to usernames
        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                PROJECTION, "section_id>?", new String[]{"0"}, null);
        int num = 0;
        if(cursor!=null){
            num = cursor.getCount();
            cursor.close();
        }
        return num;
    }

    /**
     * Returns null when the cursor is null, otherwise one entry per matching row. Each entry is
     * the second dash-separated token of edutorid parsed as an int, so an edutorid shaped like
     * A-12 yields 12. An edutorid with no dash, or a non-numeric second token, throws out of this
     * method.
     */
    public static int[] getClassIDs(Context context, int center_id){
        //get class_ids associated to a center
        int[] class_ids = null;
        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                PROJECTION, "center_id=? AND academic_class_id=?", new String[]{""+center_id,"0"}, null);
        int i = 0;
        if(cursor!=null){
            // The array length equals the row count, so i can never run past the end while
            // iterating the cursor.
            class_ids = new int[cursor.getCount()];
            if (cursor.moveToFirst()) {
                do {
                    String edutorid = cursor.getString(cursor.getColumnIndex("edutorid"));

                    String[] edutorid_tokens = edutorid.split("-");
                    class_ids[i++] = Integer.parseInt(edutorid_tokens[1]);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return class_ids;
    }

    /**
     * Works like getClassIDs, but selects rows of the given center and class whose section_id is
     * 0, then parses the second edutorid token of each. Null cursor gives null; no match gives an
     * empty array.
     */
    public static int[] getSectionIDs(Context context, int center_id, int class_id){
        //get section_ids associated to a class of a center
        int[] section_ids = null;
        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                PROJECTION, "academic_class_id=? AND center_id=? AND section_id=?", new String[]{""+class_id,""+center_id,"0"}, null);
        int i = 0;
        if(cursor==null){
            section_ids = null;
        } else {
            section_ids = new int[cursor.getCount()];
            if (cursor.moveToFirst()) {
                do {
                    String edutorid = cursor.getString(cursor.getColumnIndex("edutorid"));

                    String[] edutorid_tokens = edutorid.split("-");
                    section_ids[i++] = Integer.parseInt(edutorid_tokens[1]);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return section_ids;
    }

    /**
     * Looks up each numeric user id as an edutorid string and stores that row's _id at the same
     * index. An id with no matching row leaves 0 in its slot, so {5, 9}, with 5 on _id 3 and 9
     * absent, gives {3, 0}.
     */
    public static int[] get_IDs(Context context, int[] user_ids){
        Cursor cursor = null;
        int[] _ids = new int[user_ids.length];
        for(int i=0;i<user_ids.length;i++){
            cursor = null;
            try{
                cursor = context.getContentResolver().query(CONTENT_URI,
                        PROJECTION, "edutorid=?", new String[]{""+user_ids[i]}, null);
            }catch(Exception e){
                e.printStackTrace();
            }
            // A failed query is caught and leaves cursor null, as does a provider that returns
            // null. Either way the whole result becomes null, and ids already found are discarded.
            if(cursor==null) {
                _ids = null;
                return _ids;
            }
            if (cursor.moveToFirst()) {
                _ids[i] = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            // Each iteration's cursor is closed before the next query reuses the variable.
            cursor.close();
        }
        return _ids;
    }

    /**
     * Returns the total row count, -1 when the provider returns a null cursor, and 0 when the
     * query throws, since num keeps its initial value.
     */
    public static int getNumOfRows(Context context){
        int num = 0;
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(CONTENT_URI,
                    PROJECTION, null, null, null);
            if(cursor==null) return -1;
            num = cursor.getCount();
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            // The finally block also runs for the early -1 return; cursor is null then, so nothing
            // is closed.
            if(cursor!=null) cursor.close();
        }
        return num;
    }

    /**
     * Records a new sign-in for an existing user and writes the full row back. Returns true once
     * the update is issued, without checking how many rows changed, and false when no row has this
     * edutorid.
     */
    public static boolean signInLog(Context context, String edutorid){
        UserEntry user = getUser(context, edutorid);

        if(user!=null) {
            user.sign_in_count++;
            // Current values must be copied into the last_* fields before being overwritten.
            // Swapping the order would store the new time and ip in both places and lose the
            // previous sign-in.
            user.last_sign_in_at = user.current_sign_in_at;
            user.current_sign_in_at = getCurrentTimeinSeconds();
            user.last_sign_in_ip = user.current_sign_in_ip;
            user.current_sign_in_ip = NetworkUtils.getipAddress();
            user.updated_at = getCurrentTimeinSeconds();

            ContentValues values = getContentValues(user);
            context.getContentResolver().update(CONTENT_URI, values, "edutorid=?",
                    new String[]{edutorid});

            return true;
        }
        return false;
    }

    /**
     * True only when the row exists and is_activated is exactly 1; a missing row or any other
     * value gives false.
     */
    public static boolean isActive(Context context, String edutorid) {
        UserEntry user = getUser(context, edutorid);

        if(user!=null && user.is_activated==1)
            return true;
        return false;
    }

    /**
     * Stores isActivated as given, with no range check, and refreshes updated_at. Every column of
     * the row is rewritten with the values just read, so only is_activated and updated_at actually
     * change. Returns false when no row matches.
     */
    public static boolean activateStatus(Context context, String edutorid, int isActivated){
        UserEntry user = getUser(context, edutorid);

        if(user!=null) {
            user.is_activated = isActivated;
            user.updated_at = getCurrentTimeinSeconds();

            ContentValues values = getContentValues(user);
            context.getContentResolver().update(CONTENT_URI, values, "edutorid=?",
                    new String[]{edutorid});

            return true;
        }
        return false;
    }

    /**
     * Same read-modify-write as activateStatus, applied to is_enrolled.
     */
    public static boolean enrollStatus(Context context, String edutorid, int isEnrolled) {
        UserEntry user = getUser(context, edutorid);

        if(user!=null) {
            user.is_enrolled = isEnrolled;
            user.updated_at = getCurrentTimeinSeconds();

            ContentValues values = getContentValues(user);
            context.getContentResolver().update(CONTENT_URI, values, "edutorid=?",
                    new String[]{edutorid});

            return true;
        }
        return false;
    }

    /**
     * Returns null for a null cursor, otherwise a list that may be empty. If reading a row throws,
     * the error is logged and the rows built so far are returned. Columns are found by name, so
     * their order in PROJECTION does not matter. _id is not copied, so each entry keeps 0 there.
     */
    public static ArrayList<UserEntry> getUsers(Context context) {
        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                PROJECTION, null, null, null);
        if(cursor==null) return null;

        ArrayList<UserEntry> users = new ArrayList<>();

        try{
            if (cursor.moveToFirst()) {
                do {
                    UserEntry mUser = new UserEntry(cursor.getString(cursor.getColumnIndex("edutorid")),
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
                            cursor.getInt(cursor.getColumnIndex("is_enrolled")));
                    users.add(mUser);
                } while (cursor.moveToNext());
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return users;
    }

    /**
     * A null edutorid returns null without querying. Only the first matching row is used; no
     * match, a null cursor or an exception while reading all give null.
     */
    public static UserEntry getUser(Context context, String edutorid) {
        if(edutorid==null) return null;

        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                PROJECTION, "edutorid=?", new String[]{edutorid}, null);
        UserEntry mUser = null;
        if(cursor!=null) {
            try{
                if (cursor.moveToFirst()) {
                    mUser = new UserEntry(cursor.getString(cursor.getColumnIndex("edutorid")),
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
                            cursor.getInt(cursor.getColumnIndex("is_enrolled")));
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                cursor.close();
            }
        }
        return mUser;
    }

    /**
     * Integer division truncates the milliseconds, so 5,999 ms becomes 5 seconds.
     */
    private static long getCurrentTimeinSeconds(){
        return Calendar.getInstance().getTimeInMillis()/1000;
    }

    /**
     * Puts every field except _id under its column name, with plain_password under
     * encrypted_password. Because _id is never included, inserts and updates made with these
     * values never set that column.
     */
    public static ContentValues getContentValues(UserEntry user) {
        ContentValues values = new ContentValues();
        values.put("edutorid",user.edutorid);
        values.put("email",user.email);
        values.put("encrypted_password",user.plain_password);
        values.put("reset_password_token",user.reset_password_token);
        values.put("reset_password_sent",user.reset_password_sent);
        values.put("remember_created",user.remember_created);
        values.put("sign_in_count",user.sign_in_count);
        values.put("current_sign_in_at",user.current_sign_in_at);
        values.put("last_sign_in_at",user.last_sign_in_at);
        values.put("current_sign_in_ip",user.current_sign_in_ip);
        values.put("last_sign_in_ip",user.last_sign_in_ip);
        values.put("created_at",user.created_at);
        values.put("updated_at",user.updated_at);
        values.put("institution_id",user.institution_id);
        values.put("center_id",user.center_id);
        values.put("academic_class_id",user.academic_class_id);
        values.put("section_id",user.section_id);
        values.put("rollno",user.rollno);
        values.put("date_of_birth",user.date_of_birth);
        values.put("is_activated",user.is_activated);
        values.put("role_id",user.role_id);
        values.put("is_group",user.is_group);
        values.put("is_class_teacher",user.is_class_teacher);
        values.put("type",user.type);
        values.put("extras",user.extras);
        values.put("is_enrolled",user.is_enrolled);
        return values;
    }

    @Override
    public String toString(){
        // Gson skips transient fields by default, so the JSON carries only the serializable subset
        // listed on the class.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Returns the encrypted_password column of the first row whose edutorid equals username.
     * Returns null when no row matches or the cursor is null.
     */
    public static String getUserPassaword(Context context, String username) {
        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                PROJECTION, "edutorid=?", new String[]{username}, null);

        if(cursor!=null){
            String passwd = null;
            if(cursor.moveToFirst())
                passwd = cursor.getString(cursor.getColumnIndex("encrypted_password"));
            cursor.close();
            return passwd;
        }
        else {
            return null;
        }
    }

    /**
     * Inserts the user when getUser finds no row for its edutorid, otherwise overwrites that row.
     * A null edutorid makes getUser return null, so that case takes the insert path.
     */
    public static void updateUser(Context context, UserEntry user) {
        String _edutorid = user.edutorid;
        UserEntry mUser = getUser(context, _edutorid);
        if(mUser==null){
            context.getContentResolver().insert(CONTENT_URI, getContentValues(user));
        }else{
            context.getContentResolver().update(CONTENT_URI, getContentValues(user), "edutorid=?", new String[]{_edutorid});
        }
    }

    /**
     * The column list passed to every query here. Only get_IDs reads _id; getUser and getUsers
     * read the other columns by name.
     */
    public static String[] PROJECTION = new String[]{"_id","edutorid",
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
            "is_enrolled"};
}
