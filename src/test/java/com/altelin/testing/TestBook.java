package com.altelin.testing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.ContentDataHelper;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.content.AccessInfoWriter;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * For tests: a small book (Mathematics for Grade 8) in the backend replacement's content folder, as
 * the content server has it: the book's package (books/ID.zip: bookpackage.json, its table of
 * contents AltelinContent.db, rules.json, badges.json) and one download per item
 * (assets/ITEM/TARGET.zip: the target's folder with info.json, the file and, for an encrypted
 * file, keys.db in the NCIS format; .video and .url files for streamed videos and web links).
 * Each chapter's folder offers all its packaged items at once. {@link #install} brings the book onto the
 * device the way the app does: the access sync, the book's download, the next sync.
 */
public final class TestBook {

    public static final String ID = "3f2b9c1e-5a47-4d2e-9b1a-7c0e8d4f6a21";
    public static final String CH1 = "ch1-numbers", CH2 = "ch2-fractions", TOPIC = "t1-integers";
    /** The item the printed book's QR code MTH8-CH01-VIDEO names (its target, seeded in store.json). */
    public static final String QR_TARGET = "5e7a1c3b-9d2f-4a6e-8b0c-1d3f5a7c9e2b";
    public static final String PASSWORD = "Open-Sesame";
    public static final byte[] NOTES_PDF = "%PDF-1.4 integers notes".getBytes(StandardCharsets.UTF_8);

    /** guid, class, name, file type, target, file name (.video/.url: the id/link), password, flags (s streamed, e encrypted). */
    public static final String[][] ITEMS = {
            {"lp1", "live-page", "Integers page", "elp", "tg-lp1", "integers.elp", "", ""},
            {"pdf1", "text-book", "Integers notes", "pdf", "tg-pdf1", "notes.pdf", "", "e"},
            {"ign1", "video-lecture", "Integers lecture", "ign", "tg-ign1", "lecture.ign", "", ""},
            {"mp41", "video-lecture", "Number line video", "mp4", QR_TARGET, "numberline.mp4", "", ""},
            {"ecm1", "concept-map", "Integers map", "ecm", "tg-ecm1", "map.ecm", "", ""},
            {"mp31", "audio", "Integers song", "mp3", "tg-mp31", "song.mp3", "", ""},
            {"swf1", "animation", "Counting animation", "swf", "tg-swf1", "counting.swf", "", ""},
            {"quiz1", "assessment-quiz", "Integers quiz", "etx", "tg-quiz1", "quiz.etx", "", ""},
            {"web1", "weblink", "Integers on the web", "url", "tg-web1", "https://example.org/integers", "", ""},
            {"vdo1", "video-lecture", "Streamed lecture", "videocipher", "tg-vdo1", "vid-integers", "", "s"},
            {"key1", "text-book", "Answer key", "pdf", "tg-key1", "answers.pdf", PASSWORD, ""},
            {"ws1", "worksheet", "Fractions worksheet", "pdf", "tg-ws1", "worksheet.pdf", "", ""},
    };

    private TestBook() {
    }

    /** The item's row of ITEMS. */
    public static String[] item(String guid) {
        for (String[] item : ITEMS) {
            if (item[0].equals(guid)) {
                return item;
            }
        }
        throw new IllegalArgumentException(guid);
    }

