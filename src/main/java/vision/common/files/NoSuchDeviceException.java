/*
 * Unchecked exception that carries only the caller's message text.
 */
package vision.common.files;

public class NoSuchDeviceException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public NoSuchDeviceException(String string) {
		super(string);
	}

}
