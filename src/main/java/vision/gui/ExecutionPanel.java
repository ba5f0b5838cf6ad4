/*
 * Runs a test session and shows its live progress: one row per test with its name, status and
 * progress bar, repeated for each requested loop, plus an overall bar, the elapsed time and a
 * Cancel button. The constructor builds the rows into parallel per-loop lists of results, bars and
 * labels, then starts a worker thread that runs each test through TestExecutive in order. For
 * every test the worker starts a polling thread, which refreshes that row on the event dispatch
 * thread every half second until the test completes or is canceled. The worker joins that thread
 * before moving to the next test, and when the run ends the panel is replaced by a ResultPanel.
 */
package vision.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicProgressBarUI;

import vision.common.files.NoSuchDeviceException;
import vision.common.files.Trace;
import vision.common.files.Util;
import vision.common.localization.Dictionary;
import vision.common.localization.GUIDictionary;
import vision.common.localization.ScenarioDictionary;
import vision.controller.DeviceDefinition;
import vision.controller.ResultFile;
import vision.controller.TestScope;
import vision.engine.Result;
import vision.engine.Signal;
import vision.engine.TestExecutive;

public class ExecutionPanel extends ContentsPanel {
	/**
	 * Builds the panel and starts executing the tests.
	 */
	public ExecutionPanel(MainFrame main_frame, DeviceDefinition device, int loops) {
		super(main_frame, device);

		_device = device;
		_loops = loops;
		// A device with no device definitions has nothing to run, so construction fails before any
		// widgets are built.
		if (device.getDDList().size() == 0) { // No device
			throw new NoSuchDeviceException
					(gui_dico.getMessage("The device does not exist."));
		}

		setLayout(new BorderLayout());
		add(newCenterPanel(), BorderLayout.CENTER);
		add(new BottomPanel(), BorderLayout.SOUTH);
		
		// Started last so the row lists filled by CenterPanel exist before the worker thread reads
		// them.
		run();
	}

