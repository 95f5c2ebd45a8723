package com.altelin.build;

import com.altelin.android.constants.BuildName;
import com.altelin.store.AbstractStore;
import com.altelin.store.CengageStore;

/**
 * Build profile for the Cengage app (app id com.b2c.cengage).
 */
public interface Cengage extends PackageNames
{
    AbstractStore store = new CengageStore();

    /**
     * the Build Name
     */
    BuildName BUILD_NAME = BuildName.CENGAGE;

    String[] NAVIGATION_MENU_ITEMS = new String[]
            {
                    "Profile",
                    "Store",
                    "Redeem",
                    "Scan QrCode",
                    "Contact Us",
                    "Support",
                    "Logout"
            };

    String[] NAVIGATION_MENU_ITEMS_TEACHER = new String[]
            {
                    "Profile",
                    "Store",
                    "Dashboard",
                    "Support",
                    "Logout"
            };
}
