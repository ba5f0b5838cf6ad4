/*
 * A read-only, scrolling HTML viewer: a JTextPane inside a JScrollPane, with both given the
 * component orientation of the dictionary's locale. loadPage turns a file path into a file URL and
 * shows it, then registers the panel as the pane's hyperlink listener so that activated links open
 * in the same pane. Load errors are written to the trace and otherwise ignored. main opens
 * Catalog.html from the work directory.
 */
package vision.gui;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import vision.common.files.Trace;
import vision.common.localization.Dictionary;
import vision.controller.Context;

public class HTMLPanel extends JPanel implements HyperlinkListener {
	
	protected JTextPane _html_panel = new JTextPane();

    public HTMLPanel() {
    	super();

    	// Orientation is applied to the panel and, below, to the pane, so right-to-left locales
    	// lay out both that way.
    	this.applyComponentOrientation(ComponentOrientation.getOrientation(Dictionary.getLocaleLocale()));

    	_html_panel.setEditable(false);
    	_html_panel.setBorder(null);
    	this.setBackground(ContentsPanel.background_color);
    	_html_panel.applyComponentOrientation(ComponentOrientation.getOrientation(Dictionary.getLocaleLocale()));

    	JScrollPane centerpanel = new JScrollPane(_html_panel);
    	centerpanel.setOpaque(false);
    	centerpanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    	centerpanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    	
    	this.setLayout(new BorderLayout());
    	this.add(centerpanel, BorderLayout.CENTER);
    }
	
    public void loadPage(String filename) {
        try {
			URL url = new URL("file:///" + filename);
	        _html_panel.setPage(url);
	        // Registered only after setPage succeeds, so if the first load throws, links stay
	        // inactive.
	        _html_panel.addHyperlinkListener(this);
		}
		catch (Exception e) {
			Trace.println(e);
		}
    }
    
    // A HyperlinkListener can become a handler for notification
    // that a user has activated a link
	public void hyperlinkUpdate(HyperlinkEvent ev) {
		// Only clicks are handled; hovering over a link (ENTERED/EXITED) does nothing.
		if(ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			try {
				URL url = ev.getURL();
				// Follows the link inside this pane, without opening an external browser; a load
				// that fails is only traced.
				_html_panel.setPage(url);
				Trace.println("loading " + url.toString());
			} 
			catch (Exception ex) {
				Trace.println(ex);
			}
		}
	}

    private static final long serialVersionUID = 1L;
    
    public static void main(String[] args) {
        try {
            JFrame frame = new JFrame();
            HTMLPanel html_panel = new HTMLPanel();
            String filename = Context.instance().get("workdir") + "Catalog.html";
            html_panel.loadPage(filename);
            
            frame.getContentPane().add(html_panel);
            frame.setTitle("HTMLPanel");
            frame.setMinimumSize(new Dimension(800, 600));
            frame.pack();
            frame.setVisible(true);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        }
        catch (Exception e) {
            System.err.println(e);
        }
    }
}
