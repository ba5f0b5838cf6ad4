/*
 * Starts the partial GUI for the processor device alone. It checks that the GUI opens straight on
 * that device's test panel, with no language or licence window, no tiles, a single device banner,
 * its two test boxes and an Exit button.
 */
package vision.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vision.gui.GuiTestSupport.*;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PartialGuiTest {
	@TempDir
	static Path work;

	@Test
	void partialGuiOpensOnTheTestPanelOfTheRequestedDeviceWithExit() {
		start(work, "-gui=partial", "-devices=processor");
		MainFrame frame = mainFrame(null);
		TestPanel home = panel(frame, TestPanel.class);
		// The order is read only after the main window is recorded, so the list is complete.
		waitFor("the main window's opening", () -> opened.contains("MainFrame"));
		assertEquals(List.of("InitWindow", "MainFrame"), List.copyOf(opened), "partial GUI shows no language or EULA window");
		assertTrue(find(frame, TileButton.class).isEmpty());
		List<DeviceBanner> banners = find(home, DeviceBanner.class);
		assertEquals(1, banners.size());
		assertTrue(find(banners.get(0), JLabel.class).get(0).getText().startsWith("Processor"));
		assertEquals(2, find(home, JCheckBox.class).size());
		button(home, "Exit");
	}
}
