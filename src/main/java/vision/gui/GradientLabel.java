/*
 * A Swing label that paints its text with a vertical GradientPaint instead of a flat foreground
 * colour, after drawing any icon at the top-left corner. paintComponent does all of the label's
 * painting itself: it draws the icon, works out a baseline from the component height and font
 * metrics, then paints the text with the stored gradient or, when none is set, a light-to-dim gray
 * gradient fitted to the font. main puts plain JLabels beside several GradientLabels in one frame
 * for comparison.
 */
package vision.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import vision.common.files.Resources;
import vision.common.files.Util;

/**
 * Because the text is painted with a Paint, a foreground colour set on this label does not change
 * the text colour.
 */
public class GradientLabel extends JLabel {

    public GradientLabel(String text) {
        super(text);
    }
    
    public GradientLabel(String text, Icon icon, int alignment){
        super(text, icon, alignment);
    }

    public GradientLabel(String text, GradientPaint gradient) {
        super(text);
        _gradient = gradient;    	 
    }
    
    public void setGradient(GradientPaint gradient) {
    	_gradient = gradient;
    }

    @Override
    public void paintComponent(Graphics g) {
    	// JLabel's own painting is not invoked here, so the label's text appears only through the
    	// drawString below.
    	Graphics2D g2 = (Graphics2D)g;
    	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	
    	int icon_width = 0;
        Icon icon = this.getIcon();
        if (icon != null) {
        	// The text starts after the icon plus the label's icon-text gap, for example a
        	// 16-pixel icon with a gap of 4 gives an x of 20.
        	icon_width = icon.getIconWidth() + this.getIconTextGap();
            // The icon is always drawn at (0,0), whatever alignment or insets the label has.
            icon.paintIcon(this, g, 0, 0);
        }
    	
        int height = this.getSize().height;
        FontMetrics fm = g2.getFontMetrics();
        int ascent = fm.getMaxAscent();
        int descent = fm.getMaxDescent();
        // Baseline that centres the ascent-plus-descent box vertically: with height 20, ascent 16
        // and descent 4, (20 - 4 + 16) / 2 = 16, so the glyphs span y 0 to 20.
        int yoffset = (height - descent + ascent) / 2;
        GradientPaint gradient = _gradient;
        if (gradient == null) {  // defaults to light gray to dark gray, for this paint's size and font
        	// With the numbers above, the gradient runs from bright at y 6 (16 - 16 + 4 + 2) to
        	// dark at y 18. The cyclic flag repeats the colour ramp beyond those two points.
        	gradient = new GradientPaint(0.0f, yoffset-ascent+descent+2, bright, 0.0f, yoffset+2, dark, true);
        }
        g2.setPaint(gradient);
        g2.drawString(getText(), icon_width, yoffset);
    }
    
    /**
     * Null means the default gradient is rebuilt on every paint, so it follows the current size
     * and font.
     */
    private GradientPaint _gradient = null;
    private static final Color bright = new Color(225, 225, 225); // light gray
    private static final Color dark = new Color(105, 105, 105); // dim gray
    private static final long serialVersionUID = 1L;

    public static void main(String[] args) {
        JFrame f = new JFrame("Gradient Labels");
        f.setLayout(new BoxLayout(f.getContentPane(), BoxLayout.PAGE_AXIS));
        f.getContentPane().setBackground(Color.black);
        f.getContentPane().setForeground(Color.lightGray);
                
        Font font = new Font("Lucida Sans", Font.BOLD, 15);
        
        String text = "bcdefghijklmnopqrstuvwxyzABCDEFGHIJKLLMN0123456789!@#$%^&*()_+{]";
        
        JLabel lbl = new JLabel(text + " (jlabel)");
        lbl.setFont(font);
        lbl.setForeground(Color.lightGray);
        f.getContentPane().add(lbl);

        GradientLabel glbl = new GradientLabel(text + " (default)");
        glbl.setForeground(Color.lightGray);
        glbl.setFont(font);
        f.getContentPane().add(glbl);

        GradientLabel glbl2 = new GradientLabel(text + " (l-d)", new GradientPaint(0.0f, 1.0f, bright, 0.0f, 17.0f, dark, true));
        glbl2.setFont(font);
        f.getContentPane().add(glbl2);

        // The dark point lies below the bright point, and the paint is cyclic, so the text shades
        // dark, then light, then dark again.
        GradientLabel glbl3 = new GradientLabel(text + " (d-l-d)", new GradientPaint(0.0f, 17.0f, dark, 0.0f, 6.0f, bright, true));
        glbl3.setFont(font);
        f.getContentPane().add(glbl3);
        
        JLabel lbl2 = new JLabel(text + " (jl+i)", Resources.getIcon("info_icon.png"), SwingConstants.LEFT);
        lbl2.setFont(font);
        lbl2.setForeground(Color.lightGray);
        f.getContentPane().add(lbl2);
        
        GradientLabel glbl4 = new GradientLabel(text + " (icon)", Resources.getIcon("info_icon.png"), SwingConstants.LEFT);
        glbl4.setFont(font);
        f.getContentPane().add(glbl4);
        
        f.pack();
        Util.setScreenCenterLocation(f);
        f.setVisible(true);
        f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }
}
