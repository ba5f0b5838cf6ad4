package vision.gui;

import java.util.Stack;

/**
 * The history remembers the last visited panels.
 */
public class History extends Stack<ContentsPanel> {
    /**
     * Adds a test panel as the most recent to the history
     * 
     * @param panel  the item to add in the History
     */
    public void addToHistory(ContentsPanel panel) {
		push(panel);
    }

    /**
     * reset all saved history data
     */
    public void clearHistory() {
		clear();
    }

    /**
     * Drops the most recent panel and returns the previous one (if available).
     * 
     * @return the previous panel, or null if there is none
     */
    public ContentsPanel getContentsPanel() {
    	// With one or no panel the history is left untouched and null returned. Otherwise the top
    	// is dropped and the new top returned but kept: [A,B,C] returns B and leaves [A,B].
    	ContentsPanel panel = null;
		if (size() > 1) {
		    panel = lastElement();
		    remove(panel);
		    panel = lastElement();
		}
		return panel;
    }
    
    /**
     * is there a previous panel to go back to
     * 
     * @return true if the history holds more than one panel, false otherwise
     */
    public boolean isAvailable() {
		// A single entry is only the current panel, so there is nothing to go back to.
		return size() > 1;
    }
    
    /**
     * needed fot hte serialize
     */
    private static final long serialVersionUID = 1L;
}
