/*
 * Unchecked exception whose no-argument form uses a fixed exit-request message.
 */
package vision.common.files;

public class GracefulExitException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public GracefulExitException(String string) {
		super(string);
	}
	
	public GracefulExitException() {
		super("exiting upon request");
	}

}
