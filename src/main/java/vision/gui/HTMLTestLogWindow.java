/*
 * Builds an HTML test log from groups of test results, writes it to a work file, and shows it in a
 * window with Save and Close buttons. The static Instance method disposes any earlier window
 * before creating a new one, so the shared static field refers only to the latest window. The
 * constructor calls createHTML, which writes the output of toHTML to a file, and then loads that
 * file into the panel. Save calls createHTML again with is_for_display false, so the saved page
 * has no device icons but gains a title and a footer from HelpContents. If the file chooser step
 * throws, the page is written under the work directory with the default name, and a SaveDialog
 * shows that path.
 */
package vision.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import vision.common.files.About;
import vision.common.files.Resources;
import vision.common.files.Trace;
import vision.common.files.Util;
import vision.common.files.WarrantyID;
import vision.common.localization.DefectCodesDictionary;
import vision.common.localization.GUIDictionary;
import vision.common.localization.LogMessageDictionary;
import vision.common.localization.ScenarioDictionary;
import vision.controller.Context;
import vision.controller.DeviceDefinition;
import vision.engine.CDM;
import vision.engine.Result;
import vision.engine.TEST;

/* ==========================================================================*\
 | Display the test log of the computers in an HTML page.
\*==========================================================================*/
public class HTMLTestLogWindow extends JFrame
{
	private static final long serialVersionUID=1L;

	/***************************************************************************\
	 | Return the current sole instance of this class as a singleton.
	 |
	 | @param 	device				Device from which we show the test contents:
	 |								if it is null, show all devices.
	\***************************************************************************/
	public static synchronized HTMLTestLogWindow Instance(DeviceDefinition device, ArrayList<ArrayList<Result>> resultss)
	{
		// Disposing the old window first means reopening the log replaces the earlier window
		// instead of stacking a new one on top of it.
		if (instance != null)
			instance.dispose();

		instance = new HTMLTestLogWindow(device, resultss);

		return instance;
	}

	/**
	 * The device filter and result groups are stored first because createHTML reads them through
	 * toHTML while the constructor is still running.
	 */
	private HTMLTestLogWindow(DeviceDefinition device, ArrayList<ArrayList<Result>> resultss)
	{
		_device            = device;
		_resultss		= resultss;

		this.setIconImage(Resources.getImage("hp_logo_16.png"));
		this.setLayout(new BorderLayout());
		this.setBackground(ContentsPanel.background_color);
		this.setTitle(Context.instance().get("title"));
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setMinimumSize(new Dimension(280, 200));
		this.setSize(900, 700);

		HTMLPanel htmlpanel=new HTMLPanel();
		// The display form of the page, with icon URLs, is written to the shared work_filename and
		// overwrites any earlier log. The file must exist before loadPage reads it.
		this.createHTML(work_filename, true); //Build work_filename from the logs.
		htmlpanel.loadPage(work_filename);

		this.add(htmlpanel, BorderLayout.CENTER);
		this.add(new BottomPanel(), BorderLayout.SOUTH);

		// Centring runs after setSize, so the window is placed using its 900 by 700 size.
		Util.setScreenCenterLocation(this);
		this.setVisible(true);
    }


	/*==========================================================================*\
	 | Bottom panel belonging to the current window.
	\*==========================================================================*/
    private class BottomPanel extends ContentsPanel
    {
		private static final long serialVersionUID = 1L;

