package com.talnemex.tv.parsers;

import com.talnemex.tv.market.items.MenuAction;
import com.talnemex.utils.SAXParser.XMLEndHandler;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A menu's actions: each action element under the base path is read as an ad action is, and reported as a
 * MenuAction named by its name attribute.
 */
public class ItemParserMenuAction extends ItemParserAdAction {

	public interface OnNewMenuActionListener {
		void onNewMenuActionListener(MenuAction menuAction);
	}

	private final OnNewMenuActionListener mMenuListener;
	private String mName;

	public ItemParserMenuAction(URL base, String baseXml, OnNewMenuActionListener listener) {
		super(base, baseXml, null);
		mMenuListener = listener;
	}

	@Override
	public XMLEndHandler startElement(Attributes attr) {
		mName = attr.getValue(XmlConst.NAME);
		return super.startElement(attr);
	}

	@Override
	public void endElement(String body) throws SAXException {
		final MenuAction action = new MenuAction(mAction);
		action.mName = mName;
		mMenuListener.onNewMenuActionListener(action);
		mAction = null;
	}
}
