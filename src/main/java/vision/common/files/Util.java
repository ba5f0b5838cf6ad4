package vision.common.files;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import vision.common.localization.Dictionary;
import vision.common.localization.GUIDictionary;

/**
 * Static file, time, Swing and zip helpers. Most report errors to Trace instead of throwing.
 */
public class Util {

	/**
	 * Convert file name to URI.
	 * 
	 * @param absolute_path
	 * @return URL string, "" on error
	 */
	public static String toURL(String absolute_path) {

		try {
			URL url = new URL("file:///"+absolute_path);
			return url.toString();
		} catch (Exception e) {
			Trace.println(e);
		}

		return "";
	}


	public static void setScreenCenterLocation(java.awt.Component window) {
	      //Get the screen dimension
	      Dimension dim = Toolkit.getDefaultToolkit ().getScreenSize ();

	      //Get dialog size
	      int w = window.getSize ().width;
	      int h = window.getSize ().height;

	      //The top left point (x, y) in order to center the dialog
	      int x = (dim.width-w)/2;
	      // Centers on the screen size: a 1920x1080 screen and an 800x600 window give (560, 240).
	      // A window larger than the screen gets a negative origin.
	      int y = (dim.height-h)/2;

	      //Set the new frame location
	      window.setLocation (x, y);

	}

	public static void setFullScreen(Component window) {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		window.setSize( d.width, d.height );
		// setBounds also sets the size and forces the position to the top-left corner.
		window.setBounds(0,0, d.width, d.height);   //x, y, width, height
	}


	/**
	 * Prints system properties to system out.
	 * Use this to see/debug properties available
	 * within your current session.    
	 */
	public static void printSystemProperties() {
		for ( Enumeration<?> e = System.getProperties().keys() ; e.hasMoreElements() ; ) {
			String key = (String)e.nextElement();
			System.out.println( key + " = '" + System.getProperty(key) + "'" );
		}
	}


	/**
	 * Format time presented in milliseconds.
	 * @param ms
	 * @return formatted time
	 */
	public static String formatTime(long ms) {

		GUIDictionary dico = GUIDictionary.getInstance();

		// Shows at most two units and truncates the rest: 999 gives "999 ms", 12345 gives "12 s",
		// 123456 gives "2 m 3 s", 12345678 gives "3 h 25 m". Symbols come from the dictionary,
		// with these defaults.
		String ms_symbol = dico.getMessage("symbol_milliseconds", "ms");
		if (ms < 1000) {
			return ""+ms+" "+ms_symbol;
		}

		String s_symbol = dico.getMessage("symbol_seconds", "s");
		long seconds = ms/1000;
		if (seconds < 60) {
			return ""+seconds+" "+s_symbol;
		}

		String m_symbol = dico.getMessage("symbol_minutes", "m");
		long minutes = seconds/60;
		seconds = seconds - minutes*60;
		if (minutes < 60) {
			return ""+minutes+" "+m_symbol+" "+seconds+" "+s_symbol;
		}
		
		String h_symbol = dico.getMessage("symbol_hours", "h");
		long hours = minutes/60;
		minutes = minutes - hours*60;

		return ""+hours+" "+h_symbol+" "+minutes+" "+m_symbol;

	}

	/**
	 * Format time presented in milliseconds into HH:MM:SS
	 * @param ms
	 * @return formatted time
	 */
	public static String formatTimeHHMMSS(long ms) {

		// Hours are not wrapped at 24: 90061000 ms gives "25:01:01". Milliseconds are truncated.
		long seconds = ms/1000;
		long minutes = seconds/60;
		seconds = seconds - minutes*60;
		
		long hours = minutes/60;
		minutes = minutes - hours*60;

		return String.format("%02d:%02d:%02d", hours, minutes, seconds);

	}

	
	


