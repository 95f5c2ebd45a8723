package com.altelin.android.lib.root.utils;

/**
 * Stand-in for the root shell library's exception (see RootTools).
 */
public class RootToolsException extends Exception {

    public RootToolsException(String message) {
        super(message);
    }
}
