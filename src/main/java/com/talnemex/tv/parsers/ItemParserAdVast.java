/*
 * Builds an AdVast for each ad element and wires two ItemParserAdInLine instances, one for inline
 * children and one for wrapper children, which report back through onNewInLine. The ad's opening
 * creates the AdVast from its id attribute, and the nested parser attaches its finished in-line
 * object to it. The ad's closing passes the AdVast to the listener and clears the field.
 */
package com.talnemex.tv.parsers;

import com.talnemex.tv.parsers.XmlConst;
import com.talnemex.tv.market.items.AdVast;
import com.talnemex.tv.market.items.AdVastInLine;
import com.talnemex.utils.SAXParser;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemParserAdVast extends ItemParserBase implements ItemParserAdInLine.OnNewInLineListener {

    public interface OnNewAdVastListener {
        public void onNewAdVast(AdVast item);
    }

    private static final String AD = XmlConst.makeFullName("ad");
    private static final String INLINE = XmlConst.makeFullName("ad", "inline");
    private static final String WRAPPER = XmlConst.makeFullName("ad", "wrapper");

    private static final String ID = "id";

    private AdVast mAdVast;
    private final OnNewAdVastListener mListener;

    public ItemParserAdVast(URL baseUrl, String baseXml, OnNewAdVastListener listener) {
        super(baseUrl, baseXml);
        mListener = listener;
    }

    @Override
    public void registerParser(SAXPageParser base) {
        base.addXmlHandler(mBaseXml + AD, new SAXParser.XMLHandler() {
            @Override
            public SAXParser.XMLEndHandler startElement(Attributes attr) {
                mAdVast = new AdVast(attr.getValue(ID));
                return this;
            }

            @Override
            public void endElement(String text) throws SAXException {
                mListener.onNewAdVast(mAdVast);
                mAdVast = null;
            }
        });

        // Both paths share this class as listener, so if one ad held both elements, the one
        // closing later would replace mInLine.
        new ItemParserAdInLine(mBaseUrl, mBaseXml + INLINE, this).registerParser(base);
        new ItemParserAdInLine(mBaseUrl, mBaseXml + WRAPPER, this).registerParser(base);
    }

    @Override
    public void onNewInLine(AdVastInLine item) {
        // This relies on mAdVast being set, which holds because inline and wrapper elements sit
        // inside the ad element. The ad's id is then copied onto the in-line object's
        // advertisement.
        mAdVast.mInLine = item;
        if (mAdVast.mInLine != null) {
            mAdVast.mInLine.mAdvertisement.mId = mAdVast.mId;
        }
    }
}
