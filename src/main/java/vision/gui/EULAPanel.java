/*
 * Shows the license text, loaded from EULA.html in the current language's folder, above a strip
 * that holds a warning icon, a heading and a notice that pressing Agree means accepting the terms.
 * This panel has no buttons of its own; "Agree" appears only inside the notice text. The main
 * method opens an EULAWindow.
 */
package vision.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;

import vision.common.files.Resources;
import vision.common.files.Trace;
import vision.common.localization.Dictionary;
import vision.common.localization.GUIDictionary;

/**
 * this panel displays the EULA
 */
public class EULAPanel extends JPanel
{

	public EULAPanel()
	{
		// add the layout manager
		setLayout(new BorderLayout());
		
		add(new EULAHTMLPanel(), BorderLayout.CENTER);
		
		add(new AcceptPanel(), BorderLayout.SOUTH);
	}
	
	
	private class EULAHTMLPanel extends HTMLPanel
	{
		private EULAHTMLPanel()
		{
			try
			{
				// The language folder from Dictionary is prefixed to the file name and made
				// canonical before loading. Any failure is traced and leaves the HTML panel empty.
				File eula = new File(Dictionary.getRelativePath()+"EULA.html");
				loadPage(eula.getCanonicalPath());
			}
			catch(Exception e)
			{
				Trace.println(e);
			}
		}
		
		private static final long serialVersionUID = 1L;
	}
	
	
	private class AcceptPanel extends JPanel
	{
		private AcceptPanel()
		{
			// Applied before any children are added, so it sets only this panel's orientation.
			// Each label therefore sets its own orientation too.
			applyComponentOrientation(Dictionary.getOrientation());
			
			GUIDictionary gui_dico = GUIDictionary.getInstance();
			
			setLayout(new GridBagLayout());
			setBackground(ContentsPanel.background_color);
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.gridheight = 2;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			
			// warning icon spans both text rows
			add(new JLabel(Resources.getIcon("warning_icon.png")), gbc);
			
			// The text column takes all extra width and fills it, so the wrapped notice uses the
			// space beside the icon. gridheight returns to 1 for the single-row labels.
			gbc.gridx++;
			gbc.weightx = 1.0;
			gbc.gridheight = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			JLabel important_text_label = new JLabel(gui_dico.getMessage("Important Information"));
			important_text_label.setFont(ContentsPanel.label_font);
			important_text_label.setForeground(ContentsPanel.foreground_color);
			important_text_label.applyComponentOrientation(Dictionary.getOrientation());
			add(important_text_label, gbc);
			
			// The notice goes one row down in the same column, under the heading.
			gbc.gridy++;
			// The html wrapper lets the JLabel wrap the long sentence over several lines.
			JLabel eula_label = new JLabel("<html>"+gui_dico.getMessage("By clicking the {0} button, I am indicating that I have read and agree to the End-User License Agreement, the As-Is Warranty Statement, and all accompanying third-party items.", new String[] {gui_dico.getMessage("Agree")})+"</html>");
			eula_label.setForeground(ContentsPanel.foreground_color);
			eula_label.setFont(ContentsPanel.regular_font);
			eula_label.applyComponentOrientation(Dictionary.getOrientation());
			add(eula_label, gbc);
		}

		private static final long serialVersionUID = 1L;
	}
	
	
	private static final long serialVersionUID = 1L;
	
	
	public static void main(String[] args)
	{
		try
		{
			new EULAWindow();
		}
		catch(Exception e)
		{
			System.err.println(e);
		}
		
	}

}
