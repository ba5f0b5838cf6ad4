/*
 * Language picker. ListPanel lays out one radio button per locale from Dictionary.getLocales in a
 * two-column grid. Each button is labelled by switching GUIDictionary to its locale and reading
 * that locale's "language" message. Because building the buttons leaves the shared dictionary on
 * the last locale, the constructor and ListPanel reset it to the startup locale. Picking a button
 * switches the dictionary, stores the locale in Context, relabels the prompt and asks the parent
 * window to refresh its widgets.
 */
package vision.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import vision.common.files.Trace;
import vision.common.localization.Dictionary;
import vision.common.localization.GUIDictionary;
import vision.controller.Context;

/**
 * The localization panel is exactly like any other panel.
 * <P>
 * It shows the corresponding locale subfolder with localized texts
 * reflecting the corresponding language files.
 */
public class LocalizationPanel extends JPanel
implements ActionListener {
	// ////////////////////////////
	//
	// Initialization
	//
	// ////////////////////////////
    /**
     * 
     * @param parent the window to notify when the language changes
     */
	public LocalizationPanel(LocalizationWindow parent) {
        super();
		_parent = parent;
		// GUIDictionary is shared and static, so this puts it back on the startup locale whatever
		// locale an earlier selection left it on.
		GUIDictionary.reset(_default_locale);
		this.setBackground(ContentsPanel.background_color);
		this.setForeground(ContentsPanel.foreground_color);
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ContentsPanel.border_color));
		// add message
		JPanel northpanel = new JPanel();
		northpanel.setBackground(ContentsPanel.background_color);

		_choose_lbl.setForeground(ContentsPanel.foreground_color);
		_choose_lbl.setFont(ContentsPanel.label_font);

		northpanel.add(_choose_lbl);
		this.add(northpanel, BorderLayout.NORTH);
		// add list panel, no border, vertical scroll
		JScrollPane centerpanel = new JScrollPane(new ListPanel());
		centerpanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		centerpanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		centerpanel.setBorder(null);
		this.add(centerpanel, BorderLayout.CENTER);
    }

    /**
     * Handles widget action events (calls held by those widgets,
     * using the Java sytem of callaback).
     */
    public void actionPerformed(ActionEvent event) {
		// The action command is the locale string set on the button in newLanguageButton.
		String locale = event.getActionCommand();
		Trace.println("Setting language to " + locale);
		GUIDictionary.reset(locale);
		Context.instance().set("locale", locale);
		_choose_lbl.setText(GUIDictionary.getInstance().getMessage("Please select a language to use"));
		// The parent is told last, after the dictionary reset, so its refresh reads messages in
		// the newly chosen language.
		_parent.updateLocalizedWidgets();
    }

    private class ListPanel extends JPanel {
		private ListPanel() {
		    super();
		    JPanel langpanel = new JPanel();
		    langpanel.setOpaque(false);
		    this.setBackground(ContentsPanel.background_color);
		    this.add(langpanel);
		    ArrayList<String> locales = Dictionary.getLocales();
		    // Rounds up so an odd count still fits: 5 locales give (5+1)/2 = 3 rows, and the last
		    // row holds one button.
		    int nb_rows = (locales.size()+1)/2;
		    GridLayout grid = new GridLayout(nb_rows, 2, 100, 0);
		    langpanel.setLayout(grid);
		    ButtonGroup buttons = new ButtonGroup();
		    String locale_trace = "";
		    for (String locale : locales) {
			locale_trace +=" " + locale;
			JRadioButton button = newLanguageButton(locale);//call encapsulated method
			buttons.add(button);
			langpanel.add(button);
		    }
		    Trace.println(locales.size() + " locales found:" + locale_trace);
		    // Each button built above switched the dictionary to its own locale, so this restores
		    // the startup locale.
		    GUIDictionary.reset(_default_locale);
		}
		private static final long serialVersionUID = 1L;
    }
    
    
    // ////////////////////////////
    //
    // Instanciation
    //
    // ////////////////////////////
    /**
     * Creates the radio button of a language, labelled in that language
     * @param locale the locale of the language
     * @return the button
     */
    private JRadioButton newLanguageButton(String locale) {
		JRadioButton button = new JRadioButton(locale);
		// The label comes from the selected locale's own dictionary, so every language is listed
		// under its own name. This leaves the dictionary switched until the caller resets it.
		GUIDictionary.reset(locale);
		GUIDictionary dic = GUIDictionary.getInstance();
		button.setText(dic.getMessage("language", "Unknown"));
		button.setFont(ContentsPanel.regular_font);
		button.setBackground(ContentsPanel.background_color);
		button.setForeground(ContentsPanel.foreground_color);
		button.setActionCommand(locale);
		button.addActionListener(this); 
		// Pre-selects the startup locale. The ButtonGroup then keeps at most one button selected
		// as the user clicks others.
		if (locale.equals(_default_locale))
		    button.setSelected(true);
		return button;
    }
    
    
    // ////////////////////////////
    //
    // Data members
    //
    // ////////////////////////////
	private static final String _default_locale = Dictionary.getLocale();
	/**
	 * Field initializers run before the constructor body, so this text is read from whatever
	 * locale the dictionary held before the reset at construction.
	 */
	private JLabel _choose_lbl = new JLabel(GUIDictionary.getInstance().getMessage("Please select a language to use"));
    private static final long serialVersionUID = 1L;
	private LocalizationWindow _parent;

	public static void main(String[] args) {
		try {
			// Builds a LocalizationWindow directly for a standalone run and prints any exception
			// to standard error.
			new LocalizationWindow();
		} catch (Exception e) {
		    System.err.println(e);
		}
	}

}
