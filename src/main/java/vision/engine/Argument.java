package vision.engine;

import vision.common.catalog.ARGUMENT;

/**
 * One name=value argument of a test's command line: the catalog's ARGUMENT
 * Name/Value pair, which prints itself as name=value with quoting.
 */
public class Argument extends ARGUMENT
{
	public Argument(String name, String value) throws Exception
	{
		// The pair is stored as the Name and Value attributes of the element.
		super();
		setAttributeValue("Name", name);
		setAttributeValue("Value", value);
	}

	public String getName()
	{
		return get_name();
	}

	public String getValue()
	{
		return get_value();
	}
}
