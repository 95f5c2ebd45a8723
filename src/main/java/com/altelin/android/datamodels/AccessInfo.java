package com.altelin.android.datamodels;

import annotations.Column;

/**
 * One licence row of the access_info table: the grant of a book, a course book or a single item
 * (guid) to the signed-in user. Dates are in seconds; positions in milliseconds. A demo allows
 * numberOfTimes views between startPosition and endPosition once the window is over.
 */
public class AccessInfo {

    public enum LicenseStatus {
        LICENSED, NOT_STARTED, EXPIRED, NOT_LICENSED
    }

    public static final String TABLE_NAME = "access_info";

    @Column(key = "PRIMARY_KEY_AUTO_INCREMENT", value = "_id")
    public int id;

    @Column("user_id")
    public String userId;

    @Column("guid")
    public String guid;

    @Column("start_date")
    public long startDate;

    @Column("end_date")
    public long endDate;

    @Column("start_position")
    public long startPosition;

    @Column("end_position")
    public long endPosition;

    @Column("no_of_times")
    public int numberOfTimes;

    @Column("view_count")
    public int viewCount;

    @Column("type")
    public String type;

    @Column("assigned_via")
    public String assignedVia;

    @Column("on_store")
    public int onStore;

    @Column("purchased_guid")
    public String purchasedGuid;

    @Column("purchase_options")
    public String purchaseOptions;

    @Column("prerequsite")
    public String prerequisite;

    /** "true" while the grant is current; a sync sets every row "false" before writing its own. */
    @Column("is_enabled")
    public String isEnabled;

    @Column("book_id")
    public String bookId;

    @Column("date_created")
    public long dateCreated;

    public AccessInfo() {
    }

    /** The state of this grant now. */
    public LicenseStatus getAccessForGuid() {
        return getAccessForGuid(System.currentTimeMillis());
    }

    /**
     * The state of this grant at the given time (milliseconds): NOT_LICENSED when it is not an
     * enabled grant, NOT_STARTED before startDate, EXPIRED after endDate, else LICENSED. Both ends
     * of the window count as inside it.
     */
    public LicenseStatus getAccessForGuid(long timeInMillis) {
        if (!"true".equalsIgnoreCase(isEnabled)) {
            return LicenseStatus.NOT_LICENSED;
        }
        if (timeInMillis < startDate * 1000) {
            return LicenseStatus.NOT_STARTED;
        }
        if (timeInMillis > endDate * 1000) {
            return LicenseStatus.EXPIRED;
        }
        return LicenseStatus.LICENSED;
    }

    /** True while the grant is licensed now. */
    public boolean hasAccess() {
        return getAccessForGuid() == LicenseStatus.LICENSED;
    }
}
