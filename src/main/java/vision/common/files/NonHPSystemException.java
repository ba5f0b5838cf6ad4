/*
 * Unchecked exception that carries only the caller's message text.
 */
package vision.common.files;

public class NonHPSystemException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NonHPSystemException(String string) {
		super(string);
	}
	
}
