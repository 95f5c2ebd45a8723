/*
 * Builds and queries a local table of chapter recommendations keyed by tags. buildAsync runs on an
 * AsyncTask: for each access-enabled book it reads tagged entries from the logical content
 * provider, parses their JSON tags with Gson, upserts a recommendations row per guid, and marks
 * the book cached in book_details. The read methods fetch rows by primary tag, by secondary tag or
 * all at once, and group them into one RecommendedBook per book id. updateRecommendations deletes
 * rows of books that are no longer enabled and then starts a build. Two static flags gate the
 * work: disableRecommendations switches both entry points off, and isBuildInProgress keeps a
 * second build from starting while one runs.
 */
package com.altelin.android.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.EdutorcontentlogicalContentProvider;
import com.altelin.android.datamodels.RecommendationModel;
import com.altelin.android.datamodels.RecommendedBook;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The Class RecommendationManager.
 */
@SuppressWarnings("deprecation")
public class RecommendationManager extends AbstractDataManager {

    /** The Constant TAG. */
    private static final String TAG = "RecommendationManager";

    /** The is build in progress. */
    private static boolean isBuildInProgress = false;

    /**
     * While this is true, buildAsync and updateRecommendations return without doing anything,
     * since both check it for false before any work.
     */
    private static boolean disableRecommendations = true;

    /**
     * Builds the async.
     */
    public static void buildAsync() {

        // The progress flag is read here on the calling thread and again inside doInBackground; it
        // is set true only in the background and cleared in onPostExecute, so a call made before
        // the running task finishes starts nothing.
        if (isBuildInProgress == false && RecommendationManager.disableRecommendations == false) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String msg = "";
                    if (RecommendationManager.isBuildInProgress) {
                        msg = "build already in progress";
                    } else {
                        // Set before any work so that the outer check in a later buildAsync call
                        // sees a build running; onPostExecute clears it when the task finishes.
                        RecommendationManager.isBuildInProgress = true;

                        // get unprocessed book ids
                        List<String> bookIds = RecommendationManager
                                .getUnProcessedBookIds();
                        Log.d(RecommendationManager.TAG,
                                "getUnProcessedBookIds-" + bookIds.size());
                        // The unprocessed ids feed only this count into the message; the loop
                        // below walks every access-enabled book instead.
                        msg = msg + bookIds.size() + "-UnProcessedBookIds ";
                        // get only enabled books id

                        List<String> enabledbooks = AccessControlManager
                                .getAllAccessEnabledBookIds();

                        // Each book is handled inside its own try, so a failure on one book, such
                        // as a bad location, bad JSON or a database error, is printed and the loop
                        // moves on to the next.
                        for (String bookId : enabledbooks) {
                            try {
                                // Only entries whose tags column is neither NULL nor empty come
                                // back, so every row below has a tags string to parse.
                                String selection = " tags not null and tags <> ''";

                                // The book's storage location comes from the catalog's "All Books"
                                // course map; the trailing slash makes it a directory path
                                // appended to the provider's book URI.
                                String bookLocation = AltelinCatalog.getinstance()
                                        .getCourse("All Books")
                                        .getBookLocationMap()
                                        .get(bookId) + "/";
                                android.database.Cursor cr = null;
                                try {
                                    Uri uri = Uri
                                            .withAppendedPath(
                                                    EdutorcontentlogicalContentProvider.BOOK_PATH_CONTENT_URI,
                                                    bookLocation);
                                    cr = IgnitorApplication.getInstance()
                                            .getContentResolver().query(uri,
                                                    ContentLogicalEntry.PROJECTION,
                                                    selection, null, null);

                                } catch (SQLException e) {
                                    // A failed query leaves cr null, which the check below treats
                                    // like a book with no tagged entries.
                                    e.printStackTrace();
                                }

                                try {
                                // moveToFirst is false for an empty cursor, so a book with no
                                // tagged entries is neither upserted nor marked cached, and its
                                // is_recommendations_cached flag stays as it was.
                                if (cr != null && cr.moveToFirst()) {
                                    do {
                                        Log.d(RecommendationManager.TAG,
                                                "processing recommendations-"
                                                        + bookId);
                                        // insert / update in datbase

                                        RecommendationModel model = new RecommendationModel();
                                        model.bookId = bookId;
                                        // Set to now so that insert keeps this time instead of
                                        // filling date_created itself.
                                        model.dateCreated = System
                                                .currentTimeMillis();
                                        model.displayName = cr.getString(cr
                                                .getColumnIndex("name"));
                                        model.guid = cr.getString(cr
                                                .getColumnIndex("guid"));
                                        String temp = cr.getString(cr
                                                .getColumnIndex("tags"));

                                        // The tags column holds JSON mapped onto
                                        // RecommendationModel.Tags; its primary value is stored as
                                        // is and its secondary list is flattened by
                                        // getSecondaryTags.
                                        Gson gson = new Gson();
                                        RecommendationModel.Tags tags = gson
                                                .fromJson(
                                                        temp,
                                                        RecommendationModel.Tags.class);
                                        model.primaryTag = tags.primary;
                                        model.secondaryTags = getSecondaryTags(tags.secondary);

                                        // Upserts are keyed by guid, so an entry without one is
                                        // only logged and not stored.
                                        if (model.guid != null
                                                && model.guid.isEmpty() == false) {
                                            inserOrUpdateAndGetRecord(model);
                                            Log.d(RecommendationManager.TAG,
                                                    "new book - " + bookId
                                                            + " insert id - "
                                                            + model.id);
                                        } else {
                                            Log.d(RecommendationManager.TAG,
                                                    "old book" + bookId);
                                        }

                                        // After an insert model.id holds the new row id, after an
                                        // update the existing row id.
                                        msg = msg + " insert id - " + model.id;
                                    } while (cr.moveToNext());

                                    // update status;

                                    updateBookRecommendationsStatus(bookId, 1);
                                }
                                } finally {
                                // Closes the cursor whether or not parsing threw, before the outer
                                // catch moves on to the next book.
                                AbstractDataManager.close(cr);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d(RecommendationManager.TAG, msg);
                    }
                    // The returned message reaches onPostExecute, which uses it only for the
                    // superclass call.
                    return msg;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // Runs on the UI thread after doInBackground returns, which lets the next
                    // buildAsync call start a build.
                    RecommendationManager.isBuildInProgress = false;
                }
            }.execute();
        }

    }

