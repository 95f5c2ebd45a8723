/*
 * Receives a launch-file broadcast, finds the item's password and content class in content
 * providers, and then either opens a password dialog or resolves the item's physical path and
 * starts the activity that fits its file type. onReceive fills the instance fields (context,
 * extras, flags, fileUri) that hasPassword and launchFile then read, so both rely on onReceive
 * having run first. The lookup tries the dynamic content provider, then the logical entries table,
 * then the dynamic URI of logical entries. launchFile also clears the item's new-content mark and
 * sends a usage-tracking broadcast before starting the activity. It shows a toast when no path,
 * book or handler is found.
 */
package com.altelin.ignitor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.altelin.android.constants.FileType;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.html5apps.conceptmap.ConceptMap;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.app.filebrowser.util.MimeTypeParser;
import com.altelin.app.filebrowser.util.MimeTypes;
import com.altelin.common.app.assessment.AssessmentApplicationActivity;
import com.altelin.app.filebrowser.PasswordDialog;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.media.MediaPlayer;
import com.altelin.ignitor.video.VideoActivity;
import com.radaee.edutor.SimplePdfReaderActivity;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("NewApi")
public class FileLauncher extends BroadcastReceiver {

    private Context                     mContext;
    private String                      fileUri;
    private Bundle                      extras;
    /**
     * Filled from the mimetypes XML resource each time a matching broadcast with extras arrives.
     */
    public MimeTypes mMimeTypes;
    private static final String         TAG                               = "FileLauncher";
    /**
     * Compared case-insensitively in onReceive; broadcasts with any other action are ignored.
     */
    private String                      ALTELIN_INTENT_ACTION_LAUNCHFILE   = "com.b2c.cengage.com.altelin.intent.action.LAUNCH_FILE";
    /**
     * Starts true and is cleared by HAS_PASSWORD false or by LAUNCH_EXPLANATIONS true; the
     * password dialog can open only while it is true.
     */
    private boolean                     extraHasPassword                  = true;
    /**
     * True when CONTENT_ID already holds a file path rather than a logical uri; such launches skip
     * the password check and get an empty class type.
     */
    private boolean                     isPhysicalFile                    = false;
    private boolean                     debug                             = true;
    private boolean                     isFromInbox                       = false;
    /**
     * Both this field and isFromInbox are forwarded only to VideoActivity.
     */
    private boolean isFromTopicBrowser = true;
    /**
     * Set in hasPassword and forwarded to the SWF player and QuizActivity.
     */
    private boolean isPackage = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase(ALTELIN_INTENT_ACTION_LAUNCHFILE)) {
            extras = intent.getExtras();
            if (extras != null) {
                mContext = context;

                // getMimeTypes turns parse failures into RuntimeExceptions, and they are caught
                // here so that a bad resource does not stop the launch.
                try {
                    getMimeTypes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fileUri = extras.getString("CONTENT_ID");
                extraHasPassword = extras.getBoolean("HAS_PASSWORD", true);

                // Explanations skip the password even when HAS_PASSWORD is true.
                if (extras.getBoolean("LAUNCH_EXPLANATIONS", false)) {
                    extraHasPassword = false;
                }
                Log.e(TAG, "fileUri Path " + fileUri);
                // A null or empty CONTENT_ID launches nothing and shows no toast.
                if (fileUri != null && !fileUri.isEmpty()) {
                    isPhysicalFile = extras.getBoolean("IS_PHYSICAL_PATH", false);
                    isFromInbox = extras.getBoolean("INBOX",false);
                    isFromTopicBrowser = extras.getBoolean("IS_TOPIC_BROWSER",true);
                    Cursor cr = null;
                    try {
                        // If this query throws, cr stays null and the code falls through to the
                        // second lookup.
                        cr = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI, ContentDynamicContentProvider.projection, "uri=?", new String[] { fileUri }, null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // The fallbacks run only when the first provider has no row; each cursor is
                    // closed before it is replaced.
                    if (cr == null || (cr != null && cr.getCount() == 0)) {
                        if (cr != null)
                            cr.close();

                        try {
                            cr = mContext.getContentResolver().query(ContentLogicalEntry.CONTENT_URI, ContentLogicalEntry.PROJECTION, "uri=?", new String[] { fileUri },
                                    null);
                            if (cr == null || cr.getCount() == 0) { // an alert's item: the downloaded items' table
                                if (cr != null)
                                    cr.close();
                                // Only passwd and class are requested, because those are the only
                                // columns read below.
                                cr = mContext.getContentResolver().query(ContentLogicalEntry.DYNAMIC_CONTENT_URI, new String[] { "passwd", "class" }, "uri=?", new String[] { fileUri }, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String pwd = null;
                    String class_type = null;
                    // The isClosed check covers the case where the first cursor was closed and the
                    // fallback query then threw, which leaves cr pointing at a closed cursor.
                    if (cr != null && !cr.isClosed()) {
                        // Only the first matching row is used; with no rows, pwd and class_type
                        // stay null.
                        if (cr.moveToFirst()) {
                            pwd = cr.getString(cr.getColumnIndex("passwd"));
                            class_type = cr.getString(cr.getColumnIndex("class"));
                        }
                        cr.close();
                    }
                    hasPassword(pwd, class_type);
                    debug = extras.getBoolean("DEBUG", true);
                }
            }
        }
    }

    /**
     * Opens the lock screen only when the password flag is set, the item is not a physical path
     * and pwd is non-empty. For example, HAS_PASSWORD true, IS_PHYSICAL_PATH false and passwd "x"
     * open PasswordDialog, while the same launch with IS_PHYSICAL_PATH true goes straight to
     * launchFile.
     */
    private void hasPassword(String pwd, String class_type) {

        if (extraHasPassword && !isPhysicalFile && pwd != null && !pwd.isEmpty()) {
            Intent lockScreenActivity = new Intent(mContext, PasswordDialog.class);
            lockScreenActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            lockScreenActivity.putExtra("CLASS_TYPE", class_type);
            lockScreenActivity.putExtra("PASSWORD", pwd);
            // All received extras are forwarded so that the dialog can rebuild the same launch
            // after the password is entered.
            lockScreenActivity.putExtras(extras);
            mContext.startActivity(lockScreenActivity);
        } else {
            // an alert's attachment or a concept map's video sends its file's path as CONTENT_ID
            String physicalPath = isPhysicalFile ? fileUri : extras.getString("PHYSICAL_PATH");
            String parentPath = extras.getString("PARENT_PATH");

            // Stored both in the catalog singleton and in isPackage for use by launchFile.
            isPackage = extras.getBoolean("IS_PACKAGE", false);
            AltelinCatalog.getinstance().setPackage(isPackage);

            boolean fromTestInbox = extras.getBoolean("from_testinbox", false);
            String bookid = extras.getString("BOOK_ID", "");

            // A physical file gets an empty, non-null class type, so launchFile still maps its
            // path and picks a handler by extension or FILE_TYPE.
            launchFile(physicalPath, fileUri, bookid, isPhysicalFile ? "" : class_type, parentPath, fromTestInbox);
        }
    }

    /**
     * Parses R.xml.mimetypes into mMimeTypes and wraps XML and IO failures in RuntimeExceptions,
     * which onReceive catches.
     */
    private void getMimeTypes() {
        final MimeTypeParser mtp = new MimeTypeParser();
        final XmlResourceParser xrp = mContext.getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes = mtp.fromXmlResource(xrp);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }

    /**
     * Reports the launch to the usage tracker; FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in
     * stopped packages get the broadcast too.
     */
    private void startUsageRecording(String pFile, String contentID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("LAUNCH_FILE_URI", contentID);
        broadcastIntent.putExtra("LAUNCH_FILE_NAME", pFile);
        broadcastIntent.setAction("com.b2c.cengage.com.altelin.intent.action.USAGE_TRACKER");
        broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.sendBroadcast(broadcastIntent);
    }

    /**
     * Holds the single column update that clears an item's new-content mark.
     */
    private ContentValues getContentValues() {
        ContentValues bookDetailsRecord = new ContentValues();
        bookDetailsRecord.put("is_new_content", false);
        return bookDetailsRecord;
    }

    /**
     * Works out the item's physical path and the catalog's current item folder, maps the path
     * against the catalog content path, and picks the target activity from the first branch whose
     * FILE_TYPE or path test matches. It then sends the usage broadcast and starts that activity.
     */
    public void launchFile(String physicalPath, String logicalUri, String bookid, String classType, String parentPath, boolean fromTestInbox) {

        try
        {
            ContentValues cV = getContentValues();
            int userId = DeviceUtils.getUserID(mContext, "NEW_CONTENT");
            // Clears the new-content mark on the row matching user, current book, uri and
            // is_content "true". Any failure here, including a missing current book, is caught and
            // the launch goes on.
            mContext.getContentResolver().update(ContentDynamicContentProvider.CONTENT_URI, cV, "user_id = ? and book_id = ? and uri =? and is_content=?", new String[] { "" + userId ,AltelinCatalog.getinstance().getCurrentBook().getBookId(), logicalUri, "true" });

        }catch(Exception e)
        {
            e.printStackTrace();
        }

        // With a known physical path, the current item folder comes from parentPath or from the
        // path's own folder; otherwise the path is looked up from the logical uri.
        if (physicalPath != null && !physicalPath.isEmpty()) {

            // Test inbox launches store parentPath as given, even when it is null or empty.
            if (fromTestInbox) {
                AltelinCatalog.getinstance().setContentItemPath(parentPath);
            } else {

                if (parentPath != null && !parentPath.isEmpty()) {
                    AltelinCatalog.getinstance().setContentItemPath(parentPath);
                } else if (physicalPath.lastIndexOf("/") > 0) { // a path with no folder is in the current one
                    // For example, "books/b1/a.pdf" stores "books/b1"; "/a.pdf" has its slash at
                    // index 0 and so changes nothing.
                    AltelinCatalog.getinstance().setContentItemPath(physicalPath.substring(0, physicalPath.lastIndexOf("/")));
                }
            }

        } else {
            // If no physical entry is found, physicalPath stays null and the launch ends with the
            // "Filepath does not exist." toast.
            AltelinCatalog.getinstance().setContentItemPath(parentPath);

            ContentPhysicalEntry contentEntry = ContentPhysicalEntry.getContentPhysical(mContext, logicalUri); // the book's table, then the downloaded items' table
            if (contentEntry != null) {
                physicalPath = contentEntry.src;
            }
        }


        // A FILE_TYPE extra selects a branch whatever the extension; when it is missing, NONE
        // leaves the choice to the path tests alone.
        FileType fileType = (FileType) extras.getSerializable("FILE_TYPE");
        if (fileType == null) {
            fileType = FileType.NONE;
        }

        // Keeps the path before the content path is prepended; it is passed to QuizActivity as
        // SRC.
        String src = physicalPath;

        // A null class type, which comes from finding no row for a logical uri, ends in the
        // "Filepath does not exist." toast even when a path is known.
        if(physicalPath != null && classType != null) {
            // Relative paths are prefixed with the catalog content path, while weblinks and paths
            // under /data/data are left as they are. If the content path were "/sdcard/c/",
            // "b1/x.pdf" would become "/sdcard/c/b1/x.pdf".
            if (!physicalPath.startsWith("/data/data") && !classType.equals("weblink")) {
                physicalPath = AltelinCatalog.getinstance().getContentPath() + physicalPath;
            }
            if (!classType.equals("weblink")) {
                // File.getPath collapses repeated separators, so "/a//b.pdf" becomes "/a/b.pdf".
                physicalPath = new File(physicalPath).getPath();
            }

            AltelinBook currentBook = AltelinCatalog.getinstance().getCurrentBook();
            // Without a current book, only test inbox launches go on.
            if(currentBook == null && !fromTestInbox)
            {
                Toast.makeText(mContext, "Book is not available", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = null;
            if (fileType.equals(FileType.ELP) || physicalPath.endsWith(".elp")) {
                intent = new Intent(mContext, AltelinSWFPlayerActivity.class);
                intent.putExtra("IS_ALTELIN", true);
                intent.putExtra("CONTENT_ID", logicalUri);
                intent.setData(Uri.parse(physicalPath));
                intent.putExtra("content_type", classType);
            } else if (fileType.equals(FileType.PDF) || physicalPath.endsWith(".pdf")) {
                intent = new Intent(mContext, SimplePdfReaderActivity.class);
                intent.putExtra("IS_ALTELIN", true);
                intent.putExtra("CONTENT_ID", logicalUri);
                intent.putExtra("content_type", classType);
                intent.setData(Uri.parse(physicalPath));
            } else if (fileType.equals(FileType.IGN) || physicalPath.endsWith(".ign")) {
                intent = new Intent(mContext, VideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(physicalPath));
                intent.putExtra("LAUNCH_FILE_PATH", physicalPath);
                intent.putExtra("CONTENT_ID", logicalUri);
                intent.putExtra("content_type", classType);
                intent.putExtra("IS_TOPIC_BROWSER",isFromTopicBrowser);
                intent.putExtra("INBOX",isFromInbox);
            } else if (fileType.equals(FileType.ECM) || physicalPath.endsWith(".ecm")) {
                intent = new Intent(mContext, ConceptMap.class);
                intent.setData(Uri.parse(physicalPath));
                intent.putExtra("LAUNCH_FILE_PATH", physicalPath);
                intent.putExtra("CONTENT_ID", logicalUri);
                intent.putExtra("content_type", classType);
            }else if (fileType.equals(FileType.URL) || physicalPath.contains("youtube.com") || physicalPath.contains("html") || physicalPath.contains("htm") || physicalPath.contains("http")) {
                intent = new Intent(IgnitorApplication.getContext(), SafeBrowserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("IS_ALTELIN", true);
                intent.putExtra("BOOK_FILE_PATH", currentBook.getBookFilePath());
                intent.putExtra("CONTENT_ID", logicalUri);
                intent.putExtra("CONTENT_FILE_PATH", AltelinCatalog.getinstance().getContentPath());
                intent.putExtra("content_type", classType);
                intent.putExtra("BOOK_ID", currentBook.getBookId());
                intent.setData(Uri.parse(physicalPath));
                intent.putExtra("user_id", DeviceUtils.getUserID(IgnitorApplication.getInstance(), this.getClass().getName()));
            } else if (fileType.equals(FileType.MP3) || physicalPath.endsWith(".mp3")) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                File file = new File(physicalPath);
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                intent.putExtra("content_type", classType);
            } else if (fileType.equals(FileType.MP4) || physicalPath.endsWith(".mp4") || physicalPath.endsWith(".flv") || physicalPath.endsWith(".wmv") || physicalPath.endsWith(".x-flv") || physicalPath.endsWith(".webm") || physicalPath.endsWith(".3gp")) {
                intent = new Intent(mContext, MediaPlayer.class);
                intent.setData(Uri.parse(physicalPath));
                intent.putExtra("LAUNCH_FILE_PATH", physicalPath);
                intent.putExtra("CONTENT_ID", logicalUri);
                intent.putExtra("content_type", classType);
            } else if (fileType.equals(FileType.SWF) || physicalPath.endsWith(".swf") || physicalPath.endsWith(".html") || physicalPath.endsWith(".htm")) {
                intent = new Intent();
                // This explicit component lives in another package; if that package is not
                // installed, the start fails and is handled the same way.
                intent.setComponent(new ComponentName("com.altelin.common.app.swfplayer", "com.altelin.common.app.swfplayer.AltelinSWFPlayerActivity"));

                intent.setData(Uri.parse(physicalPath));
                intent.putExtra("BOOK_FILE_PATH", currentBook.getBookFilePath());
                intent.putExtra("CONTENT_FILE_PATH", AltelinCatalog.getinstance().getContentPath());
                intent.putExtra("LAUNCH_FILE_PATH", physicalPath);
                intent.putExtra("CONTENT_ID", logicalUri);
                intent.putExtra("content_type", classType);
                intent.putExtra("IS_PACKAGE", isPackage);
                intent.putExtra("IS_FLASH", true);
            } else if (fileType.equals(FileType.ETX) || physicalPath.endsWith(".etx")) {
                // Only the "assessment-quiz" class goes to QuizActivity; any other .etx item,
                // including a physical file with an empty class, goes to
                // AssessmentApplicationActivity.
                if (classType.equalsIgnoreCase("assessment-quiz")) {
                    intent = new Intent(mContext, QuizActivity.class);
                    intent.putExtra("LOGICAL_PATH", logicalUri);
                    intent.putExtra("PHYSICAL_PATH", physicalPath);
                    intent.putExtra("DISPLAY_NAME", "");
                    intent.putExtra("CONTENT_TYPE", classType);
                    intent.putExtra("BOOK_FILE_PATH", currentBook != null ? currentBook.getBookFilePath() : null);
                    intent.putExtra("BOOK_ID", bookid);
                    intent.putExtra("GUID", "");
                    intent.putExtra("IS_PACKAGE", isPackage);
                    intent.putExtra("TARGET_ID", "");
                    intent.putExtra("SRC", src);
                } else {
                    intent = new Intent(mContext, AssessmentApplicationActivity.class);
                    intent.putExtra("CONTENT_ID", logicalUri);
                    // The BOOK_ID extra is used only for a test inbox launch without a current
                    // book.
                    if(currentBook == null && fromTestInbox) {
                        intent.putExtra("BOOK_ID", bookid);
                    } else {
                        intent.putExtra("BOOK_ID", AltelinCatalog.getinstance().getCurrentBook().getBookId());
                    }
                    intent.putExtra("from_toc", true);
                    intent.putExtra("HAS_PASSWORD", false);
                    intent.putExtra("content_type", classType);
                    // Received extras with the same names replace the values set above, for
                    // example CONTENT_ID and HAS_PASSWORD.
                    intent.putExtras(extras);
                    intent.setData(Uri.parse(physicalPath));
                }
            }

            // A null intent means no branch matched the type or the path.
            if (intent != null) {
                // NEW_TASK is added because the activity is started from a receiver context rather
                // than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The usage broadcast is sent before the start, so a launch whose start fails is
                // still recorded.
                startUsageRecording(physicalPath, logicalUri);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "No application available", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mContext, "No resources available", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext, "Filepath does not exist.", Toast.LENGTH_SHORT).show();
        }
    }
}
