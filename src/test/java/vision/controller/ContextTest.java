/*
 * Builds the Context in this JVM from full command lines. It checks which options are rejected and
 * with what message, how accepted values reach the getters, which defaults and workdir-relative
 * paths are derived, and the order of precedence between configuration.xml, the -conf INI file and
 * + entries on the command line. Each call passes its own complete argument list, so one test's
 * options are not reused by the next.
 */
package vision.controller;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vision.MainProcess;
import vision.common.files.InvalidIniFileException;

/** Command-line options (CLI) and the integrity rules of the Context built from them. */
class ContextTest {
  @TempDir
  static Path tmp;

  /**
   * Canonical path with a trailing separator, the form that the Context stores for workdir.
   */
  private static String workdir() throws Exception {
    return tmp.toFile().getCanonicalPath() + File.separator;
  }

  /**
   * Puts -gui=none and a valid workdir first, so that only the options under test can fail. The
   * rejection must be a RuntimeException whose message starts with ERROR: and contains the
   * expected text.
   */
  private static void assertRejected(String expected, String... args) {
    String[] all = new String[args.length + 2];
    all[0] = "-gui=none";
    all[1] = "-workdir=" + tmp;
    System.arraycopy(args, 0, all, 2, args.length);
    RuntimeException ex = assertThrows(RuntimeException.class, () -> MainProcess.context(all), String.join(" ", args));
    assertTrue(ex.getMessage().startsWith("ERROR: ") && ex.getMessage().contains(expected),
        String.join(" ", args) + " -> " + ex.getMessage());
  }

  @Test
  void invalidOrMissingOptionValuesAreRejected() {
    assertRejected("invalid value 'boss' for option -mode", "-mode=boss");
    // -env is accepted as -environment, and the error message names the long form.
    assertRejected("missing or invalid value '' for option -environment", "-env=");
    assertRejected("invalid value 'half' for option -gui", "-gui=half");
    assertRejected("missing value for option -devices", "-devices=");
    assertRejected("missing value for option -conf", "-conf=");
    // An option with no '=' counts as missing, just like an empty value.
    assertRejected("missing value for option -loops", "-loops");
    assertRejected("missing value for option -results", "-results=");
    assertRejected("missing path value for option -workdir", "-workdir=");
    assertRejected("invalid option '-bogus'", "-bogus=1");
    // A bare word without a leading dash is rejected as well.
    assertRejected("invalid option 'stray'", "stray");
    // a failure identifier is only decoded in debug mode, and -debug has to come first
    assertRejected("invalid option '-decode-wid'", "-decode-wid=0G8421-DAQDAQ-KRQ421-Q4J803");
    assertRejected("invalid option '-decode-wid'", "-decode-wid=0G8421-DAQDAQ-KRQ421-Q4J803", "-debug");
  }

  @Test
  void acceptedOptionsReachTheContext() throws Exception {
    // Option values are matched without regard to case (NONE, Repair). A + entry is trimmed on
    // both sides of '=', and its name is then looked up without regard to case.
    Context c = MainProcess.context("-gui=NONE", "-workdir=" + tmp, "-mode=Repair", "-env=offline", "-debug",
        "-decode-wid=0G8421-DAQDAQ-KRQ421-Q4J803", "+My_Entry = some value", "-loops=3", "-showcdm=false");
    assertFalse(c.isGUIVisible());
    assertTrue(c.isModeRepair() && !c.isModeCustomer());
    assertTrue(c.isModeOffline() && !c.isModeOnline());
    assertTrue(c.isModeDebug());
    assertEquals("0G8421-DAQDAQ-KRQ421-Q4J803", c.get("decode-wid"));
    assertEquals("some value", c.get("my_entry"));
    assertEquals("some value", c.get("MY_ENTRY"));
    // getLoop returns the -loops value as an int.
    assertEquals(3, c.getLoop());
    assertFalse(c.showCDMOutput());
  }

  @Test
  void integrityChecksRejectBadLoopsAndDeviceDefinitionPaths() {
    // Loops must be a non-negative number; -1 fails just as a non-number does.
    assertRejected("invalid 'x' value for loops option", "-loops=x");
    assertRejected("invalid '-1' value for loops option", "-loops=-1");
    // A relative AllDevices or AllScripts value is resolved under dd, and the resulting folder
    // must exist.
    assertRejected("invalid 'dd" + File.separator + "nothere' path to all devices definitions", "+AllDevices=nothere");
    assertRejected("invalid 'dd" + File.separator + "nothere' path to all scripts definitions", "+AllScripts=nothere");
  }

  @Test
  void integrityDefaultsAndPathsInTheWorkdir() throws Exception {
    // Only -results is given, so every other entry takes its default.
    Context c = MainProcess.context("-gui=none", "-workdir=" + tmp, "-results=r.txt");
    assertEquals(workdir(), c.get("workdir"));
    // A relative results path is placed in the workdir, and so is the lock file.
    assertEquals(workdir() + "r.txt", c.get("results"));
    assertEquals(workdir() + "hpvhd.lock", c.get("lockfile"));
    assertEquals("customer", c.get("mode"));
    assertEquals("1", c.get("loops"));
    assertTrue(c.showCDMOutput(), "CDM output is shown without GUI");

    String absolute = tmp.resolve("abs.txt").toString();
    c = MainProcess.context("-gui=partial", "-workdir=" + tmp.resolve("missing"), "-results=" + absolute);
    assertEquals(new File(".").getCanonicalPath() + File.separator, c.get("workdir"), "missing workdir falls back to CWD");
    // An absolute results path is kept as given.
    assertEquals(absolute, c.get("results"));
    assertFalse(c.showCDMOutput(), "CDM output is hidden under a GUI");
  }

  @Test
  void userConfigurationOverridesConfigurationXmlAndCommandLineOverridesBoth() throws Exception {
    Path conf = tmp.resolve("user.ini");
    Files.writeString(conf, "[HPVHD]\nstorage_test_folder=/from/conf\nMaxResultsSize=7\nOnlyInConf=yes\n");
    // storage_test_folder is set both in the conf file and on the command line, and the command
    // line wins.
    Context c = MainProcess.context("-gui=none", "-workdir=" + tmp, "-conf=" + conf, "+storage_test_folder=/from/cli");
    assertEquals("/from/cli", c.get("storage_test_folder"));
    // Entries that only the conf file sets still come through, and their lookup ignores case.
    assertEquals("7", c.get("MaxResultsSize"));
    assertEquals("yes", c.get("onlyinconf"));
    // Neither of the other sources sets ConfigurationExe, so its value comes from
    // configuration.xml.
    assertEquals("stubs/Configuration.exe", c.get("ConfigurationExe"), "configuration.xml entry");

    c = MainProcess.context("-gui=none", "-workdir=" + tmp);
    assertEquals("/tmp", c.get("storage_test_folder"), "hpvhd.ini is the default user configuration");

    // With no section header, the file is not a valid INI file, and building the Context throws.
    Files.writeString(conf, "storage_test_folder=/x\n");
    assertThrows(InvalidIniFileException.class, () -> MainProcess.context("-gui=none", "-workdir=" + tmp, "-conf=" + conf));
  }
}
