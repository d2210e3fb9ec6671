/*
 * Base for parsers that register element handlers on a SAXPageParser, with attribute and value
 * names shared by its subclasses.
 */
package com.talnemex.tv.parsers;

public abstract class ItemParser {
	public static final String KEY_URL = "url";
	
    protected static final String BOOKMARK = "bookmark";
    protected static final String BOOKMARKED = "bookmarked";
    protected static final String FREE = "free";
    protected static final String HREF = "href";
    protected static final String ID = "id";
    protected static final String LOGO = "logo";
    protected static final String STATUS = "status";
    protected static final String SUBSCRIBED = "subscribed";
    protected static final String TRUE = "true";
    protected static final String TYPE = "type";
    protected static final String WIDTH = "width";
   
    public static boolean isAbsolute(String url){
    	return !url.startsWith("/");
    }
    
    /**
     * Called once from the SAXPageParser constructor, before parsing starts.
     */
    public abstract void registerParser(SAXPageParser base);
}