    /**
     * Gets the secondary tags.
     * 
     * @param tags
     *            the tags
     * @return the secondary tags
     */
    public static String getSecondaryTags(List<String> tags) {
        // Wraps each tag in pipes and then collapses the doubled pipes, so ["math","algebra"]
        // gives "|math||algebra|" and then "|math|algebra|"; an empty list gives "". Every tag
        // ends up bounded by pipes on both sides, which lets getSecondaryRecommendations match a
        // whole tag with LIKE '%|tag|%'.
        String temp = "";
        for (String str : tags) {
            temp = temp + "|" + str + "|";
        }
        temp = temp.replace("||", "|");
        return temp;
    }

    /**
     * Inser or update and get record.
     * 
     * @param model
     *            the model
     * @return the int
     */
    public static int inserOrUpdateAndGetRecord(RecommendationModel model) {
        // Returns 1 when a new row was inserted, -1 when the insert did not store the row, or the
        // row count from updateRecord when a row with the same guid already existed.
        int id = -1;
        RecommendationModel temp = findByGuid(model.guid);
        if (temp == null) {
            insert(model);
            // insert writes the new row id into model.id only when the row is stored, so a
            // positive id here means the insert succeeded.
            id = model.id > 0 ? 1 : -1;
        } else {
            // Copying the stored id lets updateRecord overwrite the existing row with the new
            // name, tags and date.
            model.id = temp.id;
            id = updateRecord(model);
        }

        return id;
    }

