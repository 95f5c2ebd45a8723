/*
 * Queues, records, deletes, looks up and launches book packages and per-book assets for the
 * current user, keeping its bookkeeping in two content providers: download entries (keyed by
 * request id and user) and dynamic-content rows (keyed by target guid, book and user).
 * fetchDownloadUrl puts requests on a queue that a single worker thread drains. For each request
 * the worker fetches a JSON list of child assets and turns every entry into a download entry, a
 * streamable dynamic-content row, or an EventBus event. It then starts the download service by
 * intent. Whether a matching row already exists decides whether new work is created. The metadata
 * lookups try the dynamic-content provider first and fall back to the book's logical content
 * provider. The queue, the running flag and the current asset are shared between callers and the
 * worker through this singleton's lock.
 */
package com.altelin.android.assetmanagement;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.altelin.android.constants.Constants;
import com.altelin.android.constants.EConstants;
import com.altelin.android.constants.FileType;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.content.providers.EdutorcontentlogicalContentProvider;
import com.altelin.android.datamanagers.VdoDownloadManger;
import com.altelin.android.datamodels.VdoDownloadModel;
import com.altelin.android.helpers.ContentLogicalHelper;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.videocipher.VdoDownloaderService;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.lib.VdoStreamEvent;
import com.altelin.lib.WeblinkEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetManager {

    /**
     * Action of the broadcast that launchAssetFile sends for every file type other than the video
     * and URL types.
     */
    private static final String ALTELIN_INTENT_ACTION_LAUNCHFILE = "com.b2c.cengage.com.altelin.intent.action.LAUNCH_FILE";
    /**
     * Created on the first getInstance call and then reused, so every caller shares one queue and
     * one worker flag.
     */
    private static AssetManager assetManager;
    /**
     * Application context from getInstance; every provider query, service start and broadcast here
     * goes through it.
     */
    private Context mContext;
    private final String TAG = "AssetManager";

    /**
     * Set under the instance lock in fetchDownloadUrl and cleared by the worker, in the same
     * locked block that finds the queue empty, so a new request starts a worker only when none is
     * draining the queue.
     */
    private boolean isThreadAlreadyRunning;
    /**
     * AssetInfo.compareTo returns 0 for every pair, so no request ranks ahead of another and
     * polling follows the heap's internal order, not a guaranteed arrival order.
     */
    private PriorityQueue<AssetInfo> downloadQueue;
    /**
     * Written by the worker inside the lock when it polls, then read without the lock for the rest
     * of that iteration; fetchDownloadUrl also reads it for its duplicate check.
     */
    private AssetInfo currentAsset;

    private AssetManager(Context context) {
        mContext = context;
        downloadQueue=new PriorityQueue<>();
        isThreadAlreadyRunning=false;
        currentAsset=null;
    }

    /**
     * Binds the shared instance to IgnitorApplication.INSTANCE rather than to any caller's
     * context, so activities passed in elsewhere are never stored here.
     */
    public static AssetManager getInstance() {
        if (assetManager != null)
            return assetManager;
        assetManager = new AssetManager(IgnitorApplication.INSTANCE);
        return assetManager;
    }

    /**
     * Makes sure every stored download URL is root-relative: "api/pkg.zip" becomes "/api/pkg.zip",
     * while "/api/pkg.zip" is returned unchanged. A null url throws NullPointerException from
     * startsWith.
     */
    private String getProperURL(String url) {
        String properURL;
        if(!url.startsWith("/"))
            properURL="/"+url;
        else
            properURL=url;
        return properURL;
    }

    /**
     * Queues the book's info package as an "info_package" download entry whose request id is the
     * bookId. It inserts the entry and starts the download service only when no entry for this
     * book and user is in start_download or execution status. Any exception, from JSON building or
     * the provider, is printed and swallowed, so the caller gets no failure signal.
     */
    public void createBookInfoDownloadEntry(String bookId, String hashValue, String url, long size, String updatedAt) {
        Integer userid = DeviceUtils.getUserID(mContext, TAG);
        try {

            // One timestamp fills both time arguments of the entry.
            long name_long = Calendar.getInstance().getTimeInMillis();
            String status = "start_download";
            String request_id = bookId;
            String is_processAfterDownload = "true";
            // The archive is named after the book, e.g. bookId "B12" gives "B12.zip".
            String fileName = bookId + ".zip";
            JSONObject tempDict = new JSONObject();
            tempDict.put("is_book", true);
            // The hash itself is not written into the entry; only a non-null, non-empty hashValue
            // adds the check_hash flag.
            if(hashValue!=null&&!hashValue.isEmpty()){
                tempDict.put("check_hash", true);
            }
            tempDict.put("updated_at", updatedAt);

            DownloadEntry requestModal = new DownloadEntry(0, request_id, fileName, "info_package", size, name_long, name_long, getProperURL(url), null, tempDict.toString(), status, "" + userid, is_processAfterDownload, 0, 0, null, "/data/data/com.b2c.cengage/books/", 0);
            requestModal.extract_des_dir = "/data/data/com.b2c.cengage/books/" + FileUtils.getNameWithoutExtension(bookId);
            requestModal.broadcastIntent = "com.altelin.android.books.updated";
            // Only active statuses count, so an earlier completed or failed entry for the same
            // book does not block a new download.
            String selectionDownloadentry = "request_id=? and user_id=? and status in ('start_download','execution')";
            String selectionArgsDownloadEntry[] = {request_id, "" + userid};

            Cursor curDownload = mContext.getContentResolver().query(DownloadEntry.CONTENT_URI,
                    DownloadEntry.PROJECTION, selectionDownloadentry, selectionArgsDownloadEntry,
                    null);
            // A null cursor is treated as zero existing entries.
            int existing = curDownload == null ? 0 : curDownload.getCount();
            if (curDownload != null) {
                curDownload.close();
            }
            // insertInDB updates by request_id and user_id first, so re-queuing a book whose old
            // entry is inactive overwrites that row instead of adding a second one.
            if (existing <= 0) {
                insertInDB(requestModal);
                startDownloadService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the book's encrypted package, using bookId as request id and target guid, unless the
     * book already has a dynamic-content row or an active download entry. It posts
     * DOWNLOAD_INITIATED but does not start the download service; the worker in fetchDownloadUrl
     * does that after handling the whole response.
     */
    private void createBookPackageDownloadEntry(String bookId, String url, String guid) {
        Integer userid = DeviceUtils.getUserID(mContext, TAG);

        if (!isAssetDownloadEntryAlreadyCreated(bookId, bookId,false)) {
            long name_long = Calendar.getInstance().getTimeInMillis();
            String status = "start_download";
            String request_id = bookId;
            String is_processAfterDownload = "true";
            // Every book package gets the same file name; the per-book parentPath keeps them
            // apart.
            String fileName = "enc.zip";
            JSONObject tempDict = new JSONObject();
            try {
                tempDict.put("create_timestamp", true);
                tempDict.put("book_id", bookId);
                tempDict.put("target_guid", bookId);
                tempDict.put("guid", guid);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // parentPath is the non-assessment content download path for this user followed by the
            // bookId, with no trailing slash.
            String parentPath = EConstants.getContentDownloadPath(false, userid) + bookId;

            // The size argument is the constant 1234, not a measured size.
            DownloadEntry requestModal = new DownloadEntry(0, request_id, fileName, "package_asset", (long) 1234, name_long, name_long, getProperURL(url), null, tempDict.toString(), status, "" + userid, is_processAfterDownload, 0, 0, null, parentPath, 0);
            requestModal.extract_des_dir = EConstants.getContentExtractionPath(false, userid);
            insertInDB(requestModal);
            sendDownloadQueueEvent(bookId, bookId, guid);
        }
    }

    /**
     * Asks the download service in this app's own package to stop the entry with this request id;
     * setPackage makes the service intent explicit enough for startService.
     */
    public void pauseDownload(String requestId) {
        Intent stopIntent = new Intent();
        stopIntent.putExtra("request_id", requestId);
        stopIntent.setAction("com.b2c.cengage.com.altelin.stop.download.service");
        stopIntent.setPackage("com.b2c.cengage");
        mContext.startService(stopIntent);
    }

    /**
     * Queues one child asset as an "online_asset" download entry keyed by the asset id, unless it
     * already has a dynamic-content row or an active download entry. Assessments are downloaded
     * and extracted under the assessment paths; every other type uses the content paths. It posts
     * DOWNLOAD_INITIATED but leaves starting the service to the worker.
     */
    private void createDownloadEntry(AssetInfo assetInfo, String type, String url) {
        int userid = DeviceUtils.getUserID(mContext, TAG);
        if (!isAssetDownloadEntryAlreadyCreated(assetInfo.id, assetInfo.bookId,false)) {
            // The file name is the last path segment: "/f/a/pack.zip" gives "pack.zip" and
            // "/f/a/pack" gives "pack.zip". String.split drops trailing empty strings, so
            // "/f/a/pack/" also gives "pack.zip".
            String spliturl[] = url.split("/");
            String fileName = spliturl[spliturl.length - 1];
            // The test is contains, not endsWith, so a name such as "x.zip.part" keeps its name
            // unchanged.
            if (!fileName.contains(".zip")) {
                fileName = spliturl[spliturl.length - 1] + ".zip";
            }
            long name_long = Calendar.getInstance().getTimeInMillis();
            String status = "start_download";
            JSONObject tempDict = new JSONObject();
            try {
                tempDict.put("create_timestamp", true);
                tempDict.put("uri", assetInfo.uri);
                tempDict.put("book_id", assetInfo.bookId);
                tempDict.put("target_guid", assetInfo.id);
                tempDict.put("guid", assetInfo.guid);
                // is_assessment is stored as the strings "true" or "false", not as JSON booleans.
                if (type.equalsIgnoreCase("assessment")) {
                    tempDict.put("is_assessment", "true");
                } else {
                    tempDict.put("is_assessment", "false");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String parentPath;

            // This parent path ends with "/", unlike the book package path.
            if (type.equalsIgnoreCase("assessment"))
                 parentPath = EConstants.getContentDownloadPath(true, userid) + assetInfo.id + "/";
            else
                 parentPath = EConstants.getContentDownloadPath(false, userid) + assetInfo.id + "/";


            // Unlike book entries, this entry passes null for the process-after-download argument
            // and stores the asset type; its size is the constant 12345.
            DownloadEntry downloadRequestModal = new DownloadEntry(0, assetInfo.id, fileName, "online_asset", (long) 12345, name_long, name_long, getProperURL(url), type, tempDict.toString(), status, "" + userid, null, 0, 0, null, parentPath, 0);
            if (type.equalsIgnoreCase("assessment")) {
                downloadRequestModal.extract_des_dir = EConstants.getContentExtractionPath(true, userid);
            } else {
                downloadRequestModal.extract_des_dir = EConstants.getContentExtractionPath(false, userid);
            }
            insertInDB(downloadRequestModal);
            sendDownloadQueueEvent(assetInfo.bookId, assetInfo.id, assetInfo.guid);
        }
    }

    /**
     * Posted only after the entry row has been written, so a listener reacting to
     * DOWNLOAD_INITIATED can already query that entry.
     */
    private void sendDownloadQueueEvent(String bookID, String requestID, String guid) {
        AssetDownloadEvent downloadEvent = new AssetDownloadEvent(bookID, requestID, guid, AssetDownloadEvent.Status.DOWNLOAD_INITIATED);
        EventBus.getDefault().post(downloadEvent);
    }

    /**
     * Upserts by request_id and user_id: it updates every matching row and inserts only when none
     * was updated. If the update throws, uRes stays 0 and the method falls back to an insert,
     * which is not wrapped in a try.
     */
    private void insertInDB(DownloadEntry requestModal) {
        int uRes = 0;
        ContentValues values = requestModal.getVlaues();
        try {
            uRes = mContext.getContentResolver().update(DownloadEntry.CONTENT_URI, values, "request_id=? and user_id=?", new String[]{requestModal.request_id, requestModal.user_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uRes == 0) {
            mContext.getContentResolver().insert(DownloadEntry.CONTENT_URI, values);
        }
    }

    /**
     * Returns the book's package folder from the location given by Constants.getPowerChipLocation
     * when a bookid entry exists there. Otherwise it returns parent_path of the first
     * dynamic-content row whose target_guid is the bookid for the current user. It returns null
     * when neither source has the book or when the query fails.
     */
    public String getBookPackageLocation(String bookid) {
        String path = null;
        String powerChipPath = Constants.getPowerChipLocation();

        if(powerChipPath != null) { //If powerchip location present change parent path from mobile to powerchip path
            String tempFilePath = powerChipPath + "/" +bookid;
            File tempFile = new File(tempFilePath);
            // A configured location without this book's folder falls through to the provider
            // lookup.
            if (tempFile.exists()){
                path = tempFilePath;
            }
        }
        if(path==null){
            Integer userid = DeviceUtils.getUserID(mContext, TAG);
            // Book-level rows are the ones whose target_guid is the book id itself.
            String selection = "target_guid =? and user_id=?";
            String selectionArgs[] = {bookid, "" + userid};

            Cursor cr = null;
            try {
                cr = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
                        ContentDynamicContentProvider.projection, selection, selectionArgs,
                        null);
                if (cr != null) {
                    if (cr.moveToFirst()) {
                        path = cr.getString(cr.getColumnIndex("parent_path"));

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
        }
        return path;
    }


    /**
     * The intent names the action and this app's own package, which lets startService resolve it
     * without a component name.
     */
    private void startDownloadService() {
        Intent downloadQueueServiceIntent = new Intent();
        downloadQueueServiceIntent.setAction("com.b2c.cengage.com.altelin.start.download.service");
        downloadQueueServiceIntent.setPackage("com.b2c.cengage");
        mContext.startService(downloadQueueServiceIntent);
    }

    /**
     * Collects the book id of every current-user dynamic-content row whose target_guid equals its
     * own book_id, i.e. each book with a package row. Keys and values are the same id, so the map
     * works as a set and duplicate rows collapse into one entry. It is empty when there are no
     * rows or the query fails.
     */
    public HashMap<String, String> getBookDownloadMap() {
        HashMap<String, String> bookDownloadMap = new HashMap<>();
        Integer userid = DeviceUtils.getUserID(mContext, TAG);
        // The SQL compares two columns directly, so only the user id is bound as an argument.
        String selection = "target_guid = book_id and user_id=?";
        String selectionArgs[] = {"" + userid};
        Cursor cr = null;
        try {
            cr = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
                    ContentDynamicContentProvider.projection, selection, selectionArgs,
                    null);
            if (cr != null) {
                if (cr.moveToFirst()) {
                    do {
                        String bookid = cr.getString(cr.getColumnIndex("book_id"));
                        bookDownloadMap.put(bookid,bookid);
                    } while (cr.moveToNext());

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return bookDownloadMap;
    }

    /**
     * Queues a request for the child assets of assetInfo.guid and starts a worker thread if none
     * is running. The worker polls one request at a time. For each it checks the network, fetches
     * the asset list, creates entries, rows or events per asset, and queues the book package. It
     * then starts the download service if anything was queued, or posts DOWNLOAD_FAILED for
     * non-stream requests. A null assetInfo is ignored.
     */
    public void fetchDownloadUrl(AssetInfo assetInfo) {

        if(assetInfo!=null) {
            synchronized (this) {
            // It returns early only when the request is both already queued and equal to the one
            // being processed, with equality meaning a case-insensitive guid match. In every other
            // case it is added, so the same guid can sit in the queue more than once.
            if((downloadQueue.contains(assetInfo))&&currentAsset!=null&&currentAsset.equals(assetInfo))return;
            downloadQueue.add(assetInfo);

            // Checking and setting the flag under the same lock that the worker uses to clear it
            // ensures a request is never left queued with no worker to drain it.
            if(isThreadAlreadyRunning==false) {
                isThreadAlreadyRunning = true;
                try {
                    Thread thread = new Thread() {

                        @Override
                        public void run() {
                            isThreadAlreadyRunning = true;

                            while (true) {

                                synchronized (AssetManager.this) {
                                    // The empty check and the flag clear happen in one locked
                                    // block, so a request added afterwards sees the flag false and
                                    // starts a new worker.
                                    if (downloadQueue.isEmpty()) {
                                        isThreadAlreadyRunning = false;
                                        break;
                                    }
                                    currentAsset = downloadQueue.poll();
                                }
                                // Without connectivity the request is reported as NO_NETWORK and
                                // dropped, not re-queued; the loop moves on to the next one.
                                if (!NetworkUtils.hasNetworkConectivity(mContext)) {
                                    EventBus.getDefault().post(new AssetDownloadEvent(currentAsset.bookId, currentAsset.id, currentAsset.guid, AssetDownloadEvent.Status.NO_NETWORK));
                                    continue;
                                }

                                // The guid goes into a relative API path that
                                // NetworkUtils.getJsonResponse is given together with the context.
                                String url = getUrl(currentAsset.guid);
                                boolean shouldTriggerDownload = false;

                                String result = NetworkUtils.getJsonResponse(mContext, url);
                                // A null or empty response skips parsing and goes to the
                                // stream-only branch below.
                                if (!TextUtils.isEmpty(result)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // getJSONArray throws when "assets" is missing; the catch
                                        // then also skips the book section for this response.
                                        JSONArray assets = jsonObject.getJSONArray("assets");
                                        if (assets != null) {
                                            for (int i = 0; i < assets.length(); i++) {
                                                JSONObject asset = assets.getJSONObject(i);
                                                String targertId = asset.getString("targetGuid");
                                                String type = asset.getString("type");
                                                // Each asset is dispatched by type, compared
                                                // case-insensitively. "ralroniaVideo" assets become
                                                // streamable rows and are either reported for
                                                // streaming or handed to the video downloader.
                                                // "weblink" assets become streamable rows and a
                                                // WeblinkEvent. Any other type becomes a queued file
                                                // download read from "downloadUrl" instead of "url".
                                                if (type != null && type.equalsIgnoreCase("ralroniaVideo")) {
                                                    String downloadUrl = asset.getString("url");
                                                    // Stream requests never set shouldTriggerDownload
                                                    // here, so a video alone neither starts the download
                                                    // service nor leads to DOWNLOAD_FAILED.
                                                    if (currentAsset.isStreamReq==true) {
                                                        insertRalroNiaInfo(targertId, downloadUrl, currentAsset.bookId);
                                                        sendRalroNiaEvent(downloadUrl, currentAsset.guid);
                                                    } else {
                                                        shouldTriggerDownload = true;
                                                        // The video downloader is skipped when a video
                                                        // record already has status completed, progress or
                                                        // initiated.
                                                        startVdoDownloadService(downloadUrl, targertId);
                                                        insertRalroNiaInfo(targertId, downloadUrl, currentAsset.bookId);
                                                    }
                                                } else if (type != null && type.equalsIgnoreCase("weblink")) {
                                                    String downloadUrl = asset.getString("url");
                                                    // Weblinks never set shouldTriggerDownload. A
                                                    // non-stream request whose response holds only
                                                    // weblinks and an empty book downloadUrl therefore
                                                    // ends with DOWNLOAD_FAILED.
                                                    insertWeblinkInfo(targertId, downloadUrl, currentAsset.bookId);
                                                    sendWeblinkEvent(downloadUrl, currentAsset.guid);
                                                } else {
                                                    shouldTriggerDownload = true;
                                                    String downloadUrl = asset.getString("downloadUrl");
                                                    // The new AssetInfo takes its id from the response's
                                                    // targetGuid but keeps the requested book, uri and
                                                    // guid, so the DOWNLOAD_INITIATED event carries the
                                                    // guid the caller asked about.
                                                    createDownloadEntry(new AssetInfo(targertId, currentAsset.bookId, currentAsset.uri, currentAsset.guid,currentAsset.isStreamReq), type, downloadUrl);
                                                }
                                            }
                                        }

                                        // A missing "book" object or key throws after the assets
                                        // loop. Entries already created stay, and the flag as set
                                        // so far still decides how the iteration ends.
                                        JSONObject bookInfo = jsonObject.getJSONObject("book");
                                        String bookId = bookInfo.getString("bookId");
                                        String downloadUrl = bookInfo.getString("downloadUrl");
                                        if (bookId != null && downloadUrl != null && !bookId.isEmpty() && !downloadUrl.isEmpty()) {
                                            shouldTriggerDownload = true;
                                            createBookPackageDownloadEntry(bookId, downloadUrl, currentAsset.guid);
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // With no response, a stream request still gets a
                                    // VdoStreamEvent, with a null video id.
                                    if (currentAsset.isStreamReq==true)
                                        sendRalroNiaEvent(null, currentAsset.guid);
                                }
                                // Any queued download starts the service once per request.
                                // Otherwise only non-stream requests get DOWNLOAD_FAILED; stream
                                // requests were answered by events.
                                if (shouldTriggerDownload) {
                                    startDownloadService();
                                } else if(shouldTriggerDownload!=true&&currentAsset.isStreamReq==false){
                                    EventBus.getDefault().post(new AssetDownloadEvent(currentAsset.bookId, currentAsset.id, currentAsset.guid, AssetDownloadEvent.Status.DOWNLOAD_FAILED));
                                }
                            }
                        }
                    };
                    thread.start();
                } catch (Exception e) {
                    // Clearing the flag when creating or starting the thread fails lets the next
                    // fetchDownloadUrl call start a worker; the asset just added stays in the
                    // queue for it.
                    isThreadAlreadyRunning = false;
                    e.printStackTrace();
                }
            }
            }

        }

    }

    /**
     * True only when a record exists and its status is completed, progress or initiated, ignoring
     * case; any other status or no record lets a new download start.
     */
    private boolean isVdoDownloadEntryCreated(String videoId) {
        VdoDownloadModel downloadModel = VdoDownloadManger.findByVideoId(videoId);
        return downloadModel != null && (downloadModel.downloadStatus.equalsIgnoreCase("completed")
                || downloadModel.downloadStatus.equalsIgnoreCase("progress")
                || downloadModel.downloadStatus.equalsIgnoreCase("initiated"));
    }

    private void startVdoDownloadService(String vdoId, String targetId) {
        if (!isVdoDownloadEntryCreated(vdoId)) {
            VdoDownloaderService.download(vdoId, targetId);
        }
    }

    /**
     * The URL is posted keyed by the requesting guid, so listeners can match it to the item they
     * asked about.
     */
    private void sendWeblinkEvent(String url, String guid) {
        WeblinkEvent weblinkEvent = new WeblinkEvent();
        weblinkEvent.guid = guid;
        weblinkEvent.url = url;
        EventBus.getDefault().post(weblinkEvent);
    }

    /**
     * vdoId is null when the asset list could not be fetched for a stream request.
     */
    private void sendRalroNiaEvent(String vdoId, String guid) {
        VdoStreamEvent vdoEvent = new VdoStreamEvent();
        vdoEvent.guid = guid;
        vdoEvent.vdoId = vdoId;
        EventBus.getDefault().post(vdoEvent);
    }

    /**
     * Adds a streamable dynamic-content row for the weblink, with both uri and src set to the URL,
     * unless a row for this target, book and user exists. Passing true means a queued download
     * entry alone does not count as existing. Text columns without data get a single space or an
     * empty string, and is_content is "false".
     */
    private void insertWeblinkInfo(String targetId, String url, String bookId) {
        if (!isAssetDownloadEntryAlreadyCreated(targetId, bookId, true)) {
            ContentValues bookDetailsRecord = new ContentValues();
            bookDetailsRecord.put("user_id", DeviceUtils.getUserID(mContext, "Asset Manager"));
            bookDetailsRecord.put("book_id", bookId);
            bookDetailsRecord.put("uri", url);
            bookDetailsRecord.put("class", " ");
            bookDetailsRecord.put("parameters", " ");
            bookDetailsRecord.put("name", " ");
            bookDetailsRecord.put("is_content", "false");
            bookDetailsRecord.put("is_assessment", "false");
            bookDetailsRecord.put("is_homework", "false");
            bookDetailsRecord.put("show_in_live_page", false);
            bookDetailsRecord.put("show_in_toc", false);
            bookDetailsRecord.put("glossary_meaning", "");
            bookDetailsRecord.put("passwd", "");
            bookDetailsRecord.put("src", url);
            bookDetailsRecord.put("parent_path", "");
            bookDetailsRecord.put("is_new_content", "false");
            bookDetailsRecord.put("guid", "");
            bookDetailsRecord.put("is_streamable", true);
            bookDetailsRecord.put("target_guid", targetId);
            bookDetailsRecord.put("parent_guid", "");

            mContext.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, bookDetailsRecord);
        }
    }

    /**
     * Same row shape as insertWeblinkInfo, except that uri is a single space and src holds the
     * video URL from the response. is_content "false" together with target_guid is what the
     * getMetaData and getMetadata fallbacks later query to find it.
     */
    private void insertRalroNiaInfo(String targetId, String url, String bookId) {
        if (!isAssetDownloadEntryAlreadyCreated(targetId, bookId, true)) {
            ContentValues bookDetailsRecord = new ContentValues();
            bookDetailsRecord.put("user_id", DeviceUtils.getUserID(mContext, "Asset Manager"));
            bookDetailsRecord.put("book_id", bookId);
            bookDetailsRecord.put("uri", " ");
            bookDetailsRecord.put("class", " ");
            bookDetailsRecord.put("parameters", " ");
            bookDetailsRecord.put("name", " ");
            bookDetailsRecord.put("is_content", "false");
            bookDetailsRecord.put("is_assessment", "false");
            bookDetailsRecord.put("is_homework", "false");
            bookDetailsRecord.put("show_in_live_page", false);
            bookDetailsRecord.put("show_in_toc", false);
            bookDetailsRecord.put("glossary_meaning", "");
            bookDetailsRecord.put("passwd", "");
            bookDetailsRecord.put("src", url);
            bookDetailsRecord.put("parent_path", "");
            bookDetailsRecord.put("is_new_content", "false");
            bookDetailsRecord.put("guid", "");
            bookDetailsRecord.put("is_streamable", true);
            bookDetailsRecord.put("target_guid", targetId);
            bookDetailsRecord.put("parent_guid", "");

            mContext.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, bookDetailsRecord);
        }
    }

    /**
     * Builds the relative path for the child-asset list, e.g. guid "g1" gives
     * "/api/v2/user/download_info_child_assets/g1.json".
     */
    private String getUrl(String guid) {
        return "/api/v2/user/download_info_child_assets/" + guid + ".json";
    }

    /**
     * Request item for the download queue. Equality is by guid, ignoring case, and every pair
     * compares as equal in priority.
     */
    public static class AssetInfo implements Comparable {
        public String id;
        public String bookId;
        public String uri;
        public String guid;
        public boolean isStreamReq;

        public AssetInfo() {

        }

        public AssetInfo(String id, String bookID, String uri,String guid,boolean isStreamReq) {
            this.id = id;
            this.bookId = bookID;
            this.uri = uri;
            this.guid=guid;
            this.isStreamReq=isStreamReq;

        }

       @Override
       public boolean equals(Object obj) {
           if(obj==null||getClass()!=obj.getClass())return  false;
           // PriorityQueue.contains uses this method. "ABC" equals "abc", and a null this.guid
           // never matches a non-null one. When the other guid is null it falls back to identity.
           if(((AssetInfo)obj).guid !=null)
               return ((AssetInfo)obj).guid.equalsIgnoreCase(this.guid);
           return super.equals(obj);
       }

        @Override
        public int compareTo(Object another) {
            // Returning 0 for every pair gives all queued requests the same priority.
            return 0;
        }
    }

    /**
     * This method is used to check whether the asset file is already downloaded or not
     */
    private boolean isAssetDownloadEntryAlreadyCreated(String targetId, String bookId, boolean shouldCheckOnline) {
        // Returns true when a dynamic-content row matches the target, user and book. Otherwise,
        // unless shouldCheckOnline is true, it also returns true when a download entry with the
        // target as request id is in start_download or execution status. With shouldCheckOnline
        // true, only the dynamic-content check counts.
        Integer userid = DeviceUtils.getUserID(mContext, TAG);
        String selection = "target_guid =? and user_id=? and book_id=?";
        String selectionArgs[] = {targetId, "" + userid,bookId};
        boolean status=false;
        Cursor cr = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
                ContentDynamicContentProvider.projection, selection, selectionArgs,
                null);
        int existing = cr == null ? 0 : cr.getCount();
        if (cr != null) {
            cr.close();
        }
        if (existing > 0) {
            status=true;
        } else {

            if(shouldCheckOnline) {
                status=false;
            }else {
                // Download entries are matched by request id and user only; bookId plays no part
                // in this second check.
                String selectionDownloadEntry = "request_id=? and user_id=? and status in ('start_download','execution')";
                String selectionArgsDownloadEntry[] = {targetId, "" + userid};

                Cursor curDownload = mContext.getContentResolver().query(DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION, selectionDownloadEntry,
                        selectionArgsDownloadEntry, null);
                int queued = curDownload == null ? 0 : curDownload.getCount();
                if (curDownload != null) {
                    curDownload.close();
                }
                if (queued > 0) {
                    status=true;
                }else{
                    status=false;
                }
            }
        }
        return status;
    }

    /**
     * This method is used to delete the media file from mobile.
     * @param parentPath    Local media file location in mobile
     */
    public void deleteAssetFile(String parentPath, String targerId, String bookId, boolean sendIntentBroadCast) {
        // Starts removing parentPath with an external rm process when it exists, then deletes the
        // user's dynamic-content rows and download entries for the target. It also deletes the
        // video record named by the path's last segment. The database deletes run even when the
        // path does not exist.
        String[] cmd;
        Integer userid = DeviceUtils.getUserID(mContext, TAG);
        File tempDownloadPath = null;
        tempDownloadPath = new File(parentPath);
        if (tempDownloadPath.exists()) {
            // Path passed as a single argument so spaces cannot add further targets
            cmd = new String[]{"rm", "-r", parentPath};
            Runtime runtime = Runtime.getRuntime();
            try {
                // exec returns once the process is started without waiting for rm to finish, so
                // this method can return before the files are gone.
                runtime.exec(cmd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mContext.getContentResolver().delete(ContentDynamicContentProvider.CONTENT_URI, "target_guid = ? and book_id=? and user_id=?", new String[]{targerId, bookId, "" + userid});
        // Download entries are matched on request_id and user_id, so only this user's entries for
        // this target id are removed.
        mContext.getContentResolver().delete(DownloadEntry.CONTENT_URI, "request_id = ? and user_id=?", new String[]{targerId, "" + userid});

        // The video id is the text after the last "/": "/dl/u1/vid42" gives "vid42", while a
        // trailing slash as in "/dl/u1/vid42/" gives an empty id.
        int lastCharacter = parentPath.lastIndexOf("/");
        String videoId = parentPath.substring(lastCharacter + 1);
        VdoDownloadManger.deleteRecord(videoId);

        // Batch callers pass false and send one broadcast themselves after all deletions.
        if(sendIntentBroadCast){
            sendIntentBroadCast();
        }
    }


    /**
     * This method is used to delete the downloaded book package and its download entry.
     *
     */
    public void deleteBookPackage(String bookId) {
        // Starts removing the book's folder under the books directory and deletes only its
        // "info_package" download entries. This delete has no user filter, so it removes the
        // book's info entries for every user. Dynamic-content rows are not touched.
        String[] cmd;
        File tempDownloadPath = null;
        String parentPath="/data/data/com.b2c.cengage/books/"+bookId;

        tempDownloadPath = new File(parentPath);
        if (tempDownloadPath.exists()) {
            // Path passed as a single argument so spaces cannot add further targets
            cmd = new String[]{"rm", "-r", parentPath};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(cmd);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mContext.getContentResolver().delete(DownloadEntry.CONTENT_URI, "request_id = ? and download_content_type = ?", new String[]{bookId, "info_package"});


    }

    /**
     * Each key is a target id and each value that asset's parent path. Every asset is deleted
     * without its own broadcast, then one broadcast follows, even when the map is empty.
     */
    public void deleteAssetFiles(HashMap<String, String> mediaFile, String bookID) {
        Iterator it = mediaFile.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            // Prints each pair to standard output before deleting it.
            System.out.println(pair.getKey() + " = " + pair.getValue());
            String filePath = (String) (pair.getValue());
            String id = (String) (pair.getKey());
            deleteAssetFile(filePath, id, bookID,false);
        }
        sendIntentBroadCast();
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this process.
     */
    private void sendIntentBroadCast() {
        Intent intent = new Intent("com.altelin.download.finished");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Sets the catalog's current book to the asset's book, then launches by file type: video
     * assets open the video activity, URL assets open the browser activity, and everything else is
     * broadcast with the launch-file action. It returns false only when asset is null or the
     * catalog has no current book. True means an intent was dispatched, not that anything handled
     * it.
     */
    public boolean launchAssetFile(AssetMetadata asset, Context context) {
        boolean isLaunched = false;
        if (asset != null) {
            // The current book stays changed even when the method returns false.
            AltelinCatalog.getinstance().setCurrentBookId(asset.getBookId());
            AltelinBook currentBook = AltelinCatalog.getinstance().getCurrentBook();
            if (currentBook != null) {
                if (asset.getFileType() != null && asset.getFileType().equals(FileType.VIDEO_CIPHER)) {
                    Intent vdoIntent = new Intent();
                    vdoIntent.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.ignitor.VideoCipherActivity"));
                    vdoIntent.putExtra("VDO_ID",asset.getSrc()); //Video cipher id
                    vdoIntent.putExtra("guid",asset.getGuid());
                    vdoIntent.putExtra("CONTENT_URI",asset.getUri());
                    vdoIntent.putExtra("BOOK_ID",asset.getBookId());

                    // This intent sets no FLAG_ACTIVITY_NEW_TASK; Android requires that flag when
                    // starting an activity from a non-Activity context, so this branch needs an
                    // Activity context.
                    context.startActivity(vdoIntent);
                    isLaunched = true;
                } else if (asset.getFileType() != null && asset.getFileType().equals(FileType.URL)) {
                    Intent vdoIntent = new Intent();
                    vdoIntent.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.ignitor.SafeBrowserActivity"));
                    vdoIntent.putExtra("IS_ALTELIN", true);
                    vdoIntent.putExtra("BOOK_FILE_PATH", currentBook.getBookFilePath());
                    vdoIntent.putExtra("CONTENT_FILE_PATH", AltelinCatalog.getinstance().getContentPath());
                    vdoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    vdoIntent.putExtra("BOOK_ID", currentBook.getBookId());
                    vdoIntent.putExtra("CONTENT_ID", asset.getUri());
                    vdoIntent.putExtra("content_type", "weblink");
                    // For URL assets, src holds the address that becomes the intent data.
                    vdoIntent.setData(Uri.parse(asset.getSrc()));
                    vdoIntent.putExtra("user_id", DeviceUtils.getUserID(IgnitorApplication.getInstance(), getClass().getName()));

                    context.startActivity(vdoIntent);
                    isLaunched = true;
                } else {
                    // Launch on Altelin Ignitor
                    Intent intent = new Intent();
                    intent.setAction(AssetManager.ALTELIN_INTENT_ACTION_LAUNCHFILE);
                    // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers of apps in
                    // the stopped state.
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.putExtra("CONTENT_ID", asset.getUri());
                    intent.putExtra("BOOK_ID", asset.getBookId());
                    intent.putExtra("from_toc", false);
                    intent.putExtra("HAS_PASSWORD", false);
                    intent.putExtra("PHYSICAL_PATH", asset.getFilePath());
                    intent.putExtra("PARENT_PATH", asset.getParentPath());
                    intent.putExtra("IS_PACKAGE", asset.isPackage());
                    intent.putExtra("INBOX", true);
                    intent.putExtra("IS_TOPIC_BROWSER", false);
                    intent.putExtra("FILE_TYPE", asset.fileType);
                    // This is a system-wide broadcast, unlike the local one used after deletions.
                    context.sendBroadcast(intent);
                    isLaunched = true;
                }
            }
        }
        return isLaunched;
    }

    /**
     * Packaged content, where the helper has a non-empty src, takes its parent path from
     * getBookPackageLocation and returns null when the book is not located. Other content takes
     * src and parent_path from the first dynamic-content row with its target guid, book and
     * is_content "false", and returns null when no row exists. A weblink class, ignoring case,
     * always yields the URL file type.
     */
    public AssetMetadata getMetaData(ContentLogicalHelper asset) {
        AssetMetadata assetData = new AssetMetadata();
        if (asset.src != null && !asset.src.equals("")) {
            assetData.parentPath=getBookPackageLocation(asset.bookId);
            if(assetData.parentPath ==null) return null;
            assetData.src=asset.src;
            assetData.isPackage =true;
        } else {
            // LIKE with bound values still treats % and _ inside a guid or book id as wildcards.
            String selection = "target_guid LIKE ? and book_id LIKE ? and is_content LIKE ?";
            String[] selArray = new String[]{asset.targetGuid, asset.bookId, "false"};

            Cursor dynamicCursor = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI, ContentDynamicContentProvider.projection, selection, selArray, null);
            if (dynamicCursor != null&&dynamicCursor.moveToFirst()) {
                assetData.src = dynamicCursor.getString(dynamicCursor.getColumnIndex("src"));
                assetData.parentPath = dynamicCursor.getString(dynamicCursor.getColumnIndex("parent_path"));
            }else{
                closeCursor(dynamicCursor);
                return null;
            }
            closeCursor(dynamicCursor);
        }

        assetData.bookId = asset.bookId;
        if (asset.classType.equalsIgnoreCase("weblink")) {
            assetData.fileType = FileType.URL;
        } else {
            assetData.fileType = asset.fileType;
        }
        assetData.uri = asset.uri;
        assetData.guid = asset.guid;
        return assetData;
    }

    /**
     * Tries three sources in order. First a dynamic-content content row with this guid, which is
     * unpackaged. Next the book's logical row, which is packaged at the book's package location
     * when it has a src. Last the dynamic-content row for the logical row's target guid. It
     * returns null when no source matches or when any step throws, since the exception is printed
     * and swallowed.
     */
    public AssetMetadata getMetadataGuid(String guid, String bookID) {
        AssetMetadata metaData = null;
        Cursor cr = null;
        Cursor logicalCursor = null;
        String selection = "guid LIKE ? and book_id LIKE ? and is_content LIKE ?";
        String[] selArray = new String[]{guid, bookID, "true"};
        try {
            cr = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI, ContentDynamicContentProvider.projection, selection, selArray, null);
            if (cr != null && cr.moveToFirst()) {
                String src = cr.getString(cr.getColumnIndex("src"));
                String path = cr.getString(cr.getColumnIndex("parent_path"));
                String uri = cr.getString(cr.getColumnIndex("uri"));
                String fileType = cr.getString(cr.getColumnIndex("file_type"));

                metaData = new AssetMetadata(guid, src, path, false, uri, bookID, FileType.getEnum(fileType));

            } else {

                 // Closed here because cr may be reassigned to a new query below, and the finally
                 // block only sees the last cursor.
                 closeCursor(cr);

                 // The logical provider is queried with the same selection and arguments, so its
                 // row must also have is_content "true".
                 String booklocationURL= AltelinCatalog.getinstance().getCourse("All Books").getBookLocationMap().get(bookID)+"/";
                 Uri uri = Uri.withAppendedPath(EdutorcontentlogicalContentProvider.BOOK_PATH_CONTENT_URI, booklocationURL);

                 logicalCursor = mContext.getContentResolver().query(uri, ContentLogicalEntry.PROJECTION, selection, selArray, null);
                if (logicalCursor != null && logicalCursor.moveToFirst()) {
                    String src = logicalCursor.getString(logicalCursor.getColumnIndex("src"));
                    String uri_str = logicalCursor.getString(logicalCursor.getColumnIndex("uri"));
                    String fileType = logicalCursor.getString(logicalCursor.getColumnIndex("file_type"));

                    if (src!=null&&!src.isEmpty()) {
                        String path = getBookPackageLocation(bookID);
                        // A packaged asset whose book location cannot be found yields null, not
                        // metadata with an empty path.
                        if(path !=null&&!path.isEmpty()) {
                            metaData = new AssetMetadata(guid, src, path, true, uri_str, bookID, FileType.getEnum(fileType));
                        }
                    }else{
                        // Without a src, the content lives in a separately downloaded asset found
                        // by the logical row's target guid. The metadata keeps the logical row's
                        // uri and file type but takes src and path from that asset's row.
                        String targeId=logicalCursor.getString(logicalCursor.getColumnIndex("target_guid"));
                        cr=mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,ContentDynamicContentProvider.projection,"book_id LIKE ? and is_content LIKE ? and target_guid LIKE ?",new String[]{bookID,"false",targeId},null);
                        if (cr != null && cr.moveToFirst()) {
                            src = cr.getString(cr.getColumnIndex("src"));
                            String path = cr.getString(cr.getColumnIndex("parent_path"));

                            metaData = new AssetMetadata(guid, src, path, false, uri_str, bookID, FileType.getEnum(fileType));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cr);
            closeCursor(logicalCursor);
        }
        return metaData;
    }

    /**
     * Builds a helper from the first logical row whose guid and book id match, in the book's
     * logical provider. It returns null when the book has no location in the "All Books" course or
     * when no row matches.
     */
    public ContentLogicalHelper getLogicalHelper(String guid, String bookId) {
        ContentLogicalHelper logicalHelper = null;
        String booklocationURL= AltelinCatalog.getinstance().getCourse("All Books").getBookLocationMap().get(bookId);
        // Guards against an unknown book before building the provider URI.
        if(booklocationURL==null||booklocationURL.isEmpty()) return logicalHelper;
        Uri uri = Uri.withAppendedPath(EdutorcontentlogicalContentProvider.BOOK_PATH_CONTENT_URI, booklocationURL+"/");

        String selection = "guid LIKE ? and book_id LIKE ?";
        String[] selArray = new String[]{guid, bookId};

        Cursor cr = mContext.getContentResolver().query(uri, ContentLogicalEntry.PROJECTION, selection, selArray, null);
        if (cr != null){
            if(cr.moveToFirst())
                logicalHelper = new ContentLogicalHelper(cr);
        }
        closeCursor(cr);

        return logicalHelper;
    }

    /**
     * Same lookup as getLogicalHelper, but matched on target_guid instead of guid.
     */
    public ContentLogicalHelper getLogicalHelperWithTargetId(String targetId, String bookId) {
        ContentLogicalHelper logicalHelper = null;
        String booklocationURL= AltelinCatalog.getinstance().getCourse("All Books").getBookLocationMap().get(bookId);
        if(booklocationURL==null||booklocationURL.isEmpty()) return logicalHelper;
        Uri uri = Uri.withAppendedPath(EdutorcontentlogicalContentProvider.BOOK_PATH_CONTENT_URI, booklocationURL+"/");

        String selection = "target_guid LIKE ? and book_id LIKE ?";
        String[] selArray = new String[]{targetId, bookId};

        Cursor cr = mContext.getContentResolver().query(uri, ContentLogicalEntry.PROJECTION, selection, selArray, null);
        if (cr != null){
            if(cr.moveToFirst())
                logicalHelper = new ContentLogicalHelper(cr);
        }
        closeCursor(cr);

        return logicalHelper;
    }

    /**
     * Same three-step lookup as getMetadataGuid, keyed by uri instead of guid. The guid in the
     * result comes from whichever row matched.
     */
    public AssetMetadata getMetadata(String uri, String bookID) {
        AssetMetadata metaData = null;
        Cursor cr = null;
        Cursor logicalCursor = null;
        String selection = "uri LIKE ? and book_id LIKE ? and is_content LIKE ?";
        String[] selArray = new String[]{uri, bookID, "true"};
        try {
            cr = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI, ContentDynamicContentProvider.projection, selection, selArray, null);
            if (cr != null && cr.moveToFirst()) {
                String src = cr.getString(cr.getColumnIndex("src"));
                String path = cr.getString(cr.getColumnIndex("parent_path"));
                String fileType = cr.getString(cr.getColumnIndex("file_type"));
                String guid = cr.getString(cr.getColumnIndex("guid"));
                metaData = new AssetMetadata(guid, src, path, false, uri, bookID, FileType.getEnum(fileType));

            } else {
                // Closed before cr may be reassigned below, because the finally block only closes
                // the last cursor.
                closeCursor(cr);
                String booklocationURL= AltelinCatalog.getinstance().getCourse("All Books").getBookLocationMap().get(bookID)+"/";
                Uri logical_uri = Uri.withAppendedPath(EdutorcontentlogicalContentProvider.BOOK_PATH_CONTENT_URI, booklocationURL);

                logicalCursor = mContext.getContentResolver().query(logical_uri, ContentLogicalEntry.PROJECTION, selection, selArray, null);
                if (logicalCursor != null && logicalCursor.moveToFirst()) {
                    String src = logicalCursor.getString(logicalCursor.getColumnIndex("src"));
                    String fileType = logicalCursor.getString(logicalCursor.getColumnIndex("file_type"));
                    String guid = logicalCursor.getString(logicalCursor.getColumnIndex("guid"));

                    // A logical row with a src is packaged content and needs the book's package
                    // location; without one the lookup yields null.
                    if (src!=null&&!src.isEmpty()) {
                        String path = getBookPackageLocation(bookID);
                        if(path !=null&&!path.isEmpty()) {
                            metaData = new AssetMetadata(guid, src, path, true, uri, bookID, FileType.getEnum(fileType));
                        }
                    }else{
                        String targetId=logicalCursor.getString(logicalCursor.getColumnIndex("target_guid"));
                        cr=mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,ContentDynamicContentProvider.projection,"book_id LIKE ? and is_content LIKE ? and target_guid LIKE ?",new String[]{bookID,"false",targetId},null);
                        if (cr != null && cr.moveToFirst()) {
                            src = cr.getString(cr.getColumnIndex("src"));
                            String path = cr.getString(cr.getColumnIndex("parent_path"));
                            // The guid and file type come from the logical row, while src and path
                            // come from the downloaded asset's dynamic-content row.
                            metaData = new AssetMetadata(guid, src, path, false, uri, bookID, FileType.getEnum(fileType));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cr);
            closeCursor(logicalCursor);
        }
        return metaData;
    }

    /**
     * Accepts null, so callers can close cursors whose query may have returned nothing.
     */
    private void closeCursor(Cursor cr){
        if (cr != null)
            cr.close();
    }

}
