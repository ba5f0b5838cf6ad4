package vision.gui;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

import vision.controller.DeviceDefinition;

/**
 * Clic listener for component status. It ll be used to open "help" detail windows.
 */
class InformationClickListener implements MouseListener {
    /**
     * @param component_model the model to get information from
     */
	public InformationClickListener(DeviceDefinition component_model) {
	_device = component_model;
    }

    @Override
    public void mouseClicked(MouseEvent arg0) {
	HTMLInformationWindow.Instance(_device);
    }
    @Override
    public void mouseEntered(MouseEvent arg0) {
	JComponent comp = (JComponent) arg0.getSource();
	comp.setBorder(_underline_border);
	comp.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent arg0) {
	JComponent comp = (JComponent) arg0.getSource();
	comp.setBorder(null);
	comp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    @Override
    public void mousePressed(MouseEvent arg0) {
    }
    @Override
    public void mouseReleased(MouseEvent arg0) {
    }
    private DeviceDefinition _device = null;
    private static final CustomBorder _underline_border = new CustomBorder();
    
	public static void main(String[] args) {
	}
}
