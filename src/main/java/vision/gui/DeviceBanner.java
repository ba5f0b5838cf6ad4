/*
 * Builds the header panel of a device view. For the root device it shows a title and a hint.
 * Otherwise it shows the device's icon, scaled to 64x64, next to its localized name and
 * description. The constructor taking an InformationClickListener attaches it only when the device
 * has information, and otherwise sets a tooltip saying there is none. The constructor taking a
 * TestLogClickListener attaches it whenever it is non-null. The panel is transparent, so the
 * parent's background shows.
 */
package vision.gui;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import vision.common.files.Util;
import vision.common.localization.Dictionary;
import vision.common.localization.GUIDictionary;
import vision.common.localization.ScenarioDictionary;
import vision.controller.DeviceDefinition;

public class DeviceBanner extends JPanel
{
	public DeviceBanner(DeviceDefinition device, InformationClickListener listener)
	{
		setLayout(new BorderLayout());
		setOpaque(false);
		
		// For the root device the listener is ignored, and no tooltip or mouse handling is added.
		if(device.isRootDevice())
		{
			GradientLabel label = new GradientLabel(gui_dico.getMessage("Troubleshoot your computer"));
			label.setFont(ContentsPanel.label_font);
			label.setForeground(ContentsPanel.foreground_color);
			label.applyComponentOrientation(Dictionary.getOrientation());
			
			JLabel hint_label = new JLabel(gui_dico.getMessage("Click on a category below to diagnose."));
			hint_label.setFont(ContentsPanel.regular_font);
			hint_label.setForeground(ContentsPanel.foreground_color);
			hint_label.applyComponentOrientation(Dictionary.getOrientation());
			
			add(label, BorderLayout.NORTH);
			add(hint_label, BorderLayout.SOUTH);
		}
		else // category or individual device
		{
			add(getLabel(device), BorderLayout.NORTH);
			
			// A null listener leaves the banner with no tooltip and no click handling.
			if(listener != null)
			{
				if(device.isInformationAvailable())
				{
					addMouseListener(listener); // no need to add this if there is no information
					setToolTipText(gui_dico.getMessage("Click to view {0} device information.", new String[] {ScenarioDictionary.getInstance().getMessage(device.getDeviceName())}));
				}
				else
				{
					setToolTipText(gui_dico.getMessage("No device information available."));
				}
			}
		}
	}
	
	public DeviceBanner(DeviceDefinition device, TestLogClickListener listener)
	{
		setLayout(new BorderLayout());
		setOpaque(false);
		
		add(getLabel(device), BorderLayout.NORTH);
		
		if(listener != null)
		{
			addMouseListener(listener);
			setToolTipText(gui_dico.getMessage("Click to view test log."));
		}
	}
	
	private GradientLabel getLabel(DeviceDefinition device)
	{
		ImageIcon icon = Util.resizeIcon(device.getIcon(), 64, 64);
		
		String description = device.getDeviceDescription();
		// The extra space widens the gap only when there is a description. "Disk" with "SATA"
		// gives "Disk   SATA  ", while an empty description gives "Disk    ".
		String space = description.isEmpty() ? "" : " ";
		
		GradientLabel device_banner = new GradientLabel(ScenarioDictionary.getInstance().getMessage(device.getDeviceName())+"  "+space+description+"  ", icon, SwingConstants.LEFT);
		device_banner.setFont(ContentsPanel.label_font);
		// A 20-pixel gap between the icon and the text.
		device_banner.setIconTextGap(20);
		device_banner.setForeground(ContentsPanel.foreground_color);
		
		return device_banner;
	}
	
	/**
	 * Fetched once when the class loads and shared by both constructors.
	 */
	private static final GUIDictionary gui_dico = GUIDictionary.getInstance();
	
	private static final long serialVersionUID = 1L;

	public static void main(String[] args)
	{
	}
}
