/*
 * Loads the actual system configuration as a single cached object. getInstance runs the
 * configuration executable with subtest actual2, which is given actual2.xml in the work directory
 * as its output file. It waits for both the process and the CDM reading its output, then parses
 * that file against the device tables schema. A failed run is rethrown outside debug mode; in
 * debug mode, whatever file already exists is parsed instead. reset drops the cache so the next
 * call reruns the tool, and getUpdatePercentage reports progress from the latest run's CDM.
 */
package vision.common.device_tables;

import java.io.File;

import vision.common.files.NonHPSystemException;
import vision.common.files.Resources;
import vision.common.files.Trace;
import vision.common.files.Util;
import vision.common.localization.GUIDictionary;
import vision.controller.Context;
import vision.engine.CDM;

public class ActualDeviceTables2 extends CONFIGURATION
{
	private static final long serialVersionUID = 1L;

	/**
	 * Synchronized so concurrent first callers launch the tool only once.
	 */
	public static synchronized ActualDeviceTables2 getInstance()
	{
		if (_instance != null)
			return _instance;

		// Stays empty unless the run finished and reported failure, so only that path can raise
		// the special error below.
		String defect_code = "";
		
		try
		{
			String configexe = Context.instance().get("ConfigurationExe");
			// This quoted string is only traced; exec below uses the array form, so paths with
			// spaces need no quoting.
			String command = "\"" + configexe + "\" -subtest=actual2 -ActualFile=\"" + actual_device_tables_filename + "\"";
			Trace.println("executing " + command);
			File configexe_file = new File(configexe).getAbsoluteFile();
			Process process = Runtime.getRuntime().exec(new String[] {configexe_file.getPath(), "-subtest=actual2", "-ActualFile=" + actual_device_tables_filename}, null, configexe_file.getParentFile());
			_configuration_cdm = new CDM(process.getInputStream(), configexe, false);
			// Waits for the process to exit, then for the CDM to finish the output stream.
			process.waitFor();
			_configuration_cdm.waitForEndOfTest();
			if (!_configuration_cdm.getPassed())
			{
				defect_code = _configuration_cdm.getErrorCode();
				Trace.println("ActualDeviceTables2 error " + defect_code + " while executing " + command); 
				// The empty exception only routes control to the catch, where defect_code picks
				// the outcome.
				throw new RuntimeException();
			}
		}
		catch(Exception ex)
		{
			Trace.println(ex);

			// This one error code becomes a NonHPSystemException; every other failure takes the
			// checks below.
			if (defect_code.equals("990619"))
				throw new NonHPSystemException(GUIDictionary.getInstance().getMessage("ERROR: Could not retrieve system configuration."));
			
			// Outside debug mode every failure stops here; in debug mode control falls through to
			// parse the existing file.
			if (!Context.instance().isModeDebug())
				throw new RuntimeException(GUIDictionary.getInstance().getMessage("ERROR: Could not retrieve system configuration."));
				
			Trace.println("fallback to preset " + actual_xml_leafname);
		}

		try
		{
			// If parsing throws, _instance stays null, so the next call reruns the tool.
			_instance = new ActualDeviceTables2(new File(actual_device_tables_filename));
		}
		catch(Exception ex)
		{
			Trace.println(ex);
			throw new RuntimeException(GUIDictionary.getInstance().getMessage("ERROR: Could not retrieve system configuration."));
		}

		return _instance;
	}

	public static void reset()
	{
		_instance = null;
	}
	
	public static int getUpdatePercentage()
	{
		// Reports 0 before any run has started.
		if (_configuration_cdm == null)
			return 0;
		return _configuration_cdm.getUpdatePercentage();
	}

	@Override
	public String getFilename()
	{
		return actual_device_tables_filename;
	}

	public String getSystemSerialNumber()
	{
		return getData("CONFIGURATION/TABLE[@NAME=\"product\"]/INSTANCE[1]/PROPERTY[@NAME=\"SerialNumber\"]/VALUE");
	}

	public String getBIOSReleaseDate()
	{
		return getData("CONFIGURATION/TABLE[@NAME=\"product\"]/INSTANCE[1]/PROPERTY[@NAME=\"BiosReleaseDate\"]/VALUE");
	}
	
	private ActualDeviceTables2(File file) throws Exception
	{
		super(file,Resources.getActualDeviceTablesXSD());
	}

	private static ActualDeviceTables2 _instance = null;
	private static CDM _configuration_cdm = null;
	private static final String actual_xml_leafname = "actual2.xml";
	/**
	 * Built by plain concatenation at class load, so the workdir value must end with a path
	 * separator.
	 */
	private static String actual_device_tables_filename = Context.instance().get("workdir") + actual_xml_leafname;

	// main()
	public static void main(String[] args) 
	{
		try
		{
			// Runs the tool, prints the XML and saves the HTML page as actual2.html in the work
			// directory.
			ActualDeviceTables2 actual_device_tables = getInstance();
			System.out.println(actual_device_tables.toXML());
			String filename = Context.instance().get("workdir") + "actual2.html";
			Util.fileSave(filename, actual_device_tables.toHTML(), Context.instance().get("fileencoding"));
		}
		catch(Exception ex)
		{
			System.err.println(ex);
		}
	}
}
