/*
 * Unchecked exception that carries only the caller's message text.
 */
package vision.common.files;

public class InvalidIniFileException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidIniFileException(String string) {
		super(string);
	}
	
}
