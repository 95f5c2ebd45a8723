/*
 * Reads and writes rows of a key/value configuration table served by a content provider at
 * CONTENT_URI. Readers query with PROJECTION and build each entry from columns 1 to 4 by position.
 * updateConfig upserts by key: it looks the key up through getConfig, then inserts or updates, and
 * then calls DeviceUtils.reloadDeviceData. updateLastSyncTime stores the current epoch seconds
 * through that same upsert. toString emits Gson JSON, and Gson leaves out the transient _id, type
 * and extras fields by default.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.lib.utils.DeviceUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class ConfigEntry implements Serializable {
	private static final long serialVersionUID = 97149441973002923L;

	public ConfigEntry(String key, String value, String type, String extras) {
		this.key = key;
		this.value = value;
		this.type = type;
		this.extras = extras;
	}

	public ConfigEntry() {
	}

	private static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.configcontentprovider";
	private static final String TABLE_NAME = "config";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	/**
	 * Readers take columns by position, so index 1 is key, 2 value, 3 type and 4 extras;
	 * reordering these names shifts every field they fill.
	 */
	public static String[] PROJECTION = { "_id", "key", "value", "type",
			"extras", };

	/**
	 * Transient fields are dropped by Java serialization and by Gson. No reader here sets _id.
	 */
	transient int _id;
	public String key;
	public String value;
	public transient String type;
	public transient String extras;

	/**
	 * Returns null when the provider gives no cursor. It returns a list that may be partial if an
	 * exception is thrown after the list is created.
	 */
	public static ArrayList<ConfigEntry> getConfigs(Context ctx, boolean includeZero) {
		Cursor c = null;
		ArrayList<ConfigEntry> configs = null;
		try {
			c = ctx.getContentResolver().query(CONTENT_URI, PROJECTION, null,
					null, null);

			if (c == null) {
				return null;
			}
			configs = new ArrayList<ConfigEntry>();
			if (c.moveToFirst()) {
				do {
					ConfigEntry entry = new ConfigEntry(c.getString(1),
							c.getString(2), c.getString(3), c.getString(4));
					String s=entry.key;
					// With includeZero, a key such as "inbox_messages" gets value "0", while
					// "inbox_messages_device" keeps its stored value.
					if(includeZero){
						if((s.contains("_messages")) && (!s.contains("_device")))
							entry.value = "0";
					}
					configs.add(entry);
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return configs;
	}

	/**
	 * Gives the first row whose key matches, or null when there is no row, no cursor or an
	 * exception. updateConfig treats any of these nulls as "insert".
	 */
	private static ConfigEntry getConfig(Context ctx, String key) {
		Cursor c = null;
		ConfigEntry entry = null;

		try {
			c = ctx.getContentResolver().query(CONTENT_URI, PROJECTION,
					"key=?", new String[] { key }, null);

			if (c == null) {
				return null;
			}
			if (c != null && c.moveToFirst()) {

				entry = new ConfigEntry(c.getString(1), c.getString(2),
						c.getString(3), c.getString(4));

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return entry;
	}

	public static ContentValues getContentValues(ConfigEntry configEntry) {
		ContentValues values = new ContentValues();
		values.put("key", configEntry.key);
		values.put("value", configEntry.value);
		values.put("type", configEntry.type);
		values.put("extras", configEntry.extras);
		return values;
	}

	/**
	 * Returns -1 when the provider gives no cursor, 0 if the query throws, and otherwise the row
	 * count.
	 */
	public static int getNumOfRows(Context ctx) {
		int _counter = 0;
		Cursor c = null;
		try {
			c = ctx.getContentResolver().query(CONTENT_URI, PROJECTION, null,
					null, null);

			if (c == null) {
				return -1;
			}
			_counter = c.getCount();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return _counter;
	}

	/**
	 * The query runs outside the try, so exceptions it throws reach the caller. A null cursor
	 * gives null, and no matches give an empty Vector.
	 */
	public static Vector<ConfigEntry> getWifiConfigs(Context ctx) {
		Vector<ConfigEntry> vConfigEntry = new Vector<ConfigEntry>();
		Cursor c;
		c = ctx.getContentResolver().query(CONTENT_URI, PROJECTION, "type=?",
				new String[] { "wifi" }, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					do {
						ConfigEntry configEntry;
						configEntry = new ConfigEntry(c.getString(1), c
								.getString(2), c.getString(3), c.getString(4));
						vConfigEntry.add(configEntry);
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} else {
			vConfigEntry = null;
		}
		return vConfigEntry;
	}

	/**
	 * The type argument becomes the key, and the type column is "lastSyncTime". For example, type
	 * "books" at 1700000000500 ms stores value "1700000000".
	 */
	public static void updateLastSyncTime(Context ctx, String type) {
		ConfigEntry ce = new ConfigEntry(type, "" + getCurrentTimeInSeconds(),
				"lastSyncTime", null);
		updateConfig(ctx, ce);
	}

	private static long getCurrentTimeInSeconds() {
		// Integer division drops the millisecond remainder.
		return (Calendar.getInstance().getTimeInMillis() / 1000);
	}

	public static void updateConfig(Context ctx, ConfigEntry ce) {
		if (getConfig(ctx, ce.key) == null) {
			ctx.getContentResolver().insert(CONTENT_URI,
					getContentValues(ce));
		} else {
			ctx.getContentResolver().update(CONTENT_URI,
					getContentValues(ce), "key=?", new String[] { ce.key });
		}
		// Runs after every insert or update.
		DeviceUtils.reloadDeviceData(ctx);
	}

	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
