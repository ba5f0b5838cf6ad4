/*
 * Keeps one help frame on screen at a time. Instance disposes any frame already open and builds a
 * new one, so each call replaces the earlier window rather than reusing it. close removes the
 * generated help content through HelpContents and then disposes the current frame. The constructor
 * builds, sizes (900x700, minimum 280x200), centres and shows a frame holding one HelpPanel.
 */
package vision.gui;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.UIManager;

import vision.common.files.Resources;
import vision.common.files.Util;
import vision.controller.Context;

/**
 * Window showing the help panel. Only one instance is kept open at a time.
 */
public class HelpWindow extends JFrame
{
    /**
     * Each call returns a fresh frame, so the page and search position shown in the old one are
     * lost.
     */
    public static synchronized HelpWindow Instance() {
	if (instance != null)
	    instance.dispose();
	instance = new HelpWindow();
	return instance;
    }

    private HelpWindow() {
	setTitle(Context.instance().get("title"));
	setIconImage(Resources.getImage("hp_logo_16.png"));
	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	setMinimumSize(new Dimension(280, 200));
	// big size
	setSize(new Dimension(900, 700));
	getContentPane().add(new HelpPanel());
	Util.setScreenCenterLocation(this);
	setVisible(true);
    }

    public static void close() {
	if (instance != null) {
		HelpContents.removeHelpInformation();
	    instance.dispose();
	}
    }

    // ///////////////////////////////
    //
    // DATA MEMBERS
    //
    // ///////////////////////////////
    private static HelpWindow instance = null;
    private static final long serialVersionUID = 1L;

	public static void main(String[] args) {
		try {
		    // Switches the shared Context to debug mode and uses the system look and feel for a
		    // standalone run. It calls the constructor directly, so no earlier frame is disposed.
		    Context.instance().set("debug", "true");

		    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		    new HelpWindow();

		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
}
