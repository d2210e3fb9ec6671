/*
 * Parses a channel list XML with SAX into ChannelInfo objects collected in channels. startElement
 * looks up the lower-cased element name in XMLElements, and that handler's processAttr either
 * returns a text handler, which turns on buffering, or null, which makes the element's text be
 * ignored. characters fills elementText only while a text handler is active. endElement passes the
 * trimmed text to that handler, and when a channel element closes it stores currentChannel and
 * starts a fresh one. Some elements update app-wide settings through SyncUtil or
 * VideoStream.Session instead of the channel, and a message element aborts the parse.
 */
package com.norvolin.tvlib.generic;

import android.content.Context;
import android.text.TextUtils;

import com.norvolin.tvlib.database.VideoStream;
import com.norvolin.tvlib.sync.SyncUtil;
import com.norvolin.tvlib.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ChannelsXmlParser extends DefaultHandler {
  public final ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>(16);
  protected XMLTextHandler TextHandler;
  protected final StringBuilder elementText = new StringBuilder();
  protected ChannelInfo currentChannel = new ChannelInfo();
  public ChannelsXmlParser(Context context, String[] Languages) {      
    // The anonymous handlers below capture this map, so a later languages element refills the same
    // instance. Channels already stored keep the priority they were given.
    HashMap<String, Integer> LanguagePriority = new HashMap<String, Integer>(0);   
    setLanguages(LanguagePriority, Languages);
    // The logo width and the preferred stream format are fixed once per parser. Each document is
    // then matched against these values.
    ATTR_LOGO_WIDTH = String.valueOf(TvApplication.getIconWidth());
    ATTR_VAL_FORMAT = getPreferredFormat(context);      
    XMLElements = new HashMap<String, XMLAttrHandler>(12);
    XMLElements.put(ELEMENT_CHANNEL, new XMLAttrHandler() {
      public XMLTextHandler processAttr(ChannelInfo channel, Attributes attr){
        String attrValue = attr.getValue(ATTR_ID);
        if(attrValue != null){
          channel.setId(Integer.parseInt(attrValue));
        }
        attrValue = attr.getValue(ATTR_FREE);
        if(attrValue != null){
          // Any value other than "0" marks the channel free. If the attribute is missing, the flag
          // is left as it is.
          channel.setFree(!attrValue.equals(STR_VAL_0));
        }
        channel.setLang(attr.getValue(ATTR_LANG), 
                                 attr.getValue(ATTR_INTERNATIONAL),
                                 LanguagePriority);
        return null;
      }
    });
    XMLElements.put(ELEMENT_PACKAGE, new XMLAttrHandler() {
      public XMLTextHandler processAttr(ChannelInfo channel, Attributes attr){
        String attrValue = attr.getValue(ATTR_NAME);
        if(attrValue != null){
          // Several package elements accumulate. For example, "a" then "b" gives "a;b;".
          channel.addPackage(attrValue);
        }
        return null;
      }
    });
    XMLElements.put(ELEMENT_NAME, new XMLElementHandler() {
      public void processText(ChannelInfo channel, String text) {
        channel.setName(text);
      }
    });
    XMLElements.put(ELEMENT_DESC, new XMLElementHandler() {
      public void processText(ChannelInfo channel, String text) {
        channel.setDesc(text);
      }
    });
    XMLElements.put(ELEMENT_LOGO, new XMLElementHandler() {
      public XMLTextHandler processAttr(ChannelInfo channel, Attributes attr){
        String attrValue = attr.getValue(ATTR_WIDTH);
        // Only a logo whose width attribute equals the configured icon width has its text
        // collected. Logos of any other width return null and are skipped.
        return ((attrValue != null) && attrValue.equals(ATTR_LOGO_WIDTH)) ? this : null;
      }
      public void processText(ChannelInfo channel, String text) {
        channel.setLogo(StringUtils.convertUrl(text));
      }
    });
    XMLElements.put(ELEMENT_PREVIEW, new XMLElementHandler() {
      public XMLTextHandler processAttr(ChannelInfo channel, Attributes attr){
        String attrValue = attr.getValue(ATTR_WIDTH);
        // Only the preview whose width is "160" is taken.
        return ((attrValue != null) && attrValue.equals(ATTR_VAL_160)) ? this : null;
      }
      public void processText(ChannelInfo channel, String text) {
        channel.setPreview(StringUtils.convertUrl(text));
      }
    });
    XMLElements.put(ELEMENT_URL, new XMLElementHandler() {
      private final XMLTextHandler UrlLo = new XMLTextHandler() {
        public void processText(ChannelInfo channel, String text) {
          channel.setUrlLo(StringUtils.convertUrl(text));
        }
      };
      private final XMLTextHandler UrlHi = new XMLTextHandler() {
        public void processText(ChannelInfo channel, String text) {
          channel.setUrl(StringUtils.convertUrl(text));
        }
      };
      public XMLTextHandler processAttr(ChannelInfo channel, Attributes attr){
        XMLTextHandler handler = null;    
        String attrValue = attr.getValue(ATTR_TYPE);
        // An "mrss" type is checked first and skips the format and bitrate checks. Its text goes
        // to processText below, which switches the channel to VOD.
        if((attrValue != null) && attrValue.equalsIgnoreCase(ATTR_VAL_MRSS)){
          handler = this;
        } else {
          attrValue = attr.getValue(ATTR_FORMAT);
          // A missing or empty format is accepted. With stream authorization only the suffix must
          // match, for example "xyz-mp4a-h264" against "mp4a-h264". Without it the whole value
          // must match ignoring case, for example "RTSP-MP4A-H264" against "rtsp-mp4a-h264".
          if(!TextUtils.isEmpty(attrValue)){
            if(TvApplication.useStreamAuthorization()){
              if(!attrValue.endsWith(ATTR_VAL_FORMAT)) return null;
            } else {
              if(!attrValue.equalsIgnoreCase(ATTR_VAL_FORMAT)) return null;
            }
          }
          attrValue = attr.getValue(ATTR_BITRATE);
          // A missing bt attribute counts as bitrate 0. A non-numeric value makes parseInt throw
          // and ends the parse.
          int bitrate = (attrValue == null) ? 0 : Integer.parseInt(attrValue);
          attrValue = attr.getValue(ATTR_LOW);
          // A low attribute other than "0" routes the text to the low-quality URL. Otherwise it
          // goes to the main URL. When several URLs of one kind match, the last one wins.
          if((attrValue != null) && !attrValue.equals(STR_VAL_0)){
            channel.setBitrateLo(bitrate);
            handler = UrlLo;
          } else {
            channel.setBitrate(bitrate);
            handler = UrlHi;
          }
        }
        return handler;
      }
      public void processText(ChannelInfo channel, String text) {
        channel.setUrlMrss(StringUtils.convertUrl(text));        
      }
    });
    XMLElements.put(ELEMENT_CAST_URLS_TEMPLATE, new XMLElementHandler() {
      public void processText(ChannelInfo channel, String text) {
        SyncUtil.setCastUrlsTemplate(context, StringUtils.convertUrl(text));
      }
    });    
    XMLElements.put(ELEMENT_SUBSCRIPTIONS_URL, new XMLElementHandler() {
      public void processText(ChannelInfo channel, String text) {
        SyncUtil.setSubscriptionsUrl(context, StringUtils.convertUrl(text));
      }
    });
    XMLElements.put(ELEMENT_STATS_URLS_TEMPLATE, new XMLElementHandler() {
      @Override
      public void processText(ChannelInfo channel, String text) {      
        VideoStream.Session.setStatsUrlTemplate(context, StringUtils.convertUrl(text));
      }
    });    
    XMLElements.put(ELEMENT_LANGUAGES, new XMLElementHandler() {
      public void processText(ChannelInfo channel, String text) {
        // The regex splits on commas with any surrounding spaces. For example, "en , ru,xx" gives
        // en, ru and xx. setLanguages clears the map first, so the new list replaces the old one
        // rather than adding to it.
        setLanguages(LanguagePriority, text.split(" *, *"));
      }
    });      
    XMLElements.put(ELEMENT_MESSAGE, new XMLElementHandler() {
      public void processText(ChannelInfo channel, String text) throws ChannelProvider.XmlMessageException {
        // Throwing from processText propagates out of endElement, so the parse stops with the
        // message text.
        throw new ChannelProvider.XmlMessageException(text);
      }
    });        
  }
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    // The name is lower-cased before lookup, so element names match regardless of case. Each start
    // replaces TextHandler, so only the innermost open element can collect text.
    XMLAttrHandler AttrHandler = XMLElements.get(localName.toLowerCase());
    TextHandler = (AttrHandler == null) ? null : AttrHandler.processAttr(currentChannel, attributes);
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    if(TextHandler != null) elementText.append(ch, start, length);    
  }  
  
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if(TextHandler != null){
      // Whitespace-only text is trimmed to nothing and never reaches the handler.
      if(elementText.length() > 0){
        String text = elementText.toString().trim();
        if(text.length() > 0) TextHandler.processText(currentChannel, text);
        elementText.setLength(0);
      }
      // Clearing the handler here stops characters after the closing tag from being buffered.
      TextHandler = null; 
    }
    // The channel is stored when its closing tag arrives, and any later elements fill the new
    // ChannelInfo.
    if(localName.equalsIgnoreCase(ELEMENT_CHANNEL)){
      channels.add(currentChannel);
      currentChannel = new ChannelInfo();
    }
  }  

  public static class ChannelInfo implements Comparable<ChannelInfo>{
    private static final String LNG_XX = "xx";
    private static final String LNG_WW = "-ww";
    private static final int CHANNEL_FLAG_VOD  = 1;
    private static final int CHANNEL_FLAG_FREE = 2;
    /**
     * Fields are package-private and filled only through the setters below while parsing.
     */
    int mId, mBitrate, mBitrateLo;
    String mName, mDesc, mUrl, mUrlLo, mLogo, mPreview, mPackage, mLang;
    int mLanguagePriority;
    /**
     * Bit 1 marks a VOD (mrss) channel and bit 2 marks a free one.
     */
    byte mFlags;
    final void setId(int id){mId = id;}
    final void setBitrate(int bt){mBitrate = bt;}
    final void setBitrateLo(int bt){mBitrateLo = bt;}
    final void setName(String s){mName = s;}
    final void setDesc(String s){mDesc = s;}
    final void setLogo(String s){mLogo = s;}
    /**
     * Once the VOD flag is set, the preview and live URL setters do nothing. Values set before the
     * mrss URL are cleared by setUrlMrss.
     */
    final void setPreview(String s){if((mFlags & CHANNEL_FLAG_VOD) == 0) mPreview = s;}    
    final void setUrl(String s){if((mFlags & CHANNEL_FLAG_VOD) == 0) mUrl = s;}
    final void setUrlLo(String s){if((mFlags & CHANNEL_FLAG_VOD) == 0) mUrlLo = s;}
    final void addPackage(String s){mPackage = (mPackage == null) ? s : (mPackage + s);mPackage += ";";}
    /**
     * Sets the VOD flag and clears the low URL and the preview, so the mrss URL becomes the only
     * stream. Later preview and live URL elements for this channel are ignored.
     */
    final void setUrlMrss(String s){mUrl = s;mUrlLo = null;mPreview = null;mFlags |= CHANNEL_FLAG_VOD;}
    final void setFree(boolean free){if(free) mFlags |= CHANNEL_FLAG_FREE; else mFlags &= ~CHANNEL_FLAG_FREE;}
    /**
     * Looks up a priority in this order: the exact language, then language plus "-ww" when
     * international, then "xx-ww" when international, then "xx". If nothing matches,
     * mLanguagePriority stays unchanged, which is 0 for a fresh channel. For example, with lang
     * "DE", international "1" and a map holding only "de-ww"=2, the lookup fails on "de" and then
     * finds 2.
     */
    final void setLang(String lng, String international, HashMap<String, Integer> LngMap){
      // The channel counts as international only when the attribute is non-empty and not "0".
      boolean ww = !TextUtils.isEmpty(international) && !international.equals(STR_VAL_0);
      Integer Priority;
      if(!TextUtils.isEmpty(lng)){
        // The language is lower-cased before lookup, so it matches only map keys stored in lower
        // case.
        mLang = lng.toLowerCase();
        Priority = LngMap.get(mLang);
        if(Priority != null){
          mLanguagePriority = Priority;
          return;
        } else if(ww) {
          Priority = LngMap.get(mLang + LNG_WW);
          if(Priority != null){
            mLanguagePriority = Priority;
            return;
          }
        }
      }
      if(ww){
        Priority = LngMap.get(LNG_XX + LNG_WW);
        if(Priority != null){
          mLanguagePriority = Priority;
          return;
        }
      }
      Priority = LngMap.get(LNG_XX);
      if(Priority != null) mLanguagePriority = Priority;
    }    
    @Override
    public int compareTo(ChannelInfo another) {
      // Higher priority sorts first. For example, en=3 against ru=2 gives 2-3=-1, so en comes
      // before ru. Channels left at 0 sort last.
      return another.mLanguagePriority - mLanguagePriority;
    }    
  }

  protected final HashMap<String, XMLAttrHandler> XMLElements;
  private final String ELEMENT_CHANNEL = "channel";
  private final String ELEMENT_PACKAGE = "package";
  private final String ELEMENT_NAME = "name";
  private final String ELEMENT_DESC = "desc";
  private final String ELEMENT_LOGO = "logo";
  private final String ELEMENT_PREVIEW = "preview";
  private final String ELEMENT_URL = "url";
  private final String ELEMENT_CAST_URLS_TEMPLATE = "cast_urls_template";
  private final String ELEMENT_STATS_URLS_TEMPLATE = "stats_url_template";
  private final String ELEMENT_SUBSCRIPTIONS_URL = "subscriptions_url";
  private final String ELEMENT_LANGUAGES = "languages";
  private final String ELEMENT_MESSAGE = "message";
  private final String ATTR_ID = "id";
  private final String ATTR_FREE = "free";
  private final String ATTR_LANG = "lang";
  private final String ATTR_NAME = "name";
  private final String ATTR_WIDTH = "width";
  private final String ATTR_TYPE = "type";
  private final String ATTR_LOW = "low";
  private final String ATTR_FORMAT = "format";
  private final String ATTR_INTERNATIONAL = "international";
  private final String ATTR_BITRATE = "bt";
  private final String ATTR_VAL_160 = "160";
  private final String ATTR_VAL_MRSS = "mrss";
  private final String ATTR_LOGO_WIDTH;
  private static final String STR_VAL_0 = "0";

  private final String ATTR_VAL_FORMAT;
  private static final String ATTR_VAL_H264 = "mp4a-h264";
  private static final String ATTR_VAL_RTSP = "rtsp-";
  private static final String ATTR_VAL_MPEG4 = "mp4a-mp4vsp";
  
  public static String getPreferredFormat(Context ctx){
    // The codec follows H.264 support. The "rtsp-" prefix is added only without stream
    // authorization. For example, H.264 without authorization gives "rtsp-mp4a-h264".
    final String codec = TvApplication.isH264Support() ? ATTR_VAL_H264 : ATTR_VAL_MPEG4;
    return TvApplication.useStreamAuthorization() ? codec : (ATTR_VAL_RTSP + codec);
  }
  
  // Earlier languages in the list get a higher priority
  private static void setLanguages(HashMap<String, Integer> LngPriority, String[] Languages) {
    LngPriority.clear();
    // A null array leaves the map empty, so only an unchanged priority of 0 is ever assigned.
    final int ctLanguages = (Languages == null) ? 0 : Languages.length;
    for(int i = 0; i < ctLanguages; i++){
      // For example, en, ru, xx gives en=3, ru=2, xx=1. The first entry always gets the largest
      // value, equal to the list length.
      LngPriority.put(Languages[i], ctLanguages - i);
    }      
  }
  
  protected interface XMLTextHandler {
    void processText(ChannelInfo channel, String text) throws SAXException;
  }

  protected interface XMLAttrHandler {
    /**
     * Returning null means the element's text is ignored. Returning a handler means the text is
     * buffered and passed to it at the end tag.
     */
    XMLTextHandler processAttr(ChannelInfo channel, Attributes attr);
  }

  protected abstract class XMLElementHandler implements XMLAttrHandler, XMLTextHandler {
    /**
     * By default an element always collects its text. Subclasses override this to filter on
     * attributes or to choose a different text handler.
     */
    public XMLTextHandler processAttr(ChannelInfo channel, Attributes attr) {
      return this; 
    }
  }
}
