package com.altelin.timeusermanager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * One login (type 1) or logout (type -1) of the session table as TimeService posts it; toString
 * is its JSON, under the table's column names.
 */
public class SessionEntry {

    @SerializedName("_id")
    public String id;
    @SerializedName("user_id")
    public String userId;
    public String time;
    public String type;

    public SessionEntry(String id, String userId, String time, String type) {
        this.id = id;
        this.userId = userId;
        this.time = time;
        this.type = type;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
