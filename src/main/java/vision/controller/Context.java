package vision.controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import vision.common.files.About;
import vision.common.files.CONFIGURATION;
import vision.common.files.InvalidIniFileException;
import vision.common.files.Trace;
import vision.common.files.Util;
import vision.common.localization.Dictionary;
import vision.common.localization.GUIDictionary;

/**
* Operates as a singleton containing the overall lifecycle context of the
* application from load-time to termination. Maintains a set of name-value
* named attributes, with case independent names. <p>
*
*/
@SuppressWarnings("serial")
public class Context extends HashMap<String, String> {
        /**
        * Creates a new static instance (singleton) of the context from the given command line arguments.
        * @return the actual instance of the context.
        */
        public synchronized static Context instance(String[] args)
        {
                // Always replaces the singleton and rereads configuration, user configuration and
                // command line from scratch.
                instance = new Context(args);
                return (instance);
        }
        
        /**
        * Retrieves the static instance (singleton) of the context, creating it if it is invoked for the first time.
        * @param allow_instantiation whether to allow the creation of the context if it is invoked for the first time.
        * @return the actual instance of the context.
        */
        public synchronized static Context instance(boolean allow_instantiation)
        {
                // With allow_instantiation false, this returns null until some instance has been
                // created.
                if (allow_instantiation && instance == null)
                        instance(new String[0]);
                
                return (instance);
        }
        
        /**
        * Retrieves the static instance (singleton) of the context, creating it if it is invoked for the first time.
        * The constructor is not accessible and it is mandatory to use this method to invoke the single context instance.
        * @return the actual instance of the context.
        */
        public synchronized static Context instance()
        {
                return (instance(true));
        }
        
        /**
        * Retrieves the value of a specific context attribute given a name.
        * @param attribute name (key) of the requested attribute
        * @return the actual value of the requested attribute, empty string if it does not exist.
        */
        public String get(String attribute)
        {
                // The key is lower-cased, so lookups ignore case. A missing key yields "" and
                // never null, so callers test isEmpty() rather than null. A null attribute throws
                // NullPointerException.
                String value = super.get(attribute.toLowerCase());
                return (value == null) ? "" : value;
        }
        
        /**
        * Sets or updates the value of a specific context attribute given a name and value
        * @param attribute name (key) of the requested attribute
        * @param value the value of the requested attribute
        */
        public void set(String attribute, String value)
        {
                // Keys are lower-cased on write too. Entries added through the inherited put()
                // would skip this and be missed by get() when they contain capitals.
                super.put(attribute.toLowerCase(), value);
                Trace.println("updated context: " + attribute + " = '" + value + "'");
        }
        
        /**
        * Checks if some existing context value contains an environment variable
        * and replaces them with their current settings.
        */
        public void resolveEnvironmentVariables()
        {
                // Calling set() while iterating keySet() only replaces values of keys already
                // present. That is not a structural change to the HashMap, so the iteration is not
                // interrupted.
                for (String key : keySet()) {
                        String value = get(key);
                        String new_value = Util.resolveEnvironmentVariables(value);
                        // A null result means the value is kept as it was.
                        if (new_value != null) {
                                set(key, new_value);
                        }
                }
        }
        
