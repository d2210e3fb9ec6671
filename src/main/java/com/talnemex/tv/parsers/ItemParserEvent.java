/*
 * Turns each event element of a page into an Event. startElement reads the type and action
 * attributes into three temporary fields. endElement combines those fields with the element text
 * and hands the result to the listener. Because the fields carry state between the two calls, one
 * event element must close before the next one opens. After lower-casing, condition types are 0
 * for url_pattern, 1 for on_close or on_resume, and -1 for anything else.
 */
package com.talnemex.tv.parsers;

import android.text.TextUtils;

import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.Action;
import com.talnemex.tv.market.items.Event;
import com.talnemex.utils.SAXParser;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemParserEvent extends ItemParserBase implements SAXParser.XMLHandler {
    private static final String TYPE = "type";
    private static final String ACTION = "action";

    private static final String ACTION_TYPE_LINK = "link";
    private static final String ACTION_TYPE_REQUEST_PARENT = "request_parent";
    private static final String EVENT_TYPE_URL_PATTERN = "url_pattern";
    private static final String EVENT_TYPE_LIFECYCLE_ON_CLOSE = "on_close";
    private static final String EVENT_TYPE_LIFECYCLE_ON_RESUME = "on_resume";

    private final OnNewEventListener mEventListener;
    private final String mParentUrl;

    private static final String EVENT = XmlConst.makeFullName("event");

    // temporary
    private int mConditionType;
    private String mCondition;
    private Action mAction;

    public static interface OnNewEventListener {
        public void onNewEvent(Event event);
    }

    public ItemParserEvent(URL baseUrl, String baseXml, String parentUrl, OnNewEventListener listener) {
        super(baseUrl, baseXml);
        mEventListener = listener;
        // When no parent URL is given, the base URL stands in, so a request_parent action always
        // has a link target.
        if (parentUrl == null)
            mParentUrl = baseUrl.toString();
        else
            mParentUrl = parentUrl;
    }

    @Override
    public void registerParser(SAXPageParser base) {
        base.addXmlHandler(mBaseXml + EVENT, this);
    }

    @Override
    public void endElement(String value) throws SAXException {
        // Only url_pattern leaves the condition null, so only it takes the element text. For
        // type="url_pattern" with text "/shop/", the event gets the condition "/shop/". Lifecycle
        // and unknown types keep their lower-cased type name and ignore the text.
        if (TextUtils.isEmpty(mCondition))
            mCondition = value;

        mEventListener.onNewEvent(new Event(mConditionType, mCondition, mAction));

        // Cleared so the next event cannot inherit this one's condition or action; mConditionType
        // is overwritten by every startElement.
        mCondition = null;
        mAction = null;
    }

    @Override
    public SAXParser.XMLEndHandler startElement(Attributes attr) {
        int conditionType;
        String condition;

        // Both the type and action attributes are required here, because Attributes.getValue
        // returns null for an absent one and toLowerCase would then throw.
        String tempType = attr.getValue(TYPE).toLowerCase();
        if (EVENT_TYPE_URL_PATTERN.equals(tempType)) {
            // url pattern: condition is taken from the element text
            conditionType = 0;
            condition = null;
        } else if (EVENT_TYPE_LIFECYCLE_ON_CLOSE.equals(tempType) || EVENT_TYPE_LIFECYCLE_ON_RESUME.equals(tempType)) {
            // lifecycle event
            conditionType = 1;
            condition = tempType;
        } else {
            // unknown event type
            conditionType = -1;
            condition = tempType;
        }

        String action = attr.getValue(ACTION).toLowerCase();
        Action act;
        // link resolves href against the base URL, and request_parent becomes a link to the parent
        // URL. Any other value, such as "close", becomes ACTION_NONE carrying the lower-cased
        // name.
        if (ACTION_TYPE_LINK.equals(action))
            act = new Action(Action.ACTION_TYPE_LINK, null, Util.ConvertUrl(mBaseUrl, attr.getValue("href")), 0);
        else if (ACTION_TYPE_REQUEST_PARENT.equals(action))
            act = new Action(Action.ACTION_TYPE_LINK, null, mParentUrl, 0);
        else
            act = new Action(Action.ACTION_NONE, action, null, 0);

        mConditionType = conditionType;
        mCondition = condition;
        mAction = act;

        return this;
    }
}
