package com.altelin.android.lib.error;

/**
 * Outcome of a server call: success, and the reply body or the error text.
 */
public class Result {

    public boolean isSuccess;
    public String desc;

    public Result(boolean isSuccess, String desc) {
        this.isSuccess = isSuccess;
        this.desc = desc;
    }
}
