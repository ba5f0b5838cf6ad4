/*
 * Splash frame shown while the controller initializes. The constructor builds a label and a 0–100
 * progress bar, centres and shows the frame, then starts a background thread. Every 100 ms that
 * thread polls Controller.INSTANCE.getProgress and copies positive values to the bar, until
 * progress reaches 100 or stop clears the flag. Closing the frame from its title bar exits the
 * whole process, while stop only disposes it.
 */
package vision.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import vision.common.files.Resources;
import vision.common.files.Util;
import vision.common.localization.Dictionary;
import vision.common.localization.GUIDictionary;
import vision.controller.Context;
import vision.controller.Controller;

/**
 * Defines the window that is shown during VISION launch
 */
public class InitWindow extends JFrame {
    // ////////////////////////////
    //
    // Initialization
    //
    // ////////////////////////////
    public InitWindow() {
		setIconImage(Resources.getImage("hp_logo_16.png"));
		setTitle(Context.instance().get("title"));
		setResizable(false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		add(newInitPanel());
		pack();
		// Runs in addition to DISPOSE_ON_CLOSE, so a user who closes the splash ends the
		// application instead of leaving it running with no window.
		addWindowListener(new WindowAdapter() {//Swing event
		    public void windowClosing(WindowEvent e) {
			System.exit(0);
		    }
		});
		Util.setScreenCenterLocation(this);
		setVisible(true);
		start();
    }

    /**
     * initialization window setup
     * @returns the panel to show when awaiting initialization
     */
    public JPanel newInitPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBackground(ContentsPanel.background_color);
		JLabel text = new JLabel(GUIDictionary.getInstance().getMessage("Please wait while {0} initializes...", new String[] { Context.instance().get("fullname") }));
		text.setFont(ContentsPanel.regular_font);
		text.setForeground(ContentsPanel.foreground_color);
		text.applyComponentOrientation(Dictionary.getOrientation());
		// add
		GridBagConstraints c = new GridBagConstraints();
		// Both rows share one constraints object, and only gridy changes afterwards. The bar
		// therefore lands in row 1, directly under the label, with the same 10-pixel insets and
		// horizontal fill.
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 10, 10);
		panel.add(text, c);
		c.gridy++;
		_progress_bar.setStringPainted(true);
		_progress_bar.applyComponentOrientation(Dictionary.getOrientation());
		panel.add(_progress_bar, c);
		return panel;
    }

    /** Update progress bar */
    public void start() {
		Thread update_thread = new Thread() {
		    @Override
		    public void run() {
			while (_update) {
			    int progress = Controller.INSTANCE.getProgress();
			    // A zero or negative value leaves the bar where it is, so nothing moves until the
			    // controller reports some progress.
			    if (progress > 0)
				_progress_bar.setValue(progress);
			    // A value of 100 or more ends the loop after this pass. The window stays open
			    // until stop is called.
			    if (progress >= 100)
				_update = false;
			    try {
				Thread.sleep(100);//tenth of a second
			    } catch (Exception e) {
				e.printStackTrace();
			    }
			}
		    }
		};
		update_thread.start();
    }

    public void stop() {
		// Clearing the flag makes the polling thread leave its loop on its next check, at most
		// about 100 ms later.
		_update = false;
		this.dispose();
    }

    // ////////////////////////////
    //
    // Data Members
    //
    // ////////////////////////////
    private JProgressBar _progress_bar = new JProgressBar(0,100);
    private boolean _update = true;
    private static final long serialVersionUID = 1L;

    // ////////////////////////////
    //
    // Main
    //
    // ////////////////////////////
	public static void main(String[] args) {
	    new InitWindow();
	}
}
