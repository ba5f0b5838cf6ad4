/*
 * Mouse listener that makes a component act like a link to a test log: hovering underlines it
 * through a custom border and shows a hand cursor, and a click opens HTMLTestLogWindow with the
 * stored device and grouped results. Either a device with result lists is given, or a single
 * result, which is wrapped as one group with no device.
 */
package vision.gui;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JComponent;

import vision.controller.DeviceDefinition;
import vision.engine.Result;

public class TestLogClickListener implements MouseListener
{
	TestLogClickListener(DeviceDefinition device, ArrayList<ArrayList<Result>> resultss)
	{
		_log_device = device;
		_log_resultss = resultss;
	}

	/**
	 * The outer list already exists from its field initializer, so the result becomes the only
	 * group: [[result]].
	 */
	TestLogClickListener(Result result)
	{
		_log_device = null;
		ArrayList<Result> results = new ArrayList<Result>(1);
		results.add(result);
		_log_resultss.add(results);
	}

	public void mouseClicked(MouseEvent event)
	{
		HTMLTestLogWindow.Instance(_log_device, _log_resultss);
	}

	public void mouseEntered(MouseEvent event)
	{
		JComponent comp = (JComponent)event.getSource();
		comp.setBorder(_underline_border);
		comp.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	public void mouseExited(MouseEvent event)
	{
		JComponent comp = (JComponent)event.getSource();
		// Clears the border entirely rather than restoring any border the component had before
		// hovering.
		comp.setBorder(null);
		comp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	public void mousePressed(MouseEvent event)
	{}

	public void mouseReleased(MouseEvent event)
	{}

	private DeviceDefinition _log_device = null;
	private ArrayList<ArrayList<Result>> _log_resultss = new ArrayList<ArrayList<Result>>(0);
	private static final CustomBorder _underline_border = new CustomBorder();

	public static void main(String[] args)
	{
	}
}
