package vision.common.files;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JOptionPane;

/**
 * File-based trace log. Each write opens the file, appends and closes it again, so nothing stays
 * open between messages.
 */
public class Trace {

	private static String trace_filename = "trace.txt";

	private static StringBuilder trace_buffer = new StringBuilder();
	private static boolean use_buffer = false;

	public static void toBuffer() {
		// Messages are held in memory until the next toFile call.
		use_buffer = true;
	}

	/**
	 * Output trace to specified file and flush any buffered trace into it.
	 * 
	 * @param filename
	 * @param create_new - reset file contents first
	 */
	public synchronized static void toFile(String filename, boolean create_new) {
		// The new name is set before the flush, so buffered text lands in this file.
		trace_filename = filename;

		// Truncates the file to zero length first. Failures are reported only on stderr.
		if (create_new) {
			try {
				OutputStream fos = new FileOutputStream(trace_filename, false); // false = reset file contents
				PrintStream ps = new PrintStream(fos);
				ps.print("");
				ps.close();
				fos.close();
			} catch( Exception ex ) {
				System.err.println(ex.getMessage());
			}
		}

		// Buffering must be off before print, otherwise the flush would just append the buffer to
		// itself.
		use_buffer = false;
		print(trace_buffer.toString());
		trace_buffer.delete(0, trace_buffer.length());

	}


	/**
	 * Output trace to specified file.
	 * 
	 * @param filename
	 */
	public static void toFile(String filename) {
		toFile(filename, false);
	}

	/**
	 * Output trace to the current trace file.
	 */
	public static void toFile() {
		toFile(trace_filename, false);
	}


	/**
	 * Delete the output trace file.
	 */
	public static void delete() {
		// While buffering, the file is left untouched.
		if (use_buffer) return;
		Util.deleteFile(trace_filename);
	}

	/**
	 * Print boolean to trace.
	 * @param val
	 */
	public static void println(boolean val) {
		println(Boolean.toString(val));
	}

	/**
	 * Print end of line to trace.
	 */
	public static void println() {
		println("");
	}


	/**
	 * Print some text to trace file followed by end of line.
	 * @param message
	 */
	public synchronized static void println(String message) {

		// Messages go to memory while buffering, otherwise they are appended to the file. Write
		// errors go to stderr and are not thrown.
		if (use_buffer) {
			trace_buffer.append(message + System.getProperty("line.separator"));
		} else {
			try {
				OutputStream fos = new FileOutputStream(trace_filename, true); // true = append message to file
				PrintStream ps = new PrintStream(fos);
				ps.println(message);
				ps.close();
				fos.close();
			} catch( Exception ex ) {
				System.err.println(ex.getMessage());
			}
		}
	}

	/**
	 * Print some text to trace file.
	 * @param message
	 */
	public synchronized static void print(String message) {

		if (use_buffer) {
			trace_buffer.append(message);
		} else {
			try {
				OutputStream fos = new FileOutputStream(trace_filename, true); // true = append message to file
				PrintStream ps = new PrintStream(fos);
				ps.print(message);
				ps.close();
				fos.close();
			} catch( Exception ex ) {
				System.err.println(ex.getMessage());
			}
		}
	}


	/**
	 * Output exception stack into trace file.
	 * 
	 * @param exception
	 */
	public synchronized static void println(Exception exception) {

		// A blank line separates the stack trace from earlier output.
		println();

		if (use_buffer) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw, true);
			exception.printStackTrace(pw);
			pw.flush();
			sw.flush();
			trace_buffer.append(sw.toString());

		} else {
			try {
				OutputStream fos = new FileOutputStream(trace_filename, true); // true = append message to file
				PrintStream ps = new PrintStream(fos);
				exception.printStackTrace(ps);
				ps.close();
				fos.close();
			} catch( Exception ex ) {
				System.err.println(ex.getMessage());
			}
		}
	}

	/**
	 * SimpleDateFormat is not thread-safe. It is only used inside the synchronized printtimestamp.
	 */
	private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Print text followed by current time stamp.
	 */
	public synchronized static void printtimestamp(String message) {
		// The timestamp is appended directly, so the message should end with its own separator.
		println(message + sdf.format(Calendar.getInstance().getTime()));
	}
	
	/**
	 * Pop-up message box with a human-readable message.
	 * 
	 * @param message
	 */
	public static void pop(String message) {
		println(message);
		// Blocks until the user closes the dialog.
		JOptionPane.showMessageDialog(null, message);
	}

}
