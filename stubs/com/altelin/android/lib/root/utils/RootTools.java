package com.altelin.android.lib.root.utils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the device's root shell (RootTools). This device has no root shell, so every shell
 * command is refused with RootToolsException, as on an unrooted device; free space is read from
 * the file system for real.
 */
public class RootTools {

    public static List<String> sendShell(String command, int timeout)
            throws IOException, RootToolsException, TimeoutException {
        throw new RootToolsException("no root shell on this device");
    }

    public static List<String> sendShell(String[] commands, int sleepTime, Object result, boolean useRoot, int timeout)
            throws IOException, RootToolsException, TimeoutException {
        throw new RootToolsException("no root shell on this device");
    }

    /** Whether the file system holding path has at least size bytes free. */
    public static boolean hasEnoughSpace(long size, String path) {
        return new File(path).getUsableSpace() >= size;
    }
}