    /** Writes the book and its items' downloads into the content folder. */
    public static void publish(File folder) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File work = Files.createTempDirectory("book").toFile();
        SQLiteDatabase db = new ContentDataHelper(ctx, true, "AltelinContent.db", work.getPath()).getWritableDatabase();
        row(db, ID, "chapter", "Numbers", CH1, ID, "");
        row(db, ID, "topic", "Integers", TOPIC, CH1, "");
        row(db, ID, "chapter", "Fractions", CH2, ID, "");
        for (String[] it : ITEMS) {
            ContentValues v = row(db, ID, it[1], it[2], it[0], it[0].equals("ws1") ? CH2 : TOPIC, it[6]);
            v.put("file_type", it[3]);
            v.put("target_guid", it[4]);
            v.put("is_streamable", String.valueOf(it[7].contains("s")));
            db.update("edutorcontentlogical", v, "guid = ?", new String[]{it[0]});
            byte[] zip = it[1].equals("weblink") || it[7].contains("s") ? null : assetZip(it);
            for (String owner : zip == null ? new String[]{it[0]} : new String[]{it[0], it[0].equals("ws1") ? CH2 : CH1}) {
                File f = new File(folder, "assets/" + owner + "/" + it[4] + (zip != null ? ".zip" : it[7].contains("s") ? ".video" : ".url"));
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), zip != null ? zip : it[5].getBytes(StandardCharsets.UTF_8));
            }
        }
        db.close();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            put(out, "bookpackage.json", ("{\"bookId\":\"" + ID + "\",\"displayName\":\"Mathematics for Grade 8\",\"bookType\":\"pdf\","
                    + "\"subject\":\"Maths\",\"academicClass\":\"8\",\"databaseVersion\":\"1\"}").getBytes(StandardCharsets.UTF_8));
            put(out, "AltelinContent.db", Files.readAllBytes(new File(work, "AltelinContent.db").toPath()));
            // the chapter opens (and pays a badge) at once; Fractions waits for 80% of Numbers
            put(out, "rules.json", ("[{\"guid\":\"" + CH1 + "\",\"action\":\"show\",\"conditions\":[]},"
                    + "{\"guid\":\"" + CH2 + "\",\"action\":\"show\",\"minPercentCompletion\":80,\"conditions\":[{\"guid\":\"" + CH1 + "\",\"minPercentCompletion\":80}]}]")
                    .getBytes(StandardCharsets.UTF_8));
            put(out, "badges.json", ("[{\"guid\":\"" + CH1 + "\",\"conditions\":[{\"awardBadge\":\"master\",\"minPercentCompletion\":0}]},"
                    + "{\"guid\":\"" + CH2 + "\",\"conditions\":[{\"awardBadge\":\"completion\",\"minPercentCompletion\":100}]}]")
                    .getBytes(StandardCharsets.UTF_8));
        }
        File book = new File(folder, "books/" + ID + ".zip");
        book.getParentFile().mkdirs();
        Files.write(book.toPath(), bytes.toByteArray());
    }

    /**
     * As the app does after sign-in: the access sync (grants, books, the book's download queued),
     * the download, the next sync (the book's folder), then the shelf's book list; the book is
     * made the current one, as a tap on the shelf does.
     */
    public static AltelinBook install(StartedServices services) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        sync(ctx);
        services.until(() -> "downloaded".equals(status(ID)));
        sync(ctx);
        AltelinCatalog.getinstance().refreshAllCourseData(ctx);
        AltelinBook book = AltelinCatalog.getinstance().getBookWithId(ID);
        AltelinCatalog.getinstance().setCurrentBook(book);
        return book;
    }

    /**
     * The access sync's step (SyncService's: the user's grants fetched and written), on a worker
     * thread as there; run directly, as the service skips a reply whose purchase time it has seen.
     */
    public static void sync(Context ctx) throws Exception {
        FutureTask<String> fetch = new FutureTask<>(() -> NetworkUtils.getJsonResponse(ctx, "/api/v2/user/accessible_content"));
        new Thread(fetch).start();
        TestBackend.idleUntil(fetch::isDone);
        String access = fetch.get();
        if (!new AccessInfoWriter(ctx).parseAndWriteToDb(access)) {
            throw new AssertionError("access sync failed: " + access);
        }
    }

    /** The download row's status for a request (a book or an item's target). */
    public static String status(String requestId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DownloadEntry.CONTENT_URI,
                new String[]{"status"}, "request_id=?", new String[]{requestId}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Where a downloaded item was unpacked (its content_dynamic row), or null. */
    public static String folder(String target) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
                new String[]{"parent_path"}, "target_guid=?", new String[]{target}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static ContentValues row(SQLiteDatabase db, String book, String cls, String name, String guid, String parent, String passwd) {
        ContentValues v = new ContentValues();
        v.put("uri", "/" + guid);
        v.put("class", cls);
        v.put("name", name);
        v.put("book_id", book);
        v.put("guid", guid);
        v.put("parent_guid", parent);
        v.put("passwd", passwd);
        v.put("src", "");
        v.put("target_guid", guid);
        v.put("is_content", "true");
        v.put("is_assessment", String.valueOf(cls.startsWith("assessment")));
        v.put("is_homework", "false");
        v.put("show_in_live_page", "false");
        v.put("show_in_toc", "true");
        v.put("is_streamable", "false");
        v.put("file_type", "");
        v.put("extras", "");
        db.insert("edutorcontentlogical", null, v);
        return v;
    }

    /** TARGET/info.json naming the file, the file, and for an encrypted one its keys.db. */
    private static byte[] assetZip(String[] it) throws Exception {
        String target = it[4], name = "/" + it[5];
        byte[] plain = it[0].equals("pdf1") ? NOTES_PDF : (it[2] + " content").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            put(out, target + "/info.json", ("[{\"src\":\"" + name + "\"}]").getBytes(StandardCharsets.UTF_8));
            if (!it[7].contains("e")) {
                put(out, target + name, plain);
            } else {
                byte[] key = MessageDigest.getInstance("MD5").digest(target.getBytes(StandardCharsets.UTF_8));
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
                byte[] stored = c.doFinal(plain);
                put(out, target + "/x7f3a.bin", stored);
                File keys = File.createTempFile("keys", ".db");
                keys.delete();
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(keys, null);
                db.execSQL("CREATE TABLE keys (source_file_path TEXT, destination_file_path TEXT, md5o TEXT, md5e TEXT,"
                        + " mimetype TEXT, fileSize INTEGER, key BLOB)");
                db.execSQL("INSERT INTO keys VALUES (?,?,?,?,?,?,?)", new Object[]{name, "x7f3a.bin", md5(plain), md5(stored),
                        "application/pdf", plain.length, key});
                db.close();
                put(out, target + "/keys.db", Files.readAllBytes(keys.toPath()));
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] b) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static void put(ZipOutputStream out, String name, byte[] data) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }
}
