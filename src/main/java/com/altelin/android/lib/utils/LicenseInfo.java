package com.altelin.android.lib.utils;

/**
 * Whether a book's licence is valid today, and the message to show when it is not.
 */
public class LicenseInfo {

    private boolean licenseStatus;
    private String message;

    public boolean isLicenseStatus() {
        return licenseStatus;
    }

    public void setLicenseStatus(boolean licenseStatus) {
        this.licenseStatus = licenseStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
