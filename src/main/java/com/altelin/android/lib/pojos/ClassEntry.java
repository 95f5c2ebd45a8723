/*
 * Contract constants for the classes table: the provider URI, the column names, and a projection
 * listing eight of them. No behavior lives here.
 */
package com.altelin.android.lib.pojos;

import android.net.Uri;

public class ClassEntry {

    private static final String TABLE_NAME = "classes";
    private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.classescontentprovider";

    /**
     * The qualified forward references work because the column names are compile-time constants
     * that are inlined, not read from unset fields. _TYPE is not in this list.
     */
    public static String[] PROJECTION = new String[]{
            ClassEntry._ID,
            ClassEntry.USER_ID,
            ClassEntry.EDIT,
            ClassEntry.DATE,
            ClassEntry.PERIOD,
            ClassEntry.SUBJECT_ID,
            ClassEntry.LESSON,
            ClassEntry.DESCRIPTION
    };

    /**
     * content uri for the table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME);

    /*** info about cursor ***/
    public static final String _TYPE = "_type";
    // database columns
    public static final String _ID = "_id";
    /**
     * Column names must match the provider's schema exactly for queries using PROJECTION to
     * resolve.
     */
    public static final String USER_ID = "user_id";
    public static final String EDIT = "edit";
    public static final String DATE = "date";
    public static final String PERIOD = "period";
    public static final String SUBJECT_ID = "subject_id";
    public static final String LESSON = "lesson";
    public static final String DESCRIPTION = "description";
}
