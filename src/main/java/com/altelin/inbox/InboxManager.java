/*
 * Reads and updates the inbox message table and the download table through the content resolver,
 * with every query and update scoped to the user id read once in the constructor. The listing
 * methods share one filter (state not "4", this user, the message types of the chosen view), so
 * counts, pages and single-position lookups line up with each other. setMessageReadAndAcknowledged
 * moves an unread message to acknowledged and logs an acknowledgement row. The sync path collects
 * pending download request ids, clears the state of queued messages whose ids match them, then
 * copies each grouped download status onto the message whose message_id equals that request_id.
 */
package com.altelin.inbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.altelin.android.lib.pojos.AcknowledgementEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.inbox.activities.InboxActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class InboxManager {

    private Context mContext;
    private int mUserId;
    /**
     * State codes as stored in the message state column; the listing queries separately exclude
     * state "4".
     */
    public static final String IS_UNREAD = "0";
    public static final String IS_ACKNOWLEDGED = "3";

    /**
     * The user id is fetched only here, so every later query uses the id that was current when
     * this instance was built.
     */
    public InboxManager(Context context) {
        mContext = context;
        mUserId = DeviceUtils.getUserID(mContext,"Inbox Activity");
    }

    // get the count of unread messages for a particular view
    public int getUnreadMessageCount(InboxActivity.MessageType currentMessageViewType) {
        // Counts rows with state "0" for this user and the view's types; only _id is fetched
        // because just the row count is used, and a null cursor or any exception yields 0.
        String message_where = "state= ? and recipient_id = ? and message_type in ("
                + getAllowedMessageTypes(currentMessageViewType) + ") ";

        String[] message_args = {IS_UNREAD, "" + mUserId};
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(MessageEntry.CONTENT_URI, new String[]{ "_id" }, message_where, message_args, null);
            if(cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Acts only when the state equals "0" ignoring case; it changes the passed entry in place
     * before writing, so a second call with the same object does nothing and only one
     * acknowledgement row is inserted. updated_at is stored as seconds in text form. Exceptions
     * are printed and swallowed.
     */
    public void setMessageReadAndAcknowledged(MessageEntry currentMessageEntry) {
        String contentLocation = "";

        try {
            if(currentMessageEntry.state.equalsIgnoreCase(IS_UNREAD) ) {
                currentMessageEntry.state = IS_ACKNOWLEDGED;
                currentMessageEntry.updated_at = ""+(Calendar.getInstance().getTimeInMillis())/1000;

                mContext.getContentResolver().update(MessageEntry.CONTENT_URI,
                        currentMessageEntry.getValues(mContext,""+mUserId),
                        "message_id=? and recipient_id=?",
                        new String[]{currentMessageEntry.message_id, "" + mUserId});

                AcknowledgementEntry acknowledgementEntry =
                        new AcknowledgementEntry(currentMessageEntry.message_id,
                                AcknowledgementEntry.ACK_MESSAGE_READ, ""+mUserId, contentLocation);

                mContext.getContentResolver().insert(AcknowledgementEntry.CONTENT_URI,
                        acknowledgementEntry.getValues());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // update database with correct status
    public void syncMessagesDetailsWithDownloadDetails() {

        // Both branches end in exactly one call to updateMessagesInDB(). The middle step runs only
        // when some download is still in start_download or execution and a queued message id
        // matches it; e.g. pending requests {m1, m9} and queued messages m1, m2 give [m1], so m1's
        // state is set to an empty string before statuses are applied.
        HashSet<String> requestIdSet = getDownloadRequestsSet(); // set of request ids of pending downloads

        if(requestIdSet.size() > 0){
            ArrayList<String> list = getInvalidMessagesForDownloads(requestIdSet);
            if(list.size() == 0) {
                updateMessagesInDB();
                return;
            }

            String allowedMessageIds = convertListToString(list, "'%s'", ",");
            try {
                ContentValues values = new ContentValues();
                values.put("state","");
                // Only rows still in IN_DOWNLOAD_QUEUE are cleared, so a matching message that has
                // already moved to another state is left unchanged.
                mContext.getContentResolver().update(MessageEntry.CONTENT_URI,values,
                        "message_id in (" + allowedMessageIds + ") and state=? and recipient_id = ? ",
                        new String[]{"IN_DOWNLOAD_QUEUE", "" + mUserId});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        updateMessagesInDB();
    }

    /**
     * This will return comma separated list of strings
     * @param list : List of string to convert comma separated string
     *             (e.g., "asdad, asdasd")
     * @param format : Format of each String which will be separated by comma
     *               (e.g., '%s' -> 'asdasd')
     * @param separator : Single-character separator appended after each string,
     *                 the trailing one is removed (e.g., ",")
     * @return the formatted strings joined by the separator
     */
    private String convertListToString(List<String> list, String format, String separator) {
        StringBuilder sb = new StringBuilder();
        for(String item : list) {
            // escape single quotes so each item stays inside its SQL literal
            String updatedItem = String.format(format, item == null ? null : item.replace("'", "''"));
            sb.append(updatedItem).append(separator);
        }
        // Removes the trailing separator, which is why it must be one character. An empty list
        // would make the index -1 and throw, and every caller here passes a non-empty list
        // (checked before the call or built with a first item). Example: ["a", "o'k"] gives
        // 'a','o''k'.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Returns message ids, newest first, of this user's messages in IN_DOWNLOAD_QUEUE whose type
     * is none of the four listed, keeping only ids found in the given set of request ids; if the
     * query fails it returns what was collected so far, possibly nothing.
     */
    private ArrayList<String> getInvalidMessagesForDownloads(HashSet<String> set) {
        Cursor inboxCursor = null;
        ArrayList<String> dataList = new ArrayList<>();
        try {
            String where = "message_type<>? and message_type<>? and message_type<>? and message_type<>? and recipient_id=? and state=?";

            inboxCursor = mContext.getContentResolver().query(MessageEntry.CONTENT_URI,
                    new String[]{"message_id"}, where,
                    new String[]{"Control Message", "Timetable",
                            "Micro Scheduler", "Content Update",
                            "" + mUserId, "IN_DOWNLOAD_QUEUE"}, "created_at desc");

            if (inboxCursor != null && inboxCursor.moveToFirst()) {
                while ( ! inboxCursor.isAfterLast()) {
                    try {

                        String message_id = inboxCursor.getString(0); // message id

                        if (set.contains(message_id)) {
                            dataList.add(message_id);
                        }

                        inboxCursor.moveToNext();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (inboxCursor != null)
                inboxCursor.close();
        }
        return dataList;
    }

    private HashSet<String> getDownloadRequestsSet() {

        // Collects request ids of this user's downloads with status start_download or execution;
        // the statuses are inlined as literals and only the user id is bound. The set drops
        // duplicate ids, and a failure returns the ids gathered before it.
        Cursor requestCursor = null;
        String[] projection = {"request_id", "status"};
        HashSet<String> requestSet = new HashSet<>();
        try {

            String allAllowedStatusString = "'start_download','execution'";
            requestCursor = mContext.getContentResolver().query(DownloadEntry.CONTENT_URI, projection,
                    "user_id=? and status in (" + allAllowedStatusString + ") ",
                    new String[]{"" + mUserId}, null);

            if (requestCursor != null && requestCursor.moveToFirst()) {
                while ( ! requestCursor.isAfterLast()) {
                    try {

                        String request_id = requestCursor.getString(0); // request id

                        requestSet.add(request_id);

                        requestCursor.moveToNext();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (requestCursor != null) {
                requestCursor.close();
            }
        }
        return requestSet;
    }


    public void updateMessagesInDB() {
        // Passing null skips the request_id filter, so statuses come from all of this user's
        // download rows that the status filter selects.
        HashMap<String, List<String>> map = getDownloadEntriesMap(null);
        updateInboxMessagesStatus(map);
    }

    public void updateMessagesInDB(HashSet<MessageEntry> messageEntries) {

        // An empty set returns before any query, so no unfiltered update runs; otherwise only
        // download rows whose request_id equals one of these message ids are read.
        if (messageEntries.size() == 0)
            return;

        List<String> messageIds = new ArrayList<>();
        for (MessageEntry entry : messageEntries) {
            messageIds.add(entry.message_id);
        }

        HashMap<String, List<String>> map = getDownloadEntriesMap(messageIds);
        updateInboxMessagesStatus(map);
    }

    private void updateInboxMessagesStatus(HashMap<String, List<String>> map) {

        // Issues one update per status: the message state becomes the download status text for the
        // listed ids, skipping rows already IS_VIEWED. Example: {downloaded: [m1, m3], error:
        // [m2]} gives two updates. Each update has its own try, so one failure does not stop the
        // rest; an empty map does nothing.
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            try {
                String allowedMessageIds = convertListToString(entry.getValue(), "'%s'", ",");

                ContentValues values = new ContentValues();
                values.put("state", entry.getKey());
                mContext.getContentResolver().update(MessageEntry.CONTENT_URI, values,
                        "message_id in (" + allowedMessageIds + ") and state<>? and recipient_id=?",
                        new String[]{"IS_VIEWED", "" + mUserId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private HashMap<String, List<String>> getDownloadEntriesMap(List<String> messageIds) {
        // Groups request ids by download status; rows (r1, downloaded), (r2, error), (r3,
        // downloaded) give {downloaded: [r1, r3], error: [r2]}. Each list is created holding its
        // first id, so no list in the map is empty, which the later join relies on. A non-empty
        // messageIds adds a request_id IN filter, while null or empty reads without it. Any
        // exception returns the map built so far.
        String[] projection = {"request_id", "status"};
        HashMap<String, List<String>> statusIdsMap = new HashMap<>();
        try {
            String selectionMessage;
            Cursor cursorDownloadManager;
            if (messageIds != null && messageIds.size() > 0) {
                String message_ids = convertListToString(messageIds, "'%s'", ",");
                selectionMessage = "user_id=? and status in (?,?,?,?,?) and request_id in (" + message_ids + ") ";

            } else {
                selectionMessage = "user_id=? and status in (?,?,?,?,?)";
            }
            String[] selectionArgs = {"" + mUserId, "downloaded", "error", "corrupted", "chip error"};
            cursorDownloadManager = mContext.getContentResolver().query(DownloadEntry.CONTENT_URI,
                    projection, selectionMessage, selectionArgs, null);

            if (cursorDownloadManager != null && cursorDownloadManager.moveToFirst()) {
                while ( ! cursorDownloadManager.isAfterLast()) {
                    try {
                        String request_id = cursorDownloadManager.getString(0); // request id
                        String downloadStatus = cursorDownloadManager.getString(1); // download status

                        if (statusIdsMap.containsKey(downloadStatus)) {
                            statusIdsMap.get(downloadStatus).add(request_id);
                        } else {
                            List<String> list = new ArrayList<>();
                            list.add(request_id);
                            statusIdsMap.put(downloadStatus, list);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursorDownloadManager.moveToNext();
                }
            }
            if (cursorDownloadManager != null) {
                cursorDownloadManager.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusIdsMap;
    }

    public List<MessageEntry> getMessageListOfPage(InboxActivity.MessageType currentMessageViewType, int page, int pageSize) {

        // page is zero-based: page 2 with pageSize 20 appends "limit 20 offset 40" to the sort
        // order and returns the 41st to 60th newest rows. A row that getMessageFromCursor cannot
        // read is added as null, so the list may hold null entries.
        MessageEntry messageEntry;
        List<MessageEntry> list = new ArrayList<>();

        String message_where = "state <> ? and recipient_id = ? and message_type in ("
                + getAllowedMessageTypes(currentMessageViewType) + ") ";

        String[] message_args = {"4", "" + mUserId};

        int offset = page*pageSize;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    MessageEntry.CONTENT_URI, MessageEntry.PROJECTION, message_where,
                    message_args, "created_at desc limit "+pageSize+" offset "+offset);
            if (cursor!=null && cursor.moveToFirst()) {
                do {
                    messageEntry = getMessageFromCursor(cursor,mContext ,mUserId);
                    list.add(messageEntry);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(cursor!= null) {
                cursor.close();
            }
        }
        return list;
    }

    public MessageEntry getMessageAtPosition(InboxActivity.MessageType currentMessageViewType, int position) {
        // position is zero-based over the same filter and order as the paged list, so position 45
        // is the sixth item of page 2 at pageSize 20. Returns null past the end, on a query error,
        // or when the row cannot be read.
        MessageEntry messageEntry = null;

        String message_where = "state <> ? and recipient_id = ? and message_type in ("
                + getAllowedMessageTypes(currentMessageViewType) + ") ";

        String[] message_args = {"4", "" + mUserId};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(MessageEntry.CONTENT_URI,
                    MessageEntry.PROJECTION, message_where, message_args,
                    "created_at desc limit 1 offset "+position);
            if (cursor!=null && cursor.moveToFirst()) {
                messageEntry = getMessageFromCursor(cursor,mContext ,mUserId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!= null) {
                cursor.close();
            }
        }
        return messageEntry;
    }


    public int getTotalNumberOfMessages(InboxActivity.MessageType currentMessageViewType) {

        // Same filter as the listing methods, so the result is the number of rows those pages and
        // positions can reach; 0 on a null cursor or error.
        String message_where = "state <> ? and recipient_id = ? and message_type in (" + getAllowedMessageTypes(currentMessageViewType) + ") ";
        String[] message_args = {"4", "" + mUserId};

        Cursor cursor = null;
        int count = 0;
        try {
            cursor = mContext.getContentResolver().query(
                    MessageEntry.CONTENT_URI,
                    new String[]{"_id"},
                    message_where,
                    message_args,
                    null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return count;
    }


    private String getAllowedMessageTypes(InboxActivity.MessageType currentMessageViewType) {

        // Returns a quoted, comma-separated list placed inside the SQL IN clause; a view type with
        // no case here leaves it empty.
        String typeString = "";
        switch (currentMessageViewType) {
            case NOTIFICATION:
                typeString = "'Alert'";
                break;
            case CONTENT:
                typeString = "'Content'";
                break;
            case ASSESSMENT:
                typeString = "'MockTest','Assessment','Deeplink'";
                break;
            case REPORTS:
                typeString = "'Centerreport','Report'";
                break;
        }

        return typeString;
    }

    private MessageEntry getMessageFromCursor(Cursor mCursor,Context mContext,int mUserId) {
        // Reads columns by MessageEntry's fixed index constants; both callers query with
        // MessageEntry.PROJECTION, and only message_id is looked up by name. The parameters shadow
        // the fields of the same names. Any read failure returns null rather than a partial entry.
        MessageEntry messageEntry = null;
        if (mCursor != null) {
            try {
                int id = mCursor.getInt(MessageEntry.INDEX_ID);
                String attachments = mCursor.getString(MessageEntry.INDEX_ATTACHMENTS);
                String recipient_id = mCursor.getString(MessageEntry.INDEX_RECIPIENT_ID);
                String subject = mCursor.getString(MessageEntry.INDEX_SUBJECT);
                String body = mCursor.getString(MessageEntry.INDEX_BODY);
                String message_type = mCursor.getString(MessageEntry.INDEX_MESSAGE_TYPE);
                Integer severity = mCursor.getInt(MessageEntry.INDEX_SEVERITY);
                String state = mCursor.getString(MessageEntry.INDEX_STATE);
                String label = mCursor.getString(MessageEntry.INDEX_LABEL);
                String created_at = mCursor.getString(MessageEntry.INDEX_CREATED_AT);
                String updated_at = mCursor.getString(MessageEntry.INDEX_UPDATED_AT);
                String sender_id = mCursor.getString(MessageEntry.INDEX_SENDER_ID);
                String group_id = mCursor.getString(MessageEntry.INDEX_GROUP_ID);
                String message_id = mCursor.getString(mCursor.getColumnIndex("message_id"));

                messageEntry = new MessageEntry(id, attachments, recipient_id, subject, body, message_type, severity,
                        state, label, created_at, updated_at, sender_id, group_id, message_id,
                        MessageEntry.MessageDirection.RECEIVING, mContext,mUserId+"");
            } catch (Exception e) {
                messageEntry = null;
                e.printStackTrace();
            }
        }
        return messageEntry;
    }

}
