/*
 * Builds MarketSubscription objects from subscription elements and reports each one to the
 * listener when its element closes. The subscription handler creates the object at the opening
 * tag. While the element is open, handlers for name, description, unsubscribe and its
 * confirmation, plus a nested payment parser, fill the shared mSubscription field. The closing tag
 * hands the object over and clears the field, so child elements must sit inside a subscription
 * element or their handlers find mSubscription null.
 */
package com.talnemex.tv.parsers;

import android.content.res.Resources;
import android.text.TextUtils;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.MarketPayment;
import com.talnemex.tv.market.items.MarketSubscription;
import com.talnemex.utils.SAXParser;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemParserSubscription extends ItemParserBase implements ItemParserPayment.OnNewPaymentListener {

    private static final String TYPE = "type";
    private static final String HREF = "href";
    private static final String STATUS = "status";
    private static final String SUBSCRIBED = "subscribed";
    /**
     * Type index used when the type attribute matches no entry of the subscription_types string
     * array.
     */
    private static final int TYPE_DEFAULT = 5;

    private final OnNewSubscriptionListener mSubListener;
    private final String[] mTypes;

    private static final String SUBSCRIPTION = XmlConst.makeFullName("subscription");
    private static final String S_NAME = XmlConst.makeFullName("subscription", "name");
    private static final String S_DESCRIPTION = XmlConst.makeFullName("subscription", "description");
    private static final String S_PAYMENTS = XmlConst.makeFullName("subscription", "payments");
    private static final String S_CONFIRMATION = XmlConst.makeFullName("subscription", "unsubscribe", "confirmation");
    private static final String S_UNSUBSCRIBE = XmlConst.makeFullName("subscription", "unsubscribe");

    private MarketSubscription mSubscription;

    public static interface OnNewSubscriptionListener {
        public void OnNewSubscription(MarketSubscription subscription);
    }

    public ItemParserSubscription(URL url, String baseXml, OnNewSubscriptionListener subListener) {
        super(url, baseXml);
        mSubListener = subListener;

        Resources res = Application.getAppResources();
        // Loaded once per parser; a subscription's numeric type is the position of its type
        // attribute in this array.
        mTypes = res.getStringArray(R.array.subscription_types);
    }

    @Override
    public void registerParser(SAXPageParser base) {
        base.addXmlHandler(mBaseXml + SUBSCRIPTION, new SAXParser.XMLHandler() {

            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                String typeVal = attr.getValue(TYPE);
                int type = TYPE_DEFAULT;
                // Linear search that stops at the first equal entry. If the attribute equals the
                // third entry, the type is 2; a missing or unlisted attribute keeps TYPE_DEFAULT.
                for (int i = 0, n = mTypes.length; i < n; ++i) {
                    if (TextUtils.equals(mTypes[i], typeVal)) {
                        type = i;
                        break;
                    }
                }
                // The subscribed flag is true only when status equals "subscribed" ignoring case;
                // any other or absent status gives false. The href is resolved against the base
                // URL.
                mSubscription = new MarketSubscription(attr.getValue("id"), type,
                        Util.ConvertUrl(mBaseUrl, attr.getValue(HREF)),
                        SUBSCRIBED.equalsIgnoreCase(attr.getValue(STATUS)));
                return this;
            }

            @Override
            public void endElement(String v) throws SAXException {
                mSubListener.OnNewSubscription(mSubscription);
                mSubscription = null;
            }
        });
        base.addXmlHandler(mBaseXml + S_NAME, new SAXParser.XMLHandler() {

            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                return this;
            }

            @Override
            public void endElement(String v) throws SAXException {
                mSubscription.mName = v;
            }
        });
        base.addXmlHandler(mBaseXml + S_DESCRIPTION, new SAXParser.XMLHandler() {

            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                return this;
            }

            @Override
            public void endElement(String v) throws SAXException {
                // Only the description is trimmed; name and confirmation text are stored as
                // received.
                mSubscription.mDescription = v.trim();
            }
        });
        base.addXmlHandler(mBaseXml + S_CONFIRMATION, new SAXParser.XMLHandler() {

            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                return this;
            }

            @Override
            public void endElement(String v) throws SAXException {
                mSubscription.mConfirmation = v;
            }
        });
        // Start-only handler: the href is read from the opening tag and no end handler is
        // returned. The confirmation child is handled by its own registration above.
        base.addXmlHandler(mBaseXml + S_UNSUBSCRIBE, new SAXParser.XMLStartHandler() {

            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                mSubscription.mUnsubscribeHref = Util.ConvertUrl(mBaseUrl,
                        attr.getValue(HREF));
                return null;
            }
        });

        // Payments nested under subscription/payments are reported to OnNewPayment below, which
        // appends them to the subscription that is currently open.
        new ItemParserPayment(mBaseUrl, mBaseXml + S_PAYMENTS, this).registerParser(base);
    }

    @Override
    public void OnNewPayment(MarketPayment payment) {
        // Works only while a subscription element is open, because that element's end handler sets
        // mSubscription to null.
        mSubscription.mPayments.add(payment);
    }

}
