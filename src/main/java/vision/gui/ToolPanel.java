/*
 * Builds the header bar of navigation buttons: Home and Back on the left, and Information, Refresh
 * and Help on the right. All five share one ButtonListener that dispatches on the action command.
 * Home and Back act on the main frame, Help and Information open secondary windows, and Refresh
 * closes those windows and restarts the Controller. While Refresh has focus, a key listener
 * records whether R, C or D is held down. The listener reads those flags to switch the Context
 * mode before restarting.
 */
package vision.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

import vision.common.files.Trace;
import vision.common.localization.GUIDictionary;
import vision.controller.Context;
import vision.controller.Controller;

/**
 * Panel containing the buttons: Home, Back, Information, Refresh, and Help.
 */
public class ToolPanel extends JPanel {
	/**
	 * Constructs the header panel.
	 * @param main_frame main window
	 */
	public ToolPanel(MainFrame main_frame) {
		_main_frame = main_frame;
		setBackground(ContentsPanel.background_color);
		setLayout(new BorderLayout());
		
		JPanel west_panel = new JPanel(new FlowLayout(FlowLayout.LEFT,10,6));
		west_panel.setOpaque(false);
		JPanel east_panel = new JPanel(new FlowLayout(FlowLayout.LEFT,10,6));
		east_panel.setOpaque(false);

		GUIDictionary gui_dico = GUIDictionary.getInstance();
		
		// One listener instance serves every button and tells them apart by action command.
		ButtonListener button_listener = new ButtonListener();
		
		home_button = new ToolButton(gui_dico.getMessage("Home"), button_listener); 
		home_button.setToolTipText(gui_dico.getMessage("Return to the home page."));			
		home_button.setActionCommand("home");
		west_panel.add(home_button);
		
		back_button = new ToolButton(gui_dico.getMessage("Back"), button_listener); 
		back_button.setToolTipText(gui_dico.getMessage("Return to the previous page."));			
		back_button.setActionCommand("back");
		west_panel.add(back_button);
		
        ToolButton configuration_button = new ToolButton(gui_dico.getMessage("Information"), button_listener); 
		configuration_button.setToolTipText(gui_dico.getMessage("Display system information."));			
		configuration_button.setActionCommand("info");
		east_panel.add(configuration_button);
		
        refresh_button = new ToolButton(gui_dico.getMessage("Refresh"), button_listener);
        refresh_button.setToolTipText(gui_dico.getMessage("Rescan system hardware."));
        refresh_button.setActionCommand("refresh");
        // track R, C and D keys held down while the refresh button has focus
	    refresh_button.addKeyListener(new KeyAdapter() {
	    	public void keyReleased(KeyEvent e) {
				int key_code = e.getKeyCode();
	    		if (key_code == KeyEvent.VK_R) _is_r_key_pressed = false;		    			
	    		if (key_code == KeyEvent.VK_C) _is_c_key_pressed = false;		    			
	    		if (key_code == KeyEvent.VK_D) _is_d_key_pressed = false;		    			
	    	}
	    	public void keyTyped(KeyEvent e) {
	    	}
	    	public void keyPressed(KeyEvent e) {
				int key_code = e.getKeyCode();
	    		if (key_code == KeyEvent.VK_R) _is_r_key_pressed = true;		    			
	    		if (key_code == KeyEvent.VK_C) _is_c_key_pressed = true;		    			
	    		if (key_code == KeyEvent.VK_D) _is_d_key_pressed = true;		    			
	    	}
	    });
        east_panel.add(refresh_button);
        
        ToolButton help_button = new ToolButton(gui_dico.getMessage("Help"), button_listener);
		help_button.setActionCommand("help");
		help_button.setToolTipText(gui_dico.getMessage("Display help for HP Vision Hardware Diagnostics."));
		east_panel.add(help_button);
		
		add(west_panel, BorderLayout.WEST);
		add(east_panel, BorderLayout.EAST);
		
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ContentsPanel.border_color));
	}
	
	/**
	 * Information and Help are not touched by this or disableButtons, so they stay usable at all
	 * times.
	 */
	public void enableButtons() {
		home_button.setEnabled(true);
		back_button.setEnabled(true);
		refresh_button.setEnabled(true);
	}
	
	public void disableButtons() {
		home_button.setEnabled(false);
		back_button.setEnabled(false);
		refresh_button.setEnabled(false);
	}
	
	/**
	 * Home is toggled together with Back; Refresh is left as it is.
	 */
	public void enableBackButton(boolean enable) {
		back_button.setEnabled(enable);
		home_button.setEnabled(enable);
	}
	
	/**
	 * Action listener for button events.
	 */
	class ButtonListener implements ActionListener {
		/**
		 * Callback when a button is clicked.
		 */
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			// With no main frame, as in the standalone main, Home and Back are ignored.
			if (command.equals("home") && _main_frame != null) {
				_main_frame.setHomePanel();
			} 
			if (command.equals("back") && _main_frame != null) {
				_main_frame.backContentsPanel();
			} 
			if (command.equals("help")) {
				HelpWindow.Instance();
			}
			if (command.equals("info")) {
				try {
					// A failure to open the information window is logged through Trace rather than
					// propagated to Swing.
					HTMLInformationWindow.Instance(null);
				} catch (Exception ex) {
					Trace.println(ex);
				}
			}
			if (command.equals("refresh")) {
				// close secondary windows before the hardware is rescanned
				HelpWindow.close();
				HTMLInformationWindow.close();
				HTMLTestLogWindow.close();
				// a held R, C or D key switches to repair, customer or debug mode
				if (_is_r_key_pressed && !Context.instance().isModeRepair()) {
					Context.instance().setRepairMode();
				}
				if (_is_c_key_pressed && Context.instance().isModeRepair()) {
					Context.instance().setCustomerMode();					
				}
				if (_is_d_key_pressed && Context.instance().isModeRepair()) {
					Context.instance().setDebugMode();					
				}
				// The restart comes after any mode change so the rescan runs in the new mode.
				Controller.INSTANCE.start();
			} 
		}
	}
	
	public void setFocus() {
		home_button.requestFocus(true);
	}

	private MainFrame _main_frame = null;
	private ToolButton home_button = null;
	private ToolButton back_button = null;
	private ToolButton refresh_button = null;
	/**
	 * These are written by the refresh button's key listener and read when Refresh is activated.
	 */
	private boolean _is_c_key_pressed = false;
	private boolean _is_r_key_pressed = false;
	private boolean _is_d_key_pressed = false;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Standalone preview with no main frame, where Home and Back have no effect.
	 */
	public static void main(String [] args) {
		JFrame frame = new JFrame();

		frame.getContentPane().add(new ToolPanel(null));
		frame.setTitle("ToolPanel test");
		frame.pack();
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
