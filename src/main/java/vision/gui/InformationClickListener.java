/*
 * Makes a component act as a link for one device. Hovering draws the shared underline border and
 * shows a hand cursor, and leaving clears the border and restores the default cursor. A click asks
 * HTMLInformationWindow for a window about the device given at construction. The event source is
 * cast to JComponent, so this listener must only be attached to Swing components.
 */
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
     * @param device the model to get information from
     */
	public InformationClickListener(DeviceDefinition device) {
	_device = device;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
	HTMLInformationWindow.Instance(_device);
    }
    @Override
    public void mouseEntered(MouseEvent event) {
	JComponent comp = (JComponent) event.getSource();
	comp.setBorder(_underline_border);
	comp.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent event) {
	JComponent comp = (JComponent) event.getSource();
	comp.setBorder(null);
	comp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    @Override
    public void mousePressed(MouseEvent event) {
    }
    @Override
    public void mouseReleased(MouseEvent event) {
    }
    private DeviceDefinition _device = null;
    /**
     * Static, so one border object is shared by every listener and every hovered component.
     */
    private static final CustomBorder _underline_border = new CustomBorder();
    
	public static void main(String[] args) {
	}
}
