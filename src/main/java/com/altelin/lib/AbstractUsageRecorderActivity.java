/*
 * Base activity that times how long its content stays in front. Recording starts in onResume, and
 * onPause stops it and stores an entry through UsageRecorder. Subclasses fill mContentUri,
 * mFilePath and mClassType, may set mAllowRecording to false, and supply getFileType for each
 * entry.
 */
package com.altelin.lib;

import android.os.Bundle;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;

public abstract class AbstractUsageRecorderActivity extends AltelinSecureActivity {

    protected UsageRecorder mUsageRecorder;
    protected String mContentUri = "";
    protected String mFilePath = "";
    protected String mClassType = "";
    protected boolean mAllowRecording = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before any onResume or onPause that uses it.
        mUsageRecorder = new UsageRecorder(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mAllowRecording)
            mUsageRecorder.startUsageRecording();
    }

    @Override
    protected void onPause() {
        // Each pause closes the current recording, so each resume–pause pair yields at most one
        // stored entry.
        updateUsageRecording();
        super.onPause();
    }

    protected void updateUsageRecording() {
        // Entries are tagged with the current book's id. With no current book, only class types
        // containing "assessment" are stored, under the fixed id literal below. Otherwise the
        // timing is dropped.
        if(mAllowRecording && AltelinCatalog.getinstance().getCurrentBook() != null)
            mUsageRecorder.stopAndAddUsageEntry(mContentUri, mFilePath, AltelinCatalog.getinstance().getCurrentBook().getBookId(), mClassType, getFileType());
        else if(mAllowRecording && mClassType.contains("assessment"))
            mUsageRecorder.stopAndAddUsageEntry(mContentUri, mFilePath, "00000000-0000-0000-0000-000000000000", mClassType, getFileType());
    }

    /**
     * Does nothing when no book is current.
     */
    protected void updateDefaultProductiveUsageValues() {
        ProductiveUsageEntry usage = new ProductiveUsageEntry(this);
        if(AltelinCatalog.getinstance().getCurrentBook() != null)
            usage.updateDefaultProductiveUsage(this, mContentUri, AltelinCatalog.getinstance().getCurrentBook().getBookId());
    }

    protected abstract String getFileType();
}
