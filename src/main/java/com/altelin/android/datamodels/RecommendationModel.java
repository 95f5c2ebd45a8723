package com.altelin.android.datamodels;

import annotations.Column;

import java.util.List;

/**
 * A tagged chapter of a book that tests can recommend (row of recommendations). The secondary tags
 * are stored as "|tag1||tag2|".
 */
public class RecommendationModel {

    /** The "tags" JSON of a content row. */
    public static class Tags {
        public String primary;
        public List<String> secondary;
    }

    @Column(key = "PRIMARY_KEY_AUTO_INCREMENT", value = "_id")
    public int id;

    @Column("user_id")
    public String userId;

    @Column("book_id")
    public String bookId;

    @Column("guid")
    public String guid;

    @Column("display_name")
    public String displayName;

    @Column("primary_tag")
    public String primaryTag;

    @Column("secondary_tag")
    public String secondaryTags;

    @Column("date_created")
    public long dateCreated;

    @Column("date_updated")
    public long dateUpdated;

    public RecommendationModel() {
    }
}
