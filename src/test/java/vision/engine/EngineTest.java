/*
 * Checks how TEST.preProcess turns a scenario into the list of tests to run: mode filters, missing
 * executables, Exists XPaths, IF/THEN/ELSE, CONDITION operators, and substitution of #XPATH# and
 * $VAR{}$ in arguments. It also feeds CDM fixed text streams to check how the protocol lines
 * decide the end of a test, pass or fail, the error code and the log message parameters. One
 * Context is built for the class, with a storage_test_folder entry that the substitution test
 * reads.
 */
package vision.engine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import vision.MainProcess;
import vision.common.device_tables.ActualDeviceTables2;
import vision.common.localization.LogMessageDictionary;

/** Scenario pre-processing (filters, conditions, variables) and the CDM protocol of the diagnostics. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // a CDM that never ends hangs
class EngineTest {
  @TempDir
  static Path tmp;

  /**
   * A stub executable that exists in the repo, so tests whose FileName must exist are kept.
   */
  static final String EXE = "stubs/diagnostics/processor/processor.exe";
  /**
   * Resolves to a non-empty value in the discovered device tables (checked below), so Exists
   * passes and #XPATH# gets a value.
   */
  static final String MEM = "CONFIGURATION/TABLE[@NAME='memory']/INSTANCE[1]/PROPERTY[@NAME='TotalSize']/VALUE";
  /**
   * No table has this name, so Exists fails and the XPath gives empty text.
   */
  static final String NONE = "CONFIGURATION/TABLE[@NAME='nothere']/INSTANCE[1]";
  /**
   * T is true because pom.xml is in the working directory, the repo root; F is false because no
   * file of that name is there.
   */
  static final String T = "<CONDITION FileExists='pom.xml'/>", F = "<CONDITION FileExists='nothere'/>";

  @BeforeAll
  static void context() {
    MainProcess.context("-gui=none", "-workdir=" + tmp, "+storage_test_folder=/from/cli");
  }

  /**
   * Each leaf passes its own name as -subtest, which is the value the subtest filter of preProcess
   * matches.
   */
  private static String leaf(String name, String more) {
    return "<TEST Name='" + name + "' FileName='" + EXE + "' Arguments='-subtest=" + name + "' " + more + "/>";
  }

  private static List<String> names(TestBase scenario) {
    return scenario.getTests().stream().map(t -> t.getAttributeValue("Name")).toList();
  }

  private static boolean eval(String xml) throws Exception {
    return new CONDITION(xml).evaluate();
  }

  private static String op(String operator, String... conditions) {
    return "<CONDITION Operator='" + operator + "'>" + String.join("", conditions) + "</CONDITION>";
  }

  @Test
  void preProcessFiltersModesFilesExistsAndResolvesVariables() throws Exception {
    TEST mts = new TEST("<TEST Name='root'>"
        + "<TEST Name='plain' FileName='" + EXE + "' Arguments='-subtest=cpu_info -min_cores=1'/>"
        + leaf("repair", "RepairOnly='true'") + leaf("customer", "CustomerOnly='true'")
        + leaf("online", "OnlineOnly='true'") + leaf("offline", "OfflineOnly='true'") + leaf("debug", "DebugOnly='true'")
        + "<TEST Name='group' RepairOnly='true'>" + leaf("in_group", "") + "</TEST>"
        + "<TEST Name='no_exe' FileName='stubs/diagnostics/nothere/nothere.exe' Arguments='-subtest=no_exe'/>"
        + leaf("exists", "Exists=\"" + MEM + "\"") + leaf("missing", "Exists=\"" + NONE + "\"")
        + "<TEST Name='vars' FileName='" + EXE + "' Arguments=\"-subtest=vars -kb=#XPATH#" + MEM
        + "#XPATH# -folder=$VAR{storage_test_folder}$ -none=$VAR{not_set}$\"/>"
        + "<TEST Name='no_xpath' FileName='" + EXE + "' Arguments=\"-subtest=no_xpath -kb=#XPATH#" + NONE + "#XPATH#\"/>"
        + "<TEST Name='open_xpath' FileName='" + EXE + "' Arguments=\"-subtest=open_xpath -kb=#XPATH#" + MEM + "\"/>"
        + "</TEST>");
    ArrayList<String> none = new ArrayList<>();
    // The first call keeps the CustomerOnly and OnlineOnly tests; the second keeps the RepairOnly
    // and OfflineOnly ones and the children of a RepairOnly group. Both calls drop DebugOnly
    // outside debug mode, the test with a missing executable, the failing Exists, and the two
    // tests whose #XPATH# gives nothing or is never closed.
    assertEquals(List.of("plain", "customer", "online", "exists", "vars"), names(mts.preProcess(true, false, true, false, none)));
    assertEquals(List.of("plain", "repair", "offline", "in_group", "exists", "vars"),
        names(mts.preProcess(false, true, false, true, none)));
    // A non-empty list keeps only tests whose -subtest value is in it, ignoring case (CPU_INFO
    // matches cpu_info), even with every mode flag set.
    assertEquals(List.of("plain", "exists"),
        names(mts.preProcess(true, true, true, true, new ArrayList<>(List.of("CPU_INFO", "exists")))), "by -subtest");

    // Index 4 is vars in the first list above.
    TEST vars = mts.preProcess(true, false, true, false, none).getTests().get(4);
    String kb = ActualDeviceTables2.getInstance().getData(MEM);
    assertFalse(kb.isEmpty());
    // #XPATH#…#XPATH# becomes the table value and $VAR{}$ becomes the Context entry; an unset
    // variable becomes empty.
    assertEquals("-subtest=vars -kb=" + kb + " -folder=/from/cli -none=", vars.getAttributeValue("Arguments"));

    try {
      // DebugOnly tests follow the debug mode of the Context, not a preProcess argument.
      MainProcess.context("-gui=none", "-workdir=" + tmp, "-debug");
      assertEquals(List.of("plain", "customer", "online", "debug", "exists", "vars"),
          names(mts.preProcess(true, false, true, false, none)));
    } finally {
      // Restores the class Context so that other tests see storage_test_folder again and no debug
      // mode.
      context();
    }
  }

  @Test
  void ifThenElseChoosesTheBranch() throws Exception {
    String then_else = "<THEN>" + leaf("then", "") + "</THEN><ELSE>" + leaf("else", "") + "</ELSE></IF></TEST>";
    // A null subtest list is accepted and filters nothing.
    assertEquals(List.of("then"), names(new TEST("<TEST><IF>" + T + then_else).preProcess(true, false, true, false, null)));
    assertEquals(List.of("else"), names(new TEST("<TEST><IF>" + F + then_else).preProcess(true, false, true, false, null)));
    // A false condition with no ELSE leaves no tests.
    assertEquals(List.of(), names(new TEST("<TEST><IF>" + F + "<THEN>" + leaf("then", "") + "</THEN></IF></TEST>")
        .preProcess(true, false, true, false, null)));
  }

  @Test
  void conditionOperators() throws Exception {
    assertTrue(eval(T));
    assertFalse(eval(F));
    assertTrue(eval("<CONDITION FileNotExists='nothere'/>"));
    assertFalse(eval("<CONDITION FileNotExists='pom.xml'/>"));
    // (T,F) and (F,T) share a column because every operator in the table is symmetric.
    String[][] cases = { // operator, then results for (T,T), (T,F), (F,F)
        {"AND", "true", "false", "false"}, {"OR", "true", "true", "false"}, {"NAND", "false", "true", "true"},
        {"NOR", "false", "false", "true"}, {"XOR", "false", "true", "false"}};
    for (String[] c : cases) {
      assertEquals(Boolean.parseBoolean(c[1]), eval(op(c[0], T, T)), c[0] + " T T");
      assertEquals(Boolean.parseBoolean(c[2]), eval(op(c[0], T, F)), c[0] + " T F");
      assertEquals(Boolean.parseBoolean(c[2]), eval(op(c[0], F, T)), c[0] + " F T");
      assertEquals(Boolean.parseBoolean(c[3]), eval(op(c[0], F, F)), c[0] + " F F");
    }
    assertFalse(eval(op("NOT", T)));
    assertTrue(eval(op("NOT", F)));
    assertTrue(eval(op("AND", op("OR", F, T), op("NOT", F))));
    // An unknown operator evaluates to false and does not raise an error.
    assertFalse(eval(op("MAYBE", T)));
    // Conditions built from a boolean evaluate to that value.
    assertTrue(new CONDITION(true).evaluate());
    assertFalse(new CONDITION(false).evaluate());
  }

  @Test
  void conditionsOnIniFilesAndDiscoveredDevices() throws Exception {
    Path ini = tmp.resolve("c.ini"), ini16 = tmp.resolve("c16.ini");
    Files.writeString(ini, "[Flags]\nmode = repair\n");
    Files.write(ini16, "[Flags]\nmode=repair\n".getBytes(StandardCharsets.UTF_16));
    String iniCondition = "<CONDITION IniAttributeValue='%s' Section='flags' Attribute='mode' Value='%s' %s/>";
    // The section name ignores case, and the value in the file and the expected value are both
    // trimmed before they are compared.
    assertTrue(eval(String.format(iniCondition, ini, " repair ", "")));
    assertFalse(eval(String.format(iniCondition, ini, "customer", "")));
    // A missing file makes the condition false and does not throw.
    assertFalse(eval(String.format(iniCondition, tmp.resolve("none.ini"), "repair", "")));
    // UTF='16' reads the file as UTF-16; the BOM that UTF_16 writes sets the byte order.
    assertTrue(eval(String.format(iniCondition, ini16, "repair", "UTF='16'")));

    String device = "<CONDITION DeviceSpecified='%s'><PROPERTY NAME='%s'><VALUE>%s</VALUE></PROPERTY></CONDITION>";
    // True only when the named device's table has that property with that value; a different
    // value, property or device gives false.
    assertTrue(eval(String.format(device, "memory", "Description", "System Memory")));
    assertFalse(eval(String.format(device, "memory", "Description", "Video Memory")));
    assertFalse(eval(String.format(device, "memory", "Vendor", "System Memory")));
    assertFalse(eval(String.format(device, "nothere", "Description", "System Memory")));
  }

  /**
   * waitForEndOfTest blocks until the CDM has seen EndOfTest or the end of the stream, so the
   * helper returns a finished result.
   */
  private static CDM cdm(String filename, String output) {
    CDM cdm = new CDM(new ByteArrayInputStream(output.getBytes()), filename, false);
    cdm.waitForEndOfTest();
    return cdm;
  }

  @Test
  void cdmPassFailAndErrorCodes() {
    // Passing needs UpdatePercentage 100 before the end; the TestFailed after EndOfTest is never
    // read.
    CDM passed = cdm("", "UpdatePercentage 50\nUpdatePercentage 100\nEndOfTest\nTestFailed 130102\n");
    assertTrue(passed.isEndOfTest() && passed.getPassed(), "lines after EndOfTest are ignored");
    assertEquals("", passed.getErrorCode());
    assertFalse(cdm("", "UpdatePercentage 90\nEndOfTest\n").getPassed(), "not 100 %");
    // TestFailed fails the test even at 100 %, and its number becomes the error code.
    CDM failed = cdm("", "UpdatePercentage 100\nTestFailed 130102\nEndOfTest\n");
    assertFalse(failed.getPassed());
    assertEquals("130102", failed.getErrorCode());
    // When both appear, the ReportFailure code wins; its quotes are stripped and the words after
    // it are ignored.
    CDM reported = cdm("", "TestFailed 130102\nReportFailure \"120101\" more words\nUpdatePercentage 100\n");
    assertTrue(reported.isEndOfTest(), "end of stream ends the test");
    assertFalse(reported.getPassed());
    assertEquals("120101", reported.getErrorCode(), "ReportFailure first");
    // A last line without a newline is still parsed.
    assertTrue(cdm("", "UpdatePercentage 100").getPassed());

    // A stream that fails on every read.
    CDM broken = new CDM(new InputStream() {
      public int read() throws IOException {
        throw new IOException("broken pipe");
      }
    }, "", false);
    broken.waitForEndOfTest(); // a broken stream ends the test instead of hanging
    assertFalse(broken.getPassed());
  }

  @Test
  void cdmLogMessagesKeepEveryParameterWhole() {
    String storage = "stubs/diagnostics/storage/storage.exe";
    // Parameters are quoted so that one can hold spaces, and an empty pair of quotes counts as one
    // empty parameter.
    CDM cdm = cdm(storage, "LogMessage INFO 3006 \"256\" \"/tmp/a b\"\n"
        + "LogMessage ERROR 3008 \"/d\" \"abc\" \"def\"\nLogMessage ERROR 9002 \"\"\nEndOfTest\n");
    List<CDM.LogMessage> messages = cdm.getLogMessages();
    assertEquals(3, messages.size());
    assertEquals("INFO", messages.get(0).getLevel());
    assertEquals("3006", messages.get(0).getID());
    assertEquals(List.of("256", "/tmp/a b"), messages.get(0).getParameters());
    assertEquals(List.of("/d", "abc", "def"), messages.get(1).getParameters());
    assertEquals(List.of(""), messages.get(2).getParameters());
    LogMessageDictionary dictionary = LogMessageDictionary.getInstance(storage);
    // The dictionary for the storage executable gives message 3006 the same text that FilesTest
    // reads from storage.msg, with each %s filled in parameter order.
    assertEquals("Wrote 256 KB of random data in folder /tmp/a b.", dictionary.getMessage(messages.get(0)));
    assertEquals("Data read back from folder /d differs: checksum abc, expected def.", dictionary.getMessage(messages.get(1)));
  }
}
