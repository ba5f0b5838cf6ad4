/*
 * Drives the program's command-line jobs end to end through the MainProcess helper, which launches
 * it in a separate JVM and captures the exit code, standard output and standard error. The tests
 * check those outputs and the files the run writes. All tests share one temporary directory, and
 * one failing storage run is made once and reused by two tests through failedRun. The
 * single-instance test takes the lock in this JVM so that the child finds it held.
 */
package vision;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vision.controller.SingleInstanceLocker;

/** The command-line jobs, each through the program's own entry point in a child JVM. */
class MainJobsTest {
  /**
   * Static, so one directory serves the whole class and files written by one test, such as
   * failed.txt, stay visible to the others.
   */
  @TempDir
  static Path tmp;

  private static MainProcess failed_run;

  /** One run of a failing test, shared by the results file test and the failure identifier decoding test. */
  private static synchronized MainProcess failedRun() throws Exception {
    // Built on first use and cached; synchronized so that two tests running at once cannot start
    // the run twice. The nonexistent folder makes the storage test fail, and the relative results
    // name lands in the work directory, where the tests read it.
    if (failed_run == null)
      failed_run = MainProcess.main("-gui=none", "-workdir=" + tmp, "-results=failed.txt", "-showcdm=false", "-loops=2",
          "-devices=storage:write_read", "+storage_test_folder=/nonexistent");
    return failed_run;
  }

  private static Path dir(String name) throws Exception {
    // createDirectories returns the path and does not fail when the directory already exists.
    return Files.createDirectories(tmp.resolve(name));
  }

  @Test
  void usageTextExitZero() throws Exception {
    MainProcess r = MainProcess.main("-workdir=" + tmp, "-help");
    assertEquals(0, r.exit, r.toString());
    assertTrue(r.out.contains("Usage: java -jar target/VisionField.jar [<option>]*"), r.out);
    assertTrue(r.out.contains(" -devices=<device>[:<test>[:...]][,...]|<script>"), r.out);
  }

  @Test
  void versionFromAboutXml() throws Exception {
    MainProcess r = MainProcess.main("-workdir=" + tmp, "-version");
    assertEquals(0, r.exit, r.toString());
    assertEquals("1.0.0, build 1 2026-12-10", r.out.trim());
  }

  @Test
  void devicesHelpListsTheDeviceDefinitionsTree() throws Exception {
    MainProcess r = MainProcess.main("-workdir=" + tmp, "-devices=help");
    assertEquals(0, r.exit, r.toString());
    // Blank lines are dropped before counting: the header, the dd/all line, devices, its three
    // entries, scripts and quick make the 8 expected lines. Only the first two lines are checked
    // by position.
    List<String> lines = r.out.lines().filter(l -> !l.isBlank()).toList();
    assertEquals("list of supported devices and scripts for -devices option:", lines.get(0));
    assertEquals("  dd, all", lines.get(1));
    for (String line : List.of("    devices", "      processor", "      memory", "      storage", "    scripts", "      quick"))
      assertTrue(lines.contains(line), line + " missing in\n" + r.out);
    assertEquals(8, lines.size(), r.out);
  }

  @Test
  void failingTestWritesItsDiagnosisToTheResultsFile() throws Exception {
    MainProcess r = failedRun();
    assertEquals(0, r.exit, r.toString());
    assertTrue(r.out.contains("executing storage: write_read... failed"), r.out);
    // Two loops were requested, yet the output must not mention the second one.
    assertFalse(r.out.contains("loop 2/2"), "a failed loop ends the run\n" + r.out);
    String results = Files.readString(tmp.resolve("failed.txt"));
    // Begin and end times vary, so only their prefixes are checked; the cdm output appears
    // tab-indented under the failure identifier.
    for (String line : List.of("Device: Storage", "Executing Test: Disk Write and Read Back",
        "Diagnostic: stubs/diagnostics/storage/storage.exe 1.0.0", "Test begin time: ", "Test end time: ",
        "Completion: 100 %", "Status: FAILED", "Error Code: 130102", "Failure Code: C12",
        "Description: Disk write error.", "Reason: The test folder does not exist or cannot be written.",
        "Action: Check the test folder and the free space of its disk.", "Failure Identifier: ",
        "\tFolder /nonexistent does not exist.", "\t[end of cdm output]"))
      assertTrue(results.contains(line), line + " missing in\n" + results);
  }

  @Test
  void passingTestsLoopAndBadDevicesOrOptionsStop() throws Exception {
    Path folder = dir("loops");
    MainProcess r = MainProcess.main("-gui=none", "-workdir=" + tmp, "-results=" + tmp.resolve("passed.txt"),
        "-showcdm=false", "-loops=2", "-devices=storage:write_read", "+storage_test_folder=" + folder);
    assertEquals(0, r.exit, r.toString());
    // With limit -1, split keeps trailing empty parts, so the part count minus one is the number
    // of occurrences: two passing loops give three parts and a count of 2.
    assertEquals(2, r.out.split("executing storage: write_read\\.\\.\\. passed", -1).length - 1, r.out);
    String results = Files.readString(tmp.resolve("passed.txt"));
    assertTrue(results.contains("Loop: 2/2") && results.contains("Status: PASSED"), results);
    assertFalse(results.contains("Error Code"), results);

    r = MainProcess.main("-gui=none", "-workdir=" + tmp, "-devices=nothere");
    assertEquals(1, r.exit, r.toString());
    assertTrue(r.err.contains("ERROR: The following devices are invalid: 'nothere'"), r.toString());

    r = MainProcess.main("-gui=none", "-workdir=" + tmp, "-bogus");
    assertEquals(1, r.exit, r.toString());
    assertTrue(r.err.startsWith("ERROR: invalid option '-bogus'."), r.toString());
  }

