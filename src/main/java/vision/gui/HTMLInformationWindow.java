/*
 * Shows information about device tables as HTML in a window, with Save and Close buttons along the
 * bottom. The constructor has createHTML write the HTML into a shared work file and then loads
 * that file into an HTMLPanel. Windows are created only through Instance, which disposes any
 * previous window before building a new one and keeps it in the static instance field. createHTML
 * picks the content from the device: the table of its ADT instance, its ADT tables, or the general
 * tables when there is no device. It returns the filename, or null on failure. Save writes a
 * version that is not for display, either to a path chosen in a JFileChooser or, if the chooser
 * throws, to the work directory followed by a SaveDialog.
 */
package vision.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import vision.common.device_tables.ActualDeviceTables2;
import vision.common.files.About;
import vision.common.files.Resources;
import vision.common.files.Trace;
import vision.common.files.Util;
import vision.common.localization.GUIDictionary;
import vision.controller.Context;
import vision.controller.DeviceDefinition;

public class HTMLInformationWindow extends JFrame {
	
	/**
	 * Private, so the only way to build a window is Instance; device may be null for general
	 * information.
	 */
	private HTMLInformationWindow(DeviceDefinition device) {
		
		_device = device;

		setIconImage(Resources.getImage("hp_logo_16.png"));
		this.setLayout(new BorderLayout());
		this.setBackground(ContentsPanel.background_color);
		this.setTitle(Context.instance().get("title"));
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setMinimumSize(new Dimension(280, 200));
		this.setSize(900,700);

		
		HTMLPanel htmlpanel = new HTMLPanel();
		// The display variant is written to the shared work file. On failure createHTML returns
		// null, and loadPage receives that value.
		htmlpanel.loadPage(this.createHTML(work_filename, true));
		
		add(htmlpanel, BorderLayout.CENTER);
		add(new BottomPanel(), BorderLayout.SOUTH);

		Util.setScreenCenterLocation(this);
		this.setVisible(true);
	}
	
	/**
	 * Builds the suggested file name; for example, a device type "PUMP" with an empty version
	 * string gives "pump_information.html", and no device gives "information.html".
	 */
	private String getDefaultFilename() {
		String version = About.getInstance().getVersion();
		if (!version.isEmpty()) {
			version = "-" + version;
		}
		if (_device != null) {
		    return _device.getDeviceType().toLowerCase() + "_information" + version + ".html";
		} 
		else {
			return "information" + version + ".html";
		}
	}

    private String createHTML(String filename, boolean is_for_display) {
		// Creates HTML information file: explore tables information, or, if no device tables, general information
	    try {
	    	if (_device != null) {
	    		// A device with an ADT instance shows only that instance's table; otherwise all of
	    		// the device's ADT tables are rendered.
	    		if (_device.getADTInstance() != null) {
		    		Util.fileSave(filename, 
		    				      _device.getADTTable().toHTML(is_for_display, _device.getADTInstance()), 
		    				      Context.instance().get("fileencoding"));
	    		}
	    		else {
	    			Util.fileSave(filename, 
	    					      ActualDeviceTables2.getInstance().toHTML(is_for_display, _device.getADTTables()),
	    					      Context.instance().get("fileencoding"));
	    		}
	    	}
	    	else {
	    		Util.fileSave(filename, 
						          ActualDeviceTables2.getInstance().toHTML(is_for_display), 
						          Context.instance().get("fileencoding"));
	    	}
	    	// Returns the same name it was given, so callers can test for null to detect a failed
	    	// write.
	    	return filename;
	    } 
	    catch (Exception e) {
	    	Trace.println(e);
	    	return null;
	    }
    }

	private class BottomPanel extends ContentsPanel
	{
		private static final long serialVersionUID = 1L;
		
		public BottomPanel()
		{
			super(null);
			this.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 6));
			this.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, ContentsPanel.border_color));

			GUIDictionary gui_dico = GUIDictionary.getInstance();
			
			ButtonListener button_listener = new ButtonListener();
			
			// save button
			ToolButton save_button = new ToolButton(gui_dico.getMessage("Save"), button_listener);
			save_button.setToolTipText(gui_dico.getMessage("Save as HTML file."));
			save_button.setActionCommand("save");
			this.add(save_button);
			
			// close button
			ToolButton close_button = new ToolButton(gui_dico.getMessage("Close"), button_listener);
			close_button.setToolTipText(gui_dico.getMessage("Close this window."));
			close_button.setActionCommand("close");
			this.add(close_button);
		}
	}

	class ButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			if (command.equals("save")) {
				// open file chooser
				try { // try to launch OS file chooser
					JFileChooser fc = new JFileChooser();
					HTMLFileFilter filter = new HTMLFileFilter(); 
					fc.setFileFilter(filter);
					// Leaves the .html/.htm filter as the only choice in the chooser.
					fc.setAcceptAllFileFilterUsed(false); // so that user cannot change file type to "all"
					fc.setSelectedFile(new File(HTMLInformationWindow.this.getDefaultFilename()));
					int result = fc.showSaveDialog(null);
					if (result == JFileChooser.APPROVE_OPTION) {
						// The result of createHTML is ignored on this path, so a failed write here
						// only shows up in the trace.
						String user_filename = fc.getSelectedFile().getCanonicalPath();
						// if Save button was pressed, save HTML file
						HTMLInformationWindow.this.createHTML(user_filename, false);
					}
				} 
				catch (Exception ex) { // could not launch OS file chooser, fall back to internal save dialog
					// createHTML catches its own exceptions, so this branch is reached by failures
					// in the chooser itself or in resolving the canonical path.
					Trace.println("WARNING: could not launch OS file chooser; falling back to internal save dialog");
					
					// No separator is inserted between the workdir value and the file name.
					String user_filename = Context.instance().get("workdir") + HTMLInformationWindow.this.getDefaultFilename();
					String created_filename = HTMLInformationWindow.this.createHTML(user_filename, false);
					if (created_filename != null) {
						// The dialog is owned by the most recently created window, which is the
						// static instance and not necessarily this one.
						new SaveDialog(HTMLInformationWindow.instance, new String [] { user_filename });
					}
				}
			}
			if (command.equals("close")) {
				HTMLInformationWindow.this.dispose();
			}
		}
	}

	class HTMLFileFilter extends FileFilter {
		@Override
		public boolean accept(File f) {
			// Directories are accepted so the user can browse into them; extensions are compared
			// without regard to case.
			return f.isDirectory() ||
				   f.getName().toLowerCase().endsWith(".html") ||
				   f.getName().toLowerCase().endsWith(".htm");
		}
		
		@Override
		public String getDescription() {
			return ".html files";
		}
	}

    // singleton instance
    private static HTMLInformationWindow instance = null;
    
    /**
     * Disposes the current window first, so at most one window is held in instance at a time.
     */
    public static synchronized HTMLInformationWindow Instance(DeviceDefinition device) {
		if (instance != null) {
			instance.dispose();
		}
		instance = new HTMLInformationWindow(device);
		return instance;
	}
	
	public static void close() {
		if (instance != null) {
			instance.dispose();
		}
	}
	
	/**
	 * Initialised once at class load from the context and shared by every window, so each new
	 * window overwrites the same file.
	 */
	private static String work_filename = Context.instance().get("workdir") + "info.html";

	private DeviceDefinition _device = null;

	private static final long serialVersionUID = 1L;

    public static void main(String[] args) {
        HTMLInformationWindow.Instance(null);
    }
}
