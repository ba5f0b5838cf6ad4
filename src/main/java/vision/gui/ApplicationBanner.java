/*
 * Builds the application's top banner: a row holding a logo scaled to 80 by 80 pixels followed by
 * the title image, placed on the shared contents background colour. The main method shows the
 * banner alone in a frame.
 */
package vision.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import vision.common.files.Resources;
import vision.common.files.Util;

public class ApplicationBanner extends JPanel
{
  private static final long serialVersionUID = 1L;

  public ApplicationBanner()
  {
    setLayout(new BorderLayout());
    setBackground(ContentsPanel.background_color);
    
    
    // Zero gaps make the two images sit flush, and a transparent row lets the banner's background
    // show through.
    JPanel flow_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    flow_panel.setOpaque(false);
    
    ImageIcon hp_logo = Util.resizeIcon(Resources.getIcon("hp_logo.png"), 80, 80);
	flow_panel.add(new JLabel(hp_logo));
    
	ImageIcon title = Resources.getIcon("hpvhd_title.png"); 
    flow_panel.add(new JLabel(title));
    
    // WEST keeps the row at its natural width against the left edge.
    add(flow_panel, BorderLayout.WEST);
  }
  
  
	// ***********************************************************************
	// ***  APPLICATION FOR TESTING PURPOSE ONLY BELOW THIS LINE
	// ***********************************************************************
	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		
		frame.getContentPane().add(new ApplicationBanner());
		
		frame.setTitle("ApplicationBanner test");
		frame.pack();
		frame.setVisible(true);
		frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
	}
}
