package vision.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import vision.common.files.Resources;
import vision.common.files.Util;
import vision.common.localization.GUIDictionary;
import vision.common.localization.ScenarioDictionary;
import vision.controller.DeviceDefinition;

/**
 * Large button with icon and text inside to launch hardware diagnostic.
 * It has a background image and displays a different image when the 
 * mouse enters the button area. 
 */
public class TileButton extends CustomButton {
	/**
	 * Constructs a new tile button with a text and an icon.
	 * @param text button text
	 * @param icon button icon
	 * @param listener callback to execute when the button is clicked
	 */
	public TileButton(String text, ImageIcon icon, ActionListener listener) {
	    // The icon is scaled to 70 by 70 before it reaches CustomButton. The text sits below it,
	    // centred.
	    super(text, Util.resizeIcon(icon, 70, 70), background_image, mouseover_image, listener);
	    setVerticalTextPosition(SwingConstants.BOTTOM);
	    setHorizontalTextPosition(SwingConstants.CENTER);
	    // Minimum and preferred sizes are both 270 by 110, so tiles keep one size whatever their
	    // text length.
	    setMinimumSize(new Dimension(270, 110));
	    setPreferredSize(new Dimension(270, 110));
	}
	
	/**
	 * Constructs a new tile button from a DeviceDefinition object.
	 * @param device represents the device to diagnose
	 * @param listener callback to execute when the button is clicked
	 */
	public TileButton(DeviceDefinition device, ActionListener listener) {
		this(ScenarioDictionary.getInstance().getMessage(device.getDeviceName()), device.getIcon(), listener);
		// A device with no test scenario groups other devices, so its tooltip offers to list them.
		// A device with one offers a diagnosis. Anything that is not a device is labelled as a
		// script.
		if (device.isDevice()) {
			setToolTipText(device.getTestScenario() == null ? 
					GUIDictionary.getInstance().getMessage("Click to see all {0} devices.", new String [] {ScenarioDictionary.getInstance().getMessage(device.getDeviceName())})
					: GUIDictionary.getInstance().getMessage("Click to diagnose {0} device.", new String [] {ScenarioDictionary.getInstance().getMessage(device.getDeviceName())}));
		} else {
			setToolTipText(GUIDictionary.getInstance().getMessage("{0} script", new String [] {ScenarioDictionary.getInstance().getMessage(device.getDeviceName())}));		
		}
	}
	
	
	/**
	 * Constructs a new tile button without listener.
	 * @param text button text
	 * @param icon button icon
	 */
	public TileButton(String text, ImageIcon icon) {
		// A null listener gives a tile that does nothing when clicked.
		this(text, icon, null);
	}
	
	/**
	 * The images are loaded once per class and shared by every tile.
	 */
	private static final Image background_image = Resources.getImage("tile.png");
	private static final Image mouseover_image = Resources.getImage("tile_over.png");
	private static final long serialVersionUID = 1L;
	
	public static void main(String [] args) {
		try {
			JPanel panel = new JPanel();
			panel.add(new TileButton("tile button A", Resources.getIcon("error_icon.png")));
			panel.add(new TileButton("tile button B", Resources.getIcon("question_icon.png")));
			panel.add(new TileButton("Very, very, extremely lengthy tile button C", Resources.getIcon("warning_icon.png")));
			
			panel.setBackground(Color.black);
			JFrame frame = new JFrame();
			frame.getContentPane().add(panel);
			frame.pack();
			frame.setVisible(true);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		} catch (Exception ex) {
			System.err.println(ex);
		}
	}
}
