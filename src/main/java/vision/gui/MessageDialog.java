package vision.gui;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

import vision.common.files.Util;
import vision.common.localization.GUIDictionary;
import vision.controller.Context;

/**
 * Modal message box for errors and information, shown only when a GUI is in use.
 */
public class MessageDialog
{
	/**
	 * Shows the message when a GUI is in use and a display exists; the callers print it already.
	 * @param message the localized message
	 * @param type "error" or "info"
	 */
	public static void pop(String message, String type)
	{
		Context context = Context.instance(false); // no context could be built: no GUI settings either
		// A headless display cannot show a JOptionPane, so nothing is shown there.
		if (context == null || !context.isGUIVisible() || GraphicsEnvironment.isHeadless())
			return;

		GUIDictionary gui_dico = GUIDictionary.getInstance();
		// Any type other than "error", in any case, shows as information.
		boolean is_error = type.equalsIgnoreCase("error");
		Util.getMessageBox(gui_dico.getMessage(is_error ? "Error" : "Information"), message, gui_dico.getMessage("OK"),
			is_error ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
	}
}
