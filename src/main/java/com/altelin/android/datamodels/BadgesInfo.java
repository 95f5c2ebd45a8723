package com.altelin.android.datamodels;

import annotations.Column;

/**
 * A badge a user earned on a content item of a book (row of badges_info). is_notified is 1 once
 * the user has been told.
 */
public class BadgesInfo {

    @Column(key = "PRIMARY_KEY_AUTO_INCREMENT", value = "_id")
    public int id;

    @Column("user_id")
    public String userId;

    @Column("badge_name")
    public String badge_name;

    @Column("guid")
    public String guid;

    @Column("book_id")
    public String bookId;

    @Column("is_notified")
    public int is_notified;

    public BadgesInfo() {
    }
}