        /**
        * Assures the correctness of the context settings by updating them if necessary.
        * Operates after initialization.
        */
        public void checkIntegrity()
        {
                // actual root directory
                String workdir = get("workdir");
                // get() never returns null, so only the empty check can apply.
                if (workdir == null || workdir.isEmpty()) {
                        Trace.println("WARNING: Working directory isn't specified. Setting to CWD.");
                        workdir = ".";
                }
                if (!Util.fileExists(workdir)) {
                        Trace.println("WARNING: Working directory '" + workdir + "' does not exist. Falling back to CWD.");
                        workdir = ".";
                }
                // If the canonical path cannot be computed, the path as given is kept.
                try {
                        File wd = new File(workdir);
                        workdir = wd.getCanonicalPath();
                }
                catch (IOException ex) { }
                // The trailing separator must be in place before lockfile, results and context.txt
                // are appended. For example, "logs" becomes "/home/u/logs/" and results "res.txt"
                // becomes "/home/u/logs/res.txt".
                if (!workdir.endsWith(File.separator)) {
                        workdir = workdir + File.separator;
                }
                set("workdir", workdir);
                
                // relative or absolute lock file locations
                File lockfile = new File(get("lockfile"));
                // An empty lockfile entry is not absolute, so it becomes the workdir path itself.
                // A second call leaves already absolute paths unchanged.
                if (!lockfile.isAbsolute())
                        set("lockfile", get("workdir") + get("lockfile"));
                
                // relative or absolute results file
                File resultsfile = new File(get("results"));
                if (!resultsfile.isAbsolute())
                        set("results", get("workdir") + get("results"));
                
                // optional version file
                String versionfilename = get("versionfile");
                // An empty entry means no version file. A missing file is cleared to empty rather
                // than treated as an error.
                if (!versionfilename.isEmpty()) {
                        File versionfile = new File(versionfilename);
                        if (!versionfile.exists()) {
                                Trace.println("WARNING: specified version file '" + versionfilename + "' does not exist. Falling back to internal GUI version.");
                                set("versionfile", "");
                        }
                }
                
                // mode of operation
                String mode = get("mode");
                // These checks also cover values from configuration.xml and the user
                // configuration, which CLI never validated.
                if (mode.isEmpty()) {
                        set("mode", "customer");
                }
                else {
                        if (!mode.equalsIgnoreCase("customer") && !mode.equalsIgnoreCase("repair") && !mode.equalsIgnoreCase("any"))
                                throw new IllegalArgumentException("ERROR: invalid '" + mode + "' value for mode option.");
                }
                
                // environment of operation
                String env = get("environment");
                if (env.isEmpty())
                        set("environment", "online");
                else {
                        if (!env.equalsIgnoreCase("online") && !env.equalsIgnoreCase("offline") && !env.equalsIgnoreCase("any"))
                                throw new IllegalArgumentException("ERROR: invalid '" + env + "' value for environment option.");
                }
                
                // gui type
                String gui = get("gui");
                // The gui default must be set before the device default below and the showcdm
                // default at the end, because both read it.
                if (gui.isEmpty())
                        set("gui", "full");
                else {
                        if (!gui.equalsIgnoreCase("full") && !gui.equalsIgnoreCase("partial") && !gui.equalsIgnoreCase("none"))
                                throw new IllegalArgumentException("ERROR: invalid '" + gui + "' value for gui option.");
                }
                
                // verify all devices path and file
                String all_devices_dd = get("AllDevices");
                // Both paths are DeviceDefinitionsPath + separator + file name. Startup stops here
                // if either file is missing.
                String all_devices_path = get("DeviceDefinitionsPath") + File.separator + all_devices_dd;
                File all_devices_file = new File(all_devices_path);
                if (!all_devices_file.exists()) {
                        throw new IllegalArgumentException("ERROR: invalid '" + all_devices_path + "' path to all devices definitions." +
                                                 " Check that the contents of the 'dd/' folder and the 'AllDevices' entry in configuration.xml match.");
                }
                
                // verify all scripts path and file
                String all_scripts_path = get("DeviceDefinitionsPath") + File.separator + get("AllScripts");
                File all_scripts_file = new File(all_scripts_path);
                if (!all_scripts_file.exists()) {
                        throw new IllegalArgumentException("ERROR: invalid '" + all_scripts_path + "' path to all scripts definitions." +
                                                 " Check that the contents of the 'dd/' folder and the 'AllScripts' entry in configuration.xml match.");
                }
                
                // if GUI is partial or none and no devices or scripts supplied, suppose ALL
                // Not applied in full GUI.
                if (!isGUIFull() && TestScope.LIST.getDeviceList().size() == 0) //System contents is checked later.
                        TestScope.LIST.add(all_devices_dd); //Default value to all devices. DeviceDefinition sorts out the actual system contents.
                
                // loops count
                String loops = get("loops");
                if (loops.isEmpty())
                        set("loops", "1");
                else {
                        // Zero passes this check, so getLoop() returns 0 and executeTests runs no
                        // loop. Values too large for an int fail to parse and are rejected.
                        int loop_count = 1;
                        try {
                                loop_count = Integer.parseInt(loops);
                        }
                        catch (NumberFormatException ex) {
                                throw new IllegalArgumentException("ERROR: invalid '" + loops + "' value for loops option.");
                        }
                        if (loop_count < 0)
                                throw new IllegalArgumentException("ERROR: invalid '" + loops + "' value for loops option.");
                }
                
                // locale
                String locale = get("locale");
                // The locale taken from the OS in the constructor is normally present already.
                // This covers a source that set it to empty.
                if (locale.isEmpty())
                        set("locale", Dictionary.getLocale());
                
                // fileencoding
                String encoding = get("fileencoding");
                if (encoding.isEmpty())
                        set("fileencoding", "UTF-8");
                
                // showcdm
                String showcdm = get("showcdm");
                // Without a visible GUI the CDM output defaults to stdout; with a GUI it defaults
                // to off.
                if (showcdm.isEmpty()) {
                        set("showcdm", isGUIVisible() ? "false" : "true");
                }
                
                return;
        }
        
