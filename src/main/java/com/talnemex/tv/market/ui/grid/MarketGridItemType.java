/*
 * Integer codes for grid item view types; NUMBER_OF_TYPES counts them and stays one above the
 * largest code.
 */
package com.talnemex.tv.market.ui.grid;

public class MarketGridItemType {
    
    public static final int BANNER = 0;
    public static final int CATEGORY = 1;
    public static final int CATEGORY_NO_IMAGE = 2;
    public static final int CONTENT = 3;
    public static final int SUBSCRIPTIONS = 4;
    public static final int VOD_VIDEO = 5;
    
    public static final int NUMBER_OF_TYPES = 6;

}
