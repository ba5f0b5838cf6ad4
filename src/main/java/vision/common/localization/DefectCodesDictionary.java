/*
 * Loads every DEFECTCODE element of DefectCodes.xml once, validated against the bundled schema,
 * and answers lookups of an error code's attributes by scanning those elements. toHTML renders the
 * same elements as the Help table, with one column for each entry of columns. When reading or
 * validation fails, the list stays empty, so every lookup returns the empty string and getMessage
 * returns the caller's default.
 */
package vision.common.localization;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import vision.common.files.Resources;
import vision.common.files.Trace;
import vision.common.files.XMLBase;
import vision.gui.HelpContents;

/**
 * Failure code, description, reason and action of each error code, from DefectCodes.xml.
 */
public class DefectCodesDictionary extends Dictionary
{
	/** Private constructor: the locale's DefectCodes.xml, or the English one when the locale has none */
	private DefectCodesDictionary ()
	{
		File file = new File (getRelativePath() + "DefectCodes.xml");
		if (! file.exists())
		{
			file = new File (getEnglishDefaultRelativePath() + "DefectCodes.xml");
		}
		try
		{
			// Validation runs before the loop, so an invalid file adds no element at all.
			// getElementsByTagName finds matching elements at any depth, in document order.
			NodeList nodes = ((Element)new XMLBase (file, Resources.getDefectCodesXSD()).getNode()).getElementsByTagName("DEFECTCODE");
			for (int i = 0; i < nodes.getLength(); i++)
			{
				defect_codes.add ((Element)nodes.item(i));
			}
		}
		catch (Exception e)
		{
			Trace.println("ERROR: cannot read defect codes from " + file.getPath());
			Trace.println(e);
		}
	}

	/** Get a singleton instance of the Dictionary */
	public static synchronized DefectCodesDictionary getInstance ()
	{
		if (instance == null)
		{
			instance = new DefectCodesDictionary ();
		}
		return instance;
	}

	/** Returns the description of an error code */
	@Override
	public String getMessage (String error_code, String english_default)
	{
		String description = getDescription (error_code);
		// An unknown code and a code whose Description is empty both yield english_default.
		return description.isEmpty() ? english_default : description;
	}

	public String getFailureCode (String error_code)
	{
		return getAttribute (error_code, "FailureCode");
	}

	public String getDescription (String error_code)
	{
		return getAttribute (error_code, "Description");
	}

	public String getReason (String error_code)
	{
		return getAttribute (error_code, "Reason");
	}

	public String getAction (String error_code)
	{
		return getAttribute (error_code, "Action");
	}

	/** The Help window's Defect Codes page */
	public String toHTML ()
	{
		GUIDictionary gui_dico = GUIDictionary.getInstance();
		StringBuilder str = new StringBuilder (HelpContents.HTMLStartCode());
		str.append ("<h1>" + gui_dico.getMessage("Defect Codes") + "</h1>\n<table>\n<tr>");
		for (String column : columns)
		{
			str.append ("<th>" + gui_dico.getMessage(column) + "</th>");
		}
		str.append ("</tr>\n");
		for (Element code : defect_codes)
		{
			str.append ("<tr>");
			for (String column : columns)
			{
				// Each column label doubles as the attribute name once its spaces are removed:
				// "Failure Code" reads FailureCode and "Error Code" reads ErrorCode.
				str.append ("<td class=col2>" + code.getAttribute(column.replace(" ", "")) + "</td>");
			}
			str.append ("</tr>\n");
		}
		str.append ("</table>\n" + HelpContents.HTMLEndCode());
		return str.toString();
	}

	private String getAttribute (String error_code, String attribute)
	{
		for (Element code : defect_codes)
		{
			// The requested code is trimmed and compared without case, so " 130102 " matches
			// ErrorCode="130102". The first matching element wins.
			if (code.getAttribute("ErrorCode").equalsIgnoreCase(error_code.trim()))
			{
				return code.getAttribute(attribute);
			}
		}
		return "";
	}

	private static final String[] columns = { "Error Code", "Failure Code", "Description", "Reason", "Action" };

	private ArrayList<Element> defect_codes = new ArrayList<Element>(0);
	protected static DefectCodesDictionary instance = null;
}
