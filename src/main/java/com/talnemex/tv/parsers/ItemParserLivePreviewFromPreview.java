package com.talnemex.tv.parsers;

import java.net.URL;

/**
 * The older form of a channel's live preview: a preview element with the same attributes as live_preview.
 */
public class ItemParserLivePreviewFromPreview extends ItemParserLivePreview {

	public ItemParserLivePreviewFromPreview(URL baseUrl, String baseXml, OnNewLivePreviewListener listener) {
		super(baseUrl, baseXml, listener);
	}

	@Override
	protected String getElementName() {
		return XmlConst.PREVIEW;
	}
}
