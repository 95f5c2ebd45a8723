/*
 * Parses a JSON object into a single BookEntry with Gson and returns null when parsing fails.
 * getBookListFromLastSync reads the same fixed books.json path as BookListReader and parses its
 * text as one BookEntry.
 */
package com.altelin.android.lib.utils;

import com.altelin.android.lib.pojos.BookEntry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class BookReader
{

	public static BookEntry getBookFromJsonString(String bookListJson)
	{
		BookEntry mBookEntry = null;

		try {
			GsonBuilder gsonb = new GsonBuilder();
			Gson mGson = gsonb.create();

			mBookEntry = mGson.fromJson(bookListJson, BookEntry.class);

		} catch (Exception e) {
			// Malformed JSON yields null
		}

		return mBookEntry;

	}

	public static BookEntry getBookListFromLastSync()
	{
		String bookListJson = FileUtils.getFileData("/data/data/com.b2c.cengage/books.json");
		return BookReader.getBookFromJsonString(bookListJson);
	}

}
