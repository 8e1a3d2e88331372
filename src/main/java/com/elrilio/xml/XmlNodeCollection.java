package com.elrilio.xml;

import com.elrilio.BaseCollection;

import java.util.ArrayList;

/**
 * Collection of XMLElements Nodes, with specils search path capabilities. 
 */
public class XmlNodeCollection extends BaseCollection<XmlElement>
{

	private static final long serialVersionUID = 1L;

	private XmlElement parent = null;

	XmlNodeCollection(XmlElement parent)
	{
		this.parent = parent;
	}

	/**
	 * Get an XmlNode by path
	 * @param path
	 *            :The path could be LocalName of node or a path like
	 *            /relativeNode/relativeNode/node/@attribute.
	 * @return XMlElement: Nodehe first met on the path. or null if not.
	 */
	public XmlElement get(String path)
	{
		// Only the first child matching the first segment is searched. Later siblings with the
		// same name are not tried. For example, "a/b" returns the first "b" under the first "a".
		XmlElement n = null;
		String[] list = path.split("/");
		for (int i = 0; i < this.size(); i++)
		{
			n = get(i);
			if (n.getName().equals(list[0]))
			{
				if (list.length == 1)
					return n;
				int index = path.indexOf('/') + 1;
				String s = path.substring(index);
				return n.getChildren().get(s);
			}
		}
		return null;
	}

	/**
	 * Get a list of XmlElements Nodes ant mach with the specify path.
	 * @param path
	 *            : Search path.
	 * @return Array of XmlElements, or empty array if notes found.
	 */
	public XmlElement[] gets(String path)
	{
		// Unlike get(path), every child matching each segment is followed, and results are
		// collected depth first. For example, "item/x" gathers "x" under every "item".
		String[] list = path.split("/");
		ArrayList<XmlElement> ns = new ArrayList<XmlElement>();
		for (int i = 0; i < this.size(); i++)
		{
			XmlElement n = get(i);
			if (n.getName().equals(list[0]))
			{
				if (list.length == 1)
				{
					ns.add(n);
				}
				else
				{
					int index = path.indexOf('/') + 1;
					String s = path.substring(index);
					XmlElement[] matches = n.getChildren().gets(s);
					for (XmlElement match : matches)
						ns.add(match);
				}
			}
		}
		XmlElement[] nodes = new XmlElement[ns.size()];
		ns.toArray(nodes);
		return nodes;
	}

	public XmlElement getParent()
	{
		return parent;
	}
	
	/**
	 * The new element's parent is this collection's owner.
	 */
	public XmlElement add(String name, String value)
	{
		XmlElement node = new XmlElement(parent, name, value);
		this.add(node);
		return node;
	}

}
