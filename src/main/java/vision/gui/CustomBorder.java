package vision.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Underline drawn under a clickable label while the mouse is over it.
 */
public class CustomBorder extends AbstractBorder
{
	public CustomBorder()
	{
		super();
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		g.setColor(c.getForeground());
		// Drawn on the bottom pixel row, inside the one-pixel inset, in the label's current
		// foreground color.
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
	}

	@Override
	public Insets getBorderInsets(Component c)
	{
		// One pixel is reserved at the bottom so the underline never overlaps the text.
		return new Insets(0, 0, 1, 0);
	}

	private static final long serialVersionUID = 1L;
}
