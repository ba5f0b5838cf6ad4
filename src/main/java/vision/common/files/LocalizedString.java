/*
 * Pairs an internal name with its display text: toString returns the display text, while getName
 * keeps the internal name.
 */
package vision.common.files;

public class LocalizedString {

	private String _name;
	private String _localized_name;

	public LocalizedString(String name, String localized_name) {
		_name = name;
		_localized_name = localized_name;
	}
	
	public void setLocalizedString(String name, String localized_name) {
		_name = name;
		_localized_name = localized_name;
	}
	
	public String getName() {
		return _name;
	}
	
	@Override
	public String toString() {
		return _localized_name;
	}
}
