/*
 * Crawls a mounted content package and records what it finds through the app's content providers.
 * The crawl entry points set the status fields, then turn the package's info.json into a
 * content-dynamic row and copy every row of its keys.db into the keys provider. restoreDB parses
 * each NCX index file whose name starts with parsed_index. It recurses through nested navPoint
 * elements, resolves each content src against its parent's path, and writes logical and physical
 * entries, either as plain inserts or as updates keyed on uri or uid. The entry points set
 * updatStatus, logicalEntryStatus, contentupdate, rootpath and terminate before parsing, and the
 * recursive walk reads them; stop cuts a running walk short.
 */
package com.altelin.index.crawler;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.content.providers.KeysDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.root.utils.RootTools;
import com.altelin.android.lib.root.utils.RootToolsException;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Not thread-safe: each call overwrites instance fields that the later parsing steps read, so one
 * instance should run one crawl or restore at a time.
 */
public class IndexCrawler {

    /**
     * Supplies the content resolver, shared preferences, application uid and event logging used
     * throughout.
     */
    private Context context;
    /**
     * Starts as the device mount point and is replaced by every overload that takes a rootpath;
     * restoreDB and changeFileName list files here, and absolute src values are prefixed with it.
     */
    private String rootpath = null;
    /**
     * Checked before each child of a navPoint and before its own entry is written; stop sets it
     * and restoreDB clears it.
     */
    private boolean terminate = false;
    /**
     * Written from the part of a course navPoint's src after its first underscore, or "01" when
     * there is no underscore.
     */
    private String publisher_id;
    /**
     * Reset for each index file; set when a curriculum navPoint has a navpoint child whose first
     * attribute is "homework", after which update mode gives status 4 to ids under
     * /Curriculum/HomeWork and 1 to the rest.
     */
    private boolean isHomeWorkNCX = false;
    /**
     * Either 1 or 4, chosen by each entry point; only the update branch of checkAndAddNavPoint
     * writes it into logical entries, while the insert branch always uses 1.
     */
    private int logicalEntryStatus = 4;
    private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.keyscontentprovider_creator";
    private static final String TABLE_NAME = "keys";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * True makes each navPoint go through updateDatabase (look up, then update or insert); false
     * makes it a plain insert.
     */
    private boolean updatStatus;
    /**
     * backUpContentDB copies into this temporary path first and only then moves it over dbRW, so
     * the backup is replaced only after a full copy exists.
     */
    private String dbRWTemp = "/data/data/com.b2c.cengage/AltelinContentDynamic_RBU_temp.db";
    private String dbRW = "/data/data/com.b2c.cengage/AltelinContentDynamic_RBU.db";
    /**
     * When true, navPoints produce logical entries only and every physical entry is skipped.
     */
    private boolean contentupdate = false;
    public static final String INFO_JSON_NAME = "info.json";

    /**
     * The mount point found here is the root used by the crawl overloads that take no rootpath.
     */
    public IndexCrawler(Context context) {
        super();
        this.context = context;
        rootpath = DeviceUtils.getEduchipMountPoint(context);
    }

    /**
     * new_tag false gives logical status 1 and true gives 4; info.json is recorded before the keys
     * rows are copied.
     */
    public void crawl(boolean update, boolean new_tag, String guid) {
        this.updatStatus = update;
        if (!new_tag) {
            this.logicalEntryStatus = 1;
        } else {
            this.logicalEntryStatus = 4;
        }
        crawlAndUpdateInfoJson(rootpath, rootpath + File.separator + INFO_JSON_NAME, guid);
        insertKeysFromPackageToKeysDynamic(rootpath + File.separator + "keys.db");
    }

    /**
     * Unlike the other overloads, status comes from update itself: an update crawl marks entries
     * 4, a fresh one 1.
     */
    public void crawl(boolean update, String rootpath, String guid) {
        this.updatStatus = update;
        this.rootpath = rootpath;
        if (update) {
            this.logicalEntryStatus = 4;
        } else {
            this.logicalEntryStatus = 1;
        }
        crawlAndUpdateInfoJson(rootpath, rootpath + File.separator + INFO_JSON_NAME, guid);
        insertKeysFromPackageToKeysDynamic(rootpath + File.separator + "keys.db");
    }

    /**
     * Same as the three-argument flag variant, but it first replaces rootpath, so later restoreDB
     * and changeFileName calls use this path too.
     */
    public void crawl(boolean update, boolean new_tag, String rootpath, String guid) {
        this.updatStatus = update;
        this.rootpath = rootpath;
        if (!new_tag) {
            this.logicalEntryStatus = 1;
        } else {
            this.logicalEntryStatus = 4;
        }
        crawlAndUpdateInfoJson(rootpath, rootpath + File.separator + INFO_JSON_NAME, guid);
        insertKeysFromPackageToKeysDynamic(rootpath + File.separator + "keys.db");
    }

