/*
 * Sets up the process at launch and holds app-wide state for the whole process. Screens share that
 * state through INSTANCE: exam session data, assessment handler and parser, and two priority
 * queues of download entries. onCreate sends the storage-mount broadcast and registers an observer
 * on download entries. It also registers a receiver that relays test-result sync progress to
 * tempFeedbackListener. It then sets INSTANCE and installs a persistent cookie manager. Static
 * helpers broadcast user sign-in and sign-out events, and send the user back to the login screen
 * on logout.
 */
package com.altelin.ignitor.application;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.utils.SyncServiceFeedbackListener;
import com.altelin.android.lib.utils.VolleyCookieStore;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.lightmqtt.MqttService;
import com.altelin.timeusermanager.TimeService;

import java.io.File;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Comparator;
import java.util.PriorityQueue;

import org.json.JSONArray;
import org.json.JSONException;

public class IgnitorApplication extends MultiDexApplication {

    /**
     * Set near the end of onCreate; getContext, getInstance and logoutApplication rely on it, so
     * they need onCreate to have run.
     */
    public static IgnitorApplication INSTANCE;
    private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.keyscontentprovider";
    private static final String TABLE_NAME = "keys";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * Three distinct request codes, one per kind of download.
     */
    public static final int BOOK_DOWNLOAD_CODE = 1000;
    public static final int CONTENT_DOWNLOAD_CODE = 1001;
    public static final int VDO_DOWNLOAD_CODE = 1002;

    public static boolean RELOAD_TOC = false;
    public static String LOG_TAG = "Ignite";

    public ContentItem currentContextItem;
    protected boolean adminEnabled;
    private IOpenFormatHandler mHandler;
    private IQuestionPaperParser mParser;
    private int examMode = 0;
    private boolean shouldRestart = false;
    private boolean launch_explanations = false;
    private String mFilepath = "";
    private String mContentId = "";
    private String mDisplayName = "";
    private String mExamType = "";
    private String mClassType = "";
    private long mLastModified = 0;
    private boolean favouritesEnabled=false;
    public boolean testSyncStart=false;
    /**
     * When this is null, sync events only update testSyncStart.
     */
    public SyncServiceFeedbackListener tempFeedbackListener = null;
    public Handler bookDownloadProgress=null;
    /**
     * The initial capacity 11 equals the PriorityQueue default. PriorityComparator makes peek and
     * poll return the highest-priority entry.
     */
    private PriorityQueue<DownloadEntry> downloadQueue=new PriorityQueue<>(11,new PriorityComparator());
    private PriorityQueue<DownloadEntry> executionQueue=new PriorityQueue<>(11,new PriorityComparator());
    public File currentBookFile = null;
    private String currentBookPath = "";
    /**
     * A start event calls testResultSyncing. An end event calls testResultSynced with the records,
     * status and error. For example, start=false and status=true from the receiver leads to
     * testResultSynced(data, true, null).
     */
    public void setTestSyncStart(boolean tempSync, JSONArray syncInfo, boolean tempSyncStatus,
                                 String errorMessage) {
        testSyncStart = tempSync;
        if(tempFeedbackListener!=null) {
            if(tempSync){
                tempFeedbackListener.testResultSyncing();
            }else {
                tempFeedbackListener.testResultSynced(syncInfo, tempSyncStatus, errorMessage);
            }
        }
    }

    public void setHandler(IOpenFormatHandler handler) {
        mHandler = handler;
    }

    public void setParser(IQuestionPaperParser parser) {
        mParser = parser;
    }

    public IOpenFormatHandler getHandler() {
        return mHandler;
    }

    public IQuestionPaperParser getParser() {
        return mParser;
    }

    public void setExamMode(int mode) {
        examMode = mode;
    }

    public int getExamMode() {
        return examMode;
    }

    public void setRestartPDF(boolean b) {
        shouldRestart = b;
    }

    public boolean getRestartPDF() {
        return shouldRestart;
    }

    public boolean getIsFromExplanations() {
        return launch_explanations;
    }

