package com.altelin.android.lib.pojos;

/**
 * One book of the server's list of the user's books; status 0 means nothing changed.
 */
public class BookStatusEntry {

    public String book_id;

    public int status;
}
