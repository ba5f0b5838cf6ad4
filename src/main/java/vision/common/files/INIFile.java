/*
 * Parses an INI file once, in the constructor, into an ordered map of sections, each an ordered
 * map of keys to values; the getters only read those maps afterwards. Section lookups go through
 * getSection, which compares names without case, while keys are compared exactly. A read failure
 * is traced, not thrown, and leaves the sections read before it in place.
 */
package vision.common.files;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

/**
 * Reads an INI file: [section] lines, key=value lines split at the first '=',
 * ';' and '#' comment lines. Section names match regardless of case.
 */
public class INIFile
{
	public INIFile(String filename)
	{
		this(filename, "UTF-8");
	}

	public INIFile(String filename, String charset)
	{
		_filename = filename;
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename), charset));
			LinkedHashMap<String, String> properties = null;
			String line = null;
			while ((line = br.readLine()) != null)
			{
				// Removes byte-order marks anywhere in the line, so the first header of a file
				// saved with one is still recognised.
				line = line.replace("\uFEFF", "").trim();
				if (line.isEmpty() || line.startsWith(";") || line.startsWith("#"))
					continue;
				if (line.startsWith("[") && line.endsWith("]"))
				{
					String section = line.substring(1, line.length() - 1).trim();
					// Headers that differ only in case merge: [Main] followed later by [MAIN] adds
					// to the same map, which keeps the first spelling as its name.
					properties = getSection(section);
					if (properties == null)
					{
						properties = new LinkedHashMap<String, String>();
						_sections.put(section, properties);
					}
					continue;
				}
				int index = line.indexOf("=");
				// Keys before the first header and lines without '=' are dropped silently.
				if (properties == null || index < 0)
					continue;
				// Splits at the first '=': "path = a=b" gives key "path" and value "a=b". A
				// repeated key overwrites the value but keeps its first position.
				properties.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
			}
			br.close();
		}
		catch (Exception ex)
		{
			Trace.println("cannot read ini file " + filename);
			Trace.println(ex);
		}
	}

	/**
	 * @return the value, null when the section or key is absent
	 */
	public String getStringProperty(String section, String key)
	{
		LinkedHashMap<String, String> properties = getSection(section);
		return (properties == null) ? null : properties.get(key);
	}

	/**
	 * @return the section names, null when there is none
	 */
	public String[] getAllSectionNames()
	{
		if (_sections.isEmpty())
			return null;
		return _sections.keySet().toArray(new String[0]);
	}

	/**
	 * @return the key names of a section, null when it is absent or empty
	 */
	public String[] getPropertyNames(String section)
	{
		LinkedHashMap<String, String> properties = getSection(section);
		if (properties == null || properties.isEmpty())
			return null;
		return properties.keySet().toArray(new String[0]);
	}

	public String getFileName()
	{
		return _filename;
	}

	public int getTotalSections()
	{
		return _sections.size();
	}

	public String dumpSection(String section)
	{
		// The header echoes the caller's spelling, not the stored one; an absent section yields
		// only the header line.
		StringBuilder sb = new StringBuilder("[" + section + "]" + System.getProperty("line.separator"));
		LinkedHashMap<String, String> properties = getSection(section);
		if (properties != null)
			for (String key : properties.keySet())
				sb.append(key + "=" + properties.get(key) + System.getProperty("line.separator"));
		return sb.toString();
	}

	private LinkedHashMap<String, String> getSection(String section)
	{
		// Linear scan in file order; the first name equal ignoring case wins.
		for (String name : _sections.keySet())
			if (name.equalsIgnoreCase(section))
				return _sections.get(name);
		return null;
	}

	private String _filename = null;
	private LinkedHashMap<String, LinkedHashMap<String, String>> _sections = new LinkedHashMap<String, LinkedHashMap<String, String>>();
}
