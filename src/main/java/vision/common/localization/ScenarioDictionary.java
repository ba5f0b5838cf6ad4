/*
 * Supplies localized scenario strings through one lazily created shared instance, with a lookup
 * chain of the current locale's ScenarioDictionary.msg, then the en_US copy, then the caller's
 * default. Both files are static, and reset drops the instance and the locale file but keeps the
 * English one.
 */
package vision.common.localization;

import vision.common.files.INIFile;
import vision.common.files.Trace;
import vision.common.files.Util;

public class ScenarioDictionary extends Dictionary
{
	/** Private constructor */
	private ScenarioDictionary ()
	{
		try
		{
			// The English copy is opened only when the locale is not en_US, and at most once,
			// because reset never clears it.
			if (en_ini_file == null && ! isDefaultLocale())
			{
				en_ini_file = new INIFile (getEnglishDefaultRelativePath() + "ScenarioDictionary.msg");
			}
			if (ini_file == null)
			{
				ini_file = new INIFile (getRelativePath() + "ScenarioDictionary.msg");
			}
		}
		catch (Exception e)
		{
			Trace.println(e);
		}
	}
	
	/** Get a singleton instance of the Dictionary */
	public static synchronized ScenarioDictionary getInstance ()
	{
		if (instance == null)
		{
			instance = new ScenarioDictionary ();
		}
		return instance;
	}
	
	/** Reset the singleton instance with a different locale */
	public static void reset (String locale)
	{
		instance=null;
		// Nulling ini_file makes the next constructor reopen the file under the new locale's
		// folder; the static file would otherwise outlive the instance.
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
			
			if (en_ini_file == null) { return default_string; }
			
			String localized_msg = en_ini_file.getStringProperty (_default_locale, msg_id);
			if (localized_msg != null && localized_msg.length()>0)  { return localized_msg; }
			
			return default_string;
		}
		catch (Exception e)
		{
			Trace.println(e);
			
			// After an exception, a null or empty default becomes an empty string rather than
			// null.
			if (default_string == null || default_string.length()==0) { return ""; }
			
			Trace.println ("Translation not found in " + (ini_file == null ? null : ini_file.getFileName()) + " | " + msg_id + " = " + default_string);
			return default_string;
		}
	}
	
	/** Test stub */
	public static void main (String[] args)
	{
	}
	
	// Private/protected data //

	private static INIFile en_ini_file = null;
	private static INIFile ini_file = null;
	protected static ScenarioDictionary instance = null;
	
}
