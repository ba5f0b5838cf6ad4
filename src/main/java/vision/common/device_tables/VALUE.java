/*
 * Wraps one VALUE element, keeping its trimmed text for case-insensitive comparison and HTML
 * output.
 */
package vision.common.device_tables;

import java.io.File;

import org.w3c.dom.Node;

import vision.common.files.XMLBase;

public class VALUE extends XMLBase
{
	public VALUE() throws Exception
	{
		super("<VALUE></VALUE>");
	}
	public VALUE(File file) throws Exception
	{
		super(file);
		build();
	}
	public VALUE(Node node)
	{
		super(node);
		build();
	}
	public String getValue()
	{
		return _value;
	}
	/**
	 * Takes a VALUE, so it overloads rather than overrides Object.equals; the comparison ignores
	 * case.
	 */
	public boolean equals(VALUE value)
	{
		return _value.equalsIgnoreCase(value.getValue());
	}
	
	private void build()
	{
		_value = getNode().getTextContent().trim();
	}
	
	public String toHTML()
	{
		// Empty text renders as one space, and each newline becomes <br>.
		if (_value.isEmpty())
			return " ";
		if (_value.contains("\n"))
			return _value.replaceAll("\n", "<br>");
		return _value;
	}
	
	protected String _value="";
}