	public static String formatDateTime(long epoch) {
        // Uses the dictionary locale rather than the JVM default, so output follows the UI
        // language.
        DateFormat datefmt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Dictionary.getLocaleLocale());
        Date date = new Date(epoch);
        return datefmt.format(date);
	}

	
	public static String formatDate(long epoch) {
        DateFormat datefmt = DateFormat.getDateInstance(DateFormat.MEDIUM, Dictionary.getLocaleLocale());
        Date date = new Date(epoch);
        return datefmt.format(date);
	}


	/**
	 * Deletes a file or directory with specified name (file path).
	 * @param filename
	 */
	public static void deleteFile(String filename) {
		delete(new File(filename));
	}

	/**
	 * Copy file from source to destination.
	 * @param from
	 * @param to
	 * @throws Exception 
	 */
	public static void fileCopy(String from, String to) throws Exception {
		fileCopy(new File(from), new File(to));
	}

	/**
	 * Copy file from source to destination.
	 * @param from
	 * @param to
	 * @throws Exception 
	 */
	public static void fileCopy(File from, File to) throws Exception {

		// Overwrites the destination. Unlike copyFile, errors propagate to the caller.
		try (InputStream in = new FileInputStream(from);
			 OutputStream out = new FileOutputStream(to)) {

			byte[] buffer = new byte[1024];
			int len;

			// read returns 0 only for an empty buffer, so "> 0" ends the loop at end of stream
			// (-1).
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		}

	}


	/**
	 * Save file
	 * 
	 * @param filename
	 * @param val
	 */
	public static synchronized void fileSave(String filename, String val) {
		try (FileOutputStream fout = new FileOutputStream(filename)) {

			if(fout!=null) {

				// An exclusive lock is held while the text is written with the platform default
				// charset. IO errors are only traced.
				FileChannel channel = fout.getChannel();
				FileLock lock = channel.lock();

				new PrintStream(fout).print(val);

				lock.release();

			}
		} catch (IOException e) {
			Trace.println(e);
		}
	}

	/**
	 * Save file
	 * 
	 * @param filename
	 * @param val
	 * @param charsetName - "UTF-8"
	 */
	public static synchronized void fileSave(String filename, String val, String charsetName) {
		try (FileOutputStream file_writer = new FileOutputStream(filename)) {

		    if(file_writer!=null) {

		    	// An unknown charset name raises UnsupportedEncodingException, an IOException, so
		    	// it is only traced.
		    	OutputStreamWriter writer = new OutputStreamWriter(file_writer, charsetName);

			    if(file_writer!=null) {
			    	writer.write(val);
			    	writer.close();
			    }
		    }
		} catch (IOException e) {
			Trace.println(e);
		}
	}


	/**
	 * Read first line of file into a string
	 * @param file
	 * @return first line, "" if none
	 */
	public static String fileReadLine(File file) {
		// A missing file, an empty file and a read error all return "".
		try {

			//
			// File does not exist.
			if (!file.exists()) return "";

			try (FileReader fr = new FileReader(file);  
				 BufferedReader br = new BufferedReader(fr)) {

				String str = br.readLine();

				return str==null ? "" : str;
			}

		} catch (IOException e) {  //Error from Open File
			return "";
		}
	}

	/**
	 * Read first line of file into a string
	 * @param filename
	 * @return first line, "" if none
	 */
	public static String fileReadLine(String filename) {
		return fileReadLine(new File(filename));
	}


	/**
	 * Take the contents of a file and return them as a string value.  
	 * <p>
	 *
	 * @param  (File) file
	 * @return - returns file's contents (uses system line separator)
	 */
	public static String fileRead(File file) {

		try {

			//
			// File does not exist.
			if (!file.exists()) return "";

			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
	
				StringBuilder contents = new StringBuilder();
				String line = null;
	
				while((line = br.readLine()) != null) {
					// Every line, the last one included, ends with the platform separator,
					// whatever line endings the file had.
					contents.append(line + System.getProperty("line.separator"));
				}
	
				return contents.toString();
			}
			
		} catch (IOException e) {  //Error from Open File
			return "";
		}
	}
	
	

	/**
	 * Take the contents of a file and return them as a string value.  
	 * <p>
	 *
	 * @param  (String) filename
	 * @return - returns file's contents (uses system line separator)
	 */
	public static String fileRead(String filename) {
		return fileRead(new File(filename));
	}
	
	/**
	 * Check if file exists or not.
	 * @param filename
	 * @return boolean "true" if file exists
	 */
	public static boolean fileExists(String filename) {
		// Any exception counts as the file not existing.
		try {
			File file = new File(filename);
			return file.exists();
		} catch (Exception e) {
			return false;
		}
	}


	/**
	 * Delete file or a directory with included contents.
	 * @param file
	 */
	public static void delete(File file) {
		//Check pre-conditions
		try {

			// Recursive and children first, since File.delete only removes empty directories. An
			// exception stops the walk and is traced.
			if (file == null) return;
			if (!file.exists()) return;
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++)
					delete(files[i]);
			}
			file.delete();
		} catch (Exception ex) {
			Trace.println(ex);
		}
	}

	/**
	 * Copy file from one place to another.
	 * @param src
	 * @param dst
	 */
	public static void copyFile(String src, String dst) {
		try {

			// A missing source is a silent no-op. Errors are traced, not thrown.
			if (!fileExists(src)) return;

			try (InputStream in = new FileInputStream(src);
				 OutputStream out = new FileOutputStream(dst)) {

				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
		}
		catch (IOException ex) {
			Trace.println(ex);
		}
	}


	/**
	 * Read input stream contents into string buffer.
	 * @param is - input stream to be read
	 * @param dst 
	 */
	public static void readInputStream(InputStream is, StringBuffer dst) {
		try {
			// Collected locally so dst only changes once the whole stream has been read. The
			// caller's stream is closed here. Decoding uses the default charset.
			StringBuffer out = new StringBuffer();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			do {
				line = br.readLine();
				if (line != null)
					out.append(line + System.getProperty("line.separator"));
			} while (line != null);

			br.close();
			isr.close();

			if (dst != null)
				dst.append(out);
		}
		catch (IOException ex) {
			Trace.println(ex);
		}
	}

	/**
	 * Reads a binary image from input stream.
	 * 
	 * @param is - input stream to be read
	 * @return image icon, null on error
	 */
	public static ImageIcon getImageIcon(InputStream is) {

		try {
			Image image = ImageIO.read(is);
			// ImageIO.read returns null for formats it cannot decode, and that stays null here.
			return (image == null) ? null : new ImageIcon(image);
		} catch (IOException ex) {
			return null;
		}
	}


	public static Image getImage(InputStream is) {
		try {
			return ImageIO.read(is);
		} catch (IOException ex) {
			return null;
		}
	}


	/**
	 * Compress a directory (dir2zip) into a zip stream.
	 * Entry paths are relative to the parent of dir2zip.
	 * @param dir2zip
	 * @param zos - ZIP stream
	 */
	public static void zipDir(String dir2zip, ZipOutputStream zos) {

		// Made absolute so a relative argument still has a parent directory.
		File file = new File(dir2zip).getAbsoluteFile();

		if (!file.exists()) return;

		File parent = file.getParentFile();

		// Entry names are file paths with the parent path removed, e.g. "/data/logs/a.txt" zipped
		// from "/data/logs" becomes "/logs/a.txt".
		zipDirRelative(file.getPath(), zos, parent.getPath());
	}

	/**
	 * Compress all files in dir2zip.
	 * Resulting ZIP entries have paths relative to zipRoot.
	 */
	private static void zipDirRelative(String dir2zip, ZipOutputStream zos, String zipRoot) {

		try {

			File zipDir = new File(dir2zip);

			// get a list of files 
			String[] dirList = zipDir.list();
			byte[] readBuffer = new byte[2156];
			int bytesIn = 0;
			// loop through dirList, and zip the files 
			for (int i=0; i<dirList.length; i++) {
				File f = new File(zipDir, dirList[i]);
				// Directories get no entries of their own, so empty directories are absent from
				// the archive.
				if (f.isDirectory()) {  // if the File object is a directory, call this function again to add its content recursively 
					zipDirRelative(f.getPath(), zos, zipRoot); 
					// loop again 
					continue; 
				}
				try (FileInputStream fis = new FileInputStream(f)) {
					String newFilepth = f.getPath().replace(zipRoot,""); 
					ZipEntry anEntry = new ZipEntry(newFilepth); 
					//place the zip entry in the ZipOutputStream object 
					zos.putNextEntry(anEntry); 
					//now write the content of the file to the ZipOutputStream 
					while ((bytesIn = fis.read(readBuffer)) != -1) {
						zos.write(readBuffer, 0, bytesIn);             
					}
				}
			} 

		} catch (Exception e) {
			Trace.println(e);
		}
	}


	/**
	 * Unzip contents of a zip file (zipPath) into extractPath.
	 * @param zipPath - zip file to be extracted
	 * @param extractPath - directory to extract zip contents into
	 */
	public static void unZip(String zipPath, String extractPath) {
		// Existing files are overwritten. Any error stops the extraction and is only traced.
		try (ZipFile zf=new ZipFile(zipPath)) {
			int ch;
			// entries must stay inside the extraction directory
			String extractRoot = new File(extractPath).getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> zipEnum = zf.entries();
			while (zipEnum.hasMoreElements()) {
				ZipEntry item=zipEnum.nextElement();
				// Entries whose canonical path is neither under extractRoot nor the root itself,
				// e.g. "../x", are skipped.
				if (!new File(extractPath + File.separator + item.getName()).getCanonicalPath().startsWith(extractRoot)
						&& !(new File(extractPath + File.separator + item.getName()).getCanonicalPath() + File.separator).equals(extractRoot)) {
					Trace.println("WARNING: skipping zip entry outside of extraction directory: " + item.getName());
					continue;
				}
				if(item.isDirectory()) {
					File newdir=new File(extractPath + File.separator+ item.getName());
					newdir.mkdir();
				} else {
					String newfile=extractPath + File.separator +item.getName();


					File file = new File(newfile);
					File parent = file.getParentFile();
					// Parents are created because file entries may come without preceding
					// directory entries.
					parent.mkdirs();

					try (FileOutputStream fos=new FileOutputStream(newfile);
						 InputStream is=zf.getInputStream(item)) {

						while ((ch=is.read())!=-1){
							fos.write(ch);
						}
					}

				}
			}
		}catch(Exception e){
			Trace.println(e);
		}
	}

	/**
	 * Make system sleep for requested amount of time.
	 * @param milliseconds
	 */
	public static void sleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			Trace.println(e);
			// Restores the interrupt flag so callers can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}

	/** 
	 * Verifies that string contains an integer.
	 * 
	 * @param value - string to be verified
	 * @return "true" if string contains an integer "false otherwise
	 */
	public static boolean isInteger(String value) {
	    try { 
	        // Decimal with an optional sign, within int range: "2147483648" gives false. null also
	        // gives false, because parseInt throws NumberFormatException for it.
	        Integer.parseInt(value); 
	    } catch(NumberFormatException e) { 
	        return false; 
	    }

	    return true;
	}


	/** 
	 * Converts a value from a string to an integer without crashing upon exception.
	 * @param value
	 * @return integer
	 */
	public static int toInteger(String value) {
		// Empty and unparsable input both give 0, indistinguishable from "0". null throws here.
		if (value.isEmpty()) return 0;
		
	    try { 
	    	return Integer.parseInt(value); 
	    } catch(NumberFormatException ex) { 
	    }
		
		return 0;
	}

	/**
	 * Display message, all parameters are already localized.
	 * @param title
	 * @param message
	 * @param messageBoxType
	 */
	public static void getMessageBox(String title, String message, int messageBoxType) {
		getMessageBox(title, message, "OK", messageBoxType);
	}


	/**
	 * A method similar to JOptionPane.showMessageDialog, except the OK button is localized.
	 * 
	 * @param title - title of a message box
	 * @param message - message to be displayed in the dialog
	 * @param ok - this is a localized version of "OK" button
	 * @param messageBoxType - JOptionPane message type (e.g., JOptionPane.WARNING_MESSAGE)
	 */
	public static void getMessageBox(String title, String message, String ok, int messageBoxType) {

		JButton ok_button = new JButton(ok); 

		// Alt+O activates the button.
		ok_button.setMnemonic(KeyEvent.VK_O);
		JButton[] options= {ok_button};

		// A throwaway parent frame, disposed both by the button and after the dialog returns.
		JFrame frame = new JFrame();

		ok_button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				frame.dispose();
			}
		});

		// The options array replaces the YES/NO buttons, so only the single OK button is shown.
		JOptionPane.showOptionDialog(frame, message, title, JOptionPane.YES_NO_OPTION, messageBoxType, null, options, options[0]);
		frame.dispose();
	}

	/**
	 * Convenience method that returns a scaled instance of the provided ImageIcon.
	 * @param icon - the original Icon
	 * @param width - the desired width of the scaled Icon
	 * @param height - the desired height of the scaled Icon
	 * @return a scaled version of the original Icon
	 */
	public static ImageIcon resizeIcon(ImageIcon icon, int width, int height) {

		// A null icon gives null back.
		if (icon == null) return null;

	    return new ImageIcon(icon.getImage().getScaledInstance(width, height,  java.awt.Image.SCALE_SMOOTH));
	}




	/**
	 * Resolve string's environment variables.
	 * Environment variables are surrounded by % in the string.
	 * 
	 * @param string
	 * @return translated string, null if no replacements could be done.
	 */
	static public String resolveEnvironmentVariables(String string) {

		final String marker = "%";

		// With no % at all it returns null, not the input, so callers must fall back to the
		// original string.
		if (string.indexOf(marker) == -1) return null;

		String resolved_string = string;

		int first_index = -1;
		int second_index = -1;

		int watchdog = 0;

		// "%HOME%/x" with HOME=/u becomes "/u/x". Each pass replaces every occurrence of one
		// variable. An unmatched trailing % ends the loop with what is resolved so far.
		while ((first_index = resolved_string.indexOf(marker, first_index+1)) >= 0) {

			String variable = resolved_string.substring(first_index + marker.length());

			if ((second_index=variable.indexOf(marker)) == -1)
				break;

			variable = variable.substring(0, second_index);

			String value = System.getenv(variable);

			// An unset variable makes the whole result null.
			if (value == null) {
				Trace.println("WARNING: environmnent variable '"+variable+"' is not set.");
				return null;
			}

			resolved_string = resolved_string.replace(marker+variable+marker, value);

			// More than 99 substitutions gives null. This bounds the loop when substituted values
			// bring in new markers.
			if (++watchdog > 99) return null;
		}

		return resolved_string;
	}


	public static void main(String[] args) {

		System.out.println("time = " + formatTime(123) );
		System.out.println("time = " + formatTime(1234) );
		System.out.println("time = " + formatTime(12345) );
		System.out.println("time = " + formatTime(123456) );
		System.out.println("time = " + formatTime(1234567) );
		System.out.println("time = " + formatTime(12345678) );
		System.out.println("time = " + formatTime(123456789) );
		System.out.println("time = " + formatTime(1234567890) );


		long now = System.currentTimeMillis();
		System.out.println("date = " + formatDateTime(now) );
	}

}
