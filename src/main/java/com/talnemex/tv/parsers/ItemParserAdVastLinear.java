/*
 * Reads a VAST linear creative into the inline ad, after the base class has registered the
 * tracking events. The duration element sets the ad's duration in ms and the advertisement's
 * duration in whole seconds. Each media file is built from its attributes, given its resolved url
 * and appended to the list. The first media file also becomes the advertisement's video and marks
 * the ad as a video ad.
 */
package com.talnemex.tv.parsers;

import com.talnemex.tv.market.items.AdVastInLine;
import com.talnemex.tv.market.items.AdVastMediaFile;
import com.talnemex.utils.SAXParser;
import com.talnemex.utils.Util;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a VAST linear creative into the ad: its duration (HH:MM:SS), its tracking events and its media files; the
 * first media file becomes the ad's video.
 */
public class ItemParserAdVastLinear extends ItemParserAdVastTrackingEvents {
	private static final String DURATION = XmlConst.makeFullName(XmlConst.DURATION);
	private static final String MEDIA_FILE = XmlConst.makeFullName(XmlConst.MEDIA_FILES, XmlConst.MEDIA_FILE);
	private static final int AD_TYPE_VIDEO = 2;

	public ItemParserAdVastLinear(URL baseUrl, String baseXml, AdVastInLine inLine) {
		super(baseUrl, baseXml, inLine);
	}

	@Override
	public void registerParser(SAXPageParser base) {
		super.registerParser(base);
		base.addXmlHandler(mBaseXml + DURATION, new SAXParser.XMLElementHandler() {
			@Override
			public void endElement(String text) throws SAXException {
				mInLine.mDurationMs = parseDurationMs(text);
				// Integer division truncates the value: 90500 ms gives 90 seconds.
				mInLine.mAdvertisement.mVideoDuration = mInLine.mDurationMs / 1000;
			}
		});
		base.addXmlHandler(mBaseXml + MEDIA_FILE, new SAXParser.XMLHandler() {
			private AdVastMediaFile mFile;

			@Override
			public SAXParser.XMLEndHandler startElement(Attributes attr) {
				// A missing or unreadable bitrate, width or height becomes 0.
				mFile = new AdVastMediaFile(Util.ParseInt(attr.getValue(XmlConst.BITRATE), 0),
						Util.ParseInt(attr.getValue(XmlConst.WIDTH), 0), Util.ParseInt(attr.getValue(XmlConst.HEIGHT), 0),
						attr.getValue(XmlConst.TYPE), attr.getValue(XmlConst.DELIVERY));
				return this;
			}

			@Override
			public void endElement(String text) throws SAXException {
				mFile.mUrl = Util.ConvertUrl(mBaseUrl, text);
				mInLine.mMediaFiles.add(mFile);
				// Only the first file sets the video; later files are listed but never replace it.
				if (mInLine.mAdvertisement.mVideo == null) {
					mInLine.mAdvertisement.mType = AD_TYPE_VIDEO;
					mInLine.mAdvertisement.mVideo = mFile.mUrl;
				}
			}
		});
	}

	/** "HH:MM:SS" or "HH:MM:SS.mmm" in ms; 0 when it doesn't read. */
	static int parseDurationMs(String text) {
		final String[] parts = text.trim().split(":");
		if (parts.length != 3) {
			return 0;
		}
		try {
			// Hours and minutes must be whole numbers, while seconds may carry a fraction. For
			// example, "01:02:03.5" gives (3600 + 120) * 1000 + 3500 = 3723500 ms.
			return (int) ((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60) * 1000L
					+ Math.round(Double.parseDouble(parts[2]) * 1000));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
