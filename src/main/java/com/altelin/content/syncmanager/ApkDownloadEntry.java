package com.altelin.content.syncmanager;

/**
 * One application in the "apps" list of the update check (/altelin_build_update.json): the file
 * to download, its md5 (file_hash, the download's request id) and size.
 */
public class ApkDownloadEntry {
    public String file_hash;
    public String file_name;
    public String file_url;
    public long file_size;
}
