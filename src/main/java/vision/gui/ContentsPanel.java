package vision.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

import vision.controller.DeviceDefinition;

/**
 * Base panel for the contents of the main window, giving a consistent look and feel when transferring from panel to panel in the GUI.
 * It provides some useful basic services like getMainFrame(), replacePanel(), getXXX() methods
 * To add content to the main window of the GUI, create a new ContentsPanel and add it with MainFrame.replacePanel( ... )
 */
public class ContentsPanel extends JPanel
{
	public ContentsPanel(MainFrame main_frame)
	{
		_main_frame = main_frame;
		
		setBackground(background_color);
		// A one-pixel border in the background colour gives an invisible margin around every
		// panel.
		setBorder(BorderFactory.createLineBorder(background_color, 1));
		this.setBackground(background_color);
	}
	
	public ContentsPanel(MainFrame main_frame, DeviceDefinition device)
	{
		this(main_frame);
		_device = device;
	}
	
	public void replacePanel(ContentsPanel panel)
	{
		// Does nothing when the panel was built without a main frame.
		if(_main_frame != null) _main_frame.replacePanel(panel, true);
	}
	
	public MainFrame getMainFrame()
	{
		return _main_frame;
	}
	
	protected File getFile()
	{
		// Requires the two-argument constructor; with the one-argument constructor _device is
		// null.
		return _device.getDir();
	}
	
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		// Briefly sets the shared repaint manager's double-buffer maximum to 0x0 and then restores
		// the old value, so the lasting limit is unchanged.
		RepaintManager rm = RepaintManager.currentManager(null);
		Dimension oldSize = rm.getDoubleBufferMaximumSize();

		rm.setDoubleBufferMaximumSize(new Dimension(0,0));
		rm.setDoubleBufferMaximumSize(oldSize);
	}

	// VARIABLES
	protected MainFrame _main_frame = null;
	
	// colors & fonts
	protected static Color background_color = Color.BLACK;
	/**
	 * These colours and fonts are static and non-final and are read by other GUI classes, so a
	 * change here restyles every panel and button.
	 */
	protected static Color foreground_color = Color.LIGHT_GRAY;
	protected static Color border_color = Color.DARK_GRAY;
	
	protected static Color _color_passed = Color.green;
	protected static Color _color_failed = Color.red;
	protected static Color _color_waiting = Color.gray;
	protected static Color _color_running = Color.orange;
	
	protected static Font label_font = new Font("sans", Font.BOLD, 15);
	protected static Font button_font = new Font("sans", Font.PLAIN, 13);
	protected static Font regular_font = new Font("sans", Font.PLAIN, 13);
	protected static Font bold_font = new Font("sans", Font.BOLD, 13);
	
	private DeviceDefinition _device = null;

	private static final long serialVersionUID = 1L;
}
