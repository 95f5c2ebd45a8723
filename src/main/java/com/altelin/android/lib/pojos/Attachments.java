package com.altelin.android.lib.pojos;

/**
 * One attachment of a message as the server sends it: a test's time window or a file.
 */
public class Attachments {

    public TestInfo test_info;

    public FileInfo file_info;
}