    /**
     * Insert.
     * 
     * @param model
     *            the model
     * @return the recommendation model
     */
    public static RecommendationModel insert(RecommendationModel model) {
        // Every inserted row is stamped with the device's user id, the same value the other
        // queries put in their user_id conditions.
        model.userId = DeviceUtils.getAltelinID(
                IgnitorApplication.getContext(),
                TAG);
        ContentValues values = getContentValues(model);
        // A zero date_created is replaced with the current time in both the model and the values.
        if (model.dateCreated == 0) {
            model.dateCreated = java.lang.System.currentTimeMillis();
            values.put("date_created", model.dateCreated);
        }

        if (model.dateUpdated == 0) {
            // Dropping the key leaves date_updated out of the INSERT, so the column gets whatever
            // the table defines instead of 0.
            values.remove("date_updated");
        }

        long id = -1;
        try {
            // insertOrThrow returns the new row id, narrowed to int to fit model.id; any exception
            // yields a null result rather than reaching the caller.
            id = getDatabase().insertOrThrow("recommendations", null, values);
            if (id > 0) {
                model.id = (int) id;
            } else {
                model = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        }
        return model;
    }

    /**
     * Update record.
     * 
     * @param model
     *            the model
     * @return the int
     */
    public static int updateRecord(RecommendationModel model) {
        int id = 0;
        // A model without a positive id is not written and the method returns 0; the where clause
        // also requires the current user's id, so rows of other users are never updated.
        if (model.id > 0) {
            String whereClause = " _id = ? and user_id = ? ";
            String[] whereArgs = {
                    "" + model.id,
                    DeviceUtils.getAltelinID(
                            IgnitorApplication.getContext(),
                            TAG)
            };
            id = getDatabase().update("recommendations",
                    getContentValues(model), whereClause, whereArgs);
        }
        return id;
    }

    /**
     * Find by guid.
     * 
     * @param guid
     *            the guid
     * @return the recommendation model
     */
    public static RecommendationModel findByGuid(String guid) {
        String whereClause = " guid = ? ";
        String[] whereArgs = {
            guid
        };
        List<RecommendationModel> list = null;
        try {
            list = executeWithUserId(
                    RecommendationModel.class,
                    "recommendations", null, whereClause, whereArgs, null, null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the first matching row, or null when executeWithUserId threw or returned null.
        return list != null ? list.get(0) : null;
    }

    /**
     * Gets the un processed book ids.
     * 
     * @return the un processed book ids
     */
    public static List<String> getUnProcessedBookIds() {
        List<String> list = new ArrayList<String>();
        String userId = DeviceUtils.getAltelinID(IgnitorApplication.getInstance(), TAG);
        // Lists the current user's enabled books whose recommendations are not yet cached;
        // buildAsync sets the flag to 1 for a book once its tagged entries are processed.
        String query = "select book_id from book_details where "
                + "user_id = ? and is_recommendations_cached=0 and book_status = 'enabled'";
        android.database.Cursor cr = getDatabase().rawQuery(query,
                new String[] {
                        userId
                });
        if (cr != null && cr.moveToFirst()) {
            do {
                String bookId = cr.getString(cr.getColumnIndex("book_id"));
                list.add(bookId);
            } while (cr != null && cr.moveToNext());

        }

        close(cr);

        return list;
    }

    /**
     * Update book recommendations status.
     * 
     * @param bookId
     *            the book id
     * @param status
     *            the status
     */
    public static void updateBookRecommendationsStatus(String bookId,
            int status) {
        // Matches on book_id alone, so every book_details row with that id gets the new status
        // whatever its user_id.
        String whereClause = "book_id = ?";
        String[] whereArgs = {
            bookId
        };

        ContentValues values = new ContentValues();
        values.put("is_recommendations_cached", status);
        int ret = getDatabase().update("book_details", values, whereClause,
                whereArgs);
        Log.d(RecommendationManager.TAG, "bookId-" + bookId
                + " updateBookRecommendationsStatus-" + ret);
    }

    /**
     * Gets the primary recommendations.
     * 
     * @param tag
     *            the tag
     * @return the primary recommendations
     */
    public static List<RecommendedBook> getPrimaryRecommendations(String tag) {
        // NOCASE makes "Physics" match a stored "physics"; rows come back highest priority first.
        String whereClause = "primary_tag =? COLLATE NOCASE ";
        String[] whereArgs = {
            tag
        };
        String orderBy = "priority desc ";
        List<RecommendationModel> list = new ArrayList<RecommendationModel>();
        try {
            list = executeWithUserId(
                    RecommendationModel.class,
                    "recommendations", null, whereClause, whereArgs, null, null,
                    orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<RecommendedBook> recoList = new ArrayList<RecommendedBook>();
        if (list != null) {
            // getRecommendedBooksList regroups the rows by book, so the book order follows book id
            // while each book's chapters keep their priority order.
            recoList = getRecommendedBooksList(list);

        }

        return recoList;
    }

    /**
     * Gets the recommended books list.
     * 
     * @param list
     *            the list
     * @return the recommended books list
     */
    public static List<RecommendedBook> getRecommendedBooksList(
            List<RecommendationModel> list) {
        // The TreeMap gathers all rows of one book into a single RecommendedBook and yields books
        // in ascending book id order. For rows (B,c1), (A,c2), (B,c3) the result is A with [c2]
        // and then B with [c1, c3].
        TreeMap<String, RecommendedBook> recoList = new TreeMap<String, RecommendedBook>();
        for (RecommendationModel model : list) {
            RecommendedBook book = recoList.get(model.bookId);
            if (book == null) {
                book = new RecommendedBook();
            }
            book.bookId = model.bookId;
            RecommendedBook.ChapterInfo info = book.new ChapterInfo();
            info.displayName = model.displayName;
            info.guid = model.guid;
            book.chaptersInfo.add(info);
            recoList.put(book.bookId, book);
        }

        List<RecommendedBook> result = new ArrayList<RecommendedBook>();
        result.addAll(recoList.values());
        return result;
    }

    /**
     * Gets the secondary recommendations.
     * 
     * @param tag
     *            the tag
     * @return the secondary recommendations
     */
    public static List<RecommendedBook> getSecondaryRecommendations(String tag) {
        // Pipes around the tag match the format built by getSecondaryTags, so "art" matches
        // "|art|music|" but not "|artistic|".
        String wrappedTag = "|" + tag + "|";
        // Rows whose primary tag already equals this tag are left out, so a chapter returned by
        // getPrimaryRecommendations for the same tag is not listed here again.
        String rawQuery = " select * from recommendations where "
                + " user_id =? and primary_tag <> ?  COLLATE NOCASE"
                + " and secondary_tag like ? COLLATE NOCASE ";

        String arg1 = DeviceUtils.getAltelinID(IgnitorApplication.getContext());
        String arg3 = "%" + wrappedTag + "%";

        String[] args = new String[] {
                arg1, tag, arg3
        };

        List<RecommendationModel> list = new ArrayList<RecommendationModel>();
        try {
            // An exception while reading is printed, and whatever rows were already loaded are
            // still grouped and returned.
            android.database.Cursor cr = getDatabase().rawQuery(rawQuery, args);
            if (cr != null && cr.getCount() > 0) {
                if (cr.moveToFirst()) {
                    list = new ArrayList<RecommendationModel>();
                    do {
                        list.add(loadDataFromCrusor(cr,
                                RecommendationModel.class));
                    } while (cr != null && cr.moveToNext());
                }
            }
            close(cr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<RecommendedBook> recoList = new ArrayList<RecommendedBook>();
        if (list != null) {
            recoList = getRecommendedBooksList(list);

        }

        return recoList;
    }

    /**
     * Gets the all recommendations.
     * 
     * @return the all recommendations
     */
    public static List<RecommendedBook> getAllRecommendations() {

        // This query has no user_id condition, so it reads every row in the table.
        String rawQuery = " select * from recommendations";

        // the query has no placeholders, so no bind arguments are passed
        android.database.Cursor cr = getDatabase().rawQuery(rawQuery, null);
        List<RecommendationModel> list = new ArrayList<RecommendationModel>();
        if (cr != null && cr.getCount() > 0) {
            if (cr.moveToFirst()) {
                list = new ArrayList<RecommendationModel>();
                do {
                    list.add(loadDataFromCrusor(cr, RecommendationModel.class));
                } while (cr != null && cr.moveToNext());
            }
        }
        close(cr);
        List<RecommendedBook> recoList = new ArrayList<RecommendedBook>();
        if (list != null) {
            recoList = getRecommendedBooksList(list);

        }

        return recoList;
    }

    /**
     * Gets the in query string.
     * 
     * @param list
     *            the list
     * @return the in query string
     */
    private static String getInQueryString(List<String> list) {
        // Builds a parenthesised SQL list of quoted literals, e.g. ["b1","o'x"] gives "('b1',
        // 'o''x')"; an empty list gives "()".
        StringBuilder buff = new StringBuilder();
        boolean firstWord = true;

        buff.append("(");

        for (String str : list) {
            // single quotes are doubled so values stay inside their SQL literal
            String escaped = String.valueOf(str).replace("'", "''");

            if (firstWord) {
                firstWord = false;
                buff.append("'").append(escaped).append("'");
            } else {
                buff.append(", '").append(escaped).append("'");
            }
        }

        buff.append(")");

        return buff.toString();
    }

    /**
     * Update recommendations.
     */
    public static void updateRecommendations() {
        if (RecommendationManager.disableRecommendations == false) {
            // get all valid books
            List<String> validBooks = AccessControlManager
                    .getAllAccessEnabledBookIds();
            // Books that are no longer access-enabled lose their recommendation rows before the
            // rebuild starts.
            String ids = getInQueryString(validBooks);
            String query = " delete from recommendations where book_id NOT IN "
                    + ids;
            getDatabase().rawExecSQL(query);
            // The delete runs synchronously before the background build starts, so the build
            // upserts into a table already pruned to the enabled books.
            RecommendationManager.buildAsync();
        }
    }
}
