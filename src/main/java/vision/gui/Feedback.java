package vision.gui;

import java.io.File;
import java.io.IOException;

import vision.common.files.Trace;

/**
 * Invoke the Feedback utility
 */
public class Feedback {

    /**
     * Checks if the file HPCF.exe exists
     * @return true if the file exists, otherwise false
     */
    public static boolean exists () {
        // A miss replaces filename with the second path, so after the first miss the first path is
        // never checked again.
        File file = new File(filename);
        if (file.exists())
            return true;
        else {
            filename = "\\Program Files\\Hewlett-Packard\\HP Customer Feedback\\HPCF.exe";
            file = new File(filename);
            return file.exists();
        }
    }

	/**
	 * Launches the feedback utility, if it is installed.
	 */
	public static void send () {
        try {
            if (exists()) {
		        // The path is quoted because it contains spaces. The parameters are appended
		        // unquoted.
		        String command = "\"" + filename + "\" " + parameters;
		        Runtime.getRuntime ().exec (command, null, null);
            }
        } catch (IOException e) {
        	Trace.println(e);
        }
    }


    /**
     * With no drive letter, Windows resolves this path against the root of the current drive.
     */
    static String filename = "\\Program Files (x86)\\Hewlett-Packard\\HP Customer Feedback\\HPCF.exe";
    static final String parameters = "HPTCE 1 VisionHardwareDiagnostics OS=Microsoft%C2%AEWindows%20Vista%20Ultimate;Region=NA;Version=Fall06;Locale=en-US;GBU=DT homepageScreen 1.0 dark";

    public static void main (String[] args) {
        send ();
    }

}
