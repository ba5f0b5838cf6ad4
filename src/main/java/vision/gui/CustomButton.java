/*
 * A Swing button that paints itself. It stretches a background image to the button size, uses the
 * mouseover image while the pointer is over it, and uses a shared disabled image when disabled. It
 * draws a one-pixel border that brightens on hover and centres the icon and text, with a drop
 * shadow under the text. The button listens to its own mouse events to keep is_mouse_over, which
 * paintComponent reads. Enter is bound to the same press and release actions as Space, so it
 * activates the button while it has focus.
 */
package vision.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import vision.common.files.Resources;

@SuppressWarnings("serial")
public class CustomButton extends JButton implements MouseListener
{
	/**
	 * Both images and the listener may be null. With a null listener the button has no action
	 * until one is added.
	 */
	public CustomButton(String text, ImageIcon icon, Image background, Image mouseover, ActionListener listener)
	{
		super(text, icon);

		background_image = background;
		mouseover_image = mouseover;
		is_mouse_over = false;

		setFont(ContentsPanel.button_font);
		setForeground(ContentsPanel.foreground_color);
		setContentAreaFilled(false);
		// Swing paints no border, so the only border is the rectangle drawn in paintComponent.
		setBorderPainted(false);

		if(listener != null) addActionListener(listener);
		addMouseListener(this);

		// make CustomButton activate on ENTER key press
		super.registerKeyboardAction(super.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,false)),KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false), JComponent.WHEN_FOCUSED);

		// make CustomButton activate on ENTER key release
		super.registerKeyboardAction(super.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,true)),KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,true), JComponent.WHEN_FOCUSED);
}

	public void paintComponent(Graphics graphics)
	{
		Graphics2D g = (Graphics2D)graphics;
		
		Color default_fg_color = g.getColor();

		// With no background image, nothing is drawn behind the button, even when it is disabled;
		// only the border and the foreground appear.
		if(background_image != null)
    	{
			Dimension d = getSize();

			if(isEnabled())
			{
				// A missing mouseover image falls back to the normal background while hovering.
				if(is_mouse_over && mouseover_image != null) g.drawImage(mouseover_image, 0, 0, d.width, d.height, null);
				else g.drawImage(background_image, 0, 0, d.width, d.height, null);
			}
			else // disabled button
			{
				g.drawImage(disabled_image, 0, 0, d.width, d.height, null);
			}
    	}

		// draw the border
		g.setColor(isEnabled() ? (is_mouse_over ? mouseover_border_color : border_color) : Color.gray);
		// drawRect covers width+1 by height+1 pixels, so subtracting 1 keeps the outline inside
		// the component.
		g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);

		// draw the focus marker
		if(hasFocus() && isEnabled())
		{
			// The focus marker redraws the same rectangle in the hover colour, so a focused
			// button's border looks the same as a hovered one.
			g.setColor(mouseover_border_color);
			g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
		}

		// prepare to draw the foreground
		g.setColor(default_fg_color);

		// draw image if one exists
		int iconheight = 0;
		if(getIcon() != null)
		{
			Icon icon = getIcon();
			int icon_width = icon.getIconWidth();
			iconheight = icon.getIconHeight();
			int icon_x = (getSize().width / 2) - (icon_width / 2);
			// The icon is centred and then raised 10 pixels to leave room for the text. For a
			// 100x80 button and a 32x32 icon: x = 50-16 = 34 and y = 40-16-10 = 14.
			int icon_y = (getSize().height / 2) - (iconheight / 2) - 10;
			icon.paintIcon(this, g, icon_x, icon_y);
		}

		// draw label
		if(!getText().isEmpty())
		{
			String msg = getText();
			FontMetrics fm = g.getFontMetrics();
			int msg_width = fm.stringWidth(msg);
			int ascent = fm.getMaxAscent();
			int descent = fm.getMaxDescent();

			int msg_x = (getSize().width / 2) - (msg_width / 2);
			// The baseline is the vertical centre plus half the ascent, minus half the descent,
			// pushed down by half the icon height. For height 80, ascent 14, descent 4 and a
			// 32-pixel icon: 40-2+7+16 = 61.
			int msg_y = (getSize().height / 2) - (descent / 2) + (ascent / 2) + (iconheight/2);

			// draw a dropshadow
			g.setColor(Color.black);
			// The shadow is the same string in black, offset one pixel right and one pixel down.
			g.drawString(msg, msg_x + 1, msg_y + 1);

			// draw the text on top of the shadow
			g.setColor(isEnabled() ? (is_mouse_over ? Color.white : default_fg_color) : Color.gray);
			g.drawString(msg, msg_x, msg_y);
		}
	}

	/**
	 * Lets code outside the mouse events clear or set the hover state.
	 */
	public void setMouseOver(boolean mouse_over)
	{
		is_mouse_over = mouse_over;
	}

	/**
	 * A click clears the hover highlight, which returns only when the pointer enters again.
	 */
	public void mouseClicked(MouseEvent e)
	{
		is_mouse_over = false;
	}

	public void mouseEntered(MouseEvent e)
	{
		is_mouse_over = true;
	}

	public void mouseExited(MouseEvent e)
	{
		is_mouse_over = false;
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	// image variables
	protected Image background_image = null;
	protected Image mouseover_image = null;

	// color variables
	protected static final Color border_color = new Color(122, 138, 153);
	protected static final Color mouseover_border_color = new Color(184, 207, 229);

	// disabled image
	protected static final Image disabled_image = Resources.getImage("disabled_button.png");

	protected boolean is_mouse_over = false;

	private static final long serialVersionUID = 1L;
}
