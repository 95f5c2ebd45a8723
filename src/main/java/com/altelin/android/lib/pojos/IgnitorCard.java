/*
 * Holds one card's display settings and sorts it into one of three view types by name.
 */
package com.altelin.android.lib.pojos;

public class IgnitorCard {
	public String cardBackgrndColor;
	public String cardTitleTextColor;
	public String cardDescTextColor;
	public String cardBtnColor;
	public String imageUrl;
	public int imageId;
	public String launchUrl;
	public String name, title, description, cardBtnText;
	public int position;
	
	
	
	/**
	 * Case-insensitive: bookShelfCard gives 0, qrScanCard, redeemCard and myStoreCard give 1,
	 * anything else 2; a null name throws.
	 */
	public int getViewType(){
		int viewType = 2;
		if(name.equalsIgnoreCase("bookShelfCard")){
			viewType = 0;
		}else if(name.equalsIgnoreCase("qrScanCard") || name.equalsIgnoreCase("redeemCard") 
				|| name.equalsIgnoreCase("myStoreCard")){
			viewType = 1;
		}
		return viewType;
	}

}
