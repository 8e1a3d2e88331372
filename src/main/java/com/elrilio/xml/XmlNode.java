package com.elrilio.xml;

/**
 * Abtract node for attribute and elements.
 */
public abstract class XmlNode
{
	/**
	* Node type of elements.
	*/
	public static final int TYPE_ELEMENT = 1;

	/**
	* Parent Elements.
	*/
	XmlElement mParent;

	private String mName;

	XmlNode(XmlElement parent, String name)
	{
		mParent = parent;
		mName = name;
	}

	/**
	 * This climbs parents to the root. Only an XmlRootNode root supplies a document; otherwise the
	 * result is null.
	 */
	public XmlDocument getDocument()
	{
		return (mParent != null ? mParent.getDocument() : null);
	}

	public final String getName()
	{
		return mName;
	}

	public abstract String getPath();

	public final XmlElement getParent()
	{
		return mParent;
	}

	public abstract int getNodeType();

}
