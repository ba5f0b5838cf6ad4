/*
 * Shows a modal dialog with the licence text above a Disagree/Agree button row and records whether
 * the user agreed. The dialog is modal and the constructor ends with setVisible(true), so
 * constructing it blocks until the dialog is disposed; isAccepted then gives the outcome. Agree
 * sets the shared flag and disposes the dialog. Disagree asks for confirmation and disposes only
 * on OK, leaving the flag false.
 */
package vision.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import vision.common.files.Resources;
import vision.common.files.Util;
import vision.common.localization.GUIDictionary;
import vision.controller.Context;

public class EULAWindow extends JDialog {

	private static final long serialVersionUID = 1L;

	public EULAWindow() {
        setIconImage(Resources.getImage("hp_logo_16.png"));
        setTitle(Context.instance().get ("title"));
        setModal(true);
        // note: this sizing fits in a 1024x768 screen
        setSize(900, 700);
        add(new EULAPanel(), BorderLayout.CENTER);
        add(new AgreementPanel(), BorderLayout.SOUTH);
        Util.setScreenCenterLocation(this);
        // Focus goes to Agree once the window opens. The agree field is assigned by
        // AgreementPanel, which is built above, so it is non-null by then.
        addWindowListener(new WindowAdapter() {
        	@Override
			public void windowOpened(WindowEvent e) {
        		agree.requestFocus();
        	}
        });
        setVisible(true);
	}
	
	/**
	 * Panel holding the Disagree and Agree buttons.
	 */
    private class AgreementPanel extends JPanel 
    {
		private static final long serialVersionUID = 1L;

		private AgreementPanel() {
			this.setBackground(ContentsPanel.background_color);
			this.setForeground(ContentsPanel.foreground_color);
			GUIDictionary gui_dico = GUIDictionary.getInstance();
			// Both buttons share one listener type that dispatches on the action command, so the
			// command strings set here must match the ones tested in actionPerformed.
			disagree = new ToolButton(gui_dico.getMessage("Disagree"), new ButtonListener());
			disagree.setActionCommand("disagree");
			add(disagree);
			agree = new ToolButton(gui_dico.getMessage("Agree"), new ButtonListener());
			agree.setActionCommand("agree");
			agree.setFocusPainted(true);
			add(agree);
        }

        private class ButtonListener implements ActionListener {
            @Override
			public void actionPerformed(ActionEvent event) {
                String action = event.getActionCommand();
                if (action.equals("agree"))
                {
                	// The flag is set before dispose so it is already in place when the blocked
                	// constructor returns to its caller.
                	_accepted_eula = true;
                	EULAWindow.this.dispose();
                }
                if (action.equals("disagree"))
                {
        		    GUIDictionary gui_dico = GUIDictionary.getInstance();
                    String ok = gui_dico.getMessage("Ok");
                    String cancel = gui_dico.getMessage("Cancel");
                    String[] opts = new String[] {ok, cancel};
                    String title = gui_dico.getMessage("Confirm disagreement");
                    String msg = gui_dico.getMessage(
									"You have decided not to use {2}. Click {0} to exit the application or {1} to return to the Licence Agreement.", 
									new String[]{ok, cancel, Context.instance().get("fullname")});
                    int response = JOptionPane.showOptionDialog(null, msg, title, 
                                                                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
                                                                null, opts, opts[0]);
                    // showOptionDialog returns the index of the chosen option, so 0 means OK.
                    // Cancel (1) or closing the prompt (-1) keeps the licence dialog open. On OK
                    // the dialog closes with the flag still false.
                    if (response == 0) EULAWindow.this.dispose();
                    
                }
            }
        }


    }
	
	/**
	 * @return whether the licence agreement was accepted
	 */
	public boolean isAccepted () {
		return _accepted_eula;
	}

	/**
	 * Stays false unless Agree is clicked, so closing the window any other way leaves it false.
	 */
	private boolean _accepted_eula = false;
    private ToolButton agree = null;
    private ToolButton disagree = null;


	/**
	 * Opens the dialog standalone; the constructor blocks until the dialog is closed.
	 */
	public static void main (String args[]) {
		try {
			new EULAWindow();
		}
		catch (Exception e) {
			System.err.println(e);
		}
	}

}
