/*
 * Holds shared string constants, four integer page codes and makeFullName, which joins names into
 * a slash-separated path. The strings are exact literals. Where they are compared with equals or
 * used as map keys, as SAXPageParser does with its handler names, case and punctuation matter.
 */
package com.talnemex.tv.parsers;

public class XmlConst {

    public static final String ACCOUNT = "account";
    public static final String ACTION = "action";
    public static final String AVAILABLE_SUBSCRIPTIONS = "available_subscriptions";
    public static final String RESTORE_SUBSCRIPTIONS = "restore_subscriptions";
    public static final String SOURCE_ID = "source_id";
    public static final String ACTIONS = "actions";
    public static final String ACTION_CHANNEL_CHANGE = "change_channel";
    public static final String ACTION_CHANNEL_PLAY = "play_channel";
    public static final String ACTION_FOCUS_CHANGE = "change_focus";
    public static final String ACTION_VIDEO_PLAY = "play_video";
    public static final String AD = "ad";
    public static final String ADID = "adid";
    public static final String ADS = "ads";
    public static final String ADS_PATH = "ads_path";
    /**
     * These two values use a hyphen, unlike the underscore in most other multiword values, and
     * must be matched exactly as written.
     */
    public static final String ALLOWED_CHANNELS = "allowed-channels";
    public static final String AUDIO_CODEC = "audio_codec";
    public static final String BASIC = "basic";
    public static final String BEACON = "beacon";
    public static final String BEACONS = "beacons";
    public static final String BEGIN = "begin";
    public static final String BITRATE = "bitrate";
    public static final String BUILD = "build";
    public static final String BROADCASTS = "broadcasts";
    /**
     * BOOKMARK, BOOKMARKED, FREE, HREF, ID, LOGO, STATUS, SUBSCRIBED, TRUE, TYPE and WIDTH here
     * hold the same strings as the protected constants in ItemParser. The two sets are separate
     * literals, so changing one does not change the other.
     */
    public static final String BOOKMARK = "bookmark";
    public static final String BOOKMARKED = "bookmarked";
    public static final String CACHING = "caching";
    public static final String CAST = "cast";
    public static final String CATEGORY = "category";
    public static final String CATEGORY_ID = "category_id";
    /**
     * Capitalized, unlike its neighbours, so the string "categories" does not equal it.
     */
    public static final String CATEGORIES = "Categories";
    public static final String CHANNEL = "channel";
    public static final String CHANNELS = "channels";
    public static final String CHANNEL_PATH = "channel_path";
    public static final String CONFIG = "config";
    public static final String CREATIVES = "creatives";
    public static final String CREATIVE = "creative";
    public static final String CURRENCY = "currency";
    /**
     * Codec strings, held apart from the two slash-containing format strings below.
     */
    public static final String CODEC_VIDEO_MPEG4 = "mp4v";
    public static final String CODEC_AUDIO_MP4A = "mp4a";
    public static final String CODEC_VIDEO_H264 = "h264";
    public static final String CUSTOM_TRACKING = "customtracking";
    public static final String DATE = "date";
    public static final String DEFAULT = "default";
    public static final String DEFAULT_BROWSER = "default_browser";
    public static final String DESCRIPTION = "description";
    public static final String DISALLOWED_CHANNELS = "disallowed-channels";
    public static final String DURATION = "duration";
    public static final String EVENT = "event";
    public static final String FORMAT = "format";
    public static final String LEGACY_MPEG4_FORMAT = "video/mpeg4";
    public static final String LEGACY_H264_FORMAT = "video/h264";

    public static final String EXTENSION = "extension";
    public static final String EXTENSIONS = "extensions";
    public static final String EXTERNAL_XML = "external_xml";

    public static final String MARKET = "market";

