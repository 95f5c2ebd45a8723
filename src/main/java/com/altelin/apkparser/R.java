package com.altelin.apkparser;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 2131558417;
        public static final int AppTheme = 2131558600;
    }
    
    public static final class string {
        public static final int app_name = 2131362001;
    }
    
    public static final class drawable {
        public static final int ic_launcher = 2130838433;
    }
}
