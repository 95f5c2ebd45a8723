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

    // The library's view attributes (BarcodeScannerView reads them); ids pinned in res/values/public.xml.
    public final static class styleable {

        public static final int[] BarcodeScannerView = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b };
        public static final int BarcodeScannerView_borderAlpha = 10;
        public static final int BarcodeScannerView_borderColor = 3;
        public static final int BarcodeScannerView_borderLength = 6;
        public static final int BarcodeScannerView_borderWidth = 5;
        public static final int BarcodeScannerView_cornerRadius = 8;
        public static final int BarcodeScannerView_finderOffset = 11;
        public static final int BarcodeScannerView_laserColor = 2;
        public static final int BarcodeScannerView_laserEnabled = 1;
        public static final int BarcodeScannerView_maskColor = 4;
        public static final int BarcodeScannerView_roundedCorner = 7;
        public static final int BarcodeScannerView_shouldScaleToFill = 0;
        public static final int BarcodeScannerView_squaredFinder = 9;
    }
}
