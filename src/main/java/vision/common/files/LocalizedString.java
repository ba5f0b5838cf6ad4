package vision.common.files;

public class LocalizedString {

	private String _s;
	private String _los;

	public LocalizedString(String s, String los) {
		_s = s;
		_los = los;
	}
	
	public void setLocalizedString(String s, String los) {
		_s = s;
		_los = los;
	}
	
	public String getName() {
		return _s;
	}
	
	@Override
	public String toString() {
		return _los;
	}
}
