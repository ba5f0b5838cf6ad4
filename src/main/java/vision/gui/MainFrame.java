package vision.gui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import vision.common.files.Resources;
import vision.common.files.Trace;
import vision.common.files.Util;
import vision.controller.Context;
import vision.controller.DeviceDefinition;

/**
 * Main window: application banner and tool panel at the top, the current contents panel under them.
 */
public class MainFrame extends JFrame
{
	public MainFrame()
	{
		setTitle(Context.instance().get("title"));
		setIconImage(Resources.getImage("hp_logo_16.png"));
		// Closing goes through the listener, so feedback is sent and the program exits instead of
		// only hiding the window.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				disposeMainFrame();
			}
		});
		setLayout(new BorderLayout());
		getContentPane().setBackground(ContentsPanel.background_color);

		JPanel north_panel = new JPanel(new BorderLayout());
		north_panel.setOpaque(false);
		north_panel.add(new ApplicationBanner(), BorderLayout.NORTH);
		_tool_panel = new ToolPanel(this);
		north_panel.add(_tool_panel, BorderLayout.SOUTH);
		add(north_panel, BorderLayout.NORTH);

		if (Context.instance().isScreenMaximized()) {
			Util.setFullScreen(this);
		} else {
			setSize(900, 700);
			Util.setScreenCenterLocation(this);
		}

		setHomePanel(); // the test panel sizes its columns from the window's width
		setVisible(true);
	}

	/**
	 * Shows the home panel: the device tiles, or the test panel of the requested devices in partial GUI.
	 */
	public void setHomePanel()
	{
		// The history is emptied so Back can never return past the home panel.
		_history.clearHistory();
		if (Context.instance().isGUIPartial())
			replacePanel(new TestPanel(this, DeviceDefinition.getInstance()), true);
		else
			replacePanel(new DevicePanel(this, DeviceDefinition.getInstance()), true);
	}

	/**
	 * Shows a panel in place of the current one.
	 * @param panel the panel to show
	 * @param add_to_history whether Back may return to it
	 */
	public void replacePanel(ContentsPanel panel, boolean add_to_history)
	{
		// Only one contents panel at a time occupies the center.
		if (_contents_panel != null)
			remove(_contents_panel);
		_contents_panel = panel;
		add(panel, BorderLayout.CENTER);
		if (add_to_history) {
			_history.addToHistory(panel);
			// Back is enabled only when the history has a panel to return to.
			_tool_panel.enableBackButton(_history.isAvailable());
		}
		validate();
		repaint();
	}

	/**
	 * Returns to the previous panel of the history, if any.
	 */
	public void backContentsPanel()
	{
		ContentsPanel panel = _history.getContentsPanel();
		if (panel != null) {
			// Not added to history again, so repeated Back keeps moving backward. Because of that,
			// the button state is updated here.
			replacePanel(panel, false);
			_tool_panel.enableBackButton(_history.isAvailable());
		}
	}

	public void enableToolPanel()
	{
		_tool_panel.enableButtons();
	}

	public void disableToolPanel()
	{
		_tool_panel.disableButtons();
	}

	/**
	 * Closes the main window and ends the program; the shutdown hook cleans up.
	 */
	public void disposeMainFrame()
	{
		Trace.println("main window closed");
		// Feedback is sent before the window is disposed and the JVM exits.
		Feedback.send();
		dispose();
		System.exit(0);
	}

	private ToolPanel _tool_panel = null;
	private ContentsPanel _contents_panel = null;
	private History _history = new History();
	private static final long serialVersionUID = 1L;
}
