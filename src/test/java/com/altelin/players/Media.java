package com.altelin.players;

import android.content.ContentValues;
import android.content.Context;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.KeysDynamicContentProvider;
import com.altelin.android.datamanagers.AccessControlManager;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.testing.TestUser;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer;
import backend.ServicesArea;

/** For the player tests: the signed-in user with a book open, and the media the tests make. */
final class Media {

    private Media() {
    }

    /**
     * Signs a user in, points the video service's hosts at the backend, grants the book and its
     * item guid for a year (as the sync writes them) and leaves the book open, as its contents
     * screen does.
     */
    static void signedInWithBook(BackendServer server, File content, String bookId, String itemGuid) throws Exception {
        ServicesArea.files = content;
        TestUser.signIn(server, "asha.rao@example.com", "Reader#2024");
        Context ctx = RuntimeEnvironment.getApplication();
        String host = "127.0.0.1:" + server.port();
        ConfigEntry.updateConfig(ctx, new ConfigEntry("vdo_api_host", host, "server", null));
        ConfigEntry.updateConfig(ctx, new ConfigEntry("vdo_player_host", host, "server", null));
        long now = System.currentTimeMillis() / 1000;
        grant(bookId, itemGuid, now - 86400, now + 365 * 86400, 0, 0, 0);
        AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(ctx, bookId, "Physics"));
    }

    /**
     * The user's grant of the book (a year) and of one item (dates in seconds; a demo of
     * demoViews views between the positions, in ms), as the sync writes them.
     */
    static void grant(String bookId, String itemGuid, long start, long end, int demoViews, long demoStart, long demoEnd) {
        long now = System.currentTimeMillis() / 1000;
        BookEntry book = new BookEntry();
        book.bookId = bookId;
        book.bookStartDate = now - 86400;
        book.bookEndDate = now + 365 * 86400;
        book.items = new ArrayList<>();
        book.items.add(new BookEntry.BookItem(itemGuid, start, end, "video", null, null, demoStart, demoEnd, demoViews,
                null, false, null, null));
        AccessControlManager.insertAccessInfoFromBookEntry(book);
    }

    /** A video of the video service: its fragments (10 s each). */
    static void video(String videoId, int fragments) throws Exception {
        File folder = new File(ServicesArea.files, "videos/" + videoId);
        folder.mkdirs();
        for (int i = 0; i < fragments; i++) {
            Files.write(new File(folder, "_" + i + ".ts").toPath(), ("fragment " + i).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A tiny MP4 of the given length: its header (a video track and an English audio track). */
    static byte[] mp4(int seconds) {
        ByteBuffer mvhd = ByteBuffer.allocate(20).put(new byte[12]).putInt(1000).putInt(seconds * 1000);
        return concat(box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII)),
                box("moov", box("mvhd", mvhd.array()), track("vide", 0), track("soun", ('e' - 0x60) << 10 | ('n' - 0x60) << 5 | ('g' - 0x60))));
    }

    private static byte[] track(String handler, int language) {
        byte[] hdlr = ByteBuffer.allocate(24).putInt(0).putInt(0).put(handler.getBytes(StandardCharsets.US_ASCII)).array();
        byte[] mdhd = ByteBuffer.allocate(24).put(new byte[20]).putShort((short) language).array();
        return box("trak", box("mdia", box("hdlr", hdlr), box("mdhd", mdhd)));
    }

    private static byte[] box(String type, byte[]... children) {
        byte[] body = concat(children);
        return ByteBuffer.allocate(8 + body.length).putInt(8 + body.length).put(type.getBytes(StandardCharsets.US_ASCII))
                .put(body).array();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /**
     * A file of a downloaded package stored as the app stores content: encrypted with key under
     * the name stored, listed in the package's key table (keys_dynamic) under its path source.
     */
    static void encrypted(File packageFolder, String source, String stored, byte[] plain, byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
        store(packageFolder, source, stored, c.doFinal(plain), plain.length, key);
    }

    /** A file of a downloaded package stored as is under another name, listed in its key table. */
    static void listed(File packageFolder, String source, String stored, byte[] plain) throws Exception {
        store(packageFolder, source, stored, plain, plain.length, null);
    }

    /**
     * A file of a folder stored as given under another name, listed in the key table with its
     * key (a format the player decrypts itself, such as a lecture video).
     */
    static void listedWithKey(File folder, String source, String stored, byte[] bytes, byte[] key) throws Exception {
        store(folder, source, stored, bytes, bytes.length, key);
    }

    private static void store(File packageFolder, String source, String stored, byte[] bytes, int plainLength, byte[] key)
            throws Exception {
        File file = new File(packageFolder, stored);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        ContentValues row = new ContentValues();
        row.put("source_file_path", source);
        row.put("destination_file_path", stored);
        row.put("md5o", "");
        row.put("md5e", "");
        row.put("mimetype", "video/mp4");
        row.put("fileSize", plainLength);
        row.put("key", key);
        row.put("source_parent_file_path", packageFolder.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(KeysDynamicContentProvider.CONTENT_URI, row);
    }
}
