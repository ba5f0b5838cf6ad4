/*
 * Checks that the save dialog copies a file to a removable drive chosen from its radio buttons.
 * The drive is the first folder in a colon-separated environment variable; the test creates it and
 * deletes it with its contents afterwards. The dialog is opened on a log file written to the work
 * folder.
 */
package vision.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static vision.gui.GuiTestSupport.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vision.controller.Context;

class SaveDialogGuiTest {
	@TempDir
	static Path work;

	@Test
	void savesTheFilesToTheChosenRemovableDrive() throws Exception {
		assumeDisplay();
		String drives = System.getenv("HPVHD_REMOVABLE_FOLDERS");
		assertNotNull(drives, "HPVHD_REMOVABLE_FOLDERS is not set (surefire's environmentVariables in pom.xml)");
		Path drive = Path.of(drives.split(":")[0]);
		Files.createDirectories(drive);
		try {
			// The context is created with the work folder before the dialog is built.
			Context.instance(new String[] {"-workdir=" + work});
			Path file = Files.writeString(work.resolve("testlog.html"), "<html>log</html>");
			// Built through invokeLater so the dialog is made on the event thread while the test
			// thread goes on to find it.
			SwingUtilities.invokeLater(() -> new SaveDialog(null, new String[] {file.toString()}));

			SaveDialog dialog = window(SaveDialog.class);
			// Each drive's button text starts with its path followed by a space and a parenthesis,
			// so this prefix picks out the chosen drive.
			JRadioButton choice = waitFor("the drive " + drive, () -> find(dialog, JRadioButton.class).stream()
					.filter(b -> b.getText().startsWith(drive + " (")).findFirst().orElse(null));
			click(choice);
			click(button(dialog, "Save"));
			JOptionPane saved = inAnyWindow(JOptionPane.class);
			assertEquals("The file testlog.html has been saved.", saved.getMessage());
			click(button(saved, "Ok"));
			waitFor("the save dialog's closing", () -> !dialog.isShowing());
			assertEquals("<html>log</html>", Files.readString(drive.resolve("testlog.html")));
		} finally {
			try (var files = Files.walk(drive)) {
				// Reverse order deletes files before the folders that hold them, ending with the
				// drive folder itself.
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}
}