    /**
     * Copies keys first and then records one online-asset row from info.json; no NCX index is
     * read.
     */
    public void crawlOnlineAsset(boolean update, boolean new_tag, String rootpath, String extras) {
        this.updatStatus = update;
        this.rootpath = rootpath;
        if (!new_tag) {
            this.logicalEntryStatus = 1;
        } else {
            this.logicalEntryStatus = 4;
        }

        insertKeysFromPackageToKeysDynamic(rootpath + File.separator + "keys.db");
        inserIntoContentDynamicProvider(rootpath + File.separator + INFO_JSON_NAME, extras, rootpath);
    }

    /**
     * Reads info.json as a JSON array and takes the src of its first object. extras must be a JSON
     * object with book_id, is_assessment and target_guid; any missing key, bad JSON or unreadable
     * file throws, is printed, and nothing is inserted. The unused text columns get a single
     * space.
     */
    private void inserIntoContentDynamicProvider(String infoFilePath, String extras, String rootPath) {
        try {
            String infoJsonData = FileUtils.getFileData(infoFilePath);
            JSONArray arr = new JSONArray(infoJsonData);
            JSONObject jsonObject = arr.getJSONObject(0);
            String src = jsonObject.getString("src");
            JSONObject temp = new JSONObject(extras);

            // A row is written only when src is non-empty, so an info.json with an empty src adds
            // nothing.
            if (src != null && !src.isEmpty()) {
                ContentDynamic contentDynamic = new ContentDynamic();
                contentDynamic.setBook_id(temp.getString("book_id"));
                contentDynamic.setUri(" ");
                contentDynamic.setClass_type(" ");
                contentDynamic.setParameters(" ");
                contentDynamic.setName(" ");
                contentDynamic.setIs_content("false");
                contentDynamic.setIs_assessment(temp.getString("is_assessment"));
                contentDynamic.setIs_homework("false");
                contentDynamic.setShow_in_live_page("false");
                contentDynamic.setShow_in_toc("false");
                contentDynamic.setGlossary_meaning(" ");
                contentDynamic.setSrc(src);
                contentDynamic.setPasswd(" ");
                contentDynamic.setType("online-asset-info");
                contentDynamic.is_streamable = false;
                contentDynamic.target_guid = temp.getString("target_guid");
                contentDynamic.parent_guid = " ";
                contentDynamic.setParentPath(rootPath);
                contentDynamic.setFile_type("");

                ContentValues dynamicContentValues = getContentValuesForDynamicContent(contentDynamic);
                // Overrides the "true" that getContentValuesForDynamicContent sets, so asset rows
                // are not flagged as new content.
                dynamicContentValues.put("is_new_content", "false");
                context.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, dynamicContentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only a package_asset marker row for the extras; the keys.db rows are not copied on
     * this path.
     */
    public void crawlPackageAsset(boolean update, boolean new_tag, String rootpath, String extras) {
        this.updatStatus = update;
        this.rootpath = rootpath;
        if (!new_tag) {
            this.logicalEntryStatus = 1;
        } else {
            this.logicalEntryStatus = 4;
        }

        insertPackageAssetIntoContentDynamic(rootpath + File.separator + "keys.db", rootpath, extras);
    }

    /**
     * extras must hold book_id and target_guid; a missing key throws, is printed, and no row is
     * inserted.
     */
    private void insertPackageAssetIntoContentDynamic(String keysDbPath, String rootPath, String extras) {
        try {
            JSONObject temp = new JSONObject(extras);

            ContentDynamic contentDynamic = new ContentDynamic();
            contentDynamic.setBook_id(temp.getString("book_id"));
            contentDynamic.setUri(" ");
            contentDynamic.setClass_type(" ");
            contentDynamic.setParameters(" ");
            contentDynamic.setName(" ");
            contentDynamic.setIs_content("false");
            contentDynamic.setIs_assessment(" ");
            contentDynamic.setIs_homework("false");
            contentDynamic.setShow_in_live_page("false");
            contentDynamic.setShow_in_toc("false");
            contentDynamic.setGlossary_meaning(" ");
            contentDynamic.setSrc(" ");
            contentDynamic.setPasswd(" ");
            contentDynamic.setType("package_asset");
            contentDynamic.is_streamable = false;
            contentDynamic.target_guid = temp.getString("target_guid");
            contentDynamic.parent_guid = " ";
            contentDynamic.setParentPath(rootPath);

            ContentValues dynamicContentValues = getContentValuesForDynamicContent(contentDynamic);
            dynamicContentValues.put("is_new_content", "false");
            context.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, dynamicContentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The only entry point that sets contentupdate; passing true makes later NCX parsing skip
     * physical entries. The field keeps its value for later calls.
     */
    public void crawl(boolean update, boolean new_tag, String rootpath, boolean contentupdate, String guid) {
        this.updatStatus = update;
        this.rootpath = rootpath;
        this.contentupdate = contentupdate;
        if (!new_tag) {
            this.logicalEntryStatus = 1;
        } else {
            this.logicalEntryStatus = 4;
        }
        crawlAndUpdateInfoJson(rootpath, rootpath + File.separator + INFO_JSON_NAME, guid);
        insertKeysFromPackageToKeysDynamic(rootpath + File.separator + "keys.db");
    }

    /**
     * Copies every row of the package's keys table into the keys provider by column position: 0
     * source path, 1 destination path, 2 md5o, 3 md5e, 4 mimetype, 5 size, 6 key blob. The file is
     * opened read-only and nothing happens if it does not exist. An exception stops the loop but
     * keeps rows already inserted, and cursor and database are closed either way.
     */
    private void insertKeysFromPackageToKeysDynamic(String keysDbPath) {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            File dbFile = new File(keysDbPath);
            if (dbFile.exists()) {
                db = SQLiteDatabase.openDatabase(keysDbPath, null, SQLiteDatabase.OPEN_READONLY, null);
                c = db.rawQuery("SELECT * FROM keys ", null);
                if (c != null) {
                    c.getCount();
                    // On an empty table moveToFirst leaves the cursor after the last row, so
                    // isAfterLast is true at once and the loop body never runs.
                    c.moveToFirst();
                    while (c.isAfterLast() == false) {
                        ContentValues cv = new ContentValues();
                        cv.put("source_file_path", c.getString(0));
                        cv.put("destination_file_path", c.getString(1));
                        cv.put("md5o", c.getString(2));
                        cv.put("md5e", c.getString(3));
                        cv.put("mimetype", c.getString(4));
                        cv.put("fileSize", c.getLong(5));
                        cv.put("key", c.getBlob(6));
                        // The package folder is the db path with "/keys.db" removed, e.g.
                        // /mnt/pkg/keys.db gives /mnt/pkg.
                        cv.put("source_parent_file_path", keysDbPath.replace(File.separator + "keys.db", ""));
                        context.getContentResolver().insert(KeysDynamicContentProvider.CONTENT_URI, cv);
                        c.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * ContentDynamic is built from the info.json path and tagged with the package root before
     * being inserted with is_new_content "true". Packages of the three assessment class types, or
     * with one fixed book id, also get their book id stored in the ASSESSMENTS preferences.
     */
    private void crawlAndUpdateInfoJson(String rootpath, String infoJsonFilePath, String guid) {
        ContentDynamic altelinBook = new ContentDynamic(infoJsonFilePath);
        altelinBook.setParentPath(rootpath);
        ContentValues dynamicContentValues = getContentValuesForDynamicContent(altelinBook);
        context.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, dynamicContentValues);

        if (altelinBook.getClass_type().equalsIgnoreCase("assessment-practice-tests")
                || altelinBook.getClass_type().equalsIgnoreCase("assessment-subjective-test")
                || altelinBook.getClass_type().equalsIgnoreCase("assessment-insti-tests")
                || altelinBook.getBook_id().equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
            updateBookAssessmentPrefs(altelinBook.getBook_id());
        }
    }

    /**
     * Stores the book id as a key in the ASSESSMENTS shared preferences.
     * 
     * @param bookId
     */
    private void updateBookAssessmentPrefs(String bookId) {
        String fileName = "ASSESSMENTS";
        SharedPreferences sharedPref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The value is empty, so each entry records only its key; a repeated book id overwrites
        // the same key.
        editor.putString(bookId, "");
        // commit writes synchronously before returning; its boolean result is not checked.
        editor.commit();
    }

    /**
     * Maps a ContentDynamic onto the provider's column names. passwd is always stored empty
     * whatever the object holds, and is_new_content defaults to "true", which the asset paths
     * override afterwards.
     */
    private ContentValues getContentValuesForDynamicContent(ContentDynamic book) {
        ContentValues bookDetailsRecord = new ContentValues();

        // The user id is looked up on every call rather than cached, so each row carries the user
        // current at insert time.
        bookDetailsRecord.put("user_id", DeviceUtils.getUserID(context,"Index Crawler"));
        bookDetailsRecord.put("book_id", book.getBook_id());
        bookDetailsRecord.put("uri", book.getUri());
        bookDetailsRecord.put("class", book.getClass_type());
        bookDetailsRecord.put("parameters", book.getParameters());
        bookDetailsRecord.put("name", book.getName());
        bookDetailsRecord.put("is_content", book.getIs_content());
        bookDetailsRecord.put("is_assessment", book.getIs_assessment());
        bookDetailsRecord.put("is_homework", book.getIs_homework());
        bookDetailsRecord.put("show_in_live_page", book.getShow_in_live_page());
        bookDetailsRecord.put("show_in_toc", book.getShow_in_toc());
        bookDetailsRecord.put("glossary_meaning", book.getGlossary_meaning());
        bookDetailsRecord.put("passwd", "");
        bookDetailsRecord.put("src", book.getSrc());
        bookDetailsRecord.put("parent_path", book.getParentPath());
        bookDetailsRecord.put("is_new_content", "true");
        bookDetailsRecord.put("guid", book.guid);
        bookDetailsRecord.put("is_streamable", book.is_streamable);
        bookDetailsRecord.put("target_guid", book.target_guid);
        bookDetailsRecord.put("parent_guid", book.parent_guid);
        bookDetailsRecord.put("file_type", book.getFile_type());

        return bookDetailsRecord;
    }

    /**
     * Runs on a new thread and returns at once. Root shell commands copy the live content database
     * to the temporary path, restrict its mode, delete the old backup, move the copy into its
     * place, give it to the app's uid and set mode 600 again. Failures are only printed, and
     * callers get no signal of completion.
     */
    public void backUpContentDB() {
        Thread thread = new Thread() {
            public void run() {
                String[] cmds = {
                        "busybox cp /data/data/com.b2c.cengage/databases/AltelinContentDynamic.db " + dbRWTemp,
                        "busybox chmod 600 " + dbRWTemp, "busybox rm " + dbRW, "busybox mv " + dbRWTemp + " " + dbRW,
                        "busybox chown " + context.getApplicationInfo().uid + ":" + context.getApplicationInfo().uid + " " + dbRW,
                        "busybox chmod 600 " + dbRW };
                try {
                    RootTools.sendShell(cmds, 0, null, true, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RootToolsException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Clears updatStatus so every navPoint goes through the insert branch, clears terminate so an
     * earlier stop does not end this run, then parses every parsed_index file under rootpath.
     * Success and failure are each written to the event log.
     */
    public void restoreDB() {
        updatStatus = false;
        terminate = false;
        try {
            File mountpointDirectory = new File(this.rootpath);
            File[] mountPointFiles = null;
            if (mountpointDirectory != null) {
                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.startsWith("parsed_index");
                    }
                };
                // listFiles makes no promise about order, so the index files are parsed in
                // whatever order the file system returns them.
                mountPointFiles = mountpointDirectory.listFiles(filter);
            }

            for (File mountPoint : mountPointFiles) {
                parseIndexEIX(mountPoint.getAbsolutePath());
            }
            Log.event(this.context, "Reverted chip to its original state.", EventLogEntry.EventLogType.CONTENT_ERROR, "DB Restore", DeviceUtils.getDeviceId(this.context));
        } catch (Exception e) {
            e.printStackTrace();
            Log.event(this.context, "Error occured while reverting the chip to its original state.", EventLogEntry.EventLogType.BUG, "DB Restore",
                    DeviceUtils.getDeviceId(this.context));
        }
    }

    /**
     * Renames rootpath/index.ncx so restoreDB will find it, numbering it by how many parsed_index
     * files already exist: none gives parsed_index0.ncx, two give parsed_index2.ncx. Earlier files
     * are kept, and the renameTo result is not checked.
     */
    public void changeFileName() {
        try {
            File file2 = new File(rootpath + File.separator + "index.ncx");
            if (file2.exists()) {
                File mountpointDirectory = new File(this.rootpath);
                String renameString = "parsed_index.ncx";
                if (mountpointDirectory != null) {
                    FilenameFilter filter = new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.startsWith("parsed_index");
                        }
                    };
                    File[] mountPointFiles = mountpointDirectory.listFiles(filter);
                    if (mountPointFiles != null) {
                        renameString = "parsed_index" + mountPointFiles.length + ".ncx";
                    }
                }
                File file = new File(this.rootpath + File.separator + renameString);
                file2.renameTo(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns quietly when the file is missing. IndexFile supplies the top-level nodes; each is
     * parsed with an empty parent id and rootpath as the base for relative src values.
     */
    private void parseIndexEIX(String indexFilePath) {
        try {
            File f = new File(indexFilePath);
            if (!f.exists()) {
                return;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        IndexFile indexFile = new IndexFile(indexFilePath);
        NodeList nlist = indexFile.getnList();
        int length = nlist.getLength();
        // Reset per file, so a homework marker in one index does not carry over to the next.
        isHomeWorkNCX = false;
        for (int i = 0; i < length; i++) {
            checkAndAddNavPoint(nlist.item(i), "", rootpath);
        }

    }

    /**
     * Builds a NavPoint from one element's attributes and its children, then writes its logical
     * entry and, when its file checks out, its physical entry. Children are handled first, so
     * descendants are written before their parent, and each child gets this node's id and resolved
     * src as its parent id and base path.
     */
    private void checkAndAddNavPoint(Node item, String id, String filepath) {
        NavPoint navpoint = new NavPoint();
        NamedNodeMap navPointAttributes = item.getAttributes();
        int length = navPointAttributes.getLength();
        for (int i = 0; i < length; i++) {
            Node navPointItemAttr = navPointAttributes.item(i);
            String nodeName = navPointItemAttr.getNodeName();
            if (nodeName.equalsIgnoreCase("id")) {
                navpoint.id = navPointItemAttr.getNodeValue();
                // The id doubles as the display name; if displayName is also present, whichever of
                // the two comes later in the attribute map wins.
                navpoint.display_name = navpoint.id;
            } else if (nodeName.equalsIgnoreCase("playOrder")) {
                String playOrderNodeValue = navPointItemAttr.getNodeValue();
                // An empty playOrder or lock attribute is skipped, leaving the NavPoint defaults
                // of -1 and 1.
                if (playOrderNodeValue == null || playOrderNodeValue.equalsIgnoreCase("")) {
                    continue;
                }
                navpoint.playOrder = Integer.parseInt(playOrderNodeValue);
            } else if (nodeName.equalsIgnoreCase("prerequiste")) {
                navpoint.pre_requisite = navPointItemAttr.getNodeValue();
            } else if (nodeName.equalsIgnoreCase("class")) {
                navpoint.memvarclass = navPointItemAttr.getNodeValue();
            } else if (nodeName.equalsIgnoreCase("lock")) {
                String lockNodeValue = navPointItemAttr.getNodeValue();
                if (lockNodeValue == null || lockNodeValue.equalsIgnoreCase("")) {
                    continue;
                }
                navpoint.locked = Integer.parseInt(lockNodeValue);
            } else if (nodeName.equalsIgnoreCase("displayName")) {
                navpoint.display_name = navPointItemAttr.getNodeValue();
            } else if (nodeName.equalsIgnoreCase("search_by")) {
                navpoint.search_by = navPointItemAttr.getNodeValue();
            } else if (nodeName.equalsIgnoreCase("uid")) {
                navpoint.uniqueID = navPointItemAttr.getNodeValue();
            } else if (nodeName.equalsIgnoreCase("passwd")) {
                navpoint.passwd = navPointItemAttr.getNodeValue();

            } else if (nodeName.equalsIgnoreCase("container_type")) {
                // container_type and submitTime are merged into one JSON string in extras, keeping
                // keys already stored there; submitTime becomes a long under homework_submitTime.
                try {
                    JSONObject new_obj = null;
                    if (navpoint.extras != null) {
                        new_obj = new JSONObject(navpoint.extras);
                    } else {
                        new_obj = new JSONObject();
                    }
                    new_obj.put("container_type", navPointItemAttr.getNodeValue());
                    navpoint.extras = new_obj.toString();

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (DOMException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (nodeName.equalsIgnoreCase("submitTime")) {
                try {
                    JSONObject new_obj = null;
                    if (navpoint.extras != null) {
                        new_obj = new JSONObject(navpoint.extras);
                    } else {
                        new_obj = new JSONObject();
                    }
                    String submitTimeNodeValue = navPointItemAttr.getNodeValue();
                    if (submitTimeNodeValue != null && !submitTimeNodeValue.equalsIgnoreCase("")) {
                        new_obj.put("homework_submitTime", Long.parseLong(submitTimeNodeValue));
                    }
                    navpoint.extras = new_obj.toString();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (DOMException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Ids become slash paths: parent "" and id "Curriculum" give "/Curriculum", and its child
        // "HomeWork" gives "/Curriculum/HomeWork", which is the prefix tested in update mode.
        navpoint.id = id + "/" + navpoint.id;
        NodeList navpointChild = item.getChildNodes();
        length = navpointChild.getLength();
        if (navpoint.memvarclass.equalsIgnoreCase("curriculum")) {
            for (int i = 0; i < length; i++) {
                Node child = navpointChild.item(i);
                // Only the child's first attribute is compared, so the homework marker depends on
                // attribute order.
                if (child.getNodeName().equalsIgnoreCase("navpoint") && child.getAttributes().item(0).getNodeValue().equalsIgnoreCase("homework")) {
                    isHomeWorkNCX = true;
                }
            }
        }
        for (int i = 0; i < length; i++) {
            // Stopping here leaves this navPoint unwritten, and the check below keeps its entry
            // unwritten as well.
            if (terminate) {
                return;
            }
            checkAndAddNavPointChild(navpointChild.item(i), navpoint, filepath);

        }
        if (navpoint.src != null) {
            navpoint.src.contains(".");
        }
        try {
            if (!terminate) {
                if (updatStatus) {
                    if (isHomeWorkNCX) {
                        if (navpoint.id.startsWith("/Curriculum/HomeWork")) {
                            this.logicalEntryStatus = 4;
                        } else {
                            this.logicalEntryStatus = 1;
                        }
                    }
                    // The publisher id is the part after the first underscore in the fifth slash
                    // segment: /mnt/sd/x/book_07/a.html splits to "", mnt, sd, x, book_07, a.html,
                    // giving "07"; otherwise "01".
                    String[] tempPublisherID = navpoint.src.split("/");
                    String navPublisherId = null;
                    if (tempPublisherID.length > 4 && tempPublisherID[4].contains("_")) {
                        navPublisherId = tempPublisherID[4].split("_")[1];
                    }
                    ContentLogicalEntry temp = new ContentLogicalEntry(navpoint.id, navpoint.description, navpoint.post_requisite, navpoint.pre_requisite,
                            navpoint.acl, navpoint.passwd, navpoint.locked, navpoint.memvarclass, navpoint.rating, navpoint.playOrder, navpoint.params,
                            this.logicalEntryStatus, navpoint.display_name, Calendar.getInstance().getTimeInMillis());
                    temp.extras = navpoint.extras;
                    if (navpoint.uniqueID != null) {
                        temp.uid = navpoint.uniqueID;
                    }
                    if (navPublisherId == null) {
                        navPublisherId = "01";
                    }
                    ContentPhysicalEntry tempPhy = new ContentPhysicalEntry(navpoint.id, navpoint.src, navpoint.mime_type, navpoint.navLabelText,
                            navpoint.navLabelImagePath, navPublisherId, Calendar.getInstance().getTimeInMillis());
                    if (navpoint.uniqueID != null) {
                        tempPhy.uid = navpoint.uniqueID;
                    }
                    String search_by;
                    // Without a search_by attribute, existing rows are matched by uri, which holds
                    // the navPoint path id.
                    if (navpoint.search_by != null) {
                        search_by = navpoint.search_by;
                    } else {
                        search_by = "uri";
                    }
                    updateDatabase(temp, tempPhy, search_by);
                } else {
                    String[] tempPublisherID = navpoint.src.split("/");
                    String navPublisherId = null;
                    if (tempPublisherID.length > 4 && tempPublisherID[4].contains("_")) {
                        navPublisherId = tempPublisherID[4].split("_")[1];
                    }
                    // A subject navPoint is written only if it has nested navpoint children; every
                    // other class is always written.
                    if ((navpoint.memvarclass.equalsIgnoreCase("subject") && navpoint.noofchilds > 0)
                            || (!navpoint.memvarclass.equalsIgnoreCase("subject"))) {
                        ContentLogicalEntry tempLogicalEntryRecord = new ContentLogicalEntry(navpoint.id, navpoint.description, navpoint.post_requisite,
                                navpoint.pre_requisite, navpoint.acl, navpoint.passwd, navpoint.locked, navpoint.memvarclass, navpoint.rating,
                                navpoint.playOrder, navpoint.params, 1, navpoint.display_name, Calendar.getInstance()
                                        .getTimeInMillis());
                        if (navpoint.uniqueID != null) {
                            tempLogicalEntryRecord.uid = navpoint.uniqueID;
                        }
                        tempLogicalEntryRecord.extras = navpoint.extras;
                        context.getContentResolver().insert(ContentLogicalEntry.DYNAMIC_CONTENT_URI, tempLogicalEntryRecord.getValues());
                        if (!contentupdate) {
                            if (navPublisherId == null) {
                                navPublisherId = "01";
                            }
                            ContentPhysicalEntry contentPhysicalEntry = new ContentPhysicalEntry(navpoint.id, navpoint.src, navpoint.mime_type,
                                    navpoint.navLabelText, navpoint.navLabelImagePath, navPublisherId, Calendar.getInstance().getTimeInMillis());
                            if (navpoint.uniqueID != null) {
                                contentPhysicalEntry.uid = navpoint.uniqueID;
                            }
                            // The physical entry is inserted only for weblink entries or when src
                            // names an existing regular file; directories and missing paths get a
                            // logical entry alone.
                            File f = new File(contentPhysicalEntry.src);
                            boolean ok = false;
                            if (tempLogicalEntryRecord.classType.equalsIgnoreCase("weblink")) {
                                ok = true;
                            } else if (f.exists()) {
                                if (f.isFile()) {
                                    ok = true;
                                } else {
                                    ok = false;
                                }
                            } else {
                                ok = false;
                            }
                            if (ok) {
                                context.getContentResolver().insert(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, contentPhysicalEntry.getValues());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts one navPoint in two independent steps, each with its own try, so a failure in the
     * logical step does not skip the physical one. Rows are found by uri (the logical id) or, for
     * any other tag, by uid; the first match is updated by _id, otherwise a row is inserted.
     */
    public void updateDatabase(ContentLogicalEntry temp, ContentPhysicalEntry tempPhy, String search_tag) {
        {
            Cursor cr = null;
            try {
                if (search_tag.equalsIgnoreCase("uri")) {
                    cr = context.getContentResolver().query(ContentLogicalEntry.DYNAMIC_CONTENT_URI, ContentLogicalEntry.PROJECTION,
                            "uri=?", new String[] { temp.id }, null);
                } else {
                    cr = context.getContentResolver().query(ContentLogicalEntry.DYNAMIC_CONTENT_URI, ContentLogicalEntry.PROJECTION,
                            "uid=?", new String[] { temp.uid }, null);
                }
                if (cr != null && cr.moveToFirst()) {
                    // Column 0 of the cursor is used as the row _id, so each PROJECTION must list
                    // _id first.
                    context.getContentResolver().update(ContentLogicalEntry.DYNAMIC_CONTENT_URI, temp.getValues(), "_id=?",
                            new String[] { "" + cr.getInt(0) });
                } else {
                    context.getContentResolver().insert(ContentLogicalEntry.DYNAMIC_CONTENT_URI, temp.getValues());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }

        }

        {
            Cursor cr = null;
            try {
                File f = new File(tempPhy.src);
                boolean ok = false;
                if (temp.classType.equalsIgnoreCase("weblink")) {
                    ok = true;
                } else if (f.exists()) {
                    if (f.isFile()) {
                        ok = true;
                    } else {
                        ok = false;
                    }
                } else {
                    ok = false;
                }
                // Physical rows are touched only when contentupdate is off and the src is a
                // weblink or an existing regular file.
                if (!contentupdate) {
                    if (ok) {
                        if (search_tag.equalsIgnoreCase("uri")) {
                            cr = context.getContentResolver().query(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, ContentPhysicalEntry.PROJECTION,
                                    "uri=?", new String[] { tempPhy.id }, null);
                        } else {
                            cr = context.getContentResolver().query(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, ContentPhysicalEntry.PROJECTION,
                                    "uid=?", new String[] { tempPhy.uid }, null);
                        }
                        if (cr != null && cr.moveToFirst()) {
                            context.getContentResolver().update(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, tempPhy.getValues(),
                                    "_id=?", new String[] { "" + cr.getInt(0) });
                        } else {
                            context.getContentResolver().insert(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, tempPhy.getValues());
                        }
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
    }

    /**
     * Fills the parent NavPoint from one child element: navInfo gives the description, navLabel
     * the label text and image, content the src, params, mime type and password, and a nested
     * navpoint is counted and parsed recursively.
     */
    private void checkAndAddNavPointChild(Node childNode, NavPoint navpoint, String filepath) {
        NodeList grandChildList = childNode.getChildNodes();
        if (childNode.getNodeName().equalsIgnoreCase("navInfo")) {
            // The description is the value of the first child node only, so markup inside navInfo
            // cuts it short.
            navpoint.description = grandChildList.item(0).getNodeValue();
        } else if (childNode.getNodeName().equalsIgnoreCase("navLabel")) {

            int length = grandChildList.getLength();
            for (int i = 0; i < length; i++) {
                if (grandChildList.item(i).getNodeName().equalsIgnoreCase("text")) {
                    // Double quotes are removed from the label text; if several text elements
                    // appear, the last one wins.
                    navpoint.navLabelText = grandChildList.item(i).getTextContent().replace("\"", "");
                } else if (grandChildList.item(i).getNodeName().equalsIgnoreCase("img")) {
                    navpoint.navLabelImagePath = grandChildList.item(i).getAttributes().item(0).getNodeValue();
                }
            }

        } else if (childNode.getNodeName().equalsIgnoreCase("content")) {
            NamedNodeMap childAttributeList = childNode.getAttributes();
            int length = childAttributeList.getLength();

            for (int i = 0; i < length; i++) {
                Node childAttribute = childAttributeList.item(i);
                if (childAttribute.getNodeName().equalsIgnoreCase("src")) {
                    // Only course navPoints set the shared publisher_id, from the raw src before
                    // any path resolution.
                    if (navpoint.memvarclass.equalsIgnoreCase("course")) {
                        if (childAttribute.getNodeValue().split("_").length > 1) {
                            publisher_id = childAttribute.getNodeValue().split("_")[1];
                        } else {
                            publisher_id = "01";
                        }
                    }
                    // http links and keywords values are stored unchanged; other values are
                    // resolved to file paths below.
                    if (childAttribute.getNodeValue().contains("http://")) {

                        navpoint.src = childAttribute.getNodeValue();
                    } else if (navpoint.memvarclass.equalsIgnoreCase("keywords")) {
                        navpoint.src = childAttribute.getNodeValue();
                    } else if (childAttribute.getNodeValue().contains("../")) {
                        // one directory level up for every literal "../"
                        int pathlength = childAttribute.getNodeValue().split("\\.\\./").length;
                        String tempFilepath = filepath;
                        int index = 1;
                        while (index < pathlength) {
                            tempFilepath = tempFilepath.substring(0, tempFilepath.lastIndexOf("/"));
                            index++;
                        }
                        String tempPath = childAttribute.getNodeValue().replace("../", "");
                        navpoint.src = tempFilepath + "/" + tempPath;
                    } else if (childAttribute.getNodeValue().startsWith("/")) {
                        // An absolute src that already contains rootpath is kept; otherwise it is
                        // taken as relative to the package, so /book/a.html under /mnt/chip
                        // becomes /mnt/chip/book/a.html.
                        if (childAttribute.getNodeValue().contains(rootpath)) {
                            navpoint.src = childAttribute.getNodeValue();
                        } else {
                            navpoint.src = rootpath + childAttribute.getNodeValue();
                        }
                    } else {
                        navpoint.src = filepath + "/" + childAttribute.getNodeValue();
                    }
                    new File(childAttribute.getNodeValue());
                } else if (childAttribute.getNodeName().equalsIgnoreCase("params")) {
                    navpoint.params = childAttribute.getNodeValue();
                } else if (childAttribute.getNodeName().equalsIgnoreCase("mime_type")) {
                    navpoint.mime_type = childAttribute.getNodeValue();
                    // For data-scheme content, src is replaced by the raw value of the content
                    // element's first attribute, without any path resolution.
                    if (navpoint.mime_type != null && navpoint.mime_type.equalsIgnoreCase("data-scheme")) {
                        navpoint.src = childAttributeList.item(0).getNodeValue();
                    }
                } else if (childAttribute.getNodeName().equalsIgnoreCase("passwd")) {
                    // A passwd attribute on the navPoint itself takes precedence over one on its
                    // content element.
                    if (navpoint.passwd == null) {
                        navpoint.passwd = childAttribute.getNodeValue();
                    }
                }

            }
        } else if (childNode.getNodeName().equalsIgnoreCase("navpoint")) {
            // This count feeds the rule that writes subject navPoints only when they have
            // children.
            navpoint.noofchilds++;
            // The child resolves relative paths against this node's src, so the content element
            // must come before nested navpoints for them to get the right base path.
            checkAndAddNavPoint(childNode, navpoint.id, navpoint.src);
        }
    }

    /**
     * Takes effect at the walk's next check, before the next child or before an entry is written;
     * restoreDB clears it again.
     */
    public void stop() {
        terminate = true;
    }

    /**
     * Holds one navPoint's parsed values while its children are read. Defaults matter: playOrder
     * -1 and locked 1 survive when the attributes are absent or empty, and noofchilds counts
     * nested navpoints.
     */
    class NavPoint {
        private String id = null;
        private String uniqueID = null;
        private int playOrder = -1;
        private String memvarclass = null;
        private int locked = 1;
        private String src = null;
        private String params = null;
        private String description = null;
        private String navLabelText = null;
        private String navLabelImagePath = null;
        private String display_name;
        private String passwd = null;
        private String post_requisite;
        private String pre_requisite;
        private String acl = null;
        private String mime_type = null;
        private int noofchilds = 0;
        public String submitTime = null;
        public String search_by = null;
        private long rating;
        /**
         * JSON text holding container_type and homework_submitTime, copied as-is onto the logical
         * entry's extras.
         */
        public String extras = null;

        /**
         * @return the id
         */
        public String getId() {
            return id;
        }

        /**
         * @param id the id to set
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * @return the playOrder
         */
        public int getPlayOrder() {
            return playOrder;
        }

        /**
         * @param playOrder the playOrder to set
         */
        public void setPlayOrder(int playOrder) {
            this.playOrder = playOrder;
        }

        /**
         * @return the type
         */
        public String getMemVarClass() {
            return memvarclass;
        }

        /**
         * @param type the type to set
         */
        public void setType(String type) {
            // Despite its name, this sets memvarclass, the class value that drives the subject,
            // course, curriculum, keywords and weblink cases.
            this.memvarclass = type;
        }

        /**
         * @return the src
         */
        public String getSrc() {
            return src;
        }

        /**
         * @param src the src to set
         */
        public void setSrc(String src) {
            this.src = src;
        }

        /**
         * @return the params
         */
        public String getParams() {
            return params;
        }

        /**
         * @param params the params to set
         */
        public void setParams(String params) {
            this.params = params;
        }

        /**
         * @return the description
         */
        public String getDescription() {
            return description;
        }

        /**
         * @param description the description to set
         */
        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * @return the navLabelText
         */
        public String getNavLabelText() {
            return navLabelText;
        }

        /**
         * @param navLabelText the navLabelText to set
         */
        public void setNavLabelText(String navLabelText) {
            this.navLabelText = navLabelText;
        }

        /**
         * @return the navLabelImagePath
         */
        public String getNavLabelImagePath() {
            return navLabelImagePath;
        }

        /**
         * @param navLabelImagePath the navLabelImagePath to set
         */
        public void setNavLabelImagePath(String navLabelImagePath) {
            this.navLabelImagePath = navLabelImagePath;
        }

        /**
         * Prints the main fields between star separators; playOrder uses %d, so it appears as a
         * number.
         */
        public String toString() {
            String nodeString = "***********************\n";
            nodeString += String.format("ID:%s\nPlayOrder:%d\nType:%s\nSrc:%s\nParams:%s\nDescription:%s\nNavLabelText:%s\nNavLabelImagePath:%s\nUID:%s\n", id,
                    playOrder, memvarclass, src, params, description, navLabelText, navLabelImagePath, uniqueID);
            return nodeString;
        }
    }
}