        /**
        * Sets the application title based on the current context settings.
        */
        public void setTitle()
        {
                set("title", GUIDictionary.getInstance().getMessage("Vision Hardware Diagnostics") + " " + About.getInstance().getVersion() + (isModeRepair() ? " [repair]" : "") + (isModeDebug() ? " [debug]" : ""));
                // " [repair]" is also added for mode "any", because isModeRepair() accepts it.
                return;
        }
        
        /**
        * Setup the context to repair mode.
        */
        public void setRepairMode()
        {
                set("mode", "repair");
                setTitle();
                System.out.println("switched to repair mode");
                return;
        }
        
        /**
        * Setup the context to customer mode.
        */
        public void setCustomerMode()
        {
                set("mode", "customer");
                setTitle();
                System.out.println("switched to customer mode");
                return;
        }
        
        /**
        * Setup the context to repair mode and enables 'debug' attribute.
        */
        public void setDebugMode()
        {
                set("mode", "repair");
                set("debug", "true");
                setTitle();
                System.out.println("switched to debug and repair mode");
                return;
        }
        
        /**
        * Prints to string the current attributes stored in the context.
        * @return the printed string representing the context content
        */
        public String toString()
        {
                StringBuilder sb = new StringBuilder();
                List<String> key_list = new ArrayList<String>(keySet());
                Collections.sort(key_list);
                for (String key : key_list) {
                        sb.append(key + " = '" + get(key) + "'" + System.getProperty("line.separator"));
                }
                return (sb.toString());
        }
        
        /**
        * Prints the current attributes stored in the context to a file starting
        * fresh and overwriting possible old content.
        */
        public void toFile()
        {
                try {
                        // false truncates any earlier context file. Any failure is only printed to
                        // stderr and never thrown.
                        OutputStream fos = new FileOutputStream(context_filename, false);
                        PrintStream ps = new PrintStream(fos);
                        ps.println("CONTEXT");
                        ps.println("");
                        ps.println("" + this);
                        ps.close();
                        fos.close();
                }
                catch (Exception ex) {
                        System.err.println(ex.getMessage());
                }
                
                return;
        }
        
        /**
        * Retrieves the number of loops stored in the context.
        * @return the number of loops
        */
        public int getLoop()
        {
                // Unlike checkIntegrity, bad or negative values fall back to 1 instead of
                // throwing. 0 is returned as is.
                String loops = get("loops");
                if (loops.isEmpty())
                        return (1);
                else {
                        int loop_count = 1;
                        try {
                                loop_count = Integer.parseInt(loops);
                        }
                        catch (NumberFormatException ex) {
                                return (1);
                        }
                        if (loop_count < 0)
                                return (1);
                        else
                                return (loop_count);
                }
        }
        
        /**
        * Finds whether the GUI is visible, that is, not being set to "none" by
        * some means.
        * @return whether the GUI is visible.
        */
        public boolean isGUIVisible()
        {
                return (!get("gui").equalsIgnoreCase("none"));
        }
        
        /**
        * Finds whether the partial mode of GUI is enabled. It is enabled by default
        * if no related attribute exists or if it's set to 'partial' explicitly.
        * @return whether the partial mode of GUI is selected.
        */
        public boolean isGUIPartial()
        {
                // An empty gui counts as partial here. After checkIntegrity an empty gui has been
                // replaced by "full".
                String option = get("gui");
                return ((option.isEmpty()) || option.equalsIgnoreCase("partial"));
        }
        
        /**
        * Returns whether the full mode of GUI is enabled, which is the case when
        * the related attribute is found set to 'full', otherwise it is false.
        * @return whether the full mode of GUI is enabled.
        */
        public boolean isGUIFull()
        {
                return (get("gui").equalsIgnoreCase("full"));
        }
        
        /**
        * Specifies whether the customer mode of operation is the one currently enabled.
        * @return whether the customer mode of operation is selected.
        */
        public boolean isModeCustomer()
        {
                String option = get("mode");
                // For "any", both isModeCustomer() and isModeRepair() return true. The same
                // applies to online and offline.
                return ((option.isEmpty()) || option.equalsIgnoreCase("customer") || option.equalsIgnoreCase("any"));
        }
        
        /**
        * Specifies whether the repair mode of operation is the one currently
        * enabled.
        * @return whether the repair mode of operation is selected.
        */
        public boolean isModeRepair()
        {
                String option = get("mode");
                return (option.equalsIgnoreCase("repair") || option.equalsIgnoreCase("any"));
        }
        
        /**
        * Specifies whether the online mode of operation is the one currently
        * enabled.
        * @return whether the online mode of operation is selected.
        */
        public boolean isModeOnline()
        {
                String option = get("environment");
                return ((option.isEmpty()) || option.equalsIgnoreCase("online") || option.equalsIgnoreCase("any"));
        }
        
