/*
 * Defines the build settings for the NIIT variant as interface constants plus a store object, its
 * BuildName and two menu label arrays. It differs from the Generic build in its package, its app
 * name, SHOW_MARKETING_SCREENS turned on, LOGIN_FLOW set to 1, and menus that add "Privacy Policy"
 * and, for teachers, "Scan QrCode".
 */
package com.altelin.build;

import com.altelin.android.constants.BuildName;
import com.altelin.store.AbstractStore;
import com.altelin.store.NiitStore;

public interface NIIT extends PackageNames
{
    boolean ENABLE_LIVEPAGE_PLAYLIST = true;
    boolean CLOSE_NAVIGATION_DRAWER = true;
    String CHAPTERS_NAME = "CHAPTERS";
    String TOPICS_NAME = "TOPICS";
    String DEFAULT_VIDEO_PASSWORD = "<VIDEO_PASSWORD>";

    String PACKAGE_NAME = "com.b2c.niit";
    /**
     * Repeats PACKAGE_NAME's value, so a package change must update both.
     */
    String PROFILE_PIC_LOCATION = "/data/data/com.b2c.niit";
    String DASHBOARD_URL_PATH = "";
    String PARENT_LOGIN_URL_PATH = "";
    String APPLICATION_NAME = "Nguru";
    boolean ALLOW_SCREENSHOT = true;
    boolean SHOW_CHAPTER_INDEX = true;
    boolean SHOW_BOOK_ICON = true;
    boolean ALWAYS_VERIFY_MOBILE = false;
    boolean DISABLE_FORUMS = true;
    String BOOK_SHELF_TEXT = "MY BOOKS";
    boolean SHOW_MARKETING_SCREENS = true;
    boolean DISABLE_IIT_TEST_RESULTS = false;
    boolean DISABLE_OLYMPIAD_TEST_RESULTS = false;
    boolean DISABLE_SCREEN_NAME_CHANGE = true;
    boolean OFFICE_365_LOGIN_ENABLED = false;
    boolean SHOW_DEFAULT_LOADING_PAGE = true;
    boolean ASSESSMENT_LANDING_FRAGMENT_ENABLED = true;
    boolean ENABLE_SAVE_AND_SEND_ANNOTATIONS = false;
    boolean ASK_PASSWORD_ON_LOGOUT = false;
    boolean IS_ACE_BUILD = false;

    // Selects which login flow variant the app uses.
    int LOGIN_FLOW = 1;
    String PROGRESS_BAR_BACKGROUND = "#CCCCCC";
    String PROGRESS_BAR_PROGRESS = "#999999";

    /**
     * Non-constant fields are initialized in textual order when the interface is first
     * initialized, so this store exists before BUILD_NAME and the menu arrays are assigned.
     */
    AbstractStore store = new NiitStore();

    /**
     * the Build Name
     */
    BuildName BUILD_NAME = BuildName.NIIT;

    String[] NAVIGATION_MENU_ITEMS = new String[]
            {
                    "Profile",
                    "Join Classroom",
                    "Privacy Policy",
                    "Support",
                    "Logout"
            };

    /**
     * Has six entries against the student menu's five. "Scan QrCode" is second, and "Dashboard"
     * stands where the student list has "Join Classroom".
     */
    String[] NAVIGATION_MENU_ITEMS_TEACHER = new String[]
            {
                    "Profile",
                    "Scan QrCode",
                    "Dashboard",
                    "Privacy Policy",
                    "Support",
                    "Logout"
            };

    /**
     * Uses the same fourteen colours as the Generic build. For example, "#4CAF50" is red 0x4C =
     * 76, green 0xAF = 175, blue 0x50 = 80.
     */
    String THEME_COLOR_1 = "#3f51b5";
    String THEME_COLOR_2 = "#1a237e";
    String THEME_COLOR_3 = "#8c9eff";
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

    /**
     * All three class paths below begin with this package and name the same class.
     */
    String TOPIC_BROWSER_PACKAGE_NAME = "com.mytopicbrowser";
    String TOPIC_BROWSER_HOMEWORK_CLASS_PATH = "com.mytopicbrowser.SampleHitBooks";
    String TOPIC_BROWSER_TEST_SCREEN_CLASS_PATH = "com.mytopicbrowser.SampleHitBooks";
    String TOPIC_BROWSER_HITBOOKS_CLASS_PATH = "com.mytopicbrowser.SampleHitBooks";

}
