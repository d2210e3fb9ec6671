/*
 * Tag strings for fragments; TvApplication.initFragments maps two of them to fragment classes.
 */
package com.talnemex.app;

public class FragmentTags {

    public static final String MARKET_ACTION_BAR = "markAB";

    public static final String MARKET_EVENTS_HANDLER = "markEH";

    public static final String MARKET_VOD_CATEGORIES = "markVodCats";

    public static final String ADVERTISEMENTS_HANDLER = "adsHandler";

    public static final String VOD_CHANNEL_LOADER = "vodChLoader";
}
