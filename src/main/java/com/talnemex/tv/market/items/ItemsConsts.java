/*
 * Holds the int type codes that the item classes return from describeContents and that BaseItem
 * writes as Parcel tags. Content items use 8 to 25 and ad items use 100 to 109. Codes must stay
 * distinct and must not equal FLAG_NULL, or a tag read back would select the wrong item or read as
 * null.
 */
package com.talnemex.tv.market.items;

public class ItemsConsts {
	/**
	 * Same value as BaseItem.FLAG_NULL.
	 */
	public static final int FLAG_NULL = -1;
	
	public static final int MENU_ACTION = 9;
	public static final int ACTION = 10;
	public static final int CAST = 11;
	public static final int IMAGE = 12;
	public static final int BANNER = 13;
	public static final int CATEGORY = 14;
	public static final int CHANNEL = 15;
	public static final int MESSAGE = 16;
	public static final int PAYMENT = 17;
	public static final int SUBSCRIPTION = 18;
	public static final int TAB = 19;
	public static final int PRICE = 20;
	public static final int RATING = 21;
	public static final int STREAM = 22;
	public static final int VOD_CHANNEL = 23;
	public static final int VOD_VIDEO = 24;
	public static final int LIVE_PREVIEW = 25;
	public static final int EVENT = 8;

	public static final int AD = 100;
	public static final int AD_RULES = 101;
	public static final int AD_ACTION = 102;
	public static final int ADS_RULES_GENERIC = 103;
	public static final int AD_VAST_INLINE = 104;
	public static final int AD_TRACKING = 105;
	public static final int AD_EXTENSION = 106;
	public static final int AD_VAST = 107;
	public static final int AD_VAST_MEDIA_FILE = 108;
	public static final int AD_VAST_TRACKING_EVENTS = 109;

   public static final int CATEGORY_CONTENT = 140;
}
