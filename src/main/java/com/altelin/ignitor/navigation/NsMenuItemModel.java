package com.altelin.ignitor.navigation;

/**
 * One row of the side drawer: its title, its icon (0 for none) and an unread counter (shown when
 * above 0).
 */
public class NsMenuItemModel {

    public String title;
    public int iconRes;
    public int counter;

    public NsMenuItemModel(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
