/*
 * Defines the build settings for the variant whose BuildName is ORIENT_BLACK_SWAN: feature
 * switches, labels, package and app name, colours, menus and a store object. Its switch values
 * match the Generic build, including LOGIN_FLOW 0. It differs in its colours and in menus that add
 * "Redeem", with "Store" placed first for students.
 */
package com.altelin.build;

import com.altelin.android.constants.BuildName;
import com.altelin.store.AbstractStore;
import com.altelin.store.OrientBlackSwanStore;

public interface OrientBlackSwan extends PackageNames
{
    boolean ENABLE_LIVEPAGE_PLAYLIST = true;
    boolean CLOSE_NAVIGATION_DRAWER = true;
    String TOPICS_NAME = "TOPICS";
    String CHAPTERS_NAME = "CHAPTERS";
    String DEFAULT_VIDEO_PASSWORD = "<VIDEO_PASSWORD>";

    String PACKAGE_NAME = "com.b2c.orientblackswan";
    /**
     * Built from PACKAGE_NAME's value, so keep the two in step.
     */
    String PROFILE_PIC_LOCATION = "/data/data/com.b2c.orientblackswan";
    String DASHBOARD_URL_PATH = "";
    String PARENT_LOGIN_URL_PATH = "";
    String APPLICATION_NAME = "OrientBlackSwan";
    boolean ALLOW_SCREENSHOT = true;
    boolean SHOW_CHAPTER_INDEX = true;
    boolean SHOW_BOOK_ICON = true;
    boolean ALWAYS_VERIFY_MOBILE = false;
    boolean DISABLE_FORUMS = true;
    String BOOK_SHELF_TEXT = "MY BOOKS";
    boolean SHOW_MARKETING_SCREENS = false;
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
    int LOGIN_FLOW = 0;
    String PROGRESS_BAR_BACKGROUND = "#CCCCCC";
    String PROGRESS_BAR_PROGRESS = "#999999";

    /**
     * One shared instance, created when the interface is initialized. Reading only compile-time
     * constants such as ALLOW_SCREENSHOT does not create it.
     */
    AbstractStore store = new OrientBlackSwanStore();

    /**
     * the Build Name
     */
    BuildName BUILD_NAME = BuildName.ORIENT_BLACK_SWAN;

    /**
     * The student menu lists "Store" before "Profile", while the teacher menu keeps "Profile"
     * first. Both put "Redeem" third.
     */
    String[] NAVIGATION_MENU_ITEMS = new String[]
            {
                    "Store",
                    "Profile",
                    "Redeem",
                    "Join Classroom",
                    "Support",
                    "Logout"
            };

    String[] NAVIGATION_MENU_ITEMS_TEACHER = new String[]
            {
                    "Profile",
                    "Store",
                    "Redeem",
                    "Dashboard",
                    "Support",
                    "Logout"
            };

    /**
     * "#ED1C24" is red 0xED = 237, green 0x1C = 28, blue 0x24 = 36. THEME_COLOR_4, 12, 13 and 14
     * are separate fields sharing "#A40F04", so editing one leaves the other three unchanged.
     */
    String THEME_COLOR_1 = "#ED1C24";
    String THEME_COLOR_2 = "#00142b";
    String THEME_COLOR_3 = "#636363";
    String THEME_COLOR_4 = "#A40F04";
    String THEME_COLOR_5 = "#4e4e4e";
    String THEME_COLOR_6 = "#e7e9ee";
    String THEME_COLOR_7 = "#bcbdbf";
    String THEME_COLOR_8 = "#ec5564";
    String THEME_COLOR_9 = "#63b4e3";
    String THEME_COLOR_10 = "#4CAF50";
    String THEME_COLOR_11 = "#cccccc";
    String THEME_COLOR_12 = "#A40F04";
    String THEME_COLOR_13 = "#A40F04";
    String THEME_COLOR_14 = "#A40F04";

    /**
     * Each class path below is this package plus the same class name.
     */
    String TOPIC_BROWSER_PACKAGE_NAME = "com.mytopicbrowser";
    String TOPIC_BROWSER_HOMEWORK_CLASS_PATH = "com.mytopicbrowser.SampleHitBooks";
    String TOPIC_BROWSER_TEST_SCREEN_CLASS_PATH = "com.mytopicbrowser.SampleHitBooks";
    String TOPIC_BROWSER_HITBOOKS_CLASS_PATH = "com.mytopicbrowser.SampleHitBooks";


}
