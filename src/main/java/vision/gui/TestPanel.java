/*
 * Builds the screen for choosing which tests to run on a device tree. A scrolling grid lists each
 * device in the top device's DD list that has tests, with one row per test: a checkbox, the test
 * name and its description. Below it sit the loop-count field, a status line and the Run button.
 * Each checkbox is a TestCheckBox that writes its state straight into its TEST object, so the
 * selection is held by the tests themselves. Checkbox changes and loop-count edits both call
 * updateConfirmationPanel. Run stores the loop entry in the shared Context and replaces this panel
 * with an ExecutionPanel.
 */
package vision.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import vision.common.files.NoSuchDeviceException;
import vision.common.files.Util;
import vision.common.localization.Dictionary;
import vision.common.localization.GUIDictionary;
import vision.common.localization.ScenarioDictionary;
import vision.controller.Context;
import vision.controller.DeviceDefinition;
import vision.engine.TEST;

/**
 * Panel offering to diagnose a device. 
 */
public class TestPanel extends ContentsPanel {
	/**
	 * Constructs the panel.
	 * @param main_frame main frame containing this panel
	 * @param top_device top-level device
	 */
	public TestPanel(MainFrame main_frame, DeviceDefinition top_device) {
		super(main_frame, top_device);
		_mainframe = main_frame;
		_device = top_device;
		// Fails before any layout is built when the top device has no device list entries.
		if (top_device.getDDList().size() == 0) {
			throw new NoSuchDeviceException(gui_dico.getMessage("The device does not exist."));
		}
		setLayout(new BorderLayout());
		// The center panel is built first because it creates every checkbox in _check_boxes, and
		// the bottom panel then creates the status label and Run button.
		add(newCenterPanel(), BorderLayout.CENTER);
		add(new BottomPanel(), BorderLayout.SOUTH);
		// Runs once after both panels exist, because it needs both. Every test of an enabled
		// device starts selected, so Run usually starts enabled if the stored loop count is above
		// zero.
		updateConfirmationPanel();
	}

