/*
 * Turns command-line arguments into a string map that is kept as one shared static instance. The
 * instance(name, args) method parses a fresh copy and replaces the stored one, and instance()
 * hands it back later. The constructor first scans for help or version requests, which print
 * output and throw GracefulExitException. It then splits each argument at its first '=', matches
 * the option name ignoring case, checks the allowed values and stores the result under a fixed
 * key. Device selections are also appended to TestScope.LIST. An unknown option throws
 * IllegalArgumentException unless it starts with '+'.
 */
package vision.controller;

import java.util.HashMap;

import vision.common.files.About;
import vision.common.files.GracefulExitException;
import vision.common.files.Trace;

/**
* Implements CLI standard-based options which are stored in a hash map.
* Known options are stored under fixed lower case names without the leading dash;
* options given with a leading '+' are stored without the '+'.
*
*  Usage:
*  first call instance(app_name, args)
*  afterwards, retrieve value using 'string key';
*
*/
@SuppressWarnings("serial")
public class CLI extends HashMap<String, String> {
        
        /**
         * The static field is assigned only after the constructor returns, so a parse that throws
         * (bad option, help, version) leaves the previously stored instance in place.
         */
        public static synchronized CLI instance(String application_name, String[] args)
        {
                instance = new CLI(application_name, args);
                return (instance);
        }
        
        public static synchronized CLI instance()
        {
                // When nothing has been parsed yet, an empty argument list is parsed under the
                // default name, which gives a map with no entries.
                if (instance == null)
                        instance("hpvhd", new String[0]);
                
                return (instance);
        }
        
