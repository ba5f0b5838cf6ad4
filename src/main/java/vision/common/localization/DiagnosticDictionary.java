/*
 * Supplies localized diagnostic messages with one dictionary per diagnostic directory, each cached
 * in a static map by getInstance. The constructor opens the UTF-16 file DiagnosticDictionary.msg
 * in that directory's dictionaries folder for the locale that is current at construction.
 * getMessage looks ids up in the section named by the current locale and otherwise returns the
 * caller's English default. reset empties the cache so that dictionaries built afterwards read the
 * new locale's folder.
 */
package vision.common.localization;

import java.io.File;
import java.util.HashMap;

import vision.common.files.INIFile;
import vision.common.files.Trace;
import vision.common.files.Util;

public class DiagnosticDictionary extends Dictionary
{
	/** Private constructor */
	private DiagnosticDictionary (String diag_dir)
	{
		try
		{
			if (_ini_file == null)
			{
				// dictionary_topdir has already been set from the context by the Dictionary
				// constructor, which runs before this body, so the path uses the configured
				// folder.
				String filename = diag_dir + File.separator + dictionary_topdir + File.separator + getLocale () + File.separator + "DiagnosticDictionary.msg";
				if (! (new File(filename)).exists ())
				{
					// A missing file is only logged; the INIFile is still constructed and any
					// failure lands in the catch below.
					Trace.println ("DICTIONARY NOT FOUND: " + filename);
				}
				_ini_file = new INIFile (filename, "UTF-16");
			}
		}
		catch (Exception e)
		{
			Trace.println(e);
		}
	}
	
	/** Get a singleton instance of the Dictionary for a particular Diagnostic */
	public static synchronized DiagnosticDictionary getInstance (String diag_dir)
	{
		if (! instances.containsKey (diag_dir))
		{
			instances.put (diag_dir, new DiagnosticDictionary (diag_dir));
		}
		return instances.get (diag_dir);
	}
	
	@Override
	public String getMessage (String msg_id, String english_default)
	{
		// Numeric ids are returned unchanged, with no lookup.
		if (Util.isInteger (msg_id)) { return msg_id; }

		try
		{
			// Try to return the message
			if (_ini_file != null)
			{
				String localized_msg = _ini_file.getStringProperty (getLocale(), msg_id);
				if (localized_msg != null && localized_msg.length()>0)  { return localized_msg; }
			}
			
			Trace.println ("Translation not found in " + (_ini_file == null ? null : _ini_file.getFileName()) + " | " + msg_id + " = " + english_default);
			return english_default;
		}
		catch (Exception e)
		{
			Trace.println (e);
			
			// Only after an exception does a null or empty default become an empty string; the
			// normal miss path returns the default as it is.
			if (english_default == null || english_default.length()==0) { return ""; }
			
			Trace.println ("Translation not found in " + (_ini_file == null ? null : _ini_file.getFileName()) + " | " + msg_id + " = " + english_default);
			return english_default;
		}
	}
	
	/** Reset a singleton instance with a different locale */
	public static void reset (String locale)
	{
		// Cached instances hold files opened for the old locale's folder, so clearing makes later
		// calls reopen under the new one.
		instances.clear();
		setLocale(locale);
	}
	
	/** Test stub */
	public static void main (String[] args)
	{
	}
	
	// Private data //
	private INIFile _ini_file = null;
	private static HashMap<String, DiagnosticDictionary> instances = new HashMap<String, DiagnosticDictionary> (0);
}
