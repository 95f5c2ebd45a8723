package me.dm7.barcodescanner.core;

public final class R {

    public final static class color {

        public static final int viewfinder_border = 2131689893;
        public static final int viewfinder_laser = 2131689894;
        public static final int viewfinder_mask = 2131689895;
    }

    public final static class id {

        public static final int camera_preview = 2131887437;
        public static final int view_finder_view = 2131887438;
    }

    public final static class integer {

        public static final int viewfinder_border_length = 2131492864;
        public static final int viewfinder_border_width = 2131492865;
    }

    public final static class layout {

        public static final int merge_camera_preview_view_finder = 2130968897;
    }
}
