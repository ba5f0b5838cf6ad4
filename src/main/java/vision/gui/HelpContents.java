package vision.gui;

import java.io.File;

import vision.common.catalog.CATALOG;
import vision.common.device_tables.ActualDeviceTables2;
import vision.common.files.About;
import vision.common.files.Resources;
import vision.common.files.Util;
import vision.common.localization.DefectCodesDictionary;
import vision.common.localization.Dictionary;
import vision.controller.Context;

/* ==========================================================================*\
 | Class that builds the help contents.
\*==========================================================================*/
public class HelpContents
{
	public 	HelpContents()	{ /* Do nothing */	}

	/***************************************************************************\
	 | @return					The name of the html file corresponding to the
	 |							about window.
	\***************************************************************************/
	public static String getAboutHTML()
	{
		// Each page is generated once and its file name cached. Later calls return the same file
		// without rebuilding it, even if the underlying data has changed since.
		if (about_filename==null)
		{
			String filename=Context.instance().get("workdir")+"about"+".html";
			Util.fileSave(filename, About.getInstance().toHTML(), Context.instance().get("fileencoding"));
			about_filename=filename;
		}

		return about_filename;
	}

	public static String getInfoHTML()
	{
		if (information_filename==null)
		{
			try
			{
				String filename=Context.instance().get("workdir")+"help_information"+".html";
				Util.fileSave(filename, ActualDeviceTables2.getInstance().toHTML(), Context.instance().get("fileencoding"));
				information_filename=filename;
			}
			catch (Exception e)
			{
				return "";
			}
		}

		return information_filename;
	}

	/***************************************************************************\
	 | @return					The name of the html file listing the defect
	 |							codes.
	\***************************************************************************/
	public static String getDefectCodesHTML()
	{
		if (defectcodes_filename==null)
		{
			String filename=Context.instance().get("workdir")+"defectcodes"+".html";
			Util.fileSave(filename, DefectCodesDictionary.getInstance().toHTML(), Context.instance().get("fileencoding"));
			defectcodes_filename=filename;
		}

		return defectcodes_filename;
	}

	public static String getCatalogHTML()
	{
		if (catalog_filename==null)
		{
			String filename=Context.instance().get("workdir")+"catalog"+".html";
			Util.fileSave(filename, CATALOG.getInstance().toHTML(), Context.instance().get("fileencoding"));
			catalog_filename=filename;
		}

		return catalog_filename;
	}

	/***********************************************************************************************************************************\
	 | Report on the versions of the catalog data files in an html file.
	\***********************************************************************************************************************************/
	public static String getVersionHTML()
	{
		if (version_filename==null)
		{
			String filename=Context.instance().get("workdir")+"version.html";
			Util.fileSave(filename, CATALOG.getInstance().toVersionHTML(), Context.instance().get("fileencoding"));
			version_filename=filename;
		}

		return version_filename;
	}

	/***************************************************************************\
	 | Get begin of HTML file code.
	 |
	 | @param is_for_display	true => code for displayed page (no footer for
	 |										example); false => code fot saved
	 |										page;
	 | @return					Html code.
	\***************************************************************************/
	public static String HTMLStartCode(boolean is_for_display)
	{
		StringBuilder str=new StringBuilder();

		// The direction text from Dictionary goes straight inside the opening html tag, so when
		// non-empty it must begin with a space.
		str.append("<html"+Dictionary.getHTMLdirection()+">\n"+
				   "<head>\n");
		// The displayed page gets its title from the window, so a <title> is written only into
		// saved pages.
		if (!is_for_display)
			str.append("<title>Acme "+Context.instance().get("title")+"</title>\n");
		str.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset="+Context.instance().get("FileEncoding")+"\"/>\n");
		str.append("<meta name=\"Author\" content=\"Acme Co.\">\n");
		str.append("<meta name=\"Generator\" content=\""+Context.instance().get("title")+"\">\n");
		str.append("<style type=\"text/css\">\n");
		// The stylesheet is inlined so a saved page keeps its look without the css file beside it.
		str.append(Resources.fileRead(default_css_filename, "\n"));
		str.append("</style>\n"+
				   "</head>\n"+
				   "<body>\n");

		return str.toString();
	}

	/***************************************************************************\
	 | Get begin of HTML file code for a displayed page.
	 |
	 | @return					Html code.
	\***************************************************************************/
	public static String HTMLStartCode()
	{
		// The no-argument forms build displayed-page code, with neither title nor footer.
		return HTMLStartCode(true);
	}

	/***************************************************************************\
	 | Get end of HTML file code.
	 |
	 | @param is_for_display	Whether we are creating an internal HTML file
	 |							(can have better file links in it)
	 | 							or we are saving it (should have relative
	 |							html file names in it).
	 | @return					Html code.
	\***************************************************************************/
	public static String HTMLEndCode(boolean is_for_display)
	{
		StringBuilder str=new StringBuilder("<br>\n");

		// The footer naming the program is added only to saved pages; the displayed page already
		// sits inside its window.
		if (!is_for_display)
			str.append("<br><div id=version_footer>Acme "+Context.instance().get("title")+"</div>\n");

		str.append("</body>\n"+
				   "</html>\n");

		return str.toString();
	}

	/***************************************************************************\
	 | Get end of HTML file code, footer is meant for displayed file (no need to
	 | show footer)
	 | @return					Html code.
	\***************************************************************************/
	public static String HTMLEndCode()
	{
		return HTMLEndCode(true);
	}

	/***************************************************************************\
	 | Remove the help information file.
	\***************************************************************************/
	public static void removeHelpInformation()
	{
		if (information_filename!=null)
		{
			// Clearing the cached name makes the next getInfoHTML call regenerate the file.
			Util.deleteFile(information_filename);
			information_filename = null;
		}
	}

	private static String about_filename      = null;
	private static String information_filename= null;
	private static String defectcodes_filename= null;
	private static String catalog_filename    = null;
	private static String version_filename    = null;

	/**
	 * This is a resource path built with the platform separator and read through Resources.
	 */
	private static String default_css_filename = "html_files"+File.separator+"default.css";
	private static final long serialVersionUID = 1L;

	public static void main(String args[])
	{}
}
