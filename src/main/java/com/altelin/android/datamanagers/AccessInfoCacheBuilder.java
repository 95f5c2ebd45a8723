package com.altelin.android.datamanagers;

import com.altelin.android.datamodels.AccessInfo;

import java.util.HashMap;

/**
 * Reads a book's licences once, so the table of contents can look each item up by guid.
 */
public class AccessInfoCacheBuilder {

    public AccessInfoCacheBuilder() {
    }

    /** The user's current grants of the book and of its items, by guid. */
    public HashMap<String, AccessInfo> getCache(String bookId) {
        return AccessControlManager.getGrants(bookId);
    }
}
