package com.elrilio.xml;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents an element node.
 */
public class XmlElement extends XmlNode
{
	/**
	* Node type.
	* @Returns XmlNode.TYPE_ELEMENT for current instance.
	*/
	@Override
	public int getNodeType()
	{
		return XmlNode.TYPE_ELEMENT;
	}

	private String mPrefix = "";

	private String mNamespace;

	private String mInnerText;

	/**
	 * The default element name is "Node", with empty inner text.
	 */
	XmlElement(XmlElement parent)
	{
		this(parent, "Node", "");
	}

	XmlElement(XmlElement parent, String name, String value)
	{
		super(parent, name);
		// The value is stored as the inner text.
		mInnerText = value;
	}

	/**
	 * Both collections are owned by this element, so nodes created through their add(name, value)
	 * get this element as parent.
	 */
	private XmlNodeCollection children = new XmlNodeCollection(this);

	private XmlAttributeCollection mAttributes = new XmlAttributeCollection(this);

	public final String getPrefix()
	{
		return mPrefix;
	}

	public final void setPrefix(String prefix)
	{
		mPrefix = prefix;
	}

	public final String getNamespace()
	{
		return mNamespace;
	}

	@Override
	public String getPath()
	{
		// The root's path is just its name. A child "item" under root "doc" gives "doc/item".
		return (getParent() == null ? "" : getParent().getPath() + "/") + getName();
	}

	/**
	* Collection of Childs Nodes.
	* @Return XmlNodeCollection referece.
	*/
	public final XmlNodeCollection getChildren()
	{
		return children;
	}

	/**
	 * Get the first matched node.
	 * @param path
	 *            : Node path.
	 * @return XmlNode refencence or null if not found.
	 */
	public final XmlElement getNode(String path)
	{
		// If the path equals this element's own name, this element is returned. Otherwise the
		// first segment is matched against direct children and the rest is resolved recursively.
		// Only the first child with a matching name is searched: later siblings with the same name
		// are never tried. When the remaining path equals that child's own name, the child itself
		// is returned. A null path throws NullPointerException.
		XmlElement e = this;
		if (!path.equals(getName()))
		{
			String[] list = path.split("/");
			e = null;
			for (XmlElement node : getChildren())
			{
				if (node.getName().equals(list[0]))
				{
					e = node;
					break;
				}
			}
			if (e == null || (list.length == 1))
				return e;
			// The remainder starts after the first '/'. For example, "a/b/c" continues as "b/c".
			int index = path.indexOf('/') + 1;
			String s = path.substring(index);
			e = e.getNode(s);
		}
		return e;
	}

	/**
	* Set the XMLElement Namespace.
	* @Param namespace : new namespace.
	*/
	public final void setNamespace(String namespace)
	{
		mNamespace = namespace;
	}

	/**
	 * Get the first matched node if exists; Or the optional default value if not.
	 * @param path
	 *            : Node path.
	 * @param def
	 *            : Ddefualt value to return if not found.
	 * @return XmlElement reference if found; Or def if not.
	 */
	public final XmlElement getNode(String path, XmlElement def)
	{
		// This also turns an exception from getNode, such as one caused by a null path, into def.
		try
		{
			XmlElement node = getNode(path);
			if (node != null)
				return node;
		}
		catch (Exception e)
		{
		}
		return def;
	}
	
	/**
	* Get an Attribute reference.
	* @Param name : Name of attribute to retrive.
	* @Param def : Defualt value to return if not exists
	* @Return XmlAttribute or def if not exits.
	*/
	public final XmlAttribute getAttribute(String name, XmlAttribute def)
	{
		try
		{
			XmlAttribute attribute = mAttributes.get(name);
			if (attribute != null)
				return attribute;
		}
		catch (Exception e)
		{
		}
		return def;
	}
	
	/**
	* Get an Attribute reference.
	* @Param name : Name of attribute to retrive.
	* @Param def : Defualt value to return if not exists
	* @Return The attribute value as bololean or def if not exits.
	*/
	public final boolean getAttribute(String name, boolean def)
	{
		try
		{
			XmlAttribute node = mAttributes.get(name);
			if (node != null)
				def = node.getValue(def);
		}
		catch (Exception e)
		{
		}
		return def;
	}


	/**
	 * Get the attribute value or default value.
	 * @param name
	 *            : Attribute name.
	 * @param def
	 *            : String: Default value.
	 * @return String : Attribute value or def.
	 */
	public final String getAttribute(String name, String def)
	{
		try
		{
			XmlAttribute node = mAttributes.get(name);
			if (node != null)
				def = node.getValue();
		}
		catch (Exception e)
		{
		}
		return def;
	}

	/**
	 * Get the attribute value or default value.
	 * @param name
	 *            : Attribute name.
	 * @param def
	 *            : int: Default value.
	 * @return int : Attribute value or def.
	 */
	public final int getAttribute(String name, int def)
	{
		try
		{
			XmlAttribute node = mAttributes.get(name);
			if (node != null)
				def = node.getValue(def);
		}
		catch (Exception e)
		{
		}
		return def;
	}

