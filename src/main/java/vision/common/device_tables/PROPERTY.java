/*
 * Wraps one PROPERTY element: build copies the NAME and TYPE attributes and collects the VALUE
 * elements. contains performs the matching used by INSTANCE.contains, isPropertyHidden reads
 * RELEVANCE and the repair mode, and toHTML joins the values and the unit.
 */
package vision.common.device_tables;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vision.common.files.XMLBase;
import vision.controller.Context;

public class PROPERTY extends XMLBase
{
	public PROPERTY() throws Exception
	{
		super("<PROPERTY/>");
	}
	public PROPERTY(File file) throws Exception
	{
		super(file);
		build();
	}
	public PROPERTY(String str) throws Exception
	{
		super(str);
		build();
	}
	public PROPERTY(Node node)
	{
		super(node);
		build();
	}
	public String getName()
	{
		return _name;
	}
	public String getType()
	{
		return _type;
	}
	public ArrayList<VALUE> getValues()
	{
		return _values;
	}
	// get the first value of this property
	public String getFirstValueOfProperty()
	{
		if (_values.size() > 0)
			return _values.get(0).getValue();
		return "";
	}
	/**
	 * Names must match exactly, case included; each requested value must equal some own value
	 * ignoring case. E.g. own values [A, B]: requested [b] gives true, requested [A, C] gives
	 * false.
	 */
	public boolean contains(PROPERTY property)
	{
		if (!_name.equals(property.getName()))
			return false;
		ArrayList<VALUE> values = property.getValues();
		if (_values.size() < values.size())
			return false;
		for (int i=0; i<values.size(); i++)
		{
			VALUE value = values.get(i);
			boolean value_found = false;
			for (int j=0; j<_values.size(); j++)
			{
				VALUE my_value = _values.get(j);
				if (value.equals(my_value))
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
	private void build()
	{
		_name = getAttributeValue("NAME");
		_type = getAttributeValue("TYPE");
		Element element = (Element)getNode();
		NodeList nList = element.getElementsByTagName("VALUE");
		if (nList != null)
			for (int i=0; i<nList.getLength(); i++)
				_values.add(new VALUE(nList.item(i)));
	}
	
	/**
	 * RELEVANCE "d" always hides; "h" hides unless in repair mode; any other value, empty
	 * included, shows.
	 */
	public boolean isPropertyHidden()
	{
		String relevance = getAttributeValue("RELEVANCE");
		if (relevance.equalsIgnoreCase("d"))
			return true;
		if (!Context.instance().isModeRepair() && relevance.equalsIgnoreCase("h"))
			return true;
		return false;
	}

	// display this asset (to the GUI) as HTML text
	public String toHTML()
	{
		// E.g. values "1" and "2" with UNIT "GHz" give "1 2 GHz"; empty values render as a space,
		// so trailing ones vanish in trim.
		String str = "";
		for (VALUE value : _values)
			str += value.toHTML() + " ";
		str = str.trim();
		String unit= getAttributeValue("UNIT");
		if (!unit.isEmpty())
			str += " " + unit;
		return str;
	}
	
	protected ArrayList<VALUE> _values = new ArrayList<VALUE>(0);
	private String _name="";
	private String _type="";
}
