package vision.common.localization;

import java.awt.ComponentOrientation;
import java.io.File;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vision.controller.Context;

/**
 * The locale, the dictionaries directory and the cached locale list are static, so they are shared
 * by every Dictionary subclass.
 */
public abstract class Dictionary
{
	/**
	 * Retrieve the localized text message for a particular message id (English version) and return it
	 * @param msg_id			String representing the unique id of the message
	 * @param english_default	String representing the default english string if the id does not have a mapping in the dictionary
	 * @return a String containing the localized message
	 */
	public abstract String getMessage (String msg_id, String english_default);

	/**
	 * Retrieve the localized text message for a particular message id (English version) and return it
	 * @param msg_id		String representing the unique id of the message
	 * @param english_default	String representing the default english string if the id does not have a mapping in the dictionary
	 * @param params		String[] of strings to be filled into the message
	 * @return a String containing the localized message
	 */
	public String getMessage (String msg_id, String english_default, String[] params)
	{
		String message = getMessage (msg_id, english_default);
		// params must not be null. Each {i} is replaced literally by params[i], e.g. "File {0} of
		// {1}" with {"2","5"} gives "File 2 of 5".
		for (int i=0; i <params.length; i++)
		{
			message = message.replace("{" + Integer.toString(i) + "}", params[i]);
		}
		return message;
	}

	/**
	 * Retrieve the localized text message for a particular message id (English version) and return it
	 * @param msg_id    	String representing the unique id of the message
	 * @param params        String[] of strings to be filled into the message
	 * @return a String containing the localized message
	 */
	public String getMessage (String msg_id, String[] params)
	{
		// The id doubles as the default text.
		return getMessage (msg_id, msg_id, params);
	}

	/**
	 * Retrieve the localized text message for a particular message id
	 * @param msg_id		String representing the unique id of the message
	 * @return a String containing the localized message
	 */
	public String getMessage (String msg_id)
	{
		return getMessage (msg_id, msg_id);
	}

	//  Static methods  //
	/** Return the Dictionary locale in language_country format */
	public static String getLocale ()
	{
		return _locale;
	}
	
	/** Return a Locale-type locale in language_country format, i.e. ab-XY --> ab_XY, a --> a */
	public static String getLocale (Locale locale)
	{
		String lang = locale.getLanguage();
		String country = locale.getCountry();
		
		// For example, Locale("fr","FR") gives "fr_FR" and Locale("fr") gives "fr".
		if (country.isEmpty()) return lang;
		return lang + "_" + country;
	}
	
	/** Accept a string-type locale in language_country format and return a Locale type - handles inconsistent country and language codes */
	public static Locale getLocaleLocale (String locale)
	{
		// Both '_' and '-' separate, so "zh-CN" and "zh_CN" give the same Locale. split drops
		// trailing empty tokens, so "fr_" yields one token and "_" yields none, which returns
		// null.
		String[] tokens = locale.split("[_-]");
		if (tokens.length == 1)
		{
			return new Locale (tokens[0]);
		}
		else if (tokens.length == 2)
		{
			if (tokens[1].isEmpty()) { return new Locale (tokens[0]); }
			return new Locale (tokens[0], tokens[1]);
		}
		else if (tokens.length > 2)
		{
			// Tokens after the third are ignored.
			if (tokens[1].isEmpty()) { return new Locale (tokens[0]); }
			if (tokens[2].isEmpty()) { return new Locale (tokens[0], tokens[1]); }
			return new Locale (tokens[0], tokens[1], tokens[2]);
		}
		else
		{
			return null;
		}
	}
	
	/** Return the current dictionary locale as a valid Locale type */
	public static Locale getLocaleLocale ()
	{
		return getLocaleLocale (getLocale ());
	}
	
	/** Return the relative path inside the dictionaries directory */
	public static String getRelativePath()
	{
		return dictionary_topdir + File.separator + _locale + File.separator;
	}
	
	/** Return the relative path of the default English dictionary */
	public static String getEnglishDefaultRelativePath()
	{
		return dictionary_topdir + File.separator + _default_locale + File.separator;
	}
	
	/** Get an arraylist of all supported locales */
	public static ArrayList<String> getLocales()
	{
		// The list is built once from the directory listing and kept for the process. If the
		// directory is missing, an empty list is cached and setLocale then rejects every locale.
		if (locale_list == null)
		{
			locale_list = new ArrayList<String>(0);
		} 
		else 
		{
			return locale_list;
		}
		
		// This path is relative to the working directory. Until a Dictionary is constructed it is
		// "dictionaries".
		File dictionary_topdir_file = new File (dictionary_topdir);
		if (dictionary_topdir_file == null || !dictionary_topdir_file.exists() || !dictionary_topdir_file.isDirectory()) return locale_list;
		
		for (File dir: dictionary_topdir_file.listFiles())
		{
			// Each subdirectory name is a locale.
			if (dir.isDirectory() && !(dir.getName().equals(".svn")))
			{
				locale_list.add(dir.getName());
			}
		}
		
		return locale_list;
	}
	
	/** Set the dictionary locale to one of the supported locales and return whether successful (e.g. locale was valid) */
	public static boolean setLocale(String locale)
	{
		ArrayList<String> locales = getLocales();

		// The match is exact and case sensitive against the directory names.
		if (! (locales.contains(locale))) { return false; }
		
		_locale = locale;
		return true;
	}
	
