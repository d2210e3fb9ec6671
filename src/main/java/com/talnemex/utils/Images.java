/*
 * Keeps the images parsed for one item and picks the one whose width best fits a target.
 * XMLHandler is a SAX start handler that adds one Image per element, with its href resolved
 * against a base URL and its width read from the element or a default. It can also ask the image
 * manager for images of a given width, or for all of them.
 */
package com.talnemex.utils;

import com.talnemex.app.Application;
import com.talnemex.tv.market.items.Image;

import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class Images extends ArrayList<Image> {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns null for an empty list. On equal scores the earlier image is kept, and the first
	 * image is always taken so even scores above 100000 can win.
	 */
	public Image GetBestImage(int widthToFit) {
		Image bestImage = null;
		int bestScore = 100000;
		for (int i = 0; i < this.size(); i++) {
			Image img = this.get(i);
			int score = Score(widthToFit, img.mWidth);
			if (bestImage == null || score < bestScore) {
				bestImage = img;
				bestScore = score;
			}
		}
		return bestImage;
	}

	// Score the width.
	// The lower, the better. Images narrower than wanted are penalized
	// three times as much as wider ones.
	private static int Score(int want, int have) {
		// Example for want = 200: have = 150 scores 50 * 3 = 150 and have = 300 scores 100, so the
		// wider image wins.
		int score = Math.abs(have - want);
		if (have < want)
			score *= 3;
		return score;
	}

	public static class XMLHandler implements SAXParser.XMLStartHandler {
		protected URL m_baseUrl;
		protected int m_defaultWidth = 0;
		protected int m_enforceCachingWidth = 0;
		protected Images m_imagesToParseTo;

		public static final int ENFORCE_CACHING_ALL = -1;
		public static final int DONT_ENFORCE_CACHING = 0;

		private final String HREF = "href";
		private final String WIDTH = "width";

		public XMLHandler(Images imagesToParseTo, URL baseUrl, int defaultWidth, int enforceCachingWidth) {
			m_imagesToParseTo = imagesToParseTo;
			m_baseUrl = baseUrl;
			m_defaultWidth = defaultWidth;
			m_enforceCachingWidth = enforceCachingWidth;
		}

		@Override
		public SAXParser.XMLEndHandler startElement(Attributes attributes) {
			// Create new image
			String href = attributes.getValue(HREF);
			String href2 = Util.ConvertUrl(m_baseUrl, href);
			// A missing or unparsable width falls back to m_defaultWidth.
			int width = Util.ParseInt(attributes.getValue(WIDTH), m_defaultWidth);
			Image tmpImage = new Image(href2, width);
			m_imagesToParseTo.add(tmpImage);

			// 0 requests nothing, -1 requests every image, and any other value requests only
			// images with exactly that width.
			if (m_enforceCachingWidth != DONT_ENFORCE_CACHING && (m_enforceCachingWidth == width || m_enforceCachingWidth == ENFORCE_CACHING_ALL)) {
				Application.getInstance().getImageManager().getDrawable(href2);
			}
			// This tag has no closure
			return null;
		}
	}
}
