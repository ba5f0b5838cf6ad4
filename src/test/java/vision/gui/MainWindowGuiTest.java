/*
 * Drives the whole application in customer mode through one main window that the ordered tests
 * share. The setup starts the application once and clicks through the language and licence
 * windows. The tests then check the tile home page, the system and device information pages, Back
 * and Home navigation, and each page of the help tree with its search. Last comes the held-key
 * refresh, which replaces the shared window.
 */
package vision.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vision.gui.GuiTestSupport.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import vision.controller.Context;
import vision.controller.DeviceDefinition;

/** Full GUI in customer mode: start, navigation, information, help, refresh (last: it changes the mode). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainWindowGuiTest {
	@TempDir
	static Path work;
	/**
	 * Shared by every test and replaced by refresh, so a test must read it only after the test
	 * before it has reassigned it.
	 */
	static MainFrame frame;

	@BeforeAll
	static void startInCustomerMode() {
		start(work);
		click(button(window(LocalizationWindow.class), "Continue"));
		click(button(window(EULAWindow.class), "Agree"));
		frame = mainFrame(null);
	}

	@Test
	@Order(1)
	void startGoesThroughLanguageEulaAndInitToTilesOfEachCategoryAndScript() {
		waitFor("the main window's opening", () -> opened.contains("MainFrame"));
		// The full opening order, read only once the main window is recorded; the repair-mode
		// tests in this package expect the same order without EULAWindow.
		assertEquals(List.of("LocalizationWindow", "EULAWindow", "InitWindow", "MainFrame"), new ArrayList<>(opened));
		panel(frame, DevicePanel.class);
		List<String> tiles = texts(frame, TileButton.class);
		assertEquals(4, tiles.size(), tiles.toString());
		assertEquals(Set.of("Memory", "Processor", "Storage", "Quick Check"), Set.copyOf(tiles));
		assertFalse(frame.getTitle().contains("[repair]"), frame.getTitle());
	}

	@Test
	@Order(2)
	void tilesBackHomeAndInformationOfTheSystemAndOfADevice() throws Exception {
		DevicePanel home = home(frame);
		click(button(frame, "Information"));
		HTMLInformationWindow system_info = window(HTMLInformationWindow.class);
		// The information window's content is read from info.html in the work folder and checked
		// for a part of each system table.
		String html = Files.readString(work.resolve("info.html"));
		for (String part : List.of("Product Configuration", "Host Name", "Number of Cores", "Total Size"))
			assertTrue(html.contains(part), "system information lacks " + part);

		TestPanel processor = openTile(frame, "Processor");
		// The processor tile's test panel must be bound to the processor device's directory.
		assertEquals(DeviceDefinition.getInstance().getDevice("processor").getDir(), onEdt(processor::getFile));
		mouseClick(find(processor, DeviceBanner.class).get(0));
		window(HTMLInformationWindow.class, system_info);
		// info.html is read again after the banner click; it holds the cores table but not the
		// memory size, which shows it was rewritten for this device alone.
		html = Files.readString(work.resolve("info.html"));
		assertTrue(html.contains("Number of Cores"), "processor information lacks its table");
		assertFalse(html.contains("Total Size"), "processor information shows the memory table");

		AbstractButton back = button(frame, "Back");
		click(back);
		// Back must restore the same panel object, not a rebuilt one.
		assertSame(home, panel(frame, DevicePanel.class), "Back returns to the panel before");
		openTile(frame, "Processor");
		click(button(frame, "Home"));
		DevicePanel new_home = panel(frame, DevicePanel.class);
		// Home clears the history, so Back is disabled and calling backContentsPanel directly
		// leaves the new home panel in place.
		assertFalse(onEdt(back::isEnabled), "Back usable after Home");
		edt(frame::backContentsPanel);
		assertSame(new_home, contents(frame), "Home left a history to go back to");
	}

	@Test
	@Order(3)
	void helpTreeLoadsEachPageAndSearchHighlights() {
		home(frame);
		click(button(frame, "Help"));
		HelpWindow help = window(HelpWindow.class);
		JTree tree = find(help, JTree.class).get(0);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		assertEquals("Vision Help", root.toString());
		assertEquals(List.of("Test components", "Memory Tests Help", "System Information", "HP Support", "EULA", "About"),
				children(root), "customer mode shows no Defect Codes");
		DefaultMutableTreeNode catalog = (DefaultMutableTreeNode) root.getChildAt(0);
		assertEquals(List.of("Memory Diagnostic", "Processor Diagnostic", "Storage Diagnostic", "Versions"),
				children(catalog).stream().sorted().toList());

		JTextPane page = find(help, JTextPane.class).get(0);
		// Maps each tree label to the HTML file its selection must load; with the count check
		// below, every node under the root must have an entry.
		Map<String, String> files = Map.of("Test components", "catalog.html", "Processor Diagnostic", "processor.html",
				"Memory Diagnostic", "memory.html", "Storage Diagnostic", "storage.html", "Versions", "version.html",
				"Memory Tests Help", "MemoryTestHelp.html", "System Information", "help_information.html",
				"HP Support", "HPSupport.html", "EULA", "EULA.html", "About", "about.html");
		// Depth-first walk of every node below the root, so the nested device pages are visited
		// too.
		List<DefaultMutableTreeNode> nodes = Collections.list(root.depthFirstEnumeration()).stream()
				.map(n -> (DefaultMutableTreeNode) n).filter(n -> n != root).toList();
		assertEquals(files.size(), nodes.size());
		for (DefaultMutableTreeNode node : nodes)
			showPage(tree, page, node, files.get(node.toString()));

		// The root page is loaded last, so the search runs over the help front page.
		showPage(tree, page, root, "VisionHelp.html");
		edt(() -> find(help, JTextField.class).get(0).setText("tile"));
		AbstractButton search = button(help, "Search");
		// Counts case-insensitive occurrences of the word. Split with limit -1 keeps trailing
		// empty parts, so "tile, tile" splits into three parts and gives 2.
		int matches = onEdt(() -> page.getDocument().getText(0, page.getDocument().getLength()).toLowerCase().split("tile", -1).length - 1);
		for (int pass = 0; pass < 2; pass++) { // the search after the end notice starts over
			for (int i = 0; i < matches; i++) {
				// Clearing the highlights first means the wait below can pass only on a highlight
				// made by this click.
				edt(() -> page.getHighlighter().removeAllHighlights());
				click(search);
				waitFor("a highlighted match", () -> page.getHighlighter().getHighlights().length > 0);
			}
			// One click past the last match must bring up the end notice.
			click(search);
			assertEquals("No more match found.", closeNotice());
		}
	}

	/** Closes the search notice and returns its message. */
	private static String closeNotice() {
		JOptionPane notice = inAnyWindow(JOptionPane.class);
		String message = onEdt(() -> String.valueOf(notice.getMessage()));
		click(button(notice, "OK"));
		waitFor("the notice closed", () -> !notice.isShowing());
		return message;
	}

	private static List<String> children(DefaultMutableTreeNode node) {
		return Collections.list(node.children()).stream().map(Object::toString).toList();
	}

	/**
	 * Selects the node on the event thread, then polls until the pane's page URL ends with the
	 * file and its document has text, since the page may still be loading after the selection.
	 */
	private static void showPage(JTree tree, JTextPane page, DefaultMutableTreeNode node, String file) {
		edt(() -> tree.setSelectionPath(new TreePath(node.getPath())));
		waitFor(file + " shown for " + node, () -> page.getPage() != null && page.getPage().getPath().endsWith("/" + file)
				&& page.getDocument().getLength() > 0);
	}

	@Test
	@Order(9)
	void refreshRescansAndHeldKeysSwitchMode() throws Exception {
		Path actual = work.resolve("actual2.xml");
		// Files.delete fails if the startup scan left no actual2.xml, and the file's return after
		// the refresh proves a rescan.
		Files.delete(actual);
		frame = refresh(frame, KeyEvent.VK_R);
		assertTrue(Files.exists(actual), "no rescan");
		assertTrue(Context.instance().isModeRepair());
		assertTrue(frame.getTitle().contains("[repair]"), frame.getTitle());
		home(frame);
		label(openTile(frame, "Memory"), "Memory Pattern Test"); // a repair-only test

		frame = refresh(frame, KeyEvent.VK_D);
		assertTrue(Context.instance().isModeDebug());
		assertTrue(frame.getTitle().contains("[debug]"), frame.getTitle());

		// C brings the application back to customer mode, which is checked through the repair flag
		// and the title.
		frame = refresh(frame, KeyEvent.VK_C);
		assertFalse(Context.instance().isModeRepair());
		assertFalse(frame.getTitle().contains("[repair]"), frame.getTitle());
	}

	/** Holds the key on the Refresh button, clicks it and returns the new main window. */
	private static MainFrame refresh(MainFrame old, int key) {
		AbstractButton refresh = button(old, "Refresh");
		// The key press goes only to listeners whose class is in the application's own package and
		// skips any others. No release is sent, so the key still counts as held when the click
		// arrives.
		edt(() -> {
			for (KeyListener l : refresh.getKeyListeners())
				if (l.getClass().getName().startsWith("vision."))
					l.keyPressed(new KeyEvent(refresh, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
		});
		click(refresh);
		MainFrame next = mainFrame(old);
		// The old window must be disposed, not only hidden.
		assertFalse(onEdt(old::isDisplayable), "old main window kept");
		return next;
	}
}
