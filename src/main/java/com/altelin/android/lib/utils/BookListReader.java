/*
 * Turns the JSON array text of a book list into BookStatusEntry objects with Gson.
 * getBookListFromLastSync reads a fixed books.json path through FileUtils and passes the text to
 * the parser, which returns null when parsing fails.
 */
package com.altelin.android.lib.utils;

import com.altelin.android.lib.pojos.BookStatusEntry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class BookListReader
{

	public static BookStatusEntry[] getBookListFromJsonString(String bookListJson)
	{
		BookStatusEntry[] mBookEntryArray = null;

		try {
			GsonBuilder gsonb = new GsonBuilder();
			Gson mGson = gsonb.create();

			// Null or empty input also gives null.
			mBookEntryArray = mGson.fromJson(bookListJson, BookStatusEntry[].class);

		} catch (Exception e) {
			// Malformed JSON yields null
		}

		return mBookEntryArray;

	}

	public static BookStatusEntry[] getBookListFromLastSync()
	{
		String bookListJson = FileUtils.getFileData("/data/data/com.b2c.cengage/books.json");
		return BookListReader.getBookListFromJsonString(bookListJson);
	}

}