	/**
	 * Constructs a new scrollable center table panel.
	 * @return a JScrollPane containing the list of tests with their names and descriptions
	 */
	private JScrollPane newCenterPanel() {
		// There is no horizontal scrolling, so the word-wrapped columns must fit the frame width;
		// CenterPanel sizes them to do so.
		JScrollPane scrollpane = new JScrollPane(new CenterPanel(), 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollpane.setOpaque(false);
		scrollpane.getViewport().setOpaque(false);
		scrollpane.setBorder(null);
		return scrollpane;
	}
	
	/**
	 * Panel containing a scrollable table of test descriptions.
	 */
	private class CenterPanel extends JPanel {
		/**
		 * Constructs the panel.
		 */
		public CenterPanel() {
			// Worked example of the widths: with no main frame the width falls back to 890, and a
			// 200 pixel name column leaves 890 - 200 - 80 - 32 = 578 pixels for descriptions.
			int first_column_width = computeTestNameColumnWidth();
			int frame_width = _mainframe != null ? _mainframe.getWidth() : 890;
			int second_column_width = frame_width - first_column_width - 80;
			second_column_width -= 32;
			ScenarioDictionary scenario_dico = ScenarioDictionary.getInstance();
			setLayout(new GridBagLayout());
			setOpaque(false);
			
		    GridBagConstraints gbc = new GridBagConstraints();
		    gbc.anchor = GridBagConstraints.NORTHWEST;
		    gbc.fill = GridBagConstraints.BOTH;
			gbc.gridx = 0;
			gbc.gridy = 0;
			// The first device header gets a 10 pixel top inset and later headers get 20 pixels,
			// which separates the device groups.
			boolean is_first_device = true;
			for (DeviceDefinition device : _device.getDDList()) {
				// A device with no tests gets neither a header nor rows.
				if (device.getTestCount() < 1) continue;
				gbc.gridx = 0;
				// The header spans the checkbox, name and description columns.
				gbc.gridwidth = 3;
				gbc.insets = new Insets(is_first_device ? 10 : 20, 10, 4, 0);
				JPanel panel_container = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
				panel_container.setOpaque(false);
				panel_container.add(new DeviceBanner(device, new InformationClickListener(device)));
				boolean is_device_enabled = device.isDeviceEnabled();
				// A disabled device is marked with a red tag, and its rows are drawn dimmed
				// further down.
				if(!is_device_enabled) {
					JLabel disabled_label = new JLabel("  " + gui_dico.getMessage("disabled")+"  ");
					disabled_label.setOpaque(true);
					disabled_label.setFont(bold_font);
					disabled_label.setForeground(Color.red);
					disabled_label.setBackground(new Color(50, 20, 20));
					disabled_label.setBorder(BorderFactory.createLineBorder(new Color(80, 0, 0)));
					panel_container.add(disabled_label);
				}
				add(panel_container, gbc);
				gbc.gridy++;
				is_first_device = false;
				gbc.gridwidth = 1;
				ArrayList<TEST> tests = device.getTestScenario().getTests();
				for (TEST test : tests) {
					gbc.gridx = 0;
					// The weight is reset here because the previous row's description left it at
					// 1.
					gbc.weightx = 0;
					gbc.insets = new Insets(6, 10, 0, 0);
					// A checkbox is made for every test. For a disabled device it is never added
					// to the layout, which leaves column 0 empty in that row, but it is still kept
					// in _check_boxes. Its constructor leaves both it and its TEST unselected.
					TestCheckBox jcheckbox = new TestCheckBox(is_device_enabled,test);
					if (is_device_enabled) {
						jcheckbox.setOpaque(false);
						// The listener is attached after the constructor has already called
						// setSelected, so it does not fire while the status label and Run button
						// are still null.
						jcheckbox.addItemListener(new ItemListener() {
							public void itemStateChanged(ItemEvent ev) {
								updateConfirmationPanel();
							}						
						});
						add(jcheckbox, gbc);
					}
					_check_boxes.add(jcheckbox);	
					
					// The name is looked up in the scenario dictionary by the test's Name
					// attribute and wraps at the computed name column width.
					JlabelWordWrap test_name = new JlabelWordWrap(first_column_width, scenario_dico.getMessage(test.getAttributeValue("Name")));
					if (is_device_enabled) {
						test_name.setForeground(ContentsPanel.foreground_color);
					} else {
						test_name.setForeground(ContentsPanel.foreground_color.darker());
					}
					test_name.setFont(ContentsPanel.regular_font);
					gbc.gridx++;
					add(test_name, gbc);
					
	                JlabelWordWrap test_description = new JlabelWordWrap(second_column_width, test.getDiagnosticDictionaryTestMessage("Description"));
					test_description.setForeground(ContentsPanel.foreground_color);
					if (is_device_enabled) {
						test_description.setForeground(ContentsPanel.foreground_color);
					} else {
						test_description.setForeground(ContentsPanel.foreground_color.darker());
					}
					test_description.setFont(ContentsPanel.regular_font);
					gbc.gridx++;
					// Only the description column has weight, so any extra width goes to it rather
					// than to the checkbox or name columns.
					gbc.weightx = 1;
					add(test_description, gbc);
					gbc.gridy++;
				}
			}
			// An empty label in column 3 on the row after the last test takes all spare height
			// through weighty 1, so the rows stay packed at the top.
			gbc.insets = new Insets(0, 0, 20, 0);
		    gbc.fill = GridBagConstraints.NONE;
			gbc.gridx = 3;
			gbc.weighty = 1;
			add(new JLabel(""), gbc);	
		}
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Panel containing run and exit button, number of loops entry field, 
	 * and confirmation label stating whether tests have been selected. 
	 */
	private class BottomPanel extends JPanel {
		/**
		 * Constructs the panel.
		 */
		public BottomPanel() {
			setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, ContentsPanel.border_color));
			// Stacks the loop row, the status row and the button row from top to bottom.
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			setOpaque(false);
			
		    JPanel loop_entry_panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 6));
		    loop_entry_panel.setOpaque(false);
			JLabel loop_label = new JLabel(gui_dico.getMessage("Number of loops:"));
			loop_label.setFont(ContentsPanel.regular_font);
			loop_label.setForeground(ContentsPanel.foreground_color);
			loop_label.applyComponentOrientation(Dictionary.getOrientation());
			loop_entry_panel.add(loop_label);
			
			
			// The field starts with the loop count stored in Context under "loops".
			NumericTextField loop_field = new NumericTextField(loop_count_entry);
			// Pressing Enter stores the text and refreshes the status.
			loop_field.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					JTextField textfield = (JTextField) e.getSource();
					loop_count_entry = textfield.getText();
					updateConfirmationPanel();
				}
			});
			loop_field.addKeyListener(new KeyListener() {
				// By key release the typed character is already in the text, so the Run state
				// follows each keystroke.
				public void keyReleased(KeyEvent event) {
					JTextField textfield = (JTextField) event.getSource();
					loop_count_entry = textfield.getText();
					updateConfirmationPanel();
				}
				public void keyTyped(KeyEvent event) {}
				public void keyPressed(KeyEvent event) {}
			});			
			loop_entry_panel.add(loop_field);
			add(loop_entry_panel);
			
		    JPanel confirmation_panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 6));
		    confirmation_panel.setOpaque(false);
			
	        // updateConfirmationPanel dereferences this label and run_button, so it must not run
	        // before this panel is built.
	        confirmation_text_label = new JLabel();
	        confirmation_text_label.setFont(ContentsPanel.regular_font);
			confirmation_text_label.setForeground(ContentsPanel.foreground_color);
			confirmation_text_label.applyComponentOrientation(Dictionary.getOrientation());
			confirmation_panel.add(confirmation_text_label);
			add(confirmation_panel);

		    JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 6));
			button_panel.setOpaque(false);
			
			// These two buttons are shown only in debug mode.
			if (Context.instance().isModeDebug()) {
				ToolButton select_none_button = new ToolButton("Unselect All", new ButtonListener());
				select_none_button.setActionCommand("select_none");
				button_panel.add(select_none_button);
				ToolButton select_all_button = new ToolButton("Select All", new ButtonListener());
				select_all_button.setActionCommand("select_all");
				button_panel.add(select_all_button);
			}
			
	        run_button = new ToolButton(gui_dico.getMessage("Run"), new ButtonListener());
			run_button.setToolTipText(gui_dico.getMessage("Execute all tests now."));
			run_button.setActionCommand("run");
			button_panel.add(run_button);

			// The status text adds an exit hint under the same condition, so the two checks must
			// change together.
			if (Context.instance().isGUIPartial()) {
		        ToolButton exit_button = new ToolButton(gui_dico.getMessage("Exit"), new ButtonListener());
				exit_button.setToolTipText(gui_dico.getMessage("Exit the application."));
				exit_button.setActionCommand("exit");
				button_panel.add(exit_button);
			}
			
			add(button_panel);
		}
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Updates the confirmation panel to display whether tests are selected.
	 * Disables the run button if there are no test selected or no loops.
	 */
	private void updateConfirmationPanel() {
		boolean one_test_selected = false;
		// Stops at the first selected box; one is enough.
		for (TestCheckBox checkbox : _check_boxes) {
			if (checkbox.isSelected() == true) {
				one_test_selected = true;
				break;
			}
		}
		int loop_count = Util.toInteger(loop_count_entry);
		// From here the flag means "ready to run": for example, entry "0" with three boxes checked
		// gives false.
		one_test_selected = one_test_selected && (loop_count > 0);
		
		String confirmation_text = "";
		// Starts from the ready message, which names the Run button, and replaces it when not
		// ready.
		confirmation_text = gui_dico.getMessage("Click {0} to execute the selected tests now.", new String[] {gui_dico.getMessage("Run")});
		if (!one_test_selected) {
			confirmation_text = gui_dico.getMessage("No tests have been selected for execution.");
		}
		if (Context.instance().isGUIPartial()) {
			confirmation_text += " " + gui_dico.getMessage("Click {0} to exit the application.", new String[] {gui_dico.getMessage("Exit")});
		}
		confirmation_text_label.setText(confirmation_text);
		// Run is clickable only when at least one test is selected and the loop count is above
		// zero.
		run_button.setEnabled(one_test_selected);
	}
	
	/**
	 * Makes the left column of the table large enough for the longest test name 
	 * without exceeding 400 pixels.
	 * @return returns 400 if the left column is larger, otherwise returns the width of the longest test name
	 */
	private int computeTestNameColumnWidth() {
		ScenarioDictionary scenario_dico = ScenarioDictionary.getInstance();
		int width =0;
		for (DeviceDefinition device : _device.getDDList()) {
			if (device.getTestCount() < 1) continue;
			for (TEST test : device.getTestScenario().getTests()) {
				String test_name = scenario_dico.getMessage(test.getAttributeValue("Name"));
				// Two leading spaces are measured with each name to leave padding in the column.
				int string_width = getFontMetrics(regular_font).stringWidth("  " + test_name);
				if (string_width > width) { 
					width = string_width;
				}
				// Returns as soon as any name is wider than 400. For example, widths 150 then 320
				// return 320, while a 450 pixel name returns 400 at once.
				if (width > 400) {
					return 400;
				}
			}
		}
		if (width > 400) width = 400;
		return width;
	}
	
	/**
	 * Callback executed when button is clicked. 
	 */
	class ButtonListener implements ActionListener {
		/**
		 * Executed by Java Swing.
		 * @param e Swing event
		 */
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			if (command.equals("run")) {
				// copy checkboxes to test objects
				for (TestCheckBox checkbox : _check_boxes) {
					// Each box's state is re-applied through the TestCheckBox override, which also
					// sets its TEST, so the tests match the boxes before execution.
					checkbox.setSelected(checkbox.isSelected());	
				}
				// The raw entry text is stored, and ExecutionPanel then receives Context's getLoop
				// value.
				Context.instance().set("loops", loop_count_entry);
				// With no main frame, as in the standalone main, Run does nothing further.
				if (_mainframe != null) _mainframe.replacePanel(new ExecutionPanel(getMainFrame(), _device, Context.instance().getLoop()), false);
			} else if (command.equals("exit")) {
				if (_mainframe != null) _mainframe.disposeMainFrame();
			} else if (command.equals("select_none")) {
				// These loops go through the override, so boxes of disabled devices stay
				// unchecked, and each change fires the item listener that refreshes the status.
				for (TestCheckBox checkbox : _check_boxes) {
					checkbox.setSelected(false);	
				}
			} else if (command.equals("select_all")) {
				for (TestCheckBox checkbox : _check_boxes) {
					checkbox.setSelected(true);	
				}
			}
		}
	}
	
	/**
	 * JCheckbox that links with the appropriate test object to avoid duplicating the checkbox state. 
	 */
	class TestCheckBox extends JCheckBox {
		/**
		 * The enabled and test fields are assigned before setSelected because the override reads
		 * both.
		 */
		public TestCheckBox(boolean is_device_enabled, TEST a_test) {
			super();
			enabled = is_device_enabled;
			test = a_test;
			setSelected(enabled);
		}
		
		public void setSelected(boolean select) {
			// Stores enabled AND select, so a box for a disabled device can never become checked.
			super.setSelected(enabled && select);
			if (test != null) test.select(enabled && select);
		}
		
		private boolean enabled = true;
		private TEST test = null;
		private static final long serialVersionUID = 1L;
	}
	
	private GUIDictionary gui_dico = GUIDictionary.getInstance();
	/**
	 * Holds the loop field's text; it is read from Context at construction and written back to
	 * Context on Run.
	 */
	private String loop_count_entry = Context.instance().get("loops");
	private JLabel confirmation_text_label = null;
	private ToolButton run_button = null;
	protected MainFrame _mainframe = null;
	private DeviceDefinition _device = null;
	/**
	 * Holds one box per test in display order, including the unshown boxes of disabled devices.
	 */
	private ArrayList<TestCheckBox> _check_boxes = new ArrayList<TestCheckBox>(0);
	private static final long serialVersionUID = 1L;
	
	/**
	 * Standalone preview in repair mode with no main frame: the 890 pixel width fallback applies,
	 * and Run and Exit do nothing.
	 */
	public static void main(String [] args) {
		try {
			Context.instance().setRepairMode();
			JFrame frame = new JFrame();
			frame.setMinimumSize(new Dimension(400,300));
			frame.setPreferredSize(new Dimension(600,500));
			TestPanel tp = new TestPanel(null, DeviceDefinition.getInstance());
			frame.add(tp);
			frame.pack();
			frame.setVisible(true);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		} catch(Exception ex) {
			System.err.println(ex);
		}
	}
}
