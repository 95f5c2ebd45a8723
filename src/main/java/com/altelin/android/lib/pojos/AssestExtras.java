package com.altelin.android.lib.pojos;

import com.google.gson.Gson;

/**
 * The extras JSON of a message asset; state is "DOWNLOADED" once its file is on the device.
 */
public class AssestExtras {

    public String state;

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
