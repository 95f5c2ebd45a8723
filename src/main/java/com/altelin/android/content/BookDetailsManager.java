package com.altelin.android.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.android.lib.utils.DeviceUtils;

import java.io.File;

/**
 * The signed-in user's books (book_details rows, through the book details provider): which books
 * are assigned ("enabled"), their licence window and where their files are.
 */
public class BookDetailsManager {

    private static final String TAG = "BookDetailsManager";
    private static final String BOOKS_DIR = "/data/data/com.b2c.cengage/books/";
    private static final String WHERE_BOOK = "user_id like ? and book_id like ? ";

    /** Marks every book of the user unassigned; the books of the next reply are enabled again. */
    public static void disableAllBooks(Context context) {
        ContentValues values = new ContentValues();
        values.put("book_status", "disabled");
        context.getContentResolver().update(BookDetailsContentProvider.CONTENT_URI, values,
                "user_id like ? ", new String[]{DeviceUtils.getAltelinID(context, TAG)});
    }

    /**
     * Adds the book, its files in the app's books folder where its download puts them, or rewrites
     * the row the user already has for it (keeping where its files are), and marks it assigned.
     */
    public static void insertOrUpdateBookDetails(BookEntry book, Context context) {
        ContentValues values = getValues(book);
        values.put("book_status", "enabled");
        if (hasRow(context, book.bookId)) {
            context.getContentResolver().update(BookDetailsContentProvider.CONTENT_URI, values, WHERE_BOOK,
                    new String[]{DeviceUtils.getAltelinID(context, TAG), book.bookId});
        } else {
            values.put("book_path", BOOKS_DIR);
            context.getContentResolver().insert(BookDetailsContentProvider.CONTENT_URI, values);
        }
    }

    /**
     * Adds a book the server lists for the user. Its files are looked for on the content card, so
     * its path is the card's location.
     */
    public static void insertBookDetails(BookEntry book, Context context) {
        if (book == null) {
            return;
        }
        ContentValues values = getValues(book);
        values.put("book_status", "enabled");
        values.put("book_path", Constants.getPowerChipLocation() + "/");
        context.getContentResolver().insert(BookDetailsContentProvider.CONTENT_URI, values);
    }

    /** Rewrites the user's row of a book the server lists, as insertBookDetails writes it. */
    public static void updateBookDetails(BookEntry book, Context context) {
        if (book == null) {
            return;
        }
        ContentValues values = getValues(book);
        values.put("book_path", Constants.getPowerChipLocation() + "/");
        context.getContentResolver().update(BookDetailsContentProvider.CONTENT_URI, values, WHERE_BOOK,
                new String[]{DeviceUtils.getAltelinID(context, TAG), book.bookId});
    }

    /**
     * Records that the book's files are on the device at bookPath (the books folder + book id):
     * the row points at that folder and the book is assigned.
     */
    public static void updateBookStatus(Context context, String bookPath, String bookId) {
        ContentValues values = new ContentValues();
        values.put("book_path", new File(bookPath).getParent() + "/");
        values.put("book_status", "enabled");
        context.getContentResolver().update(BookDetailsContentProvider.CONTENT_URI, values, WHERE_BOOK,
                new String[]{DeviceUtils.getAltelinID(context, TAG), bookId});
    }

    /** True when the book is assigned to the signed-in user. */
    public static boolean isBookAssigned(Context context, String bookId) {
        Cursor cursor = context.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI,
                BookDetailsContentProvider.projection, "user_id like ? and book_id like ? and book_status like ?",
                new String[]{DeviceUtils.getAltelinID(context, TAG), bookId, "enabled"}, null);
        boolean assigned = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return assigned;
    }

    /** True when the book's files are in the app's books folder. */
    public static boolean doesBookExists(String bookId) {
        return new File(BOOKS_DIR + bookId).exists();
    }

    private static boolean hasRow(Context context, String bookId) {
        Cursor cursor = context.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI,
                BookDetailsContentProvider.projection, WHERE_BOOK,
                new String[]{DeviceUtils.getAltelinID(context, TAG), bookId}, null);
        boolean found = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return found;
    }

    private static ContentValues getValues(BookEntry book) {
        ContentValues values = new ContentValues();
        values.put("book_id", book.bookId);
        values.put("name", book.bookName);
        values.put("url", book.bookUrl);
        values.put("hash_value", book.bookHash);
        values.put("size", "" + book.bookSize);
        values.put("key", book.bookKey);
        values.put("start_date", "" + book.bookStartDate);
        values.put("end_date", "" + book.bookEndDate);
        values.put("purchased_at", book.bookPurchaseTime);
        values.put("updated_at", book.updatedAt);
        return values;
    }
}