        /**
        * Specifies whether the offline mode of operation is the one currently
        * enabled.
        * @return whether the offline mode of operation is selected.
        */
        public boolean isModeOffline()
        {
                String option = get("environment");
                return (option.equalsIgnoreCase("offline") || option.equalsIgnoreCase("any"));
        }
        
        /**
        * Finds whether debug mode is selected
        * @return whether debug mode is selected
        */
        public boolean isModeDebug()
        {
                return (get("debug").equalsIgnoreCase("true"));
        }
        
        /**
        * Finds whether being set to full screen
        * @return whether being set to full screen
        */
        public boolean isScreenMaximized()
        {
                return (get("maximize").equalsIgnoreCase("true"));
        }
        
        /**
        * Specifies whether the CDM low level output (communications) should be
        * shown to the standard output screen.
        * @return whether so to do
        */
        public boolean showCDMOutput()
        {
                // Anything other than "false", including an empty value, enables the output.
                return (!get("showcdm").equalsIgnoreCase("false"));
        }
        
        /**
        * Retrieves the current context file name
        * @return the actual file name of the context file
        */
        public String getFilename()
        {
                return (context_filename);
        }
        
        /**
        * Main constructor reads the configuration file to get the defined attributes and parses the given command line options.
        */
        private Context(String[] args)
        {
                // The OS locale comes first, so configuration.xml, the user configuration or the
                // CLI can override it.
                String locale = Dictionary.getLocaleFromOS();
                set("localedefault", locale);
                set("locale", locale);
                
                // Read initialization attributes from the configuration file
                try {
                        for (String attribute : CONFIGURATION.getInstance().getAttributeList()) {
                                set(attribute, CONFIGURATION.getInstance().getAttributeValue(attribute));
                        }
                }
                catch (Exception ex) {
                        // Any failure while reading configuration.xml is reported as this single
                        // error, and the original message is not kept.
                        throw new InvalidIniFileException("ERROR: missing or unreadable configuration.xml file");
                }
                
                // Read parameter attributes from CLI and USER configuration and override existing ones
                vision.controller.CLI.instance(this.get("ExecutableName"), args);
                
                // CLI is a plain HashMap, so a missing -conf option yields null here. In that case
                // the configuration file entry is used.
                String user_configuration_filename = vision.controller.CLI.instance().get("userconfiguration"); // option, not backup
                if (user_configuration_filename == null)
                        user_configuration_filename = get("UserConfiguration");
                
                // Context.get() returns "" for a missing entry, so both the absent and the empty
                // cases end up as null.
                if (user_configuration_filename.isEmpty())
                        user_configuration_filename = null; //This is still possible if someone defines an empty entry in the configuration file
                vision.controller.UserConfiguration.instance(user_configuration_filename, null);
                
                // User configuration values override configuration.xml. The CLI values copied next
                // override both.
                Iterator<String> it = vision.controller.UserConfiguration.instance().keySet().iterator();
                while (it.hasNext()) {
                        String key = it.next();
                        set(key.toLowerCase(), vision.controller.UserConfiguration.instance().get(key));
                }
                
                // CLI takes priority over user configuration File
                it = vision.controller.CLI.instance().keySet().iterator();
                while (it.hasNext()) {
                        String key = it.next();
                        set(key.toLowerCase(), vision.controller.CLI.instance().get(key));
                }
                
                // Runs after all three sources are merged, so variables in values from any of them
                // are expanded.
                resolveEnvironmentVariables();
                
                // Top application directory: for use with relative paths
                String topdir = "";
                try {
                        File cwd = new File(".");
                        // topdir is the current directory at startup, which can differ from
                        // workdir.
                        topdir = cwd.getCanonicalPath();
                        if (!topdir.endsWith(File.separator)) {
                                topdir = topdir + File.separator;
                        }
                }
                catch (IOException ex) { }
                set("topdir", topdir);
                
                // Defaults and path fixes must be applied before the workdir is used for
                // context_filename and before the locale is passed to Dictionary.
                checkIntegrity();
                
                // workdir already ends with a separator, for example "/home/u/logs/context.txt".
                context_filename = get("workdir") + "context.txt";
                
                Dictionary.setLocale(get("locale"));
                
                // For debug only: dump to disk
                if (isModeDebug())
                        toFile();
                
                return;
        }
        
        /**
        * Static instance (singleton) of the context.
        */
        private static Context instance = null;
        
        /**
        * Filename of the context where it is stored.
        */
        private String context_filename = null;
        
        private static final long serialVersionUID = 1L;
        
        // ---------------------------------------------------------------
        // Test and Debug section
        // ---------------------------------------------------------------
        public static void main(String[] args)
        {
                // checkIntegrity also runs inside the constructor. Running it again leaves
                // absolute paths and already set defaults unchanged.
                Context.instance().checkIntegrity();
                System.out.println(Context.instance());
                Context.instance().toFile();
        }
}
