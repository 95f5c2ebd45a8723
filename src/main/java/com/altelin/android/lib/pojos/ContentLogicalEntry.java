/*
 * Models a node in a tree of content items whose id (the "uri" column) is a slash-separated path,
 * stored in two provider tables: a static one at CONTENT_URI and a dynamic one at
 * DYNAMIC_CONTENT_URI. getContentLogical and getContentLogicalWhere query the dynamic table first
 * and fall back to the static one. getParent and the class-filtered child lists read one table
 * each. Entries are built from cursor columns by position through the 14-argument constructor, and
 * getValues maps fields back to column names for inserts and updates. Methods that return a Cursor
 * hand it over open, and the caller must close it.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.content.providers.EdutorcontentlogicalContentProvider;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ContentLogicalEntry {
	private static final String DYNAMIC_AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.edutorcontentlogicaldynamiccontentprovider";
	private static final String DYNAMIC_TABLE_NAME = "edutorcontentlogicaldynamic";
	/**
	 * Cursor readers below take columns by position from this array. They read indices 1 to 12, 14
	 * and 16, and never index 13, so extras stays null on every entry they build. Reordering or
	 * inserting names shifts every field they fill.
	 */
	public static String[] PROJECTION = { "_id", "uri", "description",
			"post_requisite", "pre_requisite", "acl", "passwd", "is_locked",
			"class", "rating", "play_order", "params", "status", "extras",
			"name", "uid", "updated_at", "price", "tags", "book_id",
			"is_content", "is_assessment", "is_homework",
			"show_in_live_page", "show_in_toc", "glossary_meaning", "guid",
			"target_guid", "parent_guid", "src", "is_streamable", "file_type" };
	/**
	 * Static table URI, taken from the provider class.
	 */
	public static final Uri CONTENT_URI = EdutorcontentlogicalContentProvider.CONTENT_URI;
	public static final Uri DYNAMIC_CONTENT_URI = Uri.parse("content://"
			+ DYNAMIC_AUTHORITY + "/" + DYNAMIC_TABLE_NAME);
	/**
	 * None of the readers or constructors here set _id, guid, price or tags, so they keep their
	 * defaults unless assigned directly.
	 */
	public int _id;
	public String guid;
	/**
	 * Holds the "uri" column: the slash-separated path that parent and child lookups split on.
	 */
	public String id;
	public String description;
	public String pre_requisite;
	public String post_requisite;
	public String acl;
	/**
	 * Only the no-argument constructor keeps "-1"; every other constructor overwrites passwd.
	 */
	public String passwd = "-1";
	public int locked;
	public String classType;
	public long rating;
	public int playorder;
	public String params;
	public int status;
	public String displayname;
	public String uid;
	public long updated_at;
	public String extras;
	public float price;
	public String tags;

	/**
	 * Package-private. Fields other than passwd stay at zero or null.
	 */
	ContentLogicalEntry() {

	}

	/**
	 * Defaults for a new node: acl "all", rating 10, and every other field zero or null.
	 */
	public ContentLogicalEntry(String id) {
		this.pre_requisite = null;
		this.acl = "all";
		this.passwd = null;
		this.locked = 0;
		this.classType = null;
		this.rating = 10;
		this.playorder = 0;
		this.params = null;
		this.id = id;
		this.extras = null;
		this.displayname = null;
		this.status = 0;
		this.uid = null;
		this.updated_at = 0;
		this.description = null;
		this.price = 0.0f;
		this.tags = null;
		this.post_requisite = null;
	}

	/**
	 * Readers pass column 3 (post_requisite) as post_req and column 4 (pre_requisite) as pre_req,
	 * matching this parameter order. acl is always set to "all", and extras stays null.
	 */
	public ContentLogicalEntry(String id, String desc, String post_req,
			String pre_req, String acl, String passwd, int lock, String cls,
			long rating, int playorder, String params, int status,
			String displayname, long updated_at) {
		this.id = id;
		this.description = desc;
		this.pre_requisite = pre_req;
		this.post_requisite = post_req;
		this.acl = "all";
		this.passwd = passwd;
		this.locked = lock;
		this.classType = cls;
		this.rating = rating;
		this.playorder = playorder;
		this.params = params;
		this.displayname = displayname;
		this.status = status;
		this.uid = null;
		this.updated_at = updated_at;
	}

	/**
	 * Same as the 14-argument constructor, but also stores extras.
	 */
	public ContentLogicalEntry(String id, String desc, String post_req,
			String pre_req, String acl, String passwd, int lock, String cls,
			long rating, int playorder, String params, int status,
			String displayname, long updated_at, String extras) {
		this.id = id;
		this.description = desc;
		this.pre_requisite = pre_req;
		this.post_requisite = post_req;
		this.acl = "all";
		this.passwd = passwd;
		this.locked = lock;
		this.classType = cls;
		this.rating = rating;
		this.playorder = playorder;
		this.params = params;
		this.displayname = displayname;
		this.status = status;
		this.uid = null;
		this.updated_at = updated_at;
		this.extras = extras;
	}

	/**
	 * True only when the dynamic table has a row with this uri and status "4". A null cursor gives
	 * false.
	 */
	public static boolean checkNew(Context ctx, String id) {
		Cursor c;

		c = ctx.getContentResolver().query(DYNAMIC_CONTENT_URI, PROJECTION,
				"uri=? AND status=?", new String[] { id, "4" }, null);

		if (c == null)
			return false;
		else if (c.moveToFirst()) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}

	/**
	 * Returns the open cursor, or null, exactly as the provider gives it. The caller closes it.
	 */
	public static Cursor queryFromStatic(Context ctx, String where_clause,
			String[] arg) {
		Cursor c;

		c = ctx.getContentResolver().query(CONTENT_URI, PROJECTION,
				where_clause, arg, null);
		return c;

	}

	public static Cursor queryFromDynamic(Context ctx, String where_clause,
			String[] arg) {
		Cursor c;

		c = ctx.getContentResolver().query(DYNAMIC_CONTENT_URI, PROJECTION,
				where_clause, arg, null);
		return c;

	}

	/**
	 * Column 14 (name) fills displayname and column 16 fills updated_at. A dynamic match wins.
	 * Otherwise the static table is tried, and null means neither table has the id.
	 */
	public static ContentLogicalEntry getContentLogical(Context ctx, String id) {
		ContentLogicalEntry element = null;
		Cursor c;

		// Fetch cursor object for passed content id.
		c = ctx.getContentResolver().query(DYNAMIC_CONTENT_URI, PROJECTION,
				"uri=?", new String[] { id }, null);
		// A null dynamic cursor skips straight to the static lookup.
		if (c != null) {
			if (c.moveToFirst()) {

				element = new ContentLogicalEntry(c.getString(1),
						c.getString(2), c.getString(3), c.getString(4),
						c.getString(5), c.getString(6), c.getInt(7),
						c.getString(8), c.getLong(9), c.getInt(10),
						c.getString(11), c.getInt(12), c.getString(14),
						c.getLong(16));
				c.close();
				return element;
			} else {
				c.close();
			}
		}
		// get values from static table, specific id
		c = ctx.getContentResolver().query(CONTENT_URI, PROJECTION, "uri=?",
				new String[] { id }, null);
		if (c == null) {
			return null;
		} else {
			if (c.moveToFirst()) {

				element = new ContentLogicalEntry(c.getString(1),
						c.getString(2), c.getString(3), c.getString(4),
						c.getString(5), c.getString(6), c.getInt(7),
						c.getString(8), c.getLong(9), c.getInt(10),
						c.getString(11), c.getInt(12), c.getString(14),
						c.getLong(16));
				c.close();
				return element;
			} else {
				c.close();
				return null;
			}
		}

	}

	/**
	 * The parent id is this id up to its last '/', so "a/b/c" looks up "a/b", in the static table
	 * only. An id with no '/' has no parent, and gives null.
	 */
	public ContentLogicalEntry getParent(Context ctx) {
		ContentLogicalEntry entry = null;
		int lastSlash = 0;
		String parentid = null;
		Cursor cursor;
		// A trailing slash counts too: "a/b/" looks up "a/b".
		lastSlash = this.id.lastIndexOf('/');
		parentid = lastSlash < 0 ? null : this.id.substring(0, lastSlash);
		if (parentid != null) {
			cursor = ctx.getContentResolver().query(CONTENT_URI, PROJECTION,
					"uri=?", new String[] { parentid }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					entry = new ContentLogicalEntry(cursor.getString(1),
							cursor.getString(2), cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6), cursor.getInt(7),
							cursor.getString(8), cursor.getLong(9), cursor.getInt(10),
							cursor.getString(11), cursor.getInt(12), cursor.getString(14),
							cursor.getLong(16));

					cursor.close();
					return entry;
				}
				cursor.close();
				return null;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * LIKE id% matches every row that starts with the id, for example "a/bc/d" and "a/b/c/d" when
	 * id is "a/b". The Java check keeps a row only when the text before its last '/' equals the id
	 * ignoring case, so "a/b/c" is kept and both of those are dropped.
	 */
	public ArrayList<ContentLogicalEntry> getChilds(Context ctx, String className) {
		ArrayList<ContentLogicalEntry> childNavPoints = new ArrayList<ContentLogicalEntry>();
		Cursor cursor;

		// entries under this uri with the given class; only direct children are kept
		cursor = ctx.getContentResolver().query(CONTENT_URI, PROJECTION,
				"uri LIKE ? AND class=?", new String[] { this.id + "%", className },
				null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					if (cursor.getString(1).lastIndexOf("/") >= 0
							&& cursor.getString(1)
							.substring(0,
									(cursor.getString(1).lastIndexOf("/")))
							.equalsIgnoreCase(this.id))
						childNavPoints.add(new ContentLogicalEntry(cursor
								.getString(1), cursor.getString(2), cursor.getString(3),
								cursor.getString(4), cursor.getString(5), cursor
										.getString(6), cursor.getInt(7), cursor
										.getString(8), cursor.getLong(9), cursor
										.getInt(10), cursor.getString(11), cursor
										.getInt(12), cursor.getString(14), cursor
										.getLong(16)));
				} while (cursor.moveToNext() == true);
			}
			cursor.close();
		}
		return childNavPoints;
	}

	/**
	 * Same direct-child filtering as getChilds, but against the dynamic table. Note the "class= ?"
	 * spacing in the clause.
	 */
	public ArrayList<ContentLogicalEntry> getDynamicChilds(Context ctx, String className) {
		ArrayList<ContentLogicalEntry> childNavPoints = new ArrayList<ContentLogicalEntry>();
		Cursor cursor;

		// entries under this uri with the given class; only direct children are kept
		cursor = ctx.getContentResolver().query(DYNAMIC_CONTENT_URI, PROJECTION,
				"uri LIKE ? AND class= ?", new String[] { this.id + "%", className },
				null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					if (cursor.getString(1).lastIndexOf("/") >= 0
							&& cursor.getString(1)
							.substring(0,
									(cursor.getString(1).lastIndexOf("/")))
							.equalsIgnoreCase(this.id))
						childNavPoints.add(new ContentLogicalEntry(cursor
								.getString(1), cursor.getString(2), cursor.getString(3),
								cursor.getString(4), cursor.getString(5), cursor
										.getString(6), cursor.getInt(7), cursor
										.getString(8), cursor.getLong(9), cursor
										.getInt(10), cursor.getString(11), cursor
										.getInt(12), cursor.getString(14), cursor
										.getLong(16)));
				} while (cursor.moveToNext() == true);
			}
			cursor.close();
		}
		return childNavPoints;
	}

	/**
	 * Unlike the class-filtered overload, this returns every row whose uri starts with the id,
	 * including the node itself and deeper descendants. The caller closes the cursor.
	 */
	public Cursor getDynamicChilds(Context ctx) {
		return ctx.getContentResolver().query(DYNAMIC_CONTENT_URI, PROJECTION,
				"uri LIKE ?", new String[] { this.id + "%" }, null);
	}

	/**
	 * Ignores this.id. It matches uris starting with classID + "/" that also contain "/" +
	 * subjectNameID + "/", and whose class is one of the four assessment kinds. For example,
	 * classID "c10" and subject "phy" match "c10/phy/ch1".
	 */
	public Cursor getDynamicChildsTest(Context ctx,String classID, String subjectNameID) {
		return ctx.getContentResolver().query(DYNAMIC_CONTENT_URI, PROJECTION,
				"uri LIKE ? and uri LIKE ? and ( class=? or class=? or class=? or class=?)", 
				new String[] {classID+"/%","%/"+subjectNameID+"/%","assessment-iit", "assessment-mock", "assessment-practice-tests", "assessment-subjective-test"}, null);
	}

	/**
	 * Static-table counterpart of getDynamicChilds(ctx), with the same unfiltered prefix match.
	 */
	public Cursor getChilds(Context ctx) {
		return ctx.getContentResolver().query(CONTENT_URI, PROJECTION,
				"uri LIKE ?", new String[] { this.id + "%" }, null);
	}

	
	
	/**
	 * Static-table counterpart of getDynamicChildsTest, with the same filters and the same
	 * disregard of this.id.
	 */
	public  Cursor getChildsTest(Context ctx, String classID, String subjectNameID){
		return ctx.getContentResolver().query(CONTENT_URI, PROJECTION,
				"uri LIKE ? and uri LIKE ? and ( class=? or class=? or class=? or class=?)", 
				new String[] {classID+"/%","%/"+subjectNameID+"/%","assessment-iit", "assessment-mock", "assessment-practice-tests", "assessment-subjective-test"}, null);
	}

	/**
	 * The same where clause and args run against the dynamic table and then the static one. Only
	 * the first row of the first table with a match is used, and null means neither matched.
	 */
	public static ContentLogicalEntry getContentLogicalWhere(Context ctx,
			String where_clause, String[] args) {
		ContentLogicalEntry element = null;

		Cursor c = ctx.getContentResolver().query(DYNAMIC_CONTENT_URI,
				PROJECTION, where_clause, args, null);
		if (c != null) {
			if (c.moveToFirst()) {
				element = new ContentLogicalEntry(c.getString(1), c
						.getString(2), c.getString(3), c.getString(4), c
						.getString(5), c.getString(6), c.getInt(7), c
						.getString(8), c.getLong(9), c.getInt(10), c
						.getString(11), c.getInt(12), c.getString(14), c
						.getLong(16));

				c.close();
				return element;
			} else {
				c.close();
			}
		}

		Cursor cursor = ctx.getContentResolver()
				.query(CONTENT_URI, PROJECTION, where_clause, args, null);

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				element = new ContentLogicalEntry(cursor.getString(1),
						cursor.getString(2), cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6), cursor.getInt(7),
						cursor.getString(8), cursor.getLong(9), cursor.getInt(10),
						cursor.getString(11), cursor.getInt(12), cursor.getString(14),
						cursor.getLong(16));

				cursor.close();
				return element;
			}
			cursor.close();
		}

		return null;

	}

	/**
	 * Writes 17 columns keyed by column name. _id, price and tags are not included, and guid is
	 * written as whatever was assigned directly (null otherwise).
	 */
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("uri", id);
		values.put("description", description);
		values.put("post_requisite", post_requisite);
		values.put("pre_requisite", pre_requisite);
		values.put("acl", acl);
		values.put("passwd", passwd);
		values.put("is_locked", locked);
		values.put("class", classType);
		values.put("rating", rating);
		values.put("play_order", playorder);
		values.put("params", params);
		values.put("status", status);
		values.put("name", displayname);
		values.put("uid", uid);
		values.put("updated_at", updated_at);
		values.put("extras", extras);
		values.put("guid", guid);
		return values;
	}

	/**
	 * Gson serializes every field, because none of them is transient.
	 */
	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
