package com.google.android.gms.analytics;

/**
 * Stand-in for Google Play services' analytics tracker (see GoogleAnalytics). The app only holds
 * one; nothing makes or uses it.
 */
public final class Tracker {

    private Tracker() {
    }
}