	/**
	 * Return a scroll pane panel composed of every device definition and its
	 * tests.
	 */
	private JScrollPane newCenterPanel() {
		JScrollPane scrollpane = new JScrollPane(new CenterPanel(),
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		scrollpane.setOpaque(false);
		scrollpane.getViewport().setOpaque(false);
		scrollpane.setBorder(null);

		return scrollpane;
	}

	/**
	 * Report contents pane.
	 */
	private class CenterPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		public CenterPanel() {
            ScenarioDictionary scenario_dico = ScenarioDictionary.getInstance();
			setLayout(new GridBagLayout());
			setOpaque(false);

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 0;
			gbc.weighty = 0;

			// _test_count sums the tests over all loops and enabled devices; updateOverall divides
			// by it.
			_test_count = 0;
			boolean is_first_device = true;
			// Each loop gets its own set of rows and its own entry in _resultss, _status_labelss
			// and _progress_barss, so the index [loop][test] picks the matching result, label and
			// bar.
			for (int loop = 0; loop < _loops; loop++) {
				
				ArrayList<Result> results = new ArrayList<Result>(0);
				ArrayList<JProgressBar> progress_bars = new ArrayList<JProgressBar>(0);
				ArrayList<JLabel> status_labels = new ArrayList<JLabel>(0);
				
				for (Iterator<DeviceDefinition> i = _device.getDDList().iterator(); i.hasNext(); ) {
					DeviceDefinition dd = i.next();

					// Add the device banner
					ArrayList<Result> device_results = dd.getTestScenario().getResults();
					if (device_results.size() == 0) { // If no tests, ignore this DD
						continue;
					}
					gbc.gridx = 0;
					gbc.gridy++;
					gbc.gridwidth = 3;
					// The first banner shown gets a 10-pixel top gap and later ones get 20.
					// is_first_device only turns false after an enabled device, so a device
					// following only disabled ones also gets 10.
					gbc.insets = new Insets(is_first_device ? 10 : 20, 10, 4, 0);
	
					JPanel panel_container = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
					panel_container.setOpaque(false);

					// The banner listener receives the outer per-loop list, which is still being
					// filled at this point.
					panel_container.add(new DeviceBanner(dd, new TestLogClickListener(dd, _resultss)));
	
					boolean is_device_enabled = dd.isDeviceEnabled();
					if (!is_device_enabled)
					{
						JLabel disabled_label = new JLabel("  " + gui_dico.getMessage("disabled") + "  ");
						disabled_label.setOpaque(true);
						disabled_label.setFont(ContentsPanel.bold_font);
						disabled_label.setForeground(Color.red);
						disabled_label.setBackground(new Color(50, 20, 20));
						disabled_label.setBorder(BorderFactory.createLineBorder(new Color(80, 0, 0)));
						panel_container.add(disabled_label);
					}
	
					add(panel_container, gbc);
					
					// Disabled devices show their banner but no rows, and their results are not
					// added to this loop's list, so they are never run.
					if (!is_device_enabled)
						continue;
					
					is_first_device = false;
	
					gbc.gridy++;
					gbc.gridwidth = 1;

					for (Iterator<Result> j = device_results.iterator(); j.hasNext(); ) {
						Result result = j.next();
						_test_count++;
						JLabel label;
						result.setDD(dd);
	
						gbc.gridx = 0;
						gbc.weightx = 0;
						gbc.insets = new Insets(6, 10, 0, 0);
	
						// Column 0 holds the test name, column 1 the status label and column 2 the
						// progress bar. Only the bar gets weightx 1, so it takes the spare width.
						label = new JLabel(scenario_dico.getMessage(result.getTEST().getAttributeValue("Name")));
						label.setFont(ContentsPanel.regular_font);
						label.setForeground(ContentsPanel.foreground_color);
						label.applyComponentOrientation(Dictionary.getOrientation());
						label.addMouseListener(new TestLogClickListener(result));
						add(label, gbc);
	
						label = new JLabel(gui_dico.getMessage("WAITING") + "  ");
						label.setFont(ContentsPanel.regular_font);
						label.setForeground(ContentsPanel._color_waiting);
						label.applyComponentOrientation(Dictionary.getOrientation());
	
						gbc.gridx = 1;
						add(label, gbc);
						status_labels.add(label);
	
						JProgressBar progress_bar = new JProgressBar();
						progress_bar.setForeground(ContentsPanel.background_color);
						progress_bar.setBackground (ContentsPanel._color_waiting);
						progress_bar.setFont(getFont().deriveFont(Font.BOLD));
						progress_bar.setStringPainted(true);
						progress_bar.applyComponentOrientation(Dictionary.getOrientation());
	
						// Both selection colors are the panel background, so the percentage text
						// is painted in that color over both the filled and the unfilled parts of
						// the bar.
						BasicProgressBarUI ui = new BasicProgressBarUI()
						{
							@Override
							protected Color getSelectionBackground ()
							{
								return ContentsPanel.background_color;
							}
							@Override
							protected Color getSelectionForeground ()
							{
								return ContentsPanel.background_color;
							}
						};
						progress_bar.setUI(ui);
	
						gbc.gridx = 2;
						gbc.weightx = 1.0;
						gbc.insets = new Insets(6, 10, 0, 10);
						add(progress_bar, gbc);
						progress_bars.add(progress_bar);
	
						gbc.gridy++;
					}
	
					// Added after the rows so the list order matches the order of the labels and
					// bars just recorded.
					results.addAll(device_results);
				}
				_resultss.add(results);
				_status_labelss.add(status_labels);
				_progress_barss.add(progress_bars);
			}
			
			gbc.insets = new Insets(0, 0, 20, 0);
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridx = 2;
			gbc.weighty = 1;

			// weighty 1 on this last empty cell takes all the spare height, keeping the rows
			// packed at the top.
			add(new JLabel(""), gbc); // Fillout remaining panel
		}
	}


	/**
	 * Overall status and cancel button panel.
	 */
	private class BottomPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		public BottomPanel() {
			setLayout(new GridBagLayout());
			setOpaque(false);
			setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 0;
			gbc.weighty = 0;

			JLabel label = new JLabel(gui_dico.getMessage("Overall Status"));
			label.setFont(ContentsPanel.regular_font);
			label.setForeground(ContentsPanel.foreground_color);
			label.applyComponentOrientation(Dictionary.getOrientation());
			gbc.gridx = 0;
			gbc.insets = new Insets(6, 10, 6, 0);
			add(label, gbc);