  @Test
  void userConfigurationFeedsTheTestArguments() throws Exception {
    Path conf = tmp.resolve("my.ini");
    // The section header is in lower case, with spaces around '=' and a comment line; the run
    // still takes the folder from it, as the results file shows.
    Files.writeString(conf, "; mine\n[hpvhd]\nstorage_test_folder = /nowhere/from_conf\n");
    Path work = dir("conf");
    MainProcess r = MainProcess.main("-gui=none", "-workdir=" + work, "-conf=" + conf, "-showcdm=false",
        "-devices=storage:write_read");
    assertEquals(0, r.exit, r.toString());
    assertTrue(r.out.contains("executing storage: write_read... failed"), r.out);
    assertTrue(Files.readString(work.resolve("results.txt")).contains("Folder /nowhere/from_conf does not exist."));

    // A missing configuration file ends the run with exit code 1.
    r = MainProcess.main("-gui=none", "-workdir=" + tmp, "-conf=" + tmp.resolve("none.ini"));
    assertEquals(1, r.exit, r.toString());
    assertTrue(r.err.startsWith("ERROR: missing or unreadable user configuration file"), r.toString());

    // Overwrites the file with only an unrelated section, so the required section is missing.
    Files.writeString(conf, "[OTHER]\nstorage_test_folder=/tmp\n");
    r = MainProcess.main("-gui=none", "-workdir=" + tmp, "-conf=" + conf);
    assertEquals(1, r.exit, r.toString());
    assertTrue(r.err.startsWith("ERROR: missing section 'HPVHD' in user configuration file"), r.toString());
  }

  @Test
  void decodesTheFailureIdentifierOfAResultsFile() throws Exception {
    // Makes sure failed.txt exists even when this test runs first.
    failedRun();
    Matcher m = Pattern.compile("Failure Identifier: (\\S+)").matcher(Files.readString(tmp.resolve("failed.txt")));
    assertTrue(m.find());
    MainProcess r = MainProcess.main("-workdir=" + tmp, "-debug", "-decode-wid=" + m.group(1));
    assertEquals(0, r.exit, r.toString());
    // The decoded test date must equal today's date in month-day-year form, formatted here with
    // the default locale.
    String today = new SimpleDateFormat("MMM dd yyyy").format(new Date());
    assertTrue(r.out.contains("failure code  = C12"), r.out);
    // (?s) lets .* cross line breaks, so the serial number line may sit anywhere in the output; it
    // must hold exactly 10 upper-case letters or digits.
    assertTrue(r.out.matches("(?s).*serial number = [0-9A-Z]{10}\n.*"), r.out);
    assertTrue(r.out.contains("test date     = " + today), r.out);
    assertTrue(r.out.contains("start date    = "), r.out);

    r = MainProcess.main("-workdir=" + tmp, "-debug", "-decode-wid=0G8421-DAQ");
    // An identifier of the wrong size prints only the error line; the exit code is not checked
    // here.
    assertEquals("WID error: invalid size", r.out.trim(), r.toString());
  }

  @Test
  void secondInstanceExitsWhileTheLockIsHeld() throws Exception {
    Path work = dir("locked");
    // Builds the context for the same work directory the child will use before the lock is taken
    // in this JVM.
    MainProcess.context("-gui=none", "-workdir=" + work);
    assertTrue(SingleInstanceLocker.LOCK.lock());
    try {
      MainProcess r = MainProcess.main("-gui=none", "-workdir=" + work, "-devices=processor:cpu_info");
      assertEquals(1, r.exit, r.toString());
      assertTrue(r.err.contains("The HP Vision Hardware Diagnostics are already running. Exiting."), r.toString());
      assertFalse(r.out.contains("executing"), r.out);
    } finally {
      // Released in finally so that a failed assertion cannot leave the lock held for later tests.
      SingleInstanceLocker.LOCK.unlock();
    }
  }

  @Test
  void catalogPageTool() throws Exception {
    Path catalog = tmp.resolve("storage-catalog.xml");
    // The storage diagnostic prints its catalog XML to standard output, which is redirected into
    // the file.
    Process p = new ProcessBuilder("stubs/diagnostics/storage/storage.exe", "-catalog=true")
        .redirectOutput(catalog.toFile()).start();
    assertEquals(0, p.waitFor());
    // The page is read from work/ under the current directory, not the temporary one, so it is
    // deleted in finally.
    File page = new File("work/diagnostic.html");
    try {
      MainProcess r = MainProcess.run("vision.common.catalog.DIAGNOSTIC", catalog.toString());
      assertEquals(0, r.exit, r.toString());
      String html = Files.readString(page.toPath());
      for (String text : List.of("<h2>Storage Diagnostic</h2>", "Version: 1.0.0",
          "Executable: stubs/diagnostics/storage/storage.exe", "<h3>Disk Information</h3>",
          "<h3>Write and Read Back</h3>", "<h4>File Size (KB)</h4>", "This parameter is mandatory."))
        assertTrue(html.contains(text), text + " missing in\n" + html);
      // An argument marked hidden in the catalog must not get a section of its own.
      assertFalse(html.contains("<h4>-subtest</h4>"), "hidden argument shown");
      assertTrue(html.contains("Default value: 256."), "default of -size_kb missing in\n" + html);
    } finally {
      Files.deleteIfExists(page.toPath());
    }
  }
}