    /**
     * Fills the fields that the matching getters read back; the submit time is set separately
     * through setSubmitTime.
     */
    public void setData(String filePath, String contentId, String displayName, String classType, String
            examType) {
        mFilepath = filePath;
        mContentId = contentId;
        mDisplayName = displayName;
        mClassType = classType;
        mExamType = examType;
    }

    public void setIsFromExplanations(boolean launch_explanations) {
        this.launch_explanations = launch_explanations;
    }

    public String getFilePath() {
        return mFilepath;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getClassType() {
        return mClassType;
    }

    public String getExamType() {
        return mExamType;
    }

    public void setSubmitTime(long last_modified) {
        mLastModified = last_modified;
    }

    public long getSubmitTime() {
        return mLastModified;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The broadcast is sent off the main thread. The try only covers creating and starting
            // the thread, not errors thrown inside run.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(new Intent("com.b2c.cengage" +
                            ".com.altelin.sdcard.mount.event"));
                }
            });
            thread.start();
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Runs only for the ACE build.
        if(Constants.BUILD_NAME == BuildName.ACE) {
            new MDMHelper(this).blockApplications();
        }

        try {
            // The null handler means onChange runs on a binder thread; the observer's onChange
            // only calls super.
            MyContentObserver mContentObserver=new MyContentObserver();
            getContentResolver().registerContentObserver(
                    DownloadEntry.CONTENT_URI, true,mContentObserver);
        }catch (Exception e){
            e.printStackTrace();
        }
        // SyncService reports the test results it sends (start, then the end with the records the
        // server confirmed) to whichever screen waits through tempFeedbackListener.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // syncData stays null when the extra is absent or is not a valid JSON array. This
                // receiver always passes a null error message.
                JSONArray syncData = null;
                try {
                    if (intent.hasExtra("sync_data")) {
                        syncData = new JSONArray(intent.getStringExtra("sync_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setTestSyncStart(intent.getBooleanExtra("test_result_sync_start", false), syncData,
                        intent.getBooleanExtra("sync_status", false), null);
            }
        }, new IntentFilter("com.b2c.cengage.com.altelin.ignitor.test.sync.data"));
        INSTANCE = this;
        // Cookies are kept in VolleyCookieStore and all of them are accepted. setDefault makes
        // this the process-wide handler that java.net HTTP connections use.
        VolleyCookieStore googleCookieStore = new VolleyCookieStore(this);
        CookieManager cookieManager = new CookieManager(googleCookieStore, CookiePolicy.ACCEPT_ALL);
        CookieManager.setDefault(cookieManager);
    }

    public int downloadQueueSize(){
        return downloadQueue.size();
    }
    public int executionQueueSize(){
        return executionQueue.size();
    }

    /**
     * contains uses DownloadEntry equality and scans the whole queue, so an equal entry already
     * queued is not added again.
     */
    public void insertDownloadElement(DownloadEntry temp){
        if(!downloadQueue.contains(temp))
            downloadQueue.add(temp);
    }
    public DownloadEntry downloadQueuePeek(){
        return downloadQueue.peek();
    }
    /**
     * Returns null when the queue is empty.
     */
    public DownloadEntry downloadQueuePoll(){
        return downloadQueue.poll();
    }
    public boolean isDownloadQueueEmpty(){
        return downloadQueue.isEmpty();
    }
    /**
     * Removes one equal entry; nothing changes when none is queued.
     */
    public void deleteDownloadElement(DownloadEntry temp){
        if(downloadQueue.contains(temp)){
            downloadQueue.remove(temp);
        }
    }

    /**
     * Same duplicate rule as the download queue.
     */
    public void insertExecutionElement(DownloadEntry temp){
        if(!executionQueue.contains(temp))
            executionQueue.add(temp);
    }
    public DownloadEntry executionQueuePeek(){
        return executionQueue.peek();
    }
    public DownloadEntry executionQueuePoll(){
        return executionQueue.poll();
    }
    public boolean isExecutionQueueEmpty(){
        return executionQueue.isEmpty();
    }

    public boolean isFavouritesEnabled(){
        return favouritesEnabled;
    }

    public void setFavouritesEnabled(boolean favouritesEnabled) {
        this.favouritesEnabled = favouritesEnabled;
    }

    class MyContentObserver extends ContentObserver{
        public MyContentObserver(){
            super(null);
        }

        @Override
        public void onChange(boolean selfChange){
            super.onChange(selfChange);
        }
    }

    public String getCurrentBookPath(){
        return currentBookPath;
    }

    /**
     * Each book has its own preferences file, named bookName + "_BOOK_INFO", so "Physics" reads
     * "Physics_BOOK_INFO". The result is true until is_new_book is written as false.
     */
    public boolean checkIfNewBook(String bookName){
        return getContext().getSharedPreferences(bookName+"_BOOK_INFO", MODE_PRIVATE).getBoolean("is_new_book",true);
    }

    @Override
    public void onTerminate(){
        super.onTerminate();
        INSTANCE = null;
    }

    /**
     * Throws NullPointerException if called before onCreate has set INSTANCE.
     */
    public static Context getContext(){
        return INSTANCE.getApplicationContext();
    }

    // Orders entries so that the highest priority comes first.
    private class PriorityComparator implements Comparator<DownloadEntry> {
        @Override
        public int compare(DownloadEntry lhs, DownloadEntry rhs) {
            // Returns rhs minus lhs. With lhs priority 2 and rhs priority 5 the result is 3, so
            // the priority-5 entry comes out first.
            return rhs.priority-lhs.priority;
        }
    }

    public void showToast(String string){
        Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
    }

    /**
     * FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in packages in the stopped state get the
     * broadcast too.
     */
    public void syncBooks() {
        Thread threadRecord = new Thread() {
            @Override
            public void run() {
                Intent loadContent = new Intent();
                loadContent.setAction("com.b2c.cengage.com.altelin.sync.books");
                loadContent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                sendBroadcast(loadContent);
            }
        };
        threadRecord.start();
    }
    public void sendSyncAllBroadcast(){
        Thread threadRecord = new Thread() {
            @Override
            public void run() {
                Intent loadContent = new Intent();
                loadContent.setAction("com.b2c.cengage.com.altelin.data.sync.all");
                loadContent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                sendBroadcast(loadContent);
            }
        };
        threadRecord.start();
    }

    /**
     * A user signed in or out (event "loggedin" or "loggedout"): the session, push and download
     * services are told.
     */
    public static void sendUserEvent(Context context, String event) {
        // The action is a fixed prefix plus the event, so "loggedout" gives a prefix ending in
        // ".user.loggedout". The same action goes to both services and to a broadcast limited to
        // one package.
        String action = "com.b2c.cengage.com.altelin.android.user." + event;
        context.startService(new Intent(context, TimeService.class).setAction(action));
        context.startService(new Intent(context, MqttService.class).setAction(action));
        context.sendBroadcast(new Intent(action).setPackage("com.b2c.cengage"));
    }

    /**
     * The sign-out event goes out first. Then the sign-in flags are cleared, and commit writes
     * them before the login screen opens.
     */
    public static void logoutApplication(){
        sendUserEvent(INSTANCE, "loggedout");
        SharedPreferences sharedPref = INSTANCE.getSharedPreferences("LOGIN_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean("STAY_SIGNED_IN", false);
        edit.putBoolean("LOGGED_IN", false);
        edit.putBoolean("OFFICE365_LOGIN_DONE", false);
        edit.commit();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.ignitor.LoginOptionsActivity"));
        // Tells the login screen to clear the third-party sign-in as well.
        intent.putExtra("clear_office_365_login",true);
        // These flags clear the whole task, so the login screen opens with no earlier screens
        // behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        INSTANCE.startActivity(intent);
    }

    public static IgnitorApplication getInstance() {
        return INSTANCE;
    }

    /*---------GETTER AND SETTER METHODS-------------*/
    public PriorityQueue<DownloadEntry> getDownloadQueue() {
        return downloadQueue;
    }

    public PriorityQueue<DownloadEntry> getExecutionQueue() {
        return executionQueue;
    }
}
