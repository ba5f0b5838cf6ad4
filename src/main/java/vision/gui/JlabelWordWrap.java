/*
 * Label that word-wraps its text by enclosing it in HTML. When a width is known, it also reserves
 * a preferred height for enough lines. A width of 0, whether given directly, from a null container
 * or from a container not yet sized, keeps the default size.
 */
package vision.gui;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JLabel;

import vision.common.localization.Dictionary;

public class JlabelWordWrap extends JLabel
{
    JlabelWordWrap(Container container, String string) {
	this(container == null ? 0 : container.getWidth(), string);
    }
    JlabelWordWrap(int width, String string) {
	super("<html>" + string + "</html>");
	setForeground(ContentsPanel.foreground_color);
	setFont(ContentsPanel.regular_font);
	applyComponentOrientation(Dictionary.getOrientation());
	setWrappedSize(width, string);
    }
    JlabelWordWrap(String string) {
	this(0, string);
    }
    
    public void setWrappedSize(int width, String string) {
	if (width == 0)
		return;
	int string_width = this.getFontMetrics(ContentsPanel.regular_font).stringWidth(string);
	if (string_width <= width)
		return;
	int font_height = this.getFontMetrics(ContentsPanel.regular_font).getHeight();
	// The width is measured on the raw string, without the HTML tags. Example: a 450-pixel string
	// in a 200-pixel width gives 450/200 = 2. Adding one gives 3 lines, so the preferred height is
	// three font heights, and the extra line covers the remainder.
	int line_count = (int) Math.floor(string_width / width); // how many lines?

	// this breaks big strings and ensure that text is wrapped.
	line_count = Math.max(1, line_count + 1); // increase by 1.
	setPreferredSize(new Dimension(width, font_height * line_count));
    }
    private static final long serialVersionUID = 1L;
}
