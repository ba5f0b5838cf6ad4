package vision.gui;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

import vision.common.files.Resources;

/**
 * Small but long button which uses a different background image 
 * when the mouse is over it. The button has no icon,
 * just some text indicating the action to take.
 */
public class ToolButton extends CustomButton {
	/**
	 * Constructs a new button with a text and a callback.
	 * @param text button text
	 * @param listener callback to execute when the button is clicked
	 */
	public ToolButton(String text, ActionListener listener) {
	    // The icon is null, so only the text is drawn over the background image.
	    super(text, null, background_image, mouseover_image, listener);
	}
	
	/**
	 * Constructs a new button without callback.
	 * @param text button text
	 */
	public ToolButton(String text) {
		this(text, null);
	}

	/**
	 * The images are loaded once per class and shared by every tool button.
	 */
	private static final Image background_image = Resources.getImage("button.png");
	private static final Image mouseover_image = Resources.getImage("button_over.png");
	private static final long serialVersionUID = 1L;
	
	public static void main(String [] args) {
		try {
			JPanel panel = new JPanel();
			panel.add(new ToolButton("custom button A"));
			panel.add(new ToolButton("custom button B"));
			ToolButton b3 = new ToolButton("disabled button C");
			b3.setEnabled(false);
			panel.add(b3);
			
			panel.setBackground(Color.black);
			JFrame frame = new JFrame();
			frame.getContentPane().add(panel);
			frame.pack();
			frame.setVisible(true);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		} catch (Exception ex) {
			System.err.println(ex);
		}
	}
}
