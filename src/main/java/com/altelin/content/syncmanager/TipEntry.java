/*
 * Names the content URI, built from a fixed authority and the tips table, and the three columns to
 * project from it, alongside public message and id fields for one tip.
 */
package com.altelin.content.syncmanager;

import android.net.Uri;

public class TipEntry {
    private static final String   AUTHORITY                = "com.b2c.cengage.com.altelin.android.content.providers.tipscontentprovider";
    private static final String   TABLE_NAME               = "tips";
    public static final Uri       CONTENT_URI              = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String[]  PROJECTION               = new String[] { "_id", "text", "user_id" };
    public String                 message;
    public String                 m_id;
}
