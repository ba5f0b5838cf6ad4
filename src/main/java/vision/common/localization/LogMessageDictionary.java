package vision.common.localization;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import vision.common.files.INIFile;
import vision.common.files.Trace;
import vision.engine.CDM;

public class LogMessageDictionary extends Dictionary {

	/**
	 * Private constructor
	 */
	private LogMessageDictionary (String filename) {
		try	{
			
			_filename = filename;
			
			// Attempt to read a log message dictionary
			String diag_msg_filename = filename.replace(".exe", ".msg");
			// Every ".exe" in the path is replaced, e.g. "diag/run.exe" gives "diag/run.msg".
			// Without ".exe" the name is used as given.
			File file = new File(diag_msg_filename);
			if (file.exists()) {
				ini_diag_msg_file = new INIFile (diag_msg_filename, "UTF-16");
			} else {
				Trace.println("LOG DICTIONARY NOT FOUND FOR " + filename);
			}
			
			// Try to read a custom dictionary
			File diag_msg_file = new File(diag_msg_filename);
			// The custom file sits beside it with an "x_" prefix, e.g. "diag/x_run.msg".
			String custom_diag_msg_filename = diag_msg_file.getParent() + File.separator + "x_" + diag_msg_file.getName();
			File custom_diag_msg_file = new File(custom_diag_msg_filename);
			if (custom_diag_msg_file.exists()) {
				custom_ini_diag_msg_file = new INIFile (custom_diag_msg_filename);
			}
			
			// Try to read a super dictionary
			String super_diag_msg_filename = diag_msg_filename.replace(".msg", "Super.msg");
			// For example, "diag/run.msg" gives "diag/runSuper.msg".
			File super_diag_msg_file = new File(super_diag_msg_filename);
			if (super_diag_msg_file.exists()) {
				super_ini_diag_msg_file = new INIFile (super_diag_msg_filename);
			}
			
		} catch (Exception e) {
			Trace.println(e);
		}
	}
	
	/** Get a singleton instance of the Dictionary for a particular Diagnostic */
	public static synchronized LogMessageDictionary getInstance (String filename) {
		// One instance is kept per filename until reset clears the map.
		if (! instances.containsKey (filename)) {
			instances.put (filename, new LogMessageDictionary (filename));
		}
		return instances.get (filename);
	}

	/**
	 * Get the message from the log message dictionary corresponding to ID with English default english_default
	 * @param id the ID key in the dictionary
	 * @param english_default the default English translation if the ID cannot be found
	 * @return the corresponding message from the dictionary
	 */
	@Override
	public String getMessage (String id, String english_default) {
		return getMessage(id, english_default, new ArrayList<String>(0));
	}
	
	/**
	 * Get the message from the log message dictionary corresponding to ID with English default english_default
	 * @param id the ID key in the dictionary
	 * @param english_default the default English translation if the ID cannot be found
	 * @param parameters values substituted in order for each %s in the message
	 * @return the corresponding message from the dictionary
	 */	
	public String getMessage (String id, String english_default, ArrayList<String> parameters) {
		
		try	{
			
			// Get the default language
			String locale = _default_locale;
			
			// Try to get the message
			String str = "";
			// Lookups always use the en_US section whatever setLocale chose. Precedence is custom,
			// then super, then base, then english_default.
			if (custom_ini_diag_msg_file != null) {
				str = custom_ini_diag_msg_file.getStringProperty(locale, id);
			}
			if ((str == null || str.length() == 0) && super_ini_diag_msg_file != null) {
				str = super_ini_diag_msg_file.getStringProperty(locale, id);
			}
			if ((str == null || str.length() == 0) && ini_diag_msg_file != null) {
				str = ini_diag_msg_file.getStringProperty(locale, id);
			}
			if (str == null || str.isEmpty()) {
				str = english_default;
			}
			
			// Make sure we got something
			if (str != null && !str.isEmpty()) {
				// Populate any given parameters
				for (String parameter: parameters) {
					// Escape any backslashes and dollar signs to avoid illegal group references
					String param = parameter.replace("\\", "\\\\").replace("$", "\\$");
					// Each parameter, trimmed, fills the first remaining %s, e.g. "Copied %s of
					// %s" with [" 3","10"] gives "Copied 3 of 10". Extra parameters are ignored
					// and unfilled %s stay.
					str = str.replaceFirst("%s", param.trim());
				}
				// Hide any text not meant to be translated
				str = str.replace("\"","");
				// Quotes are removed everywhere, including from substituted parameters, before the
				// marker is stripped.
				str = str.replace("<DO NOT TRANSLATE>", "");
				return str;
			}
			
		} catch (Exception e) {
			Trace.println (e);
		}
		Trace.println ("Translation not found in dictionaries of "+_filename+" for id " + id);
		// Both an exception and a message with no text end here with "".
		return "";
	}
	
	/** Return the message associated with the LogMessage object given */
	public String getMessage (CDM.LogMessage log_message) {
		// The empty default makes an unknown id yield "".
		return getMessage (log_message.getID(),"",log_message.getParameters());
	}
	
	/** Reset a singleton instance with a different locale */
	public static void reset (String locale)	{
		instances.clear();
		setLocale(locale);
	}
	
	// Data //
	
	private String _filename = "";
	private INIFile ini_diag_msg_file = null;
	private INIFile custom_ini_diag_msg_file = null;
	private INIFile super_ini_diag_msg_file = null;
	private static HashMap<String, LogMessageDictionary> instances = new HashMap<String, LogMessageDictionary> (0);
}
