/*
 * Models one content navigation entry whose uri is a '/'-separated path, and reads entries through
 * two content providers: a static table and a dynamic one. Each lookup runs a query, builds an
 * entry from the first matching row by fixed column positions in PROJECTION, and closes the
 * cursor. getParent and getChilds walk the path hierarchy: the parent is the uri with its last
 * segment cut off, and the children are the rows whose cut-off uri equals this id. getValues turns
 * an entry back into ContentValues for a write.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ContentPhysicalEntry {

	private static final String TABLE_NAME = "edutorcontentphysical";
	private static final String DYNAMIC_TABLE_NAME = "edutorcontentphysicaldynamic";
	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.edutorcontentphysicalcontentprovider";
	private static final String DYNAMIC_AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.edutorcontentphysicaldynamiccontentprovider";
	
	/**
	 * The row readers use fixed positions: 1 uri, 2 src, 3 mime_type, 4 nav_labeltext, 5
	 * nav_labelimg, 8 publisher_id, 9 updated_at. Reordering this array breaks every lookup.
	 * extras (6) and uid (7) are queried but never read back.
	 */
	public static String[] PROJECTION = new String[] { "_id", "uri", "src", "mime_type", "nav_labeltext", "nav_labelimg",
			"extras", "uid", "publisher_id", "updated_at" };
	
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	
	public static final Uri DYNAMIC_CONTENT_URI = Uri.parse("content://" + DYNAMIC_AUTHORITY + "/" + DYNAMIC_TABLE_NAME);
	
	public int _id;
	/**
	 * Holds the uri column, which is a path such as "a/b/c" that the parent and child lookups
	 * split on '/'.
	 */
	public String id; //"uri"
	public String src; //"src"
	public String mime_type; //"mime_type"
	public String nav_labeltext; //"nav_labeltext"
	public String nav_labelimg; //"nav_labelimg"
	public String extras; //"extras"
	public String uid; //"uid"
	public String publisher_id; //"publisher_id"
	public long updated_at; //"updated_at"
	
	/**
	 * Package-private, so outside code has to use one of the public constructors.
	 */
	ContentPhysicalEntry() {
		
	}
	
	public ContentPhysicalEntry(String id) {
		this.id = id; this.src = null; this.mime_type = null; this.nav_labeltext = null; this.nav_labelimg = null;
		this.extras = null; this.updated_at = 0;
	}
	
	/**
	 * uid and extras are left null, so entries built from a query never carry them.
	 */
	public ContentPhysicalEntry(String id, String src, String mime_type, String nav_labeltext, String nav_labelimg, String publisher_id, long updated_at) {
		this.id = id; this.src = src; this.mime_type = mime_type; this.nav_labeltext = nav_labeltext; this.nav_labelimg = nav_labelimg;
		this.publisher_id = publisher_id; this.updated_at = updated_at;
	}
	
	/**
	 * Tries four queries in a fixed order and returns the first hit: dynamic table by uri and
	 * publisher, dynamic by uri only, static by uri and publisher, then static by uri only. With a
	 * null publisherID, only the two uri-only queries run. It returns null when none of them
	 * matches.
	 */
	public static ContentPhysicalEntry getContentPhysical(Context context, String id, String publisherID) {
		
		Cursor cr = null;
		
		if(publisherID != null) {
			cr = context.getContentResolver().query(DYNAMIC_CONTENT_URI, PROJECTION, "uri=? and publisher_id=?", new String[] {id, publisherID}, null);
		}
		// The uri-only query on the dynamic table runs when no publisher was given or when the
		// publisher-filtered query matched nothing. The empty cursor is closed first.
		if(publisherID == null || (cr != null && cr.getCount() == 0)) {
			if(cr != null) {
				cr.close();
			}
			cr = context.getContentResolver().query(DYNAMIC_CONTENT_URI, PROJECTION, "uri=?", new String[] {id}, null);
		}
		ContentPhysicalEntry temp = null;
		if(cr != null) {
			if(cr.moveToFirst()) {
				temp = new ContentPhysicalEntry(cr.getString(1), cr.getString(2), cr.getString(3), cr.getString(4), cr.getString(5), cr.getString(8), cr.getLong(9));
				cr.close();
				return temp;
			}
			cr.close();	
		}
		
		// The dynamic table had no match, so the same two-step search now runs against the static
		// table.
		if(publisherID != null) {
			cr = context.getContentResolver().query(CONTENT_URI, PROJECTION, "uri=? and publisher_id=?", new String[] {id, publisherID}, null);
		}
		
		if(publisherID == null || (cr != null && cr.getCount() == 0)) {
			if(cr != null) {
				cr.close();
			}
			cr = context.getContentResolver().query(CONTENT_URI, PROJECTION, "uri=?", new String[] {id}, null);
		}
		
		if(cr != null) {
			if(cr.moveToFirst()) {
				temp = new ContentPhysicalEntry(cr.getString(1), cr.getString(2), cr.getString(3), cr.getString(4), cr.getString(5), cr.getString(8), cr.getLong(9));
				cr.close();
			} else {
				cr.close();
				temp = null;
			}	
		} else {
			temp = null;
		}
		return temp;
	}
	
	/**
	 * Searches the reverse way from the publisher overload: static table first, then dynamic,
	 * matching on uri only.
	 */
	public static ContentPhysicalEntry getContentPhysical(Context context, String id) {
		
		Cursor cr = context.getContentResolver().query(CONTENT_URI, PROJECTION, "uri=?", new String[] {id}, null);
		ContentPhysicalEntry temp = null;
		if(cr != null && cr.moveToFirst()) {
			temp = new ContentPhysicalEntry(cr.getString(1), cr.getString(2), cr.getString(3), cr.getString(4), cr.getString(5), cr.getString(8), cr.getLong(9));
			cr.close();
		} else {
			// Fall back to the dynamic table when the static one has no match
			if(cr == null || (cr != null && cr.getCount() == 0)) {
				if(cr != null) {
					cr.close();
				}
				// Runs only when the static query matched nothing or returned no cursor.
				cr = context.getContentResolver().query(DYNAMIC_CONTENT_URI, PROJECTION, "uri=?", new String[] {id}, null);
				if(cr != null) {
					if(cr.moveToFirst()) {
						temp = new ContentPhysicalEntry(cr.getString(1), cr.getString(2), cr.getString(3), cr.getString(4), cr.getString(5), cr.getString(8), cr.getLong(9));
						cr.close();
						return temp;
					}
				}
			}
			if(cr != null) {
				cr.close();
			}
			temp = null;
		}
		return temp;
	}

	/**
	 * bookName is passed in the sort-order slot of ContentResolver.query, so what it does depends
	 * on the provider. Only the static table is searched, with no fallback.
	 */
	public static ContentPhysicalEntry getContentPhysical(Context context, String id, String bookName, boolean anatomyasperBook) {
		
		Cursor cr = context.getContentResolver().query(CONTENT_URI, PROJECTION, "uri=?", new String[] {id}, bookName);
		ContentPhysicalEntry temp = null;
		if(cr != null) {
			if(cr.moveToFirst()) {
				temp = new ContentPhysicalEntry(cr.getString(1), cr.getString(2), cr.getString(3), cr.getString(4), cr.getString(5), cr.getString(8), cr.getLong(9));
				cr.close();
			} else {
				
				if(cr != null) {
					cr.close();
				}
				temp = null;
			}	
		} else {
			temp = null;
		}
		return temp;
	}

	public ContentPhysicalEntry getParent(Context context, String bookName) {
		// The parent id is everything before the last '/', so "a/b/c" gives "a/b". An id with no
		// '/' has no parent, and gives null.
		int index = id.lastIndexOf('/');
		if(index < 0) return null;
		String parentid = id.substring(0, index);
		ContentPhysicalEntry temp = null;
		if(parentid != null) {
			Cursor cr = context.getContentResolver().query(CONTENT_URI, PROJECTION, "uri=?", new String[] {parentid}, bookName);
			// A null cursor returns null right away.
			if(cr == null) return null;
			if(cr.moveToFirst()) {
				temp = new ContentPhysicalEntry(cr.getString(1), cr.getString(2), cr.getString(3), cr.getString(4), cr.getString(5), cr.getString(8), cr.getLong(9));
				cr.close();
			} else {
				cr.close();
				temp = null;
			}
		}
		return temp;
	}
	
	/**
	 * Same parent lookup as above, but with no bookName passed to the query.
	 */
	public ContentPhysicalEntry getParent(Context context) {
		int index = id.lastIndexOf('/');
		if(index < 0) return null;
		String parentid = id.substring(0, index);
		ContentPhysicalEntry temp = null;
		if(parentid != null) {
			Cursor cr = context.getContentResolver().query(CONTENT_URI, PROJECTION, "uri=?", new String[] {parentid}, null);
			if(cr != null) {
				if(cr.moveToFirst()) {
					temp = new ContentPhysicalEntry(cr.getString(1), cr.getString(2), cr.getString(3), cr.getString(4), cr.getString(5), cr.getString(8), cr.getLong(9));
					cr.close();
				} else {
					cr.close();
					temp = null;
				}
			}	
		}
		return temp;
	}
	
	/**
	 * Reads every row of the static table and keeps those whose uri, minus its last segment,
	 * equals id ignoring case. For id "a/b", a row "A/B/c" is kept, while "a/b/c/d" (parent
	 * "a/b/c") and "a/b" itself are not. The list is empty, never null, when nothing matches.
	 */
	public ArrayList<ContentPhysicalEntry> getChilds(Context context, String bookName) {
		ArrayList<ContentPhysicalEntry> childNavPoints = new ArrayList<ContentPhysicalEntry>();
		
		Cursor cr = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, bookName);
		if(cr != null) {
			if(cr.moveToFirst()) {
				do {
					// Every row's uri must be non-null, otherwise this line throws. Rows whose
					// uri has no '/' are skipped.
					if(cr.getString(1).lastIndexOf("/") >= 0 && cr.getString(1).substring(0, cr.getString(1).lastIndexOf("/")).equalsIgnoreCase(id)) {
						childNavPoints.add(new ContentPhysicalEntry(cr.getString(1), cr.getString(2), cr.getString(3), cr.getString(4), cr.getString(5), cr.getString(8), cr.getLong(9)));
					}
				} while (cr.moveToNext());
			}
			cr.close();
		} 
		
		return childNavPoints;
	}
	
	/**
	 * Same scan as above without bookName; this also calls getString on every row's uri, so each
	 * row needs a non-null uri.
	 */
	public ArrayList<ContentPhysicalEntry> getChilds(Context context) {
		ArrayList<ContentPhysicalEntry> childNavPoints = new ArrayList<ContentPhysicalEntry>();
		
		Cursor cr = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, null);
		if(cr != null) {
			if(cr.moveToFirst()) {
				do {
					if(cr.getString(1).lastIndexOf("/") >= 0 && cr.getString(1).substring(0, cr.getString(1).lastIndexOf("/")).equalsIgnoreCase(id)) {
						childNavPoints.add(new ContentPhysicalEntry(cr.getString(1), cr.getString(2), cr.getString(3), cr.getString(4), cr.getString(5), cr.getString(8), cr.getLong(9)));
					}
				} while (cr.moveToNext());
			}
			cr.close();
		} 
		
		return childNavPoints;
	}	
	
	/**
	 * Leaves out _id, which the table assigns, and extras, so writing these values never changes
	 * either column.
	 */
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("uri", id); 
		values.put("src", src); 
		values.put("mime_type", mime_type); 
		values.put("nav_labeltext", nav_labeltext); 
		values.put("nav_labelimg", nav_labelimg); 
		values.put("uid", uid); 
		values.put("publisher_id", publisher_id); 
		values.put("updated_at", updated_at); 
		return values;
	}
	
	/**
	 * Gson writes every field, including _id and the fields that the query-built constructors
	 * leave null.
	 */
	@Override
	public String toString() {
		Gson gson = new Gson();

		return gson.toJson(this);
	}
}
