/*
 * Checks, against real files and stubs in the working directory, how the program parses INI files
 * (sections, comments, BOMs, UTF-16), how dictionaries answer after a language reset, how XPath is
 * evaluated on XML, how scenarios and diagnostics are checked against their schemas, and how the
 * failure identifier is encoded and decoded. One Context is built before all tests, because the
 * dictionaries, the device tables and WarrantyID read from it.
 */
package vision.common.files;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vision.MainProcess;
import vision.common.catalog.DIAGNOSTIC;
import vision.common.device_tables.ActualDeviceTables2;
import vision.common.localization.GUIDictionary;
import vision.common.localization.ScenarioDictionary;

/** INI and XML files the program reads, and the failure identifier it writes. */
class FilesTest {
  @TempDir
  static Path tmp;

  @BeforeAll
  static void context() {
    // Built once for the whole class, with the GUI off so that no display is needed.
    MainProcess.context("-gui=none", "-workdir=" + tmp);
  }

  @Test
  void iniFileSectionsKeysCommentsAndEncodings() throws Exception {
    Path ini = tmp.resolve("test.ini");
    // The leading BOM must not become part of the first section name. A line without '=' is
    // dropped. A value is split at the first '=' only and trimmed. Keys may hold spaces, braces
    // and '%'. [EMPTY] has no keys.
    Files.writeString(ini, "\uFEFF[Section One]\n; a=comment\n# b=comment\n"
        + "key with spaces = a=b=c\nDisk {0}: %s = x\nno equal sign\n[EMPTY]\n[other]\nk=v\n");
    INIFile f = new INIFile(ini.toString());
    assertArrayEquals(new String[] {"Section One", "EMPTY", "other"}, f.getAllSectionNames());
    // Section lookup ignores case, while the names listed above keep the case of the file.
    assertArrayEquals(new String[] {"key with spaces", "Disk {0}: %s"}, f.getPropertyNames("SECTION one"));
    assertEquals("a=b=c", f.getStringProperty("section ONE", "key with spaces"));
    assertEquals("x", f.getStringProperty("Section One", "Disk {0}: %s"));
    assertEquals("v", f.getStringProperty("OTHER", "k"));
    // Key k exists only in [other], so it is not found through another section.
    assertNull(f.getStringProperty("Section One", "k"));
    assertNull(f.getStringProperty("nothere", "k"));
    // A section with no keys answers null, not an empty array.
    assertNull(f.getPropertyNames("empty"));

    INIFile utf16 = new INIFile("stubs/diagnostics/storage/storage.msg", "UTF-16"); // little-endian with BOM
    assertEquals("Wrote %s KB of random data in folder %s.", utf16.getStringProperty("en_US", "3006"));
    Files.write(ini, "[S]\nk=\u00e9t\u00e9\n".getBytes(StandardCharsets.UTF_16)); // big-endian with BOM
    // Both byte orders are read under "UTF-16", because the BOM decides which one applies; the
    // lower-case section name still finds [S].
    assertEquals("\u00e9t\u00e9", new INIFile(ini.toString(), "UTF-16").getStringProperty("s", "k"));

    // A missing file does not make the constructor throw; it only leaves no sections.
    assertNull(new INIFile(tmp.resolve("none.ini").toString()).getAllSectionNames());
  }

  @Test
  void dictionaryHeldAcrossALanguageResetAnswersTheDefault() {
    GUIDictionary gui = GUIDictionary.getInstance();
    ScenarioDictionary scenario = ScenarioDictionary.getInstance();
    GUIDictionary.reset("en_US"); // as the language window does: the file is read again on the next getInstance
    ScenarioDictionary.reset("en_US");
    // Instances fetched before the reset are still usable, and for an unknown key they return the
    // default that was passed in.
    assertEquals("Default", gui.getMessage("no such message", "Default"));
    assertEquals("Default", scenario.getMessage("no such message", "Default"));
  }