	/**
	 * Get the attribute value or default value.
	 * @param name
	 *            : Attribute name.
	 * @param def
	 *            : float: Default value.
	 * @return float : Attribute value or def.
	 */
	public final float getAttribute(String name, float def)
	{
		try
		{
			XmlAttribute node = mAttributes.get(name);
			if (node != null)
				def = node.getValue(def);
		}
		catch (Exception e)
		{
		}
		return def;
	}

	/**
	 * Get the attribute value or default value.
	 * @param name
	 *            : Attribute name.
	 * @param def
	 *            : double: Default value.
	 * @return Double : Attribute value or def.
	 */
	public final Double getAttribute(String name, Double def)
	{
		try
		{
			XmlAttribute node = mAttributes.get(name);
			// If def is null, unboxing throws and the catch returns null. A missing attribute
			// returns def's own value.
			def = (node != null ? node.getValue(def.doubleValue()) : def.doubleValue());
		}
		catch (Exception e)
		{
		}
		return def;
	}

	/**
	 * Get the string value of asked node or def if not exists.
	 * @param path
	 *            : String: Node path to retirive.
	 * @param def
	 *            : String: Default value to return.
	 * @return : String : Node value or def.
	 */
	public final String getValue(String path, String def)
	{
		// def is returned only when no node is found. A found node returns its inner text, which
		// may be "" or null.
		XmlElement node = getNode(path);
		return (node != null ? node.getInnerText() : def);
	}
	
	/**
	* Node's value.
	* @Retur String.
	*/
	public final String getInnerText()
	{
		return mInnerText;
	}
	
	/**
	* Set the Node value.
	* @Param text, new value.
	*/
	public final void setInnerText(String text)
	{
		mInnerText = text;
	}
	
	/**
	 * Get a reference to the attributes collection.
	 * @return XmlAttributeCollection reference.
	 */
	public final XmlAttributeCollection getAttributes()
	{
		return mAttributes;
	}

	/**
	 * Get the value of the first matched node.
	 * @param path
	 *            : Node path.
	 * @return String : node value or "" if not exits.
	 */
	public final String getValue(String path)
	{
		return getValue(path, "");
	}

	/**
	 * Get Node value of asked node as boolean. of the default value.
	 * @param path
	 *            : Node path.
	 * @param def
	 *            : boolean: Default value.
	 * @return boolean: Node value as boolean, or def.
	 */
	public final boolean getValue(String path, boolean def)
	{
		try
		{
			// A missing node reads as def itself.
			def = Boolean.valueOf(getValue(path, String.valueOf(def)));
		}
		catch (Exception e)
		{
		}
		return def;
	}

	/**
	 * Get Node value of asked node as float. of the default value.
	 * @param path
	 *            : Node path.
	 * @param def
	 *            : float: Default value.
	 * @return float: Node value as float, or def.
	 */
	public final float getValue(String path, float def)
	{
		try
		{
			// A missing node reads as "", which fails to parse, so def is returned. Non-numeric
			// text also gives def.
			def = Float.valueOf(getValue(path, ""));
		}
		catch (Exception e)
		{
		}
		return def;
	}

	/**
	 * Get Node value of asked node as double, o the default value.
	 * @param path
	 *            : Node path.
	 * @param def
	 *            : double: Default value.
	 * @return double: Node value as double or def.
	 */
	public final double getValue(String path, double def)
	{
		try
		{
			def = Double.valueOf(getValue(path, ""));
		}
		catch (Exception e)
		{
		}
		return def;
	}

	/**
	 * Creates a JSONObject from the asked node value,  o the default value.
	 * @param path
	 *            : Node path.
	 * @param def
	 *            : JSONObject: Default value.
	 * @return JSONObject: Node valueas JSONObject or def.
	 */
	public final JSONObject getValue(String path, JSONObject def)
	{
		try
		{
			// The text must be a JSON object. A missing node, "" or any other text returns def.
			def = new JSONObject(getValue(path, ""));
		}
		catch (Exception e)
		{
		}
		return def;
	}

	/**
	 * Creates a JSONArray from the asked node value,  o the default value.
	 * @param path
	 *            : Node path.
	 * @param def
	 *            : JSONArray: Default value.
	 * @return JSONArray: Node valueas JSONArray or def.
	 */
	public final JSONArray getValue(String path, JSONArray def)
	{
		try
		{
			def = new JSONArray(getValue(path, ""));
		}
		catch (Exception e)
		{
		}
		return def;
	}

	/**
	 * Debug string.
	 */
	public String toString()
	{
		// Text is shown only for elements without children.
		return "XmlNode: " +
				"Name='" + getName() + "', "
				+ (children.size() > 0 ? "" : "Text = '" + getInnerText() + "', ")
				+ "path = '" + getPath() + "'";
	}

}
