package com.altelin.android.ui;

/**
 * A course screen tab's fragment, told when its tab is selected.
 */
public interface CourseScreenTabChangeListener {

    void onFragmentSelected();
}
