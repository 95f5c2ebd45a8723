package com.altelin.ui.tools;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The theme chosen in the settings (the THEME key of the app's theme file). It is read once, when
 * the app starts, so a new choice applies after a restart; "default" means the packaged art.
 */
public class AttributeParser {

    static final String THEME_FILE = "/data/data/com.b2c.cengage/theme";

    public static String THEME = readTheme();

    private static String readTheme() {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(THEME_FILE);
            properties.load(in);
        } catch (Exception e) {
            // no theme chosen
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
        return properties.getProperty("THEME", "default");
    }
}
