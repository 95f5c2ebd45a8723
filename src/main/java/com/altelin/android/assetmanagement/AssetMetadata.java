package com.altelin.android.assetmanagement;

import com.altelin.android.constants.FileType;

/**
 * Where an asset's file is and how to open it: src is the file's path (inside the book package
 * when isPackage, else relative to parentPath's content folder), with the asset's ids and type.
 */
public class AssetMetadata {

    public String guid;
    public String src;
    public String parentPath;
    public boolean isPackage;
    public String uri;
    public String bookId;
    public FileType fileType;

    public AssetMetadata() {
    }

    public AssetMetadata(String guid, String src, String parentPath, boolean isPackage, String uri, String bookId, FileType fileType) {
        this.guid = guid;
        this.src = src;
        this.parentPath = parentPath;
        this.isPackage = isPackage;
        this.uri = uri;
        this.bookId = bookId;
        this.fileType = fileType;
    }

    public String getGuid() {
        return guid;
    }

    public String getSrc() {
        return src;
    }

    /** The file's path as the launcher takes it (PHYSICAL_PATH). */
    public String getFilePath() {
        return src;
    }

    public String getParentPath() {
        return parentPath;
    }

    public boolean isPackage() {
        return isPackage;
    }

    public String getUri() {
        return uri;
    }

    public String getBookId() {
        return bookId;
    }

    public FileType getFileType() {
        return fileType;
    }
}
