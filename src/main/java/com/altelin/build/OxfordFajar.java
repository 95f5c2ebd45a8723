/*
 * Defines the build settings for the variant whose BuildName is OXFORD_FAZAR. Its fields cover
 * switches, labels, package, colours, menus and a store object. It labels chapters "CONTENTS"
 * rather than "CHAPTERS" and uses LOGIN_FLOW 2. It keeps the Generic build's app name "Ignitor"
 * and has the longest menus of these variants.
 */
package com.altelin.build;

import com.altelin.android.constants.BuildName;
import com.altelin.store.AbstractStore;
import com.altelin.store.OxfordFajarStore;

public interface OxfordFajar extends PackageNames
{
    boolean ENABLE_LIVEPAGE_PLAYLIST = true;
    boolean CLOSE_NAVIGATION_DRAWER = true;
    String CHAPTERS_NAME = "CONTENTS";
    String TOPICS_NAME = "TOPICS";
    String DEFAULT_VIDEO_PASSWORD = "<VIDEO_PASSWORD>";

    String PACKAGE_NAME = "com.b2c.oxfordfajar";
    /**
     * Must match PACKAGE_NAME, whose value it repeats.
     */
    String PROFILE_PIC_LOCATION = "/data/data/com.b2c.oxfordfajar";
    String DASHBOARD_URL_PATH = "";
    String PARENT_LOGIN_URL_PATH = "";
    String APPLICATION_NAME = "Ignitor";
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
    int LOGIN_FLOW = 2;
    String PROGRESS_BAR_BACKGROUND = "#CCCCCC";
    String PROGRESS_BAR_PROGRESS = "#999999";

    /**
     * Created once, when the interface is initialized. Reading BUILD_NAME or a menu array triggers
     * that, because they are not compile-time constants.
     */
    AbstractStore store = new OxfordFajarStore();

    /**
     * the Build Name
     */
    BuildName BUILD_NAME = BuildName.OXFORD_FAZAR;

    /**
     * Seven student entries. The teacher list below has nine: it drops "Store", adds "Scan
     * QrCode", "Portal" and "Dashboard", and moves "Redeem" ahead of "Profile". The blank line
     * before the closing brace does not change the array.
     */
    String[] NAVIGATION_MENU_ITEMS = new String[]
            {
                    "Notes",
                    "Store",
                    "Profile",
                    "Redeem",
                    "Settings",
                    "Contact Us",
                    "Logout"

            };

    String[] NAVIGATION_MENU_ITEMS_TEACHER = new String[]
            {
                    "Notes",
                    "Redeem",
                    "Profile",
                    "Settings",
                    "Scan QrCode",
                    "Portal",
                    "Dashboard",
                    "Contact Us",
                    "Logout"
            };

    /**
     * "#002147" is red 0x00 = 0, green 0x21 = 33, blue 0x47 = 71. THEME_COLOR_13 and 14 differ
     * from the Generic build's values.
     */
    String THEME_COLOR_1 = "#002147";
    String THEME_COLOR_2 = "#00142b";
    String THEME_COLOR_3 = "#7D848A";
    String THEME_COLOR_4 = "#68a1db";
    String THEME_COLOR_5 = "#4e4e4e";
    String THEME_COLOR_6 = "#e7e9ee";
    String THEME_COLOR_7 = "#bcbdbf";
    String THEME_COLOR_8 = "#ec5564";
    String THEME_COLOR_9 = "#63b4e3";
    String THEME_COLOR_10 = "#4CAF50";
    String THEME_COLOR_11 = "#cccccc";
    String THEME_COLOR_12 = "#A9A9A9";
    String THEME_COLOR_13 = "#39b998";
    String THEME_COLOR_14 = "#9965cc";

    /**
     * The three class paths below all start with this package and name the same class.
     */
    String TOPIC_BROWSER_PACKAGE_NAME = "com.mytopicbrowser";
    String TOPIC_BROWSER_HOMEWORK_CLASS_PATH = "com.mytopicbrowser.SampleHitBooks";
    String TOPIC_BROWSER_TEST_SCREEN_CLASS_PATH = "com.mytopicbrowser.SampleHitBooks";
    String TOPIC_BROWSER_HITBOOKS_CLASS_PATH = "com.mytopicbrowser.SampleHitBooks";

}
