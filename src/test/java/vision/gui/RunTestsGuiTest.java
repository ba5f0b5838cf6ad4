/*
 * Runs tests through the repair-mode GUI, which is started once and shared by all the tests. They
 * cover a run of one ticked test from progress to a passed result, and a failing storage run with
 * its device log, test log and save. They also cover a canceled script, the rules for the loops
 * field and the Run button, and the Defect Codes help page. Each test except the help one first
 * returns home, as no order is set between them.
 */
package vision.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vision.gui.GuiTestSupport.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Full GUI in repair mode (no EULA), with a storage test folder that doesn't exist: running tests and their logs. */
class RunTestsGuiTest {
	@TempDir
	static Path work;
	static MainFrame frame;

	@BeforeAll
	static void startInRepairMode() {
		// The missing storage folder makes the disk write test fail, which gives the failing-run
		// test its expected error code.
		start(work, "-mode=repair", "+storage_test_folder=/nonexistent");
		click(button(window(LocalizationWindow.class), "Continue"));
		frame = mainFrame(null);
	}

	@Test
	void runOfTheTickedTestShowsProgressThenPassedResult() {
		home(frame);
		TestPanel tests = openTile(frame, "Processor");
		JCheckBox compute = (JCheckBox) next(tests, "Processor Computation", -1);
		// Unticking Processor Computation leaves one of the processor's two tests to run.
		click(compute);
		waitFor("Processor Computation unticked", () -> !compute.isSelected());
		click(button(tests, "Run"));

		ExecutionPanel run = panel(frame, ExecutionPanel.class);
		assertEquals(2, find(run, JProgressBar.class).size(), "one bar for the ticked test and one overall");
		JProgressBar bar = (JProgressBar) next(run, "Processor Information", 2);
		// The running state must be caught before the results panel appears, and a non-zero bar
		// shows that progress is reported.
		waitFor("Processor Information running", () -> nextText(run, "Processor Information").equals("RUNNING") && bar.getValue() > 0);

		ResultPanel results = panel(frame, ResultPanel.class);
		assertEquals("PASSED", nextText(results, "Processor Information"));
		assertEquals("PASSED", nextText(results, "Overall Status"));
		assertTrue(find(results, JLabel.class).stream().noneMatch(l -> l.getText().contains("Processor Computation")),
				"the unticked test ran");
	}

	@Test
	void failingRunShowsErrorCodeAndItsTestLogWhichSaves() throws Exception {
		home(frame);
		TestPanel tests = openTile(frame, "Storage");
		click(button(tests, "Run"));
		ResultPanel results = panel(frame, ResultPanel.class);
		assertEquals("PASSED", nextText(results, "Disk Information"));
		// The expected text holds two spaces between FAILED and the error code.
		assertEquals("FAILED  Error Code: 130102", nextText(results, "Disk Write and Read Back"));
		assertEquals("FAILED", nextText(results, "Overall Status"));

		// The banner opens the log of every test of the device, written to testlog.html.
		mouseClick(find(results, DeviceBanner.class).get(0));
		HTMLTestLogWindow device_log = window(HTMLTestLogWindow.class);
		String log = Files.readString(work.resolve("testlog.html"));
		for (String part : List.of("Disk Information", "Disk Write and Read Back", "PASSED", "FAILED", "130102"))
			assertTrue(log.contains(part), "device test log lacks " + part);

		mouseClick(label(results, "Disk Write and Read Back"));
		HTMLTestLogWindow test_log = window(HTMLTestLogWindow.class, device_log);
		log = Files.readString(work.resolve("testlog.html"));
		// Clicking a single result rewrites testlog.html with that test only, so the passed disk
		// information test is absent.
		assertTrue(log.contains("130102") && !log.contains("Disk Information"), log);

		click(button(test_log, "Save"));
		JFileChooser chooser = inAnyWindow(JFileChooser.class);
		Path saved = work.resolve("saved-log.html");
		// Choosing the file and approving it on the event thread does what a user's pick and
		// confirmation in the dialog would.
		edt(() -> {
			chooser.setSelectedFile(saved.toFile());
			chooser.approveSelection();
		});
		waitFor("the saved log", () -> Files.exists(saved) && Files.readString(saved).contains("130102"));

		click(button(frame, "Back"));
		// The same test panel object must be shown again.
		assertSame(tests, panel(frame, TestPanel.class), "Back from the results goes to the test panel");
	}

