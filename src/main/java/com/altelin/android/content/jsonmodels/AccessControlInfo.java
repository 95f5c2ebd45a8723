package com.altelin.android.content.jsonmodels;

/**
 * The reply of /api/v2/user/accessible_content (read with Gson, field names as keys): the
 * courses and books the user may open, with their access windows (seconds) and, for books, the
 * items inside them with their own windows, positions and view limits.
 */
public class AccessControlInfo {

    public Course[] courses;
    public Book[] books;

    public static class Course {
        public String guid;
        public String name;
        public String assignedVia;
        public String purchasedAt;
        public long starts;
        public long ends;
        public boolean onStore;
        public Book[] books;

        public static class Book {
            public String guid;
            public String infoUrl;
            public String updatedAt;
        }
    }

    public static class Book {
        public String guid;
        public String infoUrl;
        public String assignedVia;
        public String purchasedAt;
        public String updatedAt;
        public long starts;
        public long ends;
        public boolean onStore;
        public Item[] items;

        public static class Item {
            public String guid;
            public String type;
            public String assignedVia;
            public long starts;
            public long ends;
            public long startPosition;
            public long endPosition;
            public int numberOfTimes;
            public boolean onStore;
        }
    }
}
