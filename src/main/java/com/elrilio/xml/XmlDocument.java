/*
 * Builds an element tree from XML text by walking pull-parser events in order. Each start tag
 * makes a new element under the current one, or the root if none exists yet, and copies its
 * namespace and attributes onto it. Text sets the current element's inner text, and an end tag
 * climbs back to the parent.
 */
package com.elrilio.xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlDocument
{
	private XmlElement rootNode;

	public XmlDocument()
	{

	}

	public XmlDocument(String xmlString)
	{
		this.load(xmlString);
	}

	public XmlElement getRootNode()
	{
		return rootNode;
	}

	/**
	 * Malformed text throws a RuntimeException that wraps the parser's error.
	 */
	public XmlDocument load(String xmlString)
	{
		XmlPullParserFactory factory;
		try
		{
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xmlString));
			this.load(xpp);
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}

		return this;
	}

	public XmlDocument load(XmlPullParser xpp)
	{
		XmlElement node = null;
		try
		{
			int eventType = xpp.getEventType();
			boolean done = false;

			while (eventType != XmlPullParser.END_DOCUMENT && done == false)
			{
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.END_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						if (node != null)
						{
							XmlElement parent = node;
							node = new XmlElement(parent, xpp.getName(), "");
							parent.getChildren().add(node);
						}
						else
						{
							// The root is made only for the first start tag, while no element
							// exists yet, and is the one node that holds this document.
							node = rootNode = new XmlRootNode(this, xpp.getName(), "");
						}
						node.setNamespace(xpp.getNamespace());
						for (int i = 0; i < xpp.getAttributeCount(); i++)
						{
							XmlAttribute attr = new XmlAttribute(node, xpp.getAttributeName(i), xpp.getAttributeValue(i));
							node.getAttributes().add(attr);
						}
						break;

					case XmlPullParser.END_TAG:
						// The root has no parent, so after its end tag node stays on the root.
						if (node != null)
							if (node.getParent() != null)
								node = node.getParent();
						break;

					case XmlPullParser.TEXT:
						// Each text event overwrites the inner text, so "<a>x<b/>y</a>" leaves "y"
						// on a.
						node.setInnerText(xpp.getText());
						break;

					case XmlPullParser.ENTITY_REF:
						break;

					case XmlPullParser.IGNORABLE_WHITESPACE:
						break;

					case XmlPullParser.CDSECT:
						break;

					case XmlPullParser.DOCDECL:
						break;

					case XmlPullParser.COMMENT:
						break;
				}
				// The loop checks for END_DOCUMENT before the switch, so that case is never
				// reached.
				eventType = xpp.next();
			}
		}
		catch (XmlPullParserException e)
		{
			throw new RuntimeException(e);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		return this;
	}

	/**
	 * Parentless element that ends the parent chain XmlNode.getDocument climbs, so every node
	 * reaches the document through it.
	 */
	class XmlRootNode extends XmlElement
	{
		XmlDocument mDocument;

		XmlRootNode(XmlDocument doc)
		{
			super(null);
			mDocument = doc;
		}

		XmlRootNode(XmlDocument doc, String name, String value)
		{
			super(null, name, value);
			mDocument = doc;
		}

		@Override
		public XmlDocument getDocument()
		{
			return mDocument;
		}
	}

}
