/*
 * Loads configuration.xml from the working directory once, passing the bundled Configuration.xsd
 * schema to the base loader.
 */
package vision.common.files;

import java.io.File;

public class CONFIGURATION extends XMLBase {

	private static CONFIGURATION _instance = null;

	/**
	 * Load exceptions reach the caller, and _instance stays null so the next call retries.
	 */
	public synchronized static CONFIGURATION getInstance() throws Exception {
		
		if (_instance == null) {
			_instance = new CONFIGURATION(new File("configuration.xml"));
			Trace.println("loaded new configuration: "+_instance.toString());
		}
		
		return _instance;
	}
	
	
    private CONFIGURATION(File file) throws Exception {
    	super(file, Resources.getConfigurationXSD());
    }

}
