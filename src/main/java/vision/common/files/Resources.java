package vision.common.files;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;

public class Resources {

	/**
	 * Every resource is looked up under this classpath prefix, which ends with a slash.
	 */
	private static final String resources_topdir = "vision/resources/";

	/**
	 * Get Image from resource file.
	 * @param img
	 * @return image
	 */
	public static Image getImage(String img) {
		return getIcon(img).getImage();
	}


	public static ImageIcon getIcon(String img) {
		// Resolved through the context class loader. A missing icon makes getResource return null,
		// which ends in an exception here rather than a null return.
		return new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(resources_topdir+"icons/"+img));
	}

	public static InputStream getAboutInputStream() {
		return getResourceAsStream(resources_topdir+"About.xml");
	}

	public static InputStream getDefectCodesXSD() {
		return getResourceAsStream(resources_topdir+"DefectCodes.xsd");
	}

	public static InputStream getConfigurationXSD() {
		return getResourceAsStream(resources_topdir+"Configuration.xsd");
	}

	public static InputStream getMasterTestScenarioXSD() {
		return getResourceAsStream(resources_topdir+"MasterTestScenario.xsd");
	}

	public static InputStream getActualDeviceTablesXSD() {
		return getResourceAsStream(resources_topdir+"ActualDeviceTables.xsd");
	}

	public static InputStream getCatalogXSD() {
		return getResourceAsStream(resources_topdir+"Catalog.xsd");
	}

	
	
	
	public static InputStream getResourceAsStream(String resourcename) {
		// Returns null when the resource does not exist, so callers must check.
		return Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcename);
	}
	
	
	/*****************************************************************************
	 * 
	 * Take the contents of a file and return them as a string value.  
	 * <p>
	 *
	 * @param  (File) file
	 * @param  (String) line_separator - specifies line separator (if null
	 *               uses System's default line separator)
	 * @return - returns file's contents, or "" if it cannot be read
	 */
	public static String fileRead(File file, String line_separator) {

		// A missing file and an unreadable file both yield "", indistinguishable from an empty
		// file.
		try {

			//
			// File does not exist.
			if (!file.exists()) return "";

			// null means the platform separator. Every line, the last one included, gets a
			// trailing separator: lines "a","b" become "a"+sep+"b"+sep.
			if (line_separator == null) line_separator = System.getProperty("line.separator");
	
			// FileReader decodes with the platform default charset.
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
	
				StringBuilder contents = new StringBuilder();
				String line = null;
	
				while((line = br.readLine()) != null) {
					contents.append(line + line_separator);
				}
	
				return contents.toString();
			}
			
		} catch (IOException e) {  //Error from Open File
			return "";
		}
	}
	
	

	/*****************************************************************************
	 * 
	 * Take the contents of a file and return them as a string value.  
	 * <p>
	 *
	 * @param  (String) filename
	 * @param  (String) line_separator - specifies line separator (if null
	 *               uses System's default line separator)
	 * @return - returns file's contents, or "" if it cannot be read
	 */
	public static String fileRead(String filename, String line_separator) {
		return fileRead(new File(filename), line_separator);
	}
	
	

}
