package vision.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import vision.common.catalog.CATALOG;
import vision.common.catalog.DIAGNOSTIC;
import vision.common.files.LocalizedString;
import vision.common.files.Resources;
import vision.common.files.Trace;
import vision.common.files.Util;
import vision.common.localization.DiagnosticDictionary;
import vision.common.localization.Dictionary;
import vision.common.localization.GUIDictionary;
import vision.controller.Context;

/**
 * The help panel is the <I>GUI help</I> part panel, composed of a <I>links on
 * the left</I> and the <I>actual information on the right</I>.
 * <P>
 * Note: it implements hyperlinks' events, so when the user clic on an url the
 * actual help moves to the corresponding loaded page.
 */
public class HelpPanel extends JPanel implements HyperlinkListener {
    /**
     * Introduction: creates the pane where the navigation tree is
     * stored and the test information is shown.
     */
    public HelpPanel() {
		super();
		this.setLayout(new BorderLayout());
		this.setBackground(ContentsPanel.background_color);
		this.setOpaque(true);
		
		// search panel
		JPanel northPanel = new JPanel();
		northPanel.setOpaque(false);
		northPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// add search panels
		northPanel.add(search_field);
		search_button.setToolTipText(gui_dic.getMessage("Search current page"));
		northPanel.add(search_button);
	
		// navigation panel, contains tree and lists on the left
		DefaultMutableTreeNode tree_node = newTreeNode();
		DefaultTreeModel tree_model = new DefaultTreeModel(tree_node);
		tree = new JTree(tree_model);
		// set vertical scroll
		left_pane = new JScrollPane(tree);
		tree.putClientProperty("JTree.lineStyle", "Horizontal");
		ImageIcon leaf = Resources.getIcon("help_file_icon.png");
		if (leaf != null) {
		    DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		    renderer.setLeafIcon(leaf);
		    tree.setCellRenderer(renderer);
		}
		// information part, contains information about selected test
		// load default info or about information
		// and install a custom Hyperlink listener
		try {
		    // Loads the root "VisionHelp" page first. loadPage handles its own failures, so a
		    // missing page still lets the listener below be installed.
		    loadPage(vision_help.getName());
		    html_pane.addHyperlinkListener(this);
		    html_pane.setEditable(false);
		} catch (Exception e) {
		    Trace.println(e);
		}
		html_pane.setCaretColor(Color.black);
		right_pane = new JScrollPane(html_pane);
		// main split panel gathedring Navisation (left) and information (right) panels
		JSplitPane centerPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left_pane, right_pane);
		centerPane.setDividerLocation(240);
		this.add(northPanel, BorderLayout.NORTH);
		this.add(centerPane, BorderLayout.CENTER);
		
		// prepare tree listener
		tree.addTreeSelectionListener(new TreeSelectionListener() {
		    // insert listener for component tree
		    public void valueChanged(TreeSelectionEvent evt) {
		    	// The lead path is null when the selection is cleared, for example on collapse.
		    	// There is then nothing to load.
		    	TreePath path = evt.getNewLeadSelectionPath();
		    	if(path == null) return;
		    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		    	// Every node built by newTreeNode holds a LocalizedString, so this cast holds for
		    	// all tree entries.
		    	LocalizedString selection = (LocalizedString) node.getUserObject();
		    	loadPage(selection.getName());
		    	// A new page starts a fresh search from its top. Otherwise the offset and wrap
		    	// state of the previous page would carry over.
		    	search_match_position = 0;
		    	initial_search_position = 0;
		    	wrapped = false;
		    	match_found = false;
		    }
		}); 
		
