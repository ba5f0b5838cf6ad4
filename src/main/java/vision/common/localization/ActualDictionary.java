/*
 * Keeps one lazily built instance that answers label lookups from ActualDictionary.msg, which is
 * read into INIFile objects held in static fields. A lookup tries the current locale's section of
 * the localized file first, then the default-locale section of the English file, and finally the
 * caller's default.
 */
package vision.common.localization;

import vision.common.files.INIFile;
import vision.common.files.Trace;

/**
 * Labels of the device tables' property names, from ActualDictionary.msg.
 */
public class ActualDictionary extends Dictionary
{
	/** Private constructor */
	private ActualDictionary ()
	{
		try
		{
			// The English file is loaded only when the current locale is not the default;
			// otherwise en_ini_file stays null and getMessage skips that fallback.
			if (en_ini_file == null && ! isDefaultLocale())
			{
				en_ini_file = new INIFile (getEnglishDefaultRelativePath() + "ActualDictionary.msg");
			}
			if (ini_file == null)
			{
				ini_file = new INIFile (getRelativePath() + "ActualDictionary.msg");
			}
		}
		catch (Exception e)
		{
			Trace.println(e);
		}
	}

	/** Get a singleton instance of the Dictionary */
	public static synchronized ActualDictionary getInstance ()
	{
		if (instance == null)
		{
			instance = new ActualDictionary ();
		}
		return instance;
	}

	@Override
	public String getMessage (String msg_id, String default_string)
	{
		String localized_msg = ini_file.getStringProperty (getLocale(), msg_id);
		// An empty value counts as missing, just like an absent key.
		if ((localized_msg == null || localized_msg.isEmpty()) && en_ini_file != null)
		{
			localized_msg = en_ini_file.getStringProperty (_default_locale, msg_id);
		}
		if (localized_msg == null || localized_msg.isEmpty())
		{
			Trace.println ("Translation not found in " + ini_file.getFileName() + " | " + msg_id + " = " + default_string);
			return default_string;
		}
		return localized_msg;
	}

	// Private/protected data //

	private static INIFile en_ini_file = null;
	private static INIFile ini_file = null;
	protected static ActualDictionary instance = null;
}
