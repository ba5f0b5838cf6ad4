/*
 * Shows a modal dialog that copies a set of local files onto a floppy drive or removable disk the
 * user picks. The constructor keeps only the given paths that exist, looks up drives in the
 * storage table through GetFloppyDrives and GetRemovableDisks, and builds one radio button per
 * drive. The selected drive is held in selected_drive and drives both the preview label
 * (updateOutputDialogLabel) and the destination paths in saveFile. Rescan disposes the dialog and
 * builds a fresh one from the same raw file list, so drives plugged in since are picked up.
 */
package vision.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import vision.common.device_tables.CONFIGURATION;
import vision.common.device_tables.INSTANCE;
import vision.common.device_tables.PROPERTY;
import vision.common.device_tables.TABLE;
import vision.common.files.About;
import vision.common.files.Trace;
import vision.common.files.Util;
import vision.common.localization.Dictionary;
import vision.common.localization.GUIDictionary;

public class SaveDialog extends JDialog implements ActionListener
{
	/**
	 * Because the dialog is modal, the final setVisible(true) blocks here until the dialog is
	 * disposed. Paths that do not exist on disk are dropped now and never reach the preview or the
	 * copy.
	 */
	public SaveDialog(Component parent, String[] filenames)
	{
		this.parent = parent;
		this.filenames = filenames;
		for (String filename : filenames)
		{
			File file = new File(filename);
			if (file.exists())
			{
				files.add(filename);
			}
		}
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(dico.getMessage("Saving files"));
		
		setLayout(new java.awt.BorderLayout());
		getContentPane().setBackground(ContentsPanel.background_color);
		
		JPanel center = new JPanel(new GridBagLayout());
		center.setOpaque(false);
		GridBagConstraints gbc = new GridBagConstraints();
		// gridy starts at GridBagConstraints.RELATIVE (-1), so each gridy++ before an add gives
		// rows 0, 1, 2 and so on. With two drives: heading at row 0, buttons at rows 1 and 2,
		// preview at row 3.
		gbc.anchor = GridBagConstraints.NORTHWEST;
	
		gbc.insets = new java.awt.Insets(8, 8, 8, 8);
		
		CONFIGURATION configuration = CONFIGURATION.getMiniInstance();
		ArrayList<INSTANCE> floppy_drive_instances = GetFloppyDrives(configuration);
		ArrayList<INSTANCE> removable_disk_instances = GetRemovableDisks(configuration);
		// Both lookups return null when reading the storage table throws; empty lists let the size
		// checks below treat that as no drive.
		if (floppy_drive_instances == null) floppy_drive_instances = new ArrayList<INSTANCE>(0);
		if (removable_disk_instances == null) removable_disk_instances = new ArrayList<INSTANCE>(0);
		
		if ((floppy_drive_instances.size() > 0) || (removable_disk_instances.size() > 0))
		{
			JPanel ctop = new JPanel();
			ctop.setOpaque(false);
			JLabel label = new JLabel(dico.getMessage("Please select a drive."));
			label.setBackground(ContentsPanel.background_color);
			label.setForeground(ContentsPanel.foreground_color);
			label.setFont(ContentsPanel.regular_font);
			label.applyComponentOrientation(Dictionary.getOrientation());
			ctop.add(label);
			gbc.gridy++;
			center.add(ctop, gbc);
			// Zero vertical insets pack the radio buttons tightly; the heading and preview row use
			// 8 pixels.
			gbc.insets = new java.awt.Insets(0, 8, 0, 8);
			ButtonGroup button_group = new ButtonGroup();
			
			boolean first_one = true;
			// Floppy drives come before removable disks, so a floppy, if present, is the one
			// preselected.
			for (INSTANCE instance : floppy_drive_instances)
			{
				PROPERTY property = instance.getProperty("DeviceID");
				String device_id = (property == null) ? "" : property.getFirstValueOfProperty();
				property = instance.getProperty("Description");
				String description = (property == null) ? "" : property.getFirstValueOfProperty();
				String button_text = device_id + " (" + description + ")";
				JRadioButton button = new JRadioButton(button_text);
				button.setBackground(ContentsPanel.background_color);
				button.setForeground(ContentsPanel.foreground_color);
				button.setFont(ContentsPanel.regular_font);
				button.applyComponentOrientation(Dictionary.getOrientation());
				// The device id doubles as the action command, which actionPerformed stores as the
				// selected drive.
				button.setActionCommand(device_id);
				button.addActionListener(this);
				button_group.add(button);
				gbc.gridy++;
				center.add(button, gbc);
				// Preselecting the first button makes selected_drive non-null before the preview
				// is built and before Save can be pressed.
				if (first_one)
				{
					button.setSelected(true);
					selected_drive = device_id;
					first_one = false;
				}
			}
			for (INSTANCE instance : removable_disk_instances)
			{
				PROPERTY property = instance.getProperty("VolumeName");
				String volume_name = (property == null) ? "" : property.getFirstValueOfProperty();
				property = instance.getProperty("DeviceID");
				String device_id = (property == null) ? "" : property.getFirstValueOfProperty();
				property = instance.getProperty("Description");
				String description = (property == null) ? "" : property.getFirstValueOfProperty();
				// The dash appears only with a volume name, e.g. "E: (BACKUP - Removable Disk)"
				// versus "E: (Removable Disk)".
				String dash = (volume_name.isEmpty()) ? "" : " - ";
				String button_text = device_id + " (" + volume_name + dash + description + ")";
				JRadioButton button = new JRadioButton(button_text);
				button.setBackground(ContentsPanel.background_color);
				button.setForeground(ContentsPanel.foreground_color);
				button.setFont(ContentsPanel.regular_font);
				button.applyComponentOrientation(Dictionary.getOrientation());
				button.setActionCommand(device_id);
				button.addActionListener(this);
				button_group.add(button);
				gbc.gridy++;
				center.add(button, gbc);
				if (first_one)
				{
					button.setSelected(true);
					selected_drive = device_id;
					first_one = false;
				}
			}
			updateOutputDialogLabel();
		}
		else
		{
			// With no drive, updateOutputDialogLabel is not called, so the preview label below
			// stays empty and selected_drive stays null.
			JPanel ctop = new JPanel();
			ctop.setOpaque(false);
			JLabel label = new JLabel(dico.getMessage("No floppy drive or USB key is present. Please connect an appropriate device and rescan."));
			label.setBackground(ContentsPanel.background_color);
			label.setForeground(ContentsPanel.foreground_color);
			label.setFont(ContentsPanel.regular_font);
			label.applyComponentOrientation(Dictionary.getOrientation());
			ctop.add(label);
			gbc.gridy++;
			center.add(ctop, gbc);
		}
		JPanel cbottom = new JPanel();
		cbottom.setOpaque(false);
		cbottom.add(output_label);
		gbc.insets = new java.awt.Insets(8, 8, 8, 8);
		gbc.gridy++;
		center.add(cbottom, gbc);
		add(center, BorderLayout.CENTER);
		
		JPanel south = new JPanel();
		south.setOpaque(false);
		// Save is offered only when a drive button exists; Rescan and Cancel are always present.
		if ((floppy_drive_instances.size() > 0) || (removable_disk_instances.size() > 0))
		{
			save = new ToolButton(dico.getMessage("Save"), this);
			save.setActionCommand("save");
			south.add(save);
		}
		rescan = new ToolButton(dico.getMessage("Rescan"), this);
		rescan.setActionCommand("rescan");
		south.add(rescan);
		cancel = new ToolButton(dico.getMessage("Cancel"), this);
		cancel.setActionCommand("cancel");
		south.add(cancel);
		add(south, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
		setResizable(false);
		setVisible(true);
	}
	
	public void actionPerformed(ActionEvent event)
	{
		String action = event.getActionCommand();
		if (action.equals("cancel"))
		{
			dispose();
			return;
		}
		if (action.equals("rescan"))
		{
			// The new dialog is modal too, so this call returns only once that replacement dialog
			// is closed.
			dispose();
			new SaveDialog(parent, filenames);
			return;
		}
		if (action.equals("save"))
		{
			// On a failed copy the dialog stays open so the user can fix the drive and retry or
			// pick another.
			if (saveFiles()) dispose();
			return;
		}
		// Any other command comes from a drive radio button and holds its device id
		selected_drive = action;
		updateOutputDialogLabel();
		return;
	}
	
	/**
	 * Copies files in order and stops at the first failure; files copied before it stay on the
	 * drive. An empty list returns true.
	 */
	private boolean saveFiles()
	{
		for (String filename : files)
		{
			File file = new File(filename);
			if (!saveFile(file.getName(), filename))
				return false;
		}
		return true;
	}

	private boolean saveFile(String filename, String source_filename)
	{
		// For example, drive "E:" and name "History.html" give "E:\History.html" on Windows; only
		// the file name, not its source folder, is kept.
		String dest_filename = selected_drive + File.separator + filename;
		Trace.println("Saving file " + dest_filename);
		File dest_file = new File(dest_filename);
		if (dest_file.exists())
		{
			String title = dico.getMessage("Saving files");
			String msg = dico.getMessage("The file {0} already exists. Do you want to overwrite it?",
				new String[]{ dest_filename });
			String yes = dico.getMessage("Yes");
			String no = dico.getMessage("No");
			String[] opts = { yes, no };
			int response = JOptionPane.showOptionDialog(this, msg, title,
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, opts, opts[0]);
			// Declining the overwrite, or closing the prompt (response -1), skips this file but
			// returns true, so later files are still saved and the dialog can close.
			if (response != 0) return true;
		}
		try
		{
			// Any exception from the copy is reported in the error dialog and turns into a false
			// return.
			Util.fileCopy(source_filename, dest_filename);
			String title = dico.getMessage("Saving files");
			String msg = dico.getMessage("The file {0} has been saved.", new String[]{ filename });
			String ok = dico.getMessage("Ok");
			String[] opts = { ok };
			JOptionPane.showOptionDialog(this, msg, title,
				JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, opts, opts[0]);
			return true;
		}
		catch (Exception e)
		{
			String title = dico.getMessage("Save Error");
			StringBuilder sb = new StringBuilder(dico.getMessage("An error has occurred while saving {0}",
				new String[]{ dest_filename }));
			sb.append("\n");
			Trace.println("Error while saving file " + filename + " : " + e.getMessage());
			// Drive ids starting with A or B get an extra hint to insert a floppy disk.
			if (selected_drive.charAt(0) == 'A' || selected_drive.charAt(0) == 'B')
			{
				sb.append("\n");
				String drivename = selected_drive.charAt(0) + ":";
				sb.append(dico.getMessage("Make sure a floppy disk is loaded in your {0} drive.",
					new String[]{ drivename }));
			}
			String ok = dico.getMessage("OK");
			String[] opts = { ok };
			JOptionPane.showOptionDialog(this, sb.toString(), title,
				JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, opts, opts[0]);
			return false;
		}
	}
	
	/**
	 * Rebuilds the HTML preview of destination paths for the current drive; the open <b> tag makes
	 * every listed path bold, each indented by six non-breaking spaces.
	 */
	private void updateOutputDialogLabel()
	{
		String str = "<html>" + dico.getMessage("Files to save:") + "<br><b>";
		for (String filename : files)
		{
			File file = new File(filename);
			str += "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + selected_drive + File.separator + file.getName();
		}
		output_label.setText(str);
		output_label.setBackground(ContentsPanel.background_color);
		output_label.setForeground(ContentsPanel.foreground_color);
		output_label.setFont(ContentsPanel.regular_font);
		output_label.applyComponentOrientation(Dictionary.getOrientation());
	}


	/**
	 * Returns the storage-table instances matched by a Description of "Removable Disk", or null
	 * when the lookup throws.
	 */
	public ArrayList<INSTANCE> GetRemovableDisks(CONFIGURATION configuration)
	{
		try
		{
			TABLE table = configuration.getTable("storage");
			ArrayList<PROPERTY> properties = new ArrayList<PROPERTY>(0);
			properties.add(new PROPERTY("<PROPERTY NAME=\"Description\"><VALUE>Removable Disk</VALUE></PROPERTY>"));
			return table.getInstances(properties);
		}
		catch (Exception ex)
		{
			Trace.println(ex);
		}
		return null;
	}


	/**
	 * Same lookup as GetRemovableDisks, but matching the 3 1/2 inch floppy description.
	 */
	public ArrayList<INSTANCE> GetFloppyDrives(CONFIGURATION configuration)
	{
		try
		{
			TABLE table = configuration.getTable("storage");
			ArrayList<PROPERTY> properties = new ArrayList<PROPERTY>(0);
			properties.add(new PROPERTY("<PROPERTY NAME=\"Description\"><VALUE>3 1/2 Inch Floppy Drive</VALUE></PROPERTY>"));
			return table.getInstances(properties);
		}
		catch (Exception ex)
		{
			Trace.println(ex);
		}
		return null;
	}


	private Component parent = null;
	/**
	 * The unfiltered paths, kept so Rescan can rebuild the dialog and recheck which files exist.
	 */
	private String[] filenames = null;
	/**
	 * The existing subset of filenames; only these are previewed and copied.
	 */
	private ArrayList<String> files = new ArrayList<String>(0);
	private String selected_drive = null;
	private JLabel output_label = new JLabel();
	private ToolButton save = null;
	private ToolButton cancel = null;
	private ToolButton rescan = null;
	private static final GUIDictionary dico = GUIDictionary.getInstance();
	private static final long serialVersionUID = 1L;

	public static void main(String[] args)
	{
		String prepped_version = About.getInstance().getVersion();
		prepped_version = prepped_version.replace('.', '_');
		// Dots in the version become underscores, so a version of "2.0" gives "Survey2_0.html".
		String survey_filename = "Survey" + prepped_version + ".html";
		new SaveDialog(null, new String[]{ "History.html", "Errors.html", survey_filename });
	}
}
