package com.altelin.players;

import android.content.Context;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.datamanagers.AccessControlManager;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.testing.TestUser;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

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
}