        public BottomPanel()
        {
			super(null);
			this.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 6));
			this.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, ContentsPanel.border_color));

			GUIDictionary  gui_dico        = GUIDictionary.getInstance();
			// One listener serves both buttons and tells them apart by action command. The "save"
			// and "close" strings set below must match the checks in ButtonListener.
			ButtonListener button_listener = new ButtonListener();
			ToolButton     save_button     = new ToolButton(gui_dico.getMessage("Save"), button_listener);

			save_button.setToolTipText(gui_dico.getMessage("Save as HTML file."));
			save_button.setActionCommand("save");
			this.add(save_button);

			ToolButton close_button = new ToolButton(gui_dico.getMessage("Close"), button_listener);

			close_button.setToolTipText(gui_dico.getMessage("Close this window."));
			close_button.setActionCommand("close");
			this.add(close_button);
        }
    }

    /***************************************************************************\
     | Create the HTML log from all the test results.
     |
     | @param  filename				Filename to create.
     | @param  is_for_display		True if we are displaying this HTML file
     |								(good contents) or saving it  (bad contents
     |								because of the file names of the icons)
     | @return						Name of the built HTML file.
    \***************************************************************************/
    private String createHTML(String filename, boolean is_for_display)
    {
		// The page text from toHTML is written using the encoding in the context key
		// "fileencoding". The same filename is returned so a caller can load it or report it.
		Util.fileSave(filename, this.toHTML(is_for_display), Context.instance().get("fileencoding"));
		return filename;
    }

	/***************************************************************************\
	 | Button listener.
	\***************************************************************************/
	class ButtonListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			String command = e.getActionCommand();

			if (command.equals("save"))
			{
				try
				{	//Try if we can open OS specific file chooser.
					JFileChooser fc=new JFileChooser();

					HTMLFileFilter filter=new HTMLFileFilter();
					fc.setFileFilter         (filter);
					// With the accept-all filter turned off, the HTML filter is the only choice
					// the dialog offers.
					fc.setAcceptAllFileFilterUsed(false);
					fc.setSelectedFile(new File(getDefaultFilename()));

					int returnVal = fc.showSaveDialog(null); //null=>center on screen.

					if (returnVal == JFileChooser.APPROVE_OPTION)
					{
						// A file is written only when the user approves; cancelling leaves nothing
						// on disk. The save form drops the icons that the display form shows.
						String user_filename=fc.getSelectedFile().getCanonicalPath();
						createHTML(user_filename, false);
					}
				}
				catch (Exception ex)
				{
					// Any exception in the try block ends up here, whether it comes from the
					// chooser or from writing the file. The page is then saved as the work
					// directory plus the default name, and SaveDialog is given that single path.
					Trace.println("WARNING: could not launch OS file chooser; falling back to internal save dialog");
					String user_filename=Context.instance().get("workdir")+getDefaultFilename();
					createHTML(user_filename, false);

					new SaveDialog(HTMLTestLogWindow.instance, new String[]{user_filename});
				}
			}

			if (command.equals("close"))
			{
				// This disposes the window that owns the button through the outer reference, not
				// through the static instance field.
				HTMLTestLogWindow.this.dispose();
			}
		}
	}

	/**************************************************************************\
	 | Filter for the file chooser in order to keep only HTML filenames.
	\**************************************************************************/
	class HTMLFileFilter extends FileFilter
	{
		/**
		 * Directories are accepted so the user can move between folders. File names are matched
		 * without regard to case, so REPORT.HTM also passes.
		 */
		public boolean accept(File f)
		{
			return f.isDirectory()
				|| f.getName().toLowerCase().endsWith(".html")
				||	f.getName().toLowerCase().endsWith(".htm")
				;
		}

		public String getDescription()
		{
			return ".html files";
		}
	}

	/***************************************************************************\
	 | @return a default filename for saving the current HTML file.
	\***************************************************************************/
	private String getDefaultFilename()
	{
		String version=About.getInstance().getVersion();
		// The version gets a leading dash only when it is non-empty, giving names such as
		// testlog-<version>.html, or testlog.html when there is no version.
		if (!version.isEmpty())
			version="-"+version;

		// With a device filter, the name is built from the lower-cased device ID, for example
		// <id>_testlog<version>.html. Without a filter, the name is derived from the result groups
		// below.
		if (_device!=null)
			return _device.getDeviceID().toLowerCase()+"_testlog"+version+".html";
		else
		{
			// Only the first group decides the name. If it holds exactly one result, the name uses
			// that result's device and subtest. Otherwise the generic testlog name is used.
			ArrayList<Result> results=_resultss.get(0);
			if (results.size()==1)
			{
				Result result=results.get(0);
				String subtest =result.getTEST().getSubtest().toLowerCase();
				String device  =result.getDD().getDeviceID().toLowerCase();
				if (subtest.isEmpty())
					return device+"_test_log"+version+".html";
				else
					return device+"_"+subtest.toLowerCase()+"_log"+version+".html";
			}
			else
				return "testlog"+version+".html";
		}
	}

	/***************************************************************************\
	 | @return	All test results for this given device (or for all devices if it
	 |			is null) in HTML format.
	\***************************************************************************/
	public String toHTML(boolean is_for_display)
	{
		final GUIDictionary      gui_dico      = GUIDictionary.getInstance();
		final ScenarioDictionary scenario_dico = ScenarioDictionary.getInstance();
		StringBuilder            str           = new StringBuilder();

		// The start code inlines the stylesheet. Only the save form adds a title element.
		str.append(HelpContents.HTMLStartCode(is_for_display));
		str.append("<h1>"+gui_dico.getMessage("Test Log")+"</h1>\n");

		for (ArrayList<Result> results : _resultss)
		{
			// Empty groups are skipped, so they produce no heading and no table.
			if (results.size()==0)
				continue;

			// previous_device is reset for each group. Each group therefore begins with its own
			// device heading, even when the previous group ended with the same device.
			DeviceDefinition previous_device=null;
			for (Result result : results)
			{
				DeviceDefinition device=result.getDD();
				// Devices are compared by reference. When a filter is set, results from any other
				// device are dropped.
				if (_device!=null && device!=_device)
					continue;

				// A heading is written when the device differs from the previous result's device;
				// otherwise a horizontal rule separates the tables. For devices A, A, B the output
				// is heading A, table, rule, table, heading B, table.
				if (device!=previous_device)
				{
					// Only the display form embeds the icon, because its location is an absolute
					// local file turned into a URL.
					if (is_for_display)
						str.append("<h2><img align=middle src=\""+Util.toURL(device.getAbsoluteIconFilename())+"\" width=64  height=64 hspace=10 />"+scenario_dico.getMessage(device.getDeviceName())+"</h2>\n");
					else
						str.append("<h2>"+scenario_dico.getMessage(device.getDeviceName())+"</h2>\n");
					previous_device=device;
				}
				else
					str.append("<br><hr width=100%>\n<br>\n");

				str.append("<table>\n");

				TEST test=result.getTEST();
				if (test!=null)
				{
					str.append("<tr><td class=col1>"+gui_dico.getMessage("Test Name:")       +"</td><td class=col2>"+scenario_dico.getMessage(test.getAttributeValue("Name"))+"</td></tr>\n");

					String test_description=test.getDiagnosticDictionaryTestMessage("Description");
					if (!test_description.isEmpty())
						str.append("<tr><td class=col1>"+gui_dico.getMessage("Test Description:")+"</td><td class=col2>"+test_description+"</td></tr>\n");

					// In repair mode, the diagnostic name is the catalog name followed by the file
					// name in parentheses, or just the file name when the catalog name is empty.
					if (Context.instance().isModeRepair())
					{
						String diagnostic_filename=test.getAttributeValue("FileName");
						String catalog_diagnostic_name=test.getCatalogDiagnosticMessage("Name");
						String full_diagnostic_name=catalog_diagnostic_name.isEmpty()
													? diagnostic_filename
													: catalog_diagnostic_name+" ("+diagnostic_filename+")"
													;

						str.append("<tr><td class=col1>"+gui_dico.getMessage("Diagnostic Name:")+"</td><td class=col2>"+full_diagnostic_name+"</td></tr>\n");
					}
				}

				if (result!=null)
				{
					int update_percentage=result.getUpdatePercentage();

					// A complete result with a CDM shows PASSED or FAILED according to getPassed;
					// a complete result without a CDM gets no status row. An incomplete result
					// shows CANCELED if it was canceled. Otherwise it shows WAITING at 0 percent
					// and RUNNING above that.
					if (result.testExecutionIsComplete())
					{
						CDM cdm=result.getCDM();
						if (cdm!=null)
						{
							if (cdm.getPassed())
								str.append("<tr><td class=col1>"+gui_dico.getMessage("Status:")+"</td><td class=col2><font class=passed_color>"+gui_dico.getMessage("PASSED")+"</font></td></tr>\n");
							else
								str.append("<tr><td class=col1>"+gui_dico.getMessage("Status:")+"</td><td class=col2><font class=failed_color>"+gui_dico.getMessage("FAILED")+"</font></td></tr>\n");
						}
					}
					else
						if (!result.isCanceled())
							if (update_percentage==0)
								str.append("<tr><td class=col1>"+gui_dico.getMessage("Status:")+"</td><td class=col2><font class=waiting_color>"+gui_dico.getMessage("WAITING")+"</font></td></tr>\n");
							else
								str.append("<tr><td class=col1>"+gui_dico.getMessage("Status:")+"</td><td class=col2><font class=running_color>"+gui_dico.getMessage("RUNNING")+"</font></td></tr>\n");
						else
							str.append("<tr><td class=col1>"+gui_dico.getMessage("Status:")+"</td><td class=col2><font class=canceled_color>"+gui_dico.getMessage("CANCELED")+"</font></td></tr>\n");

					// The completion row is written for every result. The percentage fills the
					// "{0} %" message, so 40 becomes "40 %".
					str.append("<tr><td class=col1>"+gui_dico.getMessage("Completion:")+"</td><td class=col2>"+gui_dico.getMessage("{0} %", new String[]{Integer.toString(update_percentage)})+"</td></tr>\n");

					Date start_time=result.getStartTime();
					if (start_time!=null)
					{
						// Times use a year-first pattern with a 24-hour clock. A row appears only
						// when its time is set.
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						str.append("<tr><td class=col1>"+gui_dico.getMessage("Start Time:")+"</td><td class=col2>"+sdf.format(start_time)+"</td></tr>\n");
					}

					Date end_time=result.getEndTime();
					if (end_time!=null)
					{
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						str.append("<tr><td class=col1>"+gui_dico.getMessage("End Time:")+"</td><td class=col2>"+sdf.format(end_time)+"</td></tr>\n");
					}

					if (result.testExecutionIsComplete())
					{
						// Defect details are written only for complete tests that have a non-empty
						// error code. The failure code is looked up from the error code, and the
						// failure identifier is then derived from that failure code. The
						// description, reason, action and identifier rows are skipped when their
						// value is empty.
						String error_code=result.getErrorCode();
						if (!error_code.isEmpty())
						{
							str.append("<tr><td class=col1>"+gui_dico.getMessage("Error Code:")  +"</td><td class=col2>"+error_code+"</td></tr>\n");

							DefectCodesDictionary defect_codes_dico=DefectCodesDictionary.getInstance();
							str.append("<tr><td class=col1>"+gui_dico.getMessage("Failure Code:")+"</td><td class=col2>"+defect_codes_dico.getFailureCode(error_code)+"</td></tr>\n");

							String description=defect_codes_dico.getDescription(error_code);
							if (!description.isEmpty())
								str.append("<tr><td class=col1>"+gui_dico.getMessage("Description:")    +"</td><td class=col2>"+description           +"</td></tr>\n");

							String reason=defect_codes_dico.getReason(error_code);
							if (!reason.isEmpty())
								str.append("<tr><td class=col1>"+gui_dico.getMessage("Reason:")     +"</td><td class=col2>"+reason                +"</td></tr>\n");

							String action=defect_codes_dico.getAction(error_code);
							if (!action.isEmpty())
								str.append("<tr><td class=col1>"+gui_dico.getMessage("Action:")     +"</td><td class=col2>"+action             +"</td></tr>\n");

							String failure_id=WarrantyID.INSTANCE.getID(defect_codes_dico.getFailureCode(error_code));
							if (!failure_id.isEmpty())
								str.append("<tr><td class=col1>"+gui_dico.getMessage("Failure Identifier:")+"</td><td class=col2>"+failure_id+"</td></tr>\n");
						}
					}
				}

				// The log row appears only in repair mode and only when a CDM exists. Each log
				// message is translated by the dictionary for the test's diagnostic file, and
				// empty translations are dropped. The row is written even if no message remains.
				if (Context.instance().isModeRepair() && test!=null && result!=null)
				{
					CDM cdm=result.getCDM();
					if (cdm!=null)
					{
						LogMessageDictionary diagnostic_dico=LogMessageDictionary.getInstance(test.getAttributeValue("FileName"));

						StringBuffer log_msg=new StringBuffer("");
						for (CDM.LogMessage log_message : cdm.getLogMessages())
						{
							String message=diagnostic_dico.getMessage(log_message);
							if (!message.isEmpty())
								log_msg.append(message+"<br>");
						}

						str.append("<tr><td class=col1>"+gui_dico.getMessage("Log:")+"</td><td class=col2>"+log_msg.toString()+"</td></tr>\n");
					}
				}

				// Each result's table is closed here, so rows from one result never run into the
				// next.
				str.append("</table>\n");
			}
		}

		// In save form, the end code adds a footer before closing the body.
		str.append(HelpContents.HTMLEndCode(is_for_display));

		return str.toString();
	}

	/**
	 * The window is disposed, but the field still refers to it; a later call to Instance disposes
	 * it again before replacing it.
	 */
	public static void close()
	{
		if (instance!=null)
			instance.dispose();
	}

	private static      HTMLTestLogWindow          instance           = null;
	/**
	 * This name is built once, when the class loads, from the workdir setting. Every displayed log
	 * is written to this same file.
	 */
	private static      String                     work_filename      = Context.instance().get("workdir")+"testlog.html";
	/**
	 * A null value means results from all devices are shown.
	 */
	private DeviceDefinition							_device;
	/**
	 * Each inner list is rendered in order, and headings are tracked separately within each list.
	 */
	private ArrayList<ArrayList<Result>>			_resultss;

	public static void main(String args[])
	{}
}
