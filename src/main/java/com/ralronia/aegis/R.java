package com.ralronia.aegis;

public final class R {
    public static final class string {
        public static final int app_name = 2131362001;
        public static final int rewind_native = 2131362350;
        public static final int title_activity_player = 2131362448;
        public static final int title_activity_about = 2131362440;
        public static final int action_settings = 2131361992;
        public static final int title_activity_vdo_test = 2131362452;
        public static final int demo_button = 2131362076;
        public static final int finish = 2131362153;
        public static final int start_native = 2131362405;
        public static final int about_ralronia = 2131361986;
        public static final int hello_world = 2131362177;
    }
    public static final class drawable {
        public static final int logo_thumb = 2130838607;
    }
    public static final class color {

        public static final int black_transparent = 2131689641;
        public static final int green_transparent = 2131689743;

    }
    public static final class dimen {
        public static final int activity_vertical_margin = 2131427418;
        public static final  int activity_horizontal_margin = 2131427353;

    }
}