        private CLI(String application_name, String args[])
        {
                Trace.print("parse command line =");
                for (String arg : args)
                        Trace.print(" " + arg);
                Trace.println(".");
                
                // The app_name field already holds its default from its initializer, so an
                // argument that is null or empty keeps that default for the usage and error text.
                if (application_name != null && (!application_name.isEmpty())) // CLI usage has precedence over fixed value
                        app_name = application_name;
                
                String see_usage = "Type " + app_name + " -help for usage information.";
                // This runs before any validation, so "-mode=bogus -help" prints the usage text
                // instead of failing on the bad mode.
                handleHelpRequests(args); //before caring/torturing about puny usage issues
                
                // Arguments are handled in order, and a repeated option overwrites the earlier
                // value. Because of this, -decode-wid is accepted only when -debug came earlier in
                // the list and a value is given. Otherwise it drops through to the '+' check and
                // is rejected as an invalid option.
                for (String arg : args) {
                        // Options may be passed as "XXXX = YYYY", so split on "=" and trim
                        String[] pair = arg.split("=", 2);
                        String option = pair[0].trim();
                        // Without an '=' the value stays empty, so the options that need a value
                        // report it as missing or invalid, e.g. "-mode" alone reports value ''.
                        String value = "";
                        if (pair.length > 1)
                                value = pair[1].trim();
                        
                        // Flag options ignore any value they are given: "-debug=false" still
                        // stores "true".
                        if (option.equalsIgnoreCase("-debug") || option.equalsIgnoreCase("-dbg")) {
                                put("debug", "true");
                        }
                        else
                                if (option.equalsIgnoreCase("-maximize") || option.equalsIgnoreCase("-max")) {
                                        put("maximize", "true");
                                }
                                else
                                        if (option.equalsIgnoreCase("-mode")) {
                                                // The check ignores case but stores the value as
                                                // typed, so "-mode=REPAIR" stores "REPAIR", and
                                                // anything that reads the entry must compare without
                                                // regard to case.
                                                if (value.equalsIgnoreCase("customer") || value.equalsIgnoreCase("repair") || value.equalsIgnoreCase("any")) {
                                                        put("mode", value);
                                                }
                                                else {
                                                        throw new IllegalArgumentException("ERROR: missing or invalid value '" + value + "' for option -mode. " + see_usage);
                                                }
                                        }
                                        else
                                                if (option.equalsIgnoreCase("-environment") || option.equalsIgnoreCase("-env")) {
                                                        if (value.equalsIgnoreCase("online") || value.equalsIgnoreCase("offline") || value.equalsIgnoreCase("any")) {
                                                                put("environment", value);
                                                        }
                                                        else {
                                                                throw new IllegalArgumentException("ERROR: missing or invalid value '" + value + "' for option -environment. " + see_usage);
                                                        }
                                                }
                                                else
                                                        if (option.equalsIgnoreCase("-gui")) {
                                                                if (value.equalsIgnoreCase("full") || value.equalsIgnoreCase("partial") || value.equalsIgnoreCase("none")) {
                                                                        put("gui", value);
                                                                }
                                                                else {
                                                                        throw new IllegalArgumentException("ERROR: missing or invalid value '" + value + "' for option -gui. " + see_usage);
                                                                }
                                                        }
                                                        else
                                                                if (option.equalsIgnoreCase("-conf")) {
                                                                        // The file name is stored under "userconfiguration",
                                                                        // not under the option's own name, and the path is
                                                                        // neither checked nor resolved here.
                                                                        if (value.isEmpty())
                                                                                throw new IllegalArgumentException("ERROR: missing value for option -conf.");
                                                                        put("userconfiguration", value);
                                                                }
                                                                else
                                                                        if (option.equalsIgnoreCase("-devices") || option.equalsIgnoreCase("-dev")) {
                                                                                if (value.isEmpty())
                                                                                        throw new IllegalArgumentException("ERROR: missing value for option -devices. " + see_usage);
                                                                                // Any of these three words sets a listing request
                                                                                // instead of selecting devices, so a device
                                                                                // literally named "list" cannot be selected this
                                                                                // way.
                                                                                if (value.equalsIgnoreCase("?") || value.equalsIgnoreCase("help") || value.equalsIgnoreCase("list")) {
                                                                                        put("list-devices-params", "true");
                                                                                }
                                                                                else {
                                                                                        parseDevices(value);
                                                                                }
                                                                        }
                                                                        else
                                                                                if (option.equalsIgnoreCase("-workdir") || option.equalsIgnoreCase("-wd")) {
                                                                                        // The path is stored as given; whether the directory
                                                                                        // exists is not checked here.
                                                                                        if (value.isEmpty())
                                                                                                throw new IllegalArgumentException("ERROR: missing path value for option -workdir. " + see_usage);
                                                                                        put("workdir", value);
                                                                                }
                                                                                else
                                                                                        if (option.equalsIgnoreCase("-loops") || option.equalsIgnoreCase("-loop")) {
                                                                                                // The loop count is stored as text without checking
                                                                                                // that it is a number.
                                                                                                if (value.isEmpty())
                                                                                                        throw new IllegalArgumentException("ERROR: missing value for option -loops.");
                                                                                                put("loops", value);
                                                                                        }
                                                                                        else
                                                                                                if (option.equalsIgnoreCase("-results") || option.equalsIgnoreCase("-res")) {
                                                                                                        if (value.isEmpty())
                                                                                                                throw new IllegalArgumentException("ERROR: missing value for option -results. " + see_usage);
                                                                                                        put("results", value);
                                                                                                }
                                                                                                else
                                                                                                        if (option.equalsIgnoreCase("-showcdm")) {
                                                                                                                // A bare -showcdm means "true". Any given value is
                                                                                                                // stored unchanged, so "-showcdm=maybe" is kept as
                                                                                                                // "maybe".
                                                                                                                if (value.isEmpty())
                                                                                                                        put("showcdm", "true");
                                                                                                                else
                                                                                                                        put("showcdm", value);
                                                                                                        }
                                                                // DEBUG/TEST: arbitrary entries can be defined from command line using a leading '+'
                                                                else
                                                                        if (option.equalsIgnoreCase("-decode-wid") && "true".equals(get("debug")) && (!value.isEmpty()))
                                                                                put("decode-wid", value);
                                                                        else
                                                                                if (option.startsWith("+"))
                                                                                        put(option.substring(1), value); // store without leading '+'
                                                                                else
                                                                                        throw new IllegalArgumentException("ERROR: invalid option '" + option + "'. " + see_usage);
                }
                
                // Traces the accumulated test scope once every argument has been accepted.
                Trace.println("" + TestScope.LIST);
                return;
        }
        
        /**
         * Each call overwrites the single "testscope" entry but appends to TestScope.LIST. With
         * "-devices=HDD -devices=ODD", "testscope" ends up as "ODD" while the list holds both
         * values. Nothing in this class clears the list, so it also keeps entries from earlier
         * parses.
         */
        public void parseDevices(String value)
        {
                put("testscope", value); //old user configuration and engine still use a single entry.
                TestScope.LIST.add(value);
        }
        