			// _overall_status_label and _overall_progress_bar are created with the fields. This
			// panel only styles and places them, and the worker threads update them later.
			_overall_status_label.setForeground(ContentsPanel._color_waiting);
			gbc.gridx = 1;
			add(_overall_status_label, gbc);

			_overall_progress_bar.setForeground(ContentsPanel.background_color);
			_overall_progress_bar.setBackground (ContentsPanel._color_waiting);
			_overall_progress_bar.setFont(ContentsPanel.regular_font);
			_overall_progress_bar.setStringPainted(true);
			_overall_progress_bar.applyComponentOrientation(Dictionary.getOrientation());

			BasicProgressBarUI overall_ui = new BasicProgressBarUI()
			{
				@Override
				protected Color getSelectionBackground ()
				{
					return ContentsPanel.background_color;
				}
				@Override
				protected Color getSelectionForeground ()
				{
					return ContentsPanel.background_color;
				}
			};
			_overall_progress_bar.setUI(overall_ui);

			gbc.gridx = 2;
			gbc.weightx = 1.0;
			gbc.insets = new Insets(6, 10, 6, 10);
			add(_overall_progress_bar, gbc);

			_elapsed_time_label = new JLabel(gui_dico.getMessage("Elapsed time: {0}", new String[]{Util.formatTimeHHMMSS(0)}));
			_elapsed_time_label.setOpaque(false);
			_elapsed_time_label.setFont(ContentsPanel.regular_font);
			_elapsed_time_label.setForeground(ContentsPanel.foreground_color);
			_elapsed_time_label.applyComponentOrientation(Dictionary.getOrientation());
			gbc.gridy++;
			gbc.gridx = 0;
			gbc.weightx = 0;
			gbc.gridwidth = 2;
			add(_elapsed_time_label, gbc);

