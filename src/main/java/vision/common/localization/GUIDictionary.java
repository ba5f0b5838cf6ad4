/*
 * Supplies localized GUI strings through one lazily created shared instance. The constructor opens
 * GUIDictionary.msg for the current locale, plus the en_US copy when that locale is not en_US;
 * both files are static and use paths relative to the working directory. getMessage tries the
 * current locale's section, then the en_US section of the English file, then the caller's default.
 * reset drops the instance and the locale file but keeps the English file, so the next getInstance
 * reopens only the locale file.
 */
package vision.common.localization;

import vision.common.files.INIFile;
import vision.common.files.Trace;
import vision.common.files.Util;

public class GUIDictionary extends Dictionary
{
	/** Private constructor */
	private GUIDictionary ()
	{
		try
		{
			// Under en_US the locale file already is the English one, so no fallback is opened;
			// once loaded, the fallback survives reset.
			if (en_ini_file == null && ! isDefaultLocale())
			{
				en_ini_file = new INIFile (getEnglishDefaultRelativePath() + "GUIDictionary.msg");
			}
			if (ini_file == null)
			{
				ini_file = new INIFile (getRelativePath() + "GUIDictionary.msg");					
			}
		}
		catch (Exception e)
		{
			Trace.println(e);
		}
	}
	
	/** Get a singleton instance of the Dictionary */
	public static synchronized GUIDictionary getInstance ()
	{
		if (instance == null)
		{
			instance = new GUIDictionary ();
		}
		return instance;
	}
	
	/** Reset the singleton instance with a different locale */
	public static void reset (String locale)
	{
		instance=null;
		// ini_file is static, so dropping the instance alone would keep the old locale's file.
		ini_file=null;
		setLocale(locale);
	}
	
	@Override
	public String getMessage (String msg_id, String default_string)
	{
		if (Util.isInteger (msg_id)) { return msg_id; }

		try
		{
			// Try to return the message
			if (ini_file != null)
			{
				String localized_msg = ini_file.getStringProperty (getLocale(), msg_id);
				if (localized_msg != null && localized_msg.length()>0)  { return localized_msg; }
			}
			
			Trace.println ("Translation not found in " + (ini_file == null ? null : ini_file.getFileName()) + " | " + msg_id + " = " + default_string);
			
			// en_ini_file stays null if the dictionary was only ever opened under en_US; e.g.
			// under fr_FR a missing id is next looked up in the en_US section.
			if (en_ini_file == null) { return default_string; }
			
			String localized_msg = en_ini_file.getStringProperty (_default_locale, msg_id);
			if (localized_msg != null && localized_msg.length()>0)  { return localized_msg; }
			
			return default_string;
		}
		catch (Exception e)
		{
			Trace.println(e);
			
			if (default_string == null || default_string.length()==0) { return ""; }
			
			Trace.println ("Translation not found in " + (ini_file == null ? null : ini_file.getFileName()) + " | " + msg_id + " = " + default_string);
			return default_string;
		}
	}
	
	/** For debug */
	private String dump () { return (ini_file.dumpSection(getLocale())); }

	/** Test stub */
	public static void main (String[] args)
	{
		System.out.println (getInstance().getMessage ("language", "NOT FOUND"));
		// setLocale accepts fr_FR only if it is a folder under the dictionaries directory;
		// otherwise the reopened file is still the earlier locale's.
		reset("fr_FR");
		System.out.println (getInstance().getMessage ("language", "NOT FOUND"));
		System.out.println (getInstance().getMessage ("test_entry"));
		System.out.println (getInstance().getMessage ("Completion:", "NOT FOUND"));
		System.out.println ("section count = " + ini_file.getTotalSections());
		System.out.println (getInstance().dump());
	}
	
	// Private/protected data //

	private static INIFile en_ini_file = null;
	private static INIFile ini_file = null;
	protected static GUIDictionary instance = null;
	
}