    public static final String FORMATTED_PRICE = "formatted_price";
    public static final String HEIGHT = "height";
    public static final String HREF = "href";
    public static final String ID = "id";
    public static final String IMAGE = "image";
    public static final String IMAGES = "images";
    public static final String IMPRESSION = "impression";
    /**
     * The constant name is mixed case, but its value is all lowercase.
     */
    public static final String InLine = "inline";
    public static final String ITEMS = "items";
    /**
     * Same value as URL below and as ItemParser.KEY_URL.
     */
    public static final String KEY_URL = "url";
    public static final String LANGUAGE = "language";
    public static final String LEVEL = "level";
    public static final String LOGO = "logo";
    public static final String LOGO_SIZE = "logo_size";
    public static final String MEDIA_FILE = "mediafile";
    public static final String MEDIA_FILES = "mediafiles";
    public static final String MESSAGE = "message";
    public static final String MODE = "mode";
    /**
     * Mode values that begin with a digit.
     */
    public static final String MODE_1CLICK = "1click";
    public static final String MODE_1CLICK_SILENT = "1click_silent";
    public static final String MODE_2CLICK = "2click";
    public static final String MY_RATING = "my_rating";
    public static final String NAME = "name";
    /**
     * A string key, while the PAGE_ codes below are ints 0 to 3. Any new code needs an unused
     * number.
     */
    public static final String PAGE_TYPE = "page.type";
    public static final int PAGE_MARKET = 0;
    public static final int PAGE_CONTENT = 1;
    public static final int PAGE_STREAM = 2;
    public static final int PAGE_CATEGORIES = 3;
    public static final String PROBLEM = "problem";
    public static final String PROTOCOL = "protocol";
    public static final String PREVIEW = "preview";
    public static final String PREVIEW_SIZE = "preview_size";
    public static final String PRICE = "price";
    public static final String PRIORITY = "priority";
    public static final String PUSH_RESOURCE = "push_resource";
    public static final String PUSH_URL = "push_url";
    public static final String QUALITY = "quality";
    public static final String QUERY = "query";
    public static final String RATING = "rating";
    public static final String REASON = "reason";
    public static final String REDIRECT = "redirect";
    public static final String RESPONSE = "response";
    public static final String RESULT = "result";
    public static final String RULES = "rules";
    public static final String SCREENSHOT = "screenshot";
    public static final String SCREENSHOTS = "screenshots";
    public static final String SEARCH = "search";
    public static final String SEARCH_CH_IN_MARKET_URL = "search_ch_in_market_url";
    public static final String SELECTED = "selected";
    public static final String STATUS = "status";
    public static final String STATS = "stats";
    public static final String STREAM = "stream";
    public static final String STREAMS = "streams";
    public static final String FREE = "free";
    public static final String SUBSCRIBED = "subscribed";
    public static final String SUBSCRIPTION = "subscription";
    public static final String SUBSCRIPTIONS = "subscriptions";
    public static final String SUBSCRIPTIONS_PAGE = "subscriptions_page";
    public static final String TAB = "tab";
    public static final String TABS = "tabs";
    public static final String TARGET = "target";
    public static final String TITLE = "title";
    public static final String TRACKING = "tracking";
    public static final String TRACKING_EVENTS = "trackingevents";
    public static final String TWITTER_HEADER = "twitter_header";
    public static final String USE_DIRECT_URL = "use_direct_url";
    public static final String TWITTER_HASH = "twitter_hash";
    public static final String TRUE = "true";
    public static final String TYPE = "type";
    public static final String UNSUBSCRIBE = "unsubscribe";
    public static final String URL = "url";
    public static final String URL_TEMPLATES = "url_templates";
    public static final String UPDATE_INTERVAL = "update_interval";
    public static final String USER_CHANNELS = "user_channels";
    public static final String VALUE = "value";
    public static final String VERSION = "version";
    public static final String VIDEO = "video";
    public static final String VIDEOS = "videos";
    public static final String VIDEO_CODEC = "video_codec";
    public static final String VIDEO_ID = "video_id";
    public static final String VIDEO_PREVIEW_SIZE = "video_preview_size";
    public static final String VIDEO_URL_PARAM = "video_url_param";
    public static final String VOTES = "votes";
    public static final String VOTE_CHANNEL = "vote_channel";
    public static final String WATCH = "watch";
    public static final String WEIGHT = "weight";
    public static final String WIDTH = "width";
    public static final String LIVE_PREVIEW = "live_preview";
    public static final String PRECACHE = "precache";
    public static final String VOD = "vod";
    public static final String EXPIRE_PERIOD = "expire_period";
    public static final String UPDATE_TIME = "update_time";
    public static final String MIN_DISPLAY_PERIOD = "min_display_period";
    public static final String MIN_DISPLAY_TIME = "min_display_time";
    public static final String MAX = "max";
    /**
     * These two values contain '$'. That character is special in regular expressions and in
     * Matcher replacement strings, so code that matches or substitutes them with regex methods
     * must quote them.
     */
    public static final String SEARCH_QUERY = "$QUERY";
    public static final String ORDER_CHANNELS = "order_channels";
    public static final String ORDER_CHANNELS_CHANNELS = "$CHANNELS";

    public static final String CONFIRMATION = "confirmation";
    public static final String PAYMENT = "payment";
    public static final String PAYMENTS = "payments";
    /**
     * Upper case, unlike most values here, so "html" does not equal it.
     */
    public static final String HTML = "HTML";
    public static final String HTML_DATA = "html_data";
    public static final String OK = "ok";
    public static final String VALID = "valid";
    
    public static final String LINEAR = "linear";
    public static final String VAST = "vast";
    public static final String START = "start";
    public static final String END = "end";
    public static final String MIDPOINT = "midpoint";
    /**
     * Mixed-case values, matched exactly as written, including the spelling of the third one.
     */
    public static final String FIRSTQUARTILE = "firstQuartile";
    public static final String THIRDQUARTIL = "thirdQuartil";
    public static final String COMPLETE = "complete";
    public static final String EXTERNAL = "external";
    public static final String ADTITLE = "adtitle";
    public static final String ADSYSTEM = "adsystem";
    public static final String ADVXML = "advxml";
    public static final String VIDEO_CLICK = "video_click";
    public static final String DELIVERY = "delivery";
    /**
     * Upper-case ad type values, distinct from the lowercase names above.
     */
    public static final String AD_TYPE_VIDEO = "VIDEO";
    public static final String AD_TYPE_IMG = "IMG";
    public static final String AD_TYPE_VAST = "VAST";

    /**
     * Upper-case action type values with underscores, compared as exact strings.
     */
    public static final String AD_ACTION_TYPE_SWITCH_CHANNEL = "SWITCH_CHANNEL";
    public static final String AD_ACTION_TYPE_LINK = "LINK";
    public static final String AD_ACTION_TYPE_CALL = "CALL";
    public static final String AD_ACTION_TYPE_EMAIL = "EMAIL";

    public static final String GIF = "gif";
    
    public static final String SX = "sx";
    public static final String SY = "sy";

    /**
     * Puts "/" before each part and adds no trailing slash. makeFullName("a", "b") gives "/a/b",
     * and makeFullName("x") gives "/x". With no arguments it returns "". A null part is appended
     * as "null", while a null array makes the loop throw NullPointerException. Parts that contain
     * "/" are not escaped, so ("a/b") and ("a", "b") give the same result.
     */
    public static String makeFullName(String... n) {
        final StringBuilder sb = new StringBuilder();

        for (String s : n) {
            sb.append("/").append(s);
        }

        return sb.toString();
    }
}
