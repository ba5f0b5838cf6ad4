/*
 * Modal dialog holding a LocalizationPanel and a Continue button that closes it.
 * updateLocalizedWidgets re-reads the title and the button texts from the dictionaries for
 * whatever language is current. Because the dialog is modal, setVisible(true) at the end of the
 * constructor blocks until the window is disposed.
 */
package vision.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

import vision.common.files.Resources;
import vision.common.files.Util;
import vision.common.localization.GUIDictionary;
import vision.controller.Context;

/**
 * Modal window in which the user chooses the language of the GUI.
 */
public class LocalizationWindow extends JDialog
{
	public LocalizationWindow()
	{
		setIconImage(Resources.getImage("hp_logo_16.png"));
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setLayout(new BorderLayout());
		getContentPane().setBackground(ContentsPanel.background_color);

		add(new LocalizationPanel(this), BorderLayout.CENTER);

		JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 6));
		button_panel.setOpaque(false);
		// Created with empty text; updateLocalizedWidgets must run after this assignment, because
		// it sets the button's text and tooltip.
		continue_button = new ToolButton("", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LocalizationWindow.this.dispose();
			}
		});
		button_panel.add(continue_button);
		add(button_panel, BorderLayout.SOUTH);

		updateLocalizedWidgets();
		setSize(500, 350);
		// Centring uses the window's size, so it must follow setSize.
		Util.setScreenCenterLocation(this);
		setVisible(true);
	}

	/**
	 * Re-labels the window's own texts in the chosen language.
	 */
	public void updateLocalizedWidgets()
	{
		GUIDictionary gui_dico = GUIDictionary.getInstance();
		// Context is asked to set its title before the title is read, so the get below returns the
		// text for the current language.
		Context.instance().setTitle();
		setTitle(Context.instance().get("title"));
		continue_button.setText(gui_dico.getMessage("Continue"));
		continue_button.setToolTipText(gui_dico.getMessage("Continue in the selected language."));
	}

	private ToolButton continue_button = null;
	private static final long serialVersionUID = 1L;
}