			final ToolButton cancel_button = new ToolButton(gui_dico.getMessage("Cancel"));
			cancel_button.setToolTipText(gui_dico.getMessage("Click on {0} button to stop executing the tests.", 
																				new String[]{gui_dico.getMessage("Cancel")}));
			cancel_button.setEnabled(true);
			// The button disables itself so it fires once. _canceled is then seen by the polling
			// loop in updatePanel and by the test loop in run, and both stop.
			cancel_button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					cancel_button.setEnabled(false);
					Signal.terminate();
					_canceled = true;
	                TestExecutive.cancel();
				}
			});
			gbc.gridy++;
			gbc.fill = GridBagConstraints.NONE;
			add(cancel_button, gbc);
		}
	}
	
	/**
	 * Computes the overall percentage as the completed tests times 100 plus the current test's
	 * percentage, divided by _test_count. loop_index times this loop's size stands for the tests
	 * of the earlier loops. Example: 2 loops of 3 tests gives _test_count 6; loop 1, test 1 at 50%
	 * gives ((1*3+1)*100+50)/6 = 75, and the last test at 100% gives 600/6 = 100.
	 */
	private void updateOverall (int test_progress, int loop_index, int test_index)
	{
		_overall_status_label.setFont(ContentsPanel.regular_font);
		_elapsed_time_label.setFont(ContentsPanel.regular_font);

		ArrayList<Result> results = _resultss.get(loop_index);
		int overall_progress = 100;
		// With no tests the division is skipped and progress counts as done.
		if (_test_count > 0)
			overall_progress = (((loop_index * results.size() + test_index) * 100) + test_progress) / _test_count;
		_overall_progress_bar.setValue(overall_progress);
		// At 100 the verdict is PASSED only if every result of the current loop passed. Elapsed
		// time is no longer refreshed from here.
		if (overall_progress == 100) {
			boolean passed = true;
			for (Result result : results) {
				if (result.testPassed() == false) {
					passed = false;
					break;
				}
			}
			if (passed) {
				_overall_status_label.setText(gui_dico.getMessage("PASSED"));
				_overall_status_label.setForeground(ContentsPanel._color_passed);
				_overall_progress_bar.setForeground(ContentsPanel._color_passed);
			} else {
				_overall_status_label.setText(gui_dico.getMessage("FAILED"));
				_overall_status_label.setForeground(ContentsPanel._color_failed);
				_overall_progress_bar.setForeground(ContentsPanel._color_failed);
			}
		}
		else
		{
			// Below 100, a cancel shows CANCELED while the elapsed time keeps being refreshed.
			if (_canceled)
				_overall_status_label.setText(gui_dico.getMessage("CANCELED"));
			_elapsed_time_label.setText(gui_dico.getMessage("Elapsed time: {0}", 
					new String[]{Util.formatTimeHHMMSS(getElapsedTime())}));
		}
	}

	/**
	 * Refreshes one row from the result's update percentage and then refreshes the overall
	 * display. When the result reports completion, its final PASSED or FAILED color overrides the
	 * running color.
	 */
	private void updateRow (Result result, JProgressBar progress_bar, JLabel status_label, int loop_index, int test_index)
	{
		int update_percentage = result.getUpdatePercentage();
		
		Color color = Color.blue;
		if (progress_bar.getValue() == 0 || update_percentage == 0) {
			color = ContentsPanel._color_waiting;
			status_label.setText(gui_dico.getMessage("WAITING"));
		}

		// This test runs after the waiting one, so any non-zero bar value or percentage wins. Bar
		// 0 with percentage 30 ends as RUNNING; only both at 0 stays WAITING.
		if (progress_bar.getValue() > 0 || update_percentage > 0) {
			color = ContentsPanel._color_running;
			status_label.setText(gui_dico.getMessage("RUNNING"));
		}
		status_label.setForeground(color);
		progress_bar.setForeground(color);
		progress_bar.setValue(update_percentage);

		updateOverall(update_percentage, loop_index, test_index);
		
		if (result.testExecutionIsComplete()) {
			if (result.testPassed()) {
				color = ContentsPanel._color_passed;
				status_label.setText(gui_dico
						.getMessage("PASSED"));
			} else {
				color = ContentsPanel._color_failed;
				status_label.setText(gui_dico
						.getMessage("FAILED"));
			}
		}
		
		status_label.setForeground(color);
		progress_bar.setForeground(color);
	}

	/**
	 * Starts and returns a thread that polls one row. The polling uses
	 * SwingUtilities.invokeAndWait, which must not be called on the event dispatch thread, so it
	 * lives on its own thread and the caller joins it.
	 */
	private Thread updatePanel (final int loop_index, final int test_index) {
		Thread thread = new Thread("ExecutionPanel")
		{
			@Override
			public void run () {
				try {
					ArrayList<Result> results = _resultss.get(loop_index);
					ArrayList<JProgressBar> progress_bars = _progress_barss.get(loop_index);
					ArrayList<JLabel> status_labels = _status_labelss.get(loop_index);
			
					Result result = results.get(test_index);
					JProgressBar progress_bar = progress_bars.get(test_index);
					JLabel status_label = status_labels.get(test_index);
					
					// the labels and bars change on the event dispatch thread only
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							status_label.setFont(ContentsPanel.regular_font);
							_overall_status_label.setText(gui_dico
									.getMessage("RUNNING"));
							_overall_status_label.setFont(ContentsPanel.regular_font);
							_overall_status_label.setForeground(ContentsPanel._color_running);
							_overall_progress_bar.setForeground(ContentsPanel._color_running);
	
							progress_bar.setValue(0);
							progress_bar.setForeground(ContentsPanel._color_running);
						}
					});
					Runnable update_row = new Runnable() {
						public void run() {
							updateRow (result, progress_bar, status_label, loop_index, test_index);
						}
					};
					// A do-while so the row is refreshed at least once. It loops until the result
					// reports completion or the run is canceled.
					do {
						SwingUtilities.invokeAndWait(update_row);
	
						// Give the engine some time to update the
						// percentage
						try {
							sleep (500);
						} catch (InterruptedException ex) {
						}
					} while (result.testExecutionIsComplete() == false && !_canceled);
	
					// One more refresh after the loop shows the final percentage and verdict,
					// since completion may arrive during the sleep.
					SwingUtilities.invokeAndWait(update_row);
				} catch (Exception e) {
					// Any failure, including an interrupted or failed invokeAndWait, is traced and
					// ends the polling, so the worker's join then returns.
					Trace.println(e);
				}
			}
	    }; 

	    thread.start(); 
	    return thread;
	}

	/**
	 * Runs the whole session on a background thread so the event dispatch thread stays free to
	 * paint the rows. It returns at once if a run is already marked as running.
	 */
	private void run() {
		if (isRunning()) {
			return;
		}
		Thread thread = new Thread ("Test Execution")
		{
			@Override
			public void run () {
				try {
					// The tool panel is disabled for the run and re-enabled at the end. This also
					// happens after an exception, since that step follows the catch.
					_main_frame.disableToolPanel();
					_canceled = false;
					boolean failed = false;
					_start_time = System.currentTimeMillis();
					_end_time = 0;
					_running = true;
		
					Trace.println("Executing tests...");
					ResultFile.out.println("========================================================");
					ResultFile.out.println("Initiating tests");
					ResultFile.out.println(TestScope.LIST.toString());
					Signal.cleanup();
					for (int loop_index = 0; loop_index < _resultss.size(); loop_index++) {
						ArrayList<Result> results = _resultss.get(loop_index);
						ResultFile.out.printSep();
						ResultFile.out.println("Loop: " + (loop_index+1) + "/" + _loops);
						for (int test_index = 0; test_index < results.size(); test_index++) {
							// The polling thread starts before TestExecutive.run so the row is set
							// to RUNNING from the test's start. join then waits until the thread
							// has seen completion or cancel, so the next row starts only after
							// this one is final.
							Thread update_panel = updatePanel (loop_index, test_index);
							Result result = results.get(test_index);
							TestExecutive.run (result);
							update_panel.join();
							if (_canceled) {
								break;
							}
							// A failure does not stop the current loop: the remaining tests of
							// that loop still run, and the outer loop then stops.
							if (!result.testPassed()) {
								failed = true;
							}
						} 
						if (_canceled || failed) {
							break;
						}
					}

					_end_time = System.currentTimeMillis ();
					
					Signal.cleanup();
		
					Trace.println("Test execution done.");
                    // The ResultPanel receives the results of all loops, including loops never
                    // reached after a cancel or failure.
                    getMainFrame().replacePanel(
							new ResultPanel(getMainFrame(), _device, _resultss), true);
				} catch (Exception e) {
					Trace.println(e);
				}
				_running = false;
				_main_frame.enableToolPanel();
			}
		};
		
		thread.start (); 
	}

	/**
	 * @return whether the tests are running or not
	 */
	private boolean isRunning() {
		return _running;
	}

	/**
	 * @return the elapsed time in milliseconds 
	 */
	private long getElapsedTime() {
		// Before the first run _start_time is 0 and the result is 0. While running, _end_time is
		// 0, so the time is measured live. After the run the value is fixed.
		if (_start_time == 0)
			return 0;
		if (_end_time == 0)
			return System.currentTimeMillis() - _start_time;
		return _end_time - _start_time;
	}

	private GUIDictionary gui_dico = GUIDictionary.getInstance();
	private DeviceDefinition _device = null;
	/**
	 * The outer index is the loop and the inner index the test. These three lists are filled
	 * together by CenterPanel and must keep the same shape.
	 */
	private ArrayList<ArrayList<Result>> _resultss = new ArrayList<ArrayList<Result>>(0);
	private ArrayList<ArrayList<JProgressBar>> _progress_barss = new ArrayList<ArrayList<JProgressBar>>(0);
	private ArrayList<ArrayList<JLabel>> _status_labelss = new ArrayList<ArrayList<JLabel>>(0);
	private JProgressBar _overall_progress_bar = new JProgressBar();
	private JLabel _elapsed_time_label = null;
	private JLabel _overall_status_label = new JLabel(gui_dico.getMessage("WAITING"));
	/**
	 * Volatile because the Cancel button sets it on the event dispatch thread while the worker and
	 * polling threads read it.
	 */
	private volatile boolean _canceled = false;
	private boolean _running = false;
	private long _start_time = 0;
	private long _end_time = 0;
	private int _test_count = 0;
	private int _loops = 1; 

	private static final long serialVersionUID = 1L;

	/**
	 * Only opens a MainFrame with a minimum size; it does not build an ExecutionPanel itself.
	 */
	public static void main(String args[]) {
		try {
			MainFrame f = new MainFrame();
			f.setMinimumSize(new Dimension(400, 300));
		} catch (Exception ex) {
			System.err.println(ex);
		}
	}
}
