package com.altelin.android.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The signed-in user's licences (table access_info): written from the server's accessible-content
 * reply, read by the screens that open books and items.
 */
public class AccessControlManager extends AbstractDataManager {

    private static final String TAG = "AccessControlManager";

    /** The open book's logical content (its static table of contents), as TocDbAdapter reads it. */
    private static final Uri LOGICAL_CONTENT_URI = Uri.parse("content://"
            + "com.b2c.cengage.com.altelin.android.content.providers.edutorcontentlogicalcontentprovider"
            + "/edutorcontentlogical");

    /**
     * Marks every grant of the user as no longer current; the grants of the next reply are then
     * written again.
     */
    public static void disableAllAccessInfo() {
        ContentValues values = new ContentValues();
        values.put("is_enabled", "false");
        getDatabase().update(AccessInfo.TABLE_NAME, values, "user_id = ?", new String[]{userId()});
    }

    /**
     * Writes the grant of the book and one grant for each of its items. A grant the user already
     * had is rewritten in place, so the views counted against a demo are kept.
     */
    public static void insertAccessInfoFromBookEntry(BookEntry book) {
        AccessInfo bookInfo = new AccessInfo();
        bookInfo.guid = book.bookId;
        bookInfo.bookId = book.bookId;
        bookInfo.startDate = book.bookStartDate;
        bookInfo.endDate = book.bookEndDate;
        bookInfo.type = "book";
        bookInfo.assignedVia = book.assignedVia;
        bookInfo.onStore = book.onStore ? 1 : 0;
        bookInfo.purchasedGuid = book.purchasedGuid;
        write(bookInfo);

        if (book.items != null) {
            for (BookEntry.BookItem item : book.items) {
                AccessInfo itemInfo = new AccessInfo();
                itemInfo.guid = item.itemId;
                itemInfo.bookId = book.bookId;
                itemInfo.startDate = item.itemStartDate;
                itemInfo.endDate = item.itemEndDate;
                itemInfo.startPosition = item.startPosition;
                itemInfo.endPosition = item.endPosition;
                itemInfo.numberOfTimes = item.numberOfTimes;
                itemInfo.type = item.itemType;
                itemInfo.assignedVia = item.assignedVia;
                itemInfo.onStore = item.onStore ? 1 : 0;
                itemInfo.purchasedGuid = item.purchasedGuid;
                itemInfo.purchaseOptions = item.purchaseOptions;
                itemInfo.prerequisite = item.prerequisite;
                write(itemInfo);
            }
        }
    }

    private static void write(AccessInfo info) {
        info.userId = userId();
        info.isEnabled = "true";
        AccessInfo old = find(info.guid, false);
        SQLiteDatabase db = getDatabase();
        if (old == null) {
            info.dateCreated = System.currentTimeMillis();
            db.insert(AccessInfo.TABLE_NAME, null, getContentValues(info));
        } else {
            info.id = old.id;
            info.viewCount = old.viewCount;
            info.dateCreated = old.dateCreated;
            db.update(AccessInfo.TABLE_NAME, getContentValues(info), "_id = ?", new String[]{"" + old.id});
        }
    }

    /** The user's row for a guid, only a current one when onlyEnabled. */
    private static AccessInfo find(String guid, boolean onlyEnabled) {
        String where = onlyEnabled ? "guid = ? and is_enabled = 'true'" : "guid = ?";
        List<AccessInfo> list = null;
        try {
            list = executeWithUserId(AccessInfo.class, AccessInfo.TABLE_NAME, null, where, new String[]{guid},
                    null, null, "_id DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    /**
     * The user's current grant of a book. With no grant the record has no dates and is not
     * enabled, so its status is NOT_LICENSED.
     */
    public static AccessInfo getAccessData(String bookId) {
        AccessInfo info = find(bookId, true);
        if (info == null) {
            info = new AccessInfo();
            info.guid = bookId;
            info.bookId = bookId;
        }
        return info;
    }

    /** True while the user holds a licence for the whole book today. */
    public static boolean hasAccess(String bookId) {
        return getAccessData(bookId).hasAccess();
    }

    /**
     * True when the user may open the item at this content uri of the book: the book is licensed,
     * or the item itself or one of the items above it is.
     */
    public static boolean hasAccessUri(String uri, String bookId) {
        if (hasAccess(bookId)) {
            return true;
        }
        String[] item = lookUp("uri", uri, bookId);
        while (item != null && item[0] != null) {
            AccessInfo info = find(item[0], true);
            if (info != null && info.hasAccess()) {
                return true;
            }
            if (item[1] == null || item[1].equals(item[0]) || item[1].equals(bookId)) {
                break;
            }
            item = lookUp("guid", item[1], bookId);
        }
        return false;
    }

    /**
     * guid and parent guid of the book's content row whose column has the value: a downloaded row,
     * else a row of the open book's table of contents. Null when there is none.
     */
    private static String[] lookUp(String column, String value, String bookId) {
        String selection = column + " = ? and book_id = ?";
        String[] args = {value, bookId};
        String[] projection = {"guid", "parent_guid"};
        Cursor cr = null;
        try {
            cr = getDatabase().query("content_dynamic", projection, selection, args, null, null, null);
            if (cr == null || !cr.moveToFirst()) {
                close(cr);
                cr = null;
                cr = IgnitorApplication.getContext().getContentResolver().query(LOGICAL_CONTENT_URI, projection,
                        selection, args, null);
            }
            if (cr != null && cr.moveToFirst()) {
                return new String[]{cr.getString(0), cr.getString(1)};
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cr);
        }
        return null;
    }

    /** The books the user holds a licence for today. */
    public static List<String> getAllAccessEnabledBookIds() {
        List<String> bookIds = new ArrayList<String>();
        List<AccessInfo> list = null;
        try {
            list = executeWithUserId(AccessInfo.class, AccessInfo.TABLE_NAME, null, "guid = book_id and is_enabled = 'true'",
                    null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null) {
            for (AccessInfo info : list) {
                if (info.hasAccess() && !bookIds.contains(info.bookId)) {
                    bookIds.add(info.bookId);
                }
            }
        }
        return bookIds;
    }

    /** Stores the changed grant, e.g. one more demo view. */
    public static void update(AccessInfo info) {
        getDatabase().update(AccessInfo.TABLE_NAME, getContentValues(info), "_id = ? and user_id = ?",
                new String[]{"" + info.id, userId()});
    }

    /** The user's current grants of the book and its items, by guid. */
    static HashMap<String, AccessInfo> getGrants(String bookId) {
        HashMap<String, AccessInfo> grants = new HashMap<String, AccessInfo>();
        List<AccessInfo> list = null;
        try {
            list = executeWithUserId(AccessInfo.class, AccessInfo.TABLE_NAME, null, "book_id = ? and is_enabled = 'true'",
                    new String[]{bookId}, null, null, "_id ASC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null) {
            for (AccessInfo info : list) {
                grants.put(info.guid, info);
            }
        }
        return grants;
    }

    private static String userId() {
        return DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG);
    }
}