		// add searched string's action listener
	    search_field.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	            String search_string = search_field.getText();
	            // An empty field is ignored rather than clearing the current highlight.
	            if (!search_string.isEmpty()) {
	                highlight(html_pane, search_string);
	            }
	        }
	    });
	    // add search button's action listener
	    search_button.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	            String search_string = search_field.getText();
	            if (!search_string.isEmpty()) {
	                highlight(html_pane, search_string);
	            }
	        }
	    });
	    // prepare a listener for mouse events
	    html_pane.addMouseListener(new MouseListener() {
	        /**
	         * Required for searching from mouse position
	         */
	        @Override
	        public void mouseClicked(MouseEvent me) {
	            // The next search starts at the clicked position. Resetting wrapped lets the
	            // wrap-around stop back at this same spot.
	            search_match_position = html_pane.getCaretPosition();
	            initial_search_position = search_match_position;
	            wrapped = false;
	            html_pane.getHighlighter().removeAllHighlights();
	        }

	        @Override
	        public void mouseEntered(MouseEvent e) {
	            // not implemented
	        }

	        @Override
	        public void mouseExited(MouseEvent e) {
	            // not implemented
	        }

	        @Override
	        public void mousePressed(MouseEvent e) {
	            // not implemented
	        }

	        @Override
	        public void mouseReleased(MouseEvent e) {
	            // not implemented
	        }
	    });
    }
    
    /**
     * This function loads a page at a given url, independently of the corresponding selection
     * 
     * @param url  page url
     */
    private void loadPage(URL url) {    	
	  	try {
	  		Trace.println("loading " + url.toString());
	    	html_pane.setPage(url);
			// clear highlighting
	    	highlight(html_pane, null);
	    } catch (Exception e) {
	    	html_pane.setText("<html><br><br><center>" + GUIDictionary.getInstance().getMessage("Help information page not available."));
	    	Trace.println("ERROR: could not load " + url.toString());
	    }
    }
    
    /**
     * Loads a page html relative to the selected string
     * 
     * @param selection  page selection
     */
    private void loadPage(String selection) {    		
    	try {
			loadPage(getSelectionURL(selection));  		
		} catch (Exception e) {    		
			html_pane.setText("<html><br><br><center>" + GUIDictionary.getInstance().getMessage("Help information page not available."));
			Trace.println("ERROR: could not get " + selection + "'s URL");
		}
    }
    
    
    // ////////////////////////////
    //
    //     Events
    //
    // ////////////////////////////
    
    /**
     * Loads the page of an activated hyperlink
     */
    public void hyperlinkUpdate(HyperlinkEvent ev) {
        // Only clicks (ACTIVATED) navigate. ENTERED and EXITED hover events are ignored.
        if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        	loadPage(ev.getURL());
    }
    
    // ////////////////////////////
    //
    //     Utils functions
    //
    // ////////////////////////////
    /**
     * returns the main node element for navigation
     * @return the tree top node
     */
    private DefaultMutableTreeNode newTreeNode() {
		// root node
		DefaultMutableTreeNode root_node = new DefaultMutableTreeNode(vision_help);
		// tests components nodes
		DefaultMutableTreeNode test_comps_node = new DefaultMutableTreeNode(catalog);
		root_node.add(test_comps_node);
		// add components fins
		_diagnostics = CATALOG.getInstance().getDiagnostics();
		for (DIAGNOSTIC diagnostic : _diagnostics) {
		    String diagnostic_filename = diagnostic.getAttributeValue("FileName");
		    File diag_file = new File(diagnostic_filename);
		    DiagnosticDictionary diag_dic = DiagnosticDictionary.getInstance(diag_file.getParent());
		    String diag_name = diag_file.getName();
		    // The label must equal the name computed in getSelectionURL, where it is compared
		    // ignoring case. Otherwise the click would fall through to the generic help file.
		    test_comps_node.add(new DefaultMutableTreeNode(new LocalizedString(diag_dic.getMessage("Name", diag_name),diag_dic.getMessage("Name", diag_name))));
		}
		test_comps_node.add(new DefaultMutableTreeNode(versions));
		root_node.add(new DefaultMutableTreeNode(memory_tests));
		// In customer mode the defect codes node is left out, although getSelectionURL still
		// resolves its name.
		if (!Context.instance().isModeCustomer()) {
		    root_node.add(new DefaultMutableTreeNode(defect_codes));
		}
		root_node.add(new DefaultMutableTreeNode(system_information));
		root_node.add(new DefaultMutableTreeNode(hp_support));
		root_node.add(new DefaultMutableTreeNode(eula));
		root_node.add(new DefaultMutableTreeNode(about));
		return root_node;
    }
    /**
     * Returns a user selection URL (either html help or diagnostic html)
     * @param selection   the selection to navigate to
     * @return the URL of the selection
     * @throws Exception
     */
	private URL getSelectionURL(String selection) throws Exception {
		// special case for catalog
		if(selection.equals(catalog.getName()))
	    	return new URL("file:///" + HelpContents.getCatalogHTML());
		// other special cases
		if (selection.equals(versions.getName()))
			return new URL("file:///" + HelpContents.getVersionHTML());
		// Special names are compared case-sensitively and before the diagnostics, so they win over
		// a diagnostic with the same name.
		if (selection.equals(about.getName()))
			return new URL("file:///" + HelpContents.getAboutHTML());
		if (selection.equals(system_information.getName()))
			return new URL("file:///" + HelpContents.getInfoHTML());
		if(selection.equals(defect_codes.getName()))
	    	return new URL("file:///" + HelpContents.getDefectCodesHTML());
		// Check tests info
		for (DIAGNOSTIC diagnostic : _diagnostics) {
		    String diagnostic_filename = diagnostic.getAttributeValue("FileName");
		    File diag_file = new File(diagnostic_filename);
		    DiagnosticDictionary diag_dic = DiagnosticDictionary.getInstance(diag_file.getParent());
		    String diag_name = diag_dic.getMessage("Name", diag_file.getName());
		    if (selection.equalsIgnoreCase(diag_name)) {
	            return new URL("file:///" + getDiagHTML(diagnostic));
	        }
		}
		// if it reaches there it is HelpContent's
		return new URL("file:///" + _locale_dir + selection + ".html");
	}
	
	/**
	 * save an HTML file content for a specific diagnostic
	 * @param diagnostic  the catalog's diagnostic to get contents from
	 * @return the HTML file name
	 */
	public String getDiagHTML(DIAGNOSTIC diagnostic) {
	    String diagnostic_filename = diagnostic.getAttributeValue("FileName");
	    File diag_file = new File(diagnostic_filename);
	    // Every "exe" in the name is replaced, for example "cpu.exe" becomes workdir + "cpu.html".
	    String filename = Context.instance().get("workdir") + diag_file.getName().replace("exe", "html");
	    // The HTML is written only on the first request per panel. Later requests reuse the file
	    // already written.
	    if (diag_file_names.contains(filename))
	    	return filename;
	    else
	    	diag_file_names.add(filename);
	    Util.fileSave(filename, diagnostic.toHTMLCode(),Context.instance().get("fileencoding"));
	    return filename;
	}

	
	/**
	 * function to highlight a String search in a component
	 * @param textComp which JTextPane component to search in
	 * @param searchString  Which string to search for and highlight
	 */
	private void highlight(JTextPane textComp, String searchString) {
        // first remove all previous highlights
        Highlighter hilite = textComp.getHighlighter();
        // Only the current match stays highlighted.
        hilite.removeAllHighlights();
        if (searchString == null || searchString.isEmpty())
            return;
        try {
            Document doc = textComp.getDocument();
            // Both sides are lowered, so matching ignores case.
            searchString = searchString.toLowerCase();
            String text = doc.getText(0, doc.getLength()).toLowerCase();
            final Highlighter.HighlightPainter highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(null);
            // Continues from the end of the previous match. indexOf gives -1 when nothing follows.
            search_match_position = text.indexOf(searchString, search_match_position);
            if (search_match_position >= 0) { // see if a match was found
                // Once wrapped, reaching the start offset again means the whole text has been
                // covered.
                if (wrapped && search_match_position >= initial_search_position) { // search already done
                	notifyEndOfSearch();
                    return; // Done
                }
                hilite.addHighlight(search_match_position, search_match_position + searchString.length(), highlightPainter);
                // now bring to view
                Rectangle rectangle = html_pane.modelToView(search_match_position);
                // decrease a little to account for scroll pane's top
                right_pane.getVerticalScrollBar().setValue((int)(rectangle.getY() - 150));
                // increment to find for next match
                search_match_position += searchString.length();
                match_found = true;
            } else {
                // no more matches
                if (search_match_position != -1){ // search already done
                    return; // Done
                }
                // On the first miss the search wraps to offset 0 and recurses once. A miss after
                // wrapping ends the search, so the recursion is at most one level deep.
                if(!wrapped) { // search has not be done yet
                    search_match_position = 0;
                    wrapped = true;
                    highlight(textComp, searchString);
                } else { // search already done
                    notifyEndOfSearch();
                }
            }
        } catch (Exception e) {
            Trace.println(e);
        }
    }
	
    /**
     * Shows a message to notify the user that there was a match/no match for
     * his search.
     */
    private void notifyEndOfSearch() {
        // the next search starts over from where this one started
        search_match_position = initial_search_position;
        // Clearing wrapped lets the next search wrap again.
        wrapped = false;
        String title = gui_dic.getMessage("Search");
        String msg = gui_dic.getMessage("No match found.");
        String ok = gui_dic.getMessage("OK");
        String[] opts = {ok};
        // A different message is shown if any match was highlighted since the last notification.
        // The view is then scrolled back to the top.
        if (match_found) {
            msg = gui_dic.getMessage("No more match found.");
            right_pane.getVerticalScrollBar().setValue(0);
            match_found = false;
        }
        // The single "OK" option replaces the buttons of YES_NO_OPTION.
        JOptionPane.showOptionDialog(this, msg, title, JOptionPane.YES_NO_OPTION, 
        		JOptionPane.INFORMATION_MESSAGE, null, opts, opts[0]);
    }
    
    
    // ////////////////////////////
    //
    //     Data members
    //
    // ////////////////////////////
	private static final String _locale_dir = Context.instance().get("topdir") + Dictionary.getRelativePath();
	/**
	 * Static fields initialise in declaration order, so gui_dic must stay above the labels that
	 * use it. Labels are localised once, at class load.
	 */
	private static final GUIDictionary gui_dic = GUIDictionary.getInstance();
	private static final LocalizedString vision_help = new LocalizedString("VisionHelp", gui_dic.getMessage("Vision Help"));
	private static final LocalizedString about = new LocalizedString("About", gui_dic.getMessage("About"));
	private static final LocalizedString system_information = new LocalizedString("system_information", gui_dic.getMessage("System Information"));
	private static final LocalizedString catalog = new LocalizedString("Test_components", gui_dic.getMessage("Test components"));
	private static final LocalizedString memory_tests = new LocalizedString("MemoryTestHelp", gui_dic.getMessage("Memory Tests Help"));
	private static final LocalizedString defect_codes = new LocalizedString("DefectCodes", gui_dic.getMessage("Defect Codes"));
	private static final LocalizedString versions = new LocalizedString("Versions", gui_dic.getMessage("Versions"));
	private static final LocalizedString hp_support = new LocalizedString("HPSupport", gui_dic.getMessage("HP Support"));
	private static final LocalizedString eula = new LocalizedString("EULA", gui_dic.getMessage("EULA"));
	/**
	 * Stays empty until newTreeNode fills it.
	 */
	private Vector<DIAGNOSTIC> _diagnostics = new Vector<DIAGNOSTIC>(0);
	private ArrayList<String> diag_file_names = new ArrayList<String>(0);

	private ToolButton search_button = new ToolButton(gui_dic.getMessage("Search"));
	private JTextField search_field = new JTextField(20);
	/**
	 * search_match_position is where the next search begins, and initial_search_position is where
	 * the current cycle began. wrapped means the end of the text has been passed, and match_found
	 * means a match was shown since the last notification.
	 */
	private int search_match_position = 0;
	private int initial_search_position = 0;
	private boolean wrapped = false;
	private boolean match_found = false;
	private JTree tree;
	private JScrollPane left_pane;
	private JScrollPane right_pane;
	private JTextPane html_pane = new JTextPane();
    private static final long serialVersionUID = 1L;
    
	public static void main(String[] args) {
	}
}
