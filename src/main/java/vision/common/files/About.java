package vision.common.files;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import vision.common.localization.Dictionary;
import vision.common.localization.GUIDictionary;
import vision.controller.Context;
import vision.gui.HelpContents;

public class About extends XMLBase {

	private static About _instance = null;
	private static About _gui_instance = null;
	
	/**
	 * Once _instance is set, the argument is ignored and the cached object is returned, even if a
	 * different file is passed.
	 */
	public synchronized static About getInstance(File aboutfile) {
		
		if (_instance == null) {
			try {
				_instance = new About(aboutfile);
				Trace.println("hpvhd version = " + _instance.getFullVersion());
			} catch (Exception ex) {
				Trace.println(ex);
				// Resetting to null makes this call return null and lets a later call retry the
				// load.
				_instance = null;
			}
		}
		
		return _instance;
	}
	
	public synchronized static About getInstance(InputStream aboutdata) {
		
		if (_instance == null) {
			try {
				_instance = new About(aboutdata);
				Trace.println("hpvhd version = " + _instance.getFullVersion());
			} catch (Exception ex) {
				Trace.println(ex);
				_instance = null;
			}
		}
		
		return _instance;
	}

	/**
	 * Returns actual version number (either from version.xml
	 * or from about.xml).
	 * 
	 * @return instance of the object
	 */
	public synchronized static About getInstance() {

		//
		// Make sure the GUI version is loaded as well.
		getGUIInstance();
		// After the first successful load, the versionfile setting is no longer consulted.
		if (_instance != null) return _instance;
		
		String versionfilename = Context.instance().get("versionfile");
		// An empty setting falls back to the bundled About.xml, the same source the GUI instance
		// uses.
		if (versionfilename.isEmpty()) {
			return getInstance(Resources.getAboutInputStream());
		}
		
		return getInstance(new File(versionfilename));
	}
	
	
	public synchronized static About getGUIInstance() {

		if (_gui_instance == null) {
			try {
				_gui_instance = new About(Resources.getAboutInputStream());
				Trace.println("GUI version = " + _gui_instance.getFullVersion());
			} catch (Exception ex) {
				Trace.println(ex);
				_gui_instance = null;
			}
		}
		
		return _gui_instance;
	}
	
	

    @Override
    public String toHTML() {
    	
    	GUIDictionary gui_dico = GUIDictionary.getInstance();
    	
    	StringBuilder str = new StringBuilder();

    	//
    	// Generic beginning of an HTML page.
    	str.append(HelpContents.HTMLStartCode());

    	str.append("<h1>" + gui_dico.getMessage("About")  + "</h1>\n\n");
    	
    	str.append("<p>"+gui_dico.getMessage("Version")+" <b>"+getAttributeValue("Version")+"</b><br>\n");
    	
    	String buildnumber = getAttributeValue("Build");
    	// When the Build attribute is empty, the build label and its trailing comma are left out.
    	if (!buildnumber.isEmpty()) {
    		str.append(gui_dico.getMessage("Build")+" <b>"+buildnumber+"</b>, ");
    	}
        
        try {
        	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        	// Date must be in yyyy-MM-dd form; it is reformatted in the medium style of the
        	// dictionary locale, and on a parse error the date is simply not written.
        	Date date = formatter.parse(getAttributeValue("Date"));
        	String build_date = Util.formatDate(date.getTime());
            str.append("<b>"+  build_date+"</b><br>\n");
        } catch (ParseException e) {
        	Trace.println("ERROR: Check that Date attribute in about.xml or version.xml is 'yyyy-MM-dd' formatted");
        	Trace.println(e);
        }
    	
    	String notification = getAttributeValue("Notification");
    	if (!notification.isEmpty())
    		str.append("<br><blockquote><i>"+notification+"</i></blockquote>\n");
    	
    	str.append("<br><hr>\n<center><small>\n");
    	
    	String copyright = gui_dico.getMessage("Copyright Hewlett-Packard {0}. All rights reserved.", new String [] { getAttributeValue("Copyright") });
    	str.append(copyright+"<br>\n");
    	String link = getAttributeValue("Website");
    	if (!link.isEmpty())
    		str.append(link+"<br>\n");
    	
    	str.append("</body></html>\n");
        return str.toString();
    }
    
    /**
     * Returns the version attribute.
     * @return version
     */
    public String getVersion() {
    	return getAttributeValue("Version");
    }

    public String getFullVersion() {
    	// With Version "2.1" and Build "45" this gives "2.1, build 45 " followed by the raw Date
    	// text.
    	return getAttributeValue("Version")+", build "+getAttributeValue("Build")+" "+getAttributeValue("Date");
    }
    
    private About(File file) throws Exception {
    	super(file);
    }
    
    private About(InputStream is) throws Exception {
    	super(is);
    }
    
    

    /**
     * Renders the page under the zh_CN locale and saves it as UTF-8 About.html in the working
     * directory.
     */
    public static void main(String[] args) {
    	try {
    		Dictionary.setLocale("zh_CN"); 
    		About about = About.getInstance();
    		
    		Util.fileSave("About.html", about.toHTML(), "UTF-8");
    		System.out.println("Generated About.html");
    		System.out.println("version = "+about.getVersion());
    		System.out.println("full version = "+about.getFullVersion());
    		
    	} catch (Exception e) {
    		System.err.println(e);
    	}
    }

}
