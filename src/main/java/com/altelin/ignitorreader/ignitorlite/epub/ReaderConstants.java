/*
 * Holds shared constants for the EPUB reader: the asset URLs of the reader page, JSON keys for CFI
 * positions and section ids, the keys content provider's URI, request codes and intent extra
 * names.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.net.Uri;

public final class ReaderConstants {
	public final static String READER_SKELETON = "file:///android_asset/readium-shared-js/reader.html";
	public final static String ASSET_PREFIX = "file:///android_asset/readium-shared-js/";
	public static final String END_CFI = "endCfi";
	public static final String START_CFI = "startCfi";
	public static final String ID_REF = "idRef";
	public static final String TABLE_NAME = "keys";
	public static final String AUTHORITY = "com.b2c.cengage.com.altelin.android.content.providers.keyscontentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	public static final int BOOKMARK_REQUEST_CODE = 1;
	public static final int SEARCH_RESULT_REQUEST_CODE = 2;
	public static final String COVER_PAGE_CHAPTER_NAME = "Cover";
	public static final String SEARCH_RESULT = "SearchResult";
	public static final String LAST_SELECTED_RESULT_INDEX = "ResultIndex";;


	/**
	 * The private constructor stops instantiation, so members are used only statically.
	 */
	private ReaderConstants() {
	}
}
