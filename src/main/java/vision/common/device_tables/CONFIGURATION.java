/*
 * Holds a CONFIGURATION document of device tables. Constructors parse the XML (checked against the
 * device tables schema when read from a file) and build wraps every TABLE element into _tables,
 * each of which collects its own instances, properties and values. The lookup methods search that
 * list by name, and toHTML renders the visible tables into a page framed by the help contents
 * start and end code. getMiniInstance runs the configuration executable with subtest mini, writing
 * mini.xml in the work directory, and parses it, returning null instead of throwing on failure.
 */
package vision.common.device_tables;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import vision.common.files.Resources;
import vision.common.files.Trace;
import vision.common.files.XMLBase;
import vision.common.localization.ActualDictionary;
import vision.common.localization.DefectCodesDictionary;
import vision.common.localization.GUIDictionary;
import vision.controller.Context;
import vision.engine.CDM;
import vision.gui.HelpContents;

public class CONFIGURATION extends XMLBase
{
	/**
	 * Does not call build, so _tables stays empty.
	 */
	public CONFIGURATION() throws Exception
	{
		super("<CONFIGURATION NAME=\"Device Tables\" />");
	}
	public CONFIGURATION(String filename) throws Exception
	{
		this(new File(filename));
	}
	public CONFIGURATION(File file) throws Exception
	{
		super(file, Resources.getActualDeviceTablesXSD());
		build();
	}
	public CONFIGURATION(File file, InputStream schema_input_stream) throws Exception
	{
		super(file,schema_input_stream);
		build();
	}
	public ArrayList<String> getTableNames()
	{
		// Lists only tables with at least one instance, though getTable still finds empty ones.
		ArrayList<String> table_names = new ArrayList<String>(0);
		for (TABLE table : _tables)
		{
			if (table.getInstances().size() > 0)
				table_names.add(table.getName());
		}
		return table_names;
	}
	public TABLE getTable(String name)
	{
		// Case-insensitive; with duplicate names the first table wins.
		for (TABLE table : _tables)
			if (table.getName().equalsIgnoreCase(name))
				return table;
		return null;
	}
	public boolean tableExists(String name)
	{
		TABLE table = getTable(name);
		return (table != null);
	}
	public ArrayList<TABLE> getTables()
	{
		return _tables;
	}
	private void build()
	{
		Element element = (Element)getNode();
		
		// Matches every descendant TABLE element in document order.
		NodeList nList = element.getElementsByTagName("TABLE");
		
		if (nList != null)
			for (int i=0; i<nList.getLength(); i++)
				_tables.add(new TABLE(nList.item(i)));
	}
	
	// contains hp tables, properties and values  
	protected ArrayList<TABLE> _tables = new ArrayList<TABLE>(0);

	public static synchronized CONFIGURATION getMiniInstance()
	{
		try
		{
			String configexe = Context.instance().get("ConfigurationExe");
			String command = "\"" + configexe + "\" -subtest=mini -ActualFile=\"" + mini_actual_device_tables_filename + "\"";
			Trace.println("Executing " + command);
			File configexe_file = new File(configexe).getAbsoluteFile();
			Process process = Runtime.getRuntime().exec(new String[] {configexe_file.getPath(), "-subtest=mini", "-ActualFile=" + mini_actual_device_tables_filename}, null, configexe_file.getParentFile());

			CDM configuration_cdm = new CDM(process.getInputStream(),"",!Context.instance().isGUIVisible());
			process.waitFor();
			configuration_cdm.waitForEndOfTest();
			// A failed run is ignored when the Debug attribute of the files CONFIGURATION is
			// "true"; the file is then parsed as is.
			if (!configuration_cdm.getPassed() && !vision.common.files.CONFIGURATION.getInstance().getAttributeValue("Debug").equals("true"))
			{
				// Prefers the test-failed code, then the report-failure code; if both are empty,
				// only the generic message is thrown.
				String error_code = configuration_cdm.getTestFailedErrorCode();
				if (error_code.isEmpty())
					error_code = configuration_cdm.getReportFailureErrorCode();
				if (error_code.isEmpty())
				{
					GUIDictionary dico = GUIDictionary.getInstance();
					throw new Exception(dico.getMessage("discover_hardware_error", "Failed to complete system hardware discovery."));
				}
				DefectCodesDictionary defect_codes_dico = DefectCodesDictionary.getInstance();
				GUIDictionary gui_dico = GUIDictionary.getInstance();
				// Message layout is generic text, description, reason and action from the defect
				// codes dictionary, joined by " - ".
				throw new Exception(gui_dico.getMessage("discover_hardware_error", "Failed to complete system hardware discovery.") + " - " +
						defect_codes_dico.getDescription(error_code) + " - " + 
						defect_codes_dico.getReason(error_code) + " - " + 
						defect_codes_dico.getAction(error_code));
			}
		}
		catch(Exception ex)
		{
			Trace.println(ex);

			// Outside debug mode any failure yields null, so callers must check for it.
			if (!Context.instance().isModeDebug())
				return null;
				
			Trace.println("fallback to preset " + mini_xml_leafname);
		}

		try
		{
			return new CONFIGURATION(new File(mini_actual_device_tables_filename));
		}
		catch (Exception ex)
		{
			Trace.println(ex);
			// A parse failure also yields null.
			return null;
		}
	}

	// display this asset (to the GUI) as HTML text
	public String toHTML(boolean is_for_display, ArrayList<TABLE> tables)
	{
		StringBuilder str = new StringBuilder();

		str.append(HelpContents.HTMLStartCode(is_for_display));

		ActualDictionary actual_dictionary = ActualDictionary.getInstance();
		str.append("<h1>" + actual_dictionary.getMessage("Product Configuration") + "</h1>\n");
		
		// A null or empty list means render all tables.
		if ((tables == null) || (tables.size() == 0))
			tables = _tables;
		
		for (TABLE table : tables)
			if (!table.isTableHidden())
				str.append(table.toHTML(is_for_display));
		str.append(HelpContents.HTMLEndCode(is_for_display));
		return str.toString();
	}
	public String toHTML(boolean is_for_display)
	{
		return toHTML(is_for_display, null);
	}
	@Override
	public String toHTML()
	{
		return toHTML(true, null);
	}

	private static final String mini_xml_leafname = "mini.xml";
	/**
	 * Same plain concatenation as above, so workdir must end with a separator.
	 */
	private static String mini_actual_device_tables_filename = Context.instance().get("workdir") + mini_xml_leafname;

	// main()
	public static void main(String[] args) 
	{
		try
		{
			// Parses an existing actual2.xml without running the tool.
			String filename = Context.instance().get("workdir") + "actual2.xml";
			CONFIGURATION configuration =  new CONFIGURATION(new File(filename));
			System.out.println(configuration.toXML());
		}
		catch(Exception ex)
		{
			System.err.println(ex);
		}
	}
}
