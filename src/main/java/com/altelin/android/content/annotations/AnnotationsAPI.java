/*
 * Serves annotation data to other components through query alone; insert, update, delete and
 * getType return fixed values and ignore their arguments. A caller puts a filter name in
 * projection[0] and a JSON argument string in projection[1], and query sends the request to the
 * bookmark list, note list or note update routine. Each of these opens the annotations database
 * for the one call and closes it before returning. Rows keep their details in a binary blob
 * written with DataOutputStream, which the fetch and update code decode in the same field order,
 * and every answer goes back as a one-row cursor whose single value is a JSONObject.
 */
package com.altelin.android.content.annotations;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.altelin.android.lib.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationsAPI extends ContentProvider {

  public static final String      AUTHORITY                     = "com.b2c.cengage.Ignitor.Livepage.Service.AnnotationsProvider";
  /**
   * Values stored in the type column; the fetch queries bind them as strings because rawQuery
   * takes only String arguments.
   */
  public static final int         BOOKMARK_ANNOTATION_TYPE      = 1;
  public static final int         NOTE_ANNOTATION_TYPE          = 5;
  /**
   * Filter names are compared with projection[0] ignoring case, so a filter written in lower case
   * selects the same branch.
   */
  public static final String      NOTES_LIST_FILTER             = "Ignitor.GetNotesByBook";
  public static final String      BOOKMARKS_LIST_FILTER         = "Ignitor.GetBookmarksByBook";
  public static final String      NOTES_UPDATE_FILTER           = "Ignitor.UpdateNotesByNoteID";
  /**
   * Absolute path given to openOrCreateDatabase on every request, so a missing file is created
   * empty rather than failing.
   */
  public static final String      _DB_NAME                      = "/data/data/com.b2c.cengage/databases/annotations.db";
  public static final String      TABLE_NAME                    = "annotations_table";  

  
  /**
   * The fetch code reads the cursor by position rather than by these names (0 into _id, 2 into
   * page_no, 5 for the content blob, 6 for color), so the table's column order has to stay in step
   * with those indexes.
   */
  public static final String _id_COL_NAME                      = "_id";
  public static final String user_id_COL_NAME                  = "user_id";
  public static final String content_id_COL_NAME              = "content_id";
  public static final String page_no_COL_NAME                  = "page_no";
  public static final String type_COL_NAME                     = "type";
  public static final String color_COL_NAME                    = "color";
  public static final String content_COL_NAME                  = "content";


  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Every cursor this method returns has this one column and exactly one row; only a null
    // projection or a null filter name yields null instead.
    MatrixCursor cursor = new MatrixCursor(new String[] { "response" });
    JSONObject[] output = null;
    if (projection == null) {
      return null;
    } else {
      // A recognised filter also needs projection[1] to hold JSON object text; bad JSON is caught
      // and the error row is returned.
      String filter = projection[0];
      if (filter == null) {
        return null;
      } else if (filter.equalsIgnoreCase(BOOKMARKS_LIST_FILTER)) {
        try {
          JSONObject response = getBookmarksList(new JSONObject(projection[1]));
          output = new JSONObject[] { response };
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if (filter.equalsIgnoreCase(NOTES_LIST_FILTER)) {
        try {
          JSONObject response = getNotesList(new JSONObject(projection[1]));
          output = new JSONObject[] { response };
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if (filter.equalsIgnoreCase(NOTES_UPDATE_FILTER)) {
        try {
          JSONObject response = updateNotes(new JSONObject(projection[1]));
          output = new JSONObject[] { response };
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      // output is still null when the filter matches none of the three names or the argument
      // failed to parse, and both cases get the same error row.
      if (output != null) {
        cursor.addRow(output);
      } else {
        try {
          cursor.addRow(new JSONObject[] { new JSONObject().put("error", "No records found!") });
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
  
  /**
   * A missing "uri" or "userId" key skips the fetch, so the reply is still {"bookmarks":[]}; a
   * request that matches two rows gives {"bookmarks":[{...},{...}]}.
   */
  private JSONObject getBookmarksList(JSONObject ipJson) {
    JSONObject outJson = new JSONObject();
    JSONArray bookmarksList = new JSONArray();   
    JSONObject[] bookmarks;
    try {
      String uri = ipJson.getString("uri");
      String userId = ipJson.getString("userId");
      bookmarks = fetchBookmarks(uri, userId);
      for (JSONObject bookmark : bookmarks) {
        bookmarksList.put(bookmark);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    try {
      outJson.put("bookmarks", bookmarksList);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return outJson;
  }
  
  /**
   * Returns one JSON object per matching row, in cursor order, or a zero-length array when the
   * database cannot be opened.
   */
  private JSONObject[] fetchBookmarks(String uri, String userId) { 
    JSONObject[] bookmarks = new JSONObject[0];
    SQLiteDatabase db = getContext().openOrCreateDatabase(_DB_NAME, Context.MODE_PRIVATE, null);
    if (db == null) {
      Log.e("", "Failed to open database");
    } else {
      
      // Fetch current bookmark info from the database.
      Cursor cursor = null;
      try {
        // The request's "uri" value is matched against the content_id column, and all three values
        // are bound as arguments rather than joined into the SQL.
        cursor = db.rawQuery("Select * from " + TABLE_NAME + " where " + content_id_COL_NAME + " = ? and " + user_id_COL_NAME + " = ? and " + type_COL_NAME + " = ?", new String[] { uri, userId, String.valueOf(BOOKMARK_ANNOTATION_TYPE)});
        // The array is sized from the row count before the loop, and i fills it in step with the
        // cursor.
        bookmarks = new JSONObject[cursor.getCount()];
        int i = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          
          String user_id = cursor.getString(1);
          int page_no = cursor.getInt(2);
          int type = cursor.getInt(3);
          byte[] picBlob = cursor.getBlob(5);
          int _id = cursor.getInt(0);
          String notes = null;
          long lastModified = 0;
          // Bookmark blob layout is a long creation time, a long last-modified time, then a
          // modified-UTF label; created is read only to move past its 8 bytes. If the blob is
          // shorter, the IOException leaves lastModified at 0 or the value already read, and the
          // label null.
          ByteArrayInputStream annotationBytes = new ByteArrayInputStream(picBlob);
          DataInputStream dis = new DataInputStream(annotationBytes);
          try {
            long created = dis.readLong();
            lastModified = dis.readLong();
            notes = dis.readUTF();
          } catch (IOException e) {
            e.printStackTrace();
          }
          // Only the label, last-modified time, row id and page number go into the reply; the user
          // id and type read above are not included.
          JSONObject bookmark = new JSONObject().put("label", notes).put("lastModified", lastModified).put("bookmarkId", _id).put("pageNumber", page_no);
          bookmarks[i++] = bookmark;
          cursor.moveToNext();
        }
      } catch (Exception e) {
        Log.e(" ", "Failed to get annotations", e.fillInStackTrace());
      } finally {
        if (cursor != null) {
          cursor.close();
        }
        // Closing here in finally means each request reopens the database.
        db.close();
      }
    }
    return bookmarks;
  }
  
  /**
   * Same flow as getBookmarksList, but the array is returned under the "notesList" key.
   */
  private JSONObject getNotesList(JSONObject ipJson) {
    JSONObject outJson = new JSONObject();
    JSONArray notesList = new JSONArray();
    JSONObject[] notes;
    try {
      String uri = ipJson.getString("uri");
      String userId = ipJson.getString("userId");
      notes = fetchNotes(uri, userId);
      for (JSONObject note : notes) {
        notesList.put(note);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    try {
      outJson.put("notesList", notesList);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return outJson;
  }
  
  private JSONObject[] fetchNotes(String uri, String userId) {
    JSONObject[] notes = new JSONObject[0];
    SQLiteDatabase db = getContext().openOrCreateDatabase(_DB_NAME, Context.MODE_PRIVATE, null);
    if (db == null) {
      Log.e("", "Failed to open database");
    } else {
      Cursor cursor = null;
      try {
        cursor = db.rawQuery("Select * from " + TABLE_NAME + " where " + content_id_COL_NAME + " = ? and " + user_id_COL_NAME + " = ? and " + type_COL_NAME + " = ?", new String[] { uri, userId, String.valueOf(NOTE_ANNOTATION_TYPE) });
        notes = new JSONObject[cursor.getCount()];
        int i = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          
          String user_id = cursor.getString(1);
          int page_no = cursor.getInt(2);
          int type = cursor.getInt(3);
          byte[] noteBlob = cursor.getBlob(5);
          String color = cursor.getString(6);
          int _id = cursor.getInt(0);
          // Parse the blob as a note.
          String noteText = null;
          long lastModified = 0;
          // Note blob layout is created (long), lastModified (long), width and height (float),
          // title (UTF) and text (UTF). The earlier fields must be read in order to reach the
          // text, though only the text and lastModified reach the JSON.
          ByteArrayInputStream annotationBytes = new ByteArrayInputStream(noteBlob);
          DataInputStream ds = new DataInputStream(annotationBytes);
          try {
            long created = ds.readLong();
            lastModified = ds.readLong();
            float noteWidth = ds.readFloat();
            float noteHeight = ds.readFloat();
            String title = ds.readUTF();
            noteText = ds.readUTF();
          } catch (IOException e) {
            e.printStackTrace();
          }
          // The note carries the request's uri back to the caller, along with the row id as
          // "noteid".
          JSONObject note = new JSONObject().put("noteDetails", noteText).put("lastModified", lastModified).put("noteid", _id).put("uri", uri).put("pageNum", page_no);
          notes[i++] = note;
          cursor.moveToNext();
        }
      } catch (Exception e) {
        Log.e("", "Failed to get annotations", e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
        db.close();
      }
    }
    return notes;
  }
  
  /**
   * Expects "noteId" and "data" keys. The reply is {"updatedNotes": true} only when updateNote
   * reports at least one changed row; a missing key leaves status at -1 and gives false.
   */
  private JSONObject updateNotes(JSONObject ipJson) {
    JSONObject outJson = new JSONObject();
    String noteId;
    String data;
    int status = -1;
    if (ipJson == null) {
      try {
        outJson.put("error", "Invalid Input!");
      } catch (JSONException e) {
      }
    } else {
      try {
        noteId = ipJson.getString("noteId");
        data = ipJson.getString("data");
        status = updateNote(noteId, data);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      
      try {
        outJson.put("updatedNotes", (status > 0)? true : false);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    
    return outJson;
  }
  
  /**
   * Returns -1 when the database cannot open, the lookup throws or no row has this _id; otherwise
   * it returns the row count from db.update.
   */
  private int updateNote(String noteId, String updatedNotes) {
    int status = -1;
    SQLiteDatabase db = getContext().openOrCreateDatabase(_DB_NAME, Context.MODE_PRIVATE, null);
    if (db == null) {
      Log.e("", "Failed to open database");
    } else {
      byte[] noteBlob = null;
      Cursor cursor = null;
      try {
        // The row is matched on _id alone, without a type condition.
        cursor = db.rawQuery("Select * from " + TABLE_NAME + " where " + _id_COL_NAME + " = ?", new String[] { noteId });
        cursor.moveToFirst();
        // The break keeps only the first row; on an empty cursor isAfterLast is already true, so
        // noteBlob stays null and the method returns -1 below.
        while (!cursor.isAfterLast()) {
          noteBlob = cursor.getBlob(5);
          break;
        }
      } catch (Exception e) {
        Log.e("", "Failed to get annotations", e);
        // The finally block closes only the cursor, so this early return and the one below close
        // the database themselves.
        db.close();
        return -1;
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      if (noteBlob == null) {
        db.close();
        return -1;
      }
      
      ByteArrayInputStream bs = new ByteArrayInputStream(noteBlob);
      DataInputStream ds = new DataInputStream(bs);
      long created = 0;
      long lastModified = 0;
      float w = 0, h = 0;
      String label = null;
      String body = null;
      
      // Decodes the same layout that fetchNotes reads, so width, height and title can be written
      // back unchanged.
      try {
        created = ds.readLong();
        lastModified = ds.readLong();

        w = ds.readFloat();

        h = ds.readFloat();

        label = ds.readUTF();
        body = ds.readUTF();
      } catch (IOException e) {
        e.printStackTrace();
      }
      
      try {

        ContentValues cv = new ContentValues();
        
        // Write to the blob with updated notes.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bos);

        // Fields are written back in the original order so fetchNotes can still decode the blob:
        // created is kept, lastModified becomes the current time, and only the text is replaced.
        os.writeLong(created);
        // lastModified will be now.
        lastModified = System.currentTimeMillis();
        os.writeLong(lastModified);

        os.writeFloat(w);

        os.writeFloat(h);

        // writeUTF throws when given null or when the encoded string exceeds 65535 bytes; either
        // case lands in the catch below, and status stays -1.
        os.writeUTF(label);
        os.writeUTF(updatedNotes);

        cv.put(content_COL_NAME, bos.toByteArray());

        // The update matches the same _id as the lookup, so it normally changes one row and
        // updateNotes reports true.
        status = db.update(TABLE_NAME, cv, _id_COL_NAME + "=?", new String[] { noteId });

      } catch (Exception e) {
        Log.e("", "Failed to update note", e);
      } finally {
        db.close();

      }
    }
    return status;
  }
}
