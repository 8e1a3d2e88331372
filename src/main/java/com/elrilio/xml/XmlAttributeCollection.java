package com.elrilio.xml;

import com.elrilio.BaseCollection;

/**
 * Collection of XmlAtributtes
 */
public class XmlAttributeCollection extends BaseCollection<XmlAttribute>
{

	private static final long serialVersionUID = 1L;

	private XmlElement mOwner = null;

	/**
	 * This element becomes the parent of every attribute created through add(name, value).
	 */
	XmlAttributeCollection(XmlElement parent)
	{
		mOwner = parent;
	}

	public XmlElement getXmlElement()
	{
		return mOwner;
	}

	/**
	 * Duplicate names are not checked. get(name) always returns the first attribute added with
	 * that name.
	 */
	public XmlAttribute add(String name, String value)
	{
		XmlAttribute node = new XmlAttribute(mOwner, name, value);
		this.add(node);
		return node;
	}

	/****
	 * Get a XmlAttribute from collection according Name property.
	 * @param name
	 *            : Attribute name
	 * @return XmlAttribute reference if found or null.
	 */
	public final XmlAttribute get(String name)
	{
		XmlAttribute n = null;
		// Every "@" is removed, so "@id" and "id" both match an attribute named "id". A null name
		// throws NullPointerException.
		String _name = name.replace("@", "");
		for (int i = 0; i < this.size(); i++)
		{
			n = this.get(i);
			if (n.getName().equals(_name))
				return n;
		}
		return null;
	}

	/**
	 * Get the attribute value from collection.
	 * @param name
	 *            : Name of attribute
	 * @param def
	 *            : Default value
	 * @return String : Attribute value.
	 */
	public final String getValue(String name, String def)
	{
		XmlAttribute a = this.get(name);
		return (a != null ? a.getValue() : def);
	}

	/**
	 * Get the attribute value from collection.
	 * @param name
	 *            : Name of attribute
	 * @param def
	 *            : Default value
	 * @return int : Attribute value.
	 */
	public final int getValue(String name, int def)
	{
		// A missing attribute and an unparsable value both give def.
		XmlAttribute a = this.get(name);
		return (a != null ? a.getValue(def) : def);
	}

	/**
	 * Get the attribute value from collection.
	 * @param name
	 *            : Name of attribute
	 * @param def
	 *            : Default value
	 * @return float : Attribute value.
	 */
	public final float getValue(String name, float def)
	{
		XmlAttribute a = this.get(name);
		return (a != null ? a.getValue(def) : def);
	}

	/**
	 * Get the attribute value from collection.
	 * @param name
	 *            : Name of attribute
	 * @param def
	 *            : Default value
	 * @return double : Attribute value.
	 */
	public final double getValue(String name, double def)
	{
		XmlAttribute a = this.get(name);
		return (a != null ? a.getValue(def) : def);
	}

}
