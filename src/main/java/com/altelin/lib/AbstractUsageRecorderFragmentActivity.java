package com.altelin.lib;

import android.os.Bundle;

import com.altelin.android.content.AltelinCatalog;

/**
 * The fragment-activity twin of AbstractUsageRecorderActivity: times how long a screen is open,
 * from onResume to onPause, and files the time under the current book. Subclasses set the content
 * fields, and may move on to other content by recording, changing them and starting again.
 */
public abstract class AbstractUsageRecorderFragmentActivity extends AltelinSecureFragmentActivity {

    protected UsageRecorder mUsageRecorder;
    protected String mContentUri = "";
    protected String mFilePath = "";
    protected String mClassType = "";
    protected boolean mAllowRecording = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createUsageRecorderInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startUsageRecording();
    }

    @Override
    protected void onPause() {
        updateUsageRecording();
        super.onPause();
    }

    protected void createUsageRecorderInstance() {
        mUsageRecorder = new UsageRecorder(this);
    }

    protected void startUsageRecording() {
        if (mAllowRecording)
            mUsageRecorder.startUsageRecording();
    }

    /**
     * Saves the time since recording started, under the current book; assessments are filed under
     * the fixed assessment book id. Nothing is saved when neither applies.
     */
    protected void updateUsageRecording() {
        if (mAllowRecording && AltelinCatalog.getinstance().getCurrentBook() != null)
            mUsageRecorder.stopAndAddUsageEntry(mContentUri, mFilePath, AltelinCatalog.getinstance().getCurrentBook().getBookId(), mClassType, getFileType());
        else if (mAllowRecording && mClassType != null && mClassType.contains("assessment"))
            mUsageRecorder.stopAndAddUsageEntry(mContentUri, mFilePath, "00000000-0000-0000-0000-000000000000", mClassType, getFileType());
    }

    protected abstract String getFileType();
}
