package com.altelin.ui.tools;

import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

/**
 * Replaces the packaged art of views with the chosen theme's: a theme is a folder of pictures
 * under /mnt/sdcard/themes/ named like the drawables they replace.
 */
public class ViewHandler {

    static final String THEMES_DIR = "/mnt/sdcard/themes/";

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** The theme's picture for a drawable name, or null when the theme has none. */
    public static Drawable getThemeDrawable(String entryName) {
        if (entryName == null || AttributeParser.THEME == null || "default".equalsIgnoreCase(AttributeParser.THEME)) {
            return null;
        }
        File dir = new File(THEMES_DIR, AttributeParser.THEME);
        for (String extension : new String[]{".png", ".jpg", ".9.png"}) {
            File file = new File(dir, entryName + extension);
            if (file.isFile()) {
                return Drawable.createFromPath(file.getPath());
            }
        }
        return null;
    }

    /** Gives an inflated view the theme's picture for the background its layout names. */
    public static void handleAttributes(View view, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        int background = attrs.getAttributeResourceValue(ANDROID_NS, "background", 0);
        if (background == 0) {
            return;
        }
        try {
            Drawable themed = getThemeDrawable(view.getResources().getResourceEntryName(background));
            if (themed != null) {
                view.setBackgroundDrawable(themed);
            }
        } catch (Exception e) {
            // not a named resource: the packaged background stays
        }
    }
}
