package com.altelin.buildconfig;

public final class R {
 
	public static final class style {
		public static final int AppBaseTheme=0x7f0d0011;
		public static final int AppTheme=0x7f0d00c8;
	}

	
	public static final class string {
		public static final int app_name=0x7f0a00d1;
	}
	
	public static final class drawable {
		public static final int ic_launcher=0x7f0203a1;
		public static final int ic_launcher_bookden=0x7f0203a2;
	}
}
