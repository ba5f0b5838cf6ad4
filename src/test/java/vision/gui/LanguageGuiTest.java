/*
 * Checks that picking French in the language window relabels the application from a dictionary
 * folder built in a temporary directory. The folder holds a copy of the project's en_US
 * dictionaries and a small fr_FR one. The application is started in repair mode against that
 * folder and French is chosen. The test then checks the main window's labels, the stored locale
 * and the order in which windows opened.
 */
package vision.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vision.gui.GuiTestSupport.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vision.common.localization.DictionaryFolder;
import vision.controller.Context;

class LanguageGuiTest {
	@TempDir
	static Path work;
	@TempDir
	static Path dictionaries;

	@Test
	void choosingALanguageRelabelsTheGuiFromItsDictionary() throws Exception {
		assumeDisplay();
		// Copies every en_US dictionary file from the project's dictionaries folder, so English
		// keeps its full text.
		Path en = Files.createDirectories(dictionaries.resolve("en_US"));
		try (var files = Files.list(Path.of("dictionaries", "en_US"))) {
			for (Path f : files.toList())
				Files.copy(f, en.resolve(f.getFileName()));
		}
		Path fr = Files.createDirectories(dictionaries.resolve("fr_FR"));
		// Only the language name and the two labels the test looks for later are given, which is
		// just enough for the French checks.
		Files.writeString(fr.resolve("GUIDictionary.msg"), "[fr_FR]\nlanguage=Français\nContinue=Continuer\nHome=Accueil\n");
		DictionaryFolder.use(dictionaries.toString());

		start(work, "-mode=repair", "+DictionariesDirectory=" + dictionaries, "+locale=en_US");
		LocalizationWindow languages = window(LocalizationWindow.class);
		assertEquals(Set.of("English", "Français"), Set.copyOf(texts(languages, JRadioButton.class)));
		// Looked up without a click, to confirm the English label is shown before the switch.
		button(languages, "Continue");
		click(button(languages, JRadioButton.class, "Français"));
		click(button(languages, "Continuer"));

		MainFrame frame = mainFrame(null);
		button(frame, ToolButton.class, "Accueil");
		assertEquals("fr_FR", Context.instance().get("locale"));
		assertEquals(List.of("LocalizationWindow", "InitWindow"), List.copyOf(opened).subList(0, 2), "repair mode shows no EULA");
	}
}
