package vision.common.localization;

/** Test access: Dictionary caches its folder and locale list before the command line is read. */
public final class DictionaryFolder {
	/** Makes Dictionary list the locales of this folder; call before the Context is built. */
	public static void use(String folder) {
		// The cached locale list is cleared as well, so the next lookup lists the new folder.
		Dictionary.dictionary_topdir = folder;
		Dictionary.locale_list = null;
	}
}
