package com.altelin.android.constants;

/**
 * The builds (brands) the code tells apart; Constants.BUILD_NAME says which one this is.
 */
public enum BuildName {
    GENERIC, NIIT, MSG, ORIENT_BLACK_SWAN, OXFORD_FAZAR, CENGAGE, COURSE_PREP, ACE, ACE_DLP, GT, AAKASH, BOOKDEN
}
