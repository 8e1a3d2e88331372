package com.elrilio.xml;

import org.json.JSONObject;

/**
 * Represents an element attribute.
 */
public class XmlAttribute extends XmlNode
{
	/**
	 * Attributes report type 0, which differs from XmlNode.TYPE_ELEMENT (1), so getNodeType()
	 * tells the two kinds apart.
	 */
	public static final int TYPE_ATTRIBUTE = 0;

	private String mValue;

	XmlAttribute(XmlElement parent)
	{
		this(parent,"Attribute",""); 
	}
	
	/**
	 * A null value is stored as "". Any other object is kept as its toString() text.
	 */
	XmlAttribute(XmlElement parent, String name, Object value)
	{
		super(parent, name); 
		mValue = (value != null ? value.toString() : "");
	}
	
	@Override
	public String getPath()
	{
		// The attribute name goes in brackets after the parent's path. For example, parent path
		// "doc/item" and name "id" give "doc/item[id]".
		return (getParent() != null ? getParent().getPath() + "[" + getName() + "]" : getName());
	}

	/**
	* Node type.
	* @Return XmlNode type.
	*/
	@Override
	public int getNodeType()
	{
		return TYPE_ATTRIBUTE;
	}
	
	/**
	* Returns the attribute Value as string
	* @return Atribute Value.
	*/
	public final String getValue()
	{
		return mValue;
	}

	/**
	 * Set attribute value.
	 */
	public final void setValue(String val)
	{
		mValue = val;
	}

	/**
	* Returns the attribute Value as Boolean.
	* @Param def Default value to return if fails.
	* @Return Atribute value.
	*/
	public final boolean getValue(boolean def)
	{
		// Any text other than "true" (case ignored) yields false, including null and "".
		try
		{
			def = Boolean.valueOf(mValue);
		}
		catch (Exception e)
		{
		}
		return def;
	}

	/**
	* Returns the attribute Value as Float.
	* @Param def Default value to return if fails.
	* @Return Atribute value.
	*/
	public final float getValue(float def)
	{
		// Float.valueOf trims surrounding whitespace, so " 2.5 " gives 2.5. Empty, null or
		// non-numeric text falls back to def.
		try
		{
			def = Float.valueOf(mValue);
		}
		catch (Exception e)
		{
		}
		return def;
	}

	/**
	* Returns the attribute Value as Integer.
	* @Param def Default value to return if fails.
	* @Return Atribute value.
	*/
	public final int getValue(int def)
	{
		// Integer.valueOf does not trim and rejects decimals and values outside the int range, so
		// " 3", "1.5" and "3000000000" all return def.
		try
		{
			def = Integer.valueOf(mValue);
		}
		catch (Exception e)
		{
		}
		return def;
	}

	/**
	* Returns the attribute Value as Double.
	* @Param def Default value to return if fails.
	* @Return Atribute value.
	*/
	public final double getValue(double def)
	{
		try
		{
			def = Double.valueOf(mValue);
		}
		catch (Exception e)
		{
		}
		return def;
	}

	/**
	 * Add the attribute to a JsonObject
	 * @param owner: Destination JsonObject.
	 * @return: JSONObject reference.
	 */
	public final JSONObject putValue(JSONObject owner)
	{
		// put() returns the same object. If put fails, or owner is null, owner is returned
		// unchanged.
		try
		{
			owner = owner.put(this.getName(), mValue);
		}
		catch (Exception e)
		{

		}
		return owner;
	}

	public String toString()
	{
		return getName() + " = \"" + getValue() + "\"\n";
	}
}
