/*
 * Builds the end-of-run results screen from a list of loops, each a list of Result objects.
 * CenterPanel lays out a banner for each device and a name-and-status row for each result, and
 * BottomPanel shows one overall status. The constructor stores the results before creating either
 * inner panel, since both read _resultss. CenterPanel is built first and marks every incomplete
 * result as canceled through newStatusLabel, so BottomPanel later reads results that are already
 * marked.
 */
package vision.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import vision.common.localization.Dictionary;
import vision.common.localization.GUIDictionary;
import vision.common.localization.ScenarioDictionary;
import vision.controller.DeviceDefinition;
import vision.engine.Result;

/**
 * Results screen shown when a run ends: each test's final status and the overall status.
 */
public class ResultPanel extends ContentsPanel {
	/**
	 * Builds the panel.
	 * @param main_frame main window
	 * @param device device whose tests were run
	 * @param resultss the results of each loop
	 */
	public ResultPanel(MainFrame main_frame, DeviceDefinition device, ArrayList<ArrayList<Result>> resultss) {
		super(main_frame, device);
		_resultss = resultss;

		setLayout(new BorderLayout());
		JScrollPane scrollpane = new JScrollPane(new CenterPanel(),
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollpane.setOpaque(false);
		scrollpane.getViewport().setOpaque(false);
		scrollpane.setBorder(null);
		add(scrollpane, BorderLayout.CENTER);
		add(new BottomPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Device banners with the tests' names and final statuses.
	 */
	private class CenterPanel extends JPanel {
		public CenterPanel() {
			ScenarioDictionary scenario_dico = ScenarioDictionary.getInstance();
			setLayout(new GridBagLayout());
			setOpaque(false);

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridx = 0;
			gbc.gridy = 0;

			boolean is_first_device = true;
			for (ArrayList<Result> results : _resultss) {
				// Reset for each loop, so every loop repeats its device banners. Devices are
				// compared by identity, and a new banner appears whenever the device changes: for
				// results A, A, B a loop shows banner A, two rows, banner B and one row.
				DeviceDefinition previous_device = null;
				for (Result result : results) {
					DeviceDefinition dd = result.getDD();
					if (dd != previous_device) {
						gbc.gridx = 0;
						// gridy starts at 0 and is incremented before each add, so row 0 stays
						// empty.
						gbc.gridy++;
						gbc.gridwidth = 2;
						gbc.weightx = 0;
						// Only the first banner of the whole panel gets the smaller top gap of 10;
						// later banners get 20 to separate the blocks.
						gbc.insets = new Insets(is_first_device ? 10 : 20, 10, 4, 0);
						JPanel panel_container = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
						panel_container.setOpaque(false);
						panel_container.add(new DeviceBanner(dd, new TestLogClickListener(dd, _resultss)));
						add(panel_container, gbc);
						gbc.gridwidth = 1;
						is_first_device = false;
						previous_device = dd;
					}
					gbc.gridy++;
					gbc.gridx = 0;
					gbc.weightx = 0;
					gbc.insets = new Insets(6, 10, 0, 0);

					JLabel label = new JLabel(scenario_dico.getMessage(result.getTEST().getAttributeValue("Name")));
					label.setFont(ContentsPanel.regular_font);
					label.setForeground(ContentsPanel.foreground_color);
					label.applyComponentOrientation(Dictionary.getOrientation());
					label.addMouseListener(new TestLogClickListener(result));
					add(label, gbc);

					gbc.gridx = 1;
					// The status column takes all extra width, which keeps the name column at its
					// preferred width.
					gbc.weightx = 1.0;
					gbc.insets = new Insets(6, 20, 0, 10);
					add(newStatusLabel(result), gbc);
				}
			}

			gbc.insets = new Insets(0, 0, 20, 0);
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridx = 1;
			gbc.gridy++;
			// The empty filler label takes all extra height, which pushes the rows to the top when
			// they are shorter than the view.
			gbc.weighty = 1;
			add(new JLabel(""), gbc); // Fillout remaining panel
		}
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Overall status panel.
	 */
	private class BottomPanel extends JPanel {
		public BottomPanel() {
			setLayout(new FlowLayout(FlowLayout.LEADING, 10, 6));
			setOpaque(false);
			setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));

			JLabel label = new JLabel(gui_dico.getMessage("Overall Status"));
			label.setFont(ContentsPanel.regular_font);
			label.setForeground(ContentsPanel.foreground_color);
			label.applyComponentOrientation(Dictionary.getOrientation());
			add(label);

			// FAILED outranks CANCELED, which outranks PASSED. A canceled result only replaces
			// PASSED, while any completed failed result sets FAILED whatever came before, so
			// canceled-then-failed and failed-then-canceled both give FAILED.
			String status = "PASSED";
			for (ArrayList<Result> results : _resultss) {
				for (Result result : results) {
					if (result.isCanceled() && status.equals("PASSED"))
						status = "CANCELED";
					if (result.testExecutionIsComplete() && !result.testPassed())
						status = "FAILED";
				}
			}
			JLabel status_label = new JLabel(gui_dico.getMessage(status));
			status_label.setFont(ContentsPanel.bold_font);
			status_label.setForeground(getStatusColor(status));
			add(status_label);
		}
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Returns a label with the final status of a result; a result that the run
	 * never completed is marked canceled.
	 */
	private JLabel newStatusLabel(Result result) {
		String text;
		String status;
		if (result.testExecutionIsComplete()) {
			status = result.testPassed() ? "PASSED" : "FAILED";
			text = gui_dico.getMessage(status);
			String error_code = result.getErrorCode();
			// The error code is shown only for a failure that has one.
			if (!result.testPassed() && !error_code.isEmpty())
				text += "  " + gui_dico.getMessage("Error Code: {0}", new String[] {error_code});
		} else {
			// Marks the result itself. BottomPanel, which is built afterwards, reads this mark
			// through isCanceled.
			result.setTestCanceled(true);
			status = "CANCELED";
			text = gui_dico.getMessage(status);
		}
		JLabel label = new JLabel(text);
		label.setFont(ContentsPanel.regular_font);
		label.setForeground(getStatusColor(status));
		label.applyComponentOrientation(Dictionary.getOrientation());
		return label;
	}

	private static Color getStatusColor(String status) {
		if (status.equals("PASSED"))
			return ContentsPanel._color_passed;
		if (status.equals("FAILED"))
			return ContentsPanel._color_failed;
		// Every other status, CANCELED included, gets the waiting colour.
		return ContentsPanel._color_waiting;
	}

	private GUIDictionary gui_dico = GUIDictionary.getInstance();
	private ArrayList<ArrayList<Result>> _resultss = null;
	private static final long serialVersionUID = 1L;
}
