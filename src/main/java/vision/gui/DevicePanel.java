/*
 * Builds the screen for one device or category: a banner at the top, a grid of tiles for the
 * sub-devices in the centre, and a bottom bar with a Test button. The bottom bar is shown for
 * every device except the root, and for the root only in debug mode. A tile with no sub-devices
 * opens a TestPanel. A tile with sub-devices opens a new DevicePanel, through replacePanel on the
 * main frame. The Test button opens a TestPanel for the whole device. For the root, the tiles come
 * from the two devices named by the context keys "alldevices" and "allscripts".
 */
package vision.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import vision.common.localization.Dictionary;
import vision.common.localization.GUIDictionary;
import vision.common.localization.ScenarioDictionary;
import vision.controller.Context;
import vision.controller.DeviceDefinition;

public class DevicePanel extends ContentsPanel
{
	public DevicePanel(MainFrame main_frame, DeviceDefinition device)
	{
		super(main_frame, device);

		setLayout(new BorderLayout());

		JPanel panel_container = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		panel_container.setOpaque(false);
		panel_container.add(new DeviceBanner(device, new InformationClickListener(device)));
		add(panel_container, BorderLayout.NORTH);

		add(newTilePanel(device), BorderLayout.CENTER);

		// Root devices get the bottom bar only in debug mode; all other devices always get it.
		if(!device.isRootDevice() || Context.instance().isModeDebug())
		{
    		add(newBottomPanel(device), BorderLayout.SOUTH);
		}
	}

	public JPanel newTilePanel(DeviceDefinition device)
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(10, 10, 10, 10);

		DeviceDefinition scripts = null;

		// Reassigning the parameter affects only the tile grid. The banner was already built from
		// the original root device.
		if(device.isRootDevice())
		{
			device = DeviceDefinition.getInstance().getDevice(Context.instance().get("alldevices"));
			scripts = DeviceDefinition.getInstance().getDevice(Context.instance().get("allscripts"));
		}

		for(DeviceDefinition subdevice : device.getSubDevices())
		{
			// A skipped sub-device takes no grid cell, so no gaps appear.
			if(subdevice.getTestCount() == 0) continue; // category has no tests

			TileButton tile = new TileButton(subdevice, new TileListener(subdevice));
			panel.add(tile, c);
			// Three columns: after cell x=2 the next tile wraps to the next row. Five tiles land
			// at (0,0), (1,0), (2,0), (0,1) and (1,1).
			if(++c.gridx > 2)
			{
				c.gridx = 0;
				c.gridy++;
			}
		}

		// Script tiles reuse the same constraints, so they continue the grid from where the device
		// tiles stopped instead of starting a new row.
		if(scripts != null)
		{
			for(DeviceDefinition subdevice : scripts.getSubDevices())
			{
				if(subdevice.getTestCount() == 0) continue; // category has no tests

				TileButton tile = new TileButton(subdevice, new TileListener(subdevice));
				panel.add(tile, c);
				if(++c.gridx > 2)
				{
					c.gridx = 0;
					c.gridy++;
				}
			}
		}

		return panel;
	}

	private JPanel newBottomPanel(DeviceDefinition device)
	{
		GUIDictionary gui_dico = GUIDictionary.getInstance();
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, border_color));
		panel.setOpaque(false);

		JPanel text_panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 6));
		text_panel.setOpaque(false);
		// {0} is filled with the localized "Test", so the hint names the same label as the button
		// below it.
		JLabel text_label = new JLabel(gui_dico.getMessage("Click on {0} to diagnose all {1} devices.", new String[] {gui_dico.getMessage("Test"), ScenarioDictionary.getInstance().getMessage(device.getDeviceName())}));
		text_label.setFont(regular_font);
		text_label.setForeground(foreground_color);
		text_label.applyComponentOrientation(Dictionary.getOrientation());

		text_panel.add(text_label);
		panel.add(text_panel, BorderLayout.NORTH);

		JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 6));
		button_panel.setOpaque(false);
		ToolButton test_button = new ToolButton(gui_dico.getMessage("Test"));
		test_button.setToolTipText(gui_dico.getMessage("Click to diagnose all {0} devices.", new String[] {ScenarioDictionary.getInstance().getMessage(device.getDeviceName())}));
		test_button.setActionCommand("test");
		test_button.addActionListener(new ToolButtonListener(device));
		button_panel.add(test_button);
		panel.add(button_panel, BorderLayout.SOUTH);

		return panel;
	}

	// self listeners
	class TileListener implements ActionListener
	{
		public TileListener(DeviceDefinition device)
		{
			tile_device = device;
		}

		public void actionPerformed(ActionEvent e)
		{
			// disable the mouse-over rectangle before going to the next panel
			TileButton select_button = (TileButton)e.getSource();
			select_button.setMouseOver(false);

			// A device with an empty sub-device list is treated as a leaf and goes straight to
			// testing.
			if(tile_device.getSubDevices().isEmpty()) replacePanel(new TestPanel(getMainFrame(), tile_device));
			else replacePanel(new DevicePanel(getMainFrame(), tile_device));
		}

		private DeviceDefinition tile_device = null;
	}

	class ToolButtonListener implements ActionListener
	{
		public ToolButtonListener(DeviceDefinition device)
		{
			_device = device;
		}

		public void actionPerformed(ActionEvent e)
		{
			// Always opens a TestPanel for the whole device this panel shows, whatever its
			// sub-devices.
			replacePanel(new TestPanel(getMainFrame(), _device));
		}

		private DeviceDefinition _device = null;
	}

	private static final long serialVersionUID = 1L;

	// Application for testing purposes only
	public static void main(String[] args)
	{
		try
		{
			// Constructs a MainFrame and relies on it to build and show the window.
			new MainFrame();
		}
		catch(Exception ex)
		{
			System.err.println(ex);
		}
	}
}