        /**
         * The first argument that is a help or version request wins. Output is printed, and the
         * GracefulExitException thrown then ends the constructor before any other argument is
         * validated.
         */
        private void handleHelpRequests(String[] args)
        {
                // Help requests are accepted in several forms, including "--XXXX"
                for (String arg : args) {
                        // Only the text before the first '=' is used, so "-help=x" still counts as
                        // a help request.
                        String[] pair = arg.split("=");
                        String option = pair[0].trim();
                        
                        if (isHelp(option)) {
                                printUsage();
                                throw new GracefulExitException();
                        }
                        if (isVersion(option)) {
                                printVersion();
                                throw new GracefulExitException();
                        }
                }
        }
        
        /**
         * Matching ignores case and accepts dash, double-dash, slash and bare forms, so "HELP",
         * "/?" and "usage" all print usage.
         */
        private boolean isHelp(String option)
        {
                return
                        option.equalsIgnoreCase("--help") ||
                        option.equalsIgnoreCase("-help") ||
                        option.equalsIgnoreCase("-h") ||
                        option.equalsIgnoreCase("-?") ||
                        option.equalsIgnoreCase("/help") ||
                        option.equalsIgnoreCase("/h") ||
                        option.equalsIgnoreCase("/?") ||
                        option.equalsIgnoreCase("help") ||
                        option.equalsIgnoreCase("h") ||
                        option.equalsIgnoreCase("?") ||
                        option.equalsIgnoreCase("/usage") ||
                        option.equalsIgnoreCase("-usage") ||
                        option.equalsIgnoreCase("usage");
        }
        
        /**
         * Only single-dash forms are recognised. "--version" does not match here, so it is later
         * rejected as an invalid option.
         */
        private boolean isVersion(String option)
        {
                return
                        option.equalsIgnoreCase("-version") ||
                        option.equalsIgnoreCase("-ver") ||
                        option.equalsIgnoreCase("-v");
        }
        
        /**
         * Starred values mark the defaults shown to the user. This class itself stores nothing for
         * an option that is absent.
         */
        private void printUsage()
        {
                System.out.println(
                        "HP Vision Hardware Diagnostics" + ln +
                        ln +
                        "Usage: " + app_name + " [<option>]*" + ln +
                        " where <option> may be:" + ln +
                        " -help|?                    : print this help and exit." + ln +
                        " -version                   : print version and exit." + ln +
                        " -mode=customer*|repair|any : specify user mode." + ln +
                        " -env=online*|offline|any   : specify environment mode." + ln +
                        " -gui=full*|partial|none    : disable or set GUI mode." + ln +
                        " -devices=<device>[:<test>[:...]][,...]|<script>: specify which devices, tests" + ln +
                        "                              or scripts to test, execute or run." + ln +
                        " -devices=help|?            : print list of supported devices and scripts." + ln +
                        " -conf=<filename>           : specify user configuration file." + ln +
                        " -workdir=<path>            : specify working and logging directory" + ln +
                        " -results=<filename>        : specify results filename in workdir" + ln +
                        " -loops=<integer>           : specify number of test loops." + ln +
                        " -maximize                  : use full screen GUI" + ln +
                        " -showcdm=true*|false       : toggle CDM output to stdout" + ln
                        );
        }
        
        private void printVersion()
        {
                System.out.println(About.getInstance().getFullVersion());
        }
        
        /**
         * Read and written only through the synchronized static instance methods.
         */
        private static CLI instance = null;
        private String app_name = "hpvhd";
        /**
         * The platform line separator, used to build the usage text so it prints with native line
         * endings.
         */
        private final static String ln = System.getProperty("line.separator");
        
        private static final long serialVersionUID = 1L;
        
        // ---------------------------------------------------------------
        // Test and Debug section
        // ---------------------------------------------------------------
        public static void main(String[] args)
        {
                // Shows spaces around '=', two -devices options adding to TestScope.LIST, and a
                // '+' entry stored as key "NewConfigEntry" with value "0_0".
                CLI.instance("hpvhd.bin", new String[]{"-mode = customer", "-gui=full", "-devices=HDD,CPU:cpu_speed_test:cpu_test2", "-devices=ODD", "+NewConfigEntry=0_0"});
                System.out.println("configuration from cli: " + CLI.instance());
                System.out.println("" + TestScope.LIST);
                
                // The empty name keeps the default "hpvhd". The -help request then prints usage
                // and throws GracefulExitException, which ends main.
                CLI.instance("", new String[]{"-help"});
        }
}
