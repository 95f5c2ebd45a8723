/*
 * Defines the build settings for the variant whose BuildName is MSG, with fields of the same kinds
 * as the other variants: switches, labels, package, colours, menus, a store and the build name.
 * Unlike the other variants, it sets ALWAYS_VERIFY_MOBILE to true and gives students and teachers
 * the same two-entry menu.
 */
package com.altelin.build;

import com.altelin.android.constants.BuildName;
import com.altelin.store.AbstractStore;
import com.altelin.store.MSGStore;

public interface MSG extends PackageNames
{
    boolean ENABLE_LIVEPAGE_PLAYLIST = true;
    boolean CLOSE_NAVIGATION_DRAWER = true;
    String CHAPTERS_NAME = "CHAPTERS";
    String TOPICS_NAME = "TOPICS";
    String DEFAULT_VIDEO_PASSWORD = "<VIDEO_PASSWORD>";

    String PACKAGE_NAME = "com.schand.mystudygear";
    /**
     * Ends in PACKAGE_NAME's value, so both must be edited together.
     */
    String PROFILE_PIC_LOCATION = "/data/data/com.schand.mystudygear";
    String DASHBOARD_URL_PATH = "";
    String PARENT_LOGIN_URL_PATH = "";
    String APPLICATION_NAME = "MyStudygear";
    boolean ALLOW_SCREENSHOT = true;
    boolean SHOW_CHAPTER_INDEX = true;
    boolean SHOW_BOOK_ICON = true;
    boolean ALWAYS_VERIFY_MOBILE = true;
    boolean DISABLE_FORUMS = true;
    String BOOK_SHELF_TEXT = "MY BOOKS";
    boolean DISABLE_IIT_TEST_RESULTS = false;
    boolean DISABLE_OLYMPIAD_TEST_RESULTS = false;
    boolean DISABLE_SCREEN_NAME_CHANGE = true;
    boolean OFFICE_365_LOGIN_ENABLED = false;
    boolean SHOW_DEFAULT_LOADING_PAGE = true;
    boolean ASSESSMENT_LANDING_FRAGMENT_ENABLED = true;
    boolean ENABLE_SAVE_AND_SEND_ANNOTATIONS = false;
    boolean ASK_PASSWORD_ON_LOGOUT = false;
    boolean IS_ACE_BUILD = false;

    /**
     * Created once, at interface initialization. Reading BUILD_NAME or either menu array triggers
     * that initialization, because those fields are not compile-time constants.
     */
    AbstractStore store = new MSGStore();

    /**
     * the Build Name
     */
    BuildName BUILD_NAME = BuildName.MSG;

    String[] NAVIGATION_MENU_ITEMS = new String[]
            {
                    "Profile",
                    "Support"
            };

    /**
     * Holds the same two labels as the student list, but as a separate array object, so an edit to
     * one list leaves the other as it is.
     */
    String[] NAVIGATION_MENU_ITEMS_TEACHER = new String[]
            {
                    "Profile",
                    "Support"
            };

    /**
     * Only the first three colours differ from the Generic build. "#ffffff" is full white, with
     * each channel 0xff = 255.
     */
    String THEME_COLOR_1 = "#13b4d7";
    String THEME_COLOR_2 = "#3bade2";
    String THEME_COLOR_3 = "#ffffff";
    String THEME_COLOR_4 = "#ec5564";
    String THEME_COLOR_5 = "#4e4e4e";
    String THEME_COLOR_6 = "#e7e9ee";
    String THEME_COLOR_7 = "#bcbdbf";
    String THEME_COLOR_8 = "#ec5564";
    String THEME_COLOR_9 = "#63b4e3";
    String THEME_COLOR_10 = "#4CAF50";
    String THEME_COLOR_11 = "#cccccc";
    String THEME_COLOR_12 = "#A9A9A9";
    String THEME_COLOR_13 = "#008000";
    String THEME_COLOR_14 = "#BC3CBC";

    String TOPIC_BROWSER_PACKAGE_NAME = "com.mytopicbrowser";
    String TOPIC_BROWSER_HOMEWORK_CLASS_PATH = "com.mytopicbrowser.SampleHitBooks";
    String TOPIC_BROWSER_TEST_SCREEN_CLASS_PATH = "com.mytopicbrowser.SampleHitBooks";
    String TOPIC_BROWSER_HITBOOKS_CLASS_PATH = "com.mytopicbrowser.SampleHitBooks";
    String PROGRESS_BAR_BACKGROUND = "#CCCCCC";
    String PROGRESS_BAR_PROGRESS = "#999999";
}