	/** Attempt to set the locale based upon the locale of the OS environment, else set to default locale */
	public static String getLocaleFromOS()
	{
		// First pass: the OS language_country matched ignoring case.
		String language_country = getLocale(Locale.getDefault());
		for (String locale: getLocales())
		{
			if (language_country.equalsIgnoreCase(locale)) return locale;
		}
		
		// Best-attempt matching					   
		String language = Locale.getDefault().getLanguage();
		// These two return fixed names without checking that they are in the locale list.
		if (language.equals("he") || language.equals("iw")) {
        	// Check for Hebrew
			return "iw_IL";
        }
		if (language.equals("sp") || language.equals("es")) {
        	// Check for Spanish
			return "es_ES";
        }

		for (String locale: getLocales())
		{
			// This matches on the first two characters, so "fr" picks whichever "fr_*" directory
			// the listing gives first.
			if (locale.substring(0,2).equals(language)) return locale;
		}
					
		// Only a name is returned. The caller must apply it with setLocale.
		return _default_locale;
	}
	
	/** Get the ComponentOrientation for this locale, e.g. to detect if RTL */
	public static ComponentOrientation getOrientation()
	{
		return ComponentOrientation.getOrientation(getLocaleLocale());
	}
	
	/** Get the HTML directionality tag for this locale, e.g. to detect if RTL */
	public static String getHTMLdirection()
	{
		if (! getOrientation().isLeftToRight())
		{
			String language = getLocaleLocale().getLanguage();
			String country = getLocaleLocale().getCountry();
			
			// For example, iw_IL gives ` dir="rtl"  lang="iw-IL" xml:lang="iw-IL"`. The leading
			// space lets it be appended inside an HTML tag.
			return " dir=\"rtl\"  lang=\"" + language + "-" + country + "\" xml:lang=\"" + language + "-" + country + "\"";
		} else {
			return "";
		}
	}
	
	/**
	 * Return true if the current locale is the default locale
	 * 
	 * @return true if the current locale is the default locale 
	 */
	public boolean isDefaultLocale()
	{
		// Rely on the string comparison
		return (_locale.equals(_default_locale));
	}

	/**
	 * Set the top level directory holding the dictionaries from the context
	 */
	public Dictionary()
	{
		// Each construction of any subclass overwrites the shared static directory used by all
		// dictionaries.
		dictionary_topdir = Context.instance().get("DictionariesDirectory");
	}
	
	/** Convenience method for debug */
	public static void main (String[] args)
	{
		// This assigns _locale directly and so skips the check in setLocale.
		_locale = "fr";
		System.out.println (getLocaleLocale());
		
		_locale = "en_US";
		System.out.println (getLocaleLocale());
		
		_locale = "zh_CN";
		System.out.println (getLocaleLocale());
		
		Locale locale = Locale.FRENCH;
		System.out.println (locale);
		
		locale = Locale.FRANCE;
		System.out.println (locale);
		
		locale = Locale.GERMANY;
		System.out.println (locale);
		
		locale = Locale.SIMPLIFIED_CHINESE;
		System.out.println (locale);
		
		locale = Locale.TRADITIONAL_CHINESE;
		System.out.println (locale);
		System.out.println("----------------------------------------");
		
		
		Locale[] locales = Locale.getAvailableLocales();
		List<String> locs = new ArrayList<String>();
		for (Locale loc : locales) {
			locs.add(loc.toString());
		}
		Collections.sort(locs);
		System.out.println ();
		for (String loc : locs)
		{
			System.out.println (loc);
		}
		System.out.println("----------------------------------------");
		
		//Country code test
		System.out.println("\nCountries:\n");
		String[] countries = Locale.getISOCountries();
		for (int i = 0; i < countries.length; i++) {
			System.out.println(countries[i]);
		}
		
		//Language code test

		System.out.println("\nLanguages:\n");
		String[] languages = Locale.getISOLanguages();
		for (int i = 0; i < languages.length; i++) {
			System.out.println(languages[i]);
		}
		
		locales = Locale.getAvailableLocales();  
		for(int i=0; i < locales.length; i++)
		{
			System.out.println(locales[i].getDisplayName());
		}
		System.out.println("----------------------------------------");
		
		Locale.setDefault(Locale.FRANCE);
		Locale defaultLocale = Locale.getDefault();
		System.out.println(defaultLocale.getDisplayName());
		System.out.println(defaultLocale.getDisplayName(Locale.ITALIAN));
		System.out.println(defaultLocale.getDisplayName(Locale.US));
		System.out.println("----------------------------------------");	
		
		Locale usersLocale = Locale.getDefault();
		DateFormatSymbols dfs = new DateFormatSymbols(usersLocale);	
		
		
		String[] weekdays = dfs.getWeekdays();
		for (int dayOfWeek = 0; dayOfWeek < weekdays.length; dayOfWeek++) {
			System.out.println(weekdays[dayOfWeek]);
		}
		System.out.println("----------------------------------------");
		
		// EXAMPLE -- printing date locales
		locales = new Locale[] {Locale.JAPAN, Locale.CHINA, Locale.KOREA, Locale.TAIWAN, 
				Locale.ITALY, Locale.FRANCE, Locale.GERMAN};
		Date today = new Date();
		for (Locale loc : locales)
		{
			System.out.println("Date format in " + loc.getDisplayName() + " = " + SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, loc).format(today).toUpperCase());
		}
	}
	
	
	// Static data //
	protected static final String _default_locale = "en_US";
	protected static String  _locale = _default_locale;
	protected static String  dictionary_topdir = "dictionaries";
	protected static ArrayList<String> locale_list = null;
	
}
