package com.altelin.ignitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.ContentDataHelper;
import com.altelin.android.datamanagers.AccessControlManager;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.ignitor.application.Preferences;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * For tests: a book with live pages on the content card, as the device has it (its folder with
 * AltelinContent.db and the packaged files, the access grants), made the current book. Chapter "Matter" holds two live pages showing one PDF,
 * matter.pdf (pages 1-2 and 3, with items placed on page 1 and 2); chapter "Energy" holds a live
 * page whose PDF is not downloaded, one the user has no licence for, and a last one (power.pdf).
 */
public final class LivePageBook {

    public static final String ID = "7c1d2e3f-0a4b-4c5d-8e9f-0a1b2c3d4e5f";
    /** The book's folder on the content card. */
    public static String FOLDER;
    public static final String USER = "ES-00042";
    /** The text of matter.pdf's pages. */
    public static final String[] MATTER = {
            "Atoms are very small. Hydrogen is the lightest atom.",
            "Molecules are made of atoms joined together.",
            "Water is a molecule of hydrogen and oxygen." };

    private LivePageBook() {
    }

    /** The physical path the launcher gives for a packaged file. */
    public static String path(String src) {
        return FOLDER + src;
    }

    public static AltelinBook install() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        remove();
        // the app's data folder, which a device always has
        new File("/data/data/com.b2c.cengage").mkdirs();
        FOLDER = new File(Environment.getExternalStorageDirectory(), "powerchip/" + ID).getPath();
        Preferences.getInstance(ctx).setAltelinId(USER);
        new File(FOLDER).mkdirs();
        pdf(new File(FOLDER, "matter.pdf"), MATTER);
        pdf(new File(FOLDER, "locked.pdf"), new String[] { "Energy is the ability to do work." });
        write(new File(FOLDER, "matter.elp"), "live page");
        write(new File(FOLDER, "locked.elp"), "live page");
        pdf(new File(FOLDER, "power.pdf"), new String[] { "Power is work done in a second." });
        write(new File(FOLDER, "power.elp"), "live page");
        write(new File(FOLDER, "song.mp3"), "not really sound");
        write(new File(FOLDER, "counting.swf"), "not really flash");
        pdf(new File(FOLDER, "notes.pdf"), new String[] { "Notes on atoms." });

        SQLiteDatabase db = new ContentDataHelper(ctx, true, "AltelinContent.db", FOLDER).getWritableDatabase();
        row(db, "ch1", "chapter", "Matter", ID, "", "", true);
        row(db, "lp1", "live-page", "Atoms", "ch1", "/matter.elp", "{\"start_page\":1,\"end_page\":2}", true);
        row(db, "lp2", "live-page", "Molecules", "ch1", "/matter.elp", "{\"start_page\":3,\"end_page\":3}", true);
        row(db, "ch2", "chapter", "Energy", ID, "", "", true);
        row(db, "lp3", "live-page", "Heat", "ch2", "/heat.elp", "", true);
        row(db, "lp4", "live-page", "Work", "ch2", "/locked.elp", "", true);
        row(db, "lp5", "live-page", "Power", "ch2", "/power.elp", "", true);
        row(db, "aud1", "audio", "Atom song", "lp1", "/song.mp3", "{\"page\":1,\"hs_rect\":[72,150,300,180]}", true);
        row(db, "gl1", "glossary", "Atom", "lp1", "", "{\"page\":1,\"hs_rect\":[72,200,300,230]}", false);
        row(db, "anim1", "animation", "Counting", "lp1", "/counting.swf", "{\"page\":2,\"hs_rect\":[72,250,300,280]}", true);
        row(db, "vid1", "video-lecture", "Atoms lecture", "lp1", "", "{\"page\":2,\"hs_rect\":[72,300,300,330]}", true);
        row(db, "web1", "weblink", "Atoms on the web", "lp2", "https://www.example.org/atoms", "{\"page\":3,\"hs_rect\":[72,150,300,180]}", true);
        row(db, "txt1", "text-book", "Atom notes", "lp1", "/notes.pdf", "{\"page\":2,\"hs_rect\":[72,150,300,180]}", true);
        ContentValues meaning = new ContentValues();
        meaning.put("glossary_meaning", "The smallest part of an element");
        db.update("edutorcontentlogical", meaning, "guid = ?", new String[] { "gl1" });
        db.close();

        AltelinBook book = new AltelinBook(ctx, ID, "Science");
        book.setBookFilePath(FOLDER);
        book.setBookType("pdf");
        // the user's grants, as the access sync writes them: the book, and all its items but "Work"
        long now = System.currentTimeMillis() / 1000;
        BookEntry grants = new BookEntry();
        grants.bookId = ID;
        grants.bookStartDate = now - 86400;
        grants.bookEndDate = now + 365 * 86400;
        grants.items = new ArrayList<BookEntry.BookItem>();
        for (String guid : Arrays.asList("ch1", "lp1", "lp2", "ch2", "lp3", "lp5")) {
            grants.items.add(new BookEntry.BookItem(guid, now - 86400, now + 365 * 86400, "live-page", null, null, 0, 0, 0,
                    null, false, null, null));
        }
        AccessControlManager.insertAccessInfoFromBookEntry(grants);
        book.buildCache();
        HashMap<String, String> locations = new HashMap<String, String>();
        locations.put(ID, FOLDER);
        AltelinCourse course = new AltelinCourse(AltelinCourse.COURSE_NAME_ALL_BOOKS,
                new ArrayList<String>(Arrays.asList(ID)), locations, Arrays.asList(ID), new HashMap<String, String>());
        course.addBooksInBookMap(0, book);
        AltelinCatalog.getinstance().addCourse(course);
        AltelinCatalog.getinstance().setCurrentCourse(course);
        AltelinCatalog.getinstance().setCurrentBook(book);
        AltelinCatalog.getinstance().setContentItemPath(FOLDER);
        return book;
    }

    /** A fresh device: nothing in the app's data folder (the grants, the live page's marks). */
    public static void remove() {
        FileUtils.deleteFileOrFolder(new File("/data/data/com.b2c.cengage"));
    }

    private static void row(SQLiteDatabase db, String guid, String cls, String name, String parent, String src,
            String extras, boolean showInLivePage) {
        ContentValues v = new ContentValues();
        v.put("uri", "/" + guid);
        v.put("class", cls);
        v.put("name", name);
        v.put("book_id", ID);
        v.put("guid", guid);
        v.put("parent_guid", parent);
        v.put("target_guid", ID);
        v.put("src", src);
        v.put("extras", extras);
        v.put("is_content", "true");
        v.put("is_assessment", "false");
        v.put("is_homework", "false");
        v.put("show_in_live_page", String.valueOf(showInLivePage));
        v.put("show_in_toc", "true");
        v.put("is_streamable", "false");
        v.put("file_type", "");
        v.put("passwd", "");
        db.insert("edutorcontentlogical", null, v);
    }

    /** A PDF with a line of text on each page, 100 points from the top. */
    static void pdf(File file, String[] pages) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (String text : pages) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                doc.addPage(page);
                try (PDPageContentStream out = new PDPageContentStream(doc, page)) {
                    out.beginText();
                    out.setFont(PDType1Font.HELVETICA, 14);
                    out.newLineAtOffset(72, PDRectangle.LETTER.getHeight() - 100);
                    out.showText(text);
                    out.endText();
                }
            }
            doc.save(file);
        }
    }

    private static void write(File file, String text) throws Exception {
        java.nio.file.Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
