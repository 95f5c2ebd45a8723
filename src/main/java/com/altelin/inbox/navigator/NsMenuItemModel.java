package com.altelin.inbox.navigator;

/**
 * One row of the side drawer: the same as com.altelin.ignitor.navigation.NsMenuItemModel.
 */
public class NsMenuItemModel extends com.altelin.ignitor.navigation.NsMenuItemModel {

    public NsMenuItemModel(String title, int iconRes) {
        super(title, iconRes);
    }
}
