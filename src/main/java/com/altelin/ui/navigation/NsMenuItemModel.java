package com.altelin.ui.navigation;

/**
 * One row of the side drawer: the same as com.altelin.ignitor.navigation.NsMenuItemModel.
 */
public class NsMenuItemModel extends com.altelin.ignitor.navigation.NsMenuItemModel {

    public NsMenuItemModel(String title, int iconRes) {
        super(title, iconRes);
    }
}
