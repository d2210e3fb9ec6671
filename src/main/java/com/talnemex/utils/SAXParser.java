/*
 * A SAX handler base that routes each element to a handler registered in m_xmlElements, keyed
 * either by its lowercase path such as "/feed/item" or by its bare lowercase name. Each start
 * pushes exactly one entry onto m_endHandlers, which may be null, and the matching end pops it and
 * passes the element's trimmed text. Subclasses must fill m_xmlElements before parsing starts.
 */
package com.talnemex.utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class SAXParser extends DefaultHandler
{
	protected final static String TAG = "XmlParser";
	protected final static String STR_EMPTY = "";
	protected HashMap<String, XMLStartHandler> m_xmlElements;

	protected final StringBuilder m_elementText = new StringBuilder();
	protected final StringBuilder m_qualifiedElementName = new StringBuilder();
	protected final ArrayList<XMLEndHandler> m_endHandlers = new ArrayList<XMLEndHandler>(8);

	public interface XMLEndHandler
	{
		public void endElement(String elementText) throws SAXException;
	}
	
	public interface XMLStartHandler
	{
		public XMLEndHandler startElement(Attributes attrs);
	}

	public interface XMLHandler extends XMLEndHandler, XMLStartHandler
	{
	}

	/**
	 * Returns itself from startElement, so one object handles both ends of an element; subclasses
	 * supply endElement.
	 */
	public static abstract class XMLElementHandler implements XMLStartHandler, XMLEndHandler
	{
		public XMLEndHandler startElement(Attributes attrs)
		{
			return this;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		localName = localName.toLowerCase();
		m_qualifiedElementName.append("/" + localName);
		// The full path wins over the bare name. Example: <Feed><Item> tries "/feed/item" first,
		// then "item".
		XMLStartHandler sh = m_xmlElements.get(m_qualifiedElementName.toString());
		if (sh == null)
			sh = m_xmlElements.get(localName);
		// Null is pushed too, so every end pops the entry pushed by its own start.
		m_endHandlers.add(sh == null ? null : sh.startElement(attributes));
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Text is kept only for elements that have a handler.
		if (getEndHandler() != null)
			m_elementText.append(ch, start, length);
	}
		
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		XMLEndHandler eh = popEndHandler();
		if (eh != null)
			eh.endElement(m_elementText.length() > 0 ? m_elementText.toString().trim() : "");
		// The buffer is shared, so it is cleared at each end before the next element collects
		// text.
		m_elementText.setLength(0);
		// Example: "/feed/item" with "item" removes 5 characters, leaving "/feed".
		m_qualifiedElementName.delete(m_qualifiedElementName.length() - localName.length() - 1,
				m_qualifiedElementName.length());  // assuming there is exact localName at the very end of the name 
	}
	
	protected XMLEndHandler getEndHandler()
	{
		final int iLast = m_endHandlers.size() - 1;
		return iLast >= 0 ? m_endHandlers.get(iLast) : null; 
	}
	
	protected XMLEndHandler popEndHandler()
	{
		final int iLast = m_endHandlers.size() - 1;
		return iLast >= 0 ? m_endHandlers.remove(iLast) : null; 
	}	
}
