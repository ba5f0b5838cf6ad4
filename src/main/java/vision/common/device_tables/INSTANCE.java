/*
 * Wraps one INSTANCE element of a device table, holding its PROPERTY elements. contains tells
 * whether the instance matches a set of wanted properties, and toHTML renders the visible
 * properties as a two-column table with alternating row colors.
 */
package vision.common.device_tables;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vision.common.files.XMLBase;
import vision.common.localization.ActualDictionary;

public class INSTANCE extends XMLBase
{
	/**
	 * Does not call build, so the property list stays empty.
	 */
	public INSTANCE() throws Exception
	{
		super("<INSTANCE/>");
	}
	public INSTANCE(File file) throws Exception
	{
		super(file);
		build();
	}
	public INSTANCE(Node node)
	{
		super(node);
		build();
	}
	/**
	 * True when each wanted property is contained by some property here, as decided by
	 * PROPERTY.contains; an empty list matches any instance.
	 */
	public boolean contains(ArrayList<PROPERTY> properties)
	{
		// Rejects early when this instance has fewer properties than were asked for.
		if (_properties.size() < properties.size())
			return false;
		for (int i=0; i<properties.size(); i++)
		{
			boolean value_found = false;
			for (int j=0; j<_properties.size(); j++)
			{
				if (_properties.get(j).contains(properties.get(i)))
				{
					value_found = true;
					break;
				}
			}
			if (!value_found)
				return false;
		}
		return true;
	}
	public PROPERTY getProperty(String name)
	{
		for (PROPERTY property : _properties)
			if (property.getAttributeValue("NAME").equalsIgnoreCase(name))
				return property;
		return null;
	}
	public ArrayList<PROPERTY> getProperties()
	{
		return _properties;
	}
	private void build()
	{
		Element element = (Element)getNode();
		// Matches every descendant PROPERTY element in document order.
		NodeList nList = element.getElementsByTagName("PROPERTY");
		if (nList != null)
			for (int i=0; i<nList.getLength(); i++)
				_properties.add(new PROPERTY(nList.item(i)));
	}
	public String toHTML()
	{
		return toHTML(true);
	}
	public String toHTML(boolean is_for_display)
	{
		ActualDictionary actual_dictionary = ActualDictionary.getInstance();
		// Hidden rows do not flip the flag, so visible rows alternate starting with #F6F6FE, then
		// #FFFFFF.
		boolean color_flag = false;
		String bgcolor_odd = "#FFFFFF";
		String bgcolor_even = "#F6F6FE";
		StringBuilder str = new StringBuilder("<table cellspacing=0 cellpadding=0>\n");
		for (PROPERTY property : _properties)
			if (!property.isPropertyHidden())
			{
				// The label is the property name looked up in the ActualDictionary.
				str.append("<tr><td class=col1 bgcolor=" + (color_flag ? bgcolor_odd : bgcolor_even) + ">" + actual_dictionary.getMessage(property.getName()) + "</td>");
				str.append("<td class=col2 bgcolor=" + (color_flag ? bgcolor_odd : bgcolor_even) + ">" + property.toHTML() + "</td></tr>\n");
				color_flag = !color_flag;
			}
		str.append("</table>\n");
		return str.toString();
	}

	// contains hp properties and values  
	protected ArrayList<PROPERTY> _properties = new ArrayList<PROPERTY>(0);
}