  @Test
  void xmlXpathSchemaAttributesAndStreams() throws Exception {
    XMLBase tables = new XMLBase("<CONFIGURATION><TABLE NAME=\"product\"><INSTANCE><PROPERTY NAME=\"SerialNumber\">"
        + "<VALUE>CZC1234567</VALUE></PROPERTY></INSTANCE></TABLE></CONFIGURATION>");
    assertEquals("CZC1234567", tables.getData(
        "CONFIGURATION/TABLE[@NAME=\"product\"]/INSTANCE[1]/PROPERTY[@NAME=\"SerialNumber\"]/VALUE"));
    // A missing node and an unparsable expression both give the empty string instead of an
    // exception.
    assertEquals("", tables.getData("CONFIGURATION/TABLE[@NAME=\"memory\"]/INSTANCE[1]"));
    assertEquals("", tables.getData("CONFIGURATION/TABLE[@NAME="));

    // These are the attribute names of the root element in document order; the attributes of the
    // child TEST are not included.
    assertEquals(List.of("FileName", "Version"),
        new XMLBase("<DIAGNOSTIC FileName=\"a.exe\" Version=\"1\"><TEST Name=\"t\"/></DIAGNOSTIC>").getAttributeList());

    File mts = tmp.resolve("MasterTestScenario.xml").toFile();
    Files.writeString(mts.toPath(), "<TEST Name=\"x\" RepairOnly=\"true\"><TEST Name=\"y\" Loop=\"2\"/></TEST>");
    assertEquals("x", new vision.engine.TEST(mts).getAttributeValue("Name"));
    Files.writeString(mts.toPath(), "<TEST Name=\"x\"><TEST Name=\"y\" Bogus=\"1\"/></TEST>");
    // The schema check runs in the File constructor, so an unknown attribute on a nested TEST
    // makes construction fail, while RepairOnly and Loop above pass.
    assertThrows(Exception.class, () -> new vision.engine.TEST(mts), "unknown attribute passes the schema");

    // The constructor rejects empty input as well as plain text.
    assertThrows(Exception.class, () -> new DIAGNOSTIC(new ByteArrayInputStream(new byte[0])));
    assertThrows(Exception.class, () -> new DIAGNOSTIC(new ByteArrayInputStream("unknown option".getBytes())));
  }

  @Test
  void warrantyIdRoundTripAndErrors() {
    String id = WarrantyID.INSTANCE.getID("C12");
    // The identifier is three groups of six and one group of four characters, taken from an
    // alphabet without I, O, Y and Z, and then 03; the check on the next line shows that this
    // trailing pair is read as the version.
    assertTrue(id.matches("([0-9A-HJ-NP-X]{6}-){3}[0-9A-HJ-NP-X]{4}03"), id);

    String sn = ActualDeviceTables2.getInstance().getSystemSerialNumber().toUpperCase();
    String data = WarrantyID.INSTANCE.getData(id);
    assertTrue(data.startsWith("failure code  = C12\n"), data);
    // If the serial number has any length other than ten, the decoded data holds AA00000000 in its
    // place.
    assertTrue(data.contains("serial number = " + (sn.length() == 10 ? sn : "AA00000000") + "\n"), data);
    assertTrue(data.contains("test date     = " + new SimpleDateFormat("MMM dd yyyy").format(new Date())), data);

    // A different first character is picked, so the checksum check always sees a changed
    // identifier.
    char first = id.charAt(0) == '0' ? '1' : '0';
    assertEquals("WID: checksum error", WarrantyID.INSTANCE.getData(first + id.substring(1)));
    // Removing one character is reported as a size error.
    assertEquals("WID error: invalid size", WarrantyID.INSTANCE.getData(id.substring(1)));
    assertEquals("WID error: unsupported WID version", WarrantyID.INSTANCE.getData(id.substring(0, 25) + "04"));
    // The dashes belong to the format: replacing them keeps the length but breaks the layout.
    assertEquals("WID error: invalid format", WarrantyID.INSTANCE.getData(id.replace('-', 'A')));
    assertTrue(WarrantyID.INSTANCE.getData("I" + id.substring(1)).endsWith("invalid format"));
  }
}