	@Test
	void cancelMarksTheTestsThatNeverRanCanceled() throws Exception {
		home(frame);
		TestPanel tests = openTile(frame, "Quick Check");
		click(button(tests, "Run"));
		ExecutionPanel run = panel(frame, ExecutionPanel.class);
		// Cancel is clicked only once the run is under way; the first test finishes and the rest
		// are marked canceled.
		waitFor("the run's start", () -> nextText(run, "Overall Status").equals("RUNNING"));
		click(button(run, "Cancel"));

		ResultPanel results = panel(frame, ResultPanel.class);
		assertEquals("PASSED", nextText(results, "Processor Information"));
		assertEquals("CANCELED", nextText(results, "Memory Information"));
		assertEquals("CANCELED", nextText(results, "Disk Information"));
		assertEquals("CANCELED", nextText(results, "Overall Status"));
		mouseClick(label(results, "Disk Information"));
		window(HTMLTestLogWindow.class);
		assertTrue(Files.readString(work.resolve("testlog.html")).contains("CANCELED"), "the canceled result isn't marked canceled");
	}

	@Test
	void loopsFieldTakesDigitsOnlyAndRunNeedsLoopsAndATest() {
		home(frame);
		TestPanel tests = openTile(frame, "Processor");
		NumericTextField loops = find(tests, NumericTextField.class).get(0);
		AbstractButton run = button(tests, "Run");
		List<JCheckBox> boxes = find(tests, JCheckBox.class);
		assertEquals(2, boxes.size());
		assertTrue(onEdt(run::isEnabled));

		// Typing x, 0 and a into an empty field leaves "0" because the letters are rejected. The
		// action event makes the panel recheck the loop count, which disables Run at zero.
		edt(() -> {
			loops.setText("");
			loops.replaceSelection("x");
			loops.replaceSelection("0");
			loops.replaceSelection("a");
			loops.postActionEvent();
		});
		assertEquals("0", onEdt(loops::getText), "letters were taken");
		assertFalse(onEdt(run::isEnabled), "Run enabled with 0 loops");
		edt(() -> {
			loops.setText("2");
			loops.postActionEvent();
		});
		assertTrue(onEdt(run::isEnabled));

		// setSelected fires no action event, yet Run must still turn off; doClick then ticks the
		// first box back the way a user would.
		edt(() -> boxes.forEach(b -> b.setSelected(false)));
		assertFalse(onEdt(run::isEnabled), "Run enabled with no test ticked");
		edt(boxes.get(0)::doClick);
		assertTrue(onEdt(run::isEnabled));
	}

	@Test
	void helpListsDefectCodesInRepairMode() {
		click(button(frame, "Help"));
		HelpWindow help = window(HelpWindow.class);
		JTree tree = find(help, JTree.class).get(0);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		// waitFor polls until the lookup returns a node, since the entry may not be in the tree at
		// once.
		DefaultMutableTreeNode codes = waitFor("a Defect Codes node", () -> Collections.list(root.children()).stream()
				.map(n -> (DefaultMutableTreeNode) n).filter(n -> n.toString().equals("Defect Codes")).findFirst().orElse(null));
		JTextPane page = find(help, JTextPane.class).get(0);
		edt(() -> tree.setSelectionPath(new TreePath(codes.getPath())));
		// The page must list the same error code that the failing storage run shows.
		waitFor("the defect codes page", () -> page.getPage() != null && page.getPage().getPath().endsWith("/defectcodes.html")
				&& page.getDocument().getText(0, page.getDocument().getLength()).contains("130102"));
	}
}
