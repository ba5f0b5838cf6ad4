package vision.common.device_tables;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vision.common.files.Trace;
import vision.common.files.Util;
import vision.common.files.XMLBase;
import vision.common.localization.ScenarioDictionary;
import vision.controller.Context;
import vision.controller.DeviceDefinition;
import vision.gui.HelpContents;

public class TABLE extends XMLBase
{
	public TABLE() throws Exception
	{
		super("<TABLE/>");
	}
	public TABLE(File file) throws Exception
	{
		super(file);
		build();
	}
	public TABLE(Node node)
	{
		super(node);
		build();
	}
	public String getName()
	{
		return _name;
	}
	/**
	 * Keeps instances that contain all given properties. An empty list returns every instance.
	 */
	public ArrayList<INSTANCE> getInstances(ArrayList<PROPERTY> properties)
	{
		ArrayList<INSTANCE> instances = new ArrayList<INSTANCE>(0);
		for (INSTANCE instance : _instances)
			if (instance.contains(properties))
				instances.add(instance);
		return instances;
	}
	public boolean contains(ArrayList<PROPERTY> properties)
	{
		for (INSTANCE instance : _instances)
			if (instance.contains(properties))
				return true;
		return false;
	}
	public ArrayList<INSTANCE> getInstances()
	{
		return _instances;
	}
	// obtain instance(i) for this table (i=1...n)
	public INSTANCE getInstance(int index)
	{
		// index 0 is treated as 1
		if (index ==0)
			index=1;
		
		// The index is 1-based and 0 means 1. For example, with 3 instances, index 3 reads element
		// 2 and index 4 returns null. A negative index throws IndexOutOfBoundsException.
		ArrayList<INSTANCE> instance_list = getInstances();
		if (instance_list.size() < index) // if there is no such instance in the table
			return null;
		return instance_list.get(index-1); // get the instance with index number
	}
	public INSTANCE getInstance()
	{
		return getInstance(1);
	}
	private void build()
	{
		_name = getAttributeValue("NAME");
		Element element = (Element)getNode();
		NodeList instances = element.getElementsByTagName("INSTANCE");
		if (instances != null)
			for (int i=0; i<instances.getLength(); i++)
				_instances.add(new INSTANCE(instances.item(i)));
	}
	// convert to html the table and the given instance
	// for display, the heading (h2 tag) shows the device icon by absolute URL
	public String toHTML(boolean is_for_display, INSTANCE instance)
	{
		// instance must not be null.
		StringBuilder str = new StringBuilder();
		
		str.append(HelpContents.HTMLStartCode(is_for_display));
		
		ScenarioDictionary scenario_dictionary = ScenarioDictionary.getInstance();
		
		if (is_for_display)
			str.append("<h2><img align=middle src=\"" + getURL(_name) + "\" width=64 height=64 hspace=10 />" + scenario_dictionary.getMessage(_name) + "</h2>\n");
		else
			str.append("<h2>" + scenario_dictionary.getMessage(_name) + "</h2>\n");

		// display the current instance of the table
		str.append(instance.toHTML(is_for_display) + "\n");
		
		str.append(HelpContents.HTMLEndCode(is_for_display));
		return str.toString();			
	}
	/**
	 * Same RELEVANCE rule as PROPERTY.isPropertyHidden.
	 */
	public boolean isTableHidden()
	{
		String relevance = getAttributeValue("RELEVANCE");
		if (relevance.equalsIgnoreCase("d"))
			return true;
		if (!Context.instance().isModeRepair() && relevance.equalsIgnoreCase("h"))
			return true;
		return false;
	}
	
	// display this asset (to the GUI) as HTML text
	public String toHTML(boolean is_for_display)
	{
		// One heading is written per instance, so a table with no instances renders as "".
		String str = "";
		ScenarioDictionary scenario_dictionary = ScenarioDictionary.getInstance();
		for (INSTANCE instance : _instances)
		{
			if (is_for_display)
				str += "<h2><img align=middle src=\"" + getURL(_name) + "\" width=64 height=64 hspace=10 />" + scenario_dictionary.getMessage(_name) + "</h2>\n";
			else
				str += "<h2>" + scenario_dictionary.getMessage(_name) + "</h2>\n";
			str += instance.toHTML(is_for_display) + "\n";
		}
		return str;
	}
	@Override
	public String toHTML()
	{
		return toHTML(true);
	}
	
	// return url of the icon for the given device id
	public String getURL(String deviceid)
	{
		// Returns null if the icon path cannot be turned into a URL. The exception is only traced.
		String url = null;
		
		// Is this a known device
		DeviceDefinition device = DeviceDefinition.getInstance().getDevice(deviceid);
		
		// An unknown device id gets the default icon.
		try
		{
			if (device != null)
			{
				// This is a known device. 
				url = Util.toURL(device.getAbsoluteIconFilename());
			}
			else
			{
				// This is not a known device. Use the default icon
				url = Util.toURL(DeviceDefinition.getInstance().getAbsoluteIconFilename());
			}
		}
		catch(Exception e)
		{
			Trace.println(e);
		}
		
		return url;
	}
	
	// contains hp instances, properties and values  
	protected ArrayList<INSTANCE> _instances = new ArrayList<INSTANCE>(0);
	private String _name="";
}
