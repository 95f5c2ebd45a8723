/*
 * Holds one book entitlement and its items for JSON transport. The full constructor copies each
 * scalar, and toString serializes the whole graph with Gson, including the items list. No method
 * here validates or derives any field.
 */
package com.altelin.android.lib.pojos;

import com.google.gson.Gson;

import java.util.List;

public class BookEntry {

    public String bookId;
    public String bookName;
    public String bookUrl;
    public String bookHash;
    /**
     * The constructor copies size, dates and flags unchanged; their units are not fixed here.
     */
    public long bookSize;
    public String bookKey;
    public long bookStartDate;
    public long bookEndDate;
    public String assignedVia;
    public boolean onStore;
    public String purchasedGuid;
    public String bookPurchaseTime;
    public String updatedAt;

    /**
     * Not set by either constructor, so it stays null until a caller assigns it.
     */
    public List<BookItem> items;

    public BookEntry(String bookId, String bookName, String bookUrl,
                     String bookHash, long bookSize, String bookKey,
                     long bookStartDate, long bookEndDate, String assignedVia,
                     boolean onStore, String purchasedGuid, String bookPurchaseTime,
                     String updatedAt) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.bookUrl = bookUrl;
        this.bookHash = bookHash;
        this.bookSize = bookSize;
        this.bookKey = bookKey;
        this.bookStartDate = bookStartDate;
        this.bookEndDate = bookEndDate;
        this.assignedVia = assignedVia;
        this.onStore = onStore;
        this.purchasedGuid = purchasedGuid;
        this.bookPurchaseTime = bookPurchaseTime;
        this.updatedAt = updatedAt;
    }

    public BookEntry() {

    }

    /**
     * A non-static inner class, so any instance needs an enclosing BookEntry.
     */
    public class PurchaseOptions {
        public String currency;
        public long price;
        public String duration;
    }

    /**
     * Static nested, so items can exist without a BookEntry.
     */
    public static class BookItem {
        public String itemId;
        public long itemStartDate;
        public long itemEndDate;
        public String itemType;
        /**
         * Held as a raw string rather than a PurchaseOptions object.
         */
        public String purchaseOptions;
        public String prerequisite;
        public long startPosition;
        public long endPosition;
        public int numberOfTimes;
        /**
         * Not set by the constructor, which assigns only the other thirteen fields.
         */
        public String type;
        public String assignedVia;
        public boolean onStore;
        public String purchasedGuid;
        public String itemPurchaseTime;

        public BookItem(String itemId, long start_date, long end_date,
                        String item_type, String purchaseOptions, String prerequisite,
                        long startPosition, long endPosition,
                        int numberOfTimes, String assignedVia, boolean onStore,
                        String purchasedGuid, String itemPurchaseTime) {
            super();
            this.itemId = itemId;
            this.itemStartDate = start_date;
            this.itemEndDate = end_date;
            this.itemType = item_type;
            this.purchaseOptions = purchaseOptions;
            this.prerequisite = prerequisite;
            this.startPosition = startPosition;
            this.endPosition = endPosition;
            this.numberOfTimes = numberOfTimes;
            this.assignedVia = assignedVia;
            this.onStore = onStore;
            this.purchasedGuid = purchasedGuid;
            this.itemPurchaseTime = itemPurchaseTime;

        }
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        // Gson leaves out null fields by default, so unset values such as a null items list are
        // absent from the output.
        return gson.toJson(this);
    }

}
